/*
 * Routes page messages to listeners kept per string tag. A page registers under a tag, and a
 * Message whose what is MSG_REFRESH_PAGE or MSG_CLICK_BOTTOM_TAB and whose obj is that tag reaches
 * that listener's onPageMsg. One listener is kept per tag, so registering again under the same tag
 * replaces the previous one.
 */
package com.cynonex.MobileKTV.utils;

import android.os.Handler;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.utils.EvStringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:页面消息处理类<br/>
 */
public class EvPageMsgHandler extends Handler {

    private static final String TAG = "EvPageMsgHandler";

    // 页面消息处理的handle的Msg
    public static final int MSG_REFRESH_PAGE = 240;

    public static final int MSG_CLICK_BOTTOM_TAB = 241;

    // 用于存储各页面的listener
    private Map<String, CustomListeners.IOnPageMsgListener> mListeners;

    private static EvPageMsgHandler mInstance = null;

    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, so
     * handleMessage runs on whichever thread first calls getInstance.
     */
    public EvPageMsgHandler() {
        super();
        mListeners = new HashMap<String, CustomListeners.IOnPageMsgListener>();
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static EvPageMsgHandler getInstance() {
        if (mInstance == null) {
            mInstance = new EvPageMsgHandler();
        }

        return mInstance;
    }

    /**
     * 页面注册消息监听
     *
     * @param tag
     * @param listener
     */
    public void registerListener(String tag, CustomListeners.IOnPageMsgListener listener) {
        if (EvStringUtil.isEmpty(tag) || null == listener) {
            EvLog.w(TAG, "tag is empty or listener = null");
            return;
        }
        if (null != mListeners) {
            mListeners.put(tag, listener);
        }
    }

    /**
     * 页面注销消息监听
     *
     * @param tag
     */
    public void unregisterListener(String tag) {

        if (EvStringUtil.isEmpty(tag)) {
            EvLog.w(TAG, "tag is empty or listener = null");
            return;
        }
        if (null != mListeners && mListeners.containsKey(tag)) {
            mListeners.remove(tag);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_PAGE:
            case MSG_CLICK_BOTTOM_TAB:
                // A message without a String tag, or with a tag nobody registered, is dropped;
                // otherwise the listener gets the tag and the what value, e.g. 241 for a bottom
                // tab click.
                if (msg.obj != null && msg.obj instanceof String) {
                    String tag = (String) msg.obj;
                    CustomListeners.IOnPageMsgListener listener = mListeners.get(tag);
                    if (null != listener) {
                        listener.onPageMsg(tag, msg.what);
                    }
                }
                break;
            default:
                break;
        }
    }
}
