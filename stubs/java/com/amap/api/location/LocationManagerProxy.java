// Stand-in for AMap's LocationManagerProxy (the old AMap location API), outside code that no registry serves.
// It locates nothing by itself: it reports the location given with setLocation (by a test or the start command)
// to each listener on the main thread, when the listener asks for updates and whenever a new location is given.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationManagerProxy {

	private static final ArrayList<AMapLocationListener> sListeners = new ArrayList<AMapLocationListener>();
	private static AMapLocation sLocation = null;

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** Stand-in only: the place the phone is at from now on; null for none. */
	public static void setLocation(AMapLocation location) {
		synchronized (sListeners) {
			sLocation = location;
			for (AMapLocationListener listener : sListeners) {
				report(listener);
			}
		}
	}

	public void setGpsEnable(boolean enable) {
	}

	/**
	 * Always true here, whatever the provider is; AMap's proxy tells whether that provider is
	 * turned on.
	 */
	public boolean isProviderEnabled(String provider) {
		return true;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		synchronized (sListeners) {
			if (!sListeners.contains(listener)) {
				sListeners.add(listener);
			}
			report(listener);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		synchronized (sListeners) {
			sListeners.remove(listener);
		}
	}

	public void destory() {
	}

	private static void report(final AMapLocationListener listener) {
		final AMapLocation location = sLocation;
		if (location == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (sListeners) {
					if (!sListeners.contains(listener)) {
						return;
					}
				}
				listener.onLocationChanged(location);
			}
		});
	}
}
