/*
 * Frames a length-prefixed TCP protocol over one TcpSocket: connect and disConnect wrap the
 * socket, and sendPacket writes a packet's bytes and succeeds only if all of them are written.
 * recvPacketString reads a fixed-size header, takes the body length from it and returns the body
 * decoded as UTF-8. It returns null on read errors or bad lengths and an empty string when a read
 * reports zero bytes, so a caller looping on it can tell both apart from real data.
 */
package com.cynonex.common.net.EvTcp;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.net.EvNetworkConst;
import com.cynonex.common.net.NetSendPacket;
import com.cynonex.common.net.PackageReader;
import com.cynonex.common.utils.CommonLogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class EvTcp {
    private static final String tag = EvTcp.class.getName();
    /**
     * Assigned only in the constructor, so every call on this object goes to the same socket.
     */
    private TcpSocket mSocket = null;

    public EvTcp() {
        mSocket = new TcpSocket();
    }

    public boolean isConnect() {
        return mSocket.isConnected();
    }

    public boolean connect(String addr, int nPort, int nConnectTimeOut, int nRecvTimeOut) {
        boolean connectRet = false;
        // A zero port passes this check; only a null address or a negative port is refused, and
        // then false is returned without touching the socket.
        if (addr == null || nPort < 0) {
            EvLog.e(tag, "addr is null or nPort = " + nPort);
        } else {
            connectRet = mSocket.Connect(addr, nPort, nConnectTimeOut, nRecvTimeOut);
        }
        return connectRet;
    }

    public synchronized boolean disConnect() {
        return mSocket.disConnect();
    }

    //发送包
    public int sendPacket(NetSendPacket sendPackage) {
        int sendLen = 0;
        byte[] buff;
        //输入参数检查
        if (sendPackage == null) {
            return 0;
        }
        buff = sendPackage.getPacketByte();
        if (buff == null) {
            return 0;
        }

        sendLen = mSocket.writeBuff(buff);


        // A partial write counts as failure: with a 120-byte packet and writeBuff returning 80,
        // the caller gets 0, the same result as for a null packet.
        if (sendLen != buff.length) {
            return 0;
        }

        return sendLen;
    }

    //接收包 返回包字符串
    public String recvPacketString() {
        String packageString = null;
        byte head[] = new byte[EvNetworkConst.PACKET_HEAD_LEN];
        int readBuffRet = 0;
        try {
            readBuffRet = mSocket.readFullyBuff(head);
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }
        int packetLen = 0;
        if (readBuffRet == 0) {
            return "";
        }
        // Header layout as read here: two version bytes, then the body length via getInt, then two
        // stream-id bytes; only the length is kept.
        if (readBuffRet == EvNetworkConst.PACKET_HEAD_LEN) {
            PackageReader reader = new PackageReader(head, head.length);
            byte[] tmpPacketVersion = new byte[3];
            reader.getBytes(tmpPacketVersion, 0, 2);
            packetLen = reader.getInt();
            if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                EvLog.v("packet len = " + packetLen);
            }
            byte[] tmpStreamID = new byte[3];
            reader.getBytes(tmpStreamID, 0, 2);
        } else if (readBuffRet == -1) {
            return null;
        }
        // Lengths outside 0..MAX_PACKET_BODY_LEN return null before the body array is allocated,
        // so a corrupted header does not size the buffer.
        if (packetLen < 0 || packetLen > EvNetworkConst.MAX_PACKET_BODY_LEN) {
            return null;
        }
        byte body[] = new byte[packetLen];

        try {
            readBuffRet = mSocket.readFullyBuff(body, 0, packetLen);
            if (readBuffRet == -1) {
                return null;
            }
            if (readBuffRet == 0) {
                return "";
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }

        try {
            // If decoding throws, the error is logged and null is returned, since packageString
            // keeps its initial value.
            packageString = new String(body, "UTF-8");
            if (CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE) {
                EvLog.v("recv " + packageString);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            EvLog.e(tag, "编码出错");
        }
        return packageString;
    }
}
