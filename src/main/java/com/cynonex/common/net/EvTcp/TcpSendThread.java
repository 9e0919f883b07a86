/*
 * Runs a worker thread that takes outgoing request packets from a send queue and delivers each one
 * over a shared TCP connection, or relays it through an HTTP data-centre request when that mode is
 * enabled. Results reach callers in three ways: cached or offline replies go into mRecvQueue,
 * relayed replies and failures go straight to the listener, and TCP replies are left to a
 * TcpRecvThread that shares mTcp, mRecvQueue and mWaitQueue. The connection is made lazily and
 * replaced whenever the destination changes, the socket drops or a reconnect is flagged. Callers
 * configure the destination and listener, start the thread, feed it with sendPacket or
 * sendPacketAtOnce, and end it with stopTask.
 */
package com.cynonex.common.net.EvTcp;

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

public class TcpSendThread extends Thread {
    
    /**
     * Marker passed to onNetworkEvent to start the receive thread; every other call to
     * onNetworkEvent passes a NetEvent in its first argument instead.
     */
    private static final String   START_THREAD    = "startThread";
    
    private static final String   tag             = TcpSendThread.class.getName();
    
    private INetworkListener      mNetworkListener = null;  // 回调接口
    
    /**
     * Requests waiting to be sent; run polls this queue, and sendPacket and sendPacketAtOnce add
     * to it.
     */
    public PackageQueue<NetSendPacket, Object> mSendQueue;
    /**
     * Holds packets from just before they are written to the socket until their failure is
     * reported; the receive thread gets the same queue.
     */
    public PackageQueue<NetSendPacket, Object> mWaitQueue;
    /**
     * Results handed to the receive side: cache hits and offline failures are put here directly.
     */
    public PackageQueue<ResultPacket, Object>  mRecvQueue;
    private TcpRecvThread         mRecvThread = null;        // 包接收线程
    
    private HttpSendCore          mHttpSendCore    = null;
 
    private String                mDestAddr       = null;
    private int                   mDestPort       = 0;
    /**
     * Address and port of the last successful connection; connectIfDestChanged compares against
     * them to decide whether to reconnect.
     */
    private String                mOldDestAddr    = null;
    private int                   mOldDestPort    = 0;
    private EvTcp                  mTcp          = null;
    
    public boolean                 mIsDcThread     = false;
    
    /**
     * Set by setReconnectFlag and cleared by the next connectIfDestChanged, which then reconnects
     * even if the destination is unchanged.
     */
    private boolean                mReconnetFlag   = false;
    
    private TcpWaitRecvThread      mTcpWaitRecvThread = null;
    
    private boolean                mCancel         = false;
    private String                 mThreadName     = "机顶盒或者数据中心或者网关";
    /**
     * When true and the set-top box state asks for it, run relays packets over HTTP instead of
     * TCP.
     */
    private boolean                mCheckTransmitByDCFlagEnable = false;
    
    public TcpSendThread() {
        mSendQueue = new PackageQueue<NetSendPacket, Object>();
        mWaitQueue = new PackageQueue<NetSendPacket, Object>();
        mRecvQueue = new PackageQueue<ResultPacket, Object>();
        
        mHttpSendCore = new HttpSendCore();
    }

    public void setCheckTransmitByDCFlagEnable(boolean enable)
    {
        mCheckTransmitByDCFlagEnable = enable;
    }
    
    public void setTcpWaitRecvThread(TcpWaitRecvThread thread) {
        mTcpWaitRecvThread = thread;
    }

    public void setThreadName(String threadName) {
        this.mThreadName = threadName;
    }
    
    /**
     * 添加回调监听
     */
    public void setNetworkListener(INetworkListener listener) {
        mNetworkListener = listener;

    }
    
    public void setReconnectFlag()
    {
        mReconnetFlag = true;
    }

    /**
     * run checks the flag only after each poll returns, so stopping can take up to
     * TIMEOUT_TAKEPACKAGE seconds plus any send in progress.
     */
    public void stopTask() {
        mCancel = true;
    }

    /**
     * Stops the receive thread before dropping the connection, so it is not left reading a closed
     * socket.
     */
    private void stopSocket(){
        if (mRecvThread != null) {
            mRecvThread.stopThread();
        }
        if (mTcp != null) {
            mTcp.disConnect();
        }
        mTcp = null;
    }

    /**
     * Both values must be valid; if either is bad, neither field changes and false is returned.
     */
    public boolean setDest(String destAddr, int destPort) {
        boolean ret = true;

        if (destAddr != null && destPort > 0) {
            mDestAddr = destAddr;
            mDestPort = destPort;
        } else {
            if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                EvLog.e(tag,  mThreadName + ":destAddr == null, or destPort <= 0");
            }
            ret = false;
        }

        return ret;
    }
    
    public boolean setDest(String destAddr) {
        boolean ret = true;

        if (destAddr != null) {
            mDestAddr = destAddr;
        } else {
            ret = false;
        }

        return ret;
    }

    public boolean setDestPort(int nPort) {
        boolean ret = true;

        if (nPort > 0) {
            mDestPort = nPort;
        } else {
            ret = false;
        }

        return ret;
    }
    
    /**
     * Reconnects when the normalised address or the port differs from the last connection, when
     * there is no socket, when the socket is down, or when a reconnect was flagged. A first call
     * always reconnects, because checkIpAddr treats a null old address as different.
     */
    public boolean connectIfDestChanged(String destAddr, int destPort) {
        boolean ret = true;

        if (!checkIpAddr(destAddr, mOldDestAddr) || destPort != mOldDestPort || mTcp == null ||
                mTcp != null && !mTcp.isConnect() || mReconnetFlag) {
            if (mReconnetFlag) {
                mReconnetFlag = false;
            }
            
            // Tears down any previous socket and receive thread before a new connection replaces
            // them.
            stopSocket();

            mTcp = new EvTcp();

            // Makes two attempts, and the second waits twice as long: the connect timeout is
            // nTimes times TIMEOUT_TCP_CONNECT, giving 1x and then 2x.
            for (int nTimes = 0; nTimes < 2;) {
                nTimes++;
                
                if (mTcp.connect(destAddr, destPort, nTimes * EvNetworkConst.TIMEOUT_TCP_CONNECT, EvNetworkConst.TIMEOUT_RECV) == true) {
                    break;
                }

                if (nTimes==2) {
                    EvLog.e("网络连接失败 " + destAddr);
                    // After failing, mTcp holds an unconnected EvTcp and the old address is left
                    // unchanged, so the next call retries the connection.
                    return false;
                }
            }

            // A new receive thread is started for each new connection. The old address is recorded
            // only after success.
            onNetworkEvent(START_THREAD);
            mOldDestAddr = destAddr;
            mOldDestPort = destPort;
        }

        return ret;
    }

    /**
     * Takes either the START_THREAD marker alone or a NetEvent followed by a ResultPacket, which
     * is forwarded to the listener.
     */
    protected void onNetworkEvent(Object... values) {
        if (values.length == 0) {
            return;
        }
        
        // A NetEvent never equals the String marker, so listener events always fall through to the
        // else branch.
        if (values[0].equals(START_THREAD)) {
            mRecvThread = new TcpRecvThread();
            mRecvThread.setTcp(mTcp);
            mRecvThread.setRecvQueue(mRecvQueue);
            mRecvThread.setThreadName(mThreadName);
            mRecvThread.setWaitQueue(mWaitQueue);
            mRecvThread.startThread();
            
            if (mTcpWaitRecvThread != null) {
                // Keeps the wait-receive thread pointed at the current socket after each
                // reconnect.
                mTcpWaitRecvThread.setTcp(mTcp);
            }

        } else {

            if (mNetworkListener != null) {
                mNetworkListener.onNetworkEvent((NetEvent)values[0], (ResultPacket)values[1]);
            }
        }
    }

    /**
     * Reports a fixed -1 error that echoes the packet's identifiers to the listener, then takes
     * the packet out of the wait queue.
     */
    private void onNetworkFailedInfo(NetEvent event, NetSendPacket packet) {
        ResultPacket res = new ResultPacket();
        
        res.mErrorCode = -1;
        res.mErrorMsg = EvNetworkConst.getDefaultNetErrorMsg();
        res.mSessionID = packet.mSessionID;
        res.mExObject = packet.mExObject;
        res.mUserInfo = packet.mUserInfo;
        res.mXmlInfo = null;
        res.mMsgID = packet.mMsgID;
        res.mRetID = packet.mRetID;

        onNetworkEvent(event, res);
        
        mWaitQueue.remove(packet);
    }
    
    @Override
    public void run() {
        // Counts consecutive poll timeouts while the network is up, and resets to 0 when a real
        // packet arrives.
        int nNullPackets = 0;
        
        if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
            EvLog.v(mThreadName + " start running");
        }
        
        if (mWaitQueue == null || mSendQueue == null) {
            String msg = "can not start,mWaitQueue or mSendQueue is null";
            if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                EvLog.e(tag, mThreadName+":"+msg);
            }
            return;
        }

        // An InterruptedException from poll is only printed, so the loop keeps running until
        // mCancel is set.
        while (mCancel == false) {
            try {
                NetSendPacket packet = mSendQueue.poll(EvNetworkConst.TIMEOUT_TAKEPACKAGE, TimeUnit.SECONDS);
                // A cache hit has already been answered through mRecvQueue. handleRequestWithCache
                // returns false for a null packet, so timeouts carry on below.
                if (!handleRequestWithCache(packet)) {
                    if (!NetState.getInstance().isConnected()) {
                        // Offline, cacheable packets get a failure result; all other packets are
                        // passed over without a reply.
                        handleRequestWhenNotConnected(packet);
                        continue;
                    }
                    if (packet == null) {
                        nNullPackets++; // 空包计数连续超过5次，认为链接已经断开了
                        // The fifth consecutive empty poll closes a live socket (count greater
                        // than 4), which forces the next send to reconnect.
                        if (mTcp != null && mTcp.isConnect() && nNullPackets > 4) {
                            mTcp.disConnect();
                            nNullPackets = 0;
                        }
                        continue;
                    }
                    nNullPackets = 0;
                    
                    //非法的包，通知失败，待优化
                    if (packet.mPackErrNo != 0) {
                    // Packets built without a template carry mPackErrNo 1 from generateNetPacket
                    // and are reported as send failures without a send attempt.
                    onNetworkFailedInfo(NetEvent.NET_SEND_FAILED, packet);
                    continue;
                    }
                    
                    String addr;
                    int nPort;
                    // The packet's own destination is used only when both its address and port are
                    // set; otherwise the thread-wide destination applies.
                    if (packet.mDestAddr != null && packet.mDestPort != 0) {
                        addr = packet.mDestAddr;
                        nPort = packet.mDestPort;
                    } else {
                        addr = mDestAddr;
                        nPort = mDestPort;
                    }
                    
                    //对IP地址进行净化处理
                    addr = getIpAddrWithoutZero(addr);
                    
                    if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                        EvLog.v(tag, mThreadName+":connect to "+addr+" port="+nPort);
                    }
                    
                    int ret = 0;
                    // Each pass consumes one resend; a result of 0 or above means the packet was
                    // sent or failure was already reported, so the loop stops.
                    do {
                        // sendPacketByTcp also decrements mResendTimes after a connect failure, so
                        // each failed connect pass uses two resends. For example, starting at 3
                        // and failing to connect: 3 becomes 2, then 1, and the call returns -1;
                        // the next pass takes it to 0 and then -1, and the failure is reported.
                        packet.mResendTimes--;
                        if (mCheckTransmitByDCFlagEnable && EvAppState.getInstance().getStbState().isNeedTransmitByDC())
                        {
                            // The relay always makes exactly one attempt; it reports its own
                            // outcome to the listener and its return value is not used.
                            sendPacketTransmitByDC(packet);
                            break;
                        }
                        else
                        {
                            ret = sendPacketByTcp(packet, addr, nPort);
                            if (ret >= 0)
                            {
                                //已发送或失败已通知，跳出循环，不需要继续发送
                                break;
                            }
                        }
                    } while (packet.mResendTimes > 0);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 
     * @return 失败已通知返回1，连接或发送失败待重试返回-1，其余返回0
     */
    private int sendPacketByTcp(NetSendPacket packet,String addr,int port)
    {
    	// Returns 1 when failure was reported to the listener, -1 when the connect or send failed
    	// but resends remain, and 0 otherwise.
    	int ret = 0;

        boolean isSucc = connectIfDestChanged(addr, port);

        if (!isSucc) {
            if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                EvLog.e(tag, mThreadName+":连接失败");
            }
            // This is the second decrement of the pass after a connect failure; the first is in
            // run.
            packet.mResendTimes--;
            if (packet.mResendTimes <= 0) {
                ret = 1;
                onNetworkFailedInfo(NetEvent.NET_CONNECT_FAILED, packet);
            }
            else
            {
            	ret = -1;
            }
        } else {
            int len = 0;

            if (mIsDcThread) {
                // Only the data-centre thread stamps the current validation code into the packet
                // header before sending.
                packet.mXmlInfo.setHeadAttribute("validatecode", EvAppState.getInstance().getValidCode());
            }
            packet.mPushTime = EvTimeUtil.getCurrentTimeMillis();
            
            // The packet is queued as waiting before the socket write, so it is already in
            // mWaitQueue when the receive thread runs. On a failure that leaves resends, it stays
            // there while the next pass queues it again.
            mWaitQueue.add(packet);
            long sendStartTime = System.currentTimeMillis();
            // A length of zero or less counts as a failed send.
            len = mTcp.sendPacket(packet);
            packet.mSendDataSize = len;
            if (len <= 0) {
                if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                    EvLog.e(tag, mThreadName+":发送失败");
                }
                // Unlike a connect failure, a send failure consumes only the decrement made in
                // run. For example, starting at 1, run takes it to 0 and the failure is reported
                // at once.
                if (packet.mResendTimes <= 0) {
                    ret = 1;
                    onNetworkFailedInfo(NetEvent.NET_SEND_FAILED, packet);
                } else {
                    ret = -1;
                }

            } else {
                // 协议统计
                StatisticLog.onTcpSendEvent(System.currentTimeMillis()-sendStartTime, packet.mMsgID);
                if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                    EvLog.v("发送成功");
                }
            }
        }
        return ret;
    }
    
    /**
     * Builds a packet from the message template for request.mMsgID and copies the request's
     * options onto it. This method may add companycode to request.mRequestMap, so it changes the
     * caller's request.
     */
    private NetSendPacket generateNetPacket(RequestParam request) {

        NetSendPacket packet = MsgPacker.getInstance().getBasePacket(request.mMsgID);

        // 无法创建模板的包，均构造为非法的包，在发送的时候会处理这部分包
        if (packet == null) {
            packet = new NetSendPacket();
            packet.mMsgID = request.mMsgID;
            // The packet is marked invalid instead of returned as null; run later reports it as
            // NET_SEND_FAILED.
            packet.mPackErrNo = 1;
        }

        // 填充包体数据
        if (EvAppState.getInstance().getStbState().isBindRoom()
                && !EvAppState.getInstance().getStbState().isDemoShowing()) {
            // An existing companycode is never overwritten, so getHttpSendPacket's own value
            // survives.
            if (!request.mRequestMap.containsKey("companycode")) {
                request.mRequestMap.put("companycode", EvAppState.getInstance()
                        .getStbState().getCompanyCode());
            }
        }

        packet.mEnableCacheData = request.mEnableCacheData;
        packet.mCacheDuration = request.mCacheDuration;
        packet.mExObject = request.exMsg;
        packet.mUserInfo = request.mUserInfo;
        packet.mForceTimeout = request.mForceTimeout;

        if (packet.mMsgID.equalsIgnoreCase("D000")) {
            // D000 packets get the HTTP access URL as their destination address.
            packet.mDestAddr = EvNetworkConst.getHttpAccessUrl();
        }

        // Template packets without XML go out with no body, records or record list.
        if (packet.mXmlInfo != null) {
            packet.mXmlInfo.setBodyAttribute(request.mRequestMap);
            // 填充records节点数据
            packet.mXmlInfo.setRecordsAttribute(request.mStbRecordsMap);
            // 增量更新时本地查询的records节点数据
            if (request.mParamDataList != null && request.mParamDataList.size() > 0) {
                for (Map<String, String> param : request.mParamDataList) {
                    packet.mXmlInfo.addRecordList(param);
                }
            }
        }

        return packet;
    }
    
    /**
     * Wraps the TCP packet's text, without its header, into the protocoldata field of a D998
     * request. The NetSendPacket created first is discarded and replaced by the generated packet.
     */
    private NetSendPacket getHttpSendPacket(NetSendPacket tcpSendPacket){
        NetSendPacket httpSendPacket = new NetSendPacket();
        RequestParam request = new RequestParam();
        request.mMsgID = "D998";
        request.mRequestMap.put("companycode", EvAppState.getInstance().getStbState().getCompanyCode());
        request.mRequestMap.put("protocoldata", tcpSendPacket.getPacketStringWithoutKMHeader());
        
        
        httpSendPacket = generateNetPacket(request);
        
        return httpSendPacket;
    }
    
    private int sendPacketTransmitByDC(NetSendPacket tcpSendPacket){
    	int ret = 0;
        NetSendPacket httpPacket = getHttpSendPacket(tcpSendPacket);
        
        // Gives the relayed HTTP request its own receive timeout of 16 instead of the template
        // value.
        httpPacket.mRecvTimeout = 16;
        
        //统计转发到数据中心的时间
        
        NetEvent rspEvent = NetEvent.NET_COMMU_SUCC;
        ResultPacket outputPacket = null;
        long startTime = System.currentTimeMillis();;
        if(CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE){
            EvLog.i(tag,"start:"+startTime);
        }
        // A synchronous call, so the send thread blocks here and no other queued packet is sent
        // until the reply or the timeout.
        ResultPacket rsp = mHttpSendCore.syncSendPacket(httpPacket);
        
        if(CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE){
            EvLog.i(tag,"using time:"+(System.currentTimeMillis()-startTime));
        }
        
        // When the HTTP reply carries XML, the event stays NET_COMMU_SUCC even if the relayed
        // payload is empty; only the error code of -1 marks that case.
        if(rsp!=null && rsp.mXmlInfo!=null){
            // The TCP-format reply is nested as a string in the resultprotocoldata body attribute
            // and is parsed as a separate XML document.
            String str = rsp.mXmlInfo.getBodyAttribute("resultprotocoldata");
            outputPacket = new ResultPacket();
            XmlParseHelper parser = new XmlParseHelper();
            boolean isSucc = true;
            if(EvStringUtil.isEmpty(str)){
                isSucc = false;
            }else{
                parser.readXmlString(str);
            }
            
            if (isSucc) {
                try {
                    outputPacket.mErrorCode = Integer.valueOf(parser.getErrorCode());
                }catch(NumberFormatException e){
                    // A non-numeric error code in the relayed reply is reported as -1, but the
                    // rest of the reply is still copied.
                    outputPacket.mErrorCode = -1;
                }
                outputPacket.mErrorMsg = parser.getErrorMsg();
                outputPacket.mRetID = parser.getPacketRetMsg();
                outputPacket.mSessionID = parser.getPacketSessionID();
                outputPacket.mXmlInfo = parser.getPacketInfo();
                outputPacket.mResponseMsg = str;
                outputPacket.mMsgID = tcpSendPacket.mMsgID;
                
                outputPacket.mExObject = tcpSendPacket.mExObject;
                outputPacket.mUserInfo = tcpSendPacket.mUserInfo;
                                
            } else {
                // This replaces the ResultPacket created above with a new default failure result.
                outputPacket = new ResultPacket();

                outputPacket.mErrorCode = -1;
                outputPacket.mErrorMsg = EvNetworkConst.getDefaultNetErrorMsg();
                outputPacket.mUserInfo = tcpSendPacket.mUserInfo;
                outputPacket.mExObject = tcpSendPacket.mExObject;
                outputPacket.mRetID = tcpSendPacket.mRetID;
                outputPacket.mSessionID = tcpSendPacket.mSessionID;
                outputPacket.mMsgID = tcpSendPacket.mMsgID;
                outputPacket.mXmlInfo = null;
            }
        }
        else{

            rspEvent = NetEvent.NET_RECV_FAILED;

            outputPacket = new ResultPacket();

            // With no HTTP reply at all, the code is -1 and the message is the default one;
            // otherwise the HTTP layer's error code and message are passed on.
            outputPacket.mErrorCode = (rsp != null ? rsp.mErrorCode : -1);
            outputPacket.mErrorMsg = (rsp != null ? rsp.mErrorMsg :
                EvNetworkConst.getDefaultNetErrorMsg());
            outputPacket.mUserInfo = tcpSendPacket.mUserInfo;
            outputPacket.mExObject = tcpSendPacket.mExObject;
            outputPacket.mRetID = tcpSendPacket.mRetID;
            outputPacket.mSessionID = tcpSendPacket.mSessionID;
            outputPacket.mMsgID = tcpSendPacket.mMsgID;
            outputPacket.mXmlInfo = null;
                

        }
        
        if(mNetworkListener != null)
        {
            // Relayed results go straight to the listener instead of mRecvQueue, so the receive
            // thread never sees them.
            mNetworkListener.onNetworkEvent(rspEvent, outputPacket);
        }
        

        // Always returns 0.
        return ret;
    }

    private boolean checkIpAddr(String ipD, String ipS) {
        boolean areEqual = false;
        if (ipD != null && ipS != null && ipD.length() > 0 && ipS.length() > 0) {
            String ipValidD = getIpAddrWithoutZero(ipD);
            String ipValidS = getIpAddrWithoutZero(ipS);
            areEqual =ipValidD.equals(ipValidS);
        }
        return areEqual;
    }
    
    /**
     * 过滤IP地址是多余的0
     * @param ipSrc 需要处理的IP地址，IP地址应该以“.”分割，如“192.168.22.34”
     * @return 返回处理后的IP地址
     */
    private String getIpAddrWithoutZero(String ipSrc)
    {
        // Returns null for null or empty input, because the block below is then skipped.
        String ipValid = null;
        
        if (ipSrc != null && ipSrc.length() > 0) {
            String ipPars[] = ipSrc.split("\\.");
            ipValid = "127.0.0.1";
            try {
                int tmpValue = 0;
                tmpValue = Integer.valueOf(ipPars[0]);
                String ipD1 = String.valueOf(tmpValue);
                tmpValue = Integer.valueOf(ipPars[1]);
                String ipD2 = String.valueOf(tmpValue);
                tmpValue = Integer.valueOf(ipPars[2]);
                String ipD3 = String.valueOf(tmpValue);
                tmpValue = Integer.valueOf(ipPars[3]);
                String ipD4 = String.valueOf(tmpValue);
                ipValid = String.format("%s.%s.%s.%s", ipD1, ipD2, ipD3, ipD4);
            } catch(Exception e) {
                ipValid = "127.0.0.1";
            }
        }
        
        return ipValid;
    }

    /**
     * Returns whatever mSendQueue.add returns, or false for a null packet.
     */
    public boolean sendPacket(NetSendPacket packet) {
        boolean ret = true;
        if (mSendQueue != null && packet != null) {
            ret = mSendQueue.add(packet);
        } else {
            EvLog.e(tag, "mSendQueue or packet is null");
            ret = false;
        }
        return ret;
    }

    /**
     * Uses push instead of add; its result is not checked, so true is returned for any non-null
     * packet.
     */
    public boolean sendPacketAtOnce(NetSendPacket packet) {
        boolean ret = true;
        if (mSendQueue != null && packet != null) {
            mSendQueue.push(packet);
        } else {
            EvLog.e(tag, "mSendQueue or packet is null");
            ret = false;
        }
        return ret;
    }
    
    /**
     * Only packets with caching enabled get a reply; it carries error code -1 and the packet's
     * identifiers, and goes into mRecvQueue.
     */
    private void handleRequestWhenNotConnected(NetSendPacket packet) {
        // 无网络时，对启用缓存的请求返回失败结果
        if (packet != null && packet.mEnableCacheData) {
            ResultPacket rsp = new ResultPacket();
            rsp.mErrorCode = -1;
            rsp.mErrorMsg = EvNetworkConst.getDefaultNetErrorMsg();
            rsp.mUserInfo = packet.mUserInfo;
            rsp.mExObject = packet.mExObject;
            rsp.mRetID = packet.mRetID;
            rsp.mSessionID = packet.mSessionID;
            rsp.mMsgID = packet.mMsgID;
            rsp.mXmlInfo = null;

            if (mRecvQueue != null) {
                try {
                    mRecvQueue.put(rsp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } 
    }

    /**
     * 本地查询数据
     */
    private boolean handleRequestWithCache(NetSendPacket packet) {
        boolean ret = false;
        if (packet != null && packet.mEnableCacheData) {
            // The request's full XML text is stored on the packet and used, with mCacheDuration,
            // as the cache lookup key.
            packet.mRequestMsg = packet.mXmlInfo.toString();
            CacheResponse cr = DataCache.getProtocolResponseMsg(packet.mRequestMsg, packet.mCacheDuration);
            if (cr != null) {
                ResultPacket rsp = new ResultPacket();
                XmlParseHelper parser = new XmlParseHelper();
                if (parser.readXmlString(cr.responseMsg)) {
                    try {
                        rsp.mErrorCode = Integer.valueOf(parser.getErrorCode());
                    }catch(NumberFormatException e){
                        // A cached reply with a non-numeric error code is treated as a cache miss,
                        // and the packet goes to the network.
                        return ret;
                    }
                    rsp.mErrorMsg = parser.getErrorMsg();
                    rsp.mRetID = parser.getPacketRetMsg();
                    rsp.mSessionID = parser.getPacketSessionID();
                    rsp.mXmlInfo = parser.getPacketInfo();
                    rsp.mMsgID = packet.mMsgID;
                    rsp.mExObject = packet.mExObject;
                    rsp.mUserInfo = packet.mUserInfo;
                    // Marks the result as coming from the cache and copies the time the cache
                    // entry was last updated.
                    rsp.mIsCacheResponse = true;
                    rsp.mCacheUpdateTime = cr.cacheUpdateTime;
                    if (mRecvQueue != null) {
                        try {
                            mRecvQueue.put(rsp);
                        }catch(InterruptedException e) {
                            e.printStackTrace();

                            EvLog.e(tag, mThreadName+": put 数据失败");
                        }
                    } 
                    // Returns true once the reply is parsed, even if mRecvQueue is null or the put
                    // was interrupted, so the request is not sent over the network.
                    ret = true;
                }
            }            
        }
        return ret;
    }
}
