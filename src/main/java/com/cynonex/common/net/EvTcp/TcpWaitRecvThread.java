/*
 * Matches reply packets taken from mRecvQueue to pending requests in mWaitQueue by session ID, and
 * reports each outcome to the listener. Each pass of run drains the wait queue until it finds a
 * match. A match gets the request's message ID and user data, is logged to the statistics, and is
 * passed on as success. Requests that don't match and are under 8 seconds old are put back; older
 * ones are resent or reported as failed, and the connection is dropped. The setters must be called
 * before start, since run dereferences both queues without a null check.
 */
package com.cynonex.common.net.EvTcp;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.INetworkListener;
import com.cynonex.common.StatisticLog.NetworkStatisticCache;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.net.DataCache;
import com.cynonex.common.net.EvNetworkConst;
import com.cynonex.common.net.NetEventOpt.NetEventProxy;
import com.cynonex.common.net.NetSendPacket;
import com.cynonex.common.net.PackageQueue;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.net.TcpNetworkProxy;
import com.cynonex.common.utils.CommonLogUtil;
import com.cynonex.common.utils.EvTimeUtil;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class TcpWaitRecvThread extends Thread {
	private static final String tag = TcpWaitRecvThread.class.getName();

	private INetworkListener mNetworkListener = null;
	private PackageQueue<NetSendPacket, Object> mWaitQueue = null;
	private PackageQueue<ResultPacket, Object> mRecvQueue = null;
	public boolean mCancel = false;
	private String mThreadName = "";
	private EvTcp mTcp = null;


	public void setTcp(EvTcp evTcp) {
		mTcp = evTcp;
	}

	public void setThreadName(String str) {
		mThreadName = str;
	}

	public void setNetworkListener(INetworkListener networkListener) {
		if (networkListener != null) {
			mNetworkListener = networkListener;
		}
	}

	public void setWaitQueue(PackageQueue<NetSendPacket, Object> wqueue) {
		if (wqueue != null) {
			mWaitQueue = wqueue;
		}
	}

	public void setRecvQueue(PackageQueue<ResultPacket, Object> rqueue) {
		if (rqueue != null) {
			mRecvQueue = rqueue;
		}
	}

	protected void onNetworkEvent(Object... values) {
		if (mNetworkListener != null) {
			// Callers pass exactly two values, the event first and the packet second, because both
			// are cast by position.
			mNetworkListener.onNetworkEvent((INetworkListener.NetEvent) (values[0]), (ResultPacket) (values[1]));
		}
	}

	@Override
	public void run() {
		while (!mCancel) {
			try {
				// Blocks up to TIMEOUT_TAKEPACKAGE seconds and returns null on timeout, which is
				// how the loop wakes up to expire old requests and to see mCancel.
				ResultPacket tmpRt = mRecvQueue.poll(EvNetworkConst.TIMEOUT_TAKEPACKAGE, TimeUnit.SECONDS);

				if (tmpRt == null) {

					if (mWaitQueue.size() == 0) {
						continue;
					}

					// With no reply, this new packet still drives the scan below, so stale
					// requests get expired; a pending request whose session ID equals this value
					// would be treated as its match.
					tmpRt = new ResultPacket();
					tmpRt.mSessionID = String.valueOf(0x1001);
				}

				if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
					EvLog.v("getpackage sessionID " + tmpRt.mSessionID);

				// Fresh requests that don't match are held here and only pushed back after the
				// scan, so the same pass never polls them again.
				LinkedList<NetSendPacket> waitTowait = new LinkedList<NetSendPacket>();

				boolean isDisconnect = false;

				NetSendPacket sendPackage = null;
				// 在wait queue中查找与收到的session id相符的请求包，未超时的不相符请求包放回队列
				while (mWaitQueue.size() > 0 && (sendPackage = mWaitQueue.poll(8, TimeUnit.SECONDS)) != null) {
					long nowtime = System.currentTimeMillis();
					// One statistics record per polled request; receiveSize is taken from the
					// reply and is set to 0 if the request turns out to have expired.
					NetworkStatisticCache.NTSData pdata = new NetworkStatisticCache.NTSData();
					pdata.msgId = sendPackage.mMsgID;
					pdata.sendTime = sendPackage.mPushTime;
					pdata.receiveTime = EvTimeUtil.getCurrentTimeMillis();
					pdata.sendSize = sendPackage.mSendDataSize;
					pdata.receiveSize = tmpRt.dataSize;
					pdata.destType = "STB";
					pdata.netType = NetworkStatisticCache.getNetType();

					// Requires every queued request to have a non-null mSessionID.
					if (sendPackage.mSessionID.equals(tmpRt.mSessionID)) {
						StatisticLog.onTcpRecvEvent(EvTimeUtil.getCurrentTimeMillis() - sendPackage.mPushTime, sendPackage.mMsgID);
						tmpRt.mMsgID = sendPackage.mMsgID;
						tmpRt.mExObject = sendPackage.mExObject;
						tmpRt.mUserInfo = sendPackage.mUserInfo;

						if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
							EvLog.v(tag, mThreadName + "sessionid " + sendPackage.mSessionID + " cmdID" + tmpRt.mMsgID);

						NetEventProxy.updateNetMsg(tmpRt, pdata);
						// This message ID is reported as success without looking at the error
						// code.
						if (tmpRt.mMsgID.equals("D000")) {
							onNetworkEvent(INetworkListener.NetEvent.NET_COMMU_SUCC, tmpRt);
						} else {
							// With error code -99, sendValidateCode runs once; when
							// DC_PACKET_SEND_BY_HTTP is set, success is reported as well.
							if (tmpRt.mErrorCode == -99) {
								TcpNetworkProxy.getInstance().sendValidateCode(sendPackage);
								if(EvNetworkConst.DC_PACKET_SEND_BY_HTTP){
									onNetworkEvent(INetworkListener.NetEvent.NET_COMMU_SUCC, tmpRt);
								}
							} else {

								onNetworkEvent(INetworkListener.NetEvent.NET_COMMU_SUCC, tmpRt);
								// Only stores the response when the request asked for caching and
								// the reply was not itself served from the cache.
								if(sendPackage.mEnableCacheData && !tmpRt.mIsCacheResponse){
									DataCache.addProtocolCache(sendPackage.mRequestMsg,tmpRt.mResponseMsg);
								}
							}
						}
						// Stops at the first match, so requests still in mWaitQueue are neither
						// matched nor age-checked in this pass.
						break;
					} else {

						if (sendPackage != null) {

							// Example: pushed at 1000 ms and seen at 8500 ms, the age is 7500, so
							// it is kept; seen at 9000 ms, the age is 8000, which is not below
							// 8000, so it expires.
							if (EvTimeUtil.getCurrentTimeMillis() - sendPackage.mPushTime < 8 * 1000) {
								waitTowait.add(sendPackage);
							} else {
								pdata.receiveSize = 0;
								isDisconnect = true;
								if (sendPackage.mResendTimes > 0) {
									NetEventProxy.updateNetMsg(null, pdata);
									sendPackage.mIsDisconnectFlag = false;
									TcpNetworkProxy.getInstance().sendPacket(sendPackage);
								} else {
									// The failure packet copies the request's identifiers and user
									// data so the listener can tell which call failed; its error
									// code is -1.
									ResultPacket retPacket = new ResultPacket();
									retPacket.mErrorMsg = EvNetworkConst.getDefaultNetErrorMsg();
									retPacket.mErrorCode = -1;
									retPacket.mMsgID = sendPackage.mMsgID;
									retPacket.mRetID = sendPackage.mRetID;
									retPacket.mExObject = sendPackage.mExObject;
									retPacket.mUserInfo = sendPackage.mUserInfo;
									retPacket.mSessionID = sendPackage.mSessionID;
									retPacket.mXmlInfo = null;
									NetEventProxy.updateNetMsg(retPacket, pdata);

									onNetworkEvent(INetworkListener.NetEvent.NET_RECV_FAILED, retPacket);
								}
							}
						}

						continue;
					}

				}

				// The size is read once because each poll shrinks the list.
				int waitCount = waitTowait.size();
				for (int k = 0; k < waitCount; k++) {
					mWaitQueue.push(waitTowait.poll());
				}
				// Disconnects once per pass, however many requests expired.
				if ( isDisconnect && mTcp != null ){
					mTcp.disConnect();
				}

			} catch (InterruptedException e) {
				// An interrupt is only logged; the loop keeps running until mCancel is set.
				e.printStackTrace();
			}
		}

	}

	public void stopTask() {
		// Takes effect when the loop next checks the flag, which can be up to one receive-poll
		// timeout plus the scan later.
		mCancel = true;
	}

}
