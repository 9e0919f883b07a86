/*
 * Carries one outgoing request: routing fields, timeouts, cache and resend settings, and a
 * PacketInfo in mXmlInfo that holds the message content. getPacketByte turns mXmlInfo into its XML
 * text, encodes it as UTF-8 and by default prefixes an 8-byte header written through
 * PackageWriter: the characters "KM", the body length as a little-endian int, then two bytes of
 * 0x01. getPacketStringWithoutKMHeader returns the same text without encoding it. Both return null
 * when mXmlInfo is null.
 */
package com.cynonex.common.net;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.io.UnsupportedEncodingException;

public class NetSendPacket
{
    public String mSessionID;   ///< session ID
    public int mDestPort;       ///< port
    public String mDestAddr;    ///< destination network address
    public String mMsgID;       ///< message ID
    public String mRetID;
    public int mPackErrNo;      ///< error number when packet data
    public String mRequestMsg;  //< request message
    public PacketInfo mXmlInfo; ///< xml information

    public Object mExObject;    ///< belong object
    public boolean mIsDisconnectFlag;   ///< disconnect after send flag
    public long mPushTime;              ///< push time
    public long mSendDataSize;          ///< the size of sending data

    public EvNetworkConst.DestType mDestType;      ///< destination type
    public int mResendTimes;            ///< resend times
    public Object mUserInfo;            ///< reserved user info

    public boolean mIsJsonFormat;          ///< packet json format or xml format

    public boolean mEnableCacheData;
    public long mCacheDuration;
    public int mConnectTimeout;
    public int mRecvTimeout;
    public long mForceTimeout;


    public final static int PACK_SUCC = 0;
    public final static int PACK_ERR = 1;

    public boolean mFinished;

    public NetSendPacket()
    {
        // Starts with no packet error, EvNetworkConst.DEFAULT_RESEND_TIMES resends, XML rather
        // than JSON, and caching off; both timeouts start at -1 and the destination type at
        // DEST_MAX.
        mPackErrNo = PACK_SUCC;
        mIsDisconnectFlag = false;
        mPushTime = 0;
        mSendDataSize = 0;
        mDestType = EvNetworkConst.DestType.DEST_MAX;
        mResendTimes = EvNetworkConst.DEFAULT_RESEND_TIMES;
        mIsJsonFormat = false;
        mEnableCacheData = false;
        mCacheDuration = 0;
        mConnectTimeout = -1;
        mRecvTimeout = -1;
        mForceTimeout = 0;
        mFinished = false;
    }

    /**
     * Includes the KM header by default.
     */
    public byte [] getPacketByte(){
        return getPacketByte(true);
    }

    public String getPacketStringWithoutKMHeader(){
        String buff = null;
        if (null == mXmlInfo )
            return null;

        buff = mXmlInfo.toString();
        EvLog.v("send string:" + buff);
        return buff;
    }
    /**
     * Returns null when mXmlInfo is null, when its text is empty, or when UTF-8 encoding fails.
     */
    public byte [] getPacketByte(boolean withKMHeader)
    {
        if (null == mXmlInfo )
            return null;

        String buff = mXmlInfo.toString();
        EvLog.v("send string:" + buff);
        if (EvStringUtil.isEmpty(buff))
            return null;
        byte [] sendBuff = null;
        byte [] baRet = null;
        try
        {
            sendBuff = buff.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            EvLog.e("编码转换出错");
            return null;
        }

        // The header adds 8 bytes: 2 for "KM", 4 for the int length and 2 flag bytes. For example,
        // a 100-byte body gives a 108-byte buffer.
        int len = sendBuff.length;
        if( withKMHeader){
            len += 8;
        }

        // The buffer is sized exactly, so getBuf returns the whole backing array with no unused
        // tail.
        PackageWriter pw = new PackageWriter(len);
        if( withKMHeader) {
            // KM header: tag, body length, two flag bytes
            pw.putString("KM");
            int nLeng = sendBuff.length;
            // The length counts only the UTF-8 body, not the 8 header bytes, and is written least
            // significant byte first because of Package.BYTEORDER.
            pw.putInt(nLeng);
            pw.putByte( (byte) 0x01);
            pw.putByte( (byte) 0x01);
            pw.getLength();
        }
        pw.putByte(sendBuff);
        baRet = pw.getBuf();

       return baRet;
    }

    private byte isValidate() {
            if("E406".equals(mMsgID)){
                return 0x01;//E406是注册包
            }else{
                EvAppState appstate = EvAppState.getInstance();
                String version = appstate.getStbState().getVersion();
                if(version!=null && !version.isEmpty() && version.equals("0x42")){
                    return 0x42;//智能平台认证
                }
                return 0x00;//不是注册报
            }

    }
}
