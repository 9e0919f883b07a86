/*
 * Builds outgoing hot-move UDP packets. Each factory sets the request ID, the reply ID to wait
 * for, a destination and port, a payload, the protocol type and a synchronous-wait timeout in
 * milliseconds. The destination is the current server from TSState, except for broadcast server
 * discovery and the loopback test packet. The identity-check request stores a random code in
 * static state, which HotMoveDataParser reads back through getCheckCode to verify the server's
 * reply.
 */
package com.cynonex.common.mstb.net.protocol;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.mstb.net.INetEventListener;
import com.cynonex.common.mstb.net.TSState;
import com.cynonex.common.mstb.net.db.PackageWriter;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class HotMoveRequestPackage {

	/**
	 * Sends to loopback on the receive port with a 2000 ms wait, instead of the usual send port
	 * and 4000 ms.
	 */
	public static UDPPacket setTestPacket(int requestMsgID, int returnMsgID, String input) {
		UDPPacket packet = new UDPPacket();
		packet.packet(requestMsgID, returnMsgID, "127.0.0.1",
				IProtocol.TSSERVER_RECV_PORT, input.getBytes(), input.length());
		packet.protocolType = IProtocol.PROTOCOL_TYPE_HOTMOVE;
		packet.setSyncCondition(true, 2000);
		return packet;
	}

	/**
	 * Broadcasts with an empty payload, because no server is known yet. The replies fill TSState
	 * through the server-list handler.
	 */
	public static UDPPacket getServerIPPacket() {
		UDPPacket packet = new UDPPacket();
		packet.packet(HotMoveProtocolDef.SERVER_LIST_R,
				HotMoveProtocolDef.SERVER_LIST_FB, "255.255.255.255",
				IProtocol.TSSERVER_SEND_PORT, null, 0);
		packet.protocolType = IProtocol.PROTOCOL_TYPE_HOTMOVE;
		packet.setSyncCondition(true, 4000);
		return packet;
	}

	public static UDPPacket getRoomListPacket(int nRoomNumber) {
		UDPPacket packet = new UDPPacket();
		PackageWriter pw = new PackageWriter(4);
		// 房间号按小端字节序写入
		byte dat;
		// For example, room 0x01020304 is written as bytes 04 03 02 01.
		dat = (byte) ((nRoomNumber >> 0) & 0xff);
		pw.putByte(dat);
		dat = (byte) ((nRoomNumber >> 8) & 0xff);
		pw.putByte(dat);
		dat = (byte) ((nRoomNumber >> 16) & 0xff);
		pw.putByte(dat);
		dat = (byte) ((nRoomNumber >> 24) & 0xff);
		pw.putByte(dat);
		
		
		
		
		packet.packet(HotMoveProtocolDef.ROOM_LIST_R,
				HotMoveProtocolDef.ROOM_LIST_FB, TSState.getInstance()
						.getCurrentServer(),
				IProtocol.TSSERVER_SEND_PORT, pw.getBuf(),
				pw.getLength());
		packet.protocolType = IProtocol.PROTOCOL_TYPE_HOTMOVE;
		packet.setSyncCondition(true, 4000);
		return packet;
	}
	
	/**
	 * These are static and shared by all callers. Each identity-check request replaces
	 * mAuthCheckCode, so a reply to an older request no longer matches.
	 */
	private static final Random mRandom = new Random();
	private static int mAuthCheckCode = 0;
	public static UDPPacket getStbIdentyCheckPacket() {
		UDPPacket packet = new UDPPacket();
		int lCheckCode = mRandom.nextInt();
		mAuthCheckCode = lCheckCode;
		// The payload is 6 bytes: the two ASCII bytes 'E' and 'T', then the 4-byte shuffled check
		// code.
		PackageWriter pw = new PackageWriter(6);
		pw.putByte(new byte[] { 'E', 'T' });
		pw.putInt(getEncryptCheckCode(lCheckCode));
		packet.packet(HotMoveProtocolDef.STB_IDENTY_CHECK_R,
				HotMoveProtocolDef.STB_IDENTY_CHECK_FB, TSState.getInstance()
						.getCurrentServer(),
				IProtocol.TSSERVER_SEND_PORT, pw.getBuf(),
				pw.getLength());
		packet.protocolType = IProtocol.PROTOCOL_TYPE_HOTMOVE;
		packet.setSyncCondition(true, 4000);
		
		
		return packet;
	}
	
	public static int getCheckCode()
	{
		return mAuthCheckCode;
	}
	/**
	 * Scatters the 32 bits of the code. Bits are taken from most to least significant into uBit,
	 * then output bit i, counting from the top, is set from uBit[nTable[i]].
	 */
	private static int getEncryptCheckCode(int lCheckCode) {
		EvLog.e("HotMoveRequest:", "lCheckCode=" + lCheckCode);
		int lEncryptedCode = lCheckCode;
		byte[] uBit = new byte[32];
		int[] nTable = { 16, 26, 0, 10, 20, 30, 4, 14, 25, 7, 9, 19, 29, 3, 13,
				15, 6, 8, 18, 28, 2, 12, 22, 24, 31, 17, 27, 1, 11, 21, 23, 5 };
		for (int i = 31; i >= 0; --i) {
			uBit[i] = (byte) (lEncryptedCode & 1);
			lEncryptedCode >>= 1;
		}
		// After the first loop lEncryptedCode is 0 or -1, and the 32 left shifts push all of it
		// out, so only the permuted bits remain.
		for (int i = 0; i < 32; ++i) {
			lEncryptedCode <<= 1;
			lEncryptedCode |= uBit[nTable[i]];
		}
		return lEncryptedCode;
	}

	public static UDPPacket getStbAuthPacket(int nRequestType,
			int nResponseType) {
		UDPPacket packet = new UDPPacket();
		byte[] bData = new byte[32];
		// The payload is 32 zero bytes, except that the character '1' is written at AUTH_BIT_POS.
		bData[HotMoveProtocolDef.AUTH_BIT_POS] = '1';
		packet.packet(nRequestType, nResponseType,
				TSState.getInstance().getCurrentServer(),
				IProtocol.TSSERVER_SEND_PORT, bData, bData.length);
		packet.protocolType = IProtocol.PROTOCOL_TYPE_HOTMOVE;
		packet.setSyncCondition(true, 4000);
		return packet;
	}

	/**
	 * The payload is the GBK keyword byte length, the keyword bytes, then the start line. For
	 * example, a 2-byte keyword gives 4 + 2 + 4 = 10 bytes. The listener is attached to the packet
	 * as netEvent.
	 */
	public static UDPPacket getSearchLrcRequestListPacket(String sKeyword, final int startLine, final INetEventListener listener) {
        UDPPacket packet = new UDPPacket();
        packet.protocolType = IProtocol.PROTOCOL_TYPE_HOTMOVE;
        packet.netEvent = listener;
        
        byte[] baKeyword =null;
        try {
			baKeyword = sKeyword.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        // nPacketSize must match what is written, because it is passed as the payload length.
        int nPacketSize = 0;
        nPacketSize += 4; // 关键字长度
        nPacketSize += baKeyword.length;
        nPacketSize += 4; // 返回起始行
        PackageWriter pw = new PackageWriter(nPacketSize);
        pw.putInt(baKeyword.length); // 关键字长度
        pw.putByte(baKeyword);
        pw.putInt(startLine); // 返回起始行
        
        packet.packet(
                HotMoveProtocolDef.LRCSEARCH_R,
                HotMoveProtocolDef.LRCSEARCH_FB,
                TSState.getInstance().getCurrentServer(),
                IProtocol.TSSERVER_SEND_PORT,
                pw.getBuf(), nPacketSize);
        packet.setSyncCondition(true, 4000);
        return packet;
    }

	
	/**
	 * The payload is the lyric ID, the GBK keyword length, then the keyword bytes, with no start
	 * line.
	 */
	public static UDPPacket getSearchLrcRequestDataPacket(int idLrc, String sKeyword, final INetEventListener listener) {
        UDPPacket packet = new UDPPacket();
        packet.protocolType = IProtocol.PROTOCOL_TYPE_HOTMOVE;
        packet.netEvent = listener;
        
        byte[] baKeyword =null;
        try {
			baKeyword = sKeyword.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        int nPacketSize = 0;
        nPacketSize += 4; // 请求ID
        nPacketSize += 4; // 关键字长度
        nPacketSize += baKeyword.length;
        PackageWriter pw = new PackageWriter(nPacketSize);
        pw.putInt(idLrc); // id
        pw.putInt(baKeyword.length); // 关键字长度
        pw.putByte(baKeyword);
        
        packet.packet(
                HotMoveProtocolDef.LRCSEARCH_CONTENT_R,
                HotMoveProtocolDef.LRCSEARCH_CONTENT_FB,
                TSState.getInstance().getCurrentServer(),
                IProtocol.TSSERVER_SEND_PORT,
                pw.getBuf(), nPacketSize);
        packet.setSyncCondition(true, 4000);
        return packet;
    }

	/**
	 * The field order written matches the search-list request: length, keyword, then start line.
	 * The size is the same sum added in a different order.
	 */
	public static UDPPacket getSearchLrcRequestPreviewPacket(String sKeyword, final int startLine, final INetEventListener listener) {
        UDPPacket packet = new UDPPacket();
        packet.protocolType = IProtocol.PROTOCOL_TYPE_HOTMOVE;
        packet.netEvent = listener;
        
        byte[] baKeyword =null;
        try {
			baKeyword = sKeyword.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        int nPacketSize = 0;
        nPacketSize += 4; // 关键字长度
        nPacketSize += 4; // 返回起始行
        nPacketSize += baKeyword.length;
        PackageWriter pw = new PackageWriter(nPacketSize);
        pw.putInt(baKeyword.length); // 关键字长度
        pw.putByte(baKeyword);
        pw.putInt(startLine); // 返回起始行
        
        packet.packet(
                HotMoveProtocolDef.LRCSEARCH_PREVIEW_R,
                HotMoveProtocolDef.LRCSEARCH_PREVIEW_FB,
                TSState.getInstance().getCurrentServer(),
                IProtocol.TSSERVER_SEND_PORT,
                pw.getBuf(), nPacketSize);
        packet.setSyncCondition(true, 4000);
        return packet;
    }
	
	
	
}
