// Stand-in for AMap services' DriveRouteResult, outside code that no registry serves: one straight path.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class DriveRouteResult extends RouteResult {

	private final List<DrivePath> mPaths = Collections.singletonList(new DrivePath());

	DriveRouteResult(LatLonPoint start, LatLonPoint target) {
		super(start, target);
	}

	public List<DrivePath> getPaths() {
		return mPaths;
	}
}
