/*
 * Sends a call-service or cancel-service request through DataProxy under command "E000" and turns
 * the reply into a ServiceOperationResult for the observer. Both requests carry the room binding
 * code, the customer name and id, a fixed msgid and a status flag. Each request stores its
 * parameter as mUserInfo, so the listener can pass the reply back with notifyFinish for that
 * parameter. The listener is added for "E000" in onStartFirstOperation and removed in
 * onStopLastOperation, so replies are handled only between those two hooks.
 */
package com.cynonex.common.Operation.ServiceOperation;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

public class ServiceOperation_KME extends ServiceOperation {

    private static final String TAG = ServiceOperation_KME.class.getSimpleName();

    /**
     * Sent as "msgid" and checked against the reply body's msgid attribute; an "E000" reply with a
     * different msgid is dropped without notifying anyone.
     */
    private static final int MSG_ID = 851;
    /**
     * String.valueOf turns these into the status text "true" for Call and "false" for Cancel.
     */
    private static final boolean CALL = true;
    private static final boolean CANCEL = false;

    @Override
    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);
        // The cast requires the caller to pass a ServiceOperationParam; any other parameter type
        // throws ClassCastException here.
        ServiceOperationParam serviceParam = (ServiceOperationParam) operationData.param;

        switch (serviceParam.serviceType) {
            case Call:
                //提交服务的请求
            {
                EvLog.i(TAG, "Call");
                RequestParam param = new RequestParam();
                param.mMsgID = "E000";
                param.mRequestMap.put("roombindingcode",
                        EvAppState.getInstance().getStbState().getRoomBindCode());
                param.mRequestMap.put("customer",
                        EvAppState.getInstance().getCustomerState().getCustomName());
                param.mRequestMap.put("customerid",
                        EvAppState.getInstance().getCustomerState().getCustomID());
                param.mRequestMap.put("msgid", String.valueOf(MSG_ID));
                param.mRequestMap.put("status", String.valueOf(CALL));
                // The parameter rides along with the request, so the reply can be matched back to
                // this operation start.
                param.mUserInfo = serviceParam;
                DataProxy.getInstance().requestData(param);
            }
            break;
            case Cancel:
                //取消服务的请求
            {
                EvLog.i(TAG, "Cancel");
                RequestParam param = new RequestParam();
                param.mMsgID = "E000";
                param.mRequestMap.put("roombindingcode",
                        EvAppState.getInstance().getStbState().getRoomBindCode());
                param.mRequestMap.put("customer",
                        EvAppState.getInstance().getCustomerState().getCustomName());
                param.mRequestMap.put("customerid",
                        EvAppState.getInstance().getCustomerState().getCustomID());
                param.mRequestMap.put("msgid", String.valueOf(MSG_ID));
                param.mRequestMap.put("status", String.valueOf(CANCEL));
                param.mUserInfo = serviceParam;
                DataProxy.getInstance().requestData(param);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        // Registers for "E000" replies only.
        DataProxy.getInstance().addDataEventListener(mDataListener, "E000");
    }

    @Override
    protected void onStopLastOperation() {
        // The listener is removed before the base class tears down, so no reply is handled after
        // the last operation stops.
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onStopLastOperation();
    }

    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            EvLog.i(TAG, "nErrorCode = " + nErrorCode);
            // The cast requires createResult to produce a ServiceOperationResult.
            ServiceOperationResult result = (ServiceOperationResult) createResult();
            // With no packet there is no mUserInfo to identify the request, so the failure is
            // reported with a null parameter and a fixed network-error message.
            if (null == recvInfo) {
                EvLog.i(TAG, "recvInfo = null");
                result.errCode = nErrorCode;
                result.errMsg = "网络不给力";
                result.resultType = EvOperationResult.EvOperationResultType.Failed;
                notifyFinish(null, result);
            } else {
                // Replies whose user info is not a ServiceOperationParam are ignored and no result
                // is sent for them.
                if (!(recvInfo.mUserInfo instanceof ServiceOperationParam)) {
                    EvLog.i(TAG, "recvInfo.mUserInfo is no instanceof ServiceOperationParam");
                    return;
                }

                ServiceOperationParam param = (ServiceOperationParam) recvInfo.mUserInfo;
                // A packet without an XML body counts as a network failure for this request.
                if (null == recvInfo.mXmlInfo) {
                    EvLog.i(TAG, "recvInfo.mXmlInfo = null");
                    result.errCode = nErrorCode;
                    result.errMsg = "网络不给力";
                    result.resultType = EvOperationResult.EvOperationResultType.Failed;
                    notifyFinish(param, result);
                } else {
                    if (!EvStringUtil.isEqual(String.valueOf(MSG_ID),
                            recvInfo.mXmlInfo.getBodyAttribute("msgid"), false)) {
                        EvLog.i(TAG, "msgid is no equals " + MSG_ID);
                        return;
                    }

                    // errCode and errMsg come from the packet, but the result type depends only on
                    // nErrorCode. For example, nErrorCode 0 with a packet error code of 5 gives
                    // Success with errCode 5.
                    result.errCode = recvInfo.mErrorCode;
                    result.errMsg = recvInfo.mErrorMsg;
                    if (nErrorCode == 0) {
                        result.resultType = EvOperationResult.EvOperationResultType.Success;
                    } else {
                        result.resultType = EvOperationResult.EvOperationResultType.Failed;
                    }
                    notifyFinish(param, result);
                }
            }
        }
    };
}
