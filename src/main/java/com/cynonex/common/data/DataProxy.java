/*
 * Singleton that sends request packets through the shared TcpNetworkProxy and passes incoming
 * result packets to registered data listeners. A caller fills a RequestParam, and requestData or
 * requestDataSync turns it into a NetSendPacket through MsgPacker. When the app state reports a
 * login, the customer id and name are added to the request. The constructor registers this object
 * as the network listener, so results arrive in onNetworkEvent, which calls each listener
 * registered for that message ID or for the all-messages key. startDataProxy executes the network
 * task only while it is still pending.
 */
package com.cynonex.common.data;

import android.os.AsyncTask;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.INetworkListener;
import com.cynonex.common.net.NetSendPacket;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.net.TcpNetworkProxy;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.xml.MsgPacker;

import java.util.Iterator;
import java.util.Vector;

/**
 * 数据代理，使用SingleTon模式 负责网络通信、数据存取等
 * 
 */
public class DataProxy implements INetworkListener {
    private static final String Tag = DataProxy.class.getName();

    /**
     * Wildcard message ID: a listener stored with this key receives every result packet.
     */
    private static final String ALLMSG = "FFFF"; // all msg notify

    private static DataProxy mInstance = null;

    private TcpNetworkProxy mTcpNetworkProxy = null; // 网络代理

    private Vector<ListenerItem> mListenerItems = null; // listener向量，Vector线程安全

    private class ListenerItem {
        public IDataListener mListener;
        public String mMsgID;

        public ListenerItem(IDataListener listener, String msgID) {
            mListener = listener;
            mMsgID = msgID;
        }
    }

    /**
     * The listener list must exist before registering with the network proxy, since callbacks read
     * it.
     */
    private DataProxy() {
        this.mListenerItems = new Vector<ListenerItem>();

        /* 获取网络代理 */
        this.mTcpNetworkProxy = TcpNetworkProxy.getInstance();
        /* 注册网络回调 */
        this.mTcpNetworkProxy.setNetworkListener(this);
    }

    /* 是否需要保存数据 */
    private Boolean shouldBeSaved(ResultPacket info) {
        return false;
    }

    /* 保存数据到数据库 */
    private void saveToDB(ResultPacket info) {
    }

    /* 激活一级数据事件监听 */
    private void activeListener(ResultPacket info) {
        EvLog.w("activeListener");
        if (null == info || info.mMsgID == null) {
            EvLog.i(Tag, "info == null or info.mMsgID == null");
            return;
        }
        String msgID = info.mMsgID;

        synchronized (this) {
            // Iterates over a copy, so a listener that adds or removes listeners from its own
            // callback does not break the loop with a ConcurrentModificationException; the lock is
            // reentrant, so such a call on this thread gets through.
            for (Iterator<ListenerItem> it = new Vector<ListenerItem>(mListenerItems).iterator(); it.hasNext();) {
                ListenerItem item = it.next();
                // For example, a packet with ID "1001" reaches listeners stored under "1001" and
                // those stored under "FFFF".
                if (msgID.equals(item.mMsgID) || ALLMSG.equals(item.mMsgID)) {
                    item.mListener.onDataEvent(info.mErrorCode, info);
                }
            }
        }
    }

    /**
     * 静态创建实例方法
     */
    public synchronized static DataProxy getInstance() {
        if (null == mInstance) {
            mInstance = new DataProxy();
        }
        return mInstance;
    }

    /**
     * 根据RequestParam生成NetSendPacket
     */
    private NetSendPacket generateNetPacket(RequestParam param) {
        // If MsgPacker has no template for this ID, a bare packet is made with mPackErrNo set to 1
        // so the error can be seen downstream.
        NetSendPacket packet = MsgPacker.getInstance().getBasePacket(param.mMsgID);

        if (null == packet) {
            packet = new NetSendPacket();
            packet.mMsgID = param.mMsgID;
            packet.mPackErrNo = 1; // default error is 1;
        }

        packet.mExObject = param.exMsg;
        packet.mUserInfo = param.mUserInfo;

        // 若已登录，在xml的body属性里添加客户ID和客户名称
        if (EvAppState.getInstance().isLogin()) {
            // Writes into the caller's own map, so these keys stay in param after the call and
            // overwrite any values the caller set under the same names.
            param.mRequestMap.put("customerid", EvAppState.getInstance().getCustomID());
            param.mRequestMap.put("customer", EvAppState.getInstance().getCustomName());
        }

        if (packet.mXmlInfo != null) {
            packet.mXmlInfo.setBodyAttribute(param.mRequestMap);

            packet.mXmlInfo.setRecordsAttribute(param.mStbRecordsMap);

        }

        return packet;
    }

    /**
     * 网络请求API
     */
    public void requestData(RequestParam param) {
        if (null == param) {
            EvLog.w("param is null");
            return;
        }
        // Returns at once; the result comes back later through onNetworkEvent and the listeners.
        mTcpNetworkProxy.sendPacket(generateNetPacket(param));
    }

    /**
     * 网络请求API
     */
    public ResultPacket requestDataSync(RequestParam param) {
        if (null == param) {
            EvLog.w("param is null");
            return null;
        }
        // Blocks until the proxy returns a result packet; listeners are not called on this path by
        // the code here.
        return mTcpNetworkProxy.sendPacketSync(generateNetPacket(param));
    }

    /**
     * 启动网络代理（仅在尚未执行时）
     */
    public void startDataProxy() {
        // An AsyncTask can run only once and throws IllegalStateException if executed again, so
        // execution is limited to the PENDING state.
        if (mTcpNetworkProxy.getStatus() == AsyncTask.Status.PENDING) {
            mTcpNetworkProxy.execute();
        } else {
            EvLog.v("TcpNetworkProxy has been executed");
        }
    }

    /**
     * 添加数据监听
     */
    public void addDataEventListener(IDataListener listener) {
        EvLog.w("add data event listener");
        if (null == listener) {
            EvLog.w("listener is null");
            return;
        }
        // With no message ID, the listener is stored under the wildcard key and so hears every
        // message.
        addDataEventListener(listener, ALLMSG);
    }

    /**
     * 添加数据监听
     */
    public void addDataEventListener(IDataListener listener, String msgID) {
        // No null or duplicate check: adding the same listener twice makes it receive each
        // matching event twice.
        synchronized (this) {
            mListenerItems.add(new ListenerItem(listener, msgID));
        }
    }

    /**
     * 移除数据监听
     */
    public void removeDataEventListener(IDataListener target) {
        EvLog.w("remove data event listener");
        synchronized (this) {
            for (Iterator<ListenerItem> it = mListenerItems.iterator(); it.hasNext();) {
                ListenerItem item = it.next();
                // Matches by identity and removes every entry for that listener, whatever message
                // IDs it was stored under.
                if (item.mListener == target) {
                    it.remove();
                }
            }
        }
    }

    /**
     * 网络回调方法接口
     */
    @Override
    public void onNetworkEvent(NetEvent eventEnum, ResultPacket recvInfo) {
        if (recvInfo == null) {
            EvLog.i(Tag, "recvInfo == null");
            return;
        }
        // An error code of -1 skips saving; listeners are notified whether or not the packet was
        // saved.
        if (recvInfo.mErrorCode != -1 && shouldBeSaved(recvInfo)) {
            /* 需保存，则处理，后激活监听 */
            saveToDB(recvInfo);
        }
        /* 应该保存的也应该激活监听 */
        activeListener(recvInfo);
    }

    /**
     * 置空实例
     */
    public static void destoryInstance() {
        // Only drops the static reference; the old object stays registered with the network proxy
        // unless something replaces it.
        mInstance = null;
    }
}
