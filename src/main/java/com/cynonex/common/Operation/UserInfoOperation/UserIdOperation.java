/*
 * Requests the user ids linked to a customer id, a page at a time, and reports them as a list of
 * strings. onStart sends a "P100" request through the shared DataProxy with the customer id, start
 * position and count, and attaches the caller's param to the request. The listener is registered
 * when the first operation starts and removed when the last one stops. It picks out "P100"
 * replies, builds a result from each, and finishes the operation whose param came back with the
 * reply. The hasNewMsg and isCache flags are logged but not sent.
 */
package com.cynonex.common.Operation.UserInfoOperation;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  按 点歌机 id 获取用户id
 */
public class UserIdOperation extends EvOperation
{
    private final static String TAG = "addlin";

    public static class UserIdParam extends EvOperationParam  {
        public String customId = null;          // 点歌机ID
        public int startPos = 0;                // 本次请求起始位置
        public int requestNum = 0;              // 本次查询总数
        public boolean hasNewMsg = false;       // 是否只查询新消息
        public boolean isCache = false;         //是否查询缓存
    }
    
    public static class UserIdResult extends EvOperationResult {
        public int errorCode = 0;
        public String errorMsg = null;
        public Object exMsg = null;
        public final List<String> resultDatas = new ArrayList<String>();
    }


    private static UserIdOperation mInstance = null;
    /**
     * Created on the first call and reused afterwards, so every caller shares one instance and one
     * registered listener.
     */
    public static UserIdOperation getInstance() {
        if (mInstance == null) {
            mInstance = new UserIdOperation();
        }
        return mInstance;
    }
    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);
        UserIdParam param = (UserIdParam)operationData.param;

        EvLog.w(TAG,"id:" + param.customId + ">startPos:" + param.startPos + ">num:" + param.requestNum
        + ">isCache:" + param.isCache + ">hasMsg:" + param.hasNewMsg);
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID =  "P100";
        requestParam.mRequestMap.put("customerid", param.customId);
        requestParam.mRequestMap.put("startpos", String.valueOf(param.startPos));
        requestParam.mRequestMap.put("requestnum", String.valueOf(param.requestNum));

        // The param travels with the request and comes back as the reply's mUserInfo, which is how
        // the listener knows which operation to finish.
        requestParam.mUserInfo = param;

        DataProxy.getInstance().requestData(requestParam);
    }
    
    
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        DataProxy.getInstance().addDataEventListener(mDataListener);
    }
    protected void onStopLastOperation() {
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onStopLastOperation();
    }
    
    private IDataListener mDataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {

            // A null packet or one for another message id is ignored, leaving those replies to
            // other listeners.
            if (recvInfo == null ||
                    !recvInfo.mMsgID.equals("P100")) {
                return;
            }
            
            EvOperationParam param = (EvOperationParam)recvInfo.mUserInfo;
            if (param == null)
                return;
            UserIdResult result = (UserIdResult)createResult();
            result.exMsg = recvInfo.mExObject;
            result.errorMsg = recvInfo.mErrorMsg;
            result.errorCode = nErrorCode;
            // errorCode, errorMsg and exMsg are copied in both branches; on failure resultDatas
            // stays empty.
            if (nErrorCode != 0) {
                result.resultType = EvOperationResult.EvOperationResultType.Failed;
                EvLog.w(TAG,"faile:" + nErrorCode + ">errorMsg:" + recvInfo.mErrorMsg);
            } else {
                result.resultType = EvOperationResult.EvOperationResultType.Success;
                ArrayList<Map<String, String>> records = recvInfo.mXmlInfo.getRecordList();
                int len = records.size();
                EvLog.w(TAG,"success:" + len);
                for (int i = 0; i < len; ++i) {
                    // Only the "id" value of each record is kept, in the server's order; a record
                    // without that key adds null.
                    result.resultDatas.add(records.get(i).get("id"));
                }
            }
            EvLog.w(TAG,"zheli");
            notifyFinish(param, result);
        }
    };

}
