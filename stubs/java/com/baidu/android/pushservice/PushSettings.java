// Stand-in for Baidu push's PushSettings, outside code that no registry serves.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

	public static void enableDebugMode(Context context, boolean debug) {
	}
}
