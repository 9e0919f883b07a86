/*
 * Keeps one event URL string in the private "common_url" preferences file; getEventUrl returns
 * null until setEventUrl has written a value, and commit writes it before setEventUrl returns.
 */
package com.cynonex.MobileKTV.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonUrl {

	public static final String KEY_EVENT_URL = "event_url";
	public static final String PREF_FILE = "common_url";

	public static String getEventUrl(Context context)
	{
		return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(KEY_EVENT_URL, null);
	}
	
	public static void setEventUrl(Context context, String url)
	{
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putString(KEY_EVENT_URL, url);
		ed.commit();
	}
}
