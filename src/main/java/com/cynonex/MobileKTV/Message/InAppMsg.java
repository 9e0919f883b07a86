/*
 * Queues in-app messages that arrive in network replies and shows them one at a time. One
 * instance, made by initInAppMsg, listens to network replies: netRecvEnd pulls out the InAppMsg
 * JSON, onRecvMsg turns it into a typed message and appends it to the queue, and checkProcessMsg
 * starts the head. The head then moves from idle to onLoad to onProcess and back to idle as the
 * message calls notifyOnLoadFnished and notifyOnProcessedFinished. Each return to idle removes the
 * head and starts the next message.
 */
package com.cynonex.MobileKTV.Message;

import android.content.Context;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.MobileKTV.AppAd.AppAdUtil;
import com.cynonex.MobileKTV.activity.AppStartUtil;
import com.cynonex.common.StatisticLog.NetworkStatisticCache;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.net.NetEventOpt.NetEventProxy;
import com.cynonex.common.net.ResultPacket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//App内消息
public class InAppMsg implements IInAppMsg {
    /**
     * Static and handed to every parsed message through setmCtrl; each initInAppMsg call replaces
     * it.
     */
    protected static EvPageControllerBase mCtrl;
    private static final String TAG = InAppMsg.class.getSimpleName();

    /**
     * Taken from the controller on each initInAppMsg call and passed to msgOnParse and the
     * statistics calls.
     */
    private static Context mContext = null;
    private boolean mIsStarted = false;
    private static InAppMsg mInstance = null;
    private InAppMsgType.InAppMsgState mInAppMsgState = InAppMsgType.InAppMsgState.InAppMsgState_idle;
    /**
     * Element 0 is the message being loaded or shown; it stays in the list until its load fails or
     * its display ends.
     */
    private List<InAppMsgData> mInAppMsgTypes = null;//待处理的消息队列

    private InAppMsg() {
        mInAppMsgState = InAppMsgType.InAppMsgState.InAppMsgState_idle;
        mInAppMsgTypes = new ArrayList<InAppMsgData>();
        // The listener added here is removed by finishInAppMsg.
        NetEventProxy.addOnNetMsgListener(mOnNetMsgListener);
    }

    /**
     * Returns null before initInAppMsg and after finishInAppMsg; InAppMsgType checks for null
     * before it reports.
     */
    public static InAppMsg getInstance() {
        return mInstance;
    }

    /**
     * Repeated calls keep the existing instance and its queue but replace the context and
     * controller.
     */
    public static void initInAppMsg(EvPageControllerBase ctrl) {
        EvLog.w(TAG, "initInAppMsg");
        if (mInstance == null) {
            mInstance = new InAppMsg();
        }
        mContext = ctrl.getContext();
        mCtrl = ctrl;
    }

    /**
     * After this, getInstance returns null, so notifications from messages still loading or
     * showing are skipped in InAppMsgType.
     */
    public void finishInAppMsg() {
        EvLog.w(TAG, "finishInAppMsg");
        if (mInstance != null) {
            mInstance = null;
        }
        mInstance = null;
        NetEventProxy.removeOnNetMsgListener(mOnNetMsgListener);
    }

    @Override
    public void start() {
        if (!mIsStarted) {
            mIsStarted = true;
        }
    }

    @Override
    public void stop() {
        if (mIsStarted) {
            mIsStarted = false;
        }
    }

    @Override
    public boolean isStarted() {
        return mIsStarted;
    }

    /**
     * True only when the queue is non-empty, its head is this exact object (compared by reference)
     * and the state matches, so a late or stray notification does not move the state machine.
     */
    private boolean checkState(InAppMsgType msg, InAppMsgType.InAppMsgState state) {
        boolean ret = false;
        if (mInAppMsgTypes.size() > 0) {
            InAppMsgData msgData = mInAppMsgTypes.get(0);
            if ((msgData.msg == msg) && (mInAppMsgState == state)) {
                ret = true;
            }
        }
        return ret;
    }

    //处理状态机的状态迁移
    public void notifyOnLoadFnished(InAppMsgType msg, boolean loadResult) {
        // A failed load returns to idle, drops the head and moves on to the next queued message.
        if (!loadResult) {
            mInAppMsgState = InAppMsgType.InAppMsgState.InAppMsgState_idle;//加载失败返回idle状态
            mInAppMsgTypes.remove(0);
            saveLocalData();//更新本地记录
            checkProcessMsg();
        } else {
            // A successful load counts only while the head is loading; e.g. a second success that
            // arrives after display began finds state onProcess and is ignored.
            if (!checkState(msg, InAppMsgType.InAppMsgState.InAppMsgState_onLoad)) {
                EvLog.w(TAG, "checkState InAppMsgState_onLoad");
                return;
            }
            mInAppMsgState = InAppMsgType.InAppMsgState.InAppMsgState_onProcess;//加载成功,进入显示状态
            InAppMsgData msgData = mInAppMsgTypes.get(0);
            msgData.msg.msgOnProcess();
        }
    }

    public void notifyOnProcessedFinished(InAppMsgType msg) {
        // A finish that fails the check is not counted as a pop-up and does not advance the queue.
        if (!checkState(msg, InAppMsgType.InAppMsgState.InAppMsgState_onProcess)) {
            EvLog.w(TAG, "checkState InAppMsgState_onProcess");
            return;
        }
        StatisticLog.onInAppMsgEvent(mContext, StatisticLog.IN_APP_MSG_POP_UP);
        mInAppMsgState = InAppMsgType.InAppMsgState.InAppMsgState_idle;//显示结束, 进入空闲状态
        mInAppMsgTypes.remove(0);
        saveLocalData();
        checkProcessMsg();
    }

    //处理网络返回的消息
    private void netRecvEnd(ResultPacket recvInfo) {
        if ((recvInfo == null) || (recvInfo.mXmlInfo == null)) {
            return;
        }
        // Only replies carrying an InAppMsg body attribute hold a message; the attribute is a JSON
        // string with a type and a data object.
        String msgDic = recvInfo.mXmlInfo.getBodyAttribute("InAppMsg");
        if (null == msgDic) {
            EvLog.w(TAG, "InAppMsg == null");
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(msgDic);
        } catch (Exception e) {
            EvLog.w(TAG, "json recv error!");
            e.printStackTrace();
        }
        if (null == json) return;
        // Counted as received once the JSON parses, even if onRecvMsg then rejects the message.
        StatisticLog.onInAppMsgEvent(mContext, StatisticLog.IN_APP_MSG_RECEIVE);
        onRecvMsg(json);
        saveLocalData();
        // While an app ad is showing or before the home page is shown, the message only waits in
        // the queue until checkProcessMsg is called later.
        if (!AppAdUtil.isAppAdShowing()  //在未展示完全屏广告时 不弹应用内消息
                && AppStartUtil.isHomePageShown) {
            checkProcessMsg();
        }
    }

    private NetEventProxy.IOnNetMsgListener mOnNetMsgListener = new NetEventProxy.IOnNetMsgListener() {
        @Override
        public void onNetMsg(ResultPacket recvInfo, NetworkStatisticCache.NTSData statisticData) {
            if (recvInfo != null) {
                netRecvEnd(recvInfo);
            }
        }
    };

    /**
     * A missing type, class or data object is logged, and the method returns without queuing
     * anything.
     */
    private void onRecvMsg(JSONObject json) {
        String msgType = null;
        try {
            msgType = json.getString("type");
        } catch (Exception e) {
            EvLog.w(TAG, "type error");
            e.printStackTrace();
        }
        if (null == msgType) return;
        // The type picks the class by name: type "hint" loads InAppMsgType_hint. newInstance needs
        // that class to have a public no-argument constructor.
        String className = "com.cynonex.MobileKTV.Message.InAppMsgType_" + msgType;
        EvLog.w(TAG, "className:" + className);
        Class msgClass = null;
        try {
            msgClass = Class.forName(className);
        } catch (Exception e) {
            EvLog.w(TAG, "no such className!!" + e.toString());
            e.printStackTrace();
        }
        if (msgClass == null) {
            EvLog.w(TAG, "no such type of message registered: " + msgType);
            return;
        }

        JSONObject data = null;
        try {
            data = json.getJSONObject("data");
        } catch (Exception e) {
            EvLog.w(TAG, "data error");
            e.printStackTrace();
        }
        if (data == null) {
            EvLog.w(TAG, "missing data for message");
            return;
        }

        InAppMsgData msgData = new InAppMsgData();
        try {
            msgData.msg = (InAppMsgType) msgClass.newInstance();
        } catch (Exception e) {
            EvLog.w(TAG, "msg error");
            e.printStackTrace();
        }
        msgData.msg.setmCtrl(mCtrl);
        // A message whose parse returns false is dropped, so only parsed messages enter the queue.
        if (!msgData.msg.msgOnParse(mContext, data)) {
            EvLog.w(TAG, "data parse error!");
            return;
        }
        mInAppMsgTypes.add(msgData);
        return;
    }


    /**
     * Public so a caller can start waiting messages later; it acts only when idle with a non-empty
     * queue, which keeps one message active at a time.
     */
    public void checkProcessMsg() {
        if (mInAppMsgState == InAppMsgType.InAppMsgState.InAppMsgState_idle && mInAppMsgTypes.size() > 0) {
            EvLog.w(TAG, "checkProcessMsg");
            mInAppMsgState = InAppMsgType.InAppMsgState.InAppMsgState_onLoad;
            InAppMsgData msgData = mInAppMsgTypes.get(0);
            msgData.msg.msgOnLoad();
        }
    }


    private void restoreLocalData() {
    }

    private void saveLocalData() {
    }

    private String localDataPath() {
        return "";
    }
}
