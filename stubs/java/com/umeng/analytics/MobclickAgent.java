// Stand-in for Umeng analytics' MobclickAgent (events, page times, online config), outside code that no registry serves.
// Analytics calls record nothing. The online config answers from the values set with setConfigParam
// (by a test or the start; none by default).
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobclickAgent {

	private static final HashMap<String, String> sConfig = new HashMap<String, String>();
	private static UmengOnlineConfigureListener sConfigListener = null;

	/** Stand-in only: a value of the online config; null takes the key out. */
	public static synchronized void setConfigParam(String key, String value) {
		if (value == null) {
			sConfig.remove(key);
		} else {
			sConfig.put(key, value);
		}
	}

	public static synchronized String getConfigParams(Context context, String key) {
		String value = sConfig.get(key);
		return value == null ? "" : value;
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		sConfigListener = listener;
	}

	/** Hands the online config to the listener when there is any. */
	public static void updateOnlineConfig(Context context) {
		JSONObject data;
		synchronized (MobclickAgent.class) {
			if (sConfig.isEmpty()) {
				return;
			}
			data = new JSONObject(sConfig);
		}
		if (sConfigListener != null) {
			sConfigListener.onDataReceived(data);
		}
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean enable) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static void onEventBegin(Context context, String eventId) {
	}

	public static void onEventEnd(Context context, String eventId) {
	}

	public static void onKVEventBegin(Context context, String eventId, Map<String, String> map, String flag) {
	}

	public static void onKVEventEnd(Context context, String eventId, String flag) {
	}

	public static void onEventDuration(Context context, String eventId, Map<String, String> map, long duration) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onResume(Context context, String appKey, String channel) {
	}

	public static void onPause(Context context) {
	}
}
