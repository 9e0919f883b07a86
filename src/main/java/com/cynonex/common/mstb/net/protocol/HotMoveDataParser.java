/*
 * Handles hot-move UDP replies once their header is parsed, dispatching each by message ID to one
 * of four handlers. It installs HotMoveHeaderParser as the header parser and registers the
 * handlers in mProcessMap. Parse looks up a handler and passes it the listener taken from
 * param[0]. The server-list handler feeds TSState with server addresses. The identity-check and
 * auth handlers share two status flags, and the connect result is reported after the auth reply.
 * The server auth-check handler answers the server with an auth packet through UDPService.
 */
package com.cynonex.common.mstb.net.protocol;

import android.content.ContentResolver;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.mstb.net.INetEventListener;
import com.cynonex.common.mstb.net.MSTBState;
import com.cynonex.common.mstb.net.NetUtils;
import com.cynonex.common.mstb.net.TSState;
import com.cynonex.common.mstb.net.db.PackageReader;
import com.cynonex.common.mstb.net.udp.IProcessUDPData;
import com.cynonex.common.mstb.net.udp.UDPDataParser;
import com.cynonex.common.mstb.service.UDPService;

public class HotMoveDataParser extends UDPDataParser {

	private String TAG = this.getClass().getName();

	private TSState mServerState = TSState.getInstance();

	public HotMoveDataParser(ContentResolver resolver) {
		super(resolver);
		// The header parser and handler map come from UDPDataParser. Every ID registered here is a
		// feedback or server-request ID from HotMoveProtocolDef.
		mParseHeader = new HotMoveHeaderParser();
		mProcessMap.put(HotMoveProtocolDef.SERVER_LIST_FB, ProcessServerIP);
		mProcessMap.put(HotMoveProtocolDef.STB_IDENTY_CHECK_FB,
				ProcessStbIdentyCheck);
		mProcessMap.put(HotMoveProtocolDef.STB_AUTH_FB, ProcessStbAuth);
		mProcessMap.put(HotMoveProtocolDef.SERVER2STB_AUTH_CHECK_R,
				ProcessServerAuthCheck);
	}

	/**
	 * Does no work and always returns false. The same holds for PostParse.
	 */
	@Override
	protected boolean PreParse(int nSessionID, int nReturnMsgID, byte[] pData,
			int nLen, Object[] param) {
		return false;
	}

	@Override
	protected boolean Parse(int nSessionID, int nReturnMsgID, byte[] pData,
			int nLen, Object[] param) {
		boolean bIsFound = false;
		// Returns false when no handler is registered for nReturnMsgID, so other parsers or
		// callers can tell the ID was not handled here.
		IProcessUDPData pProcess = mProcessMap.get(nReturnMsgID);
		if (pProcess != null) {
			bIsFound = true;
			boolean bProcessed = false;
			// param must be non-null with at least one element, and its first element must be an
			// INetEventListener or null. Otherwise the cast or index fails.
			INetEventListener listener = (INetEventListener) param[0];
			bProcessed = pProcess.Process(pData, nLen, listener);
			// Every handler in this class returns false. So whenever a listener is present, a
			// matched message also raises event 4 with the hot-move table URI, table name, 1 and
			// the message ID.
			if (listener != null && !bProcessed) {
				listener.onEvent(4, new Object[] {
						HotMoveDBTable.CONTENT_URI, HotMoveDBTable.TABLE_NAME,
						1, nReturnMsgID });
			}
		}
		return bIsFound;
	}

	@Override
	public boolean PostParse(int nSessionID, int nFirstID, int nSecondID,
			byte[] pData, int nLen, Object[] param) {
		return false;
	}

	private IProcessUDPData ProcessServerIP = new IProcessUDPData() {

		public boolean Process(byte[] pData, int nLen, INetEventListener listener) {
			if (pData != null) {
				PackageReader pr = new PackageReader(pData, nLen);
				// The payload is a count followed by that many 4-byte addresses, each turned into
				// dotted form by NetUtils.Addr2IP and added to TSState.
				int nNum = pr.getInt();
				// Caps the count to what the bytes can hold after the 4-byte count field. For
				// example, nLen 12 allows (12 - 4) / 4 = 2 addresses even if the count says 5. A
				// zero or negative count adds nothing.
				int nMaxNum = (Math.min(nLen, pData.length) - 4) / 4;
				if (nNum > nMaxNum) {
					nNum = nMaxNum;
				}
				for (int i = 0; i < nNum; i++) {
					String szServerIP = NetUtils.Addr2IP(pr.getInt());
					mServerState.addServer(szServerIP);
					
					EvLog.v(TAG, szServerIP);
				}
			}
			return false;
		}
	};
	/**
	 * Set by the identity-check handler and read by the auth handler, so the identity reply must
	 * be processed before the auth reply for a connect result of true.
	 */
	private boolean mStbIdentyCheckStatus = false;
	private IProcessUDPData ProcessStbIdentyCheck = new IProcessUDPData() {

		public boolean Process(byte[] pData, int nLen, INetEventListener listener) {
			// Cleared first so that a malformed or failed reply never leaves an earlier true in
			// place.
			mStbIdentyCheckStatus = false;
			if (pData != null) {
				PackageReader pr = new PackageReader(pData, nLen);
				byte uXorByte = 0;
				byte uTmpValue1 = pr.getByte();
				byte uTmpValue2 = pr.getByte();
				// The first two payload bytes are XORed to form the key for decryptCheckCode. Next
				// come the 4-byte encrypted code, a version byte and a hot-move byte.
				uXorByte = (byte) (uTmpValue1 ^ uTmpValue2);
				int nCheckCode = decryptCheckCode(uXorByte, pr.getInt());
				byte uVersionCheck = pr.getByte();
				byte uHotMoveCheck = pr.getByte();
				EvLog.v(TAG, "checkCode:" + nCheckCode + ",versionCheck:"
						+ uVersionCheck + ",hotmoveCheck:" + uHotMoveCheck);
				// Succeeds only when the decrypted code equals the code stored by the last
				// getStbIdentyCheckPacket call and the version byte is 1. The hot-move byte is
				// only logged.
				if (HotMoveRequestPackage.getCheckCode() == nCheckCode
						&& uVersionCheck == 1) {
					mStbIdentyCheckStatus = true;
				}
				// Event 48 is sent here only for auth type 1. For other auth types the result is
				// only stored, for the later auth reply.
				if (MSTBState.getInstance().getAuthType() == 1) {
					
					EvLog.v(TAG, "IdentyCheck:" + mStbIdentyCheckStatus);
					if (listener != null) {
						listener.onEvent(48,
								new Object[] { mStbIdentyCheckStatus });
					}
				}
			}
			return false;
		}
	};

	private boolean mStbAuthCheckStatus = false;
	private IProcessUDPData ProcessStbAuth = new IProcessUDPData() {

		public boolean Process(byte[] pData, int nLen, INetEventListener listener) {
			mStbAuthCheckStatus = false;
			if (pData != null) {
				// The reply authorises only if the byte at AUTH_BIT_POS has the numeric value 1.
				if (pData[HotMoveProtocolDef.AUTH_BIT_POS] == 1) {
					mStbAuthCheckStatus = true;
				}
				EvLog.v(TAG, "auth:" + mStbAuthCheckStatus);
			}
			// Event 48 is sent even when pData is null. In that case the auth flag is false and
			// bConnect stays false.
			if (listener != null) {
				boolean bConnect = false;
				if (mStbIdentyCheckStatus && mStbAuthCheckStatus) {
					bConnect = true;
				}
				listener.onEvent(48,
						new Object[] { bConnect });
			}
			return false;
		}
	};

	private IProcessUDPData ProcessServerAuthCheck = new IProcessUDPData() {

		public boolean Process(byte[] pData, int nLen, INetEventListener listener) {
			EvLog.v(TAG, "ProcessServerAuthCheck");
			// Answers a server-initiated auth check by building an auth packet with
			// SERVER2STB_AUTH_CHECK_FB as request and SERVER2STB_AUTH_CHECK_NOTICE as expected
			// reply. The packet is sent to the current server.
			UDPPacket pkt = HotMoveRequestPackage.getStbAuthPacket(
					HotMoveProtocolDef.SERVER2STB_AUTH_CHECK_FB,
					HotMoveProtocolDef.SERVER2STB_AUTH_CHECK_NOTICE);
			UDPService.getInstance().sendPacket(pkt);
			return false;
		}
	};

	/**
	 * Undoes a keyed bit shuffle. The key byte is spread over all four bytes and XORed with the
	 * input. The 32 bits are split into uBit from most to least significant, then rebuilt by
	 * taking bit nTable[i] as output bit i, counting from the top.
	 */
	private int decryptCheckCode(byte uXorByte, int lEncryptedCheckCode) {
		int lTempCode = 0;
		byte[] uBit = new byte[32];
		int[] nTable = { 5, 30, 23, 8, 1, 26, 19, 12, 20, 13, 6, 31, 16, 9, 2,
				27, 3, 28, 21, 14, 7, 15, 0, 25, 18, 11, 4, 29, 22, 10, 24, 17 };
		for (int i = 0; i < 4; ++i) {
			// A key of 0x12 gives the mask 0x12121212. A negative byte sign-extends when ORed, so
			// 0x80 gives 0xFFFFFF80.
			lTempCode = lTempCode << 8 | uXorByte;
		}
		lTempCode = lTempCode ^ lEncryptedCheckCode;
		// The shifts are arithmetic, but each bit is taken before shifting, so uBit[0] ends up
		// holding the sign bit.
		for (int i = 31; i >= 0; --i) {
			uBit[i] = (byte) (lTempCode & 1);
			lTempCode >>= 1;
		}
		lTempCode = 0;
		for (int i = 0; i < 32; ++i) {
			lTempCode = lTempCode << 1;
			lTempCode = lTempCode | uBit[nTable[i]];
		}
		return lTempCode;
	}
}
