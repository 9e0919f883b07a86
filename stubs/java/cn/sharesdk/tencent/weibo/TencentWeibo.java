// Stand-in for ShareSDK's 腾讯微博 platform (cn.sharesdk.tencent.weibo.TencentWeibo), outside code that no registry serves.
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {

	public static final String NAME = "TencentWeibo";

	public TencentWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
