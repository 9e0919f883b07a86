// Stand-in for AMap services' BusRouteResult, outside code that no registry serves: one straight path.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class BusRouteResult extends RouteResult {

	private final List<BusPath> mPaths = Collections.singletonList(new BusPath());

	BusRouteResult(LatLonPoint start, LatLonPoint target) {
		super(start, target);
	}

	public List<BusPath> getPaths() {
		return mPaths;
	}
}
