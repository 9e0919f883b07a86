// Stand-in for AMap services' RouteSearch (bus, drive and walk route planning), outside code that no registry serves.
// It asks no service: each search answers with one path going straight from the start point to the target point.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteSearch {

	public RouteSearch(Context context) {
	}

	public BusRouteResult calculateBusRoute(BusRouteQuery query) throws AMapException {
		FromAndTo fromAndTo = check(query.mFromAndTo);
		return new BusRouteResult(fromAndTo.mFrom, fromAndTo.mTo);
	}

	public DriveRouteResult calculateDriveRoute(DriveRouteQuery query) throws AMapException {
		FromAndTo fromAndTo = check(query.mFromAndTo);
		return new DriveRouteResult(fromAndTo.mFrom, fromAndTo.mTo);
	}

	public WalkRouteResult calculateWalkRoute(WalkRouteQuery query) throws AMapException {
		FromAndTo fromAndTo = check(query.mFromAndTo);
		return new WalkRouteResult(fromAndTo.mFrom, fromAndTo.mTo);
	}

	private static FromAndTo check(FromAndTo fromAndTo) throws AMapException {
		if (fromAndTo == null || fromAndTo.mFrom == null || fromAndTo.mTo == null) {
			throw new AMapException("invalid parameter");
		}
		return fromAndTo;
	}

	public static class FromAndTo {
		final LatLonPoint mFrom;
		final LatLonPoint mTo;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			mFrom = from;
			mTo = to;
		}
	}

	public static class BusRouteQuery {
		final FromAndTo mFromAndTo;

		/**
		 * The mode, city and night flag are ignored in this stub, while the library's query keeps
		 * them for the search; the drive and walk queries below likewise drop all but the points.
		 */
		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			mFromAndTo = fromAndTo;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo mFromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			mFromAndTo = fromAndTo;
		}
	}

	public static class WalkRouteQuery {
		final FromAndTo mFromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			mFromAndTo = fromAndTo;
		}
	}
}
