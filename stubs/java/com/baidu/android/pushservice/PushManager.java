// Stand-in for Baidu push's PushManager, outside code that no registry serves.
// startWork binds at once and reports the bind to the app's push receiver (a broadcast to this package,
// see FrontiaPushMessageReceiver); stopWork unbinds and reports that. A bind can be made to fail (failNextBinds),
// as when the push cloud can't be reached.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

public class PushManager {

	private static boolean sEnabled = false;
	private static boolean sBound = false;
	private static int sFailures = 0;

	/** Stand-in only: the next n binds report an error (push cloud not reached). */
	public static void failNextBinds(int n) {
		sFailures = n;
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		sEnabled = true;
		sBound = sFailures <= 0;
		Intent intent = newResult(context, "method_bind");
		if (sFailures-- > 0) {
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR, 10001);
		}
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APPID, "app-" + apiKey);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, "user-" + context.getPackageName());
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, "channel-" + context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void stopWork(Context context) {
		sEnabled = false;
		sBound = false;
		context.sendBroadcast(newResult(context, "method_unbind"));
	}

	private static Intent newResult(Context context, String method) {
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, method);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR, 0);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		return intent;
	}

	public static boolean isPushEnabled(Context context) {
		return sEnabled;
	}

	public static boolean isConnected(Context context) {
		return sBound;
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
	}
}
