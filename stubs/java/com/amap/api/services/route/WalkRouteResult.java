// Stand-in for AMap services' WalkRouteResult, outside code that no registry serves: one straight path.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class WalkRouteResult extends RouteResult {

	private final List<WalkPath> mPaths = Collections.singletonList(new WalkPath());

	WalkRouteResult(LatLonPoint start, LatLonPoint target) {
		super(start, target);
	}

	public List<WalkPath> getPaths() {
		return mPaths;
	}
}
