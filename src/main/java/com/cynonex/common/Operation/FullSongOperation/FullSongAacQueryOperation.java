/*
 * Sends a DA36 request carrying the ids and companycode from its param through the shared
 * DataProxy, and turns the matching reply into a result holding the resultcodes body attribute.
 * onStart builds and sends the request. The listener is attached in onStartFirstOperation and
 * detached in onStopLastOperation; it receives DataProxy events, keeps only DA36 replies, and
 * passes the result to notifyFinish with the param carried back in the packet's mUserInfo.
 * getInstance hands out one shared instance.
 */
package com.cynonex.common.Operation.FullSongOperation;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

public class FullSongAacQueryOperation extends EvOperation{
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static FullSongAacQueryOperation mInstance = null;
    private static final String TAG = FullSongAacQueryOperation.class.getSimpleName();
    
    public static class FullSongAacQueryParam extends EvOperationParam {
        public String ids = null;
        public String companycode = null;
    }
    
    public static class FullSongAacQueryResult extends EvOperationResult {
        /**
         * Copied from the nErrorCode of the reply; 0 marks success and any other value marks
         * failure.
         */
        public int    errorCode = 0;
        public String errorMsg = null;
        public Object exMsg = null;
        /**
         * Set from the resultcodes body attribute only on success; it stays null when the reply
         * carries an error code.
         */
        public String mResultcodes = null;
    }
    
    public static FullSongAacQueryOperation getInstance() {
        if (mInstance == null) {
            mInstance = new FullSongAacQueryOperation();
        }
        return mInstance;
    }
    
    @Override
    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);
        // The cast assumes the caller passed a FullSongAacQueryParam; any other param type throws
        // ClassCastException here.
        FullSongAacQueryParam mParam = (FullSongAacQueryParam)operationData.param;
        EvLog.w(TAG, "ids:" + mParam.ids + ">companycode:" + mParam.companycode);
        
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "DA36";
        requestParam.mRequestMap.put("ids", mParam.ids);
        requestParam.mRequestMap.put("companycode", mParam.companycode);
        // The param travels with the request so the listener can hand it back to notifyFinish,
        // which lets the caller tell which request finished.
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
    
    /**
     * DataProxy delivers its events to every registered listener, so the message ID check filters
     * out replies meant for other operations.
     */
    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            if(recvInfo != null){
                if(recvInfo.mMsgID.equals("DA36")){
                    EvOperationParam mParam = (EvOperationParam)recvInfo.mUserInfo;
                    // Packets without the originating param are dropped because notifyFinish needs
                    // it, so no result is produced for them.
                    if (null == mParam) {
                        return;
                    }
                    FullSongAacQueryResult result = (FullSongAacQueryResult)createResult();   
                    result.exMsg = recvInfo.mExObject;
                    result.errorMsg = recvInfo.mErrorMsg;
                    result.errorCode = nErrorCode;
                    if (nErrorCode != 0) {
                        result.resultType = EvOperationResult.EvOperationResultType.Failed;
                        EvLog.w(TAG, "faile:" + nErrorCode + ">errorMsg:" + recvInfo.mErrorMsg);
                     } else {
                         result.resultType = EvOperationResult.EvOperationResultType.Success;
                         result.mResultcodes = recvInfo.mXmlInfo.getBodyAttribute("resultcodes");
                     }
                     EvLog.w(TAG, "success");
                     notifyFinish(mParam, result);
                }
                
            }
        }
    };
}
