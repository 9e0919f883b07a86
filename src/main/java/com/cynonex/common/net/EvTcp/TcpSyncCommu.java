/*
 * Sends one request packet at a time over a shared TCP connection and blocks until the XML reply
 * is parsed into a ResultPacket. sendPacket drives the flow: it first asks handleRequestWithCache
 * for a cached reply, then connectIfDestChanged reconnects mTcp when the destination or connection
 * state requires it, and recvResultPacket reads and parses the answer. Each failure uses up one of
 * the packet's mResendTimes. For DC requests, a validate code is added to the header, a D000 reply
 * stores a new code and server IP, and a -99 reply triggers one D000 refresh before the request is
 * resent. The singleton's connection fields are shared across calls without locking.
 */
package com.cynonex.common.net.EvTcp;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.INetworkListener;
import com.cynonex.common.StatisticLog.NetworkStatisticCache;
import com.cynonex.common.net.CacheResponse;
import com.cynonex.common.net.DataCache;
import com.cynonex.common.net.EvHttp.HttpSendCore;
import com.cynonex.common.net.EvNetworkConst;
import com.cynonex.common.net.Format.Xml.XmlParseHelper;
import com.cynonex.common.net.Msg.MsgPacker;
import com.cynonex.common.net.NetEventOpt.NetEventProxy;
import com.cynonex.common.net.NetSendPacket;
import com.cynonex.common.net.PacketInfo;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.CommonLogUtil;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvTimeUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TcpSyncCommu
{
    private static TcpSyncCommu mSyncCommu = null;
    private String              mTag    = "TcpSyncSendThread";
    /**
     * Connection used by every send; it is replaced with a new EvTcp on each reconnect and set to
     * null by stopSocket.
     */
    private EvTcp               mTcp    = null;

    private HttpSendCore        mHttpSendCore = null;
    /**
     * Fallback destination, used when a packet does not carry both an address and a port of its
     * own.
     */
    private String              mDestAddr = null;
    private int                 mDestPort = 0;
    /**
     * Destination of the last successful connect; connectIfDestChanged compares against it to
     * decide whether mTcp can be reused.
     */
    private String              mOldDestAddr = null;
    private int                 mOldDestPort = 0;

    /**
     * Set by setReconnectFlag to force a fresh connection on the next send, and cleared once that
     * reconnect starts.
     */
    private boolean             mReconnetFlag = false;

    private TcpSyncCommu()
    {
        mTcp = new EvTcp();

        mHttpSendCore = new HttpSendCore();
    }

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized TcpSyncCommu getInstance()
    {
        if (null == mSyncCommu)
        {
            mSyncCommu = new TcpSyncCommu();
        }

        return mSyncCommu;
    }

    /**
     * Only drops the static reference; the old instance's connection is not closed. The next
     * getInstance builds a new instance with its own EvTcp and HttpSendCore.
     */
    public synchronized void destroyInstance()
    {
        mSyncCommu = null;
    }

    private void stopSocket( )
    {
        if( mTcp != null )
        {
            mTcp.disConnect();
        }
        mTcp = null;
    }

    public void setReconnectFlag()
    {
    	mReconnetFlag = true;
    }

    /**
     * Reconnects when the normalized address or the port differs from the last successful one,
     * when there is no usable connection, or when a reconnect was requested; otherwise the
     * existing connection is reused. The first call always reconnects, because mOldDestAddr starts
     * null and checkIpAddr returns false for null.
     */
    private boolean connectIfDestChanged( String destAddr,int destPort )
    {
        if( !checkIpAddr(destAddr,mOldDestAddr) ||
                destPort != mOldDestPort ||
                mTcp == null ||
                !mTcp.isConnect() ||
                mReconnetFlag == true )
        {

            if( mReconnetFlag == true )
            {
                mReconnetFlag = false;
            }
            // 两次IP地址不一样或者是端口号不同, 或者socket出问题，要重新连接
            stopSocket();
            mTcp = new EvTcp();

            // Makes up to two attempts, passing a connect timeout of 3 and then 6, with a receive
            // timeout of 8, to EvTcp.connect. After the second failure it returns false, leaving
            // the old destination unchanged so the next call tries again.
            for ( int nTimes = 0; nTimes < 2; nTimes++ )
            {
                if ( mTcp.connect( destAddr, destPort, 3*(nTimes+1), 8 ) )
                {
                    break;
                }

                if ( nTimes == 1 )
                {
                	EvLog.e("网络连接失败 " +destAddr);
                    // 网络连接不上
                	return false;
                }
            }

            mOldDestAddr = destAddr;
            mOldDestPort = destPort;
        }

        return true;
    }


    /**
     * Builds the failure result handed back to callers: error code -1, the default network
     * message, and the identifiers copied from the request when there is one. mXmlInfo holds an
     * empty PacketInfo rather than null.
     */
    private ResultPacket onNetworkFailedInfo( INetworkListener.NetEvent event, NetSendPacket sendPacket )
    {
        ResultPacket recvPacket = new ResultPacket();
        recvPacket.mErrorCode = -1;
        recvPacket.mErrorMsg = EvNetworkConst.getDefaultNetErrorMsg();

        if (sendPacket != null)
        {
            recvPacket.mSessionID = sendPacket.mSessionID;
            recvPacket.mExObject = sendPacket.mExObject;
            recvPacket.mUserInfo = sendPacket.mUserInfo;

            recvPacket.mMsgID = sendPacket.mMsgID;
            recvPacket.mRetID = sendPacket.mRetID;
        }

        recvPacket.mXmlInfo = new PacketInfo();

        return recvPacket;
    }

    /**
     * Works through a local queue that normally holds only srcPacket. When a DC request gets -99,
     * a D000 packet and then the same request are appended, so the code is refreshed before the
     * resend. Non-DC requests return the first reply. DC replies leave the inner loop with break,
     * and the method returns the last reply once the queue is empty. A null srcPacket gives a
     * send-failure packet.
     */
    public ResultPacket sendPacket( NetSendPacket srcPacket, boolean isDCResquest )
    {
        ResultPacket tempRecvPacket = null;

        if( srcPacket != null)
        {
            ConcurrentLinkedQueue<NetSendPacket> queue = new ConcurrentLinkedQueue<NetSendPacket>();
            queue.add( srcPacket );

            // Allows the D000 refresh only once per call, so a request that keeps getting -99 ends
            // after the second reply instead of queueing again.
            boolean bFirstSend = true;

            boolean connectResult = false;
            while(!queue.isEmpty())
            {
                NetSendPacket sendPacket = queue.poll();
                // A cache hit for any queued packet ends the whole call with the cached reply.
                ResultPacket localResultPacket = this.handleRequestWithCache(sendPacket);
                if (localResultPacket != null)
                {
                    return localResultPacket;
                }

                String destAddr, localdestAddr;
                int nPort, localnPort;

                // A packet's own destination is used only when both its address and its port are
                // set; otherwise the instance defaults apply.
                if( sendPacket.mDestAddr != null && sendPacket.mDestPort != 0 )
                {
                    destAddr = sendPacket.mDestAddr;
                    nPort = sendPacket.mDestPort;
                }
                else
                {
                    destAddr = mDestAddr;
                    nPort = mDestPort;
                }

                localdestAddr = getIpAddrWithoutZero( destAddr );

                if(CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
                {
                	EvLog.v(mTag, "connect to "+localdestAddr + " port="+ nPort );
                }


                do
                {
                    // When the app state asks for it, requests whose srcPacket port is 9391 are
                    // forwarded through the DC over HTTP instead of the socket.
                    if( srcPacket.mDestPort == 9391 && EvAppState.getInstance().getStbState().isNeedTransmitByDC() )
                    {
                        tempRecvPacket = sendPacketTransmitByDC( srcPacket );
                        return tempRecvPacket;
                    }
                    localdestAddr = getIpAddrWithoutZero( destAddr );
                    localnPort = nPort;
                    connectResult = connectIfDestChanged(localdestAddr,localnPort);
                    if( !connectResult )
                    {
                    	EvLog.e(mTag, "连接失败");
                        // 连接不成功
                        if( sendPacket.mResendTimes <= 0 )
                        {
                            tempRecvPacket = onNetworkFailedInfo(INetworkListener.NetEvent.NET_CONNECT_FAILED, srcPacket);
                            return tempRecvPacket;
                        }
                        else
                        {
                            // Each connect failure uses up one resend; a connect-failure packet is
                            // returned when the count reaches 0.
                            sendPacket.mResendTimes--;
                            if( sendPacket.mResendTimes <= 0 )
                            {
                                return onNetworkFailedInfo(INetworkListener.NetEvent.NET_CONNECT_FAILED, srcPacket);
                            }
                        }
                    }
                    else
                    {
                        if (isDCResquest)
                        {
                            // The validate code is read from app state on every attempt, so a
                            // request resent after a D000 refresh carries the new code.
                            sendPacket.mXmlInfo.setHeadAttribute("validatecode", EvAppState.getInstance().getValidCode());
                        }

                        int nSendLen = mTcp.sendPacket(sendPacket);
                        sendPacket.mPushTime = EvTimeUtil.getCurrentTimeMillis();
                        sendPacket.mSendDataSize = nSendLen;
                        // A send of zero or fewer bytes uses up one resend. With mResendTimes 2,
                        // one failed send leaves 1 and the loop tries again; a second failure
                        // reaches 0 and returns a send-failure packet.
                        if (nSendLen <= 0)
                        {
                            if(CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
                            {
                            	EvLog.e(mTag, "发送失败");
                            }

                            // 发送失败
                            sendPacket.mResendTimes--;
                            if( sendPacket.mResendTimes <= 0 )
                            {
                                tempRecvPacket = onNetworkFailedInfo(INetworkListener.NetEvent.NET_SEND_FAILED, srcPacket);
                                return tempRecvPacket;
                            }
                        }
                        else
                        {
                            if(CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
                            {
                            	EvLog.v("发送成功");
                            }


                            tempRecvPacket = recvResultPacket();

                            // Timing and size statistics are reported for every attempt that got
                            // as far as sending, with receiveSize 0 when no reply could be parsed.
                            NetworkStatisticCache.NTSData data = new NetworkStatisticCache.NTSData();
                            data.msgId = sendPacket.mMsgID;
                            data.sendTime = sendPacket.mPushTime;
                            data.receiveTime = EvTimeUtil.getCurrentTimeMillis();
                            data.sendSize = sendPacket.mSendDataSize;
                            data.destType = "STB";
                            data.netType = NetworkStatisticCache.getNetType();
                            if (tempRecvPacket != null)
                            {
                                data.receiveSize = tempRecvPacket.dataSize;
                                NetEventProxy.updateNetMsg(tempRecvPacket, data);

                                // The reply's message id is overwritten with the sent packet's id,
                                // so the D000 check below matches on what was sent.
                                tempRecvPacket.mMsgID = sendPacket.mMsgID;
                                tempRecvPacket.mExObject = sendPacket.mExObject;
                                tempRecvPacket.mUserInfo = sendPacket.mUserInfo;
                                if (isDCResquest)
                                {
                                    // A D000 reply updates the validate code and DC server IP
                                    // stored in app state. break then returns to the queue, so the
                                    // request queued behind it is resent.
                                    if (tempRecvPacket.mMsgID.equals("D000"))
                                    {
                                        if( tempRecvPacket.mErrorCode == 0 )
                                        {
                                            String validCode = tempRecvPacket.mXmlInfo.getBodyAttribute("validatecode");
                                            String sIP = tempRecvPacket.mXmlInfo.getBodyAttribute("serverip");
                                            EvAppState.getInstance().setValidCode(validCode);
                                            EvAppState.getInstance().setDCIP(sIP);


                                        }
                                        else
                                        {
                                            tempRecvPacket = onNetworkFailedInfo(INetworkListener.NetEvent.NET_RECV_FAILED, srcPacket);
                                            return tempRecvPacket;
                                        }
                                        break;
                                    }
                                    else
                                    {
                                        // On the first -99, a D000 refresh aimed at the main DC IP
                                        // on port 9389 is queued, followed by the same request
                                        // again.
                                        if( tempRecvPacket.mErrorCode == -99 && bFirstSend)
                                        {
                                            // 校验码失效时先重新获取校验码，再重发原请求
                                            RequestParam param = new RequestParam();
                                            param.mMsgID = "D000";
                                            NetSendPacket validateCodepacket = MsgPacker.getInstance().getBasePacket( param.mMsgID );
                                            if( validateCodepacket == null )
                                            {
                                                return onNetworkFailedInfo(INetworkListener.NetEvent.NET_SEND_FAILED, srcPacket);
                                            }

                                            validateCodepacket.mExObject = param.exMsg;
                                            validateCodepacket.mUserInfo = param.mUserInfo;
                                            validateCodepacket.mXmlInfo.setBodyAttribute(param.mRequestMap);
                                            validateCodepacket.mDestAddr = EvAppState.getInstance().getMainDCIP();
                                            validateCodepacket.mDestPort = 9389;
                                            queue.add(validateCodepacket);
                                            queue.add(sendPacket);
                                            bFirstSend = false;
                                        }

                                        // Any other DC reply, including a repeated -99, leaves the
                                        // retry loop; if the queue is now empty, the method
                                        // returns this reply.
                                        break;
                                    }
                                }
                                else
                                {
                                    // Only a fresh successful reply is cached. It is keyed by the
                                    // request XML that handleRequestWithCache stored in
                                    // srcPacket.mRequestMsg.
                                    if (srcPacket.mEnableCacheData)
                                    {
                                        if (tempRecvPacket.mErrorCode == 0)
                                        {
                                            if (!tempRecvPacket.mIsCacheResponse)
                                            {
                                                DataCache.addProtocolCache(srcPacket.mRequestMsg, tempRecvPacket.mResponseMsg);

                                            }
                                        }
                                    }
                                    return tempRecvPacket;
                                }

                            }
                            else
                            {
                                // No parsable reply counts as a receive failure and uses up one
                                // resend.
                                data.receiveSize = 0;
                                NetEventProxy.updateNetMsg(null, data);
                                sendPacket.mResendTimes--;
                                if( sendPacket.mResendTimes <= 0 )
                                {
                                    tempRecvPacket = onNetworkFailedInfo(INetworkListener.NetEvent.NET_RECV_FAILED, srcPacket);
                                    return tempRecvPacket;
                                }
                            }
                        }
                    }
                }while( sendPacket.mResendTimes > 0 );
            }

        }
        else
        {
        	EvLog.e("发送包组包失败");

        	tempRecvPacket = onNetworkFailedInfo(INetworkListener.NetEvent.NET_SEND_FAILED, srcPacket);
        }

        return tempRecvPacket;
    }


    /**
     * Builds a request from a RequestParam, using the template MsgPacker returns for the message
     * id; an unknown id yields a bare packet with mPackErrNo 1. The company code is added to the
     * body only when a room is bound, no demo is showing and the caller did not supply one. D000
     * packets are aimed at the HTTP access URL.
     */
    private NetSendPacket generateNetPacket( RequestParam param )
    {
        NetSendPacket packet = MsgPacker.getInstance().getBasePacket( param.mMsgID );
        if (packet == null)
        {
            packet = new NetSendPacket();
            packet.mMsgID = param.mMsgID;

            // 消息ID错误
            packet.mPackErrNo = 1;
        }
        if (EvAppState .getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing() && !param.mRequestMap.containsKey("companycode"))
        {
            param.mRequestMap.put("companycode", EvAppState.getInstance().getStbState().getCompanyCode());
        }
        packet.mEnableCacheData = param.mEnableCacheData;
        packet.mCacheDuration = param.mCacheDuration;
        packet.mExObject = param.exMsg;
        packet.mUserInfo = param.mUserInfo;
        packet.mForceTimeout = param.mForceTimeout;
        if (packet.mMsgID.equalsIgnoreCase("D000"))
        {
            packet.mDestAddr = EvNetworkConst.getHttpAccessUrl();
        }
        // The body, the record attributes and each record list entry are filled only when the
        // packet carries XML info.
        if( packet.mXmlInfo != null )
        {
            packet.mXmlInfo.setBodyAttribute( param.mRequestMap );
            packet.mXmlInfo.setRecordsAttribute( param.mStbRecordsMap );
            if( param.mParamDataList != null && param.mParamDataList.size() > 0 )
            {
                for (Map<String, String> item : param.mParamDataList )
                {
                    packet.mXmlInfo.addRecordList(item);
                }
            }
        }
        return packet;
    }

    /**
     * Wraps an existing TCP request, as the protocoldata field of a D998 request alongside the
     * company code, so it can be sent over HTTP.
     */
    private NetSendPacket getHttpSendPacket( NetSendPacket tcpPacket )
    {
        NetSendPacket httpPacket = new NetSendPacket();
        RequestParam param = new RequestParam();
        param.mMsgID = "D998";
        param.mRequestMap.put("companycode", EvAppState .getInstance().getStbState().getCompanyCode());
        param.mRequestMap.put("protocoldata", tcpPacket.getPacketStringWithoutKMHeader() );

        httpPacket = generateNetPacket( param );
        return httpPacket;
    }

    /**
     * Sends the wrapped request through HttpSendCore with a receive timeout of 16 and turns the
     * HTTP reply back into a TCP-style ResultPacket. The inner reply is the XML text in the body
     * attribute resultprotocoldata, parsed the same way as socket data. An empty value gives a -1
     * failure. A missing HTTP reply or missing XML info gives the HTTP error code and message, or
     * -1 and the default message when there is no reply at all.
     */
    private ResultPacket sendPacketTransmitByDC( NetSendPacket tcpSendPacket )
    {
        NetSendPacket httpSendPacket = getHttpSendPacket( tcpSendPacket );

        ResultPacket httpResultPacket = null;
        httpSendPacket.mRecvTimeout = 16;

        ResultPacket tcpResultPacket = null;

        long start = System.currentTimeMillis();
        if(CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
        {
        	EvLog.i("start:" + start);
        }
        httpResultPacket = mHttpSendCore.syncSendPacket( httpSendPacket );

        if(CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
        {
            EvLog.i("gap:" + (System.currentTimeMillis() - start) );
        }

        if (httpResultPacket != null && httpResultPacket.mXmlInfo != null)
        {
            String data = httpResultPacket.mXmlInfo.getBodyAttribute("resultprotocoldata");
            if(CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
            {
            	EvLog.i("data="+data);
            }
            tcpResultPacket = new ResultPacket();
            XmlParseHelper xmlHelper = new XmlParseHelper();

            boolean isSucc = true;
            if ( EvStringUtil.isEmpty(data) )
            {
                isSucc = false;
            }
            else
            {
                xmlHelper.readXmlString( data );
            }

            if(CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
            {
            	EvLog.i("isSucc="+isSucc);
            }

            if (isSucc)
            {

                try
                {
                    tcpResultPacket.mErrorCode = new Integer(xmlHelper.getErrorCode());
                }
                catch (NumberFormatException e)
                {
                    // 错误码非法
                    tcpResultPacket.mErrorCode = -1;
                }

                tcpResultPacket.mErrorMsg = xmlHelper.getErrorMsg();
                tcpResultPacket.mRetID = xmlHelper.getPacketRetMsg();
                tcpResultPacket.mSessionID = xmlHelper.getPacketSessionID();
                tcpResultPacket.mXmlInfo = xmlHelper.getPacketInfo();
                tcpResultPacket.mResponseMsg = data;

                // Identifiers are taken from the original TCP request rather than from the HTTP
                // reply.
                tcpResultPacket.mMsgID = tcpSendPacket.mMsgID;
    	        tcpResultPacket.mExObject = tcpSendPacket.mExObject;
    	        tcpResultPacket.mUserInfo = tcpSendPacket.mUserInfo;
            }
            else
            {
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
        else
        {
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
        return tcpResultPacket;
    }

    private boolean checkIpAddr( String src, String dst )
    {
        if( src == null ||
                dst == null ||
                src.length() <= 0 ||
                dst.length() <= 0 )
        {
            EvLog.v("return false");
            return false;
        }

        String ip1 = getIpAddrWithoutZero( src );
        String ip2 = getIpAddrWithoutZero( dst );

        if(CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
        {
        	EvLog.v("ip1="+ip1+",ip2="+ip2);
        }

        return ip1.equals(ip2);
    }

    /**
     * Needs a dotted address with at least four numeric parts. Fewer parts throw
     * ArrayIndexOutOfBoundsException, a non-numeric part such as a host name throws
     * NumberFormatException, and parts after the fourth are dropped. Null or empty input returns
     * null.
     */
    private String getIpAddrWithoutZero( String ipSrc )
    {
        String ipWithoutZero = null;
        if( ipSrc != null && ipSrc.length() > 0 )
        {
            // 去掉每段的前导0
            String[] result = ipSrc.split("\\.");
            Integer tmpInteger = 0;

            tmpInteger = Integer.valueOf(result[0]);
            String ip1 = String.valueOf(tmpInteger.intValue());

            tmpInteger = Integer.valueOf(result[1]);
            String ip2 = String.valueOf(tmpInteger.intValue());


            tmpInteger = Integer.valueOf(result[2]);
            String ip3 = String.valueOf(tmpInteger.intValue());


            tmpInteger = Integer.valueOf(result[3]);
            String ip4 = String.valueOf(tmpInteger.intValue());


            ipWithoutZero = String.format("%s.%s.%s.%s",ip1,ip2,ip3,ip4);
        }

        return ipWithoutZero;
    }

    /**
     * Reads one reply string from mTcp; an empty string is treated as a lost connection and mTcp
     * is disconnected. Returns null on empty or unparsable data, which sendPacket counts as a
     * receive failure; a non-numeric error code in a parsed reply becomes -1.
     */
    private ResultPacket recvResultPacket()
    {
        ResultPacket result = null;

        String dataString = mTcp.recvPacketString();

        if (EvStringUtil.isEmpty(dataString))
        {
            mTcp.disConnect();
            // 接收错误
            EvLog.e("recv disconnect");
        }
        else
        {
            result = new ResultPacket();
            XmlParseHelper xmlHelper = new XmlParseHelper();
            boolean isSucc = xmlHelper.readXmlString( dataString );
            if (isSucc)
            {

                try
                {
                    result.mErrorCode = new Integer(xmlHelper.getErrorCode());
                }
                catch (NumberFormatException e)
                {
                    // 错误码非法
                    result.mErrorCode = -1;
                }

                result.mErrorMsg = xmlHelper.getErrorMsg();
                result.mRetID = xmlHelper.getPacketRetMsg();
                result.mSessionID = xmlHelper.getPacketSessionID();
                result.mXmlInfo = xmlHelper.getPacketInfo();

                result.mResponseMsg = dataString;
            }
            else
            {
                result = null;
            }
        }

        return result;
    }

    /**
     * Returns a parsed cached reply for cache-enabled packets, or null so the request goes over
     * the network. The request XML stored in mRequestMsg is the lookup key here, passed with
     * mCacheDuration, and it is also the key under which sendPacket later stores a fresh reply.
     */
    private ResultPacket handleRequestWithCache(NetSendPacket srcPacket)
    {
        ResultPacket result = null;

        if (srcPacket != null)
        {
            if (srcPacket.mEnableCacheData)
            {
                srcPacket.mRequestMsg = srcPacket.mXmlInfo.toString();

                CacheResponse cacheReponse = DataCache.getProtocolResponseMsg(srcPacket.mRequestMsg, srcPacket.mCacheDuration);
                if (cacheReponse != null)
                {
                    XmlParseHelper xmlHelper = new XmlParseHelper();
                    boolean isSucc = xmlHelper.readXmlString( cacheReponse.responseMsg );
                    if(isSucc == true)
                    {
                        result = new ResultPacket();
                        try
                        {
                            // Unlike the network path, a non-numeric cached error code discards
                            // the cache hit, so the request is sent to the server instead.
                            result.mErrorCode = new Integer(xmlHelper.getErrorCode());
                        }
                        catch (NumberFormatException e)
                        {
                            // 错误码非法
                            return null;
                        }
                        result.mErrorMsg = xmlHelper.getErrorMsg();
                        result.mRetID = xmlHelper.getPacketRetMsg();
                        result.mSessionID = xmlHelper.getPacketSessionID();
                        result.mXmlInfo = xmlHelper.getPacketInfo();
                        result.mMsgID =srcPacket.mMsgID;
                        result.mExObject = srcPacket.mExObject;
                        result.mUserInfo = srcPacket.mUserInfo;

                        result.mIsCacheResponse = true;
                        result.mCacheUpdateTime = cacheReponse.cacheUpdateTime;

                    }
                }
            }
        }

        return result;
    }
}
