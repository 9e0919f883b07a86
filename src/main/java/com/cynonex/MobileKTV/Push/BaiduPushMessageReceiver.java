/*
 * Handles callbacks from the Baidu push service: binding, unbinding, pass-through messages,
 * notification clicks and tag operations. A bind result is saved through PushUtil.setBind and
 * packed into a string map for the listeners registered with BaiduPushUtil. Messages and
 * notification clicks append a timestamped line to PushUtil.logStringCache and are handed to
 * NoticeMsgboxManager; if the app is not started, its launch activity is started too. Tag
 * callbacks and failed unbinds only log. onBind exits early when ActivityUtil.getActivityState
 * returns false, so in that case neither the bind flag nor the listeners are updated.
 */
package com.cynonex.MobileKTV.Push;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.activity.ActivityUtil;
import com.cynonex.MobileKTV.utils.NoticeMsgboxManager;
import com.cynonex.common.utils.PushUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduPushMessageReceiver extends FrontiaPushMessageReceiver {
	
	public final static String TAG = BaiduPushMessageReceiver.class.getSimpleName();

	/*
	 * @see com.baidu.frontia.api.FrontiaPushMessageReceiver#onBind(android.content.Context, int, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 * 绑定结果回调，errorCode为0表示绑定成功
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid=" + appid
				+ " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		EvLog.i(TAG, responseString);

		// When getActivityState returns false, the method returns here, so even a successful bind
		// is neither saved nor passed to listeners.
		boolean isTop = ActivityUtil.getActivityState(context.getApplicationContext());
		if (!isTop) {
		    EvLog.i(TAG, "activity close");
		    return;
		}
		
		// Only a zero code sets the bind flag, but the result below goes to listeners for every
		// code that gets this far, failures included, so listeners must read BINDRESULT.
		if (errorCode == 0) {
			PushUtil.setBind(context, true);
			EvLog.i(TAG, "Bind to Baidu Push Success!");
	    }	
		
		updateContent(context, appid, userId, channelId, requestId, errorCode);
	}

	/*
	 * @see com.baidu.frontia.api.FrontiaPushMessageReceiver#onMessage(android.content.Context, java.lang.String, java.lang.String)
	 * 自定义内容 透传消息	 
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=\"" +  message
				+ "\" customContentString=" + customContentString;
		
		EvLog.i(TAG, messageString);

		// The raw message becomes the displayed description and the custom content string becomes
		// the logged and shown custom text.
		updateContent(context, message, customContentString);
	}

	/*
	 * @see com.baidu.frontia.api.FrontiaPushMessageReceiver#onNotificationClicked(android.content.Context, java.lang.String, java.lang.String, java.lang.String)
	 * 通知点击操作
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		
		EvLog.i(TAG, notifyString);
		
		// The description, not the title, is passed on as the display text; the title is only
		// logged.
		updateContent(context, description, customContentString);
	}

	/*
	 * @see com.baidu.frontia.api.FrontiaPushMessageReceiver#onSetTags(android.content.Context, int, java.util.List, java.util.List, java.lang.String)
	 * setTags()的回调函数。
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode + " sucessTags="
				+ sucessTags + " failTags=" + failTags + " requestId="
				+ requestId;
		EvLog.i(TAG, responseString);
	}

	/*
	 * @see com.baidu.frontia.api.FrontiaPushMessageReceiver#onDelTags(android.content.Context, int, java.util.List, java.util.List, java.lang.String)
	 * delTags()的回调函数。
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		EvLog.i(TAG, responseString);
	}

	/*
	 * @see com.baidu.frontia.api.FrontiaPushMessageReceiver#onListTags(android.content.Context, int, java.util.List, java.lang.String)
	 * listTags()的回调函数。
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		EvLog.i(TAG, responseString);
	}

	/*
	 * @see com.baidu.frontia.api.FrontiaPushMessageReceiver#onUnbind(android.content.Context, int, java.lang.String)
	 * 取消绑定操作
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		EvLog.i(TAG, responseString);
		// A nonzero code leaves the stored bind flag as it was.
		if (errorCode == 0) {
			PushUtil.setBind(context, false);
			EvLog.i(TAG, "Unbind to Baidu Push Success!");	
		}
	}
	
	/**
	 * Shared path for pass-through messages and notification clicks: it logs the custom content,
	 * then either shows the message in the running app or shows it and starts the app.
	 */
	private void updateContent(Context context, String desc, String custom) {
		EvLog.i(TAG, "updateContent");
	    
	    String logText = "" + PushUtil.logStringCache;

        if (!logText.equals("")) {
            logText += "\n";
        }

        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH-mm-ss");
        logText += sDateFormat.format(new Date()) + ": ";
        logText += custom;     
        // Only the custom content is added to the cache, not desc. Nothing here trims the cache,
        // so it grows by one line per call.
        PushUtil.logStringCache = logText;
        
        String packetName = context.getApplicationContext().getPackageName();
        
        if (ActivityUtil.isAppStarted()) {
        	//activty is started
        	EvLog.i(TAG, "K米 is started");
        	// The fourth argument to showPushMsg is true only when the app's home activity is not
        	// in the foreground; the third is true because the app is started.
        	boolean isOwnerActivityRuning = ActivityUtil.isHomeActivityRunningForeground(context,
                    packetName);

        	NoticeMsgboxManager.getInstance().showPushMsg(desc, custom, true, !isOwnerActivityRuning);
        } else {
        	EvLog.i(TAG, "K米 not started, now to start");
        	// Both flags are false here, and the message is handed to the manager before the
        	// launch intent is started.
        	NoticeMsgboxManager.getInstance().showPushMsg(desc, custom, false, false);
        	
        	// Any exception from resolving or starting the launch activity is printed and
        	// swallowed, so the callback still returns normally.
        	try {
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(packetName);
				context.getApplicationContext().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

	}

	/**
	 * Overload used only for bind results; it forwards the bind data to updateBindMsg and takes no
	 * display path.
	 */
	private void updateContent(Context context, String appid,
			String userId, String channelId, String requestId,
			int result) {
		updateBindMsg(appid, userId, channelId, requestId, result);
	}
	
	private void updateBindMsg(String appid,
			String userId, String channelId, String requestId, int result) {
		String responseString = "onBind , appid=" + appid
				+ " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;

		EvLog.i(TAG, responseString);
		
		//加上服务器返回状态码,APPID, USERID, CHANNELID, REQUESTID字符串参数,供应用判断返回是否正确
		Map<String, String> mParams = new HashMap<String, String>();
		// The result code is stored as decimal text, for example errorCode 0 becomes "0". Because
		// the map always has five entries, the empty-map check in updateNewMsg never blocks it,
		// though the values may be null.
		mParams.put("BINDRESULT", String.valueOf(result));
		mParams.put("APPID", appid);
		mParams.put("USERID", userId);
		mParams.put("CHANNELID", channelId);
		mParams.put("REQUESTID", requestId);
        // The true flag tells listeners that the map holds a bind result and not broadcast data.
        BaiduPushUtil.updateNewMsg(true, mParams);
	}
}
