// Stand-in for ShareSDK's 易信朋友圈 platform (cn.sharesdk.yixin.moments.YixinMoments), outside code that no registry serves.
package cn.sharesdk.yixin.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class YixinMoments extends Platform {

	public static final String NAME = "YixinMoments";

	public YixinMoments(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
