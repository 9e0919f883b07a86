/*
 * Fills a UDPPacket from a raw MSTB datagram. It reads the session id, sender IP, two message-id
 * halves and the declared body length at fixed offsets, combines the halves into one id, and
 * copies the body when its size is within range.
 */
package com.cynonex.common.mstb.net.protocol;

import com.cynonex.common.mstb.net.NetUtils;
import com.cynonex.common.mstb.net.db.PackageReader;

public class MSTBHeaderParser implements IParseHeader {
    @Override
    public boolean parseHeader(byte[] buffer, int length, UDPPacket pack) {

        PackageReader pr = new PackageReader(buffer, UDPPacket.MAX_PACKET_SIZE);

        pack.protocolType = IProtocol.PROTOCOL_TYPE_MSTB;

        pr.setPos(UDPPacket.SESSIONID_POS);
        //取得session
        pack.sessionID = pr.getInt();

        pr.setPos(UDPPacket.SENDIP_POS);
        //取得IP值
        pack.ip = NetUtils.Bytes2IP(pr.getBytes(4));

        pr.setPos(UDPPacket.MSGID1_POS);
        //取得消息id
        short wMsgID = pr.getShort();

        pr.setPos(UDPPacket.MSGID2_POS);
        short wMsgID2 = pr.getShort();

        pack.returnMsgID = UDPPacket.SetID(wMsgID, wMsgID2);
        pr.setPos(UDPPacket.CONTENT_LENGTH_POS);
        pack.len = pr.getInt();

        //取得包体专门的长度
        int nDealDataLength = 0;
        // A positive declared length is capped by the bytes actually received after the header;
        // for example, declared 50 with 30 received gives 30. A zero or negative declared length
        // takes everything received after the header.
        if (pack.len > 0) {
            nDealDataLength = Math.min(pack.len, length - UDPPacket.CONTENT_DATA_POS);
        } else {
            nDealDataLength = length - UDPPacket.CONTENT_DATA_POS;
        }

        //取正确的包体
        if (nDealDataLength > 0 && nDealDataLength <= 4096) {
            pack.data = new byte[nDealDataLength];
            pr.setPos(UDPPacket.CONTENT_DATA_POS);
            pr.getBytes(pack.data, 0, nDealDataLength);

            return true;
        }

        return true;
    }
}
