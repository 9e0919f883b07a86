/*
 * Receives UDP datagrams on one bound port and routes each one. The header is parsed into a
 * UDPPacket, and MSTB packets from other hosts are dropped. A matching reply wakes the send thread
 * waiting on the shared UDPSync, and the packet is then either handled inline when PreParse
 * accepts it or put on the queue that UDPDataThread drains.
 */
package com.cynonex.common.mstb.net.udp;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.mstb.net.INetEventListener;
import com.cynonex.common.mstb.net.MSTBState;
import com.cynonex.common.mstb.net.TSState;
import com.cynonex.common.mstb.net.db.PackageQueue;
import com.cynonex.common.mstb.net.protocol.IProtocol;
import com.cynonex.common.mstb.net.protocol.MSTBProtocolDef;
import com.cynonex.common.mstb.net.protocol.MSTBRequestPackage;
import com.cynonex.common.mstb.net.protocol.UDPPacket;
import com.cynonex.common.utils.EvAppState;

public class UDPRecvThread extends Thread {

	private UDPSocket mSocket = null;

	private PackageQueue<UDPPacket> mRecvQueue = null;
	private PackageQueue<Integer> mConditionQueue = null;
	private UDPSync mUdpSync = null;
	private UDPDataParser mDataParser = null;
	private INetEventListener mEventListener = null;
	private boolean bStop = false;

	public UDPRecvThread(PackageQueue<UDPPacket> rQ, UDPSync sync, UDPDataParser parser,
			INetEventListener listener) {
		mRecvQueue = rQ;
		mUdpSync = sync;
		mDataParser = parser;
		mEventListener = listener;
	}

	/**
	 * Closing the socket ends a blocked receive, so the loop gets to check bStop.
	 */
	public void stopService() {
		bStop = true;
		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
		}
	}

	public void startService(int port) {
		try {
			mSocket = new UDPSocket(port);
		} catch (Exception e) {
			EvLog.e("Recv startService error" + e.toString() + "--port:" + port);
			e.printStackTrace();
		}
		// The thread starts only when the port could be bound. On failure the error is logged and
		// nothing runs.
		if (mSocket != null) {
			start();
		}
	}

	@Override
	public void run() {
		EvLog.v("Recv run ");

		while (bStop == false) {
			byte[] buffer = new byte[UDPPacket.MAX_PACKET_SIZE];
			// 16 chars fit the longest dotted IPv4 text, 15 chars, plus the zero that recvMsg
			// writes after it.
			char[] addr = new char[16];

			int len = mSocket.recvMsg(buffer, addr);
			EvLog.v("#recv", "len=" + len + " addr=" + String.valueOf(addr).trim());

			UDPPacket data = new UDPPacket();
			mDataParser.mParseHeader.parseHeader(buffer, len, data);
			// trim strips the zero padding left in the char array, since String.trim removes
			// characters up to U+0020.
			data.ip = String.valueOf(addr).trim();
			if (data.protocolType == IProtocol.PROTOCOL_TYPE_MSTB) {
				// 只接收来自当前机顶盒IP的包
				String stbIP = EvAppState.getInstance().getStbState().getSTBIP();
				// A null or broadcast STB IP accepts MSTB packets from any sender. A dropped
				// packet skips sync, parsing and queueing.
				if (null != stbIP && !"255.255.255.255".equals(stbIP) && !data.ip.equals(stbIP)) {
					EvLog.v("chg", "ignore this packet;ip地址： " + data.ip);
					continue;
				}
				// In the single version with no server yet, a status-sync reply or host broadcast
				// from an accepted sender becomes both the server and the master IP.
				if (MSTBState.getInstance().isSingleVersion() &&
						TSState.getInstance().getCurrentServer() == null
						&& (data.returnMsgID == MSTBProtocolDef.M2S_STATUSSYNC_FB || data.returnMsgID == MSTBProtocolDef.M2S_HOST_BROADCAST_R)) {
					// 将ip添加到主机列表
					TSState.getInstance().addServer(data.ip);
					MSTBRequestPackage.setMasterIP(data.ip);
					EvLog.i("chg", "单机版:设置主机IP成功,ip:" + data.ip);
				}
			}
			data.parser = mDataParser;
			EvLog.v("#recv--msgID:" + data.returnMsgID);

			synchronized (mUdpSync) {
				// Only a reply matching the id and protocol that UDPSendThread is waiting for
				// wakes it, and that packet's listener can veto the wakeup by returning false.
				if (mUdpSync.checkID(data.returnMsgID, data.protocolType)) {
					boolean bSyncOK = true;
					if (mUdpSync.mListener != null) {
						bSyncOK = mUdpSync.mListener.onEvent(INetEventListener.EV_EVENT_NET_RECV_DATA, new Object[] { data.data });
					}
					if (bSyncOK) {
						mUdpSync.notify();
					}
					EvLog.v("#notify", String.valueOf(mUdpSync.getID()));
				}
			}
			boolean bParsed = false;
			if (mDataParser != null) {
				bParsed = mDataParser.PreParse(data.sessionID, data.returnMsgID, data.data, data.len, null);
			}
			// A true PreParse means the packet was handled here and its data goes to the listener.
			// False queues it for UDPDataThread, followed by a 20 ms pause.
			if (bParsed == false) {
				try {
					mRecvQueue.put(data);
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				if (mEventListener != null) {
					mEventListener.onEvent(INetEventListener.EV_EVENT_NET_RECV_DATA, new Object[] { data.data });
				}
			}
		}

		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
		}
		EvLog.v("Close RecvThread!");
	}
}
