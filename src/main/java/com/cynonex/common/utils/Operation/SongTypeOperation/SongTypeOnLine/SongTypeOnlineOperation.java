/*
 * Requests song type lists from the backend through DataProxy under the message id in mCmdId and
 * turns each reply into a SongTypeOperationResult. onStart builds a RequestParam from the
 * operation parameter and sends it. The reply arrives later at m_dataListener, which recovers the
 * original parameter from the packet's mUserInfo and calls notifyFinish. The listener is added in
 * onStartFirstOperation and removed in onStopLastOperation, so replies reach the operation only
 * while it is registered. The two request-building paths differ only in the start position they
 * send.
 */
package com.cynonex.common.utils.Operation.SongTypeOperation.SongTypeOnLine;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.Operation.SongTypeOperation.SongTypeOperation;
import com.cynonex.common.utils.Operation.SongTypeOperation.SongTypeOperationParam;
import com.cynonex.common.utils.Operation.SongTypeOperation.SongTypeOperationResult;

/**
 * 在线查询歌曲类型的接口类
 * 
 */
public class SongTypeOnlineOperation extends SongTypeOperation
{
    /**
     * Used both as the outgoing message id and as the key when registering the listener, so the
     * two must stay in step.
     */
    private static final String mCmdId = "D552";

    // 监听后台返回数据
    private IDataListener m_dataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo)
        {
            // Null packets, and packets that carry no operation parameter, are dropped without a
            // notifyFinish, so the waiting observer gets no result for them.
            if (recvInfo != null)
            {
                // 获取operation参数
                EvOperation.EvOperationParam param = (EvOperation.EvOperationParam) recvInfo.mUserInfo;
                if (param != null)
                {
                    SongTypeOperationResult result = (SongTypeOperationResult) onCreateResult();

                    // 扩展数据
                    result.mExMsg = recvInfo.mExObject;

                    // 返回代码赋值
                    result.mErrorCode = recvInfo.mErrorCode;

                    // 返回错误描述赋值
                    result.mErrorMsg = recvInfo.mErrorMsg;

                    // Event 0 means success. Any other event value marks the result Failed, but it
                    // still carries the error code and message copied above.
                    if (nEvent == 0)
                    {
                        result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;

                        String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");

                        // The total is read from the totalnum attribute and falls back to total.
                        // If both are missing or empty, mTotalNum keeps its default of 0, and a
                        // non-numeric value makes Integer.valueOf throw.
                        if (tmpStr == null)
                        {
                            tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
                        }

                        if (tmpStr != null && tmpStr.length() > 0)
                        {
                            result.mTotalNum = Integer.valueOf(tmpStr);
                        }

                        result.mPicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                        // 列表
                        result.mResultList = recvInfo.mXmlInfo.getRecordList();
                    }
                    else
                    {
                        result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
                    }
                    notifyFinish(param, result);
                }
            }
        }
    };

    @Override
    protected void onStart(EvOperationParam param, EvOperationObserver observer,
            boolean bIsDuplicateOperation)
    {
        super.onStart(param, observer, bIsDuplicateOperation);

        SongTypeOperationParam tmpParam = (SongTypeOperationParam) param;

        if (tmpParam.mIsSync)
        {
            onStartSync(param, observer, bIsDuplicateOperation);
        }
        else
        {
            onStartAsync(param, observer, bIsDuplicateOperation);
        }
    }

    private void onStartAsync(EvOperationParam param, EvOperationObserver observer,
            boolean bIsDuplicateOperation)
    {
        SongTypeOperationParam tmpParam = (SongTypeOperationParam) param;

        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = mCmdId;
        // The operation parameter travels with the request so the listener can tell which
        // operation the reply finishes.
        requestParam.mUserInfo = param;
        requestParam.exMsg = tmpParam.mExMsg;

        requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
        requestParam.mRequestMap.put("startpos", String.valueOf(tmpParam.mRequestParam.startPos));
        requestParam.mRequestMap.put("requestnum",
                String.valueOf(tmpParam.mRequestParam.requestNum));
        DataProxy.getInstance().requestData(requestParam);
    }

    private void onStartSync(EvOperationParam param, EvOperationObserver observer,
            boolean bIsDuplicateOperation)
    {
        SongTypeOperationParam tmpParam = (SongTypeOperationParam) param;

        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = mCmdId;
        requestParam.mUserInfo = param;
        requestParam.exMsg = tmpParam.mExMsg;

        requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
        // Both paths send through requestData, so this reply also arrives at the listener. The
        // start position here is shifted by one: a startPos of 0 goes out as "1", while
        // onStartAsync sends "0".
        requestParam.mRequestMap.put("startpos",
                String.valueOf(tmpParam.mRequestParam.startPos + 1));
        requestParam.mRequestMap.put("requestnum",
                String.valueOf(tmpParam.mRequestParam.requestNum));
        DataProxy.getInstance().requestData(requestParam);
    }

    @Override
    protected void onStartFirstOperation()
    {
        super.onStartFirstOperation();
        // The listener is added when the first operation starts, so a single listener serves every
        // outstanding request.
        DataProxy.getInstance().addDataEventListener(m_dataListener, mCmdId);
    }

    @Override
    protected void onStopLastOperation()
    {
        // The listener is removed before the base class's stop handling runs.
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        super.onStopLastOperation();
    }
}
