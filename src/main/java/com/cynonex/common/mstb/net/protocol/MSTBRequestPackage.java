/*
 * Builds ready-to-send UDPPacket requests addressed to the static mMasterIP on SLAVE2MASTER_PORT,
 * except the test packet, which goes to loopback. Each builder creates a packet, encodes its
 * payload with PackageWriter and calls packet(), which copies the current mMasterIP into the
 * packet. Set the address with setMasterIP or initMasterIP before building, because packets built
 * earlier keep the old address. Most builders also tag the packet with PROTOCOL_TYPE_MSTB; the
 * light and volume builders leave protocolType at its default of 0.
 */
package com.cynonex.common.mstb.net.protocol;

import com.cynonex.common.mstb.net.db.PackageWriter;

import java.util.Vector;

public class MSTBRequestPackage {
	/**
	 * Shared by every builder and read at build time; both setters overwrite it the same way.
	 */
	private static String mMasterIP = "192.168.80.81";

	public static void setMasterIP(String masterIP) {
		mMasterIP = masterIP;
	}

	public static String getMasterIP() {
		return mMasterIP;
	}

	public static void initMasterIP(String ip) {
		mMasterIP = ip;
	}

	/**
	 * String.getBytes uses the platform default charset, so the content length in bytes can exceed
	 * the character count. The packet goes to MASTER2SLAVE_PORT and waits up to 2000 for a reply.
	 */
	public static UDPPacket setTestPacket(int requestMsgID, int returnMsgID,
			String content) {
		UDPPacket pack = new UDPPacket();
		byte[] contentBytes = content.getBytes();
		pack.packet(requestMsgID, returnMsgID, "127.0.0.1", IProtocol.MASTER2SLAVE_PORT,
				contentBytes, contentBytes.length);
		pack.protocolType = IProtocol.PROTOCOL_TYPE_MSTB;
		pack.setSyncCondition(true, 2000);
		return pack;
	}

	/**
	 * Sends a header-only packet of 20 bytes, twice, and waits for M2S_STATUSSYNC_FB as its reply,
	 * with the default SEND_TIME_OUT.
	 */
	public static UDPPacket getRegisterPacket(int nType) {
		UDPPacket pack = new UDPPacket();
		pack.protocolType = IProtocol.PROTOCOL_TYPE_MSTB;
		pack.setSyncCondition(true, UDPPacket.SEND_TIME_OUT);
		pack.setSendCnt(2);
		pack.packet(nType, MSTBProtocolDef.M2S_STATUSSYNC_FB,mMasterIP , IProtocol.SLAVE2MASTER_PORT,
				null, 0);
		return pack;
	}	

	public static UDPPacket getHostAlivePacket(){
		UDPPacket pack = new UDPPacket();
		pack.protocolType = IProtocol.PROTOCOL_TYPE_MSTB;
		pack.setSyncCondition(true, UDPPacket.SEND_TIME_OUT);
		pack.packet(MSTBProtocolDef.S2M_MASTER_ALIVE_R, MSTBProtocolDef.M2S_MASTER_ALIVE_FB,
				mMasterIP, IProtocol.SLAVE2MASTER_PORT, null, 0);
		return pack;
	}

	public static UDPPacket getSlaveAlivePacket(){
		return getNullPacket(MSTBProtocolDef.S2M_SLAVE_ALIVE_FB);
	}

	/**
	 * No reply ID (0), no sync wait and no payload, so the datagram is just the 20-byte header.
	 */
	public static UDPPacket getNullPacket(int nType) {
		UDPPacket pack = new UDPPacket();
		pack.protocolType = IProtocol.PROTOCOL_TYPE_MSTB;
		pack.packet(nType, 0, mMasterIP,
				IProtocol.SLAVE2MASTER_PORT, null, 0);
		return pack;
	}

	/**
	 * The reply ID equals the request ID. The single status byte makes a 21-byte packet.
	 */
	public static UDPPacket getBytePacket(int nType, byte status) {
		UDPPacket pack = new UDPPacket();
		pack.protocolType = IProtocol.PROTOCOL_TYPE_MSTB;
		pack.packet(nType, nType, mMasterIP,
				IProtocol.SLAVE2MASTER_PORT,
				new byte[] { status }, 1);
		return pack;
	}
	
	/**
	 * Payload order is the status byte, then the effect byte: 2 bytes, 22 in total.
	 */
	public static UDPPacket getEffectPacket(int nType, byte status, byte soundEffect){
		UDPPacket pack = new UDPPacket();
		pack.protocolType = IProtocol.PROTOCOL_TYPE_MSTB;
		PackageWriter writer = new PackageWriter(2);
		writer.putByte(status);
		writer.putByte(soundEffect);
		pack.packet(nType, 0, mMasterIP, IProtocol.SLAVE2MASTER_PORT, writer.getBuf(), 2);
		
		return pack;
	}

	public static UDPPacket getShortPacket(int nType, short status) {
		UDPPacket pack = new UDPPacket();
		pack.protocolType = IProtocol.PROTOCOL_TYPE_MSTB;
		PackageWriter writer = new PackageWriter(2);
		writer.putShort(status);
		pack.packet(nType, 0, mMasterIP
				, IProtocol.SLAVE2MASTER_PORT,
				writer.getBuf(), 2);
		return pack;
	}

	public static UDPPacket getIntPacket(int nType, int value) {
		UDPPacket pack = new UDPPacket();
		pack.protocolType = IProtocol.PROTOCOL_TYPE_MSTB;
		PackageWriter writer = new PackageWriter(4);
		writer.putInt(value);
		pack.packet(nType, 0, mMasterIP
				, IProtocol.SLAVE2MASTER_PORT,
				writer.getBuf(), 4);
		return pack;
	}

	/**
	 * Layout is a count, the base indices, a second count, then the request indices, each as a
	 * 4-byte int. The size adds 2 for the two counts: 3 base and 2 request indices give (2 + 2 +
	 * 3) * 4 = 28 bytes. A null vector throws NullPointerException at size().
	 */
	public static UDPPacket getSelectedListPack(int nType,
			Vector<Integer> nBaseIndexList,
			Vector<Integer> nRequestIndexList) {

		UDPPacket pack = new UDPPacket();
		pack.protocolType = IProtocol.PROTOCOL_TYPE_MSTB;

		int nSize = (nRequestIndexList.size() + 2 + nBaseIndexList.size()) * 4;
		PackageWriter writer = new PackageWriter(nSize);

		int nCnt = nBaseIndexList.size();
		writer.putInt(nCnt);
		for (int n = 0; n < nCnt; n++) {
			writer.putInt(nBaseIndexList.get(n));
		}

		nCnt = nRequestIndexList.size();
		writer.putInt(nCnt);
		for (int n = 0; n < nCnt; n++) {
			writer.putInt(nRequestIndexList.get(n));
		}

		pack.packet(nType, 0, mMasterIP
				, IProtocol.SLAVE2MASTER_PORT,
				writer.getBuf(), nSize);
		return pack;
	}

	/**
	 * Five shorts of 2 bytes each give the 10-byte payload, in parameter order.
	 */
	public static UDPPacket getNewLightControlPack(short newLightEnable, short lightType, short lightValue, short airCondition, short airExhaust){
		UDPPacket pack = new UDPPacket();
		final int nSize = 10;
		PackageWriter writer = new PackageWriter(nSize);
		writer.putShort(newLightEnable);
		writer.putShort(lightType);
		writer.putShort(lightValue);
		writer.putShort(airCondition);
		writer.putShort(airExhaust);
		pack.packet(MSTBProtocolDef.LIGHT_CTRL, 0, mMasterIP, IProtocol.SLAVE2MASTER_PORT, writer.getBuf(), nSize);
		return pack;
	}
	
	/**
	 * Uses SOUND_EFFECT_STATUS (0x3000) as the message ID with a single value byte.
	 */
	public static UDPPacket getVolumnControlPacket(byte volumnValue){
		UDPPacket pack = new UDPPacket();
		PackageWriter writer = new PackageWriter(1);
		writer.putByte(volumnValue);
		pack.packet(MSTBProtocolDef.SOUND_EFFECT_STATUS, 0, mMasterIP,IProtocol.SLAVE2MASTER_PORT,
				writer.getBuf(), 1);
		return pack;
	}
	

}
