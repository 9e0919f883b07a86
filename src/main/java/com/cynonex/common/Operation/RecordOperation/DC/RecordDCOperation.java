/*
 * Fetches one page of recordings for a customer with message ID "D508", either through the shared
 * listener or through a direct request. onStart picks the route from the param's mIsSync flag. The
 * async route attaches the param as user info, and the listener turns the reply into a result. The
 * sync route builds the result from the returned packet itself. Both routes read the total count,
 * the record list and three URL heads, then call notifyFinish.
 */
package com.cynonex.common.Operation.RecordOperation.DC;

import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Operation.RecordOperation.RecordOperation;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

public class RecordDCOperation extends RecordOperation
{
    /**
     * Equals 1209600, written as 14 days' worth of seconds.
     */
    private static final long CACHE_TIME = 14 * 24 * 60 * 60;
    // 录音列表命令字
    private static final String mCmdId = "D508";
	
	@Override
	protected void onStart(EvOperationData operationData)
	{	
		super.onStart(operationData); 
		
		RecordOperationParam tmpParam = (RecordOperationParam)(operationData.param);
		if(tmpParam.mIsSync)
		{ // 同步方式
			startSync(tmpParam, operationData.observer);
		}
		else
		{
			startAsync(tmpParam, operationData.observer);
		}
	}
	
	private void startAsync(EvOperationParam param, EvOperationObserver observer)
	{
		RecordOperationParam tmpParam = (RecordOperationParam)(param);

        RequestParam requestParam = null;
        // Only the first page (startPos 0) uses the cache. It uses CACHE_TIME when no new
        // recordings are flagged and -1 when they are. Later pages use a plain request.
        if (tmpParam.startPos == 0)
        {
            if (!tmpParam.hasNewRecord)
            {
                requestParam = RequestParam.createWithCache(CACHE_TIME);
            }
            else
            {
                requestParam = RequestParam.createWithCache(-1);
            }
        }
        else
        {
            requestParam = new RequestParam();
        }

        requestParam.mMsgID = mCmdId;
		requestParam.mUserInfo = param;
		requestParam.mRequestMap.put("customerid", tmpParam.customId);
		// startPos counts from 0 but the request counts from 1, so startPos 0 is sent as "1" and
		// startPos 20 as "21".
		requestParam.mRequestMap.put("startpos", String.valueOf(tmpParam.startPos+1));	
		requestParam.mRequestMap.put("requestnum", String.valueOf(tmpParam.requestNum));

		// 添加请求到服务
        DataProxy.getInstance().requestData(requestParam);
	}
	
	private void startSync(EvOperationParam param, EvOperationObserver observer)
	{
		RecordOperationParam appParam = (RecordOperationParam)(param);

		// The sync request sets no mUserInfo, so the listener ignores its reply;
		// the result is built here.
		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = mCmdId;
		requestParam.mRequestMap.put("customerid", appParam.customId);
		requestParam.mRequestMap.put("startpos", String.valueOf(appParam.startPos+1));	
		requestParam.mRequestMap.put("requestnum", String.valueOf(appParam.requestNum));

		// The reply comes back as the return value, so the result is built right after this call
		// rather than in the listener.
		ResultPacket recvInfo = DataProxy.getInstance().requestDataSync(requestParam);
		RecordOperationResult result = (RecordOperationResult) createResult();
		
		// Success requires both a packet and a zero error code in it. With no packet, mErrorCode
		// keeps its default of -1.
		if(recvInfo != null && recvInfo.mErrorCode == 0)
		{
			result.mErrorMsg = recvInfo.mErrorMsg;
			result.mErrorCode = recvInfo.mErrorCode;
			result.resultType = EvOperationResult.EvOperationResultType.Success;
			
			// The total is read from "totalnum", falling back to "total". A missing or empty value
			// leaves mTotalNum at 0.
			String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
			if(tmpStr == null)
			{
				tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
			}
			if(tmpStr != null && tmpStr.length() > 0)
			{
				result.mTotalNum = Integer.valueOf(tmpStr);
			}
			
			// 扩展数据
			result.mResultList = recvInfo.mXmlInfo.getRecordList();
			result.mPicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
			result.mReplayUrlHead = recvInfo.mXmlInfo.getBodyAttribute("replayurl");
			result.mCommonPlayUrlHead = recvInfo.mXmlInfo.getBodyAttribute("commplayurl");
		}
		else
		{
			result.resultType = EvOperationResult.EvOperationResultType.Failed;
			if(recvInfo != null)
			{
				result.mErrorMsg = recvInfo.mErrorMsg;
				result.mErrorCode = recvInfo.mErrorCode;
			}
		}
		
		// 发出通知
		notifyFinish(param, result);
	}
	
	@Override
	protected void onStartFirstOperation() {
		super.onStartFirstOperation();
		DataProxy.getInstance().addDataEventListener(m_dataListener, mCmdId); // 添加命令字监听
	}
	
	@Override
	protected void onStopLastOperation() {
		DataProxy.getInstance().removeDataEventListener(m_dataListener);
		super.onStopLastOperation();
	}
	
	private IDataListener m_dataListener = new IDataListener() {
		
		@Override
		public void onDataEvent(int nEvent, final ResultPacket recvInfo) {
			// Replies with no packet or no attached param are ignored, and that includes replies
			// to sync requests.
			if(recvInfo != null)
			{
			    EvOperationParam param = (EvOperationParam)recvInfo.mUserInfo;
			    if(param != null)
			    {
				    RecordOperationResult result = (RecordOperationResult) createResult();
				    
				    result.mErrorCode = recvInfo.mErrorCode;
				    result.mErrorMsg = recvInfo.mErrorMsg;
			    	// 通知解析结果
			    	if(nEvent != 0)
			    	{
			    		result.resultType = EvOperationResult.EvOperationResultType.Failed;
			    	}
			    	else
			    	{
			    		result.resultType = EvOperationResult.EvOperationResultType.Success;
			    		
			    		String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
			    		if(tmpStr == null)
			    		{
			    			tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
			    		}
			    		if(tmpStr != null && tmpStr.length() > 0)
			    		{
			    			result.mTotalNum = Integer.valueOf(tmpStr);
			    		}
			    		
			    		// 扩展数据
			    		result.mResultList = recvInfo.mXmlInfo.getRecordList();
			    		result.mPicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
			    		result.mReplayUrlHead = recvInfo.mXmlInfo.getBodyAttribute("replayurl");
			    		result.mCommonPlayUrlHead = recvInfo.mXmlInfo.getBodyAttribute("commplayurl");
			    	}

		    		notifyFinish(param, result);
			    } 
			}
		}
	};


}
