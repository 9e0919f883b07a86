/*
 * Runs the company list request over DataProxy with message ID D558. onStart turns a
 * CompanyListOperationParam into a RequestParam of string fields, and m_dataListener turns the
 * matching reply into a CompanyListOperationResult for notifyFinish. The listener is added in
 * onStartFirstOperation and removed in onStopLastOperation, so replies are handled only between
 * those calls. The original param rides on the request as mUserInfo and is read back from the
 * reply's mUserInfo, which is how each result is paired with its request.
 */
package com.cynonex.common.utils.Operation.CompanyOperation.DC;

import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.Operation.CompanyOperation.CompanyListOperation;

public class CompanyListDCOperation extends CompanyListOperation {

    private static final String mCmdId = "D558";

    @Override
    protected void onStart(EvOperationParam param,
                           EvOperationObserver observer,
                           boolean isDuplicatedOperation) {
        super.onStart(param, observer, isDuplicatedOperation);
        CompanyListOperationParam tmpParam = (CompanyListOperationParam)param;
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = mCmdId;
        // The listener reads this back from the reply and passes it to notifyFinish; without it
        // the reply is dropped.
        requestParam.mUserInfo = param;
        requestParam.exMsg = tmpParam.exMsg;
        requestParam.mRequestMap.put("customerid", tmpParam.customId);
        requestParam.mRequestMap.put("cityid", tmpParam.cityId);
        // Converts to one-based, e.g. startPos 20 sends "21".
        requestParam.mRequestMap.put("startpos", String.valueOf(tmpParam.startPos+1));
        requestParam.mRequestMap.put("requestnum", String.valueOf(tmpParam.requestNum));
        DataProxy.getInstance().requestData(requestParam);
    }

    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        DataProxy.getInstance().addDataEventListener(m_dataListener, mCmdId);
    }

    @Override
    protected void onStopLastOperation() {
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        super.onStopLastOperation();
    }

    private IDataListener m_dataListener = new IDataListener(){
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            if (recvInfo == null) {
                return;
            }

            // Packets with any other message ID are ignored and never produce a result.
            if (recvInfo.mMsgID.equals(mCmdId)) {
                EvOperationParam param  = (EvOperationParam)recvInfo.mUserInfo;
                // A reply with no param is dropped without notifying any observer.
                if(param == null){
                    return ;
                }

                CompanyListOperationResult result = (CompanyListOperationResult)onCreateResult();


                result.mErrorCode = recvInfo.mErrorCode;
                result.mErrorMsg = recvInfo.mErrorMsg;
                // Any nonzero event is a failure; only the error code and message are filled, and
                // total, picture head and list keep their defaults.
                if (nEvent != 0) {
                    result.resultType = EvOperationResult.EvOperationResultType.Failed;
                } else {
                    result.resultType = EvOperationResult.EvOperationResultType.Success;

                    // Prefers "totalnum" and falls back to "total"; if both are missing or empty,
                    // mTotalNum stays 0, and a non-numeric value makes Integer.valueOf throw
                    // NumberFormatException.
                    String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
                    if (tmpStr == null) {
                        tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
                    }


                    if (tmpStr != null && tmpStr.length() > 0) {
                        result.mTotalNum = Integer.valueOf(tmpStr);
                    }

                    result.mPicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");

                    result.mResultList = recvInfo.mXmlInfo.getRecordList();

                }
                notifyFinish(param, result);
            }
        }
    };
}
