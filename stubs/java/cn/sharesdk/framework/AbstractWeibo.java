// Stand-in for the older ShareSDK entry AbstractWeibo (looks a platform up by name), outside code that no registry serves.
package cn.sharesdk.framework;

import android.content.Context;

public abstract class AbstractWeibo {

	public static Platform getWeibo(Context context, String name) {
		return ShareSDK.getPlatform(context, name);
	}
}
