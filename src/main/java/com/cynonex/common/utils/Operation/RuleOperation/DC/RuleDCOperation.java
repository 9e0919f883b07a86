/*
 * Fetches rule information for a company through DataProxy with message "D612", either
 * asynchronously through a registered data listener or synchronously by blocking on
 * requestDataSync. onStart picks the path from the param's mIsSync flag. Both paths build the same
 * request map and fill a RuleOperationResult that is passed to notifyFinish. The listener is added
 * when the first operation starts and removed when the last one stops. The async path matches each
 * reply to its operation through the param stored as the request's user info.
 */
package com.cynonex.common.utils.Operation.RuleOperation.DC;

import com.cynonex.EvFramework.util.EvOperation.EvOperationResult.EvOperationResultType;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.Operation.RuleOperation.RuleOperation;

/**
 * 获取规则信息-数据中心对应的实现
 *
 */
public class RuleDCOperation extends RuleOperation {
    /**
     * Handles replies for "D612": nEvent 0 means success, and any other value marks the result
     * Failed, though the packet's error code and message are still copied.
     */
    private IDataListener m_dataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nEvent, final ResultPacket recvInfo) {
            if (null == recvInfo) {
                return;
            }

            // The param was attached as mUserInfo in startAsync, and a reply without one produces
            // no notification.
            final EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;
            if (null != param) {
                //有结果，直接回复
                final RuleOperationResult result = (RuleOperationResult) onCreateResult();
                result.mErrorCode = recvInfo.mErrorCode;
                result.mErrorMsg = recvInfo.mErrorMsg;
                //解析返回结果
                if (nEvent != 0) {
                    result.resultType = EvOperationResultType.Failed;
                } else {
                    result.resultType = EvOperationResultType.Success;
                    // Rule fields are read from body attributes only on success, and here the
                    // detail text comes from the "rule" attribute.
                    result.mPicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                    result.mRuleId = recvInfo.mXmlInfo.getBodyAttribute("ruleid");
                    result.mRuleDetailId = recvInfo.mXmlInfo.getBodyAttribute("ruledetailid");
                    result.mRuleDetailStr = recvInfo.mXmlInfo.getBodyAttribute("rule");
                }

                notifyFinish(param, result);
            }
        }
    };

    /**
     * Message id used both to send requests and to choose which replies the listener receives.
     */
    private static final String mCmdId = "D612";

    @Override
    protected void onStart(final EvOperationParam param, EvOperationObserver observer, boolean isDuplicatedOperation) {
        super.onStart(param, observer, isDuplicatedOperation);

        RuleOperationParam tmpParam = (RuleOperationParam) param;

        // A synchronous run builds, sends and finishes the operation on the calling thread before
        // onStart returns.
        if (tmpParam.mIsSync) {
            this.startSync(tmpParam, observer, isDuplicatedOperation);
        } else {
            this.startAsync(tmpParam, observer, isDuplicatedOperation);
        }
    }

    private void startAsync(final EvOperationParam param, EvOperationObserver observer, boolean isDuplicatedOperation) {
        RuleOperationParam tmpParam = (RuleOperationParam) param;

        RequestParam request = new RequestParam();
        request.mMsgID = mCmdId;
        request.mUserInfo = param;
        request.mRequestMap.put("companyid", tmpParam.companyId);
        request.mRequestMap.put("companycode", tmpParam.companyCode);
        // Type and subtype are sent only when positive, so the default 0 leaves them out of the
        // request; for example, ruleType 3 sends "type" = "3".
        if (tmpParam.ruleType > 0) {
            request.mRequestMap.put("type", String.valueOf(tmpParam.ruleType));
        }
        if (tmpParam.ruleSubType > 0) {
            request.mRequestMap.put("subtype", String.valueOf(tmpParam.ruleSubType));
        }

        DataProxy.getInstance().requestData(request);
    }

    private void startSync(final EvOperationParam param, EvOperationObserver observer, boolean isDuplicatedOperation) {
        RuleOperationParam appParam = (RuleOperationParam) param;

        // No mUserInfo is set on this request, unlike startAsync.
        RequestParam request = new RequestParam();
        request.mMsgID = mCmdId;
        request.mRequestMap.put("companyid", appParam.companyId);
        request.mRequestMap.put("companycode", appParam.companyCode);
        if (appParam.ruleType > 0) {
            request.mRequestMap.put("type", String.valueOf(appParam.ruleType));
        }
        if (appParam.ruleSubType > 0) {
            request.mRequestMap.put("subtype", String.valueOf(appParam.ruleSubType));
        }
        // Blocks until DataProxy returns a packet, and a null packet is treated as a failure
        // below.
        ResultPacket recvInfo = DataProxy.getInstance().requestDataSync(request);

        RuleOperationResult result = (RuleOperationResult)onCreateResult();
        // Success needs both a packet and error code 0. On a null packet the result keeps its
        // defaults, error code -1 and a null message.
        if (recvInfo != null && recvInfo.mErrorCode == 0) {
            //请求成功
            result.mErrorMsg = recvInfo.mErrorMsg;
            result.mErrorCode = recvInfo.mErrorCode;
            result.resultType = EvOperationResultType.Success;
            result.mPicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
            result.mRuleId = recvInfo.mXmlInfo.getBodyAttribute("ruleid");
            result.mRuleDetailId = recvInfo.mXmlInfo.getBodyAttribute("ruledetailid");
            // Unlike the listener, the synchronous path reads the detail text from the "desc"
            // attribute.
            result.mRuleDetailStr = recvInfo.mXmlInfo.getBodyAttribute("desc");
        } else {
            //请求失败
            result.resultType = EvOperationResultType.Failed;
            if (recvInfo != null) {
                result.mErrorMsg = recvInfo.mErrorMsg;
                result.mErrorCode = recvInfo.mErrorCode;
            }
        }

        notifyFinish(param, result);
    }

    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        // Registered only when the first operation starts, and paired with the removal in
        // onStopLastOperation.
        DataProxy.getInstance().addDataEventListener(m_dataListener, mCmdId);
    }

    @Override
    protected void onStopLastOperation() {
        // Removes the listener added in onStartFirstOperation before the base class runs its own
        // stop handling.
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        super.onStopLastOperation();
    }
}
