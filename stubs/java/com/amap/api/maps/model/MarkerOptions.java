// Stand-in for AMap's MarkerOptions, outside code that no registry serves.
package com.amap.api.maps.model;

public class MarkerOptions {

	LatLng mPosition;
	String mTitle;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
