/*
 * Requests one page of member cards for one customer through the shared DataProxy and turns the
 * asynchronous reply into a MemberCardListOperationResult. onStart sends a D564 request that
 * carries the operation's own param as user info. The listener, attached in onStartFirstOperation
 * and removed in onStopLastOperation, matches replies by message ID. It then hands the result to
 * notifyFinish with that same param, which is how a reply finds its caller.
 */
package com.cynonex.common.utils.Operation.MemberCardOperation.DC;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.Operation.MemberCardOperation.MemberCardListOperation;

public class MemberCardListDCOperation extends MemberCardListOperation{

    private static final String mCmdId = "D564";
    
    @Override
    protected void onStart(EvOperationParam param, EvOperationObserver observer, boolean isDuplicatedOperation) {
        super.onStart(param, observer, isDuplicatedOperation);
        MemberCardListOperationParam tmpParam = (MemberCardListOperationParam) param;
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = mCmdId;
        // The param travels with the request so the listener can hand it back to notifyFinish; a
        // reply without it is dropped at the null check below.
        requestParam.mUserInfo = param;
        requestParam.exMsg = tmpParam.exMsg; 
        requestParam.mRequestMap.put("customerid", tmpParam.customId);
        // startPos is zero-based here but is sent one-based: startPos 0 with requestNum 20 asks
        // for 20 rows starting at position 1.
        requestParam.mRequestMap.put("startpos", String.valueOf(tmpParam.startPos + 1));
        requestParam.mRequestMap.put("requestnum", String.valueOf(tmpParam.requestNum));
        DataProxy.getInstance().requestData(requestParam);
    }
    
    private IDataListener m_dataListener = new IDataListener() {
        
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            // Every reply the listener receives passes through here, so anything not tagged D564
            // is ignored.
            if (recvInfo == null || !recvInfo.mMsgID.equals(mCmdId)) {
                return;
            }
            EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;  
            if (param == null) {
                return;
            }
            
            MemberCardListOperationResult result = (MemberCardListOperationResult) onCreateResult();
            result.mErrorCode = recvInfo.mErrorCode;
            result.mErrorMsg = recvInfo.mErrorMsg;
            
            // A nonzero event code means failure; the error code and message are copied either
            // way, and on failure the total and list keep their defaults.
            if (nEvent != 0) {
                result.resultType = EvOperationResult.EvOperationResultType.Failed;
            } else {
                
                result.resultType = EvOperationResult.EvOperationResultType.Success;
                                
                // The total may come as totalnum or as total; if neither is present or it is
                // empty, mTotalNum stays 0, and a non-numeric value makes Integer.valueOf throw.
                String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
                if (null == tmpStr) {
                    tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
                }
                if (null != tmpStr && tmpStr.length()>0) {
                    result.mTotalNum = Integer.valueOf(tmpStr);
                }
                
                result.mPicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");//头像路径
                result.mCardUrlHead = recvInfo.mXmlInfo.getBodyAttribute("cardurlhead");//卡头像路径
                result.mResultList = recvInfo.mXmlInfo.getRecordList();
                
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
