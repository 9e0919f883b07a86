/*
 * Builds outgoing request packets from RequestParam objects and hands them to the EvNetworkProxy
 * singleton, either without waiting or blocking for a ResultPacket. It also registers itself as
 * that proxy's network listener. Each received packet is posted to a Handler and then dispatched
 * on the handler's thread to subscribers whose message ID matches, or who subscribed with the
 * "FFFF" wildcard. The subscriber list is shared between callers and the dispatch thread and is
 * only touched while holding this object's lock. Before subscribers run, a successful data-center
 * reply with a positive get_integral value raises a coin toast.
 */
package com.cynonex.common.net;

import android.os.Handler;
import android.os.Message;

import com.cynonex.EvFramework.util.EvAppContext;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.INetworkListener;
import com.cynonex.common.net.Msg.MsgPacker;
import com.cynonex.common.utils.EvAppState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 此类用于接口调用,负责Msg参数的封解包操作
 */
public class EvDataProxy implements INetworkListener {

    /**
     * Wildcard message ID: a listener stored with it receives every incoming packet, and the
     * one-argument addDataEventListener uses it.
     */
    private static final String ALLMSG = "FFFF";
    private static final String Tag = EvDataProxy.class.getSimpleName();
    private static BaseDataProxy mInstance = null;
    private EvNetworkProxy mTcpNetworkProxy = null;
    private Handler mHandler = null;
    /**
     * Subscriptions are kept as (listener, message ID) pairs; the same listener may appear several
     * times with different IDs, and duplicates are not filtered out.
     */
    private List<ListenerItem> mListenerItems = null;

    EvDataProxy() {
        mListenerItems = new ArrayList<ListenerItem>();
        mTcpNetworkProxy = EvNetworkProxy.getInstance();
        // Registering here routes every packet the network proxy reports into onNetworkEvent.
        mTcpNetworkProxy.setNetworkListener(this);
        // The Handler gets no Looper argument, so it binds to the looper of the thread that
        // constructs this object, and all listener callbacks run there. mCallback is already set
        // at this point because field initializers run before the constructor body, even though it
        // is declared further down.
        mHandler = new Handler(mCallback);
    }

    /**
     * 判断消息数据是否需要存入数据库
     *
     * @return
     */
    private Boolean shouldBeSaved(ResultPacket packet) {
        return false;
    }

    private void saveToDB(ResultPacket packet) {
    }

    protected class ListenerItem {

        public IDataListener mListener;
        public String mMsgID;

        public ListenerItem(IDataListener listener, String msgid) {
            mListener = listener;
            mMsgID = msgid;
        }

    }

    /**
     * 激活所有监听此消息返回的监听器
     *
     * @param info
     */
    private void activeListener(ResultPacket info) {
        // A packet without a message ID cannot be matched to any subscriber, so it is dropped here
        // with only a log line.
        if ((info == null) || (info.mMsgID == null)) {
            EvLog.i(Tag, "info == null or info.mMsgID == null");
            return;
        }

        String msgid = info.mMsgID;
        //为考虑获点后返回的信息中带获点信息
        checkResultPacketMsg(info);

        // 拷贝一份监听列表再通知
        List<ListenerItem> listenerItemsCopy = null;
        // The list is copied so that a listener can add or remove subscriptions from inside
        // onDataEvent without breaking this iteration; the lock is reentrant, so such calls on the
        // same thread do not block. Matching on the message ID is exact and case-sensitive.
        synchronized (this) {
            listenerItemsCopy = new ArrayList<ListenerItem>(mListenerItems);
            Iterator<ListenerItem> iterator = listenerItemsCopy.iterator();
            while (iterator.hasNext()) {
                ListenerItem item = iterator.next();
                if (msgid.equals(item.mMsgID) || ALLMSG.equals(item.mMsgID)) {
                    // Each matching entry is called once, so a listener registered both for this
                    // ID and for the wildcard receives the packet twice.
                    item.mListener.onDataEvent(info.mErrorCode, info);
                }
            }
        }
    }

    /**
     * 说明:此方法用于获得金币后的提示
     *
     * @param info
     */
    private void checkResultPacketMsg(ResultPacket info) {
        String msgid = info.mMsgID;
        // The toast needs all three conditions: error code 0, MsgPacker mapping the ID to DEST_DC,
        // and a reply carrying XML info.
        if (info.mErrorCode == 0) {
            //判断请求的信息要正常的情况下
            if (MsgPacker.getInstance().getDestType(msgid) == EvNetworkConst.DestType.DEST_DC) {
                //只有请求类型为DC的才会带获点信息
                if (info.mXmlInfo != null) {
                    String tmp = info.mXmlInfo.getBodyAttribute("get_integral");
                    int integeralValue = 0;
                    try {
                        // Integer.valueOf throws for a missing or non-numeric attribute, and the
                        // catch turns that into a silent return. For example, "5" shows "获得5金币",
                        // while "0" or "-3" returns without a toast.
                        integeralValue = Integer.valueOf(tmp);
                        if (integeralValue <= 0) {
                            return;
                        }
                    } catch (Exception e) {
                        EvLog.w(Tag, "string value error:" + tmp);
                        return;
                    }
                    EvToast.show(EvAppContext.getAppContext(), "获得" + integeralValue + "金币");
                }
            }
        }
    }

    /**
     * 生成网络数据包
     *
     * @param param
     * @return
     */
    private NetSendPacket generateNetPacket(RequestParam param) {
        // 取空报文
        NetSendPacket mySendPacket = MsgPacker.getInstance().getBasePacket(param.mMsgID);
        // When MsgPacker has no template for the ID, an empty packet is built with the ID and
        // mPackErrNo set to 1, so callers still get a non-null packet.
        if (mySendPacket == null) {
            mySendPacket = new NetSendPacket();
            mySendPacket.mMsgID = param.mMsgID;
            mySendPacket.mPackErrNo = 1;
        }
        // 如果已经绑定机顶盒,则设置机顶盒的companycode
        if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {
            // 不包含companycode才设置
            if (!param.mRequestMap.containsKey("companycode")) {
                // This writes into the caller's own map, so the injected companycode stays in the
                // RequestParam if it is reused; a companycode the caller supplied is never
                // overwritten.
                param.mRequestMap.put("companycode",
                        EvAppState.getInstance().getStbState().getCompanyCode());
            }
        }

        // These per-request options are copied onto the packet in every case, including the
        // fallback packet built above.
        mySendPacket.mEnableCacheData = param.mEnableCacheData;
        mySendPacket.mCacheDuration = param.mCacheDuration;
        mySendPacket.mExObject = param.exMsg;
        mySendPacket.mUserInfo = param.mUserInfo;
        mySendPacket.mForceTimeout = param.mForceTimeout;

        // D000, the validation request sent by EvNetworkChecker, is matched case-insensitively and
        // addressed to the HTTP access URL chosen by EvNetworkConst's mode flags.
        if (mySendPacket.mMsgID.equalsIgnoreCase("D000")) {
            mySendPacket.mDestAddr = EvNetworkConst.getHttpAccessUrl();
        }

        // Without XML info, the request map and record data are not written into the packet at
        // all.
        if (mySendPacket.mXmlInfo != null) {
            // 设置body属性
            mySendPacket.mXmlInfo.setBodyAttribute(param.mRequestMap);

            // record属性
            mySendPacket.mXmlInfo.setRecordsAttribute(param.mStbRecordsMap);

            // record列表
            if (param.mParamDataList != null && param.mParamDataList.size() > 0) {
                // Each map becomes one record, in list order.
                for (Map<String, String> map : param.mParamDataList) {
                    mySendPacket.mXmlInfo.addRecordList(map);
                }
            }
        }
        return mySendPacket;
    }

    /**
     * 异步发送数据
     *
     * @param param
     */
    public void requestData(RequestParam param) {
        // 参数检查
        if (param == null) {
            EvLog.w("param is null");
            return;
        }

        // Returns at once; any reply arrives later through onNetworkEvent and the listener
        // dispatch.
        NetSendPacket mySendPacket = generateNetPacket(param);
        mTcpNetworkProxy.sendPacket(mySendPacket);
    }

    /**
     * 同步发送数据
     *
     * @param param
     * @return
     */
    public ResultPacket requestDataSync(RequestParam param) {
        // 参数检查
        if (param == null) {
            EvLog.w("param is null");
            return null;
        }

        // 生成NetSendPacket对象
        NetSendPacket mySendPacket = generateNetPacket(param);

        // Blocks the calling thread until the network proxy returns. EvNetworkChecker treats a
        // null result from here as a timeout.
        return mTcpNetworkProxy.sendPacketSync(mySendPacket);
    }

    /**
     * 开始初始化服务
     */
    public void startDataProxy() {
        // do nothing
    }

    public void addDataEventListener(IDataListener listener) {
        if (listener == null) {
            EvLog.w("listener is null");
            return;
        }

        // Subscribes the listener to all messages through the wildcard ID.
        addDataEventListener(listener, ALLMSG);
    }

    public void addDataEventListener(IDataListener listener, String msgid) {
        synchronized (this) {
            ListenerItem item = new ListenerItem(listener, msgid);
            mListenerItems.add(item);
        }
    }

    public void removeDataEventListener(IDataListener target) {
        synchronized (this) {
            Iterator<ListenerItem> iterator = mListenerItems.iterator();
            while (iterator.hasNext()) {
                ListenerItem item = iterator.next();
                // The comparison is by reference, and every entry for that listener is removed,
                // whatever its message ID.
                if (item.mListener == target) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onNetworkEvent(NetEvent event, ResultPacket recvInfo) {
        if (recvInfo == null) {
            EvLog.i(Tag, "recvInfo == null");
            return;
        }

        // 网络错误的数据不存入数据库
        if (recvInfo.mErrorCode != EvNetworkConst.NET_ERROR_CODE) {
            if (shouldBeSaved(recvInfo)) {
                // 保存到数据库中
                saveToDB(recvInfo);
            }
        }

        // Posting the packet as the message object moves listener dispatch off the calling thread
        // and onto the handler's looper thread.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = recvInfo;
            mHandler.sendMessage(msg);
        } else {
            EvLog.i(Tag, "handler null");
        }
    }

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean bMsgHandle = false;

            if (msg.obj != null) {
                // Only ResultPacket payloads are consumed and reported as handled; for any other
                // message false is returned, so the Handler falls back to its own handleMessage.
                if (msg.obj instanceof ResultPacket) {
                    ResultPacket info = (ResultPacket) msg.obj;
                    activeListener(info);

                    bMsgHandle = true;
                }
            }

            return bMsgHandle;
        }
    };

    public static void destoryInstance() {
        // Clears only the static reference; listeners and the network-listener registration of an
        // existing instance are left as they are.
        mInstance = null;
    }
}
