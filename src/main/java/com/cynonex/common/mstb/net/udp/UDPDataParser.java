/*
 * Base parser shared by the UDP threads. Every hook returns false, which makes the receive thread
 * queue each packet for UDPDataThread instead of handling it inline.
 */
package com.cynonex.common.mstb.net.udp;

import android.content.ContentResolver;

import com.cynonex.common.mstb.net.protocol.IParseHeader;

import java.util.HashMap;

public class UDPDataParser {
	protected ContentResolver mResolver = null;
	/**
	 * UDPRecvThread uses this to fill each packet's header fields, so it must be set before that
	 * thread runs.
	 */
	public IParseHeader mParseHeader = null;
	/**
	 * 存放UDP数据包的处理Key为解析的协议号，用户协议号区分不同的处理，如果要增加新处理，请在此处增加
	 */
	protected HashMap<Integer, IProcessUDPData> mProcessMap = new HashMap<Integer, IProcessUDPData>();

	public UDPDataParser(ContentResolver resolver) {
		mResolver = resolver;
	}

	protected boolean PreParse(int iDataType, int returnMsgID, byte[] data,
			int len, Object[] userData) {
		return false;
	}

	protected boolean Parse(int dataType, int returnMsgID, byte[] data,
			int len, Object[] userData) {
		return false;
	}

	protected boolean PostParse(int dataType, int returnMsgID,
			int nParseResult, byte[] data, int len, Object[] userData) {
		return false;
	}
}
