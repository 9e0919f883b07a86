/*
 * Static front end for third-party login, sharing, friend lookup and token queries. Almost every
 * public method passes straight to the ShareSDkShare singleton. This class adds the platform
 * enums, parameter and result holders, Chinese platform labels, an invitation text and parsing of
 * the granted-channel list. initEvShare starts the ShareSDK framework and then the wrapper, and
 * finiEvShare stops them in the same order. Login first stores the auth-page custom-content flag
 * in EvShareUtil's shared static state and only then starts the login, so the flag is already set
 * when the login runs.
 */
package com.cynonex.common.EvShare;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import com.cynonex.common.EvShare.ShareSDK.ShareSDkShare;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.utils.EvCustomerState;

/**
 * 该类提供操作微博相关的接口，包括：登录/分享等<b/>
 * 
 */

public class EvShare {

    public static final int APP_TYPE_DIANGE = 0;
    public static final int APP_TYPE_KGE = 1;
    public static final boolean ENABLE_YIXIN_SHARE = true;
    public static final String KME_TENCENT_WEIBO_NAME = "sample_account01";
    public static final String KME_WEIBO_NAME = "SampleShareAccount";
    public static final String QQ_CONNECT_APPID = "YOUR_QQ_CONNECT_APPID";
    /**
     * Each code string equals the ordinal of the matching EvWeiboType, from Sina at 0 to Yixin
     * moments at 11, which is the same numbering getShareTypes parses from the grant list;
     * reordering that enum would make the two disagree and change what getShareTypes returns.
     */
    public static final String WEIBO_TYPE_FOR_DC_DOUBAN = "3";
    public static final String WEIBO_TYPE_FOR_DC_KME = "7";
    public static final String WEIBO_TYPE_FOR_DC_QQ = "8";
    public static final String WEIBO_TYPE_FOR_DC_QZONE = "4";
    public static final String WEIBO_TYPE_FOR_DC_RENREN = "2";
    public static final String WEIBO_TYPE_FOR_DC_SINA = "0";
    public static final String WEIBO_TYPE_FOR_DC_SMS = "6";
    public static final String WEIBO_TYPE_FOR_DC_TENCENT = "1";
    public static final String WEIBO_TYPE_FOR_DC_WXFRIEND = "5";
    public static final String WEIBO_TYPE_FOR_DC_WXMOMENT = "9";
    public static final String WEIBO_TYPE_FOR_DC_YXFRIEND = "10";
    public static final String WEIBO_TYPE_FOR_DC_YXMOMENT = "11";

    /**
     * 第三方登录接口
     * 
     * @param weiboType
     * @param listener
     */
    public static void Login(EvWeiboType weiboType, WeiboLoginListener listener) {

        // Explicitly resets the shared flag so that a true left by an earlier three-argument call
        // does not carry into this login.
        EvShareUtil.setAuthPageCustomContentEnable(false);
        Login(weiboType, listener, false);
    }

    public static void Login(EvWeiboType weiboType, WeiboLoginListener listener, boolean bEnableCustomContent) {

        // The flag is static in EvShareUtil and stays at this value until the next Login call
        // changes it.
        EvShareUtil.setAuthPageCustomContentEnable(bEnableCustomContent);
        ShareSDkShare.getInstance().Login(weiboType, listener);
    }




    public enum ShareDataType {
        /** 演唱过的作品(歌曲分享) */
        SRC_TYPE_SUNG,
        /** 录音内容来源 */
        SRC_TYPE_RECORD,
        /** 公司介绍信息分享 */
        SRC_TYPE_COMPANY_INFO,
        /** 用户动态信息分享 */
        SRC_TYPE_MEMBER_DYNAMIC_INFO,
        /** 包厢证书 */
        SRC_TYPE_DIPLOMA_SHARE,
        /** 纯图片 */
        SRC_TYPE_PIC,
        /** 文字图片 */
        SRC_TYPE_TEXT_PIC,
        /** 纯文本 */
        SRC_TYPE_TEXT,
        /** 没有分享类别 */
        SRC_TYPE_NONE
    }

    /**
     * The defaults describe a plain failure, so a result whose fields are never set reads as
     * ERROR_SHARE_FAIL on WEIBO_TYPE_NONE, and not as canceled.
     */
    public static class ShareResult {
        public boolean isSuccess = false;
        public boolean isCanceled = false;
        public EvWeiboType weiboType = EvWeiboType.WEIBO_TYPE_NONE;
        public ShareResultErrorType errorType = ShareResultErrorType.ERROR_SHARE_FAIL;
    }

    public static interface IOnShareListener {
        public void onShare(ShareResult shareResult);
    }

    public static interface BindResultListener {
        public void bindResult(boolean success);
    }

    public static class ShareContentParam {
        public EvWeiboType weiboType = EvWeiboType.WEIBO_TYPE_NONE;

        /**
         * Defaults to the recording source when the caller does not set a type.
         */
        public ShareDataType srcType = ShareDataType.SRC_TYPE_RECORD;

        // 微博共用分享内容
        
        
        /**文本内容*/
        public String text = null;
        
        /** 图片本地路径*/
        public String picPath = null;
        
        /** 网页链接*/
        public String url = null;
        
        /** 标题*/
        public String title = null;
        
        /** 网络图片地址*/
        public String picUrl = null;
        
        /** 标题链接*/
        public String titleUrl = null;
        /** 消息发送结果回调接口*/
        public IOnShareListener listener = null;
    }

    /**
     * Ordinals matter here: getShareTypes maps numeric ids from the grant list onto them, for
     * example "4" to WEIBO_TYPE_QZONE, and "12" to WEIBO_TYPE_NONE, which it drops.
     */
    public enum EvWeiboType {
        /** 新浪微博 */
        WEIBO_TYPE_SINA,
        /** 腾讯微博 */
        WEIBO_TYPE_TENCENT,
        /** 人人网 */
        WEIBO_TYPE_RENREN,
        /** 豆瓣 */
        WEIBO_TYPE_DOUBAN,
        /** QQ 空间 */
        WEIBO_TYPE_QZONE,
        /**微信对话*/
        WEIBO_TYPE_WX_FRIEND,
        /**普通短信*/
        WEIBO_TYPE_SMS,
        /**上传云端*/
        WEIBO_TYPE_KME_CLOUD,
        /**QQ*/
        WEIBO_TYPE_QQ,
        /**微信朋友圈*/
        WEIBO_TYPE_WX_MOMENT,
        /**易信对话*/
        WEIBO_TYPE_YX_FRIEND,
        /**易信朋友圈*/
        WEIBO_TYPE_YX_MOMENT,
        /** 默认类型 */
        WEIBO_TYPE_NONE
    };

    public enum ShareResultErrorType {
        /**客户端没有安装*/
        ERROR_CLIENT_NOT_FOUND,
        
        /**分享失败*/
        ERROR_SHARE_FAIL,

        /**重复内容*/
        ERROR_REPEAT_CONTENT,
        
        /**短信不能分享图片*/
        ERROR_PIC_NOT_SUPPORTED_BY_SMS
    };

    /**
     * 获取微博登录后的授权码
     * @param weiboType
     * @return
     */
    public static String getWeiboToken(EvWeiboType weiboType) {

        return ShareSDkShare.getInstance().getToken(weiboType);
    }

    /**
     * 获取微博登录后的ID
     * @param weiboType
     * @return
     */
    public static String getWeiboId(EvWeiboType weiboType) {

        return ShareSDkShare.getInstance().getID(weiboType);
    }

    /**
     * 获取微博登录后的用户名
     * @param weiboType
     * @return
     */
    public static String getWeiboUserName(EvWeiboType weiboType) {

        return ShareSDkShare.getInstance().getUserName(weiboType);
    }

    /**
     * 分享歌曲
     * @param shareParam
     */
    public static void share(ShareContentParam shareParam) {

        // A null parameter returns silently, and no IOnShareListener is called because there is
        // none to call.
        if (shareParam != null) {
            ShareSDkShare.getInstance().share(shareParam);
        }
    }

    /**
     * 分享消息
     * 
     * @param targetType
     *            目标微信类型
     * @param userId
     *            好友ID
     * @param userName
     *            好友名称
     * @param myKmeName
     *            自己的K米名
     * @param listener
     */
    public static void sendShareMsgAsInvitation(EvWeiboType targetType, String userId, String userName,
            String myKmeName, IOnEventListener listener) {
        
        
        // The message text is built here from the caller's own name, while the friend's id and
        // name are passed on untouched.
        ShareSDkShare.getInstance().sendShareMsgAsInvitation(targetType, userId, userName,
                getInvitationMsgTemplate(myKmeName), listener);
    }

    /**
     * 获取邀请消息模板
     * 
     * @return 消息模板
     */
    private static String getInvitationMsgTemplate(String mykmeName) {
        // The name is concatenated inside quotes near the end of a fixed text, so a null name
        // appears in the message literally as null.
        return "快去下载#K米#APP，能在KTV包厢点歌，唱评分歌曲练歌，K歌必备，不好玩我不会推荐，赶紧下载吧http://m.share-app.example/invitesm 搜索\"" + mykmeName + "\"关注我哦！";
    }

    /**
     * @brief 获取微博好友
     * @param weiboType 微博类型
     * @param maxCount 最大个数
     * @param finishListener 获取完毕回调
     * @return 是否成功
     */
    public static boolean getFriends(EvWeiboType weiboType, int maxCount, IOnEventListener finishListener) {

        return ShareSDkShare.getInstance().getFriends(weiboType, maxCount, finishListener);
    }

    /**
     * @brief 取消获取好友操作
     * @param weiboType 微博类型
     */
    public static void cancelGetFriendOpt(EvWeiboType weiboType) {

        ShareSDkShare.getInstance().cancelGetFriendOpt(weiboType);
    }

    /**
     * @brief 获取微博名字
     * @param weiboType 微博类型
     * @return 微博的名字
     */
    public static String getWeiboNameCN(EvWeiboType weiboType) {
        // The chained comparisons map ten types to labels; WEIBO_TYPE_RENREN, WEIBO_TYPE_DOUBAN,
        // WEIBO_TYPE_NONE and a null argument all fall through to null, so callers must handle a
        // null label.
        return weiboType == EvWeiboType.WEIBO_TYPE_SINA ? "微博"
                : weiboType == EvWeiboType.WEIBO_TYPE_TENCENT ? "腾讯微博"
                        : weiboType == EvWeiboType.WEIBO_TYPE_QZONE ? "QQ空间"
                                : weiboType == EvWeiboType.WEIBO_TYPE_QQ ? "QQ"
                                        : weiboType == EvWeiboType.WEIBO_TYPE_WX_FRIEND ? "微信好友"
                                                : weiboType == EvWeiboType.WEIBO_TYPE_WX_MOMENT ? "朋友圈" : weiboType == EvWeiboType.WEIBO_TYPE_SMS ? "短信"
                                                        : weiboType == EvWeiboType.WEIBO_TYPE_KME_CLOUD ? "上传云端"
                                                                : weiboType == EvWeiboType.WEIBO_TYPE_YX_FRIEND ? "易信好友" : weiboType == EvWeiboType.WEIBO_TYPE_YX_MOMENT ? "易信朋友圈" : null;
    }

    /**
     * 初始化
     * 
     * @param appType
     *            0=点歌应用 1=K歌应用
     */
    public static void initEvShare(Context context, int appType) {
        
        // The ShareSDK framework is initialised before the wrapper, and finiEvShare likewise stops
        // the framework before tearing down the wrapper.
        ShareSDK.initSDK(context);
        ShareSDkShare.initShareSDK(context);
    }

    /**
     * 反初始化
     */
    public static void finiEvShare(Context context) {
        
        ShareSDK.stopSDK(context);
        ShareSDkShare.finiShareSDK();
    }

    /**
     * 判断微博账号是否已经登录
     * 
     * @param weiboType
     * @return
     */
    public static boolean isLogin(EvWeiboType weiboType) {

        return ShareSDkShare.getInstance().isLogin(weiboType);
    }

    /*
     * 判断微博账号是否已经登录
     * weiboType 微博类型
     * ignoreWeiboTypeEnable 是否忽略微博类型的启用状态
     * */
    public static boolean isLogin(EvWeiboType weiboType, boolean ignoreWeiboTypeEnable) {

        // With ignoreWeiboTypeEnable the wrapper is asked to disregard whether the type is
        // enabled; the one-argument overload leaves that choice to the wrapper.
        return ShareSDkShare.getInstance().isLogin(weiboType, ignoreWeiboTypeEnable);
    }

    /**
     * 退出第三方登录
     * 
     * @param weiboType
     */
    public static void Logout(EvWeiboType weiboType) {

        if (weiboType == null) {
            logout();
        }
        logout(weiboType);
    }

    // 退出第三方登录
    private static void logout(EvWeiboType weiboType) {

        ShareSDkShare.getInstance().Logout(weiboType);
    }

    /**
     * Logs out of Sina, Qzone, QQ and Tencent Weibo in turn; other types such as WeChat or Yixin
     * are not touched.
     */
    private static void logout() {

        logout(EvWeiboType.WEIBO_TYPE_SINA);
        logout(EvWeiboType.WEIBO_TYPE_QZONE);
        logout(EvWeiboType.WEIBO_TYPE_QQ);
        logout(EvWeiboType.WEIBO_TYPE_TENCENT);
    }

    /**
     * 支持的分享渠道列表
     * @param context
     * @return
     */
    public static EvWeiboType[] getShareTypes(Context context) {
   
        // Passes an empty default; a null or empty result makes the method return null rather than
        // an empty array.
        String strGrantList = EvCustomerState.getGrantTypeList(context, "");
        
        if (strGrantList == null || strGrantList.length() == 0) {
            return null;
        }
        
        // Ids are separated by a literal pipe, and the backslashes escape it because split takes a
        // regular expression.
        String[] strTypeIds = strGrantList.split("\\|");
        
        if (strTypeIds == null || strTypeIds.length == 0) {
            return null;
        }
        
        int count = 0;
        // The array is sized to the token count, so tokens that match no type leave null slots at
        // the end; for "0|4|abc" the result is [WEIBO_TYPE_SINA, WEIBO_TYPE_QZONE, null].
        EvWeiboType[] types = new EvWeiboType[strTypeIds.length];
        
        for (String str : strTypeIds) {
            
            int typeId = 0;
            
            try {
                typeId = Integer.valueOf(str);
            } catch (NumberFormatException e) {
                // A token that is not an integer is mapped to the WEIBO_TYPE_NONE ordinal, which
                // the check below rejects, so that token is skipped.
                typeId = EvWeiboType.WEIBO_TYPE_NONE.ordinal();
            }
            
            for (EvWeiboType type : EvWeiboType.values()) {
                // Ids outside 0 to 11, such as 12 for WEIBO_TYPE_NONE or 99, match nothing here
                // and add no entry; count advances only on a match, which keeps the matches packed
                // at the front.
                if (type.ordinal() == typeId && EvWeiboType.WEIBO_TYPE_NONE.ordinal() != typeId) {
                    types[count++] = type;
                    break;
                }
            }
        }
        
        return types;
    }
}
