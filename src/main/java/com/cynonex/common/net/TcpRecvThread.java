/*
 * Background thread that keeps reading packet strings from an EvTcp connection, parses each as XML
 * into a ResultPacket and puts it on the receive queue. setTcp and setRecvQueue must be called
 * before startThread, otherwise run logs and exits at once; the wait queue is optional. When a
 * receive returns null, the thread disconnects, flags the pending send packets in the wait queue
 * as disconnected and ends.
 */
package com.cynonex.common.net;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.xml.XmlParseHelper;

/**
 * 接收TCP数据的线程
 */
public class TcpRecvThread extends Thread {
	private String mThreadName = "";
	public boolean mCancel = false;
	public boolean mIsRunning = false;
	private EvTcp mTcp = null;
	private PackageQueue<ResultPacket, Object> mRecvQueue = null;
	private PackageQueue<NetSendPacket, Object> mWaitQueue = null;

	private static final String tag = TcpRecvThread.class.getName();

	// 设置TCP连接对象
	public void setTcp(EvTcp tcp) {
		mTcp = tcp;
	}

	// 设置接收队列
	public void setRecvQueue(PackageQueue<ResultPacket, Object> packageQueue) {
		mRecvQueue = packageQueue;
	}
	
	
	public void setWaitQueue(PackageQueue<NetSendPacket , Object> queue) {
		mWaitQueue = queue;
	}

	// 设置线程名称
	public void setThreadName(String threadName) {
		mThreadName = threadName;
	}

	// 开始线程
	public boolean startThread() {
		// The thread is started only while mIsRunning is false; the method returns true either
		// way.
		if (mIsRunning == false) {
			mCancel = false;
			
			this.start(); // 启动线程run()
		}

		return true;
	}

	// 停止线程
	public void stopThread() {
		// Only sets the flag; the loop checks it before each receive, so the thread ends after the
		// current receive returns.
		mCancel = true;
	}

	public void run() {
		EvLog.v(tag, "-------启动recv线程------");

		if (mTcp == null || mRecvQueue == null) {
			EvLog.e(tag, "mTcp or mWaitQueue is null");
			mIsRunning = false;
			return;
		}

		mIsRunning = true;

		while (!mCancel) {
			// 一直尝试接收报文，直到收到为止
			String strRecvPackage = mTcp.recvPacketString();
			if (strRecvPackage != null) {
				if (strRecvPackage.equals("")) {
					continue;
				}
			} else {
				// 连接断开
				mTcp.disConnect();
				EvLog.e("recv disconnect");
				if (mWaitQueue != null){
					// 通知等待队列，连接已断开
					NetSendPacket[] packets = mWaitQueue.toArray(new NetSendPacket[1]);
					if (packets != null){
						for (int i = 0 ; i < packets.length && packets[i] != null ; i++){
							EvLog.e("packet type = " + packets[i].getClass().getName());
							packets[i].mIsDisconnectFlag = true;
						}
					}
				} 
				break;
			}

			ResultPacket resultPack = new ResultPacket();
			// 处理返回结果
			XmlParseHelper xmlParser = new XmlParseHelper();

			// 处理报文
			// 解析收到的数据，如果处理不正确则扔掉此包
			boolean bSucc = xmlParser.reasXmlString(strRecvPackage);
			if (!bSucc) {
				continue;
			}

			try {
				// A non-numeric error code becomes -1 instead of causing the packet to be dropped.
				resultPack.mErrorCode = Integer.valueOf(xmlParser
						.getErrorCode());
			} catch (NumberFormatException ex) {
				resultPack.mErrorCode = -1;
			}
			resultPack.mErrorMsg = xmlParser.getErrorMsg();
			resultPack.mRetID = xmlParser.getPacketRetMsg();
			resultPack.mSessionID = xmlParser.getPacketSessionID();
			resultPack.mXmlInfo = xmlParser.getPacketInfo();

			// 将接收到的数据存入接收队列
			if (mRecvQueue != null) {
				try {
					EvLog.v("recive and put packet");
					mRecvQueue.put(resultPack);
				} catch (InterruptedException e) {
					e.printStackTrace();
					EvLog.e(tag, mThreadName + ": put 数据失败");
				}
			}
		}

		mIsRunning = false;
	}
}
