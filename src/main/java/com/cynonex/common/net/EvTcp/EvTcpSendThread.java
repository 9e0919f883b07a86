/*
 * Sends queued request packets over a reused TCP connection on a worker thread that is started on
 * demand, and reports failures, offline errors and cached replies back to callers. Callers enqueue
 * through sendPacket or sendPacketAtOnce, which start the worker. The worker drains mSendQueue in
 * processSendPacket, answers from DataCache when it can, and otherwise connects through
 * connectIfDestChanged and writes each packet with sendPacketByTcp. Each packet written is first
 * placed in mWaitQueue, which is shared with the receive thread created for every new connection,
 * and that thread delivers replies into mRecvQueue. When the relay flag is enabled and the device
 * state asks for it, a packet is instead wrapped in a D998 HTTP request and its answer goes
 * straight to the listener.
 */
package com.cynonex.common.net.EvTcp;

import android.util.Log;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.INetworkListener;
import com.cynonex.common.Interfaces.INetworkListener.NetEvent;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.net.CacheResponse;
import com.cynonex.common.net.DataCache;
import com.cynonex.common.net.EvHttp.HttpSendCore;
import com.cynonex.common.net.EvNetworkConst;
import com.cynonex.common.net.Format.Xml.XmlParseHelper;
import com.cynonex.common.net.Msg.MsgPacker;
import com.cynonex.common.net.NetSendPacket;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.PackageQueue;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.CommonLogUtil;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvTimeUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EvTcpSendThread {
    private static final String tag = EvTcpSendThread.class.getSimpleName();
    private static final String START_THREAD = "startThread";
    private INetworkListener mNetworkListener = null;
    /**
     * Outgoing packets from sendPacket and sendPacketAtOnce; they are drained by the worker in
     * processSendPacket and peeked by hasPendingPacket.
     */
    public PackageQueue<NetSendPacket, Object> mSendQueue = null;
    /**
     * Packets already written to the socket and awaiting a reply; handed to each new
     * EvTcpRecvThread, and entries are removed in onNetworkFailedInfo when a failure is reported.
     */
    public PackageQueue<NetSendPacket, Object> mWaitQueue = null;
    /**
     * Results for consumers: the receive thread writes replies here, and this class also puts
     * cached answers and offline error results directly into it.
     */
    public PackageQueue<ResultPacket, Object> mRecvQueue = null;

    private Thread mThread = null;
    private EvTcpRecvThread mRecvThread = null;
    private HttpSendCore mHttpSendCore = null;
    private String mDestAddr = null;
    private int mDestPort = 0;
    /**
     * Normalized address and port of the current live connection; null and 0 make
     * connectIfDestChanged reconnect, and the worker clears them each time processSendPacket
     * returns.
     */
    private String mOldDestAddr = null;
    private int mOldDestPort = 0;
    private EvTcp mTcp = null;
    /**
     * When true, each packet gets a validatecode head attribute just before it is written to the
     * socket.
     */
    public boolean mIsDcThread = false;
    /**
     * One-shot request to drop and rebuild the connection on the next send; connectIfDestChanged
     * clears it when it acts on it.
     */
    private boolean mReconnetFlag = false;
    private EvTcpWaitRecvThread mEvTcpWaitRecvThread = null;
    /**
     * Checked on each pass of the send loop, so a stop takes effect after the current poll or
     * send; startThread resets it so the sender can run again.
     */
    private boolean mCancel = false;
    /**
     * Read and cleared under this object's lock in startThread and in the worker's exit check, so
     * a packet enqueued while the worker is exiting still gets a new worker.
     */
    private boolean mIsRunning = false;
    private String mThreadName = "机顶盒或者数据中心或者网关";
    /**
     * Enables the HTTP relay path in processSendPacket; the relay is used only when this is true
     * and the device state also asks for it.
     */
    private boolean mCheckTransmitByDCFlagEnable = false;

    /**
     * Queues and the HTTP client are created once and kept for the object's life; connections and
     * receive threads are created later, per destination.
     */
    public EvTcpSendThread() {
        mSendQueue = new PackageQueue<NetSendPacket, Object>();
        mWaitQueue = new PackageQueue<NetSendPacket, Object>();
        mRecvQueue = new PackageQueue<ResultPacket, Object>();
        mHttpSendCore = new HttpSendCore();
    }

    public void setCheckTransmitByDCFlagEnable(boolean enable) {
        mCheckTransmitByDCFlagEnable = enable;
    }

    public void setEvTcpWaitRecvThread(EvTcpWaitRecvThread thread) {
        this.mEvTcpWaitRecvThread = thread;
    }

    public void setThreadName(String threadName) {
        this.mThreadName = threadName;
    }

    public void setNetworkListener(INetworkListener mNetworkListener) {
        this.mNetworkListener = mNetworkListener;
    }

    /**
     * 设置重连标志
     */
    public void setReconnectFlag() {
        mReconnetFlag = true;
    }

    /**
     * 停止任务
     */
    public void stopTask() {
        // Only sets the flag: the worker finishes its current poll (up to TIMEOUT_TAKEPACKAGE
        // seconds) or send and then exits; the socket is not closed here.
        mCancel = true;
    }

    private void stopSocket() {
        // The receive thread is stopped before the socket is closed, and mTcp is nulled so
        // connectIfDestChanged has to build a new EvTcp.
        if (mRecvThread != null) {
            mRecvThread.stopThread();
        }

        if (mTcp != null) {
            mTcp.disConnect();
        }
        mTcp = null;
    }

    public boolean setDest(String destAddr, int destPort) {
        // Rejects a null address or a port of 0 or below and keeps the previous default
        // destination, which packets without their own destination use.
        if (destAddr == null || destPort <= 0) {
            if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                EvLog.e(tag, mThreadName + ":destAddr == null, or destPort <= 0");
            }
            return false;
        }

        mDestAddr = destAddr;
        mDestPort = destPort;
        return true;
    }

    /**
     * Updates only the address; the port set earlier is kept.
     */
    public boolean setDest(String destAddr) {
        if (destAddr == null) {
            return false;
        }

        mDestAddr = destAddr;
        return true;
    }

    /**
     * Only positive ports are accepted; otherwise the old port stays.
     */
    public boolean setDestPort(int nPort) {
        if (nPort <= 0) {
            return false;
        }

        mDestPort = nPort;

        return true;
    }

    public boolean connectIfDestChanged(String destAddr, int destPort) {
        boolean ret = true;
        if (!checkIpAddr(destAddr, mOldDestAddr) || destPort != mOldDestPort || mTcp == null
                || !mTcp.isConnect() || mReconnetFlag) {
            if (mReconnetFlag) {
                mReconnetFlag = false;
            }
            this.stopSocket();
            mTcp = new EvTcp();
        } else {
            return ret;
        }

        // Up to two connect attempts, with a timeout that grows with the attempt number, so the
        // second try waits twice TIMEOUT_TCP_CONNECT. Failing both returns false and leaves mTcp
        // disconnected, so the next call rebuilds it.
        int nTimes = 0;
        while (nTimes < 2) {
            nTimes++;
            if (mTcp.connect(destAddr, destPort, nTimes * EvNetworkConst.TIMEOUT_TCP_CONNECT, EvNetworkConst.TIMEOUT_RECV)) {
                break;
            }
            if (nTimes == 2) {

                EvLog.e("网络连接失败 " + destAddr);
                return false;
            }
        }

        // A new receive thread starts for every new connection, and the destination is recorded
        // only after a successful connect.
        this.onNetworkEvent(START_THREAD);
        mOldDestAddr = destAddr;
        mOldDestPort = destPort;
        return ret;
    }

    /**
     * Handles two kinds of call: the START_THREAD marker wires a fresh EvTcpRecvThread to the
     * current socket and the shared queues, and any other call must pass a NetEvent and a
     * ResultPacket, which go to the listener if one is set. A call with no arguments does nothing.
     */
    protected void onNetworkEvent(Object... o) {
        if (o.length == 0) {
            return;
        }
        if (o[0].equals(START_THREAD)) {
            this.mRecvThread = new EvTcpRecvThread();
            this.mRecvThread.setThreadName(this.mThreadName);
            this.mRecvThread.setTcp(mTcp);
            this.mRecvThread.setRecvQueue(this.mRecvQueue);
            this.mRecvThread.setThreadName(mThreadName);
            this.mRecvThread.setWaitQueue(mWaitQueue);
            this.mRecvThread.startThread();
            // The optional wait-receive thread is started first and only then given the new
            // socket.
            if (null != this.mEvTcpWaitRecvThread) {
                mEvTcpWaitRecvThread.startThread();
                mEvTcpWaitRecvThread.setTcp(mTcp);
            }
        } else {

            if (mNetworkListener != null) {
                mNetworkListener.onNetworkEvent((NetEvent) o[0],
                        (ResultPacket) o[1]);
            }
        }
    }

    /**
     * Builds an error result with code -1 that carries the packet's session, message and return
     * IDs and user objects, so the listener can match it to the request; it is reported first and
     * then the packet is removed from mWaitQueue.
     */
    private void onNetworkFailedInfo(NetEvent event, NetSendPacket errPackage) {
        ResultPacket errResultPackage = new ResultPacket();
        errResultPackage.mErrorCode = -1;
        errResultPackage.mErrorMsg = EvNetworkConst.getDefaultNetErrorMsg();
        errResultPackage.mSessionID = errPackage.mSessionID;
        errResultPackage.mExObject = errPackage.mExObject;
        errResultPackage.mUserInfo = errPackage.mUserInfo;
        errResultPackage.mXmlInfo = null;
        errResultPackage.mMsgID = errPackage.mMsgID;
        errResultPackage.mRetID = errPackage.mRetID;
        this.onNetworkEvent(event, errResultPackage);
        this.mWaitQueue.remove(errPackage);
    }

    /**
     * 开始执行发送线程
     */
    public void startThread() {
        // Creates a new worker only when none is running; resetting mCancel here lets a stopped
        // sender be restarted.
        synchronized (this) {
            if (!mIsRunning) {
                mIsRunning = true;
                this.mCancel = false;
                mThread = new Thread(mSendPacketRunnable);
                mThread.setName(this.mThreadName);
                mThread.start();

            }
        }
    }

    /**
     * Peeks by taking the head with a zero timeout and pushing it back; returns false on an empty
     * queue or on any exception.
     */
    private boolean hasPendingPacket() {
        if (mSendQueue == null) {
            return false;
        }
        try {
            NetSendPacket packet = mSendQueue.poll(0, TimeUnit.SECONDS);
            if (packet != null) {
                mSendQueue.push(packet);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private Runnable mSendPacketRunnable = new Runnable() {
        @Override
        public void run() {
            if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                Log.i(tag, mThreadName + ":EvTcpSendThread BEGIN");
            }

            mIsRunning = true;
            while (true) {
                processSendPacket();

                // Forgets the last destination so the next round of processSendPacket reconnects,
                // because the socket may have been closed on idle.
                mOldDestAddr = null;
                mOldDestPort = 0;
                // The pending check and the clearing of mIsRunning share the lock used by
                // startThread, so a packet enqueued after the worker decides to exit finds
                // mIsRunning false and starts a new worker.
                synchronized (EvTcpSendThread.this) {
                    if (!mCancel && hasPendingPacket()) {
                        continue;
                    }
                    mIsRunning = false;
                    break;
                }
            }
            if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                Log.i(tag, mThreadName + ":EvTcpSendThread END");
            }
        }
    };

    private void processSendPacket() {
        if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
            EvLog.v(mThreadName + " start running");
        }
        int nNullPackets = 0;
        if ((mWaitQueue == null) || (mSendQueue == null)) {
            String msg = "can not start,mWaitQueue or mSendQueue is null";
            if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                EvLog.e(tag, mThreadName + ":" + msg);
            }
            return;
        }

        NetSendPacket sendPacket = null;
        // Each pass polls one packet: a cached answer is served first, even while offline; offline
        // packets are handled without sending; empty polls are counted; anything else is routed to
        // a destination and sent with resends.
        while (!mCancel) {
            try {
                sendPacket = mSendQueue.poll(EvNetworkConst.TIMEOUT_TAKEPACKAGE, TimeUnit.SECONDS);
                if (handleRequestWithCache(sendPacket)) {
                    continue;
                }

                if (!NetState.getInstance().isConnected()) {
                    handleRequestWhenNotConnected(sendPacket);
                    continue;
                }

                // Empty polls count only while the network is connected. The fifth in a row (count
                // above 4) closes the socket and returns to the run loop, and any polled packet
                // resets the count.
                if (null == sendPacket) {
                    nNullPackets++;
                    if (nNullPackets > 4) {
                        if (mTcp != null && mTcp.isConnect()) {
                            mTcp.disConnect();
                        }
                        break;
                    }
                    continue;
                }

                nNullPackets = 0;
                // step 1: 生成Packet失败，通知客户端
                if (sendPacket.mPackErrNo != 0) {
                    this.onNetworkFailedInfo(NetEvent.NET_SEND_FAILED, sendPacket);
                    continue;
                }

                String addrString = null;
                int nPort = 0;
                // A packet uses its own destination only when both address and port are set;
                // otherwise the defaults from setDest apply.
                if ((null == sendPacket.mDestAddr) || (sendPacket.mDestPort == 0)) {
                    addrString = mDestAddr;
                    nPort = mDestPort;
                } else {
                    addrString = sendPacket.mDestAddr;
                    nPort = sendPacket.mDestPort;
                }
                addrString = getIpAddrWithoutZero(addrString);
                if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                    EvLog.v(tag, mThreadName + ":connect to " + addrString + " port=" + nPort);
                }

                // step 2: 发送Packet,并根据返回状态处理重发操作或通知客户端
                int ret;
                // mResendTimes is decremented here on every pass and again inside sendPacketByTcp
                // when a connect fails. A failed connect therefore uses up two attempts. A return
                // of 0 or above (sent, or failure reported) ends the loop; -1 retries while
                // mResendTimes is above 0.
                do {
                    // Example: with mResendTimes 3 and every connect failing, pass one leaves 1
                    // and returns -1; pass two leaves -1, reports NET_CONNECT_FAILED and returns
                    // 1, which ends the loop.
                    sendPacket.mResendTimes--;
                    // The path is chosen again on every pass, so a change in device state between
                    // resends switches between the relay and TCP.
                    if (mCheckTransmitByDCFlagEnable
                            && EvAppState.getInstance().getStbState().isNeedTransmitByDC()) {
                        ret = sendPacketTransmitByDC(sendPacket);
                    } else {
                        // 返回值不小于0时不再重发
                        ret = sendPacketByTcp(sendPacket, addrString, nPort);
                    }
                    if (ret >= 0) {
                        break;
                    }
                } while (sendPacket.mResendTimes > 0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /*
     * 返回码，1: 已通知失败，不再重发 -1: 连接或发送失败，可重发 0: 已发出，由接收线程处理
     */
    private int sendPacketByTcp(NetSendPacket sendPacket, String addr, int port) {
        int status = 1;
        boolean isSucc = connectIfDestChanged(addr, port);
        if (!isSucc) {
            if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                EvLog.e(tag, mThreadName + ":连接失败");
            }
            // A failed connect uses up one more resend; once the count is used up, the failure is
            // reported and status stays 1, which stops the caller's loop.
            sendPacket.mResendTimes--;
            if (sendPacket.mResendTimes <= 0) {
                this.onNetworkFailedInfo(NetEvent.NET_CONNECT_FAILED, sendPacket);
            } else {
                status = -1;
            }
        } else {
            // This path reads mXmlInfo without a null check.
            if (mIsDcThread) {
                // 如果是数据中心，在发送时设置 validatecode
                sendPacket.mXmlInfo.setHeadAttribute("validatecode",
                        EvAppState.getInstance().getValidCode());
            }
            // mPushTime is stamped and the packet is added to mWaitQueue before the write, so it
            // is already in the queue shared with the receive thread when a reply can arrive.
            sendPacket.mPushTime = EvTimeUtil.getCurrentTimeMillis();
            this.mWaitQueue.add(sendPacket);

            long startTime = System.currentTimeMillis();
            int len = mTcp.sendPacket(sendPacket);
            sendPacket.mSendDataSize = len;

            if (len <= 0) {
                if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                    EvLog.e(tag, mThreadName + ":发送失败");
                }
                // A send failure that still has retries left returns -1, so the caller sends it
                // again. The packet stays in the wait queue.
                if (sendPacket.mResendTimes <= 0) {
                    this.onNetworkFailedInfo(NetEvent.NET_SEND_FAILED, sendPacket);
                    return status;
                }
                return -1;
            } else {
                // The elapsed time covers only the socket write and is reported to StatisticLog
                // with the message ID.
                long usingTime = System.currentTimeMillis() - startTime;
                StatisticLog.onTcpSendEvent(usingTime, sendPacket.mMsgID);
                if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                    EvLog.v("发送成功");
                }
            }
            // Reached only after a write that reported a positive length; the reply is left to the
            // receive thread.
            status = 0;
        }
        return status;
    }

    /**
     * 将请求参数 mRequestMap 与协议ID 组成TCP或HTTP请求的XML包
     */

    private NetSendPacket generateNetPacket(RequestParam requestParam) {
        // Starts from MsgPacker's base packet for the message ID. When there is none, a bare
        // packet with mPackErrNo 1 is returned, so the sender reports it as a send failure instead
        // of writing it.
        NetSendPacket sendPacket = MsgPacker.getInstance().getBasePacket(requestParam.mMsgID);
        if (sendPacket == null) {
            sendPacket = new NetSendPacket();
            sendPacket.mMsgID = requestParam.mMsgID;
            sendPacket.mPackErrNo = 1;
        }
        // Adds companycode only when the device is bound to a room, no demo is showing and the
        // caller supplied none; this writes into the caller's own request map.
        if (EvAppState.getInstance().getStbState().isBindRoom()
                && !EvAppState.getInstance().getStbState().isDemoShowing()
                && !requestParam.mRequestMap.containsKey("companycode")) {
            // 绑定后自动加上companycode
            requestParam.mRequestMap.put("companycode", EvAppState.getInstance()
                    .getStbState().getCompanyCode());
        }

        sendPacket.mEnableCacheData = requestParam.mEnableCacheData;
        sendPacket.mCacheDuration = requestParam.mCacheDuration;
        sendPacket.mExObject = requestParam.exMsg;
        sendPacket.mUserInfo = requestParam.mUserInfo;
        sendPacket.mForceTimeout = requestParam.mForceTimeout;
        // Message ID D000, in any letter case, is routed to the HTTP access URL instead of the
        // default TCP destination.
        if (sendPacket.mMsgID.equalsIgnoreCase("D000")) // 这是一个HTTP包
        {
            sendPacket.mDestAddr = EvNetworkConst.getHttpAccessUrl();
        }

        // Body attributes, record attributes and each map in mParamDataList are written only when
        // the base packet carries XML.
        if (sendPacket.mXmlInfo != null) {
            sendPacket.mXmlInfo.setBodyAttribute(requestParam.mRequestMap);
            sendPacket.mXmlInfo.setRecordsAttribute(requestParam.mStbRecordsMap);
            if (requestParam.mParamDataList != null && requestParam.mParamDataList.size() > 0) {
                for (Map<String, String> tempMap : requestParam.mParamDataList) {
                    sendPacket.mXmlInfo.addRecordList(tempMap);
                }
            }
        }
        return sendPacket;
    }

    // 将TCP长连接发送的包转换成HTTP短连接包
    private NetSendPacket getHttpSendPacket(NetSendPacket tcpSendpacket) {
        // 通过TCP包转换成HTTP包
        NetSendPacket sendPacket = new NetSendPacket();
        // Wraps the whole TCP packet text, without its KM header, as the protocoldata field of a
        // D998 request that also carries the current companycode; generateNetPacket then builds it
        // like any other request.
        RequestParam requestParam = new RequestParam();

        requestParam.mMsgID = "D998"; // 透传协议
        // 加入companycode
        requestParam.mRequestMap.put("companycode", EvAppState.getInstance()
                .getStbState().getCompanyCode());
        requestParam.mRequestMap.put("protocoldata", tcpSendpacket.getPacketStringWithoutKMHeader());

        sendPacket = generateNetPacket(requestParam);
        return sendPacket;
    }

    /**
     * 通过短连接发送信息
     */
    private int sendPacketTransmitByDC(NetSendPacket tcpSendPacket) {
        NetSendPacket httpSendPacket = getHttpSendPacket(tcpSendPacket);
        // Receive timeout for this blocking HTTP call, which runs on the worker thread and holds
        // up the rest of the send queue until it returns.
        httpSendPacket.mRecvTimeout = 8 * 2;
        long startTime = System.currentTimeMillis();
        if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
            EvLog.i(tag, "start:" + startTime);
        }
        ResultPacket httpResultPacket = mHttpSendCore.syncSendPacket(httpSendPacket);
        if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
            long usetime = System.currentTimeMillis() - startTime;
            EvLog.i(tag, "using time:" + usetime);
        }

        // The result goes straight to the listener, not through mRecvQueue. Returning 0 ends the
        // caller's resend loop, so the relayed request is sent once.
        NetEvent retEvent = NetEvent.NET_COMMU_SUCC;
        ResultPacket tcpResultPacket = null;
        // step 1: 发送HTTP通信失败
        if ((httpResultPacket == null) || (httpResultPacket.mXmlInfo == null)) {
            retEvent = NetEvent.NET_RECV_FAILED;
            tcpResultPacket = new ResultPacket();
            tcpResultPacket.mErrorCode = httpResultPacket != null ? httpResultPacket.mErrorCode : -1;
            tcpResultPacket.mErrorMsg = httpResultPacket != null ? httpResultPacket.mErrorMsg : EvNetworkConst.getDefaultNetErrorMsg();
            tcpResultPacket.mUserInfo = tcpSendPacket.mUserInfo;
            tcpResultPacket.mExObject = tcpSendPacket.mExObject;
            tcpResultPacket.mRetID = tcpSendPacket.mRetID;
            tcpResultPacket.mSessionID = tcpSendPacket.mSessionID;
            tcpResultPacket.mMsgID = tcpSendPacket.mMsgID;
            tcpResultPacket.mXmlInfo = null;
        }
        // step 2 : 发送HTTP通信成功,但解包失败
        // step 3: 发送HTTP包通信成功，且解包成功
        else {
            // The relayed TCP reply text is in resultprotocoldata and is parsed as if it had come
            // from the socket; a non-numeric error code becomes -1.
            String packageString = httpResultPacket.mXmlInfo.getBodyAttribute("resultprotocoldata");
            tcpResultPacket = new ResultPacket();
            XmlParseHelper xmlHelper = new XmlParseHelper();
            boolean isSucc = true;
            if (EvStringUtil.isEmpty(packageString)) {
                isSucc = false;
            } else {
                xmlHelper.readXmlString(packageString);
            }
            if (isSucc) {
                // 能够解析包的时候
                try {
                    tcpResultPacket.mErrorCode = Integer.valueOf(xmlHelper.getErrorCode());
                } catch (NumberFormatException numberExcont) {
                    tcpResultPacket.mErrorCode = -1;
                }
                tcpResultPacket.mErrorMsg = xmlHelper.getErrorMsg();
                tcpResultPacket.mRetID = xmlHelper.getPacketRetMsg();
                tcpResultPacket.mSessionID = xmlHelper.getPacketSessionID();
                tcpResultPacket.mXmlInfo = xmlHelper.getPacketInfo();
                tcpResultPacket.mResponseMsg = packageString;
                tcpResultPacket.mMsgID = tcpSendPacket.mMsgID;
                tcpResultPacket.mExObject = tcpSendPacket.mExObject;
                tcpResultPacket.mUserInfo = tcpSendPacket.mUserInfo;
            } else {
                // An empty relayed reply yields error code -1 and the default message while the
                // event stays NET_COMMU_SUCC, so the error is carried only in mErrorCode.
                tcpResultPacket = new ResultPacket();
                tcpResultPacket.mErrorCode = -1;
                tcpResultPacket.mErrorMsg = EvNetworkConst.getDefaultNetErrorMsg();
                tcpResultPacket.mUserInfo = tcpSendPacket.mUserInfo;
                tcpResultPacket.mExObject = tcpSendPacket.mExObject;
                tcpResultPacket.mRetID = tcpSendPacket.mRetID;
                tcpResultPacket.mSessionID = tcpSendPacket.mSessionID;
                tcpResultPacket.mMsgID = tcpSendPacket.mMsgID;
                tcpResultPacket.mXmlInfo = null;
            }
        }
        if (mNetworkListener != null) {
            mNetworkListener.onNetworkEvent(retEvent, tcpResultPacket);
        }
        return 0;
    }

    private boolean checkIpAddr(String IPsrc, String IPdst) {
        // Null or empty on either side means no match, which is how a cleared last destination
        // forces a reconnect.
        if (IPsrc == null || IPdst == null || IPsrc.length() <= 0 || IPdst.length() <= 0) {
            return false;
        }

        String ip1 = getIpAddrWithoutZero(IPsrc);
        String ip2 = getIpAddrWithoutZero(IPdst);

        return (ip1.equals(ip2));

    }

    private String getIpAddrWithoutZero(String IpSrc) {
        String strNewIP = null;
        if (IpSrc == null || IpSrc.length() <= 0) {
            return strNewIP;
        } else {
            strNewIP = "127.0.0.1";
        }
        try {
            String ip[] = IpSrc.split("\\.");
            int[] ipInt = new int[4];
            // 只取前四段，不足四段时保持默认地址
            for (int i = 0; i < ipInt.length; i++) {
                ipInt[i] = Integer.valueOf(ip[i]);
            }
            String[] str = new String[4];
            for (int i = 0; i < ipInt.length; i++) {
                str[i] = String.valueOf(ipInt[i]);

            }
            strNewIP = String.format("%s.%s.%s.%s", str[0], str[1], str[2], str[3]);
            return strNewIP;
        } catch (Exception e) {
            return strNewIP;
        }

    }

    /*
     * 发送一个包：入队列，发送线程未运行时自动开始发送
     */
    public boolean sendPacket(NetSendPacket packet) {
        boolean ret = false;
        // Returns false without starting the worker for a null queue or packet; an exception from
        // add counts as not queued.
        if ((mSendQueue == null) || (packet == null)) {

            EvLog.e(tag, "mSendQueue or packet is null");
            return ret;
        }
        try {
            ret = mSendQueue.add(packet);
        } catch (Exception e) {
            ret = false;
            if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                e.printStackTrace();
            }
        }
        // Only a successful add starts the sender thread. startThread checks mIsRunning under
        // a lock.
        if (ret) {
            this.startThread();
        }
        return ret;
    }

    /**
     * 发送一个包
     */
    public boolean sendPacketAtOnce(NetSendPacket packet) {
        // Uses push instead of add, and returns true and starts the worker whenever push does not
        // throw.
        boolean ret = false;
        if ((mSendQueue == null) || (packet == null)) {

            EvLog.e(tag, "mSendQueue or packet is null");
            return ret;
        }
        try {
            mSendQueue.push(packet);
            ret = true;
        } catch (Exception e) {
            return ret;
        }
        this.startThread();
        return ret;
    }

    /**
     * 处理未连接的请求
     */
    private void handleRequestWhenNotConnected(NetSendPacket sendPacket) {
        // While offline, only cache-enabled packets, which reach here with no usable cache entry,
        // get an answer: an error result with code -1 is placed in mRecvQueue as if it had been
        // received. Other packets and empty polls produce no result and are not put back in the
        // queue.
        if (sendPacket == null || !sendPacket.mEnableCacheData) {
            return;
        }
        // 如果启用缓存,直接返回错误
        final ResultPacket packet = new ResultPacket();
        packet.mErrorCode = -1;
        packet.mErrorMsg = EvNetworkConst.getDefaultNetErrorMsg();
        packet.mUserInfo = sendPacket.mUserInfo;
        packet.mExObject = sendPacket.mExObject;
        packet.mRetID = sendPacket.mRetID;
        packet.mSessionID = sendPacket.mSessionID;
        packet.mMsgID = sendPacket.mMsgID;
        packet.mXmlInfo = null;

        if (mRecvQueue != null) {
            try {
                mRecvQueue.put(packet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断请求是否启用缓存，如果启用，再判断缓存时间是否满足要求
     */
    private boolean handleRequestWithCache(NetSendPacket sendPacket) {
        // Uses the packet's XML text, also kept in mRequestMsg, as the cache key and asks
        // DataCache for an answer within mCacheDuration. Returns true only when a cached reply
        // exists, parses and has a numeric error code; any failed step returns false and the
        // packet goes on to be sent normally.
        if (sendPacket == null || !sendPacket.mEnableCacheData) {
            return false;
        }
        sendPacket.mRequestMsg = sendPacket.mXmlInfo.toString();
        CacheResponse cacheResponse = DataCache.getProtocolResponseMsg(sendPacket.mRequestMsg,
                sendPacket.mCacheDuration);

        if (cacheResponse == null) {
            return false;
        }

        boolean isSucc = false;
        final ResultPacket packet = new ResultPacket();
        XmlParseHelper parser = new XmlParseHelper();
        isSucc = parser.readXmlString(cacheResponse.responseMsg);
        if (!isSucc) {
            return false;
        }

        try {
            packet.mErrorCode = Integer.valueOf(parser.getErrorCode());
        } catch (NumberFormatException e) {
            return false;
        }
        packet.mErrorMsg = parser.getErrorMsg();
        packet.mRetID = parser.getPacketRetMsg();
        packet.mSessionID = parser.getPacketSessionID();
        packet.mXmlInfo = parser.getPacketInfo();
        packet.mMsgID = sendPacket.mMsgID;
        packet.mExObject = sendPacket.mExObject;
        packet.mUserInfo = sendPacket.mUserInfo;
        packet.mIsCacheResponse = true;// 标记是否使用缓存
        packet.mCacheUpdateTime = cacheResponse.cacheUpdateTime;

        // The packet counts as answered even if the put is interrupted, so it is not sent over the
        // network.
        if (mRecvQueue != null) {
            try {
                mRecvQueue.put(packet);
            } catch (InterruptedException e) {
                e.printStackTrace();

                EvLog.e(tag, mThreadName + ": put 数据失败");

            }
        }
        return true;
    }
}
