/*
 * Fetches singer lists from the server through DataProxy and turns the replies into
 * SingerOperationResult objects. onStart builds a RequestParam whose message ID and fields depend
 * on the param's mType, stores the operation param in mUserInfo and sends it. The reply arrives
 * later on m_dataListener, which reads mUserInfo back to know which operation to finish. The
 * listener is added in onStartFirstOperation and removed in onStopLastOperation, so replies are
 * handled only while it is registered. Both message types, D302 and D324, share one listener and
 * one parsing path.
 */
package com.cynonex.common.Operation.SingerOperation.SingerOnlineDB;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Operation.SingerOperation.SingerOperation;
import com.cynonex.common.Operation.SingerOperation.SingerOperationParam;
import com.cynonex.common.Operation.SingerOperation.SingerOperationResult;
import com.cynonex.common.data.AppData;
import com.cynonex.common.data.SingerInfo;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SingerOnlineOperation extends SingerOperation
{
	private static final String TAG = SingerOnlineOperation.class.getSimpleName();
	private static final String mCmdId_D302 = "D302";
	private static final String mCmdId_D324 = "D324";

	@Override
	protected void onStart(EvOperationData operationData)
	{
		super.onStart(operationData);
		final SingerOperationParam appParam = (SingerOperationParam) operationData.param;
		final AppData.RequestSingerParam requestParams = appParam.mRequestParam;
		sendRequestPacket(appParam, requestParams);
	}

	private void sendRequestPacket(final EvOperationParam param, final AppData.RequestSingerParam requestSingerParam)
	{
		SingerOperationParam operationParam = (SingerOperationParam) param;
		RequestParam requestParam = null;
		// With caching enabled the request is created through createWithCache using cacheDuration;
		// otherwise a plain RequestParam is used.
		if (requestSingerParam.enableCacheData)
		{
			requestParam = RequestParam.createWithCache(requestSingerParam.cacheDuration);
		}
		else
		{
			requestParam = new RequestParam();
		}
		// The operation param rides along in mUserInfo and comes back in ResultPacket.mUserInfo,
		// which the listener passes to notifyFinish.
		requestParam.mUserInfo = param;
		requestParam.exMsg = requestSingerParam.exObject;

		// The company code is sent only when a room is bound and the demo is not showing.
		if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing())
		{
			requestParam.mRequestMap.put("companycode", EvAppState.getInstance().getStbState().getCompanyCode());
		}

		// Preset to D302; both handled cases below set the ID again.
		requestParam.mMsgID = mCmdId_D302;
		switch (operationParam.mType)
		{
			case SingerRequestType_D302:
				requestParam.mMsgID = mCmdId_D302;
				requestParam.mRequestMap.put("songstertypeid", requestSingerParam.typeId);
				requestParam.mRequestMap.put("songsterid", requestSingerParam.singerId);
				requestParam.mRequestMap.put("songstername", requestSingerParam.singerName);
				requestParam.mRequestMap.put("songsterpy", requestSingerParam.singerPY);
				break;
			case SingerRequestType_D324:
				requestParam.mMsgID = mCmdId_D324;
				requestParam.mRequestMap.put("songstertypeid", requestSingerParam.typeId);
				requestParam.mRequestMap.put("letterindex", requestSingerParam.letterIndex);
				break;
			// Any other request type returns before requestData, so no request is sent and this
			// call reports no result.
			default:
				return;
		}
		// The server position is one-based: startPos 0 is sent as "startpos"="1", and startPos 20
		// as "21".
		requestParam.mRequestMap.put("startpos", String.valueOf(requestSingerParam.startPos + 1));
		requestParam.mRequestMap.put("requestnum", String.valueOf(requestSingerParam.requestNum));

		// 发送请求到网络
		DataProxy.getInstance().requestData(requestParam);
	}

	private IDataListener m_dataListener = new IDataListener()
	{
		@Override
		public void onDataEvent(int nEvent, ResultPacket recvInfo)
		{
			if (recvInfo != null)
			{
				// 保证是自己的异步请求
				if (recvInfo.mMsgID.equals(mCmdId_D302) || recvInfo.mMsgID.equals(mCmdId_D324))
				{
					// This is the param stored in mUserInfo at send time; when it is null the
					// reply cannot be tied to an operation and is dropped.
					EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;
					if (param != null)
					{
						String tmpStr = null;
						SingerOperationResult result = (SingerOperationResult) createResult();
						result.mExMsg = recvInfo.mExObject;
						// nEvent is both the error code and the success test: any nonzero value
						// yields Failed and leaves the total, start position and list unfilled.
						result.mErrorCode = nEvent;
						result.mErrorMsg = recvInfo.mErrorMsg;
						if (nEvent != 0)
						{
							// 网络请求失败
							result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
						}
						else
						{
							result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
							result.mPicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
							// The total is read from "totalnum", falling back to "total". A
							// missing or empty value leaves mTotalNum as createResult set it, and
							// a non-numeric one makes Integer.valueOf throw NumberFormatException.
							tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
							if (tmpStr == null)
							{
								tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
							}
							if (tmpStr != null && tmpStr.length() > 0)
							{
								result.mTotalNum = Integer.valueOf(tmpStr);
							}

							// The start position is taken as the server reports it, without
							// undoing the +1 added when sending.
							tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("startpos");
							if (tmpStr != null && tmpStr.length() > 0)
							{
								result.mStartPos = Integer.valueOf(tmpStr);
							}

							// Each record map becomes one SingerInfo filled from id, name, mfid
							// and bfid; other keys are ignored.
							result.mSingerInfoList = new ArrayList<SingerInfo>();
							List<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();
							for (int i = 0; i < tmpList.size(); i++)
							{
								Map<String, String> map = tmpList.get(i);
								SingerInfo data = new SingerInfo();
								data.singerId = map.get("id");
								data.singerName = map.get("name");
								data.mfId = map.get("mfid");
								data.bfId = map.get("bfid");

								result.mSingerInfoList.add(data);
							}
						}

						notifyFinish(param, result);
					}
				}
			}
		}
	};

	@Override
	protected void onStartFirstOperation()
	{
		super.onStartFirstOperation();

		// Registers the shared listener, which stays until onStopLastOperation removes it.
		DataProxy.getInstance().addDataEventListener(m_dataListener);
	}

	@Override
	protected void onStopLastOperation()
	{
		DataProxy.getInstance().removeDataEventListener(m_dataListener);

		super.onStopLastOperation();
	}

}
