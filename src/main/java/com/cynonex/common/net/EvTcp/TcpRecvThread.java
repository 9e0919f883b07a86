/*
 * Reads reply strings from the TCP connection on its own thread, parses each as XML into a
 * ResultPacket, and puts it on the receive queue. An empty read counts as a lost connection: the
 * connection is closed, the requests in the wait queue are flagged as disconnected, and the thread
 * ends.
 */
package com.cynonex.common.net.EvTcp;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.net.Format.Xml.XmlParseHelper;
import com.cynonex.common.net.NetSendPacket;
import com.cynonex.common.net.PackageQueue;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.CommonLogUtil;
import com.cynonex.common.utils.EvStringUtil;

public class TcpRecvThread extends Thread
{
	private static final String tag = TcpRecvThread.class.getName();
	private String mThreadName = "";							// 线程名
	public boolean mCancel = false;								// 取消线程
	public boolean mIsRunning = false;							// 线程是否已经启动
	private EvTcp mTcp = null;									// Tcp连接
	private PackageQueue<ResultPacket, Object> mRecvQueue = null;			// 接收数据队列
	private PackageQueue<NetSendPacket, Object> mWaitQueue = null;		// 回包等待队列

	public void setTcp(EvTcp tcp)
	{
		mTcp = tcp;
	}
	
	public void setRecvQueue(PackageQueue<ResultPacket, Object> recvQueue)
	{
		mRecvQueue = recvQueue;
	}
	
	public void setWaitQueue(PackageQueue<NetSendPacket, Object> waitQueue)
	{
		mWaitQueue = waitQueue;
	}

	public void setThreadName(String threadName)
	{
		mThreadName = threadName;
	}
	
	/**
	 * A Thread object can be started only once, and mIsRunning is false again after run returns;
	 * the result is always true.
	 */
	public boolean startThread()
	{
		if (mIsRunning == false)
		{
			mCancel = false;
			start();
		}
		return true;
	}
	
	public void stopThread()
	{
		mCancel = true;
	}
	
	@Override
	public void run() 
	{
		if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
		{
			EvLog.v(tag, "-------启动recv线程------");
		}
		// Without a connection or a receive queue nothing can be read or delivered, so the thread
		// ends at once; mWaitQueue may be null.
		if (mTcp == null || mRecvQueue == null)
		{
			EvLog.e(tag, "mTcp or mWaitQueue is null");
			mIsRunning = false;
			return;
		}
		
		mIsRunning = true;
		
		while (mCancel != true)
		{
			// 接收报文包
			String packageString = mTcp.recvPacketString();
			if (EvStringUtil.isEmpty(packageString))
			{
				mTcp.disConnect();
				EvLog.e("recv disconnect");
				// 标记等待队列中的包连接已断开
				if (mWaitQueue != null)
				{
					// The scan stops at the first null entry, treating it as the end of the queued
					// requests.
					NetSendPacket[] sendArray = mWaitQueue.toArray(new NetSendPacket[1]);
					if (sendArray != null)
					{
						for (int i = 0; i < sendArray.length; i++)
						{
						
							if (sendArray[i] != null)
							{
								if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
								{
									EvLog.e("packet type = " + sendArray[i].getClass().getName());
								}
								sendArray[i].mIsDisconnectFlag = true;
							}
							else
							{
								break;
							}
						}
					}
				}
				break;
			}
			
			ResultPacket resultPacket = new ResultPacket();
			XmlParseHelper xmlparse = new XmlParseHelper();
			// Counts characters of the reply string; this becomes receiveSize in the traffic
			// statistics.
			resultPacket.dataSize = packageString.length();
			// Replies that fail to parse are dropped; their requests wait until they expire.
			boolean isSucc = xmlparse.readXmlString(packageString);
			if (isSucc == true)
			{
				// 提取差错代码
				try
				{
					// A missing or non-numeric error code becomes -1 rather than ending the read
					// loop.
					resultPacket.mErrorCode = Integer.valueOf(xmlparse.getErrorCode());
				}
				catch (NumberFormatException e)
				{
					resultPacket.mErrorCode = -1;
				}
				resultPacket.mErrorMsg = xmlparse.getErrorMsg();
				// 填充回包消息id
				resultPacket.mRetID = xmlparse.getPacketRetMsg();
				// 提取收取包的sessionID
				resultPacket.mSessionID = xmlparse.getPacketSessionID();
				// 设置包信息
				resultPacket.mXmlInfo = xmlparse.getPacketInfo();
				resultPacket.mResponseMsg = packageString;

				// 把数据放入接收队列
				if (mRecvQueue != null)
				{
					try 
					{
						if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
						{
							EvLog.v("recive and put packet");
						}
						// 一直put，如果mRecvQueue满了，就会一直阻塞
						mRecvQueue.put(resultPacket);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
						EvLog.e(tag, mThreadName + ": put 数据失败");
					}
				}
			}
		}
		mIsRunning = false;
	}
}
