/*
 * Sends a NetSendPacket and blocks until its reply is read and parsed, using one EvTcp held by a
 * singleton. sendPacket works through a local queue. This lets it insert a D000 validate-code
 * request ahead of a data-center request that comes back with error -99, then resend the original
 * once. Every connect, send or receive failure uses up the packet's mResendTimes. When none are
 * left, a ResultPacket with error code 0xFFFFF is returned.
 */
package com.cynonex.common.net;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.INetworkListener.NetEvent;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.xml.MsgPacker;
import com.cynonex.common.xml.PacketInfo;
import com.cynonex.common.xml.XmlParseHelper;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 同步发送数据包并等待返回结果
 */
public class TcpSyncCommu {
    private static TcpSyncCommu mSyncCommu = null;

    private String mTag = "TcpSyncSendThread";
    private EvTcp mTcp = null;
    private String mDestAddr = null;
    private int mDestPort = 0;
    private String mOldDestAddr = null;
    private int mOldDestPort = 0;

    private boolean mReconnetFlag = false;

    private TcpSyncCommu() {
        mTcp = new EvTcp();
    }

    public synchronized static TcpSyncCommu getInstance() {
        if (mSyncCommu == null) {
            mSyncCommu = new TcpSyncCommu();
        }
        return mSyncCommu;
    }

    public synchronized void destroyInstance() {
        mSyncCommu = null;
    }

    private void stopSocket() {
        if (mTcp != null) {
            mTcp.disConnect();
        }
        mTcp = null;
    }

    public void setReconnectFlag() {
        mReconnetFlag = true;
    }

    //return true-链接成功；false-链接失败
    private boolean connectIfDestChanged(String destAddr, int destPort) {
        if (!checkIpAddr(destAddr, mOldDestAddr)
                || (destPort != mOldDestPort)
                || (mTcp == null ||!mTcp.isConnect()) || mReconnetFlag) {
            if (mReconnetFlag){
                mReconnetFlag = false;
            }
            stopSocket();
            mTcp = new EvTcp();
            int nTimes = 2;//连接失败重试次数
            while (nTimes > 0) {
                --nTimes;
                boolean bConnectRet = mTcp.connect(destAddr, destPort, (nTimes+1)* 8,8);
                if (bConnectRet) {
                    break;
                }else{
                    if(nTimes == 0){
                        EvLog.e("网络连接失败 " + destAddr);
                        return false;
                    }
                }
            }
            mOldDestAddr = destAddr;
            mOldDestPort = destPort;
        }
        return true;
    }


    /**
     * Builds a failure reply with error code 0xFFFFF. A null packet is allowed, and mXmlInfo is an
     * empty PacketInfo rather than null, so callers can query it.
     */
    private ResultPacket onNetworkFailedInfo(NetEvent event, NetSendPacket sendPacket) {
        ResultPacket failedPacket = new ResultPacket();
        failedPacket.mErrorCode = 0xFFFFF;
        failedPacket.mErrorMsg = "网络通信失败";
        if(sendPacket != null){
            failedPacket.mSessionID = sendPacket.mSessionID;
            failedPacket.mExObject = sendPacket.mExObject;
            failedPacket.mUserInfo = sendPacket.mUserInfo;
            failedPacket.mMsgID = sendPacket.mMsgID;
            failedPacket.mRetID = sendPacket.mRetID;
        }
        failedPacket.mXmlInfo = new PacketInfo();
        return failedPacket;
    }

    public ResultPacket sendPacket(NetSendPacket packet, boolean isDCResquest) {
        ResultPacket returnPacket = null;
        if(packet == null){
            EvLog.e("发送包组包失败");
            returnPacket = onNetworkFailedInfo(NetEvent.NET_SEND_FAILED, packet);
            return returnPacket;
        }
        // Set once a D000 request has been queued, so a second -99 reply ends the exchange instead
        // of requesting a code again.
        boolean needReq = false;
        ConcurrentLinkedQueue<NetSendPacket> sendQueue = new ConcurrentLinkedQueue<NetSendPacket>();;
        sendQueue.add(packet);
        while(!sendQueue.isEmpty()){
            NetSendPacket sendPacket = sendQueue.poll();
            String addrString;
            int nPort;
            // A packet's own address is used only when both its address and port are set;
            // otherwise mDestAddr and mDestPort apply. The normalization has no fallback: a
            // non-numeric or three-part address throws out of sendPacket, and a null address stays
            // null.
            if(sendPacket.mDestAddr == null
                    || sendPacket.mDestPort == 0){//数据发送包地址为null
                addrString = mDestAddr;//本地数据地址
                nPort = mDestPort;//本地端口
            }else{
                addrString = sendPacket.mDestAddr;
                nPort = sendPacket.mDestPort;
            }
            //地址处理
            addrString = getIpAddrWithoutZero(addrString);
            EvLog.v(mTag, "connect to " + addrString + " port=" + nPort);
            //收发
            do {
                // Connect, send and receive failures share one budget. Each failure with
                // mResendTimes above 0 decrements it and retries; a failure at 0 returns the
                // failure packet, so mResendTimes=2 allows three attempts in all. The count never
                // drops below 0, so the loop ends only through return or break.
                boolean bRet = connectIfDestChanged(addrString, nPort);
                if (!bRet) {
                    EvLog.e(mTag, "连接失败");
                    if(sendPacket.mResendTimes <= 0){
                        // Failures are built from the caller's packet, not sendPacket, so a
                        // failure during the D000 exchange still carries the original request's
                        // ids.
                        returnPacket = onNetworkFailedInfo(NetEvent.NET_CONNECT_FAILED, packet);
                        return returnPacket;
                    }
                    --sendPacket.mResendTimes;
                    // continue goes to the while condition, which lets the count reach 0, so the
                    // next failure returns a failure packet rather than null.
                    continue;
                }
                //发送数据中心检查激活码
                if(isDCResquest){
                    sendPacket.mXmlInfo.setHeadAttribute("validatecode", EvAppState.getInstance().getValidCode());
                }
                boolean sendRet = mTcp.sendPacket(sendPacket);
                if (sendRet) {
                    EvLog.v("发送成功");
                    // A null result means the read returned nothing or the XML did not parse; in
                    // the first case recvResultPacket disconnects mTcp before the retry.
                    returnPacket = recvResultPacket();
                    if(returnPacket == null){
                        if(sendPacket.mResendTimes <= 0){
                            returnPacket = onNetworkFailedInfo(NetEvent.NET_RECV_FAILED, packet);
                            return returnPacket;
                        }
                        --sendPacket.mResendTimes;
                    }else{
                        // The reply inherits the request's message id and user objects, so the
                        // D000 check below tests the id of the request that was sent. Outside
                        // data-center mode, the reply is returned at once, whatever its error
                        // code.
                        returnPacket.mMsgID = sendPacket.mMsgID;
                        returnPacket.mExObject = sendPacket.mExObject;
                        returnPacket.mUserInfo = sendPacket.mUserInfo;
                        if(isDCResquest){
                            // A successful D000 reply stores the new validate code and data-center
                            // IP in EvAppState, then breaks to the next queued packet. In the -99
                            // flow that packet is the original request, whose header then gets the
                            // new code.
                            if(returnPacket.mMsgID.equals("D000")){
                                if(returnPacket.mErrorCode != 0){
                                    returnPacket = onNetworkFailedInfo(NetEvent.NET_RECV_FAILED, packet);
                                    return returnPacket;
                                }
                                String validateCode = returnPacket.mXmlInfo.getBodyAttribute("validatecode");
                                String dcIP = returnPacket.mXmlInfo.getBodyAttribute("serverip");
                                EvAppState.getInstance().setValidCode(validateCode);
                                EvAppState.getInstance().setDCIP(dcIP);
                                break;
                            }
                            // Only error -99 triggers the validate-code exchange. Any other reply,
                            // or a second -99, ends this packet, and sendPacket returns it once
                            // the queue is empty.
                            if(returnPacket.mErrorCode != -99){
                                break;
                            }
                            if(needReq){//如果已经发过一次需要激活的请求，但是还失败则退出
                                break;
                            }
                            // Queues a D000 request to the main data-center IP on port 9389,
                            // followed by the original packet. The original is resent with
                            // whatever mResendTimes it has left.
                            RequestParam param = new RequestParam();
                            param.mMsgID = "D000";
                            NetSendPacket validateCodepacket= MsgPacker.getInstance().getBasePacket(param.mMsgID);
                            if(validateCodepacket == null){
                                returnPacket = onNetworkFailedInfo(NetEvent.NET_SEND_FAILED, packet);
                                return returnPacket;
                            }
                            validateCodepacket.mExObject = param.exMsg;
                            validateCodepacket.mUserInfo = param.mUserInfo;
                            validateCodepacket.mXmlInfo.setBodyAttribute(param.mRequestMap);
                            validateCodepacket.mDestAddr = EvAppState.getInstance().getMainDCIP();
                            validateCodepacket.mDestPort = 9389;
                            sendQueue.add(validateCodepacket);
                            sendQueue.add(sendPacket);
                            needReq = true;
                            break;
                        }
                        return returnPacket;
                    }

                }else{
                    EvLog.e(mTag, "发送失败");
                    if (sendPacket.mResendTimes <= 0) {
                        returnPacket = onNetworkFailedInfo(NetEvent.NET_SEND_FAILED, packet);
                        return returnPacket;
                    }
                    --sendPacket.mResendTimes;
                }
            }while(sendPacket.mResendTimes >= 0);
        }
        // Reached once the queue is empty after a data-center reply; returns that last reply.
        return returnPacket;
    }


    private boolean checkIpAddr(String src, String dst) {
        boolean bRet = false;
        do {
            if (src == null || dst == null || !(src.length() > 0)
                    || !(dst.length() > 0)) {
                EvLog.v("return false");
                break;
            }
            String ip1 = getIpAddrWithoutZero(src);
            String ip2 = getIpAddrWithoutZero(dst);
            EvLog.v("ip1=" + ip1 + ",ip2=" + ip2);
            bRet = ip1.equals(ip2);
        } while (false);
        return bRet;
    }

    //去掉IP各段的前导零
    private String getIpAddrWithoutZero(String ipSrc) {
        String sRet = null;
        do {
            if (ipSrc == null || ipSrc.length() <= 0)
                break;
            String[] ip = ipSrc.split("\\.");
            ip[0] = String.valueOf(Integer.valueOf(ip[0]));
            ip[1] = String.valueOf(Integer.valueOf(ip[1]));
            ip[2] = String.valueOf(Integer.valueOf(ip[2]));
            ip[3] = String.valueOf(Integer.valueOf(ip[3]));
            sRet = String.format("%s.%s.%s.%s", ip[0], ip[1], ip[2],ip[3]);

        } while (false);
        return sRet;
    }
    /**
     * Reads one reply string from mTcp. A null string disconnects and yields null, a parse failure
     * yields null, and a non-numeric error code becomes -1.
     */
    private ResultPacket recvResultPacket() {
        //recv packet
        ResultPacket resultPacket = null;
        String resultString = mTcp.recvPacketString();
        if (null == resultString) {
            mTcp.disConnect();
            EvLog.e("recv disconnect");
        } else {
            resultPacket  = new ResultPacket();
            XmlParseHelper parser = new XmlParseHelper();
            boolean bRet = parser.reasXmlString(resultString);
            if (bRet) {
                try {
                    resultPacket.mErrorCode = Integer.valueOf(parser.getErrorCode());
                } catch (NumberFormatException exception) {
                    resultPacket.mErrorCode = -0x01;
                }
                resultPacket.mErrorMsg = parser.getErrorMsg();
                resultPacket.mRetID = parser.getPacketRetMsg();
                resultPacket.mSessionID = parser.getPacketSessionID();
                resultPacket.mXmlInfo = parser.getPacketInfo();
            } else {
                resultPacket = null;
            }
        }
        return resultPacket;
    }
}
