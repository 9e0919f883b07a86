/*
 * Builds request packets and sends them through the shared TcpNetworkProxy, either asynchronously
 * or blocking for the result. Incoming results reach onNetworkEvent and are dispatched to
 * listeners registered for a message ID or for every message. Before dispatch, a successful DC
 * result may show a coin toast. Listener list changes and dispatch lock on this object.
 */
package com.cynonex.common.net;

import android.os.AsyncTask;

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

public class BaseDataProxy implements INetworkListener
{
    private static final String Tag = BaseDataProxy.class.getName();
    /**
     * Wildcard message ID: listeners registered with it receive every result.
     */
    private static final String ALLMSG = "FFFF";
    // 单例
    private static BaseDataProxy mInstance = null;
    private TcpNetworkProxy mTcpNetworkProxy = null;
    private List<ListenerItem> mListenerItems = null;

    /**
     * Package-private. Registers itself as the network listener of the shared TcpNetworkProxy, so
     * results arrive through onNetworkEvent.
     */
    BaseDataProxy()
    {
        // 数据监听器列表
        mListenerItems = new ArrayList<ListenerItem>();
        // TcpNetwork
        mTcpNetworkProxy = TcpNetworkProxy.getInstance();
        mTcpNetworkProxy.setNetworkListener(this);
    }

    // 判断是否需要保存到数据库
    private Boolean shouldBeSaved(ResultPacket info)
    {
        return false;
    }

    // 保存到数据库
    private void saveToDB(ResultPacket info)
    {
    }

    // 通知监听器
    private void activeListener(ResultPacket info)
    {
        // Results without a message ID are dropped, because matching needs one.
        if (info == null || info.mMsgID == null)
        {
            EvLog.i(Tag, "info == null or info.mMsgID == null");
            return;
        }

        String msgID = info.mMsgID;
        // 判断Msg是否需要处理
        checkResultPacketMsg(info);

        // Listeners run while this lock is held, so add or remove calls from other threads wait
        // until dispatch ends.
        synchronized (this)
        {
            // 复制一份以防在循环中修改了监听器列表
            List<ListenerItem> listenerItemsCopy = new ArrayList<ListenerItem>(mListenerItems);
            Iterator<ListenerItem> intor = listenerItemsCopy.iterator();
            while (intor.hasNext())
            {
                ListenerItem listenerItem = intor.next();
                // Compares by value, so a listener matches when it was registered with the
                // result's msgID, or with ALLMSG.
                if (msgID.equals(listenerItem.mMsgID) || (ALLMSG.equals(listenerItem.mMsgID)))
                {
                    // 错误码一并通知监听器
                    listenerItem.mListener.onDataEvent(info.mErrorCode, info);
                }
            }
        }
    }

    // 对进行返回的消息结果进行处理
    private void checkResultPacketMsg(ResultPacket info)
    {
        String msgID = info.mMsgID;
        // 返回成功且为DC消息时，提示获得的金币
        if (info.mErrorCode == 0 && MsgPacker.getInstance().getDestType(msgID) == EvNetworkConst.DestType.DEST_DC
                && info.mXmlInfo != null)
        {
            String coin = info.mXmlInfo.getBodyAttribute("get_integral");
            int value;

            try
            {
                value = Integer.valueOf(coin);
                if (value <= 0)
                {
                    return;
                }
            }
            catch (Exception ex)
            {
                EvLog.w(Tag, "string value error:" + coin);
                return;
            }

            EvToast.show(EvAppContext.getAppContext(), "获得" + value + "金币");
        }
    }

    // 生成网络请求包
    private NetSendPacket generateNetPacket(RequestParam param)
    {
        // packet中XmlInfo 已经生成
        NetSendPacket packet = MsgPacker.getInstance().getBasePacket(param.mMsgID);
        // When MsgPacker has no template for the ID, a bare packet carries the ID with mPackErrNo
        // set to 1.
        if (packet == null)
        {
            packet = new NetSendPacket();
            packet.mMsgID = param.mMsgID;
            packet.mPackErrNo = 1;
        }

        // 已绑定房间且不在演示时，补充companycode
        if (EvAppState.getInstance().getStbState().isBindRoom()
                && !EvAppState.getInstance().getStbState().isDemoShowing())
        {
            // Writes into the caller's own request map, and only when the caller has not already
            // set a company code.
            if (!param.mRequestMap.containsKey("companycode"))
            {
                param.mRequestMap.put("companycode",
                        EvAppState.getInstance().getStbState().getCompanyCode());
            }
        }

        // 缓存
        packet.mEnableCacheData = param.mEnableCacheData;
        packet.mCacheDuration = param.mCacheDuration;
        packet.mExObject = param.exMsg;
        packet.mUserInfo = param.mUserInfo;

        // 超时
        packet.mForceTimeout = param.mForceTimeout;

        // D000 使用HTTP接入地址
        if (packet.mMsgID.equalsIgnoreCase("D000"))
        {
            packet.mDestAddr = EvNetworkConst.getHttpAccessUrl();
        }

        // 添加消息参数
        if (packet.mXmlInfo != null)
        {
            packet.mXmlInfo.setBodyAttribute(param.mRequestMap);
            packet.mXmlInfo.setRecordsAttribute(param.mStbRecordsMap);

            // recordlist
            if (param.mParamDataList != null && param.mParamDataList.size() > 0)
            {
                for (Map<String, String> recordItemMap : param.mParamDataList)
                {
                    packet.mXmlInfo.addRecordList(recordItemMap);
                }
            }
        }

        return packet;
    }

    public void requestData(RequestParam param)
    {
        if (null == param)
        {
            EvLog.w("param is null");
            return;
        }

        // Asynchronous: the result returns through onNetworkEvent to the registered listeners.
        mTcpNetworkProxy.sendPacket(generateNetPacket(param));
    }

    public ResultPacket requestDataSync(RequestParam param)
    {
        if (null == param)
        {
            EvLog.w("param is null");
            return null;
        }

        // Blocks until sendPacketSync returns its result.
        return mTcpNetworkProxy.sendPacketSync(generateNetPacket(param));
    }

    public void startDataProxy()
    {
        // An AsyncTask can run only once, and executing a task that is not PENDING throws
        // IllegalStateException, so later calls only log.
        if (mTcpNetworkProxy.getStatus() == AsyncTask.Status.PENDING)
        {
            mTcpNetworkProxy.execute();
        }
        else
        {
            EvLog.v("TcpNetworkProxy has been executed");
        }
    }

    public void addDataEventListener(IDataListener listener)
    {
        if (null == listener)
        {
            EvLog.w("listener is null");
            return;
        }
        // Registers under ALLMSG, so this listener sees every result. A null listener is refused
        // here, but the two-argument overload adds without that check.
        addDataEventListener(listener, ALLMSG);
    }

    // 增加数据监听器
    public void addDataEventListener(IDataListener listener, String msgID)
    {
        synchronized (this)
        {
            // Duplicates are kept, so a listener added twice is called twice for each matching
            // result.
            mListenerItems.add(new ListenerItem(listener, msgID));
        }
    }

    // 卸载数据监听器
    public void removeDataEventListener(IDataListener target)
    {
        synchronized (this)
        {
            Iterator<ListenerItem> intor = mListenerItems.iterator();
            while (intor.hasNext())
            {
                ListenerItem item = intor.next();
                // Compared by identity, and every entry for that listener is removed, whatever
                // message ID it was registered with.
                if (item.mListener == target)
                {
                    intor.remove();
                }
            }
        }
    }

    // 网络事件回调
    @Override
    public void onNetworkEvent(NetEvent event, ResultPacket recvInfo)
    {
        if (recvInfo == null)
        {
            EvLog.i(Tag, "recvInfo == null");
            return;
        }

        // 错误代码非-1 判断是否需要存入数据库
        if (recvInfo.mErrorCode != -1
                && shouldBeSaved(recvInfo) == true)
        {
            saveToDB(recvInfo);
        }

        activeListener(recvInfo);
    }

    protected class ListenerItem
    {
        public IDataListener mListener;
        public String mMsgID;

        public ListenerItem(IDataListener listener, String msgID)
        {
            mListener = listener;
            mMsgID = msgID;
        }
    }

    public static void destoryInstance()
    {
        mInstance = null;
    }

}
