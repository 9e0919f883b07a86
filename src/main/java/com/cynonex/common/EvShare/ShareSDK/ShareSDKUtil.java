/*
 * Maps the app's EvWeiboType values to ShareSDK platform names and back. It also sets the Sina
 * Weibo client-share flag in ShareSDK's per-platform developer info, and copies a
 * ShareContentParam into ShareSDK ShareParams. The reverse lookup runs the forward switch over
 * every enum value, so both directions come from the one switch.
 */
package com.cynonex.common.EvShare.ShareSDK;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.yixin.friends.Yixin;
import cn.sharesdk.yixin.moments.YixinMoments;

import com.cynonex.common.EvShare.EvShare.EvWeiboType;
import com.cynonex.common.EvShare.EvShare.ShareContentParam;
import com.cynonex.common.EvShare.EvShare.ShareDataType;

import java.util.HashMap;

/**
 * 分享类型与 ShareSDK 平台名的对应, 分享参数
 */
public class ShareSDKUtil {

	/** 新浪微博是否通过客户端分享 */
	public static void setSinaWeiboShareByClientEnable(boolean enable) {
		HashMap<String, Object> devInfo = new HashMap<String, Object>();
		// The flag is stored as a string, not a Boolean.
		devInfo.put("ShareByAppClient", String.valueOf(enable));
		ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, devInfo);
	}

	/** 平台名, 不支持的类型为 null */
	public static String getWeiboNameWithShareType(EvWeiboType type) {
		if (type == null) {
			return null;
		}
		switch (type) {
			case WEIBO_TYPE_SINA: return SinaWeibo.NAME;
			case WEIBO_TYPE_TENCENT: return TencentWeibo.NAME;
			case WEIBO_TYPE_QZONE: return QZone.NAME;
			case WEIBO_TYPE_WX_FRIEND: return Wechat.NAME;
			case WEIBO_TYPE_WX_MOMENT: return WechatMoments.NAME;
			case WEIBO_TYPE_QQ: return QQ.NAME;
			case WEIBO_TYPE_YX_FRIEND: return Yixin.NAME;
			case WEIBO_TYPE_YX_MOMENT: return YixinMoments.NAME;
			default: return null;
		}
	}

	public static EvWeiboType getShareTypeWithWeiboName(String name) {
		for (EvWeiboType type : EvWeiboType.values()) {
			// Types with no platform map to null and never match. A null or unknown name falls
			// through to WEIBO_TYPE_NONE.
			if (name != null && name.equals(getWeiboNameWithShareType(type))) {
				return type;
			}
		}
		return EvWeiboType.WEIBO_TYPE_NONE;
	}

	public static ShareParams getShareSDkShareParams(ShareContentParam param) {
		ShareParams sp = new ShareParams();
		sp.setTitle(param.title);
		sp.setTitleUrl(param.titleUrl);
		sp.setText(param.text);
		sp.setUrl(param.url);
		sp.setImagePath(param.picPath);
		sp.setImageUrl(param.picUrl);
		// 微信/易信: 纯文本, 纯图片, 其余为网页
		if (param.srcType == ShareDataType.SRC_TYPE_TEXT) {
			sp.setShareType(Platform.SHARE_TEXT);
		} else if (param.srcType == ShareDataType.SRC_TYPE_PIC || param.url == null) {
			sp.setShareType(Platform.SHARE_IMAGE);
		} else {
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}
		return sp;
	}
}
