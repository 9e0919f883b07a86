/*
 * Runs song searches over the network with DataProxy message "D544". It sends the keyword, company
 * code and paging values, then converts the record reply into a SongSearchOperationResult. The
 * listener is registered while any operation is active and uses the param stored as the request's
 * user info to match each reply to its operation. The constructor turns on base-class caching with
 * at most 20 entries and disallows duplicate operations.
 */
package com.cynonex.common.utils.Operation.SearchOperation;

import com.cynonex.EvFramework.util.EvOperation.EvOperationResult.EvOperationResultType;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

public class SongSearchOperationByNet extends SongSearchOperation {
    protected static final String mCmdId = "D544";
    private IDataListener _dataProxyListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            if (null == recvInfo) {
                return;
            }

            // The param placed in mUserInfo by onStart comes back here and identifies the
            // operation to finish.
            final SongSearchOperationParam param = (SongSearchOperationParam) recvInfo.mUserInfo;
            final SongSearchOperationResult result = (SongSearchOperationResult) onCreateResult();
            result.errMsg = recvInfo.mErrorMsg;
            result.errCode = recvInfo.mErrorCode;

            if (nErrorCode != 0) {
                result.resultType = EvOperationResultType.Failed;
            } else {
                result.resultType = EvOperationResultType.Success;
                // Reads the total from "totalnum" and falls back to "total"; if neither is
                // present, the total stays 0 before the adjustment below.
                String sTotalNum = recvInfo.mXmlInfo
                        .getRecordsAttribute("totalnum");
                if (sTotalNum == null) {
                    sTotalNum = recvInfo.mXmlInfo.getRecordsAttribute("total");
                }
                if (sTotalNum != null) {
                    result.searchTotalNum = Integer.parseInt(sTotalNum);
                }
                result.searchResult = recvInfo.mXmlInfo.getRecordList();
                // Keeps the total at least the offset plus the records received; for example,
                // totalnum "15" with offset 20 and 10 records gives 15 < 30, so the total becomes
                // 30.
                if (result.searchTotalNum < param.searchStartIndex
                        + result.searchResult.size()) {
                    // 避免返回totalnum太小，显示不出加载更多
                    result.searchTotalNum = param.searchStartIndex
                            + result.searchResult.size();
                }
            }
            notifyFinish(param, result);
        }
    };

    @Override
    protected void onStart(final EvOperationParam param, EvOperationObserver observer, boolean isDuplicatedOperation) {
        super.onStart(param, observer, isDuplicatedOperation);
        SongSearchOperationParam searchParam = (SongSearchOperationParam) param;
        RequestParam request = new RequestParam();
        request.mMsgID = mCmdId;//歌曲搜索
        request.mRequestMap.put("searchkey", searchParam.searchKeyword);// 搜索关键词
        // The company code is taken from the current app state at send time, not from the param.
        request.mRequestMap.put("companycode", EvAppState.getInstance()
                .getStbState().getCompanyCode()); //服务端需要companycode。
        request.mUserInfo = param;//回调参数
        // The position sent is one more than the zero-based offset, so offset 0 sends "1" and
        // offset 20 sends "21".
        request.mRequestMap.put("startpos",String.valueOf(searchParam.searchStartIndex + 1));// 请求开始位置
        request.mRequestMap.put("requestnum",String.valueOf(searchParam.searchMaxSize));// 请求数目

        DataProxy.getInstance().requestData(request);
    }

    public SongSearchOperationByNet() {
        // Completed results go into the base-class cache, capped at 20 entries with an expiry
        // value of 60 * 60 = 3600.
        autoAddToCache = true;
        maxCacheSize = 20;
        cacheExpireTime = 60 * 60;
        allowDuplicateOperation = false;
    }

    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        // Only replies for "D544" reach this listener, and onStopLastOperation removes it again.
        DataProxy.getInstance().addDataEventListener(_dataProxyListener, mCmdId);
    }

    @Override
    protected void onStopLastOperation() {
        DataProxy.getInstance().removeDataEventListener(_dataProxyListener);
        super.onStopLastOperation();
    }

}
