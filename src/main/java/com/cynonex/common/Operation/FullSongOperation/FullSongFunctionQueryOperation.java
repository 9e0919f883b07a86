/*
 * Asks the server, with message MG00, whether full MP3 songs are supported for the customer,
 * customerid and version in its param, and reports the answer as an integer flag. onStart builds
 * the request and sends it through DataProxy. The listener is registered in onStartFirstOperation
 * and removed in onStopLastOperation; it picks out MG00 replies, fills a
 * FullSongFunctionQueryResult and hands it to notifyFinish with the param carried back in the
 * packet. getInstance reuses one object.
 */
package com.cynonex.common.Operation.FullSongOperation;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

public class FullSongFunctionQueryOperation extends EvOperation{
    private static FullSongFunctionQueryOperation mInstance = null;
    private static final String TAG = FullSongFunctionQueryOperation.class.getSimpleName();
    
    public static class FullSongFunctionQueryParam extends EvOperationParam {
        public String customer = null;
        public String customerid = null;
        public String version = null;
    }
    
    public static class FullSongFunctionQueryResult extends EvOperationResult {
        public int    errorCode = 0;
        public String errorMsg = null;
        public Object exMsg = null;
        /**
         * Also 0 when the reply failed or when its mp3full attribute cannot be parsed as an
         * integer.
         */
        public int    isSupportMp3Full = 0;//0:不支持  >0:支持
    }
    
    public static FullSongFunctionQueryOperation getInstance() {
        if (mInstance == null) {
            mInstance = new FullSongFunctionQueryOperation();
        }
        return mInstance;
    }
    
    @Override
    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);
        // The cast assumes a FullSongFunctionQueryParam was supplied; another param type throws
        // ClassCastException.
        FullSongFunctionQueryParam mParam = (FullSongFunctionQueryParam)operationData.param;
        EvLog.w(TAG, "customer:" + mParam.customer + ">customerid:" + mParam.customerid + ">version:" + mParam.version);
        
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "MG00";
        requestParam.mRequestMap.put("customer", mParam.customer);
        requestParam.mRequestMap.put("customerid", mParam.customerid);
        requestParam.mRequestMap.put("version", mParam.version);
        // Stored on the request so the reply packet's mUserInfo can be passed back to notifyFinish
        // as the originating param.
        requestParam.mUserInfo = mParam;
        DataProxy.getInstance().requestData(requestParam);
    }
    
    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        DataProxy.getInstance().addDataEventListener(mDataListener);
    }
    
    @Override
    protected void onStopLastOperation() {
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onStopLastOperation();
    }
    
    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            if(recvInfo != null){
                // Every DataProxy event reaches this listener; only MG00 replies are handled here,
                // and all others are ignored.
                if(recvInfo.mMsgID.equals("MG00")){
                    EvOperationParam mParam = (EvOperationParam)recvInfo.mUserInfo;
                    // A reply without the originating param produces no result and no
                    // notification.
                    if (null == mParam) {
                        return;
                    }
                    FullSongFunctionQueryResult result = (FullSongFunctionQueryResult)createResult();   
                    result.exMsg = recvInfo.mExObject;
                    result.errorMsg = recvInfo.mErrorMsg;
                    // The error code and message are recorded on both paths, so callers can read
                    // errorMsg even when the request failed.
                    result.errorCode = nErrorCode;
                    if (nErrorCode != 0) {
                        result.resultType = EvOperationResult.EvOperationResultType.Failed;
                        EvLog.w(TAG, "faile:" + nErrorCode + ">errorMsg:" + recvInfo.mErrorMsg);
                     } else {
                         result.resultType = EvOperationResult.EvOperationResultType.Success;
                         // Integer.valueOf throws NumberFormatException for a missing (null) or
                         // non-numeric attribute. For example, mp3full set to "2" gives 2, while
                         // an absent value or a value like "yes" falls back to 0.
                         try {
                             result.isSupportMp3Full = Integer.valueOf(recvInfo.mXmlInfo.getBodyAttribute("mp3full")).intValue();
                         } catch (Exception e) {
                             result.isSupportMp3Full = 0;
                         }
                     }
                     EvLog.w(TAG, "success");
                     notifyFinish(mParam, result);
                }
                
            }
        }
    };
}
