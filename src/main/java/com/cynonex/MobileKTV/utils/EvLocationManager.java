/*
 * Process-wide city locator built on the AMap location SDK. initLocationManager creates the
 * instance that getInstance returns, and finiLocationManger cancels its work and drops it.
 * LocateCity starts location updates and queues listeners; each AMapLocation received runs a
 * background task that stores the coordinates, looks up the city through CityInfo, stops updates
 * and notifies the queued listeners. Static fields hold the last coordinates and city, while
 * separate preference files keep the last city id and the auto-locate flag.
 */
package com.cynonex.MobileKTV.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.Company.CityInfo;
import com.cynonex.MobileKTV.activity.ActivityUtil;
import com.cynonex.common.net.NetState;
import com.cynonex.common.os.AsyncTaskCompat;

import java.util.ArrayList;
import java.util.List;

public class EvLocationManager {

	private final static boolean DEBUG = true;
	private final static String TAG = EvLocationManager.class.getSimpleName();

	private static final String PATH_LAST_LOCATION = "LastLocation";
	private static final String KEY_CITY_ID = "CityId";

	private static final String PATH_AUTO_LOCATION = "AutoLocate";
	private static final String KEY_AUTO_FLAG = "AutoFlag";

	private static CityInfo mLocationCityInfo = null;
	private static CityInfo mSavedCityInfo = null;

	/**
	 * Both stay -1 until a location has been received.
	 */
	private static double mLocationLat = -1;
	private static double mLocationLon = -1;

	private AsyncTaskCompat<Object, Object, Object> mLocationCityTask = null;

	private static LocationManagerProxy mLocationManager = null;

	private static EvLocationManager mInstance = null;
	private List<IOnLocationFinishListener> mOnLocationFinishListeners;
	private AMapLocationListener mLocationListener = null;
	private static boolean mIsLocating = false;

	/**
	 * Passed to requestLocationUpdates as the minimum time and distance between updates; both
	 * zero, so neither limits how often updates arrive.
	 */
	private static final long LOCATING_UPDATE_TIMEOUT = 0;
	private static final int LOCATING_UPDATE_DISTANCE = 0;

	/**
	 * Set only when DEBUG is on and used only to log how long a fix took.
	 */
	private static long mLocateStartTime = 0;
	
	public EvLocationManager(Context context) {
		mLocationCityInfo = null;
		mSavedCityInfo = null;
		mLocationManager = LocationManagerProxy.getInstance(context);
		mLocationListener = new EvLocationListener(context);
		mOnLocationFinishListeners = new ArrayList<IOnLocationFinishListener>();
	}

	public static void initLocationManager(Context context) {
		if (DEBUG)
			EvLog.i(TAG, "initLocationManager");

		// A null context is reported through the caught exception and leaves no instance; calls
		// after the instance exists do nothing.
		if (mInstance == null) {
			try {
				if (context == null) {
					throw new Exception("locationmanager param error!!!");
				} else {
					mLocationCityInfo = null;
					mSavedCityInfo = null;
					if (mInstance == null) {
						mInstance = new EvLocationManager(context);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static EvLocationManager getInstance() {
		if (mInstance == null) {
			return null;
		}

		return mInstance;
	}

	public static void finiLocationManger() {
		if (DEBUG)
			EvLog.i(TAG, "finiLocationManger");

		// Once cleared, the next initLocationManager builds a fresh instance.
		if (mInstance != null) {
			mInstance.clear();
		}
		mInstance = null;
	}

	private void clear() {
		CancelLocating(null);
	}

	public interface IOnLocationFinishListener {
		public void onFinish(boolean isSuccess, CityInfo cityInfo);
	}

	/**
	 * Starts a lookup or joins the one in progress. With no network the listener hears failure at
	 * once. While locating, the listener is added to the queue unless already in it; otherwise the
	 * queue is reset to just this listener before updates are requested.
	 */
	public void LocateCity(IOnLocationFinishListener listener) {
		// network type 3: not connected
		if (NetState.getInstance().getNetworkType() == NetState.NETWORK_NOT_CONNECT) {
			if (DEBUG)
				EvLog.i(TAG, "network not connected, return false");

			if (listener != null)
				listener.onFinish(false, null);

			return;
		}

		if (mIsLocating) {
			if (DEBUG)
				EvLog.i(TAG, "already locating...");

			if (listener != null) {
				if (!mOnLocationFinishListeners.contains(listener))
					mOnLocationFinishListeners.add(listener);
			}
			return;
		} else {
			mOnLocationFinishListeners.clear();
			if (listener != null)
				mOnLocationFinishListeners.add(listener);
		}

		// mIsLocating becomes true only after the request returns, so a thrown request reports
		// failure to this listener and leaves the next LocateCity free to retry.
		try {
			if (!mIsLocating) {
				if (DEBUG) {
					EvLog.i(TAG, "start locating...");
					mLocateStartTime = System.currentTimeMillis();
				}
				mLocationManager.setGpsEnable(true);
				mLocationManager.requestLocationUpdates(
						"lbs",
						LOCATING_UPDATE_TIMEOUT, LOCATING_UPDATE_DISTANCE,
						mLocationListener);
			}
		} catch (Exception ex) {
			if (DEBUG)
				EvLog.w(TAG, "Exception , then return fail...");

			ex.printStackTrace();
			if (listener != null)
				listener.onFinish(false, null);
			return;
		}

		mIsLocating = true;
	}

	/**
	 * A non-null listener is only dropped from the queue and locating goes on for the others. Null
	 * cancels the city task and stops updates, which happens only once a location has arrived and
	 * created that task.
	 */
	public void CancelLocating(IOnLocationFinishListener listener) {
		if (listener != null) {
			mOnLocationFinishListeners.remove(listener);
		} else {
			if (mLocationCityTask != null) {
				mLocationCityTask.cancel(true);
				if (mLocationManager != null)
					mLocationManager.removeUpdates(mLocationListener);
			}
		}
	}

	private void saveLocationCityInfo(CityInfo cityinfo) {
		mSavedCityInfo = cityinfo;
	}

	public CityInfo getLocationCityInfo() {
		return mSavedCityInfo;
	}

	public double getLocationLat() {
		return mLocationLat;
	}

	public double getLocationLon() {
		return mLocationLon;
	}

	/**
	 * null until saveLastLocationInfo has stored a city id.
	 */
	public String getLastLocationInfo(Context context) {
		return getSharedPreferencesStringValue(context, PATH_LAST_LOCATION,
				KEY_CITY_ID, null);
	}

	public void saveLastLocationInfo(Context context, String cityId) {
		saveSharedPreferencesStringValue(context, PATH_LAST_LOCATION,
				KEY_CITY_ID, cityId);
	}

	public static void saveAutoLocationFlag(Context context, boolean flag) {
		if (context != null)
			saveSharedPreferencesBooleanValue(context, PATH_AUTO_LOCATION,
					KEY_AUTO_FLAG, flag);
	}

	/**
	 * Returns true when the flag was never saved and false for a null context.
	 */
	public static boolean getAutoLocationFlag(Context context) {
		if (context != null)
			return getSharedPreferencesBooleanValue(context, PATH_AUTO_LOCATION,
				KEY_AUTO_FLAG, true);
		return false;
	}
	
	private static void saveSharedPreferencesBooleanValue(Context context,
			String path, String key, boolean value) {
		SharedPreferences info = context.getSharedPreferences(path, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = info.edit();

		editor.putBoolean(key, value);

		editor.commit();
	}

	private static boolean getSharedPreferencesBooleanValue(Context context,
			String path, String key, boolean defVal) {

		SharedPreferences info = context.getSharedPreferences(path, Context.MODE_PRIVATE);

		return info.getBoolean(key, defVal);
	}

	private static void saveSharedPreferencesStringValue(Context context,
			String path, String key, String value) {
		SharedPreferences info = context.getSharedPreferences(path, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = info.edit();

		editor.putString(key, value);

		editor.commit();
	}

	private static String getSharedPreferencesStringValue(Context context,
			String path, String key, String defVal) {

		SharedPreferences info = context.getSharedPreferences(path, Context.MODE_PRIVATE);

		return info.getString(key, defVal);
	}

	// ////////////////////////////Location Listener class
	private class EvLocationListener implements AMapLocationListener {

		@SuppressWarnings("unused")
		public EvLocationListener(Context context) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (DEBUG)
				EvLog.v(TAG, "onStatusChanged: provider = " + provider
						+ ", status = " + status);
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (DEBUG)
				EvLog.v(TAG, "onProviderEnabled: provider = " + provider);

		}

		@Override
		public void onProviderDisabled(String provider) {
			if (DEBUG)
				EvLog.v(TAG, "onProviderDisabled: provider = " + provider);

		}

		@Override
		public void onLocationChanged(Location location) {
			if (DEBUG)
				EvLog.d(TAG, "onLocationChanged: location = " + location);

		}

		@Override
		public void onLocationChanged(final AMapLocation location) {
			if (DEBUG) {
				EvLog.d(TAG, "onLocationChanged: location = " + location);
				EvLog.i(TAG, "location using time(ms):"
						+ (System.currentTimeMillis() - mLocateStartTime));
				mLocateStartTime = 0;
			}

			// A new task is started for each location callback and replaces the reference
			// CancelLocating uses.
			mLocationCityTask = new AsyncTaskCompat<Object, Object, Object>() {
				boolean isActive = true;

				@Override
				protected Object doInBackground(Object... params) {
					if (DEBUG)
						EvLog.d(TAG, "begin to get current city");
					// A null location leaves the coordinates and city fields as they were.
					if (location == null) {
						if (DEBUG)
							EvLog.e(TAG, "location == null");
					} else {
						if (DEBUG)
							EvLog.d(TAG, "location = " + location.toString());
						mLocationLat = location.getLatitude();
						mLocationLon = location.getLongitude();

						// CityInfo.requestCityInfo runs here, off the main thread, and its result
						// becomes what getLocationCityInfo returns.
						mLocationCityInfo = CityInfo
								.requestCityInfo(location);
						saveLocationCityInfo(mLocationCityInfo);
						if (DEBUG)
							EvLog.d(TAG, "location cityInfo = " + mLocationCityInfo);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					// Cleared first so a listener that calls LocateCity from its callback starts a
					// new lookup instead of joining this one.
					mIsLocating = false;
					// A cancelled task only stops updates and notifies no one.
					if (!isActive) {
						if (mLocationManager != null)
							mLocationManager.removeUpdates(mLocationListener);
						return;
					}

					boolean isSuccess = false;

					// Success means a city was found; coordinates alone don't count.
					if (mLocationCityInfo != null) {
						isSuccess = true;
					}

					if (mLocationManager != null) {
						mLocationManager.removeUpdates(mLocationListener);
					}

					// Listeners are copied and the queue cleared before notifying, so a callback
					// that calls LocateCity or CancelLocating changes the queue without disturbing
					// this loop, and each listener is called once.
					List<IOnLocationFinishListener> listeners = new ArrayList<IOnLocationFinishListener>(
							mOnLocationFinishListeners);
					mOnLocationFinishListeners.clear();

					for (int i = 0; i < listeners.size(); i++) {
						IOnLocationFinishListener listener = listeners
								.get(i);
						if (listener != null)
							listener.onFinish(isSuccess, mLocationCityInfo);
					}
					
					// Listeners have already been told by the time the heartbeat goes out.
					if(isSuccess){
						ActivityUtil.sendHeartBeatPacket();
					}

				}

				@Override
				protected void onCancelled() {
					// Marks the task so onPostExecute, if it still runs, skips notifying, and
					// frees LocateCity to start again.
					isActive = false;
					mIsLocating = false;
					super.onCancelled();
				}
			};
			mLocationCityTask.executeParallely();
		}
	}

}
