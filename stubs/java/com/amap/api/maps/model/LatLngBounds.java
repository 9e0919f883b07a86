// Stand-in for AMap's LatLngBounds (the box around some points), outside code that no registry serves:
// the stand-in map moves no camera, so the box is not worked out.
package com.amap.api.maps.model;

public class LatLngBounds {

	public static class Builder {

		public Builder include(LatLng point) {
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds();
		}
	}
}
