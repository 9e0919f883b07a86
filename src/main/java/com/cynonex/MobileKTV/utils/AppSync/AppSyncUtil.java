/*
 * Keeps counts of new events in one SharedPreferences file and the latest app version details in
 * another. The counts cover friend activity, unread messages, orders, recordings, friends and new
 * MVs. Every call that writes the counts tells the registered listeners. A Handler timer sends a
 * D630 request through DataProxy every 15 minutes; a reply is accepted by its tag, parsed, and
 * written through setNewEventData, which then notifies listeners. A count is stored only when it
 * parses to a positive integer; any other value removes its key, so readers see null for "nothing
 * to show". The request listener is attached before each request and detached once an accepted
 * reply arrives.
 */
package com.cynonex.MobileKTV.utils.AppSync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.cynonex.EvFramework.util.EvAppContext;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;

/**
 * 类描述：跟APP同步相关的一些工具方法,包括本地存储和事件通知等操作
 */
public class AppSyncUtil {

    /**
     * 数据有更新时事件通知接口
     */
    public static interface IOnEventDataChangedListener {
        /**
         * 数据有更新时事件通知
         *
         * @param newData 新的数据
         */
        public void onChange(EvNewEventData newData);
    }

    /**
     * 保存新事件数据的类
     */
    public static class EvNewEventData {
        // 好友动态数量
        public String friendDynamicNum = null;
        // 好友动态图标
        public String friendIcon = null;
        // 未阅读消息数量
        public String unreadMsgNum = null;
        // 订单数量
        public String orderNum = null;
        // 新录音数量
        public String recordNum = null;
        // 我的好友(包括关注和粉丝)数量
        public String myfriend = null;
        // 新增MV数量
        public String newMVNum = null;
    }

    /**
     * Holds one release's details as stored in the EvNewVersionFlag preferences;
     * getAppNewVersionInfo returns null instead of this object when the version is empty.
     */
    public static class AppNewVersionInfo {
        // 版本号
        public String version = null;

        // 版本介绍
        public String introduce = null;

        // 版本详细界面的url
        public String webUrl = null;

        // 版本安装的url
        public String installUrl = null;
    }

    /** 好友动态数量的key */
    private static final String KEY_FRIEND_DYNAMIC = "FRIENDDYNAMIC";
    /** 未阅读消息数量的key */
    private static final String KEY_UNREAD_MSG = "UNREADMSG";
    /** 订单数量的key */
    private static final String KEY_ORDER_NUM = "ordernum";
    /** 录音数量的key */
    private static final String KEY_RECORD_NUM = "recordnum";
    /** 我的好友数量的key */
    private static final String KEY_MY_FRIEND = "myfriend";
    /** 好友动态图标url的key */
    private static final String KEY_FRIEND_ICON = "friendicon";
    /** 新增MV数量 */
    private static final String KEY_MV_NEW = "mv_new";
    /** APP新版本url的key */
    private static final String KEY_WEBURL = "webUrl";
    /** APP新版本信息的key */
    private static final String KEY_INTRODUCE = "introduce";
    /** APP新版本安装包的key */
    private static final String KEY_INSTALLURL = "installUrl";
    /** APP新版本號的key */
    private static final String KEY_VERSION = "version";

    /** SharedPreferences保存数据的文件名 */
    private static final String PATH_NEW_EVENT = "Global_New_Event";

    /** SharedPreferences保存App新版本信息的文件名 */
    private static final String SHARE_PATH_NEW_VERSION = "EvNewVersionFlag";

    /** 用于发送同步包的间隔时间 单位:毫秒 */
    private static final long TIME_GAP_TO_SEND_SYNC_PACKET = 15 * 60 * 1000;

    // 同步数据更新监听回调列表
    private static ArrayList<IOnEventDataChangedListener> mOnNewDataEventChangedListeners = null;

    // 同步时的handler
    private static Handler mSyncHandler = null;

    // 定时发送同步包的Runnable
    private static Runnable mSendSyncPacketRunnable = new Runnable() {
        // Sends one request, then reposts itself through the Handler held in mSyncHandler at that
        // moment, so it repeats every 900000 ms until stopSyncTimer removes it.
        public void run() {
            requestNewEventPacket();
            /** 每 15分钟 发送一次请求 */
            mSyncHandler.postDelayed(mSendSyncPacketRunnable, TIME_GAP_TO_SEND_SYNC_PACKET);
        }
    };

    // 请求新事件的接口消息号
    private static final String CMDID = "D630";

    // 请求新事件应答检查的标识
    private static String mRequestNewEventTag = null;

    // 获取新事件的时间戳
    private static String mGetNewEventTimeStamp = null;

    // 请求事件是否已监听
    private static boolean mIsDataListenerAdded = false;

    // 请求新事件的监听回调
    private static final IDataListener mDataListener = new IDataListener() {

        // Receives the results DataProxy delivers to this listener; only packets whose message ID
        // equals CMDID go on to processNewEventPacket, which makes the success and tag checks.
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {

            if (recvInfo.mMsgID.equals(CMDID)) {
                processNewEventPacket(nEvent, recvInfo);
            }
        }
    };

    /**
     * 更新好友动态数量
     *
     * @param context
     * @param dynamicNum 好友动态数量，null或0表示不显示
     */
    public static void setFriendDynamicNum(Context context, String dynamicNum) {
        // Each single-count setter takes the same steps: validate, write or remove one key,
        // commit, then re-read the whole preferences so listeners get every count, not only the
        // changed one.
        SharedPreferences info = context.getSharedPreferences(PATH_NEW_EVENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        // For example "3" is stored as is, while "0", "", null, "-2" or "abc" all come back null
        // and clear the key.
        String value = getCheckedStringValue(dynamicNum);

        // A positive count leaves any stored icon URL as it is; this method only removes the icon
        // and never writes it.
        if (value != null) {
            editor.putString(KEY_FRIEND_DYNAMIC, value);
        } else {
            editor.remove(KEY_FRIEND_DYNAMIC);
            // 将好友动态图标url也清除
            editor.remove(KEY_FRIEND_ICON);
        }

        // commit() writes synchronously and returns whether it succeeded; the return value is not
        // checked here.
        editor.commit();

        // 读取最新数据
        EvNewEventData newEventData = getNewEventData(context);
        // 通知监听者数据已变化
        updateListeners(newEventData);
    }

    /**
     * 更新未阅读消息数量
     *
     * @param context
     * @param unReadNum 未阅读消息数量，null或0表示不显示
     */
    public static void setUnReadMsgNum(Context context, String unReadNum) {
        SharedPreferences info = context.getSharedPreferences(PATH_NEW_EVENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        String value = getCheckedStringValue(unReadNum);

        if (value != null) {
            editor.putString(KEY_UNREAD_MSG, value);
        } else {
            editor.remove(KEY_UNREAD_MSG);
        }

        editor.commit();

        // 读取最新数据
        EvNewEventData newEventData = getNewEventData(context);
        // 通知监听者数据已变化
        updateListeners(newEventData);
    }

    /**
     * 更新订单数量
     *
     * @param context
     * @param orderNum 订单数量，null或0表示不显示
     */
    public static void setOrderNum(Context context, String orderNum) {
        SharedPreferences info = context.getSharedPreferences(PATH_NEW_EVENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        String value = getCheckedStringValue(orderNum);

        if (value != null) {
            editor.putString(KEY_ORDER_NUM, value);
        } else {
            editor.remove(KEY_ORDER_NUM);
        }

        editor.commit();

        // 读取最新数据
        EvNewEventData newEventData = getNewEventData(context);
        // 通知监听者数据已变化
        updateListeners(newEventData);
    }

    /**
     * 更新录音数量
     *
     * @param context
     * @param recordNum 录音数量，null或0表示不显示
     */
    public static void setRecordNum(Context context, String recordNum) {
        SharedPreferences info = context.getSharedPreferences(PATH_NEW_EVENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        String value = getCheckedStringValue(recordNum);

        if (value != null) {
            editor.putString(KEY_RECORD_NUM, value);
        } else {
            editor.remove(KEY_RECORD_NUM);
        }

        editor.commit();

        // 读取最新数据
        EvNewEventData newEventData = getNewEventData(context);
        // 通知监听者数据已变化
        updateListeners(newEventData);
    }

    /**
     * 更新我的好友数量
     *
     * @param context
     * @param myfriendNum 我的好友（包括关注和粉丝）数量，null或0表示不显示
     */
    public static void setMyFriendNum(Context context, String myfriendNum) {
        SharedPreferences info = context.getSharedPreferences(PATH_NEW_EVENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        String value = getCheckedStringValue(myfriendNum);

        if (value != null) {
            editor.putString(KEY_MY_FRIEND, value);
        } else {
            editor.remove(KEY_MY_FRIEND);
        }

        editor.commit();

        // 读取最新数据
        EvNewEventData newEventData = getNewEventData(context);
        // 通知监听者数据已变化
        updateListeners(newEventData);
    }

    /**
     * 更新新增MV数量
     *
     * @param context 上下文
     * @param mvNum MV数量，null或0表示不显示
     */
    public static void setNewMVNum(Context context, String mvNum) {
        // Replaces the MV count outright, while addNewMVNum adds one to whatever is stored.
        SharedPreferences info = context.getSharedPreferences(PATH_NEW_EVENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        String value = getCheckedStringValue(mvNum);

        if (value != null) {
            editor.putString(KEY_MV_NEW, value);
        } else {
            editor.remove(KEY_MV_NEW);
        }

        editor.commit();

        // 读取最新数据
        EvNewEventData newEventData = getNewEventData(context);
        // 通知监听者数据已变化
        updateListeners(newEventData);
    }

    /**
     * 增加新增MV数量
     *
     * @param context 上下文
     */
    public static void addNewMVNum(Context context) {
        // A null context falls back to the application context; with neither available the
        // increment is dropped without notice.
        if (context == null) {
            context = EvAppContext.getAppContext();
            if (context == null) {
                return;
            }
        }
        EvNewEventData eventData = getNewEventData(context);
        // The stored string is turned into an int by EvStringUtil.toInt before adding one, e.g. a
        // stored "3" becomes "4".
        int mvNum = EvStringUtil.toInt(eventData.newMVNum);
        mvNum++;

        eventData.newMVNum = "" + mvNum;
        // Writing through setNewEventData re-validates and rewrites every key from the values just
        // read, and notifies listeners once.
        setNewEventData(context, eventData);
    }

    /**
     * 获取新事件数据，不包括APP新版本的信息，APP新版本的信息使用getAppNewVersionInfo获取
     *
     * @param context 上下文
     * @return 新事件数据
     */
    public static EvNewEventData getNewEventData(Context context) {
        // Every field starts null and stays null when its key is absent, since the setters remove
        // a key instead of storing zero or an empty icon.
        EvNewEventData newEventData = new EvNewEventData();

        SharedPreferences info = context.getSharedPreferences(PATH_NEW_EVENT, Context.MODE_PRIVATE);
        // 好友动态数量
        newEventData.friendDynamicNum = info.getString(KEY_FRIEND_DYNAMIC, null);

        // 未阅读消息数量
        newEventData.unreadMsgNum = info.getString(KEY_UNREAD_MSG, null);

        // 订单数量
        newEventData.orderNum = info.getString(KEY_ORDER_NUM, null);

        // 录音数量
        newEventData.recordNum = info.getString(KEY_RECORD_NUM, null);

        // 我的好友（包括关注和粉丝）数量
        newEventData.myfriend = info.getString(KEY_MY_FRIEND, null);

        // 好友动态图标url
        newEventData.friendIcon = info.getString(KEY_FRIEND_ICON, null);

        // 新增MV数量
        newEventData.newMVNum = info.getString(KEY_MV_NEW, null);

        return newEventData;
    }

    /**
     * 判断字符串是否有效，有效返回字符串，无效返回NULL
     *
     * @param value 包含数量的字符串
     * @return 有效返回字符串，无效返回null
     */
    private static String getCheckedStringValue(String value) {
        // Only strings that Integer.valueOf parses to a value above zero pass, and the caller gets
        // the original string back, not a normalised number; e.g. "007" returns "007", while "0"
        // and "-1" return null.
        if (!EvStringUtil.isEmpty(value)) {
            int iValue = 0;
            try {
                iValue = Integer.valueOf(value).intValue();
            } catch (NumberFormatException e) {
                iValue = 0;
            }

            if (iValue > 0) {
                return value;
            }
        }

        return null;
    }

    /**
     * 保存多个值
     *
     * @param context 上下文
     * @param newEventData 新事件数据
     */
    public static void setNewEventData(Context context, EvNewEventData newEventData) {
        if (newEventData == null) {
            // 如果传递NULL过来，表明是要清除所有数据，所以创建一个所有变量都为NULL的newEventData
            newEventData = new EvNewEventData();
        }

        SharedPreferences info = context.getSharedPreferences(PATH_NEW_EVENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();

        String value = getCheckedStringValue(newEventData.friendDynamicNum);
        // 设置好友动态数量
        if (value != null) {
            editor.putString(KEY_FRIEND_DYNAMIC, value);
        } else {
            editor.remove(KEY_FRIEND_DYNAMIC);
        }
        // Each field of the passed object is replaced by its validated value, so the caller and
        // the listeners see null wherever a key was removed; e.g. orderNum "0" becomes null.
        newEventData.friendDynamicNum = value;

        // 设置未阅读消息数量
        value = getCheckedStringValue(newEventData.unreadMsgNum);
        if (value != null) {
            editor.putString(KEY_UNREAD_MSG, value);
        } else {
            editor.remove(KEY_UNREAD_MSG);
        }
        newEventData.unreadMsgNum = value;

        // 设置订单数量
        value = getCheckedStringValue(newEventData.orderNum);
        if (value != null) {
            editor.putString(KEY_ORDER_NUM, value);
        } else {
            editor.remove(KEY_ORDER_NUM);
        }
        newEventData.orderNum = value;

        // 设置录音数量
        value = getCheckedStringValue(newEventData.recordNum);
        if (value != null) {
            editor.putString(KEY_RECORD_NUM, value);
        } else {
            editor.remove(KEY_RECORD_NUM);
        }
        newEventData.recordNum = value;

        // 设置我的好友（包括关注和粉丝）数量
        value = getCheckedStringValue(newEventData.myfriend);
        if (value != null) {
            editor.putString(KEY_MY_FRIEND, value);
        } else {
            editor.remove(KEY_MY_FRIEND);
        }
        newEventData.myfriend = value;

        // 设置好友动态图标url
        value = EvStringUtil.isEmpty(newEventData.friendIcon) ? null : newEventData.friendIcon;
        if (value != null) {
            editor.putString(KEY_FRIEND_ICON, value);
        } else {
            editor.remove(KEY_FRIEND_ICON);
        }
        newEventData.friendIcon = value;

        // 设置新增MV数量
        value = getCheckedStringValue(newEventData.newMVNum);
        if (value != null) {
            editor.putString(KEY_MV_NEW, value);
        } else {
            editor.remove(KEY_MV_NEW);
        }
        newEventData.newMVNum = value;

        // All seven keys are written in this single commit.
        editor.commit();

        // Listeners receive the object that was passed in, after the field rewrites above, rather
        // than a fresh read of the preferences.
        updateListeners(newEventData);
    }

    /**
     * 同步变化的事件通知
     *
     * @param data 变化的事件数据
     */
    private static void updateListeners(EvNewEventData data) {
        // 通知所有监听者
        if (mOnNewDataEventChangedListeners != null) {
            // 使用临时列表来进行遍历，防止回调时候有人注销监听的时候正好也在遍历
            ArrayList<IOnEventDataChangedListener> tempOnNewDataEventChangedListeners = new ArrayList<IOnEventDataChangedListener>(
                    mOnNewDataEventChangedListeners);

            // A listener added during this loop is not called until the next update, because it is
            // absent from the snapshot.
            for (IOnEventDataChangedListener listener : tempOnNewDataEventChangedListeners) {
                // 避免中间有人注销掉监听，所以必须重新检查一下该listener是否还在
                if (listener != null && mOnNewDataEventChangedListeners.contains(listener)) {
                    listener.onChange(data);
                }
            }
        }
    }

    /**
     * 添加新事件数据变化时的监听
     *
     * @param newEventChangedListener 新事件数据变化时的监听
     */
    public static void addOnNewEventChangedListener(IOnEventDataChangedListener newEventChangedListener) {
        // Null is rejected with a warning; the list is created on the first add, and a listener
        // already present is not added again, so each registered listener gets one onChange per
        // update.
        if (newEventChangedListener == null) {
            EvLog.w("ActivityUril", "listener is null");
            return;
        }

        if (null == mOnNewDataEventChangedListeners) {
            mOnNewDataEventChangedListeners = new ArrayList<IOnEventDataChangedListener>();
        }

        if (!mOnNewDataEventChangedListeners.contains(newEventChangedListener)) {
            mOnNewDataEventChangedListeners.add(newEventChangedListener);
        }
    }

    /**
     * 注销新事件数据变化时的监听
     *
     * @param newEventChangedListener 新事件数据变化时的监听
     */
    public static void removeOnNewEventChangedListener(IOnEventDataChangedListener newEventChangedListener) {
        if (newEventChangedListener == null) {
            EvLog.w("ActivityUril", "listener is null");
            return;
        }

        // No listener was ever added, so there is nothing to remove.
        if (null == mOnNewDataEventChangedListeners) {
            EvLog.w("ActivityUril", "mOnNewDataEventChangedListeners is null");
            return;
        }

        if (mOnNewDataEventChangedListeners.contains(newEventChangedListener)) {
            mOnNewDataEventChangedListeners.remove(newEventChangedListener);
        }
    }

    /**
     * 开始定时检测新事件数据(好友动态、订单、录音、未看消息等事件的数量)的定时发送
     */
    public static void startSyncTimer() {
        // The no-argument Handler binds to the Looper of the thread that first calls
        // startSyncTimer, so the timed requests run on that thread, which must have a Looper.
        if (null == mSyncHandler) {
            mSyncHandler = new Handler();
        }

        // Removing any pending post first keeps repeated calls from stacking several timers; the
        // first request comes a full 15 minutes later, with none sent at once.
        mSyncHandler.removeCallbacks(mSendSyncPacketRunnable);
        mSyncHandler.postDelayed(mSendSyncPacketRunnable, TIME_GAP_TO_SEND_SYNC_PACKET);
    }

    /**
     * 停止定时检测新事件数据(好友动态、订单、录音、未看消息等事件的数量)的定时发送
     */
    public static void stopSyncTimer() {
        if (null != mSyncHandler) {
            mSyncHandler.removeCallbacks(mSendSyncPacketRunnable);
            // With the Handler dropped, the next startSyncTimer builds a new one on its calling
            // thread.
            mSyncHandler = null;
        }

    }

    /**
     * 发送请求消息<br/>
     * 对应协议号D630 <br/>
     * 请求好友动态、订单、录音、未读消息等新事件的数量
     */
    public static void requestNewEventPacket() {
        // The listener is attached again before every request because processNewEventPacket
        // detaches it after each accepted reply.
        addDataListener();
        // The current time in milliseconds becomes the tag sent in exMsg; only the newest tag is
        // kept, and processNewEventPacket compares it with the reply's mExObject.
        mRequestNewEventTag = String.valueOf(System.currentTimeMillis());

        RequestParam requestParam = new RequestParam();

        requestParam.mMsgID = CMDID;
        requestParam.exMsg = mRequestNewEventTag;

        // Before any reply has been accepted in this process mGetNewEventTimeStamp is null;
        // afterwards it holds the "timestamp" attribute of the last accepted reply, kept only in
        // memory.
        requestParam.mRequestMap.put("timestamp", mGetNewEventTimeStamp);
        DataProxy.getInstance().requestData(requestParam);
    }

    /**
     * 添加同步消息监听<br/>
     */
    private static void addDataListener() {
        // The flag keeps DataProxy from getting the same listener twice and must stay in step with
        // removeDataListener.
        if (!mIsDataListenerAdded) {
            DataProxy.getInstance().addDataEventListener(mDataListener, CMDID);
            mIsDataListenerAdded = true;
        }
    }

    /**
     * 删除同步消息监听<br/>
     */
    private static void removeDataListener() {
        if (mIsDataListenerAdded) {
            DataProxy.getInstance().removeDataEventListener(mDataListener);
            mIsDataListenerAdded = false;
        }
    }

    /**
     * 处理接收到的新事件数据
     *
     * @param nEvent 事件result
     * @param recvInfo 消息回调数据
     */
    private static void processNewEventPacket(int nEvent, ResultPacket recvInfo) {
        // 解析接口回应的数据，保存至本地
        if (recvInfo.mXmlInfo != null && nEvent == 0) {
            // Only a successful result (nEvent 0) with a parsed body is handled; anything else is
            // dropped and leaves the listener attached.
            String tag = (String) recvInfo.mExObject;
            // A missing or empty tag is accepted as well as the current one; a reply carrying an
            // older tag, after a newer requestNewEventPacket replaced mRequestNewEventTag, is
            // skipped.
            if (tag == null || tag.length() <= 0 || tag.equals(mRequestNewEventTag)) {
                // 删除监听
                removeDataListener();

                // 获取新事件数据
                EvNewEventData newEventData = new EvNewEventData();
                // The server's attribute names differ from the local keys, e.g. "friends" fills
                // friendDynamicNum and "unreadnum" fills unreadMsgNum; setNewEventData validates
                // each value before storing it.
                newEventData.friendDynamicNum = recvInfo.mXmlInfo.getBodyAttribute("friends");
                newEventData.friendIcon = recvInfo.mXmlInfo.getBodyAttribute("friendicon");
                newEventData.unreadMsgNum = recvInfo.mXmlInfo.getBodyAttribute("unreadnum");
                newEventData.orderNum = recvInfo.mXmlInfo.getBodyAttribute("ordernum");
                newEventData.recordNum = recvInfo.mXmlInfo.getBodyAttribute("recordnum");
                newEventData.myfriend = recvInfo.mXmlInfo.getBodyAttribute("myfriend");
                // 新增MV数量由本地统计，保留本地已保存的值
                newEventData.newMVNum = getNewEventData(EvAppContext.getAppContext()).newMVNum;

                // 获取新事件时间戳
                mGetNewEventTimeStamp = recvInfo.mXmlInfo.getBodyAttribute("timestamp");

                // 保存更新事件数据
                setNewEventData(EvAppContext.getAppContext(), newEventData);
            }
        }
    }

    /**
     * 保存APP的最新版本信息数据到本地，包括版本号，版本介绍信息，等<br/>
     * 如果没有新版本，则可传递newVersionInfo为NULL，清除本地保存的信息即可
     *
     * @param context 上下文
     * @param newVersionInfo APP的最新版本信息
     */
    public static void setAppNewVersionInfo(Context context, AppNewVersionInfo newVersionInfo) {
        // With a null context nothing is written.
        if (context != null) {
            SharedPreferences info = context.getSharedPreferences(SHARE_PATH_NEW_VERSION, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = info.edit();
            // Null clears every key in the version preferences, which is how "no new version" is
            // recorded; otherwise all four fields are written, and a null field removes its key,
            // as putString with null does.
            if (newVersionInfo == null) {
                editor.clear();
            } else {
                editor.putString(KEY_VERSION, newVersionInfo.version);
                editor.putString(KEY_INTRODUCE, newVersionInfo.introduce);
                editor.putString(KEY_WEBURL, newVersionInfo.webUrl);
                editor.putString(KEY_INSTALLURL, newVersionInfo.installUrl);
            }

            editor.commit();
        }
    }

    /**
     * 获取保存在本地的APP新版本信息，如果没有新版本，返回NULL，否则返回AppNewVersionInfo
     *
     * @param context 上下文环境
     * @return 返回AppNewVersionInfo
     */
    public static AppNewVersionInfo getAppNewVersionInfo(Context context) {
        AppNewVersionInfo newVersionInfo = null;
        if (context != null) {
            newVersionInfo = new AppNewVersionInfo();
            SharedPreferences info = context.getSharedPreferences(SHARE_PATH_NEW_VERSION, Context.MODE_PRIVATE);

            newVersionInfo.version = info.getString(KEY_VERSION, null);
            newVersionInfo.introduce = info.getString(KEY_INTRODUCE, null);
            newVersionInfo.webUrl = info.getString(KEY_WEBURL, null);
            newVersionInfo.installUrl = info.getString(KEY_INSTALLURL, null);

            // Only the version decides: with an empty version the other stored fields are
            // discarded, and a null context also returns null.
            if (EvStringUtil.isEmpty(newVersionInfo.version)) {
                // 如果版本号不存在，则说明不存在新版本，返回null
                newVersionInfo = null;
            }
        }

        return newVersionInfo;
    }

    /**
     * 参考当前版本检查本地保存的信息是否还有效
     *
     * @param context 上下文
     */
    public static void checkSavedAppNewVersionInfo(Context context) {
        AppNewVersionInfo newVersionInfo = getAppNewVersionInfo(context);
        if (newVersionInfo != null) {
            String curVersion = KTVTool.getAPPVersionInfo(context);
            // KTVTool.isNeedToUpdate decides; when it reports no update is needed, for example a
            // saved version equal to the installed one, the whole saved record is cleared.
            if (!KTVTool.isNeedToUpdate(curVersion, newVersionInfo.version)) {
                // 最新版本跟当前版本相等或者低于当前版本，清除保存的新版本信息
                setAppNewVersionInfo(context, null);
            }
        }
    }
}
