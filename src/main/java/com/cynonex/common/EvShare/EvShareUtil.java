/*
 * Shared helpers for the share layer. They hold a static flag for custom content on the auth page,
 * which EvShare.Login writes before each login, and a mutable holder for a logged-in account's
 * details. They also check whether a platform's client app is installed. isWeiboInstalled maps a
 * platform type to one client package name and asks isAppInstalled, which queries the
 * PackageManager and logs the outcome.
 */
package com.cynonex.common.EvShare;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.EvShare.EvShare.EvWeiboType;
import com.cynonex.common.utils.EvStringUtil;

public class EvShareUtil {

    private static final String TAG = "EvShareUtil";
    
    /**
     * Process-wide, false at start, and it keeps the last value set until it is changed again.
     */
    private static boolean bAuthPageCustomContentEnable = false;
    
    public static boolean isAuthPageCustomContentEnable() {
    
        return bAuthPageCustomContentEnable;
    }
    
    public static void setAuthPageCustomContentEnable(boolean bCustom) {
        
        bAuthPageCustomContentEnable = bCustom;
    }

    /**
     * A mutable holder; reset returns every field to its initial value, so one instance can be
     * refilled for another account.
     */
    public static class WeiboInfo {

        public String token = null;
        public String id = null;
        public String name = null;
        public String iconUrl = null;
        public long expiresTime = 0;

        public void reset() {
            token = null;
            id = null;
            name = null;
            iconUrl = null;
            expiresTime = 0;
        }

        /**
         * 打印网站用户信息
         */
        public void showInfo() {
            // Logs under the tag ShareSDKUtil rather than this class's TAG, one line per field,
            // with null fields printed as null.
            EvLog.i("ShareSDKUtil", "Token=" + token);
            EvLog.i("ShareSDKUtil", "id=" + id);
            EvLog.i("ShareSDKUtil", "name=" + name);
            EvLog.i("ShareSDKUtil", "iconUrl=" + iconUrl);
            EvLog.i("ShareSDKUtil", "expiresTime=" + expiresTime);
        }
    }

    public static final String WEIBO_PACKET_NAME_TENCENT = "com.tencent.WBlog";
    public static final String WEIBO_PACKET_NAME_SINA = "com.sina.weibo";
    public static final String WEIBO_PACKET_NAME_YIXIN = "im.yixin";
    public static final String WEIBO_PACKET_NAME_QQ = "com.tencent.mobileqq";
    public static final String WEIBO_PACKET_NAME_QZONE = "com.qzone";
    public static final String WEIBO_PACKET_NAME_WECHAT = "com.tencent.mm";

    /**
     * Returns false for a null context or an empty package name, and treats any exception from the
     * lookup, not only a missing package, as not installed; flags of 0 request no extra package
     * details.
     */
    public static boolean isAppInstalled(Context context, String packetname) {

        boolean isAppInstall = false;

        if (context == null || EvStringUtil.isEmpty(packetname)) {
            EvLog.w(EvShareUtil.TAG, "context is null or packetname is empty");
        } else {

            PackageInfo packageInfo = null;

            try {
                packageInfo = context.getPackageManager().getPackageInfo(packetname, 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
                e.printStackTrace();
            } catch (Exception e) {
                packageInfo = null;
                e.printStackTrace();
            }

            if (packageInfo == null) {
                EvLog.i(EvShareUtil.TAG, "'" + packetname + "'没有安装");
            } else {
                EvLog.i(EvShareUtil.TAG, "'" + packetname + "'已经安装");
                isAppInstall = true;
            }
        }

        return isAppInstall;
    }

    /**
     * 微博是否安装
     */
    public static boolean isWeiboInstalled(Context context, EvWeiboType weiboType) {
        boolean isInstalled = false;

        // QQ and Qzone both check the QQ package; Renren, Douban, SMS, cloud upload,
        // WEIBO_TYPE_NONE and null all fall through to false.
        if (weiboType == EvWeiboType.WEIBO_TYPE_WX_FRIEND || weiboType == EvWeiboType.WEIBO_TYPE_WX_MOMENT) {
            isInstalled = isAppInstalled(context, WEIBO_PACKET_NAME_WECHAT);
        } else if (weiboType == EvWeiboType.WEIBO_TYPE_YX_FRIEND || weiboType == EvWeiboType.WEIBO_TYPE_YX_MOMENT) {
            isInstalled = isAppInstalled(context, WEIBO_PACKET_NAME_YIXIN);
        } else if (weiboType == EvWeiboType.WEIBO_TYPE_QQ || weiboType == EvWeiboType.WEIBO_TYPE_QZONE) {
            isInstalled = isAppInstalled(context, WEIBO_PACKET_NAME_QQ);
        } else if (weiboType == EvWeiboType.WEIBO_TYPE_SINA) {
            isInstalled = isAppInstalled(context, WEIBO_PACKET_NAME_SINA);
        } else if (weiboType == EvWeiboType.WEIBO_TYPE_TENCENT) {
            isInstalled = isAppInstalled(context, WEIBO_PACKET_NAME_TENCENT);
        }

        return isInstalled;
    }

}
