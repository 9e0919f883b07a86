/*
 * Sends an MG02 request describing a file to upload (customer, customerid, type, size and MD5) and
 * returns where the server wants the file sent. onStart maps the param fields into the request,
 * sending the md5 field under the songmd5 key. The listener is attached in onStartFirstOperation
 * and detached in onStopLastOperation; it picks out MG02 replies and copies servertype, ip, port,
 * path and fileexist from the reply body into a FullSongInfo inside the result. notifyFinish then
 * delivers that result together with the param carried back in the packet.
 */
package com.cynonex.common.Operation.FullSongOperation;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

public class FullSongUploadFileOperation extends EvOperation{
    private static FullSongUploadFileOperation mInstance = null;
    private static final String TAG = FullSongUploadFileOperation.class.getSimpleName();
    
    public static class FullSongUploadFileParam extends EvOperationParam {
        public String customer = null;
        public String customerid = null;
        public String type = null;
        public String size = null;
        public String md5 = null;
    }
    
    public static class FullSongUploadFileResult extends EvOperationResult {
        public int    errorCode = 0;
        public String errorMsg = null;
        public Object exMsg = null;
        /**
         * Created with every result so callers can read it without a null check. On a failed reply
         * its fields keep their defaults: null strings and 0 numbers.
         */
        public FullSongInfo fullSongInfo = new FullSongInfo();
    }
    
    public static FullSongUploadFileOperation getInstance() {
        if (mInstance == null) {
            mInstance = new FullSongUploadFileOperation();
        }
        return mInstance;
    }
    
    @Override
    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);
        // The cast assumes a FullSongUploadFileParam; any other param type throws
        // ClassCastException.
        FullSongUploadFileParam mParam = (FullSongUploadFileParam)operationData.param;
        EvLog.w(TAG, "customer:" + mParam.customer + ">customerid:" + mParam.customerid + ">type:" + mParam.type);
        
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "MG02";
        requestParam.mRequestMap.put("customer", mParam.customer);
        requestParam.mRequestMap.put("customerid", mParam.customerid);
        requestParam.mRequestMap.put("type", mParam.type);
        requestParam.mRequestMap.put("size", mParam.size);
        // The request key is songmd5, even though the param field is named md5.
        requestParam.mRequestMap.put("songmd5", mParam.md5);
        // Kept on the request so the listener can return the originating param to notifyFinish.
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
                // Replies with other message IDs pass through untouched, because every registered
                // operation sees every DataProxy event.
                if(recvInfo.mMsgID.equals("MG02")){
                    EvOperationParam mParam = (EvOperationParam)recvInfo.mUserInfo;
                    // Without the originating param there is nothing to notify, so the reply is
                    // ignored.
                    if (null == mParam) {
                        return;
                    }
                    FullSongUploadFileResult result = (FullSongUploadFileResult)createResult();   
                    result.exMsg = recvInfo.mExObject;
                    result.errorMsg = recvInfo.mErrorMsg;
                    result.errorCode = nErrorCode;
                    if (nErrorCode != 0) {
                        result.resultType = EvOperationResult.EvOperationResultType.Failed;
                        EvLog.w(TAG, "faile:" + nErrorCode + ">errorMsg:" + recvInfo.mErrorMsg);
                     } else {
                         result.resultType = EvOperationResult.EvOperationResultType.Success;
                         result.fullSongInfo.mServertype = recvInfo.mXmlInfo.getBodyAttribute("servertype");
                         result.fullSongInfo.mIp = recvInfo.mXmlInfo.getBodyAttribute("ip");
                         try {
                             // A missing or non-numeric port attribute makes Integer.valueOf
                             // throw, and the port falls back to 0. For example, port set to
                             // "8080" gives 8080.
                             result.fullSongInfo.mPort = Integer.valueOf(recvInfo.mXmlInfo.getBodyAttribute("port")).intValue();
                         } catch (Exception e) {
                             result.fullSongInfo.mPort = 0;
                         }
                         result.fullSongInfo.mPath = recvInfo.mXmlInfo.getBodyAttribute("path");
                         try {
                             // Parsed the same way: fileexist set to "1" gives 1, and a missing or
                             // malformed value gives 0.
                             result.fullSongInfo.mFileExits = Integer.valueOf(recvInfo.mXmlInfo.getBodyAttribute("fileexist")).intValue();
                         } catch (Exception e) {
                             result.fullSongInfo.mFileExits = 0;
                         }
                     }
                     EvLog.w(TAG, "success");
                     notifyFinish(mParam, result);
                }
                
            }
        }
    };
}
