/*
 * Fills a UDPPacket from the fixed-offset fields of a raw hot-move datagram. It reads the session
 * ID, sender IP, both halves of the message ID, the declared content length and the content bytes,
 * and tags the packet as hot-move protocol.
 */
package com.cynonex.common.mstb.net.protocol;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.mstb.net.NetUtils;
import com.cynonex.common.mstb.net.db.PackageReader;

public class HotMoveHeaderParser implements IParseHeader {

    @Override
    public boolean parseHeader(byte[] data, int len, UDPPacket packet) {
        // The reader is bounded by UDPPacket.MAX_PACKET_SIZE rather than len, so data must be at
        // least that large for the fixed-offset reads.
        PackageReader pr = new PackageReader(data, UDPPacket.MAX_PACKET_SIZE);
        packet.protocolType = IProtocol.PROTOCOL_TYPE_HOTMOVE;
        pr.setPos(UDPPacket.SESSIONID_POS);
        packet.sessionID = pr.getInt();
        pr.setPos(UDPPacket.SENDIP_POS);
        String ip = NetUtils.Bytes2IP(pr.getBytes(4));
        packet.ip = ip;
        pr.setPos(UDPPacket.MSGID1_POS);
        short nHighID = pr.getShort();
        pr.setPos(UDPPacket.MSGID2_POS);
        short nLowID = pr.getShort();
        EvLog.v("msgID:" + nHighID + "|" + nLowID);
        // The two shorts are combined by UDPPacket.SetID into the same form as the IDs in
        // HotMoveProtocolDef, so the result can key the parser's handler map.
        packet.returnMsgID = UDPPacket.SetID(nHighID, nLowID);
        pr.setPos(UDPPacket.CONTENT_LENGTH_POS);
        packet.len = pr.getInt();
        int nLen = 0;
        // A positive declared length is capped to the bytes actually received after the content
        // offset. A zero or negative one takes all of them. For example, with 100 bytes after the
        // offset, a declared 40 copies 40 and a declared 0 copies 100.
        if (packet.len > 0) {
            nLen = Math.min(packet.len, len - UDPPacket.CONTENT_DATA_POS);
        } else {
        	 nLen = len - UDPPacket.CONTENT_DATA_POS;
		}
        // Only 1 to 4096 bytes are copied. Outside that range packet.data is left as it was, yet
        // the method still returns true.
        if (nLen > 0 && nLen <= 4096)
        {
            packet.data = new byte[nLen];
            pr.setPos(UDPPacket.CONTENT_DATA_POS);
            pr.getBytes(packet.data, 0, nLen);
        }
        return true;
    }
}
