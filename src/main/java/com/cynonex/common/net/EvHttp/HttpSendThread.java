/*
 * Runs syncSendPacket off the caller's thread and reports each result to one listener. sendPacket
 * wraps a packet in HttpSendRunnable and hands it to a pool of 2 to 5 threads with a 20-slot
 * queue. When all five threads are busy and the queue is full, CallerRunsPolicy runs the send on
 * the calling thread, so sendPacket then blocks until it finishes.
 */
package com.cynonex.common.net.EvHttp;

import com.cynonex.common.Interfaces.INetworkListener;
import com.cynonex.common.net.EvNetworkConst;
import com.cynonex.common.net.NetSendPacket;
import com.cynonex.common.net.ResultPacket;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpSendThread extends HttpSendCore {

    private static String TAG = HttpSendThread.class.getSimpleName();

    //执行线程池
    public ThreadPoolExecutor mThreadPoolExecutor = null;

    protected INetworkListener mNetworkListener = null;

    /**
     * With no listener set, results are dropped after sending.
     */
    public void setNetworkListener(INetworkListener listener) {
        mNetworkListener = listener;
    }

    public HttpSendThread() {
        mThreadPoolExecutor = new ThreadPoolExecutor(
                2, 5, 30, TimeUnit.SECONDS
                , new ArrayBlockingQueue<Runnable>(20), new ThreadPoolExecutor.CallerRunsPolicy());
    }

    public void sendPacket(NetSendPacket pPacket) {
        if (null != mThreadPoolExecutor) {
            mThreadPoolExecutor.execute(new HttpSendRunnable(pPacket));
        }

    }

    class HttpSendRunnable implements Runnable
    {
        NetSendPacket mPacket = null;

        public HttpSendRunnable(NetSendPacket packet)
        {
            this.mPacket = packet;
        }


        @Override
        public void run() {
            // A null packet is skipped without any event.
            if (null != mPacket) {
                ResultPacket resultPacket = syncSendPacket(mPacket);
                if (null != mNetworkListener) {
                    INetworkListener.NetEvent retEvent = INetworkListener.NetEvent.NET_COMMU_SUCC;
                    // A null result becomes NET_RECV_FAILED with a built error -1 packet carrying
                    // the request's context, so the listener never receives a null packet.
                    if (null == resultPacket) { //说明网络不通了
                        retEvent = INetworkListener.NetEvent.NET_RECV_FAILED;
                        resultPacket = new ResultPacket();
                        resultPacket.mErrorCode = -1;
                        resultPacket.mErrorMsg = EvNetworkConst.getDefaultNetErrorMsg();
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
}
