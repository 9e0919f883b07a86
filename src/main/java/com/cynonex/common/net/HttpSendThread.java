/*
 * Sends request packets over HTTP and turns each reply into a ResultPacket, either on the calling
 * thread through syncSendPacket or on a small thread pool through sendPacket. syncSendPacket
 * builds a fresh EvHttp per call, adds session, validation code and customer headers, and posts
 * the packet's JSON or XML text. getPacketFromResponse then parses JSON replies with
 * JsonParseHelper and fills in the error code, message and return ID. When the server answers with
 * error code -99, a "D000" check message is sent, the returned validation code and server address
 * are stored in EvAppState, and the original packet is resent while its resend budget lasts.
 * Asynchronous results, including made-up failure packets, go to the one registered
 * INetworkListener.
 */
package com.cynonex.common.net;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.IBaseEvent;
import com.cynonex.common.Interfaces.INetworkListener;
import com.cynonex.common.json.JsonParseHelper;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.xml.MsgPacker;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * HTTP发送信息的线程类，用于发送消息，并将结果通过监听器返回
 */
public class HttpSendThread
{
    /**
     * 发送消息的Runnable
     *
     */
    class HttpSendRunnable implements Runnable
    {
        /** 待发送的包信息 */
        NetSendPacket mPacket = null;
        /**
         * 构造函数
         * @param sendPacket 待发送的包
         */
        public HttpSendRunnable(NetSendPacket sendPacket)
        {
            mPacket = sendPacket;
        }

        /**
         * 线程执行函数，用于执行发送消息
         */
        @Override
        public void run()
        {
            if (null != mPacket)
            {
                // Runs the blocking send on the pool thread; null means no HTTP response came
                // back, or the check-and-resend path gave up.
                ResultPacket resultPacket = syncSendPacket(mPacket);
                // With no listener set, the result is dropped after the send.
                if (null != mNetworkListener)
                {
                    INetworkListener.NetEvent retEvent = INetworkListener.NetEvent.NET_COMMU_SUCC;
                    // A null result is replaced by a failure packet with code -1 that copies the
                    // request's identifying fields, so the listener can still match it to the
                    // packet it sent.
                    if (null == resultPacket)
                    {
                        retEvent = INetworkListener.NetEvent.NET_RECV_FAILED;
                        resultPacket = new ResultPacket();
                        resultPacket.mErrorCode = -1;
                        resultPacket.mErrorMsg = "通信失败";
                        resultPacket.mUserInfo = mPacket.mUserInfo;
                        resultPacket.mExObject = mPacket.mExObject;
                        resultPacket.mRetID = mPacket.mRetID;
                        resultPacket.mSessionID = mPacket.mSessionID;
                        resultPacket.mMsgID = mPacket.mMsgID;
                    }

                    mNetworkListener.onNetworkEvent(retEvent, resultPacket);
                }

            }
        }

    }

    /** http地址 */
    private String mHttpAddr = EvNetworkConst.getHttpAccessUrl();;

    /** 线程池类 , 发送消息时会从线程池中取出线程发送 */
    public ThreadPoolExecutor mThreadPoolExecutor = null;

    /** 网络请求的监听器 */
    private INetworkListener mNetworkListener = null;

    /**
     * 构造函数
     */
    public HttpSendThread()
    {
        // Two core threads and at most five, with extra idle threads ending after 30 seconds and
        // up to 20 sends waiting. Once five threads are busy and the queue is full,
        // CallerRunsPolicy runs the send on the thread that called sendPacket, which then blocks
        // for the whole request.
        mThreadPoolExecutor = new ThreadPoolExecutor(2, 5, 30, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(20),
                new ThreadPoolExecutor.CallerRunsPolicy()); 
        
        EvAppState.getInstance().addIPChangeListener(new IBaseEvent() {
            
            @Override
            public void onEvent(Object sender, Object param1) {
                // When the data-center address changes, later sends that have no mDestAddr of
                // their own go to the new DC IP; notices for other destination types leave the
                // address as it is.
                if ((EvNetworkConst.DestType)sender == EvNetworkConst.DestType.DEST_DC) {
                    mHttpAddr = EvAppState.getInstance().getDCIP();
                }
            }
        });
    }

    /**
     * 设置网络请求的监听器
     * @param networkListener 监听器
     */
    public void setNetworkListener(INetworkListener networkListener)
    {
        mNetworkListener = networkListener;
    }

    /**
     * 设置发送消息的地址
     * @param httpAddr 发送消息的地址
     */
    public synchronized void setHttpAddr(String httpAddr)
    {
        // Replaces the default target for packets whose mDestAddr is null; requests already in
        // flight keep the address they read.
        mHttpAddr = httpAddr;
    }

    /**
     * 获取发送消息的地址
     * @return 发送消息的地址字符串
     */
    public synchronized String getHttpAddr()
    {
        return mHttpAddr;
    }

    /**
     * 根据Header名获取Header值
     * @param response 包结构
     * @param name Header名
     * @return Header值
     */
    private String getFirstHeaderValueWithName(HttpResponse response, String name)
    {
        Header[] headers = response.getHeaders(name);
        String retValue = null;
        if (null != headers && headers.length > 0)
        {
            // Only the first header with that name is used; the result is null when the response
            // has none.
            retValue = headers[0].getValue();
        }
        return retValue;
    }

    /**
     * 根据回复包结构获取解析后的结果包
     * @param response 回复的包结构
     * @return 结果包
     */
    private ResultPacket getPacketFromResponse(HttpResponse response)
    {
        // 读取包内容
        String retMsg = EvHttp.read(response);

        ResultPacket packet = null;
        // EvHttp.read returns null only when reading the body throws an IllegalStateException or
        // IOException, so this branch reports a broken reply with code -1.
        if (null == retMsg)
        {
            packet = new ResultPacket();
            packet.mErrorCode = -1;
            packet.mErrorMsg = "回复包格式出错";
            EvLog.e("回复包格式出错");
        }
        else
        {
            boolean bJsonFormat = false;
            String valueString = null;

            // 获取包的内容类型
            valueString = getFirstHeaderValueWithName(response, EvHttp.KEY_CONTENT_TYPE);
            // A substring match, so "text/json; charset=utf-8" still counts as JSON. Any other
            // content type skips parsing, and the error fields below are read from a PacketInfo
            // that nothing was stored in.
            if (null != valueString && valueString.contains(EvHttp.VALUE_CONTENT_TYPE_JSON))
            {
                bJsonFormat = true;
            }

            // 获取包的sessionid
            valueString = getFirstHeaderValueWithName(response, EvHttp.KEY_SESSIONID);
            packet = new ResultPacket();
            packet.mSessionID = valueString;

            // 输出log
            EvLog.v("sessionID = " + valueString + "; retMsg = " + retMsg);

            // 解析包内容
            JsonParseHelper helper = new JsonParseHelper();
            if (bJsonFormat)
            {
                boolean bDealSucc = helper.readJsonString(retMsg);
                if (false == bDealSucc)
                {
                    EvLog.v("格式出错");
                    packet.mErrorCode = -1;
                    packet.mErrorMsg = "数据格式出错";
                    // Returned early with only the session ID and code -1 set; mXmlInfo and mRetID
                    // stay unset.
                    return packet;
                }
            }
            // 设置错误码、错误信息、包信息、应答消息ID
            EvLog.v("error code " + helper.getErrorCode() + " errorMsg = " + helper.getErrorMsg());

            // Examples: "0" gives 0 and "-99" gives -99, while a missing code or text such as
            // "abc" gives -1.
            if (null == helper.getErrorCode())
            {
                packet.mErrorCode = -1;
            }
            else
            {
                try
                {
                    packet.mErrorCode = Integer.valueOf(helper.getErrorCode());
                }
                catch (Exception e)
                {
                    // 异常时，错误码设为-1
                    packet.mErrorCode = -1;
                }
            }
            packet.mErrorMsg = helper.getErrorMsg();
            packet.mXmlInfo = helper.getPacketInfo();
            packet.mRetID = helper.getPacketRetMsg();

        }

        return packet;
    }

    /**
     * 同步发送消息
     * @param packet 待发送的包
     * @return 回复的包
     */
    public ResultPacket syncSendPacket(NetSendPacket packet)
    {
        // Each call gets a new EvHttp, so concurrent sends on the pool share no request or client;
        // 8.0 seconds becomes 8000 ms for both connect and read.
        EvHttp http = new EvHttp();
        // 设置超时时间
        http.setTimeOut(8.0f, 8.0f);
        // The shared default address applies only when the packet names no mDestAddr of its own.
        String destAddr = getHttpAddr();

        // 打开连接
        if (null != packet.mDestAddr)
        {
            destAddr = packet.mDestAddr;
        }

        // openUrl must come before the header calls, because they add to the request it creates.
        http.openUrl(destAddr);
        // 设置消息头
        http.addHeader(EvHttp.KEY_SESSIONID, packet.mSessionID);
        // EvHttp.addHeader skips null values, so a missing session ID or validation code just
        // leaves that header out.
        http.addHeader(EvHttp.KEY_VALIDECODE, EvAppState.getInstance().getValidCode());
        http.addHeader(EvHttp.KEY_CHARSET, "utf-8");
        
        if (null != EvAppState.getInstance().getCustomID()) {
            // 设置customerId
            http.addHeader("customerid", EvAppState.getInstance().getCustomID());
        } else {
            // "-1" is sent when EvAppState has no customer ID.
            http.addHeader("customerid", "-1");
        }

        HttpResponse response = null;
        // The JSON branch labels the body as form-encoded and the XML branch as text/xml; in both
        // cases requestByString posts the text as a URL-encoded form field named "body".
        if (packet.mIsJsonFormat)
        {
            // json格式
            http.setHeader("application/x-www-form-urlencoded", EvAppState.getInstance().getUserAgent());
            response = http.requestByString(packet.mXmlInfo.toJsonString());
            EvLog.v("send: " + packet.mXmlInfo.toJsonString());
        }
        else
        {
            // xml格式
            http.setHeader(EvHttp.VALUE_CONTENT_TYPE_XML, EvAppState.getInstance().getUserAgent());
            response = http.requestByString(packet.mXmlInfo.toString());
            EvLog.v("send: " + packet.mXmlInfo.toString());
        }

        ResultPacket retPacket = null;
        // When no response arrives at all, the client is closed and null is returned, which
        // HttpSendRunnable turns into NET_RECV_FAILED.
        if (null == response)
        {
            EvLog.v("发送失败");
            http.shutdownHttpClient();
            return null;
        }
        else
        {
            retPacket = getPacketFromResponse(response);
            retPacket.mExObject = packet.mExObject;
            retPacket.mUserInfo = packet.mUserInfo;
            // These fields are copied from the request so the caller can match the reply; the
            // session ID comes from the response header instead.
            retPacket.mMsgID = packet.mMsgID;
            // 判断是否要重发包：校验码失效时先重新校验，再重发原消息
            if (-99 == retPacket.mErrorCode
                    && false == packet.mMsgID.equalsIgnoreCase("D000"))
            {
                // The check message itself is excluded above, so its own -99 cannot start another
                // check; mMsgID must be non-null whenever the reply code is -99. The decrement is
                // made on the caller's packet, so the recursive resend below sees the lower count.
                // For example, mResendTimes 1 allows one check and one resend, and a further -99
                // is then returned as it is.
                if (packet.mResendTimes > 0)
                {
                    // 重发次数减1
                    packet.mResendTimes--;
                    
                    NetSendPacket netCheckPacket = MsgPacker.getInstance()
                                .getBasePacket("D000");
                    
                        // 发送校验消息
                        if (null != netCheckPacket) {
                            // The check always goes to the configured access URL, not to mHttpAddr
                            // or the original packet's address.
                            netCheckPacket.mDestAddr = EvNetworkConst.getHttpAccessUrl();
                            ResultPacket checkPacket = syncSendPacket(netCheckPacket);
                            if (null != checkPacket && checkPacket.mErrorCode == 0) {
                                // 请求成功，保存validcode和serverIP
                                String validateCode = checkPacket.mXmlInfo.getBodyAttribute("validatecode");
                                String serverip = checkPacket.mXmlInfo.getBodyAttribute("serverip");
                                // Both values must be present; otherwise null is returned, which
                                // HttpSendRunnable reports as NET_RECV_FAILED.
                                if (validateCode != null && serverip != null) {
                                    EvAppState.getInstance().setValidCode(validateCode);
                                    EvAppState.getInstance().setDCIP(serverip);
                                } else {
                                    // 包信息不完整
                                    return null;
                                }
                                // The original packet is resent, and its headers are rebuilt from
                                // EvAppState after the update; its result, including another -99
                                // once the budget is spent, is returned directly.
                                retPacket = syncSendPacket(packet);
                                return retPacket;
                            }
                        }

                
                }
            }

        }
        // Reached for normal replies, and also when the check message cannot be built or fails, in
        // which case the -99 reply is returned unchanged.
        http.shutdownHttpClient();
        return retPacket;
    }

    /**
     * 发送消息，消息结果将通过onNetworkEvent函数返回
     * @param sendPacket 待发送的包
     */
    public void sendPacket(NetSendPacket sendPacket)
    {
        if (null != mThreadPoolExecutor)
        {
            // Returns at once; the result arrives through onNetworkEvent on a pool thread, or on
            // this thread under CallerRunsPolicy.
            mThreadPoolExecutor.execute(new HttpSendRunnable(sendPacket));
        }
    }

}
