/*
 * Sends the collect-song request under message id D314 through DataProxy and turns the reply into
 * a CollectSongOptOperationResult. onStart stores the caller's param as the request's mUserInfo.
 * The listener reads that same object back from the reply and hands it to notifyFinish with the
 * result, which ties each reply to its request. The listener is added in onStartFirstOperation
 * under D314 and removed in onStopLastOperation.
 */
package com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.DC;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation;

public class  CollectSongOptDCOperation extends CollectSongOptOperation
{
	
	private static final String mCmdId = "D314";
	
	/**
	 * A null packet, or one with no user info, produces no result and no notifyFinish call.
	 */
	private IDataListener m_dataListener = new IDataListener()
	{
		@Override
		public void onDataEvent(int nEvent, ResultPacket recvInfo) 
		{
			if (null != recvInfo)
			{
				EvOperationParam param = (EvOperationParam)recvInfo.mUserInfo;
				if (null != param)
				{
					CollectSongOptOperationResult result = (CollectSongOptOperationResult)onCreateResult();
					result.mErrorCode = recvInfo.mErrorCode;
					result.mErrorMsg = recvInfo.mErrorMsg;
					// Any non-zero event marks the result Failed, and only zero gives Success; the
					// error code and message are copied in both cases.
					if (0 != nEvent)
					{
						result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
					}
					else
					{
						result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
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
		CollectSongOptOperationParam tmpParam = (CollectSongOptOperationParam)param;
		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = mCmdId;
		// The listener casts this back to EvOperationParam, so the same object reaches
		// notifyFinish.
		requestParam.mUserInfo = param;
		requestParam.exMsg = tmpParam.exMsg;
		requestParam.mRequestMap.put("customerid", tmpParam.customId);
		// Add sends opertype "0" and Del sends "1"; None adds no opertype, but the request is
		// still sent with customerid and songid.
		switch (tmpParam.type)
		{
		case CollectOptType_Add:
		{
			requestParam.mRequestMap.put("opertype", String.valueOf(0));
			break;
		}
		case CollectOptType_Del:
		{
			requestParam.mRequestMap.put("opertype", String.valueOf(1));
			break;
		}
		default:
			break;
		}
		requestParam.mRequestMap.put("songid", tmpParam.songId);
		DataProxy.getInstance().requestData(requestParam);
	}
	
	@Override
	protected void onStartFirstOperation()
	{
		super.onStartFirstOperation();
		// Registered under mCmdId, so unlike the PreSongOpt listener it does not check the message
		// id itself.
		DataProxy.getInstance().addDataEventListener(m_dataListener, mCmdId);
	}
	
	@Override
	protected void onStopLastOperation()
	{
		// Removed before the base stop runs, which reverses the order used in
		// onStartFirstOperation.
		DataProxy.getInstance().removeDataEventListener(m_dataListener);
		super.onStopLastOperation();
	}
}
