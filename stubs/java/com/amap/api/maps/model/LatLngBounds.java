// Stand-in for AMap's LatLngBounds (the box around some points), outside code that no registry serves.
package com.amap.api.maps.model;

public class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static class Builder {
		private double mSouth = Double.NaN, mWest, mNorth, mEast;

		public Builder include(LatLng point) {
			if (Double.isNaN(mSouth)) {
				mSouth = mNorth = point.latitude;
				mWest = mEast = point.longitude;
			} else {
				mSouth = Math.min(mSouth, point.latitude);
				mNorth = Math.max(mNorth, point.latitude);
				mWest = Math.min(mWest, point.longitude);
				mEast = Math.max(mEast, point.longitude);
			}
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}
	}
}
