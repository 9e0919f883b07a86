/*
 * Fetches the company list over the network under message id D558. onStart turns a
 * CompanyListOperationParam into a RequestParam for DataProxy, placing the original param in
 * mUserInfo so the reply can be matched back to its operation. The listener builds a
 * CompanyListOperationResult from the reply and passes it with that param to notifyFinish. The
 * listener is added in onStartFirstOperation and removed in onStopLastOperation, so it is
 * registered only between those two framework hooks.
 */
package com.cynonex.common.Operation.CompanyOperation.DC;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Operation.CompanyOperation.CompanyListOperation;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

/**
 * 获取公司列表
 *
 */
public class CompanyListDCOperation extends CompanyListOperation {
    private final static String mCmdId = "D558";

    private IDataListener m_dataListener = new IDataListener() {
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            if (recvInfo == null) {
                return;
            }

            // Replies carrying any other message id are ignored.
            if (recvInfo.mMsgID.equals(mCmdId)) {
                EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;
                if (param == null) {
                    return;
                }

                CompanyListOperationResult result = (CompanyListOperationResult) createResult();

                // 错误信息
                result.mErrorCode = recvInfo.mErrorCode;
                result.mErrorMsg = recvInfo.mErrorMsg;

                // A nonzero event code marks failure; the error code and message are still copied,
                // while total, picture host and row list keep their defaults of 0, null and null.
                if (nEvent != 0) {
                    result.resultType = EvOperationResult.EvOperationResultType.Failed;
                } else {
                    // 获取成功
                    result.resultType = EvOperationResult.EvOperationResultType.Success;

                    // 获取服务器返回的总数
                    String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
                    // The count is read from totalnum and falls back to total only when totalnum
                    // is absent; if both are missing or empty, mTotalNum stays 0.
                    if (tmpStr == null) {
                        tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
                    }

                    if (tmpStr != null && tmpStr.length() > 0) {
                        result.mTotalNum = Integer.valueOf(tmpStr);
                    }

                    // 获取图片服务器的位置
                    result.mPicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");

                    result.mResultList = recvInfo.mXmlInfo.getRecordList();
                }

                notifyFinish(param, result);
            }
        }
    };

    @Override
    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);
        CompanyListOperationParam tmpParam = (CompanyListOperationParam) operationData.param;

        RequestParam requestParam = new RequestParam();

        // 消息ID
        requestParam.mMsgID = mCmdId;

        requestParam.mUserInfo = operationData.param;
        requestParam.exMsg = tmpParam.exMsg; // 扩展信息字段，需要原样返回

        requestParam.mRequestMap.put("customerid", tmpParam.customId);
        requestParam.mRequestMap.put("cityid", tmpParam.cityId);
        /* 协议的startpos是从1开始的 */
        requestParam.mRequestMap.put("startpos", String.valueOf(tmpParam.startPos + 1));
        requestParam.mRequestMap.put("requestnum", String.valueOf(tmpParam.requestNum));
        DataProxy.getInstance().requestData(requestParam);

    }

    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        // Registers for D558 replies only, before any request of this kind can be sent.
        DataProxy.getInstance().addDataEventListener(m_dataListener, mCmdId);
    }

    @Override
    protected void onStopLastOperation() {
        // Unregisters before the framework's own teardown runs.
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        super.onStopLastOperation();
    }
}
