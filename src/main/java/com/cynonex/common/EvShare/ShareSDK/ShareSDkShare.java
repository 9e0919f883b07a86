/*
 * Wraps the ShareSDK platforms in a process-wide instance that logs in, shares content, pages
 * through a Sina Weibo friend list and posts an invitation status. Each entry point maps an
 * EvWeiboType to a platform name through ShareSDKUtil and looks up the platform. It then installs
 * one of the PlatformActionListener fields and issues the request; those listeners forward results
 * to caller listeners held in fields. Login results are cached in three per-platform WeiboInfo
 * objects and in one SharedPreferences file per platform, and getID, getToken and isLogin read
 * memory first, then preferences, then the platform db. initShareSDK sets up the SDK and the
 * static context that getInstance falls back on.
 */
package com.cynonex.common.EvShare.ShareSDK;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.common.EvShare.EvShare.EvWeiboType;
import com.cynonex.common.EvShare.EvShare.IOnShareListener;
import com.cynonex.common.EvShare.EvShare.ShareContentParam;
import com.cynonex.common.EvShare.EvShare.ShareResult;
import com.cynonex.common.EvShare.EvShare.ShareResultErrorType;
import com.cynonex.common.EvShare.EvShareUtil;
import com.cynonex.common.EvShare.EvShareUtil.WeiboInfo;
import com.cynonex.common.EvShare.WeiboLoginListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareSDkShare {
	private static final String TAG = ShareSDkShare.class.getSimpleName();
	
	/**
	 * Codes handed to the invitation listener of sendShareMsgAsInvitation for error, posted and
	 * cancelled.
	 */
	private static final int RESULT_ERROR = -1;
	private static final int RESULT_OK = 0;
	private static final int RESULT_CANCEL = 1;
	
	/**
	 * Page size for friend-list requests and the unit of the all-mode stop test, e.g. after 3
	 * pages 3*50=150 friends are covered.
	 */
	private static final int NUMBER_PER_PAGE = 50;
	/**
	 * Margin in ms: stored credentials expiring within 10 s of now are treated as invalid by
	 * getWeiboInfoValue.
	 */
	private static final long GAP_MS = 10000;
	
	private static final boolean LOG_ENABLE = false;
	
 	/**
 	 * Static instance and context; the constructor overwrites mContext, so every method uses the
 	 * context of the most recently created instance.
 	 */
 	private static ShareSDkShare mInstance = null;
 	private static Context mContext = null;
 	
 	/**
 	 * Caller share listeners keyed by platform name, one pending listener per platform, removed by
 	 * mOnShareActionListener once it reports.
 	 */
 	private Map<String, Object> mWeiboShareListeners = null;
 	/**
 	 * Listener of the latest Login call; it is not cleared after the callback, so any later
 	 * user-info callback reaches it as well.
 	 */
 	private WeiboLoginListener mLoginListener = null;
 	/**
 	 * In-memory login results for Sina, QZone and Tencent, filled by mOnLoginActionListener and
 	 * reset by Logout.
 	 */
 	private WeiboInfo mSinaWeiboInfo = null;
 	private WeiboInfo mQzoneWeiboInfo = null;
 	private WeiboInfo mTencentWeiboInfo = null;
 	
 	/**
 	 * Set by getFriends and cleared when the fetch ends or is cancelled; a null value stops page
 	 * chaining.
 	 */
 	private IOnEventListener mGetFriendListener = null;
 	/**
 	 * Collects friends across pages; this same list object is given to the listener and cleared by
 	 * the next getFriends call.
 	 */
 	private List<WeiboFriendInfo> mFriendInfos = null;
 	
	/**
	 * Target friend count; negative means all until the first page reports total_number.
	 */
	private int mRequestTotalNum = -1;
	/**
	 * Page index of the next request: 0 for the first, incremented after each completed page.
	 */
	private int mRequestPageIndex =0;
	/**
	 * True when fetching every friend, from a negative maxCount or a target at least the reported
	 * total; the stop test then counts pages instead of collected entries.
	 */
	private boolean mRequestAllEnable = false;
 	
 	
	/**
	 * Creates empty WeiboInfo holders and the listener map, and replaces the static context used
	 * by every method.
	 */
	public ShareSDkShare(Context context)
	{
		mContext = context;
		mWeiboShareListeners = new HashMap<String, Object>();
		mSinaWeiboInfo = new WeiboInfo();
		mQzoneWeiboInfo = new WeiboInfo();
		mTencentWeiboInfo = new WeiboInfo();
	}

	/**
	 * Initialises the SDK and replaces any existing instance, discarding its cached login info and
	 * pending listeners.
	 */
	public static void initShareSDK(Context context )
	{
    	// 初始化ShareSDK
    	ShareSDK.initSDK(context);
        mInstance = new ShareSDkShare(context);
	}
	
    /**
     * Lazily creates the instance with the stored static context; after finiShareSDK that context
     * is null until initShareSDK runs again.
     */
    public static ShareSDkShare getInstance()
    {
    	if (mInstance == null)
    	{
    		mInstance = new ShareSDkShare(mContext);
    	}
        return mInstance;
    }
    
    /**
     * Drops the instance and context; no ShareSDK call is made here.
     */
    public static void finiShareSDK()
    {
    	mInstance = null;
    	mContext = null;
    }
	
    /**
     * Same as isLogin(type, false), so QZone, and Sina when its client is installed, count as
     * logged in.
     */
    public boolean isLogin(EvWeiboType weiboType)
    {
    	return isLogin(weiboType, false);
    }
    /**
     * Returns true at once for the seven types in the first test. With disableByWeiboType false,
     * QZone is always true and Sina is true when its client is installed. Otherwise the platform
     * db must be valid and an id and token must be found in memory or unexpired preferences;
     * failing either, the preferences file is cleared, the account logged out and false returned.
     */
    public boolean isLogin(EvWeiboType weiboType, boolean disableByWeiboType)
    {
    	boolean ret = true;
    	if (weiboType == EvWeiboType.WEIBO_TYPE_WX_FRIEND || weiboType == EvWeiboType.WEIBO_TYPE_WX_MOMENT 
    			|| weiboType == EvWeiboType.WEIBO_TYPE_SMS || weiboType ==EvWeiboType.WEIBO_TYPE_KME_CLOUD
    			|| weiboType == EvWeiboType.WEIBO_TYPE_QQ || weiboType == EvWeiboType.WEIBO_TYPE_YX_FRIEND
    			|| weiboType == EvWeiboType.WEIBO_TYPE_YX_MOMENT)
    	{
    		return ret;
    	}
    	if (!disableByWeiboType)
    	{
    		if (weiboType == EvWeiboType.WEIBO_TYPE_QZONE)
    		{
    			return ret;
    		}
    		else if (weiboType == EvWeiboType.WEIBO_TYPE_SINA) // 检测是否可以使用新浪客户端分享来做判断
    		{
    			// Set before the installed check, so client sharing stays enabled for Sina even
    			// when the client is missing and the account check below runs.
    			ShareSDKUtil.setSinaWeiboShareByClientEnable(true);
    			if (EvShareUtil.isWeiboInstalled(mContext, EvWeiboType.WEIBO_TYPE_SINA))
    			{
    				return ret;
    			}
    		}
    	}
    	
    	String weiboName = ShareSDKUtil.getWeiboNameWithShareType(weiboType);
    	Platform plat = ShareSDK.getPlatform(mContext, weiboName);
    	// A valid db is not enough on its own: without an id and token in memory or preferences
    	// the login is treated as stale.
    	if (plat != null && plat.getDb().isValid())
    	{
    		if (checkNeedToGetUserInfoEnable(weiboType))
    		{
    			clearWeiboInfoValue(mContext, weiboName); // 清理本地存储
        		Logout(weiboType); // 登出，并抹去相关信息
        		ret = false;
    		}
    	}
    	else
    	{
    		clearWeiboInfoValue(mContext, weiboName); // 清理本地存储
    		Logout(weiboType); // 登出，并抹去相关信息
    		ret = false;
    	}
    	return ret;
    }
    
    /**
     * Logs out the three account-based platforms; the other types are not touched.
     */
    public void Logout()
    {
    	Logout(EvWeiboType.WEIBO_TYPE_SINA);
    	Logout(EvWeiboType.WEIBO_TYPE_QZONE);
    	Logout(EvWeiboType.WEIBO_TYPE_TENCENT);
    }
    
    /**
     * Removes the SDK account, resets the cached WeiboInfo for Sina, QZone or Tencent and clears
     * that platform's preferences file; an unknown platform is only logged.
     */
    public void Logout(EvWeiboType weiboType)
    {
    	String weiboName = ShareSDKUtil.getWeiboNameWithShareType(weiboType);
    	Platform plat = ShareSDK.getPlatform(mContext, weiboName);
    	if (plat != null)
    	{
    		plat.removeAccount();
    		WeiboInfo info = getWeiboInfo(weiboType);
    		if (info != null)
    		{
    			info.reset();
    		}
    		clearWeiboInfoValue(mContext, weiboName); // 清理本地存储的值
    	}
    	else
    	{
    		EvLog.w(TAG, "weibo error, name=" + weiboName);
    	}
    }
    
    /**
     * Starts login by requesting the current user's info; the result arrives as ACTION_USER_INFOR
     * at mOnLoginActionListener, which caches, saves and reports it. When the platform is not
     * found nothing happens and the listener is never called.
     */
    public void Login(EvWeiboType weiboType, WeiboLoginListener listener)
    {
    	String weiboName = ShareSDKUtil.getWeiboNameWithShareType(weiboType);
    	Platform plat = ShareSDK.getPlatform(mContext, weiboName);
    	if (plat != null)
    	{
    		mLoginListener = listener;
    		plat.setPlatformActionListener(mOnLoginActionListener);
    		plat.showUser(null);
    	}
    }
    
    // ================ 添加关注、设置自动关注 ================= //
    private void addUser(EvWeiboType weiboType, String userID)
    {
    	// Follows a user only on an authorised Sina or Tencent platform; it installs
    	// mOnShareActionListener, which ignores ACTION_FOLLOWING_USER, so the follow result is not
    	// reported to anyone.
    	String weiboName = ShareSDKUtil.getWeiboNameWithShareType(weiboType);
    	Platform plat = ShareSDK.getPlatform(mContext, weiboName);
    	if (plat != null && plat.isValid())
    	{
    		if (weiboType == EvWeiboType.WEIBO_TYPE_SINA || weiboType == EvWeiboType.WEIBO_TYPE_TENCENT)
    		{
    			plat.setPlatformActionListener(mOnShareActionListener);
    			plat.followFriend(userID);
    		}
    	}
    }
    /** 官方新浪微博账号 */
    private static final String KME_WEIBO_ID = "ExampleOfficial";
    /** 官方腾讯微博账号 */
    private static final String KME_WEIBO_ID_QQ = "example_official";
    /**
     * Maps the platform to its official account and follows it; QZone and other types do nothing.
     */
    private void addKme(EvWeiboType type)
    {
    	if (type == EvWeiboType.WEIBO_TYPE_SINA)
    	{
    		addUser(type, KME_WEIBO_ID);
    	}
    	else if (type == EvWeiboType.WEIBO_TYPE_TENCENT)
    	{
    		addUser(type, KME_WEIBO_ID_QQ);
    	}
    }
    
    // ================ 获取好友信息 ================= //
    /**
     * 获取微博好友信息
     * @param weiboType 好友微博类型
     * @param maxCount 要获取的好友个数，负数表示获取所有好友
     * @param finishListener 完成后的监听
     * @return 是否可以执行该操作，true表示可以，false表示不可以
     */
    public boolean getFriends(EvWeiboType weiboType, int maxCount, IOnEventListener finishListener)
    {
    	// Only Sina is handled: other types return false without calling the listener, and an
    	// invalid Sina platform calls the listener with null synchronously. A valid one resets the
    	// paging state and requests page 0, and mOnGetFriendActionListener chains further pages.
    	// Example, maxCount 120 with 300 friends: pages of 50 give 50, 100, 150, then the list is
    	// trimmed to 120.
    	boolean ret = false;
    	if (weiboType == EvWeiboType.WEIBO_TYPE_SINA)
    	{
    		String weiboName = ShareSDKUtil.getWeiboNameWithShareType(weiboType);
        	Platform plat = ShareSDK.getPlatform(mContext, weiboName);
        	if (plat != null && plat.isValid())
        	{
        		if (mFriendInfos == null)
        		{
        			mFriendInfos = new ArrayList<WeiboFriendInfo>();
        		}
        		mFriendInfos.clear();
        		mRequestPageIndex = 0;
        		mRequestTotalNum = maxCount;
        		// Example: maxCount 30 asks for 30 on page 0, while 120 or a negative count asks
        		// for 50.
        		int singleRequestNum = NUMBER_PER_PAGE;
        		if (maxCount > 0 && maxCount < NUMBER_PER_PAGE) singleRequestNum = maxCount; // 第一次可以请求的数目是用户指定的数目，即本次想要请求的数目小于默认的容器大小，便采用该数值
        		// Zero is not all mode: it acts as a target of none, so after one page the list is
        		// trimmed to empty.
        		if (maxCount < 0) mRequestAllEnable = true;
        		else mRequestAllEnable = false;
        		
        		ret = true;
        		// Stored before the request is issued so the callback never reads a stale
        		// listener.
        		mGetFriendListener = finishListener;
        		plat.setPlatformActionListener(mOnGetFriendActionListener);
        		plat.listFriend(singleRequestNum, mRequestPageIndex, null);
        	}
        	else
        	{
        		if (finishListener != null) finishListener.onEvent(null);
        		mGetFriendListener = null;
        	}
    	}
    	return ret;
    }
    
    /**
     * 取消获取好友信息
     * @param weiboType 好友微博类型
     */
    public void cancelGetFriendOpt(EvWeiboType weiboType)
    {
    	// Only clears the listener; the request in flight still completes, but its callback then
    	// returns without delivering or fetching more pages.
    	if (weiboType == EvWeiboType.WEIBO_TYPE_SINA)
    	{
    		mGetFriendListener = null;
    	}
    }
    
    // ==================== 发送好友邀请 ===================== //
    private IOnEventListener m_onFinishSendMsgListener = null;
    
    /**
     * Posts a Sina status addressed to userName through the SDK's customerProtocol call with
     * action 200. Other types and an invalid platform return without calling the listener;
     * otherwise the listener receives RESULT_OK, RESULT_ERROR or RESULT_CANCEL.
     */
    public void sendShareMsgAsInvitation(EvWeiboType weiboType, String userId, String userName, String text, IOnEventListener listener)
	{
		if (weiboType != EvWeiboType.WEIBO_TYPE_SINA)
		{
			return;
		}
		String weiboName = ShareSDKUtil.getWeiboNameWithShareType(weiboType);
        Platform plat = ShareSDK.getPlatform(mContext, weiboName);
        if (plat != null && plat.isValid())
        {
        	// Action code passed to customerProtocol and matched in each callback below.
        	final short SEND_MSG_ACTION = 200;
        	
        	m_onFinishSendMsgListener = listener;
        	
        	// 通过自定义接口发送一条微博
        	HashMap<String, Object> postParams = new HashMap<String, Object>();
        	postParams.put("status", getUrlEncodedInvitationMsg(userName, text));
        	// getToken logs the account out and returns null when no token is found anywhere.
        	postParams.put("access_token", getToken(weiboType));
        	
        	// Replaces the platform's listener; the anonymous listener reads the field at callback
        	// time, so a later call changes who receives this result.
        	plat.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					EvLog.i(TAG, "onError,[sendShareMsgAsInvitation]arg1=" + action + "," + (action & 0xffff) + ",arg2=" + (t != null ? t.toString() : ""));
					
					// Only the low 16 bits are compared with the action code, so other actions
					// delivered to this listener are ignored.
					if ((action & 0xffff) == SEND_MSG_ACTION) 
					{
						if (t != null) t.printStackTrace();
						if (m_onFinishSendMsgListener != null)
						{
							m_onFinishSendMsgListener.onEvent(RESULT_ERROR);
						}
					}
				
				}
				
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> objs) {
					EvLog.i(TAG, "onComplete,[sendShareMsgAsInvitation]arg1=" + action + "," + (action & 0xffff) + ",arg2=" + (objs != null ? objs.toString() : ""));
					
					if ((action & 0xffff) == SEND_MSG_ACTION)
					{
						if (m_onFinishSendMsgListener != null)
						{
							m_onFinishSendMsgListener.onEvent(RESULT_OK);
						}
					}
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
					EvLog.i(TAG, "onCancel,[sendShareMsgAsInvitation]arg1=" + action + "," + (action & 0xffff));
					
					if ((action & 0xffff) == SEND_MSG_ACTION) 
					{
						if (m_onFinishSendMsgListener != null)
						{
							m_onFinishSendMsgListener.onEvent(RESULT_CANCEL);
						}
					}
				}
			});
        	plat.customerProtocol("https://api.weibo.com/2/statuses/update.json", "POST", SEND_MSG_ACTION, postParams, null);
        	
        }
	}
    
    private String getUrlEncodedInvitationMsg(String name, String text)
    {
    	String ret = "";
    	if (!EvStringUtil.isEmpty(name))
    	{
    		ret += "@";
    		ret += name;
    	}
    	ret += " ";
    	ret += text;
    	
    	return ret;
    }
    
    // ================= 分享 ================= //
    /**
     * 分享内容
     * @param param 分享参数
     */
    public void share(ShareContentParam param)
    {
    	// SMS goes through an intent; every other type needs a platform name and a platform,
    	// otherwise only a warning is logged and the listener is never called.
    	if (param == null)
    	{
    		EvLog.w(TAG, "param error!!!");
    		return;
    	}
    	if (param.weiboType == EvWeiboType.WEIBO_TYPE_SMS)
    	{
    		shareBySMS(param);
    		return;
    	}
    	
    	String weiboName = ShareSDKUtil.getWeiboNameWithShareType(param.weiboType);
    	Platform plat = null;
    	if (weiboName != null)
    	{
    		plat = ShareSDK.getPlatform(mContext, weiboName);
    	}
    	if (plat == null)
    	{
    		EvLog.w(TAG, "error!!!");
    		return;
    	}
    	
    	// Keyed by platform name, so a second share on the same platform before the first reports
    	// replaces the first listener; with no listener given, an entry left by an earlier share
    	// stays and receives this result.
    	if (param.listener != null)
    	{
    		mWeiboShareListeners.put(weiboName, param.listener);
    	}
    	
    	plat.setPlatformActionListener(mOnShareActionListener);
    	
    	// ShareSDKUtil converts the generic parameters into platform-specific ShareParams.
    	ShareParams shareParams = ShareSDKUtil.getShareSDkShareParams(param);
    	plat.share(shareParams);
    }
    
    private void shareBySMS(ShareContentParam param)
    {
    	if (param == null)
    	{
    		EvLog.w(TAG, "param error!!!");
    		return ;
    	}
    	
    	Uri smsToUri = Uri.parse("smsto:"); // the number will be set later in sms software
    	Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
    	String smsBody = param.text;
    	sendIntent.putExtra("sms_body", smsBody);
    	// callback
		if (param.listener != null)
		{
			// Success is reported before the SMS activity is started, whatever the outcome of that
			// start.
			ShareResult res = new ShareResult();
			res.isSuccess = true;
			res.weiboType = param.weiboType;
			param.listener.onShare(res);
		}
		try {
			// NEW_TASK is needed because mContext need not be an Activity, and Android requires it
			// when starting an activity from a non-Activity context.
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            EvToast.show(mContext, "当前设备不支持短信功能");
        }
    	return ;
    }
    
    
    /**
     * The id is looked up in memory, then in stored preferences, then in the platform db. Any
     * lookup that finds nothing logs the platform out as a side effect. An id found only in the db
     * is returned but not kept in memory.
     */
    public String getID(EvWeiboType weiboType)
    {
    	String ret = null;
    	WeiboInfo info = getWeiboInfo(weiboType);
    	String weiboName = ShareSDKUtil.getWeiboNameWithShareType(weiboType);
    	if (info != null && !EvStringUtil.isEmpty(info.id))
    	{
    		ret = info.id;
    	}
    	else
    	{
    		// 从本地获取一次
    		info = getWeiboInfoValue(mContext, weiboName);
    		// Preferences yield null when id or token is empty or the expiry is within GAP_MS, so
    		// an expired login also falls through to the db. A hit here is returned without being
    		// copied into memory, so later calls read preferences again.
    		if (info != null && !EvStringUtil.isEmpty(info.id))
    		{
    			ret = info.id;
    		}
    		else
    		{
    			Platform plat = ShareSDK.getPlatform(mContext, weiboName);
    			if (plat != null && plat.getDb().isValid())
    			{
    				ret = plat.getDb().getUserId();
    				// info here is the result from preferences, which is null whenever that lookup
    				// failed, so the db id is returned directly.
    				if (!EvStringUtil.isEmpty(ret))
    				{
    					if (info != null) info.id = ret;
    				}
    				else
    				{
    					Logout(weiboType);
    					EvLog.i(TAG, "get id null, type = " + weiboType);
    					ret = null;
    				}
    			}
    			else
    			{
    				Logout(weiboType);
    				EvLog.i(TAG, "get id null, type = " + weiboType);
    				ret = null;
    			}
    		}
    	}
    	return ret;
    }
    
    /**
     * Same three-step lookup as getID, applied to the token; a miss at every step logs the
     * platform out, which also clears its preferences and cached WeiboInfo.
     */
    public String getToken(EvWeiboType weiboType)
    {
    	String ret = null;
    	WeiboInfo info = getWeiboInfo(weiboType);
    	String weiboName = ShareSDKUtil.getWeiboNameWithShareType(weiboType);
    	if (info != null && !EvStringUtil.isEmpty(info.token))
    	{
    		ret = info.token;
    	}
    	else
    	{
    		// 从本地获取一次
    		info = getWeiboInfoValue(mContext, weiboName);
    		if (info != null && !EvStringUtil.isEmpty(info.token))
    		{
    			ret = info.token;
    		}
    		else
    		{
    			Platform plat = ShareSDK.getPlatform(mContext, weiboName);
    			if (plat != null && plat.getDb().isValid())
    			{
    				ret = plat.getDb().getToken();
    				// As in getID, info is null here on this path, so a token found in the
    				// platform db is returned directly.
    				if (!EvStringUtil.isEmpty(ret))
    				{
    					if (info != null) info.token = ret;
    				}
    				else
    				{
    					Logout(weiboType);
    					EvLog.i(TAG, "get token null, type = " + weiboType);
    					ret = null;
    				}
    			}
    			else
    			{
    				Logout(weiboType);
    				EvLog.i(TAG, "get token null, type = " + weiboType);
    				ret = null;
    			}
    		}
    	}
    	return ret;
    }
    
    /**
     * Reads only the in-memory name, so it stays null until a login completes in this instance,
     * even when preferences hold a name; null also for types without a WeiboInfo.
     */
    public String getUserName(EvWeiboType weiboType)
    {
    	String ret = null;
    	WeiboInfo info = getWeiboInfo(weiboType);
    	if (info != null)
    	{
    		ret = info.name;
    	}
    	return ret;
    }
    
    /**
     * Only Sina, QZone and Tencent keep account info; other types are logged and get null, which
     * callers treat as no cached value.
     */
    private WeiboInfo getWeiboInfo(EvWeiboType weiboType)
    {
    	WeiboInfo ret = null;
    	if (weiboType == EvWeiboType.WEIBO_TYPE_SINA)
    	{
    		ret = mSinaWeiboInfo;
    	}
    	else if (weiboType == EvWeiboType.WEIBO_TYPE_QZONE)
    	{
    		ret = mQzoneWeiboInfo;
    	}
    	else if (weiboType == EvWeiboType.WEIBO_TYPE_TENCENT)
    	{
    		ret = mTencentWeiboInfo;
    	}
    	else
    	{
    		EvLog.i(TAG, "get weibo info null, type = " + weiboType);
    		ret = null;
    	}
    	
    	return ret;
    }
    
    /**
     * True when neither memory nor preferences holds both an id and a token; a full memory entry
     * skips the preferences read. Preferences also count as empty when the stored expiry is within
     * GAP_MS.
     */
    private boolean checkNeedToGetUserInfoEnable(EvWeiboType weiboType)
    {
    	boolean ret = false;
    	//  判断本地存储是否有相关值，若有则采用，若没有，则请求
    	String weiboName = ShareSDKUtil.getWeiboNameWithShareType(weiboType);
    	
    	WeiboInfo info = getWeiboInfo(weiboType);
    	if (info == null || (info != null && (EvStringUtil.isEmpty(info.id) || EvStringUtil.isEmpty(info.token))))
    	{
    		info = getWeiboInfoValue(mContext, weiboName);
    		if (info == null || (info != null && (EvStringUtil.isEmpty(info.id) || EvStringUtil.isEmpty(info.token))))
    		{
    			ret = true; // 均无值，需要更新
    		}
    	}
    	return ret;
    }
    
    /**
     * Accepts a String or an Integer id; Integer 12345 becomes "12345". Null or any other type,
     * such as Long, yields the default.
     */
    private String getUIDStringFromObject(Object o, String defaultValue)
    {
    	String ret = defaultValue;
    	if (o != null && (o instanceof String))
		{
			ret = (String)o;
		}
		else if (o != null && (o instanceof Integer)) // userid也可能是Integer
		{
			ret = String.valueOf(o);
		}
    	return ret;
    }
    
	/**
	 * One preferences file per platform, named by the platform name with WeiboInfo appended.
	 */
	private String getPath(String weiboType)
	{
		final String PREPATH_WEIBO_INFO = "WeiboInfo";
		return weiboType + PREPATH_WEIBO_INFO;
	}
	
    /**
     * Writes all five fields with commit, which is synchronous, so the data is stored before the
     * login listener is called.
     */
    private void saveWeiboInfoValue(Context context, String weiboType, WeiboInfo info)
    {
    	if (context == null || info == null || weiboType == null)
    	{
    		EvLog.w(TAG, "param error!!!");
    		return ;
    	}
    	
    	final String KEY_TOKEN = "token";
    	final String KEY_ID = "id";
    	final String KEY_NAME = "name";
    	final String KEY_ICONURL = "iconurl";
    	final String KEY_EXPIRESTIME = "expiresTime";
    	
    	final String path = getPath(weiboType);
    	SharedPreferences prefs = context.getSharedPreferences(path, Context.MODE_PRIVATE);
    	Editor editor = prefs.edit();
    	editor.putString(KEY_TOKEN, info.token);
    	editor.putString(KEY_ID, info.id);
    	editor.putString(KEY_NAME, info.name);
    	editor.putString(KEY_ICONURL, info.iconUrl);
    	editor.putLong(KEY_EXPIRESTIME, info.expiresTime);
    	editor.commit();
    }
	
    /**
     * Returns null when id or token is empty or the expiry is too close. Example: an expiresTime
     * of now+5000 gives 5000 < 10000, so null; a missing expiry reads as 0 and is always treated
     * as expired.
     */
    private WeiboInfo getWeiboInfoValue(Context context, String weiboType)
    {
    	if (context == null || weiboType == null)
    	{
    		EvLog.w(TAG, "param error!!!");
    		return null;
    	}
    	WeiboInfo info = new WeiboInfo();
    	final String KEY_TOKEN = "token";
    	final String KEY_ID = "id";
    	final String KEY_NAME = "name";
    	final String KEY_ICONURL = "iconurl";
    	final String KEY_EXPIRESTIME = "expiresTime";
    	final String path = getPath(weiboType);
    	SharedPreferences prefs = mContext.getSharedPreferences(path, Context.MODE_PRIVATE);
    	info.id = prefs.getString(KEY_ID, null);
    	info.token = prefs.getString(KEY_TOKEN, null);
    	info.name = prefs.getString(KEY_NAME, null);
    	info.iconUrl = prefs.getString(KEY_ICONURL, null);
    	info.expiresTime = prefs.getLong(KEY_EXPIRESTIME, 0);
    	
    	if (EvStringUtil.isEmpty(info.id) || EvStringUtil.isEmpty(info.token))
    	{
    		EvLog.w(TAG, "id or token is null!!!");
    		info = null;
    	}
    	else
    	{
    		long curTimeInMillis = System.currentTimeMillis();
    		if (info.expiresTime - curTimeInMillis < GAP_MS) // 已过期或即将过期，视为无效
    		{
    			EvLog.w(TAG, "time invalid!!!");
    			info = null;
    		}
    	}
    	
    	return info;
    }
    
    /**
     * Clears every key in the platform's file, so getWeiboInfoValue returns null afterwards.
     */
    private void clearWeiboInfoValue(Context context, String weiboType)
    {
    	if (context == null || weiboType == null)
    	{
    		EvLog.w(TAG, "param error!!!");
    		return;
    	}
    	String path = getPath(weiboType);
    	SharedPreferences prefs = context.getSharedPreferences(path, Context.MODE_PRIVATE);
    	Editor editor = prefs.edit();
    	editor.clear();
    	editor.commit();
    	
    	EvLog.i(TAG, "clear weibo info:" + weiboType);
    }
    
    // ======================== sdk callback ======================== //
    
    private PlatformActionListener mOnLoginActionListener = new PlatformActionListener() {
		
		// A failed or cancelled user-info request reaches the login listener with null info and
		// false; follow results are dropped.
		@Override
		public void onError(Platform weibo, int action, Throwable t) {
			if (action == Platform.ACTION_FOLLOWING_USER) return; // 关注用户的回调不处理
			
        	EvLog.i(TAG, "onerror," + action + "," + (t != null ? t.toString() : ""));
        	
        	if (t != null) t.printStackTrace();
        	
        	if (mLoginListener != null && action == Platform.ACTION_USER_INFOR)
        	{
        		mLoginListener.onLogin(null, ShareSDKUtil.getShareTypeWithWeiboName(weibo.getName()), false);
        	}
		}
		
		// On ACTION_USER_INFOR, fills the matching WeiboInfo from the SDK db and the response map,
		// saves it to preferences and then notifies the login listener. addKme runs first and
		// installs mOnShareActionListener on the platform.
		@Override
		public void onComplete(Platform weibo, int action, HashMap<String, Object> res) {
			if (action == Platform.ACTION_FOLLOWING_USER) return; // 关注用户的回调不处理
			
			EvLog.i(TAG, "onComplete," + action + "," + res);
			
			if (action == Platform.ACTION_USER_INFOR) // 获取用户信息的回调,所有平台均为该值,因此需要判定一下类型
			{
				if (weibo.getName().equals(SinaWeibo.NAME))
				{
					addKme(EvWeiboType.WEIBO_TYPE_SINA);
					mSinaWeiboInfo.token = weibo.getDb().getToken();
					// Sina id: the response's idstr, or the db user id when idstr is absent or of
					// another type.
					String userID = getUIDStringFromObject(res.get("idstr"), weibo.getDb().getUserId());
					mSinaWeiboInfo.id = userID;
					mSinaWeiboInfo.name = (String)res.get("name");
					mSinaWeiboInfo.iconUrl = (String)res.get("avatar_large");
					mSinaWeiboInfo.expiresTime = weibo.getDb().getExpiresTime();
					
					// 保存于本地
					saveWeiboInfoValue(mContext, SinaWeibo.NAME, mSinaWeiboInfo);
					
					if (mLoginListener != null)
					{
						mLoginListener.onLogin(mSinaWeiboInfo, ShareSDKUtil.getShareTypeWithWeiboName(weibo.getName()), true);
					}
				}
				else if (weibo.getName().equals(QZone.NAME))
				{
					// addKme does nothing for QZone, and the id comes from the db only.
					addKme(EvWeiboType.WEIBO_TYPE_QZONE);
					mQzoneWeiboInfo.token = weibo.getDb().getToken();
					String userID = weibo.getDb().getUserId();
					mQzoneWeiboInfo.id = userID; 
					mQzoneWeiboInfo.name = (String)res.get("nickname");
					mQzoneWeiboInfo.iconUrl = (String)res.get("figureurl_qq_2");
					mQzoneWeiboInfo.expiresTime = weibo.getDb().getExpiresTime();
					
					// 保存于本地
					saveWeiboInfoValue(mContext, QZone.NAME, mQzoneWeiboInfo);
					
					if (mLoginListener != null)
					{
						mLoginListener.onLogin(mQzoneWeiboInfo, ShareSDKUtil.getShareTypeWithWeiboName(weibo.getName()), true);
					}
				}
				else if (weibo.getName().equals(TencentWeibo.NAME))
				{
					addKme(EvWeiboType.WEIBO_TYPE_TENCENT);
					mTencentWeiboInfo.token = weibo.getDb().getToken();
					// Tencent id: openid from the response, else the openid stored in the db.
					String userID = getUIDStringFromObject(res.get("openid"), weibo.getDb().get("openid"));
					mTencentWeiboInfo.id = userID; 
					mTencentWeiboInfo.name = (String)res.get("name");
					mTencentWeiboInfo.iconUrl = (String)res.get("head");
					mTencentWeiboInfo.expiresTime = weibo.getDb().getExpiresTime();
					
					// 保存于本地
					saveWeiboInfoValue(mContext, TencentWeibo.NAME, mTencentWeiboInfo);
					
					if (mLoginListener != null)
					{
						mLoginListener.onLogin(mTencentWeiboInfo, ShareSDKUtil.getShareTypeWithWeiboName(weibo.getName()), true);
					}
				}
			}
		}
		
		@Override
		public void onCancel(Platform weibo, int action) {
			if (action == Platform.ACTION_FOLLOWING_USER) return; // 关注用户的回调不处理
			
        	EvLog.i(TAG, "onCancel," + action);
        	
        	if (mLoginListener != null && action == Platform.ACTION_USER_INFOR)
        	{
        		mLoginListener.onLogin(null, ShareSDKUtil.getShareTypeWithWeiboName(weibo.getName()), false);
        	}
		}
	};
    
	private PlatformActionListener mOnShareActionListener = new PlatformActionListener() {
		
		// Each callback builds a ShareResult for the platform, hands it to the listener stored
		// under that name and then removes the entry, so one share gets one report.
		@Override
		public void onError(Platform weibo, int action, Throwable t) {
			if (action == Platform.ACTION_FOLLOWING_USER) return; // 关注用户的回调不处理
			
			if (t != null) 
			{
				EvLog.i(TAG, "onerror," + action + "," + t.getClass().getSimpleName() + "," + t.toString());
				t.printStackTrace();
			}
        	
        	ShareResult res = new ShareResult();
        	res.isSuccess = false;
        	res.weiboType = ShareSDKUtil.getShareTypeWithWeiboName(weibo.getName()); // 均调用本接口，通过微博类型的变更来区分回调对应的listener
        	
        	// Only a missing WeChat client gets a specific error type; other WeChat errors leave
        	// errorType unset here.
        	if (weibo.getName().equals(Wechat.NAME) || weibo.getName().equals(WechatMoments.NAME))
        	{
        		if (t != null && t instanceof WechatClientNotExistException)
        		{
        			res.errorType = ShareResultErrorType.ERROR_CLIENT_NOT_FOUND;
        		}
        	}
        	else if (weibo.getName().equals(SinaWeibo.NAME)) // 针对新浪微博的sdk错误返回结果，解析结果
        	{
        		if (t != null && t.getMessage() != null)
        		{
        			String msg = t.getMessage();
        			// The JSON error body is cut from the first brace onward. A brace at index 0
        			// keeps the whole message, and a message without braces is parsed as is and
        			// falls back to ERROR_SHARE_FAIL.
        			int index = msg.indexOf("{");
        			if (index > 0)
        			{
        				msg = t.getMessage().substring(index);
        			}
        			res.errorType = parseErrorMsgForSinaWeibo(msg);
        		}
        	}
        	
        	Object obj = mWeiboShareListeners.get(weibo.getName());
        	if (obj != null && (obj instanceof IOnShareListener))
        	{
        		IOnShareListener listener = (IOnShareListener)obj;
        		listener.onShare(res);
        	}
        	mWeiboShareListeners.remove(weibo.getName()); // 移除本次分享回调记录
		}
		
		@Override
		public void onComplete(Platform weibo, int action, HashMap<String, Object> res) {
			if (action == Platform.ACTION_FOLLOWING_USER) return; // 关注用户的回调不处理
			
			EvLog.i(TAG, "oncomplete," + action + "," + res);
        	
        	ShareResult share_res = new ShareResult();
        	share_res.isSuccess = true;
        	share_res.weiboType = ShareSDKUtil.getShareTypeWithWeiboName(weibo.getName()); // 均调用本接口，通过微博类型的变更来区分回调对应的listener
        	
        	Object obj = mWeiboShareListeners.get(weibo.getName());
        	if (obj != null && (obj instanceof IOnShareListener))
        	{
        		IOnShareListener listener = (IOnShareListener)obj;
        		listener.onShare(share_res);
        	}
        	mWeiboShareListeners.remove(weibo.getName()); // 移除本次分享回调记录
		}
		
		@Override
		public void onCancel(Platform weibo, int action) {
			if (action == Platform.ACTION_FOLLOWING_USER) return; // 关注用户的回调不处理
			
			EvLog.i(TAG, "oncancel," + action);
        	
        	ShareResult share_res = new ShareResult();
        	share_res.isCanceled = true;
        	share_res.isSuccess = false;
        	share_res.weiboType = ShareSDKUtil.getShareTypeWithWeiboName(weibo.getName()); // 均调用本接口，通过微博类型的变更来区分回调对应的listener
        	
        	Object obj = mWeiboShareListeners.get(weibo.getName());
        	if (obj != null && (obj instanceof IOnShareListener))
        	{
        		IOnShareListener listener = (IOnShareListener)obj;
        		listener.onShare(share_res);
        	}
        	mWeiboShareListeners.remove(weibo.getName()); // 移除本次分享回调记录
		}
	};
	
	/**
	 * Scans the keys for error_code, accepting an Integer or a numeric String. A missing code,
	 * another type or unparseable JSON gives ERROR_SHARE_FAIL; only the code tested below gives
	 * ERROR_REPEAT_CONTENT.
	 */
	private ShareResultErrorType parseErrorMsgForSinaWeibo(String msg)
	{
		try {
			JSONObject json = new JSONObject(msg);
			Iterator<?> it = json.keys();
			Object k = null;
			while (it.hasNext())
			{
				String key = (String)it.next();
				
				if (key.equals("error_code"))
				{
					k = json.get(key);
					break;
				}
			}
			if (k == null) return ShareResultErrorType.ERROR_SHARE_FAIL;
			
			int error_code = 0;
			if (k instanceof Integer)
			{
				error_code = (Integer)k;
			}
			else if (k instanceof String)
			{
				error_code = Integer.valueOf((String)k);
			}
			else
			{
				return ShareResultErrorType.ERROR_SHARE_FAIL;
			}
			
			if (error_code == 20019) // 根据新浪微博返回的错误码来判断是否为重复内容
			{
				return ShareResultErrorType.ERROR_REPEAT_CONTENT;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ShareResultErrorType.ERROR_SHARE_FAIL;
	}
	
	
	private PlatformActionListener mOnGetFriendActionListener = new PlatformActionListener() {
		
		// An error or cancel on any page ends the whole fetch: the listener gets null and is
		// cleared, so friends from earlier pages are not delivered.
		@Override
		public void onError(Platform weibo, int action, Throwable t) {
			if (action == Platform.ACTION_GETTING_FRIEND_LIST) // 只处理获取好友列表的回调
			{
				if (t != null) 
				{
					EvLog.i(TAG, "onerror," + action + "," + t.getClass().getSimpleName() + "," + t.toString());
				}
				if (mGetFriendListener != null)
				{
		    		mGetFriendListener.onEvent(null);
		    	}
		    	mGetFriendListener = null;
			}
		}
		
		@Override
		public void onComplete(Platform weibo, int action, HashMap<String, Object> res) {
			if (action == Platform.ACTION_GETTING_FRIEND_LIST) // 只处理获取好友列表的回调
			{
				EvLog.i(TAG, "oncomplete," + action + "," + res);
				
				if (mGetFriendListener == null) // 如果没有监听，则不做处理
				{
					EvLog.i(TAG, "mGetFriendListener == null return ");
			    	return;
				}
				
				// Stays false when the response has no users, so the listener then receives
				// whatever has been collected so far.
				boolean needToLoadNextPage = false;
				
				if (res != null && res.get("users") != null)
				{
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object> > infos = (ArrayList<HashMap<String, Object>>)res.get("users");
					
					int pos = 0;
					for (HashMap<String, Object> it : infos)
					{
						WeiboFriendInfo info = new WeiboFriendInfo();
						info.id = String.valueOf(it.get("id"));
						info.name = String.valueOf(it.get("screen_name"));
						info.iconUrl = String.valueOf(it.get("profile_image_url"));
						
						EvLog.i(TAG, "[" + ++pos + "]:id=" + info.id + ",name=" + info.name + ",icon=" + info.iconUrl);
						
						if (!EvStringUtil.isEmpty(info.id))
						{
							mFriendInfos.add(info);
						}
					}
					
					// A total_number of 0 leaves the target unchanged in both branches below.
					int totalNumber = 0;
					try {
						totalNumber = (Integer)res.get("total_number");
					} catch (NumberFormatException e) {
					}
					
					// 首次需要校准
					if (mRequestAllEnable)
					{
						// All mode: the first positive total replaces the negative target, e.g. -1
						// becomes 300.
						if (totalNumber > 0 && mRequestTotalNum <= 0)
						{
							mRequestTotalNum = totalNumber;
						}
					}
					// 正常更新
					else
					{
						// A target at or above the real total switches to all mode with the total
						// as target, e.g. maxCount 120 and 80 friends gives target 80.
						if (totalNumber > 0 && mRequestTotalNum >= totalNumber)
						{
							mRequestTotalNum = totalNumber;
							mRequestAllEnable = true;
						}
					}
					
					// 判断是否需要后续查询
					mRequestPageIndex ++;
					// 首先判断是否为查询所有，并判断是否到达最大目标数目
					if (mRequestAllEnable)
					{
						// Example, target 300: after the sixth page the index is 6 and 300 < 300
						// fails, so six pages of 50 are read.
						needToLoadNextPage = (mRequestPageIndex * NUMBER_PER_PAGE < mRequestTotalNum); 
					}
					else // 属于正常请求列表数目
					{
						// Compared with collected entries, so entries dropped for an empty id
						// cause another page to be requested.
						if (mRequestTotalNum > mFriendInfos.size()) 
						{
							needToLoadNextPage = true; // 已获取的数目少于请求的数目，继续加载下一页
						}
						else // 否则，代表已获取到请求的数目
						{
							needToLoadNextPage = false;
						}
					}
			   }
			   if (needToLoadNextPage)
			   {
				   // The listener installed by getFriends is still on the platform unless another
				   // call replaced it, so this callback also handles the next page.
				   weibo.listFriend(NUMBER_PER_PAGE, mRequestPageIndex, null);
			   }
			   else
			   {
				   // 如果请求列表不是所有好友，且实际好友数目更多，则移除多余的
				   if (!mRequestAllEnable && mFriendInfos != null && mFriendInfos.size() > 0)
				   {
					   // Count mode only: e.g. 150 collected with a target of 120 drops the last
					   // 30 entries.
					   while (mFriendInfos.size() > mRequestTotalNum)
					   {
						   mFriendInfos.remove(mFriendInfos.size() - 1);
					   }
				   }
				   // 回调
				   if (mGetFriendListener != null)
				   {
					   // The listener receives mFriendInfos itself, which the next getFriends call
					   // clears.
					   mGetFriendListener.onEvent(mFriendInfos);
				   }
				   
				   mGetFriendListener = null;
			   }
			}
		}
		
		@Override
		public void onCancel(Platform weibo, int action) {
			if (action == Platform.ACTION_GETTING_FRIEND_LIST) // 只处理获取好友列表的回调
			{
				EvLog.i(TAG, "oncancel," + action);
				if (mGetFriendListener != null)
				{
					mGetFriendListener.onEvent(null);
				}
				mGetFriendListener = null;
			}
		}
	};
	
	/**
	 * Friend entry filled from a Sina user map's id, screen_name and profile_image_url values.
	 */
	public static class WeiboFriendInfo
	{
		public String id = null;
		public String name = null;
		public String iconUrl = null;
	}
}
