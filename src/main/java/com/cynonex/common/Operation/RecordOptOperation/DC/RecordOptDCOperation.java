/*
 * Sends a delete request for sound records to the data service and turns the reply into a
 * RecordOptOperationResult. onStart builds the request from the RecordOptOperationParam and
 * attaches that param as mUserInfo. The listener, registered for the delete command id when the
 * first operation starts, uses the param echoed back in the reply to finish the matching
 * operation. onStopLastOperation removes the listener after the last operation stops.
 */
package com.cynonex.common.Operation.RecordOptOperation.DC;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Operation.RecordOptOperation.RecordOptOperation;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

public class RecordOptDCOperation extends RecordOptOperation {
	
	/**
	 * Serves as the request's message id and as the filter when the listener is registered, so
	 * both uses must keep the same value.
	 */
	private static final String mCmdId_Delete = "D514";
	
	protected void onStart(EvOperation.EvOperationData operationData) {
		super.onStart(operationData);
		
		RecordOptOperationParam tmpParam = (RecordOptOperationParam) operationData.param;
		
		RequestParam requestParam = new RequestParam();
		// The param travels in mUserInfo and comes back in the reply's mUserInfo, which tells the
		// listener which operation to finish.
		requestParam.mUserInfo = operationData.param;
		
		// Only the delete type sets a message id and request fields; any other type sends the
		// request exactly as built so far.
		switch (tmpParam.type) {
		case RecordOptType_Delete:
			requestParam.mMsgID = mCmdId_Delete;
			requestParam.mRequestMap.put("customerid", tmpParam.customId);
			requestParam.mRequestMap.put("soundrecordidlst", tmpParam.recordList);
			break;
		
		default:
			break;
		}
		
		DataProxy.getInstance().requestData(requestParam);
	}
	
	@Override
	protected void onStartFirstOperation() {
		super.onStartFirstOperation();
		// Added once for all running operations when the first one starts, and only for delete
		// replies.
		DataProxy.getInstance().addDataEventListener(m_dataListener, mCmdId_Delete);
	}
	
	@Override
	protected void onStopLastOperation() {
		DataProxy.getInstance().removeDataEventListener(m_dataListener);
		super.onStopLastOperation();
	}
	
	private IDataListener m_dataListener = new IDataListener() {
		public void onDataEvent(int nEvent, ResultPacket recvInfo) {

			if (recvInfo != null) {
				EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;
				if (param != null) {
					RecordOptOperationResult result = (RecordOptOperationResult) createResult();
					result.mErrorCode = recvInfo.mErrorCode;
                    result.mErrorMsg = recvInfo.mErrorMsg;

					// A nonzero event code marks the result Failed; the error code and message are
					// copied from the packet in both cases.
					if (nEvent != 0) {
						result.resultType = EvOperationResult.EvOperationResultType.Failed;
					} else {
						result.resultType = EvOperationResult.EvOperationResultType.Success;
					}

					notifyFinish(param, result);
				}
			}
		}
	};
}
