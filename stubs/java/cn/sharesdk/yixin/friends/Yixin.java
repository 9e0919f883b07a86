// Stand-in for ShareSDK's 易信好友 platform (cn.sharesdk.yixin.friends.Yixin), outside code that no registry serves.
package cn.sharesdk.yixin.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Yixin extends Platform {

	public static final String NAME = "Yixin";

	public Yixin(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
