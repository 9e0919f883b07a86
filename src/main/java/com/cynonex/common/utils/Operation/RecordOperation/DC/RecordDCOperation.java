/*
 * Loads one page of records for one customer, either blocking or through the shared data listener,
 * and builds a RecordOperationResult with the total count, the record rows and two URL prefixes.
 * onStart picks the path from mIsSync. The synchronous path sends the request, waits for the
 * ResultPacket and calls notifyFinish itself. The asynchronous path tags the request with its
 * param and leaves completion to the listener, which is attached in onStartFirstOperation and
 * removed in onStopLastOperation. Both paths parse the reply the same way but judge failure
 * differently.
 */
package com.cynonex.common.utils.Operation.RecordOperation.DC;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.Operation.RecordOperation.RecordOperation;

public class RecordDCOperation extends RecordOperation{

	/**
	 * D508 is used for both request paths and for listener registration.
	 */
	private static final String mCmdId = "D508";
    
    @Override
    protected void onStart(EvOperationParam param, EvOperationObserver observer, boolean isDuplicatedOperation) {
        super.onStart(param, observer, isDuplicatedOperation);
        RecordOperationParam tmpParam = (RecordOperationParam) param;
        if(tmpParam.mIsSync){
        	startSync(tmpParam, observer, isDuplicatedOperation);
        }else{
        	startAsync(tmpParam, observer, isDuplicatedOperation);
        }
    }
    
    private void startAsync(EvOperationParam param, EvOperationObserver observer, boolean isDuplicatedOperation){
    	RecordOperationParam tmpParam = (RecordOperationParam) param;
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = mCmdId;
        // The param rides along as user info; the listener returns it to notifyFinish, and a reply
        // without it stops at the listener's null check.
        requestParam.mUserInfo = param; 
        requestParam.mRequestMap.put("customerid", tmpParam.customId);
        // Positions are sent one-based: startPos 10 goes out as "11".
        requestParam.mRequestMap.put("startpos", String.valueOf(tmpParam.startPos + 1));
        requestParam.mRequestMap.put("requestnum", String.valueOf(tmpParam.requestNum));
        DataProxy.getInstance().requestData(requestParam);
    }
    
    private void startSync(EvOperationParam param, EvOperationObserver observer, boolean isDuplicatedOperation){
    	RecordOperationParam appParam = (RecordOperationParam) param;
        // This request carries no user info, and the reply is read directly here
        // rather than through the listener.
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = mCmdId;
        requestParam.mRequestMap.put("customerid", appParam.customId);
        requestParam.mRequestMap.put("startpos", String.valueOf(appParam.startPos + 1));
        requestParam.mRequestMap.put("requestnum", String.valueOf(appParam.requestNum));
        
        // Blocks until DataProxy returns; a null packet is treated as failure below.
        ResultPacket recvInfo = DataProxy.getInstance().requestDataSync(requestParam);
        RecordOperationResult result = (RecordOperationResult) onCreateResult();
        // Here failure is judged by the packet's error code rather than an event code: a null
        // packet or any nonzero mErrorCode fails, and with a null packet the result keeps
        // mErrorCode -1 and a null message.
        if (recvInfo == null || recvInfo.mErrorCode != 0) {
        	result.resultType = EvOperationResult.EvOperationResultType.Failed;
        	if(recvInfo != null){
        		result.mErrorMsg = recvInfo.mErrorMsg;
        		result.mErrorCode = recvInfo.mErrorCode;
        	}
            notifyFinish(param, result);
            return;
        }
        result.mErrorMsg = recvInfo.mErrorMsg;
        result.mErrorCode = recvInfo.mErrorCode;
        result.resultType = EvOperationResult.EvOperationResultType.Success;
        // totalnum is preferred and total is the fallback; an absent or empty value leaves
        // mTotalNum at 0, while a non-numeric one makes Integer.valueOf throw.
        String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
        if (null == tmpStr) {
            tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
        }
        if (null != tmpStr && tmpStr.length()>0) {
            result.mTotalNum = Integer.valueOf(tmpStr);
        }
        result.mResultList = recvInfo.mXmlInfo.getRecordList();
        // The two URL prefixes are body attributes, read separately from the record rows.
        result.mReplayUrlHead = recvInfo.mXmlInfo.getBodyAttribute("replayurl");
        result.mCommonPlayUrlHead = recvInfo.mXmlInfo.getBodyAttribute("commplayurl");
        notifyFinish(param, result);
    }
    
    private IDataListener m_dataListener = new IDataListener() {
        
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            // No message ID is compared here, unlike the member card listener; only the two null
            // checks gate a reply.
            if (recvInfo == null) {
                return;
            }
            EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;  
            if (param == null) {
                return;
            }
            RecordOperationResult result = (RecordOperationResult) onCreateResult();
            result.mErrorCode = recvInfo.mErrorCode;
            result.mErrorMsg = recvInfo.mErrorMsg;
            
            // In this path the event code decides success, and the packet's error code is only
            // copied through; a failed reply leaves the total at 0 and the list null.
            if (nEvent != 0) {
                result.resultType = EvOperationResult.EvOperationResultType.Failed;
            } else {
                result.resultType = EvOperationResult.EvOperationResultType.Success;
                String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
                if (null == tmpStr) {
                    tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
                }
                if (null != tmpStr && tmpStr.length()>0) {
                    result.mTotalNum = Integer.valueOf(tmpStr);
                }
                result.mResultList = recvInfo.mXmlInfo.getRecordList();
                result.mReplayUrlHead = recvInfo.mXmlInfo.getBodyAttribute("replayurl");
                result.mCommonPlayUrlHead = recvInfo.mXmlInfo.getBodyAttribute("commplayurl");
            }
            notifyFinish(param, result);  
        }
        
    };
    
    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        // Replies are handled only between this registration and its removal in
        // onStopLastOperation.
        DataProxy.getInstance().addDataEventListener(m_dataListener, mCmdId);
    }

    @Override
    protected void onStopLastOperation() {
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        super.onStopLastOperation();
    }
    
}
