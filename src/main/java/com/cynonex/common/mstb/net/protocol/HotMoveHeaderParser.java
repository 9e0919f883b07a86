package com.cynonex.common.mstb.net.protocol;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.mstb.net.NetUtils;
import com.cynonex.common.mstb.net.db.PackageReader;

public class HotMoveHeaderParser implements IParseHeader {

    @Override
    public boolean parseHeader(byte[] data, int len, UDPPacket packet) {
        PackageReader pr = new PackageReader(data, 4096);
        packet.protocolType = IProtocol.PROTOCOL_TYPE_HOTMOVE;
        pr.setPos(4);
        packet.sessionID = pr.getInt();
        pr.setPos(8);
        String ip = NetUtils.Bytes2IP(pr.getBytes(4));
        packet.ip = ip;
        pr.setPos(12);
        short nHighID = pr.getShort();
        pr.setPos(14);
        short nLowID = pr.getShort();
        EvLog.v("msgID:" + nHighID + "|" + nLowID);
        packet.returnMsgID = UDPPacket.SetID(nHighID, nLowID);
        pr.setPos(16);
        packet.len = pr.getInt();
        int nLen = 0;
        if (packet.len > 0) {
            nLen = Math.min(packet.len, len - 20);
        } else {
        	 nLen = len - 20;
		}
        if (nLen > 0 && nLen <= 4096)
        {
            packet.data = new byte[nLen];
            pr.setPos(20);
            pr.getBytes(packet.data, 0, nLen);
        }
        return true;
    }
}
