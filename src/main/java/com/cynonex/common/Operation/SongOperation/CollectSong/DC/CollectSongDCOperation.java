/*
 * Fetches a customer's collected songs from the server with message D312 and converts the reply
 * into a CollectSongOperationResult. onStart copies the customer ID, collection type and paging
 * values into a RequestParam, keeps the operation param in mUserInfo and sends the request through
 * DataProxy. m_dataListener is registered in onStartFirstOperation and removed in
 * onStopLastOperation. It matches replies by message ID, parses the total and the song records,
 * and passes the result to notifyFinish with the param recovered from mUserInfo.
 */
package com.cynonex.common.Operation.SongOperation.CollectSong.DC;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Operation.SongOperation.CollectSong.CollectSongOperation;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.FullSongUtils;

import java.util.ArrayList;
import java.util.Map;

public class CollectSongDCOperation extends CollectSongOperation
{
	private final static String mCmdId = "D312";

	@Override
	protected void onStart(EvOperationData operationData)
	{
		super.onStart(operationData);

		CollectSongOperationParam tmpParam = (CollectSongOperationParam) operationData.param;

		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = mCmdId;
		// The param comes back in the reply's mUserInfo so the listener can finish the right
		// operation.
		requestParam.mUserInfo = operationData.param;
		requestParam.exMsg = tmpParam.exMsg;
		requestParam.mRequestMap.put("customerid", tmpParam.customId);
		requestParam.mRequestMap.put("collectiontypeid", tmpParam.collectionTypeId);
		if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing())
		{
			requestParam.mRequestMap.put("companycode", EvAppState.getInstance().getStbState().getCompanyCode());
		}
		// Full-song support flag from FullSongUtils; the same utility later reads each record's
		// isexist value.
		requestParam.mRequestMap.put("supportfullsongdb", FullSongUtils.getSupportFullSongDbStr());
		// One-based on the wire: startPos 0 is sent as "1".
		requestParam.mRequestMap.put("startpos", String.valueOf(tmpParam.startPos + 1));
		requestParam.mRequestMap.put("requestnum", String.valueOf(tmpParam.requestNum));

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
				if (recvInfo.mMsgID.equals(mCmdId))
				{
					EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;
					if (param != null)
					{
						CollectSongOperationResult result = (CollectSongOperationResult) createResult();
						// The error code and message come from the packet, while success or
						// failure is decided by nEvent alone.
						result.mErrorCode = recvInfo.mErrorCode;
						result.mErrorMsg = recvInfo.mErrorMsg;
						if (nEvent != 0)
						{
							/* 从网络获取数据失败 */
							result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
						}
						else
						{
							/* 从网络获取数据成功, */
							result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
							result.mPKMatchUrlHead = recvInfo.mXmlInfo.getBodyAttribute("pkmatchheaderurl");
							String tmpStr = null;
							// The total comes from "totalnum" or, when that is absent, from
							// "total". An empty value leaves mTotalNum at 0, and a non-numeric one
							// throws NumberFormatException.
							tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
							if (null == tmpStr)
							{
								tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
							}
							if (null != tmpStr && tmpStr.length() > 0)
							{
								result.mTotalNum = Integer.valueOf(tmpStr);
							}
							ArrayList<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();
							// Created before the record check, so a successful reply with no
							// records yields an empty list rather than null.
							result.mSongInfos = new ArrayList<SongInfo>();
							if (tmpList != null && tmpList.size() > 0)
							{
								for (int i = 0; i < tmpList.size(); i++)
								{
									Map<String, String> map = tmpList.get(i);
									SongInfo data = new SongInfo();
									data.songId = map.get("id");
									// Each field accepts a short key or a long one: "id" or
									// "songid", "s" or "songname", "g" or "songstername". The
									// short key wins when both are present.
									if (data.songId == null)
									{
										data.songId = map.get("songid");
									}
									data.songName = map.get("s");
									if (data.songName == null)
									{
										data.songName = map.get("songname");
									}
									// Records carry no singer ID, so it is set to null explicitly.
									data.singerId = null;
									data.singerName = map.get("g");
									if (data.singerName == null)
									{
										data.singerName = map.get("songstername");
									}
									data.pkMatchId = map.get("matchid");
									data.pkText = map.get("pktext");
									String tmpStr1 = map.get("m");
									// Only the exact value "1" marks a PK match song; any other or
									// missing value leaves isPKMatchSong as SongInfo set it.
									if (!EvStringUtil.isEmpty(tmpStr1) && tmpStr1.equals("1"))
									{
										data.isPKMatchSong = true;
									}
									// 带上KP
									data.kp = map.get("kp");

									data.isExist = FullSongUtils.parseIsExist(map.get("isexist"));
									result.mSongInfos.add(data);
								}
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

		// Registers the listener for D312 only; the listener still checks the message ID itself.
		DataProxy.getInstance().addDataEventListener(m_dataListener, mCmdId);
	}

	@Override
	protected void onStopLastOperation()
	{
		DataProxy.getInstance().removeDataEventListener(m_dataListener);

		super.onStopLastOperation();
	}
}
