/*
 * Sends one request packet over HTTP and turns the reply into a ResultPacket, or serves it from
 * the protocol cache when DataCache returns an entry. syncSendPacket first calls
 * handleRequestWithCache, which also stores the request JSON in mRequestMsg as the cache key. On a
 * miss it builds headers from app state, posts JSON or XML, reports traffic statistics through
 * NetEventProxy and parses the reply in getPacketFromResponse. A -99 error starts a D000
 * validation request and a resend, limited by the packet's mResendTimes. The default destination
 * mHttpAddr is shared state, changed by setHttpAddr or when app state reports a new DC address.
 */
package com.cynonex.common.net.EvHttp;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.IBaseEvent;
import com.cynonex.common.StatisticLog.NetworkStatisticCache;
import com.cynonex.common.net.CacheResponse;
import com.cynonex.common.net.DataCache;
import com.cynonex.common.net.EvNetworkConst;
import com.cynonex.common.net.Format.Json.JsonParseHelper;
import com.cynonex.common.net.Msg.MsgPacker;
import com.cynonex.common.net.NetEventOpt.NetEventProxy;
import com.cynonex.common.net.NetSendPacket;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.CommonLogUtil;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvTimeUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class HttpSendCore {
	private static String TAG = HttpSendCore.class.getSimpleName();
	/**
	 * Default destination, used whenever a packet has no mDestAddr of its own.
	 */
	protected String mHttpAddr = EvNetworkConst.getHttpAccessUrl();

	public HttpSendCore() {
		// Only a DEST_DC change moves the default address; other destination types are ignored.
		// The new address is read from app state, not from eventData.
		EvAppState.getInstance().addIPChangeListener(new IBaseEvent() {
			@Override
			public void onEvent(Object eventSource, Object eventData) {
				EvNetworkConst.DestType type = (EvNetworkConst.DestType) eventSource;
				if (type == EvNetworkConst.DestType.DEST_DC) {
					mHttpAddr = EvAppState.getInstance().getDCIP();
				}
			}
		});
	}

	synchronized public void setHttpAddr(String addr) {
		mHttpAddr = addr;
	}

	synchronized public String getHttpAddr() {
		return mHttpAddr;
	}

	/**
	 * 获取Header中指定key的第一个value
	 *
	 * @param response
	 * @param name		Header名称
	 * @return			返回Header中的value，不存在时返回null
	 */
	private String getFirstHeaderValueWithName(HttpResponse response, String name) {
		// 获取response中指定名称的所有Header
		Header[] headers = response.getHeaders(name);

		// Several headers may share a name and only the first one's value counts; a missing header
		// gives null.
		if (headers != null && headers.length > 0) {
			return headers[0].getValue();
		} else {
			return null;
		}
	}

	/**
	 * 从Http Response中获取相关信息，转换成可直接使用的回复包
	 *
	 * @param response HTTP返回结果
	 * @return 将结果封装为回复包
	 */
	private ResultPacket getPacketFromResponse(HttpResponse response) {
		String retMsg = EvHttp.read(response);
		// A null body gives a packet with size 0 and error -1, so this method never returns null
		// and callers need no null check on its result.
		if (retMsg == null) {
			ResultPacket dataPacket = new ResultPacket();
			dataPacket.dataSize = 0;
			dataPacket.mErrorCode = -1;
			dataPacket.mErrorMsg = "抱歉！服务器开小差啦";
			if (CommonLogUtil.HTTP_PROTOCOL_LOG_ENABLE) {
				EvLog.w("回复包格式出错");
			}
			return dataPacket;
		} else {
			// 获取response的sessionID值
			boolean isJsonFormat = false;
			String valueString = getFirstHeaderValueWithName(response, "Content-Type");
			// Only a Content-Type containing text/json is parsed; any other type, such as
			// text/xml, ends as error -1 below even if the body is well formed.
			if (valueString != null && valueString.contains("text/json")) {
				isJsonFormat = true;
			}

			valueString = getFirstHeaderValueWithName(response, "sessionid");
			ResultPacket dataPacket = new ResultPacket();
			// dataSize is the character count of the body, later reported as the received size in
			// the statistics.
			dataPacket.dataSize = retMsg.length();
			dataPacket.mSessionID = valueString;
			if (CommonLogUtil.HTTP_PROTOCOL_LOG_ENABLE) {
				EvLog.v("sessionID = " + valueString + "; retMsg = " + retMsg);
			}

			JsonParseHelper helper = new JsonParseHelper();

			if (isJsonFormat) {
				boolean isSucc = helper.readJsonString(retMsg);
				if (!isSucc) {
					EvLog.v("格式出错");
					dataPacket.mErrorCode = -1;
					dataPacket.mErrorMsg = "抱歉！服务器开小差啦";
				} else {
					if (CommonLogUtil.HTTP_PROTOCOL_LOG_ENABLE) {
						EvLog.v("error code " + helper.getErrorCode() + " errorMsg = " + helper.getErrorMsg());
					}
					// A missing or non-numeric error code both map to -1, so a code of "abc" reads
					// as a failure instead of throwing.
					if (helper.getErrorCode() == null) {
						dataPacket.mErrorCode = -1;
					} else {
						try
						{
							dataPacket.mErrorCode = Integer.valueOf(helper.getErrorCode());
						} catch (Exception exception) {
							dataPacket.mErrorCode = -1;
						}

					}
					dataPacket.mErrorMsg = helper.getErrorMsg();
					dataPacket.mXmlInfo = helper.getPacketInfo();
					dataPacket.mRetID = helper.getPacketRetMsg();
					// The raw body is kept only for a parsed JSON reply; it is the value
					// syncSendPacket later stores in the cache.
					dataPacket.mResponseMsg = retMsg;
				}
			} else {
				dataPacket.mErrorCode = -1;
				dataPacket.mErrorMsg = "抱歉！服务器开小差啦";
			}
			return dataPacket;
		}
	}

	/**
	 * 同步发送协议包
	 *
	 * @param pPacket 协议包
	 * @return 回复协议包
	 */
    public ResultPacket syncSendPacket(NetSendPacket pPacket) {
		ResultPacket cacheRetPacket = null;

		cacheRetPacket = handleRequestWithCache(pPacket);
		// A cache hit skips the network entirely, including the connectivity check.
		if (cacheRetPacket == null) {
			if (!NetState.getInstance().isConnected()) {
				// Null means no connectivity; HttpSendThread turns a null result into a
				// NET_RECV_FAILED event.
				return null;
			}
			EvHttp http = new EvHttp();
			// Both timeouts default to 8; a packet value of 0 or less keeps the default, so
			// mConnectTimeout 15 with mRecvTimeout 0 gives 15 and 8.
			int nConnectTimeout = 8;
			int nRecvTimeout = 8;
			if (pPacket.mConnectTimeout > 0) {
				nConnectTimeout = pPacket.mConnectTimeout;
			}
			if (pPacket.mRecvTimeout > 0) {
				nRecvTimeout = pPacket.mRecvTimeout;
			}
			http.setTimeOut(nConnectTimeout, nRecvTimeout);
			String destAddr = getHttpAddr();
			// A per-packet address overrides the shared default for this request only.
			if (pPacket.mDestAddr != null) {
				destAddr = pPacket.mDestAddr;
			}
			http.openUrl(destAddr);
			if (CommonLogUtil.HTTP_PROTOCOL_LOG_ENABLE) {
				EvLog.i(TAG, "destAddr=" + getHttpAddr() + "," + pPacket.mDestAddr);
			}
			// Header 必要信息
			http.addHeader("sessionid", pPacket.mSessionID);
			http.addHeader("validcode", EvAppState.getInstance().getValidCode());
			http.addHeader("Charset", "utf-8");
			http.addHeader("devicetag", EvAppState.getInstance().getUniqueDeviceTag());
			// A guest sends customerid -1.
			if (EvAppState.getInstance().getCustomerState().isLogin()) {
				http.addHeader("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
			} else {
				http.addHeader("customerid", "-1");
			}

			// The D000 validation request itself is sent without a token header.
			if (!(("D000").equals(pPacket.mMsgID))) {
				http.addHeader("token", EvAppState.getInstance().getUniqueDeviceTag());
			}
			// Header 可能需要的信息
			if (EvAppState.getInstance().getStbState().isBindRoom()) {
				http.addHeader("roomip", EvAppState.getInstance().getStbState().getSTBIP());
			}

			HttpResponse response;
			// Only the JSON branch records mSendDataSize and mPushTime for the statistics below;
			// the XML branch reports whatever the packet already held.
			if (pPacket.mIsJsonFormat) {
				http.setHeader("application/x-www-form-urlencoded", EvAppState.getInstance().getUserAgent());
				long startTime = System.currentTimeMillis();
				String requestString = pPacket.mXmlInfo.toJsonString();
				if (requestString != null) {
					pPacket.mSendDataSize = requestString.length();
				}
				pPacket.mPushTime = EvTimeUtil.getCurrentTimeMillis();

				if (CommonLogUtil.HTTP_PROTOCOL_LOG_ENABLE) {
					EvLog.v("send: " + requestString);
				}
				response = http.requestByString(requestString);
			} else {
				http.setHeader("text/xml", EvAppState.getInstance().getUserAgent());
				response = http.requestByString(pPacket.mXmlInfo.toString());
				if (CommonLogUtil.HTTP_PROTOCOL_LOG_ENABLE) {
					EvLog.v("send: " + pPacket.mXmlInfo.toString());
				}
			}

			// Statistics are reported for both failed and successful sends, and destType is always
			// DC whatever address was used.
			NetworkStatisticCache.NTSData ntsData = new NetworkStatisticCache.NTSData();
			ntsData.msgId = pPacket.mMsgID;
			ntsData.sendTime = pPacket.mPushTime;
			ntsData.sendSize = pPacket.mSendDataSize;
			ntsData.receiveTime = EvTimeUtil.getCurrentTimeMillis();
			// 默认是DC
			ntsData.destType = "DC";
			ntsData.netType = NetworkStatisticCache.getNetType();

			// A null response means the send failed: the receive size is reported as 0, the client
			// is shut down and null is returned.
			if (response == null) {
				ntsData.receiveSize = 0;
				NetEventProxy.updateNetMsg(null, ntsData);
				if (CommonLogUtil.HTTP_PROTOCOL_LOG_ENABLE) {
					EvLog.v("发送失败");
				}
				http.shutdownHttpClient();
				return null;
			}
			ResultPacket retPacket = getPacketFromResponse(response);
			ntsData.receiveSize = retPacket.dataSize;

            // The caller's context is copied onto the reply so a listener can match it to its
            // request.
            retPacket.mExObject = pPacket.mExObject;
			retPacket.mUserInfo = pPacket.mUserInfo;
			retPacket.mMsgID = pPacket.mMsgID;
			NetEventProxy.updateNetMsg(retPacket, ntsData);
			// 校验失效时重新获取校验码后重发
			if (retPacket.mErrorCode == -99
					&& !pPacket.mMsgID.equalsIgnoreCase("D000")
					&& pPacket.mResendTimes > 0) {
				// Error -99 triggers a validation refresh and resend, never for D000 itself.
				// Decrementing the count on the packet limits the recursion: with mResendTimes 2
				// and three -99 replies, two refreshes run and the third call returns its -99
				// packet because the count is then 0.
				pPacket.mResendTimes = pPacket.mResendTimes - 1;
				NetSendPacket validatePacket = MsgPacker.getInstance().getBasePacket("D000");
				if (validatePacket != null) {
					// The validation request always goes to the access URL from EvNetworkConst,
					// not to the address the failing request used.
					validatePacket.mDestAddr = EvNetworkConst.getHttpAccessUrl();
					ResultPacket tmpPacket = syncSendPacket(validatePacket);
					if (tmpPacket != null && tmpPacket.mErrorCode == 0) {
						String validateCode = tmpPacket.mXmlInfo.getBodyAttribute("validatecode");
						String serverIP = tmpPacket.mXmlInfo.getBodyAttribute("serverip");
						// Only when both attributes are present are the new code and DC address
						// stored and the original packet resent; otherwise null is returned. A
						// validation request that fails outright falls through to return the -99
						// packet.
						if (validateCode != null && serverIP != null) {
							EvAppState.getInstance().setValidCode(validateCode);
							EvAppState.getInstance().setDCIP(serverIP);
							cacheRetPacket = syncSendPacket(pPacket);
							return cacheRetPacket;
						}
						return null;
					}
				}
			}

			http.shutdownHttpClient();
			// Only successful replies are cached, keyed by the mRequestMsg that
			// handleRequestWithCache set earlier in this same call.
			if (pPacket.mEnableCacheData && retPacket.mErrorCode == 0 && !retPacket.mIsCacheResponse) { // 来自服务器返回的才缓存
				DataCache.addProtocolCache(pPacket.mRequestMsg, retPacket.mResponseMsg);
			}
			return retPacket;
		}

		return cacheRetPacket;
    }

	private ResultPacket handleRequestWithCache(NetSendPacket pPacket) {
		// A null packet or caching turned off counts as a miss; for a cacheable packet mRequestMsg
		// is filled even on a miss, because it is the key used to store the reply later.
		if (pPacket == null || !pPacket.mEnableCacheData) {
			return null;
		}
		pPacket.mRequestMsg = pPacket.mXmlInfo.toJsonString();
		// The lookup is given mCacheDuration along with the key, and a null result is a miss.
		CacheResponse cacheResponse = DataCache.getProtocolResponseMsg(pPacket.mRequestMsg, pPacket.mCacheDuration);
		if (cacheResponse == null) {
			return null;
		}
		JsonParseHelper helper = new JsonParseHelper();
		boolean isSucc = helper.readJsonString(cacheResponse.responseMsg);
		if (!isSucc) {
			EvLog.e(TAG, "缓存内容不是JSON");
			return null;
		}
		ResultPacket dataPacket = new ResultPacket();
		// A cached entry without a numeric error code is treated as a miss and falls back to the
		// network, whereas a live reply in that state would become error -1.
		if (helper.getErrorCode() == null) {
			return null;
		} else {
			try
			{
				dataPacket.mErrorCode = Integer.valueOf(helper.getErrorCode());
			} catch (Exception exception) {
				return null;
			}

		}
		dataPacket.mErrorMsg = helper.getErrorMsg();
		dataPacket.mXmlInfo = helper.getPacketInfo();
		dataPacket.mRetID = helper.getPacketRetMsg();
		dataPacket.mExObject = pPacket.mExObject;
		dataPacket.mUserInfo = pPacket.mUserInfo;
		dataPacket.mMsgID = pPacket.mMsgID;
		// The cache flag and update time let callers tell a cached reply from a live one;
		// mSessionID and mResponseMsg are left unset here.
		dataPacket.mIsCacheResponse = true;
		dataPacket.mCacheUpdateTime = cacheResponse.cacheUpdateTime;
		return dataPacket;
	}
}
