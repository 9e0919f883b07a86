/*
 * Pairs each reply from the receive queue with its request in the wait queue by session ID, copies
 * the request's message ID and user data onto the reply, and reports it to the listener. It also
 * expires requests left unanswered. One worker thread, started by startThread, runs
 * processRecvedPacket until stopTask sets mCancel or both queues go quiet. mIsRunning, guarded by
 * this object's lock, lets startThread launch a fresh worker once the old one has decided to exit.
 * Requests older than eight seconds are either resent or failed with NET_RECV_FAILED, and any such
 * expiry forces the TCP connection down.
 */
package com.cynonex.common.net.EvTcp;

import android.util.Log;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.INetworkListener;
import com.cynonex.common.StatisticLog.NetworkStatisticCache;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.net.DataCache;
import com.cynonex.common.net.EvNetworkConst;
import com.cynonex.common.net.EvNetworkProxy;
import com.cynonex.common.net.NetEventOpt.NetEventProxy;
import com.cynonex.common.net.NetSendPacket;
import com.cynonex.common.net.PackageQueue;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.CommonLogUtil;
import com.cynonex.common.utils.EvTimeUtil;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class EvTcpWaitRecvThread
{
	private static final String tag = EvTcpWaitRecvThread.class.getSimpleName();
	
	private INetworkListener mNetworkListener = null;
	private PackageQueue<NetSendPacket, Object> mWaitQueue = null;
	private PackageQueue<ResultPacket, Object> mRecvQueue = null;
	public boolean mCancel = false;
	private boolean mIsRunning = false;
	private Thread mThread = null;
	private String mThreadName = "";
	private EvTcp mTcp = null;
	
	public void setTcp(EvTcp tcp)
	{
		mTcp = tcp;
	}
	
	public void setThreadName(String threadName)
	{
		mThreadName = threadName;
	}
	
	/**
	 * A null listener is ignored, so the earlier one stays; with none set, onNetworkEvent drops
	 * every event.
	 */
	public void setNetworkListener(INetworkListener listener)
	{
		if (listener != null)
		{
			mNetworkListener = listener;
		}
	}

	public void setWaitQueue(PackageQueue<NetSendPacket, Object> waitQueue)
	{
		if (waitQueue != null)
		{
			mWaitQueue = waitQueue;
		}
	}
	
	public void setRecvQueue(PackageQueue<ResultPacket, Object> recvQueue)
	{
		if (recvQueue != null)
		{
			mRecvQueue = recvQueue;
		}
	}
	
	/**
	 * Callers must pass the event first and the packet second; both are cast, so other types throw
	 * ClassCastException.
	 */
	protected void onNetworkEvent(Object... values)
	{
		if (mNetworkListener != null)
		{
			mNetworkListener.onNetworkEvent((INetworkListener.NetEvent)values[0], (ResultPacket)values[1]);
		}
	}

	/**
	 * Shares its lock with the idle check in processRecvedPacket: while a worker is active this
	 * does nothing, and once that worker has cleared mIsRunning a new Thread is created.
	 */
	public synchronized void startThread()
	{
		if (mIsRunning == false)
		{
			mCancel = false;
			mIsRunning = true;
			mThread = new Thread(mProcessPacket);
			mThread.setName(mThreadName);
			mThread.start();
		}
	}

	private Runnable mProcessPacket = new Runnable()
	{
		@Override
		public void run()
		{
			if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
			{
				Log.i(tag, mThreadName + ":EvTcpWaitRecvThread BEGIN");
			}
			mIsRunning = true;
			// 处理发送过的数据
			processRecvedPacket();
			// Only the thread that is still mThread clears the flag, so an old worker exiting late
			// does not mark a newer one as stopped.
			synchronized (EvTcpWaitRecvThread.this)
			{
				if (mThread == Thread.currentThread())
				{
					mIsRunning = false;
				}
			}
			if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
			{
				Log.i(tag, mThreadName + ":EvTcpWaitRecvThread END");
			}
		}
	};

	private void processRecvedPacket()
	{
		while (mCancel != true)
		{
			try
			{
				// 等待接收包的出现
				ResultPacket resultPacket = mRecvQueue.poll(EvNetworkConst.TIMEOUT_TAKEPACKAGE, TimeUnit.SECONDS);
				// 超时的场合
				if (resultPacket == null)
				{
					// Checking and clearing under the lock startThread takes means a startThread
					// call made after its request was queued either finds this worker still
					// counting that request or starts a new worker.
					boolean idle;
					synchronized (EvTcpWaitRecvThread.this)
					{
						idle = mWaitQueue.size() == 0;
						if (idle)
						{
							mIsRunning = false;
						}
					}
					if (idle)
					{
						if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
						{
							Log.i(tag, mThreadName + ":mRecvQueue is empty, mWaitQueue is empty too:" + mRecvQueue.size());
						}
						break;
					}
					else
					{
						// With requests still waiting, an empty reply with session ID "4097" is
						// built so the scan below runs and ages out stale requests even when
						// nothing arrives.
						resultPacket = new ResultPacket();
						resultPacket.mSessionID = String.valueOf(4097);
					}
				}

				if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
				{
					Log.i(tag, mThreadName + ":getpackage sessionID " + resultPacket.mSessionID + ",cmdid=" + resultPacket.mMsgID);
				}

				// tempQueue holds unmatched requests younger than eight seconds until the scan
				// ends; needReset records that at least one request expired.
				LinkedList<NetSendPacket> tempQueue = new LinkedList<NetSendPacket>();
				boolean needReset = false;
				// Requests are removed one by one until the match is found; any queued after the
				// match stay in mWaitQueue untouched.
				while (mWaitQueue.size() > 0)
				{
					NetSendPacket sendPacket = mWaitQueue.poll(8, TimeUnit.SECONDS);
					if (sendPacket == null)
					{
						break;
					}
					// 流量统计添加数据
					NetworkStatisticCache.NTSData ntsdata = new NetworkStatisticCache.NTSData();
					ntsdata.msgId = sendPacket.mMsgID;
					ntsdata.sendTime = sendPacket.mPushTime;
					ntsdata.receiveTime = EvTimeUtil.getCurrentTimeMillis();
					ntsdata.sendSize = sendPacket.mSendDataSize;
					ntsdata.receiveSize = resultPacket.dataSize;
					ntsdata.destType = "STB";
					ntsdata.netType = NetworkStatisticCache.getNetType();
					if (sendPacket.mSessionID.equals(resultPacket.mSessionID))
					{
						StatisticLog.onTcpRecvEvent(EvTimeUtil.getCurrentTimeMillis() - sendPacket.mPushTime, sendPacket.mMsgID);
						// 使用发送包的消息ID
						resultPacket.mMsgID = sendPacket.mMsgID;
						resultPacket.mExObject = sendPacket.mExObject;
						resultPacket.mUserInfo = sendPacket.mUserInfo;
						// 通知网络协议成功
						if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
						{
							EvLog.v(tag, mThreadName + "," + "sessionid=" + sendPacket.mSessionID + " cmdID=" + resultPacket.mMsgID);
						}

						// 加入流量统计回传队列
						NetEventProxy.updateNetMsg(resultPacket, ntsdata);

						// D000 replies are reported as success without the -99 or cache handling.
						if (resultPacket.mMsgID.equals("D000"))
						{
							onNetworkEvent(INetworkListener.NetEvent.NET_COMMU_SUCC, resultPacket);
						}
						else if (resultPacket.mErrorCode == -99)
						{
							// 服务端要求加密，发送验证信息
							EvNetworkProxy.getInstance().sendValidateCode(sendPacket);
							// sendValidateCode runs once just above, whatever the transport.
							if (EvNetworkConst.DC_PACKET_SEND_BY_HTTP == true)
							{
								// 直接给应用层
								onNetworkEvent(INetworkListener.NetEvent.NET_COMMU_SUCC, resultPacket);
							}
						}
						else
						{
							onNetworkEvent(INetworkListener.NetEvent.NET_COMMU_SUCC, resultPacket);

							// Only replies that did not come from the cache are stored, so a
							// cached reply is not stored again.
							if (sendPacket.mEnableCacheData == true && resultPacket.mIsCacheResponse == false)
							{
								DataCache.addProtocolCache(sendPacket.mRequestMsg, resultPacket.mResponseMsg);
							}
						}

						break;
					}
					else
					{
						if (sendPacket != null)
						{
							long span = EvTimeUtil.getCurrentTimeMillis() - sendPacket.mPushTime;
							// 如果等待时间小于指定时间，则先把它放到临时队列里，防止被清除掉
							if (span < 8 * 1000)
							{
								tempQueue.add(sendPacket);
							}
							else
							{
								ntsdata.receiveSize = 0;
								needReset = true;

								// Expired requests with resends left are sent again and not
								// reported to the listener; the rest get an error packet with code
								// -1.
								if (sendPacket.mResendTimes > 0)
								{
									// 重发当前数据包
									NetEventProxy.updateNetMsg(null, ntsdata);
									sendPacket.mIsDisconnectFlag = false;
									EvNetworkProxy.getInstance().sendPacket(sendPacket);
								}
								else
								{
									// 包超时,产生timeout错误信息包
									ResultPacket retPacket = new ResultPacket();
									retPacket.mErrorMsg = EvNetworkConst.getDefaultNetErrorMsg();
									retPacket.mErrorCode = -1;
									retPacket.mMsgID = sendPacket.mMsgID;
									retPacket.mRetID = sendPacket.mRetID;
									retPacket.mExObject = sendPacket.mExObject;
									retPacket.mUserInfo = sendPacket.mUserInfo;
									retPacket.mSessionID = sendPacket.mSessionID;
									retPacket.mXmlInfo = null;
									// 加入流量统计回传队列
									NetEventProxy.updateNetMsg(retPacket, ntsdata);
									// 通知应用层
									onNetworkEvent(INetworkListener.NetEvent.NET_RECV_FAILED, retPacket);
								}
							}
						}
					}
				}
				// 把临时队列里的数据重新放入等待队列
				while (!tempQueue.isEmpty())
				{
					// Kept requests are returned here even when a match ended the scan early.
					mWaitQueue.push(tempQueue.poll());
				}

				// The connection is dropped once after the scan, however many requests expired.
				if (needReset)
				{
					if (mTcp != null)
					{
						// TCP超时的时候强制断开
						mTcp.disConnect();
					}
				}
			}
			catch (InterruptedException e)
			{
				// An interrupt during either poll is printed and the loop goes on, so only mCancel
				// or the idle exit ends the worker.
				e.printStackTrace();
			}
		}
	}

	public void stopTask()
	{
		// The worker reads mCancel only at the top of each pass, so it stops after any poll in
		// progress returns, up to TIMEOUT_TAKEPACKAGE seconds later.
		this.mCancel = true;
	}
}
