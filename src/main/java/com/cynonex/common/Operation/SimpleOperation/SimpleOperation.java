/*
 * Sends a RequestParam that the caller builds through DataProxy and reports the reply packet to
 * the observer as a SimpleOperationResult. In async mode the request carries its parameter as
 * mUserInfo, and a shared listener matches the reply through that field. In sync mode the request
 * blocks, and the result is built and delivered on the calling thread. The singleton is created by
 * initSimpleOperation or lazily by getInstance, and finiSimpleOperation clears it.
 */
package com.cynonex.common.Operation.SimpleOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.EvNetworkConst;
import com.cynonex.common.net.ResultPacket;

public class SimpleOperation extends EvOperation {

    private static SimpleOperation mInstance = null;

    @Override
    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);
        // mIsSync selects the blocking path or the listener-based path.
        SimpleOperationParam tmpParam = (SimpleOperationParam) operationData.param;
        // 如果需要同步处理
        if (tmpParam.mIsSync) {
            onStartFromNetSync(operationData.param, operationData.observer);
        } else {
            onStartFromNet(operationData.param, operationData.observer);
        }
    }

    @Override
    protected void onStop(EvOperationData operationData) {
        super.onStop(operationData);
    }

    protected void onStartFromNet(final EvOperationParam param,
            final EvOperationObserver observer) {
        // mRequestParam must be non-null here; SimpleOperationParam leaves it null when its field
        // map was null or empty, and this assignment would then throw NullPointerException.
        SimpleOperationParam appParam = (SimpleOperationParam) param;
        //设置回调时携带的UserInfo是param
        appParam.mRequestParam.mUserInfo = param;
        DataProxy.getInstance().requestData(appParam.mRequestParam);
    }

    protected void onStartFromNetSync(final EvOperationParam param,
            final EvOperationObserver observer) {
        SimpleOperationParam appParam = (SimpleOperationParam) param;
        ResultPacket recvInfo = DataProxy.getInstance().requestDataSync(appParam.mRequestParam);
        SimpleOperationResult result = (SimpleOperationResult) createResult();
        result.mResult = recvInfo;

        // A missing reply is replaced by a packet with error code -1 and the default network error
        // message. It copies user info, extra message and msg id from the request, so observers
        // read the same fields as on a real reply.
        if (null == recvInfo) {
            SimpleOperationParam simpleParam = (SimpleOperationParam) param;
            result.mResult = new ResultPacket();
            result.mResult.mErrorCode = -1;
            result.mResult.mErrorMsg = EvNetworkConst.getDefaultNetErrorMsg();
            result.mResult.mUserInfo = simpleParam.mRequestParam.mUserInfo;
            result.mResult.mExObject = simpleParam.mRequestParam.exMsg;
            result.mResult.mMsgID = simpleParam.mRequestParam.mMsgID;
        }

        // Success needs a real packet whose mErrorCode is 0; the synthesized packet always gives
        // Failed.
        if (recvInfo != null && recvInfo.mErrorCode == 0) {
            result.resultType = EvOperationResult.EvOperationResultType.Success;
        } else {
            result.resultType = EvOperationResult.EvOperationResultType.Failed;
        }

        notifyFinish(param, result);
    }

    /**
     * Replaces any existing instance; getInstance calls this only when none exists.
     */
    public static void initSimpleOperation() {
        mInstance = new SimpleOperation();
    }

    public static SimpleOperation getInstance() {
        if (null == mInstance) {
            initSimpleOperation();
        }

        return mInstance;
    }

    public static void finiSimpleOperation() {
        mInstance = null;
    }

    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        // Unlike the service operation, the listener is added without a command id; it relies on
        // mUserInfo to pick out replies for its own requests.
        DataProxy.getInstance().addDataEventListener(m_dataListener);
    }

    @Override
    protected void onStopLastOperation() {
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        super.onStopLastOperation();
    }

    // 数据更新监听器
    private IDataListener m_dataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            // A null packet is ignored and no observer is notified.
            if (null != recvInfo) {
                // Packets without user info are skipped. Non-null user info that is not an
                // EvOperationParam would throw ClassCastException on this cast.
                EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;
                if (param == null) {
                    return;
                }
                SimpleOperationResult result = (SimpleOperationResult) createResult();
                // The outcome depends only on the packet's mErrorCode; the nEvent argument is not
                // consulted.
                if (recvInfo != null && recvInfo.mErrorCode == 0) {
                    result.resultType = EvOperationResult.EvOperationResultType.Success;
                } else {
                    result.resultType = EvOperationResult.EvOperationResultType.Failed;
                }

                result.mResult = recvInfo;

                notifyFinish(param, result);
            }
        }
    };
}
