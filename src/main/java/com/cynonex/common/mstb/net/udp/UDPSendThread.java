/*
 * Owns the sending socket and a queue created with size 50, drained by this thread, which starts
 * itself in the constructor. Each packet is sent up to nSendCnt times. When a packet needs a
 * reply, the thread waits on the shared UDPSync until UDPRecvThread signals a match or the timeout
 * ends, and the packet's listener then gets the final result.
 */
package com.cynonex.common.mstb.net.udp;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.mstb.net.INetEventListener;
import com.cynonex.common.mstb.net.db.PackageQueue;
import com.cynonex.common.mstb.net.protocol.UDPPacket;

import java.net.SocketException;
import java.util.concurrent.TimeUnit;

public class UDPSendThread extends Thread {
	private static final int SEND_QUEUE_SIZE = 50;

	private PackageQueue<UDPPacket> mSendQueue = null;
	private UDPSync mUdpSync = null;
	private UDPSocket mSocket = null;
	private boolean bStop = false;

	public UDPSendThread(UDPSync condition) {
		mUdpSync = condition;
		try {
			mSocket = new UDPSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		mSendQueue = new PackageQueue<UDPPacket>(SEND_QUEUE_SIZE, false);

		start();
	}

	public void stopService() {
		synchronized (mUdpSync) {
			// Wakes a sender blocked in a reply wait, so the loop can end without sitting out the
			// full timeout.
			mUdpSync.notifyAll();
		}
		bStop = true;
		EvLog.v("send stopService");
	}

	public void sendPacket(UDPPacket packet) {
		try {
			mSendQueue.put(packet);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		EvLog.v("Send run ");

		while (bStop == false) {
			try {
				UDPPacket sendData = mSendQueue.poll(1, TimeUnit.SECONDS);
				if (sendData != null) {
					// Stays true for packets that need no reply, so they go out once and break.
					// With nSendCnt 0 nothing is sent, but the listener still gets true.
					boolean bSyncStatus = true;
					for (int i = 0; i < sendData.nSendCnt; i++) {
						EvLog.v("#Send", String.valueOf(sendData.sessionID) + "--" + sendData.ip + "|"
								+ sendData.port);
						mSocket.sendMsg(sendData.ip, sendData.port, sendData.data, sendData.len);

						if (sendData.bNeedSync) {
							synchronized (mUdpSync) {
								EvLog.v("#wait:" + sendData.returnMsgID + ",  to " + sendData.ip);
								// Listener and awaited id are set under the lock the receive
								// thread takes, and setID clears the status first. A syncTimeout
								// of 0 waits until notified, per Object.wait. For example,
								// nSendCnt 3 with no reply means three sends, each followed by a
								// full wait, and then the listener gets false.
								mUdpSync.mListener = sendData.netEvent;
								mUdpSync.setID(sendData.returnMsgID, sendData.protocolType);
								mUdpSync.wait(sendData.syncTimeout);
								bSyncStatus = mUdpSync.getStatus();
							}
						}
						EvLog.v("#SendResult---" + bSyncStatus + ",ReqMsgID:" + sendData.requestMsgID
								+ ",RetMsgID:" + sendData.returnMsgID + ",  to " + sendData.ip);
						if (bSyncStatus == true) {
							break;
						}
					}

					if (sendData.netEvent != null) {
						sendData.netEvent.onEvent(INetEventListener.EV_EVENT_NET_POST_SEND, new Object[] { bSyncStatus, sendData });
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
		}

		EvLog.v("Close SendThread!");
	}
}
