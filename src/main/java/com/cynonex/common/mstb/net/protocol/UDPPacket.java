/*
 * Builds one outgoing datagram: a 20-byte header followed by the content. The header holds a
 * checksum at 0, the session ID at 4, this device's Wi-Fi IP at 8, the message ID's high and low
 * bytes as shorts at 12 and 14, and the content length at 16. Besides the bytes, the object
 * carries send settings (send count, sync flag, timeout) and listener and parser fields that it
 * does not use itself.
 */
package com.cynonex.common.mstb.net.protocol;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.mstb.net.INetEventListener;
import com.cynonex.common.mstb.net.NetUtils;
import com.cynonex.common.mstb.net.db.PackageWriter;
import com.cynonex.common.mstb.net.udp.UDPDataParser;
import com.cynonex.common.mstb.service.UDPService;

public class UDPPacket {
	public byte[] data;
	public String ip;
	public int port;
	public int len;

	public int protocolType;// used to trace which domain the packet comes out

	public int sessionID;
	public int requestMsgID;
	public int returnMsgID;
	public Object extraObject = null;
	
	public int nSendCnt = 1;

	public boolean bParsed = false;

	public boolean bNeedSync = false;
	public int syncTimeout = 0;
	public INetEventListener netEvent = null;
	public UDPDataParser parser = null;

	public static final int CHECKSUM_POS = 0;
	public static final int SESSIONID_POS = 4;
	public static final int SENDIP_POS = 8;
	public static final int MSGID1_POS = 12;
	public static final int MSGID2_POS = 14;
	public static final int CONTENT_LENGTH_POS = 16;
	public static final int CONTENT_DATA_POS = 20;

	public static final int SEND_TIME_OUT = 4000;

	private static final int SESSION_ID = 1000;

	public static final int MAX_PACKET_SIZE = 4096;
	
	/**
	 * One counter for all instances: each packet() call takes the next value, starting at 1000.
	 */
	private static int mSessionID = SESSION_ID;

	/**
	 * Fills the header fields in any order through setPos, then computes the checksum last,
	 * because it covers every byte from SESSIONID_POS to the writer's length. When len exceeds
	 * 4076, only the fields are set; data and this.len keep their previous values, so a fresh
	 * packet returns null.
	 */
	public byte[] packet(int requestMsgID_, int returnMsgID_, String ip_,
			int port_, byte[] content, int len) {
		sessionID = mSessionID++;
		requestMsgID = requestMsgID_;
		returnMsgID = returnMsgID_;
		ip = ip_;
		port = port_;
		PackageWriter writer = new PackageWriter(MAX_PACKET_SIZE);

		writer.setPos(SESSIONID_POS);
		writer.putInt(sessionID);

		writer.setPos(SENDIP_POS);
		String localIP = UDPService.getWifiIP();
		EvLog.v(UDPPacket.class.getSimpleName(), "localIP: " + localIP);
		byte[] bAddr = NetUtils.IP2Bytes(localIP);
		writer.putByte(bAddr);

		writer.setPos(MSGID1_POS);
		// ID 0x0A04 is written as short 0x000A at 12 and short 0x0004 at 14.
		writer.putShort((short) ((requestMsgID_ >> 8) & 0xFF));

		writer.setPos(MSGID2_POS);
		writer.putShort((short) (requestMsgID_ & 0x00FF));
		EvLog.v("SendmsgID:" + ((requestMsgID_ >> 8) & 0xFF) + "|"
				+ (requestMsgID_ & 0x00FF));

		// 4096 - 20 = 4076 is the largest content that fits after the header.
		if (len <= (MAX_PACKET_SIZE - CONTENT_DATA_POS)) {
			writer.setPos(CONTENT_LENGTH_POS);
			writer.putInt(len);

			if (content != null) {
				writer.setPos(CONTENT_DATA_POS);
				writer.putByte(content);
			}

			// The checksum range starts at 4, so the checksum's own slot at 0 is excluded and can
			// be written afterwards.
			int chk = writer.checkSum(SESSIONID_POS, writer.getLength());

			writer.setPos(CHECKSUM_POS);
			writer.putInt(chk);

			data = writer.getBuf();
			// Header plus content: a 2-byte payload gives 22.
			this.len = len + CONTENT_DATA_POS;
		}

		return data;
	}

	public void setSyncCondition(boolean bSync, int timeout) {
		bNeedSync = bSync;
		// A zero or negative timeout falls back to SEND_TIME_OUT (4000).
		syncTimeout = (timeout <= 0 ? SEND_TIME_OUT : timeout);
	}
	
	public void setSendCnt(int cnt){
		nSendCnt = cnt;
	}

	/**
	 * Only the low 8 bits of groupID should be set, because it is ORed in unmasked: SetID(0x06,
	 * 0x04) is 0x0604.
	 */
	public static int SetID(int isGroupID, int groupID) {
		return ((isGroupID) << 8) | groupID;
	}
}
