/*
 * Asks the server, with message "P304", to buy one package identified by pid, and reports the
 * reply as a MagicBrowBuyResult. getInstance lazily creates a single shared instance. onStart
 * sends the request through DataProxy and attaches the param as user info. The listener is added
 * when the first operation starts and removed when the last one stops. It keeps only "P304"
 * packets that carry a non-null param and finishes that param's operation, with Success when the
 * error code is 0.
 */
package com.cynonex.common.Operation.MagicBrowOperation;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

public class MagicBrowBuyOperation extends EvOperation
{

    private static final String TAG = "MagicBrowBuyOperation";

    private static MagicBrowBuyOperation mInstance = null;

    private IDataListener mDataListener = new IDataListener()
    {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo)
        {
            EvLog.w(TAG, "nErrorCode:" + nErrorCode);
            // A null packet only logs and returns, so nothing is finished by this event.
            if (null == recvInfo)
            {
                EvLog.w(TAG, "recvInfo == null");
                return;
            }
            // The listener is registered without a message filter and so sees every data event;
            // this check keeps only purchase replies.
            if (recvInfo.mMsgID.equals("P304"))
            {
                // The cast is to the base EvOperationParam, so whatever object onStart attached as
                // user info is accepted and handed back to notifyFinish.
                EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;
                if (null != param)
                {
                    MagicBrowBuyResult opResult = (MagicBrowBuyResult) createResult();
                    // The packet's extra object is passed through as it is, without being
                    // inspected here.
                    opResult.exMsg = recvInfo.mExObject;
                    opResult.errorMsg = recvInfo.mErrorMsg;
                    // errorCode takes the listener's nErrorCode, not the packet's own code, while
                    // errorMsg comes from the packet.
                    opResult.errorCode = nErrorCode;
                    if (0 == nErrorCode)
                    {
                        opResult.resultType = EvOperationResult.EvOperationResultType.Success;
                    }
                    else
                    {
                        opResult.resultType = EvOperationResult.EvOperationResultType.Failed;
                        EvLog.w(TAG, "faile:" + nErrorCode + ">errorCode:" + recvInfo.mErrorMsg);
                    }
                    EvLog.w(TAG, "MagicBrowOperation>notifyFinish");
                    notifyFinish(param, opResult);
                }
            }
        }
    };

    public static MagicBrowBuyOperation getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new MagicBrowBuyOperation();
        }
        return mInstance;
    }

    @Override
    protected void onStart(EvOperationData operationData)
    {
        super.onStart(operationData);
        MagicBrowBuyParam param = (MagicBrowBuyParam) operationData.param;
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "P304";
        requestParam.mRequestMap.put("pid", param.pid);
        // Attaching the param lets the reply be matched back to this operation in the listener.
        requestParam.mUserInfo = param;
        DataProxy.getInstance().requestData(requestParam);
    }

    public static class MagicBrowBuyResult extends EvOperationResult
    {
        public int errorCode = 0;
        /** 错误信息 */
        public String errorMsg = null;
        public Object exMsg = null;
    }

    public static class MagicBrowBuyParam extends EvOperationParam
    {
        public String pid = null;
    }

    @Override
    protected void onStartFirstOperation()
    {
        super.onStartFirstOperation();
        // No message-id argument is given here, which is why the listener checks mMsgID itself.
        DataProxy.getInstance().addDataEventListener(mDataListener);
    }

    @Override
    protected void onStopLastOperation()
    {
        // The listener is removed before super runs, so no reply is handled after the last
        // operation stops.
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onStopLastOperation();
    }
}
