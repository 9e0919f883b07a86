// Stand-in for the ShareSDK entry point (cn.sharesdk.framework.ShareSDK), outside code that no registry serves.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.yixin.friends.Yixin;
import cn.sharesdk.yixin.moments.YixinMoments;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/** The stand-in keeps no developer settings. */
	public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
	}

	/** One platform per name for the whole process; null for a name no platform has. */
	public static synchronized Platform getPlatform(Context context, String name) {
		Platform plat = sPlatforms.get(name);
		if (plat == null && name != null) {
			plat = name.equals(SinaWeibo.NAME) ? new SinaWeibo(context)
					: name.equals(QZone.NAME) ? new QZone(context)
					: name.equals(QQ.NAME) ? new QQ(context)
					: name.equals(TencentWeibo.NAME) ? new TencentWeibo(context)
					: name.equals(Wechat.NAME) ? new Wechat(context)
					: name.equals(WechatMoments.NAME) ? new WechatMoments(context)
					: name.equals(Yixin.NAME) ? new Yixin(context)
					: name.equals(YixinMoments.NAME) ? new YixinMoments(context)
					: name.equals(ShortMessage.NAME) ? new ShortMessage(context) : null;
			if (plat != null) {
				sPlatforms.put(name, plat);
			}
		}
		return plat;
	}
}
