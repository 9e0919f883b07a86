// Stand-in for ShareSDK's 微信朋友圈 platform (cn.sharesdk.wechat.moments.WechatMoments), outside code that no registry serves.
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
