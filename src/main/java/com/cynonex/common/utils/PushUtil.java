/*
 * Holds the key names, message type codes and notice titles used for push messages, plus static
 * helpers that keep push-binding state in the app's default SharedPreferences. Binding is tracked
 * twice: a simple ok/not flag through hasBind and setBind, and a BaiduPushBindInfo record of api
 * key, app id, user id and channel id through saveBindInfo, getBindInfo and clearBindInfo.
 * getBindInfo checks the stored record against getBaiduApiKey and wipes it when the check fails,
 * so callers get a complete, current record or null. A separate private preferences file holds the
 * service-enabled switch.
 */
package com.cynonex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.cynonex.common.net.EvNetworkConst;

import java.util.ArrayList;
import java.util.List;

public class PushUtil {
    public static final String PUSH_MSG_KEY_RESID = "resid";        //内容ID
    public static final String PUSH_MSG_KEY_MATCHID = "mid";        //赛程ID
    public static final String PUSH_MSG_KEY_DATA = "data";          //包内容
    public static final String PUSH_MSG_KEY_TYPE = "type";          //推送类型
    public static final String PUSH_MSG_KEY_MATCHURL = "murl";      //赛程头部URL
    public static final String PUSH_MSG_KEY_MSG = "alert";          //消息内容
    public static final String PUSH_MSG_KEY_MYID = "myid";          //自己的ID，即：userID
    public static final String PUSH_MSG_KEY_ID = "id";              //ID 内容ID
    public static final String PUSH_MSG_KEY_ICON_URL = "icon";      //包图片URL
    public static final String PUSH_MSG_KEY_INSTALL_URL = "inurl";  //挑战赛图片URL
    public static final String PUSH_MSG_KEY_URL = "url";            //消息地址
    public static final String PUSH_MSG_KEY_SENDER = "s";            //发送者

    public static final String PUSH_MSG_KEY_VER = "ver";            //服务器版本号
    public static final String PUSH_MSG_KEY_MDATA = "mdata";      //包注入时间
    public static final String PUSH_MSG = "PUSHMSG";//sdk message
    public static final String PUSH_BIND_RESULT = "BINDRESULT";//bind result
    public static final String PUSH_IS_BINDMSG = "BINDMSG";

    //后台接收的key
    public static final String PUSH_APPID = "APPID";
    public static final String PUSH_USERID = "USERID";
    public static final String PUSH_CHANNELID = "CHANNELID";
    public static final String PUSH_REQUESTID = "REQUESTID";
    public static final String PUSH_CUSTOM = "CUSTOM";// 自定义的消息内容,格式为一个JSON字符串，对应于返回字段中的message_custom
    public static final String PUSH_DESC = "DESC";

    //按内外网环境区分的推送Api Key
    private static final String EXT_BAIDU_PUSH_API_KEY = "YOUR_EXT_BAIDU_PUSH_API_KEY";
    private static final String INT_BAIDU_PUSH_API_KEY = "YOUR_INT_BAIDU_PUSH_API_KEY";

    /**
     * Type codes are String constants, so compare them with equals, not ==.
     */
    public static final String PUSH_MSG_TYPE_UPDATE = "2";
    public static final String PUSH_MSG_TYPE_HTML = "3";
    public static final String PUSH_MSG_TYPE_AD = "4";
    public static final String PUSH_MSG_TYPE_COUPON = "5";
    public static final String PUSH_MSG_TYPE_DEFAULT = "1";
    public static final String PUSH_MSG_TYPE_NEW_FAN = "20";
    public static final String PUSH_MSG_TYPE_COMMENT_TO_DYNAMIC = "30";
    public static final String PUSH_MSG_TYPE_COMMENT_TO_RECORD = "31";
    public static final String PUSH_MSG_TYPE_TALENT_RANK_MISSING_OUT = "10";
    public static final String PUSH_MSG_TYPE_TALENT_RANK_CHANGED = "11";
    public static final String PUSH_MSG_TYPE_FOLLOW_EACHOTHER_IN_KTV = "21";
    public static final String PUSH_MSG_TYPE_KGE_ONLINE = "40";

    public static final String NOTICE_TITLE_TALENT = "达人榜";
    public static final String NOTICE_TITLE_COMMENT = "评论";
    public static final String NOTICE_TITLE_NEW_FAN = "新粉丝";
    public static final String NOTICE_TITLE_FOLLOW_EACHOTHER_IN_KTV = "包厢互粉";
    public static final String NOTICE_TITLE_UPDATE = "系统升级";
    public static final String NOTICE_TITLE_HTML = "HTML提示消息";
    public static final String NOTICE_TITLE_AD = "商家特惠";
    public static final String NOTICE_TITLE_COUPON = "优惠券";
    public static final String NOTICE_TITLE_KGE_ONLINE = "联网K歌赛";
    public static final String NOTICE_TITLE_DEFAULT = "公告";
    public static final String TAG = "PushDemoActivity";
    /**
     * 用户登录
     */
    protected static final String ACTION_LOGIN = "com.baidu.pushdemo.action.LOGIN";
    public static final String ACTION_MESSAGE = "com.baiud.pushdemo.action.MESSAGE";
    public static final String ACTION_RESPONSE = "bccsclient.action.RESPONSE";
    public static final String ACTION_SHOW_MESSAGE = "bccsclient.action.SHOW_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";
    public static final String RESPONSE_METHOD = "method";
    public static final String RESPONSE_ERRCODE = "errcode";
    public static final String RESPONSE_CONTENT = "content";
    protected static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static String logStringCache = "";

    //--用于自动绑定后记录信息的PUT
    public static final String TAG_APPID = "KTV_BaiduPushAppid";
    public static final String TAG_APIKEY = "KTV_BaiduPushApiKey";
    public static final String TAG_USERID = "KTV_BaiduPushUserid";
    public static final String TAG_CHANNELID = "KTV_BaiduPushChannelid";


    /**
     * Key for the service-enabled switch, kept in the preferences file named by TAG rather than
     * the default preferences.
     */
    private static final String IS_SERVICE_ENABLED = "is_service_enbaled";

    /**
     * Returns the internal key when EvNetworkConst reports the internal model, otherwise the
     * external key; getBindInfo compares the stored key with this, so switching environment
     * invalidates a saved binding.
     */
    public static String getBaiduApiKey() {
        String apiKey = EXT_BAIDU_PUSH_API_KEY;
        if (EvNetworkConst.isDCInternalModel()) {
            apiKey = INT_BAIDU_PUSH_API_KEY;
        }
        return apiKey;
    }

    // 用来获取mainfest里METADATA的值
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (NameNotFoundException e) {

        }
        return apiKey;
    }

    // 判断是否绑定了百度云推送
    public static boolean hasBind(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing flag reads as the empty string; only "ok", in any letter case, counts as
        // bound.
        String flag = sp.getString("bind_flag", "");
        if ("ok".equalsIgnoreCase(flag)) {
            return true;
        }
        return false;
    }

    // 设置绑定百度云推送
    public static void setBind(Context context, boolean flag) {
        // Stores "not" rather than removing the key; hasBind treats both the same way.
        String flagStr = "not";
        if (flag) {
            flagStr = "ok";
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putString("bind_flag", flagStr);
        editor.commit();
    }

    // 获取tag列表

    public static List<String> getTagsList(String originalText) {
        // Null or empty input gives null, not an empty list, so callers must null-check.
        if (originalText == null || originalText.equals("")) {
            return null;
        }
        List<String> tags = new ArrayList<String>();
        int indexOfComma = originalText.indexOf(',');
        String tag;
        // Splits on every comma without trimming or dropping empty parts: "a,,b" gives ["a", "",
        // "b"], "a, b" gives ["a", " b"], and "a," gives ["a", ""] because the remainder is added
        // after the loop.
        while (indexOfComma != -1) {
            tag = originalText.substring(0, indexOfComma);
            tags.add(tag);

            originalText = originalText.substring(indexOfComma + 1);
            indexOfComma = originalText.indexOf(',');
        }

        tags.add(originalText);
        return tags;
    }

    // 获取所要显示的日志
    public static String getLogText(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to the empty string when nothing was saved.
        return sp.getString("log_text", "");
    }

    // 设置存储显示的日志
    public static void setLogText(Context context, String text) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putString("log_text", text);
        editor.commit();
    }

    // 保存百度云推送绑定成功后回调过来的相关信息
    public static void saveBindInfo(Context context, BaiduPushBindInfo bindInfo) {
        // Does nothing for null arguments; a null field inside bindInfo is written with
        // putString(key, null), which removes that key, so getBindInfo will later reject and clear
        // the record.
        if (context == null || bindInfo == null) {
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sp.edit();

        editor.putString(TAG_APIKEY, bindInfo.apiKey);
        editor.putString(TAG_APPID, bindInfo.appid);
        editor.putString(TAG_USERID, bindInfo.userid);
        editor.putString(TAG_CHANNELID, bindInfo.channelid);
        // commit writes synchronously; its boolean result is ignored here and in the other
        // setters.
        editor.commit();
    }

    // 获取百度云推送绑定成功后的相关信息
    public static BaiduPushBindInfo getBindInfo(Context context) {
        if (context == null) {
            return null;
        }

        // A new object on each call, built from the stored values.
        BaiduPushBindInfo bindInfo = new BaiduPushBindInfo();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        bindInfo.apiKey = sp.getString(TAG_APIKEY, null);
        bindInfo.appid = sp.getString(TAG_APPID, null);
        bindInfo.userid = sp.getString(TAG_USERID, null);
        bindInfo.channelid = sp.getString(TAG_CHANNELID, null);

        // All four fields must be non-empty and the stored key must match the current
        // environment's key; otherwise the partial or stale record is removed, and later calls
        // return null until saveBindInfo runs again.
        if (EvStringUtil.isEmpty(bindInfo.appid) || EvStringUtil.isEmpty(bindInfo.userid)
                || EvStringUtil.isEmpty(bindInfo.channelid) || EvStringUtil.isEmpty(bindInfo.apiKey)
                || !EvStringUtil.isEqual(bindInfo.apiKey, getBaiduApiKey(), false)) {
            clearBindInfo(context);
            return null;
        }

        return bindInfo;
    }

    // 判断已保存的百度云推送绑定信息是否有效
    public static boolean isBindInfoValid(Context context) {
        // False for a null context as well as for any record getBindInfo rejects.
        if (getBindInfo(context) == null) {
            clearBindInfo(context);
            return false;
        }
        return true;
    }

    // 清除百度云推送绑定成功后保存的相关信息
    public static void clearBindInfo(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sp.edit();
        // Removes only the four bind-info keys; the bind flag and log text stay.
        editor.remove(TAG_APIKEY);
        editor.remove(TAG_APPID);
        editor.remove(TAG_USERID);
        editor.remove(TAG_CHANNELID);

        editor.commit();
    }

    public static boolean isServiceEnabled(Context context) {
        // Defaults to true when the switch was never set; context must not be null, since it is
        // dereferenced directly.
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(IS_SERVICE_ENABLED, true);
    }

    public static void setServiceEnabled(Context context, boolean isEnabled) {
        Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_SERVICE_ENABLED, isEnabled);
        editor.commit();
    }


    // 百度云推送绑定成功后保存的相关信息
    public static class BaiduPushBindInfo {
        public String apiKey = null;
        public String appid = null;     //应用ID
        public String userid = null;    //用户ID
        public String channelid = null; //通道ID
    }

}
