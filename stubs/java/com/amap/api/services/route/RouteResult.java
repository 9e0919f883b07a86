// Stand-in for AMap services' RouteResult (a route search's answer), outside code that no registry serves.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class RouteResult {

	private final LatLonPoint mStart;
	private final LatLonPoint mTarget;

	RouteResult(LatLonPoint start, LatLonPoint target) {
		mStart = start;
		mTarget = target;
	}

	public LatLonPoint getStartPos() {
		return mStart;
	}

	public LatLonPoint getTargetPos() {
		return mTarget;
	}
}
