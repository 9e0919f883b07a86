/*
 * Runs a sender loop that takes NetSendPacket items from mSendQueue, connects through EvTcp to
 * each packet's own address or to the default set by setDest, and writes each packet with a
 * bounded number of retries. Each packet is stamped and put in mWaitQueue before it is written.
 * That queue and mRecvQueue are shared with the TcpRecvThread started on every new connection.
 * Failures become ResultPacket objects passed to the INetworkListener. Callers set the destination
 * and listener, start the thread, enqueue with sendPacket or sendPacketAtOnce, and end the loop
 * with stopTask.
 */
package com.cynonex.common.net;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.INetworkListener;
import com.cynonex.common.Interfaces.INetworkListener.NetEvent;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.utils.EvAppState;

import java.util.concurrent.TimeUnit;

/**
 * 说明:NetSendPacket 数据包收发
 * 守护线程：TcpRecvThread()-接收发送返回数据包
 */
public class TcpSendThread extends Thread {
    private static final String tag = TcpSendThread.class.getName();
    /**
     * Marker for onNetworkEvent that means "start a receive thread on the current mTcp"; any other
     * first argument is taken as a NetEvent for the listener.
     */
    private static final String START_THREAD = "startThread";
    private INetworkListener mNetworkListener = null;
    /**
     * 收发队列
     */
    public PackageQueue<NetSendPacket, Object> mSendQueue = null;//发送队列
    /**
     * Holds packets already handed to mTcp. The same instance goes to every TcpRecvThread, and
     * onNetworkFailedInfo removes failed packets from it.
     */
    public PackageQueue<NetSendPacket, Object> mWaitQueue = null;//等待队列
    public PackageQueue<ResultPacket, Object> mRecvQueue = null;//接受队列

    private TcpRecvThread mRecvThread = null;//接受数据线程
    private String mDestAddr = null;//目标地址
    private int mDestPort = 0;//目标端口
    /**
     * Target of the last successful connection. It is updated only after a connect succeeds, so
     * after a failed attempt the next packet tries again.
     */
    private String mOldDestAddr = null;//旧地址
    private int mOldDestPort = 0;//旧端口
    private EvTcp mTcp = null;//tcp对象

    /**
     * When set, every send attempt writes the current validatecode from EvAppState into the
     * packet's XML head.
     */
    public boolean mIsDcThread = false; //是否是数据中心
    private boolean mReconnetFlag = false;//重连标示

    private TcpWaitRecvThread mTcpWaitRecvThread = null;

    /**
     * Read only at the top of each loop pass, so stopTask takes effect once the current poll times
     * out or the current packet is done.
     */
    private boolean mCancel = false;//退出循环标示
    private String mThreadName = "机顶盒或者数据中心或者网关";

    public TcpSendThread() {
        mSendQueue = new PackageQueue<NetSendPacket, Object>();
        mWaitQueue = new PackageQueue<NetSendPacket, Object>();
        mRecvQueue = new PackageQueue<ResultPacket, Object>();
    }

    public void setTcpWaitRecvThread(TcpWaitRecvThread tcpWaitRecvThread) {
        this.mTcpWaitRecvThread = tcpWaitRecvThread;
    }

    public void setThreadName(String threadName) {
        this.mThreadName = threadName;
    }

    public void setNetworkListener(INetworkListener listener) {
        mNetworkListener = listener;
    }


    public void setReconnectFlag() {
        mReconnetFlag = true;

    }

    /**
     * 停止循环标示
     */
    public void stopTask() {
        mCancel = true;
    }

    private void stopSocket() {
        if (mRecvThread != null) {
            mRecvThread.stopThread();
        }
        if (mTcp != null) {
            mTcp.disConnect();
        }
        mTcp = null;
    }

    //return true-设置成功；false-destAddr==null||destPort<=0
    public boolean setDest(String destAddr, int destPort) {
        boolean bRet = false;
        if (destAddr == null || !(destPort > 0)) {
            EvLog.e(tag, mThreadName + ":destAddr == null, or destPort <= 0");
        } else {
            bRet = true;
            mDestAddr = destAddr;
            mDestPort = destPort;
        }
        return bRet;
    }

    public boolean setDest(String destAddr) {
        boolean bRet = false;
        if (destAddr == null) {
        } else {
            bRet = true;
            mDestAddr = destAddr;
        }
        return bRet;
    }

    //return nPort > 0
    public boolean setDestPort(int nPort) {
        boolean bRet = false;
        if (nPort <= 0) {
        } else {
            bRet = true;
            mDestPort = nPort;
        }
        return bRet;
    }

    //return true-链接成功；false-链接失败
    public boolean connectIfDestChanged(String destAddr, int destPort) {
        if (!checkIpAddr(destAddr, mOldDestAddr)
                || (destPort != mOldDestPort)
                || (mTcp == null || !mTcp.isConnect()) || mReconnetFlag) {
            if (mReconnetFlag) {
                mReconnetFlag = false;
            }
            stopSocket();
            mTcp = new EvTcp();
            int nTimes = 2;//连接失败重试次数
            while (nTimes > 0) {
                --nTimes;
                boolean bConnectRet = mTcp.connect(destAddr, destPort, (nTimes + 1) * 8, 8);
                if (bConnectRet) {
                    break;
                } else {
                    if (nTimes == 0) {
                        EvLog.e("网络连接失败 " + destAddr);
                        return false;
                    }
                }
            }
            // Reached only after a successful connect, so each new connection gets its own receive
            // thread bound to the new mTcp.
            onNetworkEvent(START_THREAD);
            mOldDestAddr = destAddr;
            mOldDestPort = destPort;
        }
        return true;
    }

    /**
     * Socket通信管理类被调用事件通知
     *
     * @param values 事件类型+回调数据
     */
    protected void onNetworkEvent(Object... values) {
        if (values.length == 0) return;
        if (values[0].equals(START_THREAD)) {
            mRecvThread = new TcpRecvThread();
            mRecvThread.setTcp(mTcp);
            mRecvThread.setRecvQueue(mRecvQueue);
            mRecvThread.setThreadName(mThreadName);
            mRecvThread.setWaitQueue(mWaitQueue);
            mRecvThread.startThread();
            if (mTcpWaitRecvThread != null) {
                mTcpWaitRecvThread.setTcp(mTcp);
            }
        } else {
            if (mNetworkListener != null) {
                mNetworkListener.onNetworkEvent((NetEvent) values[0], (ResultPacket) values[1]);
            }
        }
    }

    /**
     * The failure result copies the packet's ids and user objects and carries no XML. The packet
     * is removed from mWaitQueue after the listener is told.
     */
    private void onNetworkFailedInfo(NetEvent event, NetSendPacket sendPacket) {
        ResultPacket failedPacket = new ResultPacket();
        failedPacket.mErrorCode = 0xFFFFF;
        failedPacket.mErrorMsg = "网络通信失败";
        failedPacket.mSessionID = sendPacket.mSessionID;
        failedPacket.mExObject = sendPacket.mExObject;
        failedPacket.mUserInfo = sendPacket.mUserInfo;
        failedPacket.mXmlInfo = null;
        failedPacket.mMsgID = sendPacket.mMsgID;
        failedPacket.mRetID = sendPacket.mRetID;
        onNetworkEvent(event, failedPacket);
        mWaitQueue.remove(sendPacket);
    }

    @Override
    public void run() {
        String msg;
        EvLog.v(mThreadName + " start running");
        if (mWaitQueue == null || mSendQueue == null) {
            msg = "can not start,mWaitQueue or mSendQueue is null";
            EvLog.e(tag, mThreadName + ":" + msg);
            return;
        }
        // Counts consecutive empty polls. On the fifth empty poll in a row with a live link, the
        // idle connection is dropped and the next packet reconnects. Any packet resets the count.
        int nNullTimesOfPoll = 0;
        while (!mCancel) {
            try {
                NetSendPacket packet = mSendQueue.poll(EvNetworkConst.TIMEOUT_TAKEPACKAGE, TimeUnit.SECONDS);
                if (packet == null) {
                    nNullTimesOfPoll++;
                    if (mTcp != null && mTcp.isConnect() && nNullTimesOfPoll > 4) {
                        mTcp.disConnect();
                        nNullTimesOfPoll = 0;
                    }
                    continue;
                }
                nNullTimesOfPoll = 0;
                // A packet flagged with mPackErrNo is reported as a send failure here and is not
                // sent.
                if (packet.mPackErrNo != 0) {
                    onNetworkFailedInfo(NetEvent.NET_SEND_FAILED, packet);
                    continue;
                }
                String addrString;
                int nPort;
                if (packet.mDestAddr == null
                        || packet.mDestPort == 0) {//数据发送包地址为null
                    addrString = mDestAddr;//本地数据地址
                    nPort = mDestPort;//本地端口
                } else {
                    addrString = packet.mDestAddr;
                    nPort = packet.mDestPort;
                }
                //地址处理
                addrString = getIpAddrWithoutZero(addrString);
                EvLog.v(tag, mThreadName + ":connect to " + addrString
                        + " port=" + nPort);
                // Each pass costs one resend at the top, and a failed connect costs one more. With
                // mResendTimes=3: 3→2, connect fails →1, retry; 1→0, fails →-1, failure reported.
                // A packet starting at 0 still gets one attempt.
                do {
                    --packet.mResendTimes;
                    boolean bRet = connectIfDestChanged(addrString, nPort);
                    if (!bRet) {
                        EvLog.e(tag, mThreadName + ":连接失败");
                        // The failure is reported once the count reaches zero or below, which
                        // also ends the retries.
                        --packet.mResendTimes;
                        if (packet.mResendTimes <= 0) {
                            onNetworkFailedInfo(NetEvent.NET_CONNECT_FAILED, packet);
                            break;
                        }
                        continue;
                    }
                    //发送数据中心检查激活码
                    if (mIsDcThread) {
                        packet.mXmlInfo.setHeadAttribute(
                                "validatecode",
                                EvAppState.getInstance().getValidCode());
                    }
                    //set timestamp
                    packet.mPushTime = System.currentTimeMillis();
                    //回执接收包放入等待中队列
                    mWaitQueue.add(packet);
                    //send packet
                    long timeStep = System.currentTimeMillis();
                    // The stamp and the wait-queue entry come before the write, so the packet is
                    // already queued when the receive thread, which shares mWaitQueue, could see a
                    // reply. Only the write time goes to StatisticLog.
                    boolean sendRet = mTcp.sendPacket(packet);
                    if (sendRet) {
                        //统计数据上报
                        StatisticLog.onSendEvent(
                                System.currentTimeMillis() - timeStep,
                                packet.mMsgID);
                        EvLog.v("发送成功");
                        // After a successful send the loop ends, so the packet is sent and added
                        // to the wait queue only once.
                        break;
                    }
                    EvLog.e(tag, mThreadName + ":发送失败");
                    // If resends are left after a failed send, the packet stays in mWaitQueue and
                    // is added again on the next pass.
                    if (packet.mResendTimes <= 0) {
                        onNetworkFailedInfo(NetEvent.NET_SEND_FAILED, packet);
                        break;
                    }
                } while (packet.mResendTimes > 0);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop keeps running until mCancel is set.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when either side is null or empty, so the first connection, made while
     * mOldDestAddr is still null, always goes ahead.
     */
    private boolean checkIpAddr(String src, String dst) {
        boolean bRet = false;
        do {
            if (src == null || dst == null || !(src.length() > 0)
                    || !(dst.length() > 0))
                break;
            String ip1 = getIpAddrWithoutZero(src);
            String ip2 = getIpAddrWithoutZero(dst);
            bRet = ip1.equals(ip2);
        } while (false);

        return bRet;
    }

    //去掉IP各段的前导零，解析失败时返回127.0.0.1
    private String getIpAddrWithoutZero(String ipSrc) {
        String sRet = null;
        do {
            if (ipSrc == null || ipSrc.length() <= 0)
                break;
            String[] ip = ipSrc.split("\\.");
            sRet = "127.0.0.1";
            try {
                ip[0] = String.valueOf(Integer.valueOf(ip[0]));
                ip[1] = String.valueOf(Integer.valueOf(ip[1]));
                ip[2] = String.valueOf(Integer.valueOf(ip[2]));
                ip[3] = String.valueOf(Integer.valueOf(ip[3]));
                sRet = String.format("%s.%s.%s.%s", ip[0], ip[1], ip[2],
                        ip[3]);
            } catch (Exception e) {
            }

        } while (false);
        return sRet;
    }

    /**
     * Returns only whether the queue accepted the packet; send failures arrive later through the
     * listener.
     */
    public boolean sendPacket(NetSendPacket packet) {
        boolean bRet = false;
        if (mSendQueue != null && packet != null) {
            bRet = mSendQueue.add(packet);
        } else {
            EvLog.e(tag, "mSendQueue or packet is null");
        }
        return bRet;
    }

    public boolean sendPacketAtOnce(NetSendPacket packet) {
        boolean bRet = false;
        if (mSendQueue != null && packet != null) {
            mSendQueue.push(packet);
            bRet = true;
        } else {
            EvLog.e(tag, "mSendQueue or packet is null");
        }
        return bRet;
    }
}
