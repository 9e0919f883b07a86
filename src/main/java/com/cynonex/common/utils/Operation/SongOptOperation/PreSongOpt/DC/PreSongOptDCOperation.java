/*
 * Sends pre-selected song commands through DataProxy: "top", which is D318 with a rank, and add or
 * delete, which is D306 with opertype 0 or 1. Every request carries customerid and a songid taken
 * from operValue. The listener is added without a message id, so it keeps only replies to these
 * two ids itself. It builds a result holding the replying command id, the error fields, success or
 * failure, and the selected count, then calls notifyFinish with the caller's param stored in
 * mUserInfo.
 */
package com.cynonex.common.utils.Operation.SongOptOperation.PreSongOpt.DC;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.Operation.SongOptOperation.PreSongOpt.PreSongOptOperation;

public class PreSongOptDCOperation extends PreSongOptOperation
{
	
	private static final String mCmd_Top = "D318";
	private static final String mCmd_AddOrDel = "D306";
	
	
	private IDataListener m_dataListener = new IDataListener()
	{
		@Override
		public void onDataEvent(int nEvent, ResultPacket recvInfo) 
		{
			// The message id is checked here because the listener is registered without one;
			// mMsgID is dereferenced, so it must be non-null on any non-null packet.
			if (null != recvInfo
				&& (recvInfo.mMsgID.equals(mCmd_AddOrDel)
					|| recvInfo.mMsgID.equals(mCmd_Top)))
			{
				EvOperationParam param = (EvOperationParam)recvInfo.mUserInfo;
				if (null != param)
				{
					PreSongOptOperationResult result = (PreSongOptOperationResult)onCreateResult();
					result.mErrorCode = recvInfo.mErrorCode;
					result.mErrorMsg = recvInfo.mErrorMsg;
					// Lets observers tell a D318 top reply from a D306 add/delete reply.
					result.mCmdId = recvInfo.mMsgID;
					if (0 != nEvent)
					{
						result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
					}
					else
					{
						result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
					}
					{
						// selectedNum stays -1 when the attribute is missing or empty; "3" gives
						// 3, and a non-numeric value makes Integer.valueOf throw
						// NumberFormatException.
						String tmp = recvInfo.mXmlInfo.getBodyAttribute("selectednum");
						
						if (null != tmp && tmp.length() > 0)
						{
							result.selectedNum = Integer.valueOf(tmp);
						}
					}
					notifyFinish(param, result);
				}
			}
		}
		
	};
	
	@Override
	protected void onStart(EvOperationParam param,
			EvOperationObserver observer, boolean bIsDuplicated) 
	{
		super.onStart(param, observer, bIsDuplicated);
		PreSongOptOperationParam tmpParam = (PreSongOptOperationParam)param;
		RequestParam requestParam = new RequestParam();
		requestParam.mUserInfo = param;
		requestParam.exMsg = tmpParam.exMsg;
		requestParam.mRequestMap.put("customerid", tmpParam.customId);
		// For PreSongOptType_None no mMsgID, rank or opertype is set, yet the request is still
		// passed to requestData.
		switch (tmpParam.type)
		{
		case PreSongOptType_Top:
			requestParam.mMsgID = mCmd_Top;
			requestParam.mRequestMap.put("rank", tmpParam.rank);
			break;
		case PreSongOptType_Add:
			requestParam.mMsgID = mCmd_AddOrDel;
			requestParam.mRequestMap.put("opertype", String.valueOf(0));
			break;
		case PreSongOptType_Del:
			requestParam.mMsgID = mCmd_AddOrDel;
			requestParam.mRequestMap.put("opertype", String.valueOf(1));
			break;
		default:
			break;
		}
		// songid comes from operValue for every type, including top.
		requestParam.mRequestMap.put("songid", tmpParam.operValue);
		DataProxy.getInstance().requestData(requestParam);
	}
	
	@Override
	protected void onStartFirstOperation()
	{
		super.onStartFirstOperation();
		// Added with no message id, unlike CollectSongOptDCOperation, which is why onDataEvent
		// filters by id.
		DataProxy.getInstance().addDataEventListener(m_dataListener);
	}
	
	@Override
	protected void onStopLastOperation()
	{
		DataProxy.getInstance().removeDataEventListener(m_dataListener);
		super.onStopLastOperation();
	}
}
