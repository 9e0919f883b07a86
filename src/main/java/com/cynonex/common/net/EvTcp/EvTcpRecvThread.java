/*
 * Runs a background loop that pulls packets from an EvTcp, parses each as XML into a ResultPacket
 * and puts it on a receive queue. The setters must be called before startThread, because the loop
 * reads mTcp and mRecvQueue when it starts and quits at once if either is null. When a receive
 * gives an empty result, the loop disconnects, flags the packets in the wait queue as disconnected
 * and ends. Otherwise stopThread ends it once the current receive returns.
 */
package com.cynonex.common.net.EvTcp;

import android.util.Log;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.net.Format.Xml.XmlParseHelper;
import com.cynonex.common.net.NetSendPacket;
import com.cynonex.common.net.PackageQueue;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.CommonLogUtil;
import com.cynonex.common.utils.EvStringUtil;

public class EvTcpRecvThread {
    private static final String tag = EvTcpRecvThread.class.getSimpleName();
    private String mThreadName = "";
    private boolean mCancel = false;
    /**
     * Set inside the worker thread itself, after the mTcp and mRecvQueue checks pass, and cleared
     * when processRecvPacket returns.
     */
    private boolean mIsRunning = false;
    private EvTcp mTcp = null;
    private Thread mThread = null;
    private PackageQueue<ResultPacket, Object> mRecvQueue = null;
    private PackageQueue<NetSendPacket, Object> mWaitQueue = null;
    private Runnable mRecvPacketRunnable = new Runnable() {

        @Override
        public void run() {
            if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                Log.i(tag, mThreadName + ":EvTcpRecvThread BEGIN");
            }
            processRecvPacket();
            if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                Log.i(tag, mThreadName + ":EvTcpRecvThread END");
            }
        }
    };

    public void setTcp(EvTcp tcp) {
        this.mTcp = tcp;
    }

    public void setRecvQueue(PackageQueue<ResultPacket, Object> recvQueue) {
        this.mRecvQueue = recvQueue;
    }

    public void setWaitQueue(PackageQueue<NetSendPacket, Object> waitQueue) {
        this.mWaitQueue = waitQueue;
    }

    public void setThreadName(String threadName) {
        this.mThreadName = threadName;
    }

    public boolean startThread() {
        if (mIsRunning) {
            return true;
        }
        mCancel = false;
        this.mThread = new Thread(mRecvPacketRunnable);
        mThread.setName(mThreadName);
        mThread.start();
        return true;
    }

    public void stopThread() {
        // Only raises the flag; the loop tests it between packets, so the thread ends once the
        // pending recvPacketString call returns.
        mCancel = true;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    private void processRecvPacket() {
        if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
            EvLog.v(tag, "-------启动recv线程------");
        }

        if (mTcp == null || mRecvQueue == null) {
            EvLog.e(tag, "mTcp or mWaitQueue is null");
            mIsRunning = false;
            return;
        }

        //首先设置状态为true
        mIsRunning = true;
        while (false == mCancel) {
            String packetString = mTcp.recvPacketString();
            if (EvStringUtil.isEmpty(packetString)) {
                //recv线程在没有接收到数据时退出
                mTcp.disConnect();
                EvLog.e("recv nothing, then recv disconnect");
                //将等待队列中所有数据的连接断开标志设为true
                if (mWaitQueue != null) {
                    // The loop below stops at the first null entry, so only the leading non-null
                    // packets in the returned array are flagged.
                    NetSendPacket[] resp = mWaitQueue.toArray(new NetSendPacket[1]);
                    if (resp != null) {
                        for (int i = 0; i < resp.length; i++) {
                            if (resp[i] != null) {
                                resp[i].mIsDisconnectFlag = true;
                            } else {
                                break;
                            }
                        }
                    }
                }
                break;
            }
            ResultPacket string = new ResultPacket();

            XmlParseHelper xmlHelper = new XmlParseHelper();
            // dataSize counts the characters of the decoded string, not the bytes received on the
            // wire.
            string.dataSize = packetString.length();
            boolean bRet = xmlHelper.readXmlString(packetString);
            // A packet that fails XML parsing is dropped without logging, and the loop goes on to
            // read the next one.
            if (bRet) {
                try {
                    string.mErrorCode = Integer.valueOf(xmlHelper.getErrorCode());
                } catch (NumberFormatException e) {
                    // A non-numeric error code becomes -1, so every queued ResultPacket carries an
                    // integer code.
                    string.mErrorCode = -1;
                }
                string.mErrorMsg = xmlHelper.getErrorMsg();
                string.mRetID = xmlHelper.getPacketRetMsg();
                string.mSessionID = xmlHelper.getPacketSessionID();
                string.mXmlInfo = xmlHelper.getPacketInfo();
                string.mResponseMsg = packetString;
                if (mRecvQueue != null) {
                    try {
                        if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                            EvLog.v("recive and put packet");
                        }
                        mRecvQueue.put(string);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        EvLog.e(tag, mThreadName + ": put 数据失败");
                    }
                }

            }
        }
        mIsRunning = false;
    }

}
