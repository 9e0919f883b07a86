/*
 * Sends an MG04 request built from six string fields of its param (customer, customerid,
 * servertype, path, ctrltype, fileinfo) and reports only whether the server accepted it. onStart
 * fills the request and sends it through DataProxy. The listener is added in onStartFirstOperation
 * and removed in onStopLastOperation; it keeps MG04 replies, records the error code and message,
 * and passes the result to notifyFinish with the param returned in the packet's mUserInfo. The
 * single shared instance comes from getInstance.
 */
package com.cynonex.common.Operation.FullSongOperation;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

public class FullSongUploadSucOperation extends EvOperation{
    private static FullSongUploadSucOperation mInstance = null;
    private static final String TAG = FullSongUploadSucOperation.class.getSimpleName();
    
    public static class FullSongUploadSucParam extends EvOperationParam {
        public String customer = null;
        public String customerid = null;
        public String servertype = null;
        public String path = null;
        public String ctrltype = null;
        public String fileinfo = null;
    }
    
    /**
     * Carries no reply data beyond the error fields; resultType alone separates success
     * (nErrorCode 0) from failure.
     */
    public static class FullSongUploadSucResult extends EvOperationResult {
        public int    errorCode = 0;
        public String errorMsg = null;
        public Object exMsg = null;
    }
    
    public static FullSongUploadSucOperation getInstance() {
        if (mInstance == null) {
            mInstance = new FullSongUploadSucOperation();
        }
        return mInstance;
    }
    
    @Override
    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);
        // The cast assumes a FullSongUploadSucParam; another param type throws ClassCastException
        // here.
        FullSongUploadSucParam mParam = (FullSongUploadSucParam)operationData.param;
        // Only the first three fields are logged; path, ctrltype and fileinfo are sent but not
        // logged.
        EvLog.w(TAG, "customer:" + mParam.customer + ">customerid:" + mParam.customerid + ">servertype:" + mParam.servertype);
        
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "MG04";
        requestParam.mRequestMap.put("customer", mParam.customer);
        requestParam.mRequestMap.put("customerid", mParam.customerid);
        requestParam.mRequestMap.put("servertype", mParam.servertype);
        requestParam.mRequestMap.put("path", mParam.path);
        requestParam.mRequestMap.put("ctrltype", mParam.ctrltype);
        requestParam.mRequestMap.put("fileinfo", mParam.fileinfo);
        // Kept on the request so the listener can pass the originating param to notifyFinish.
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
        // The listener is removed here, mirroring its registration in onStartFirstOperation, so
        // DataProxy no longer calls it.
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onStopLastOperation();
    }
    
    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            if(recvInfo != null){
                // Only MG04 replies are handled; events for other message IDs reach this listener
                // too and are skipped.
                if(recvInfo.mMsgID.equals("MG04")){
                    EvOperationParam mParam = (EvOperationParam)recvInfo.mUserInfo;
                    // Without the originating param there is nothing to notify, so the reply is
                    // ignored.
                    if (null == mParam) {
                        return;
                    }
                    FullSongUploadSucResult result = (FullSongUploadSucResult)createResult();   
                    result.exMsg = recvInfo.mExObject;
                    result.errorMsg = recvInfo.mErrorMsg;
                    result.errorCode = nErrorCode;
                    if (nErrorCode != 0) {
                        result.resultType = EvOperationResult.EvOperationResultType.Failed;
                        EvLog.w(TAG, "faile:" + nErrorCode + ">errorMsg:" + recvInfo.mErrorMsg);
                     } else {
                         result.resultType = EvOperationResult.EvOperationResultType.Success;
                     }
                     EvLog.w(TAG, "success");
                     notifyFinish(mParam, result);
                }
                
            }
        }
    };
}
