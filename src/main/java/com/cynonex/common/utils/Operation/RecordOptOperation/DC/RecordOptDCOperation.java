/*
 * Sends record operations through DataProxy and reports success or failure when the reply arrives;
 * delete, which removes a list of sound records for one customer, is the only type handled.
 * onStart builds the request from the param's type and attaches the param as user info. The
 * listener, attached in onStartFirstOperation and removed in onStopLastOperation, recognises its
 * replies by that user info and passes the result to notifyFinish.
 */
package com.cynonex.common.utils.Operation.RecordOptOperation.DC;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.Operation.RecordOptOperation.RecordOptOperation;

public class RecordOptDCOperation extends RecordOptOperation{

    private static final String mCmdId_Delete = "D514";
    
    @Override
    protected void onStart(EvOperationParam param, EvOperationObserver observer, boolean isDuplicatedOperation) {
        super.onStart(param, observer, isDuplicatedOperation);
        RecordOptOperationParam tmpParam = (RecordOptOperationParam) param;
        RequestParam requestParam = new RequestParam();
        // Set before the switch so that every request carries the param back to the listener.
        requestParam.mUserInfo = param; 
        
        switch (tmpParam.type) {
            case RecordOptType_Delete:
                requestParam.mMsgID = mCmdId_Delete;
                requestParam.mRequestMap.put("customerid", tmpParam.customId);
                // recordList goes out as a single string value under soundrecordidlst.
                requestParam.mRequestMap.put("soundrecordidlst", tmpParam.recordList);
                break;
            // Any other type adds nothing to the request.
            default:
                break;
        }
        DataProxy.getInstance().requestData(requestParam);
    }
    
    private IDataListener m_dataListener = new IDataListener() {
        
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            // No message ID check is made here; replies whose user info is not a record
            // operation param are ignored.
            if (recvInfo == null || !(recvInfo.mUserInfo instanceof RecordOptOperationParam)) {
                return;
            }
            EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;  
            if (param == null) {
                return;
            }
            
            RecordOptOperationResult result = (RecordOptOperationResult) onCreateResult();
            result.mErrorCode = recvInfo.mErrorCode;
            result.mErrorMsg = recvInfo.mErrorMsg;
            
            // Only the event code decides success; no body fields are read, just the error fields
            // copied above.
            if (nEvent != 0) {
                result.resultType = EvOperationResult.EvOperationResultType.Failed;
            } else {
                result.resultType = EvOperationResult.EvOperationResultType.Success;
            }
            notifyFinish(param, result);  
        }
        
    };
    
    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        // No command ID is passed here, unlike the list operations; replies are told apart by the
        // instanceof check in the listener.
        DataProxy.getInstance().addDataEventListener(m_dataListener);
    }

    @Override
    protected void onStopLastOperation() {
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        super.onStopLastOperation();
    }
    
}
