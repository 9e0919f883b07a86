// Stand-in for the base of AMap's route overlays, outside code that no registry serves.
// A route is shown as a start and a target marker on the stand-in map.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

public class RouteOverlay {

	private final AMap mMap;
	private final LatLonPoint mStart;
	private final LatLonPoint mTarget;
	private Marker mStartMarker = null;
	private Marker mTargetMarker = null;

	public RouteOverlay(Context context, AMap map, LatLonPoint start, LatLonPoint target) {
		mMap = map;
		mStart = start;
		mTarget = target;
	}

	public void addToMap() {
		mStartMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(mStart.getLatitude(), mStart.getLongitude())));
		mTargetMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(mTarget.getLatitude(), mTarget.getLongitude())));
	}

	public void removeFromMap() {
		if (mStartMarker != null) mStartMarker.remove();
		if (mTargetMarker != null) mTargetMarker.remove();
		mStartMarker = mTargetMarker = null;
	}

	/**
	 * Moves nothing here; AMap's overlay zooms the map onto the route.
	 */
	public void zoomToSpan() {
	}
}
