/*
 * Fetches the talent list from the backend under the message id in mCmdId_List and fills a
 * TalentOperationResult with the records, total count, list name and URL prefixes. onStart picks
 * one of two paths based on mIsSync. The async path sends the request through requestData with the
 * operation parameter attached, and the reply later reaches m_dataListener, which builds the
 * result and calls notifyFinish. The sync path calls requestDataSync, parses the returned packet
 * inline and calls notifyFinish before onStart returns. The listener is added by
 * onStartFirstOperation and removed by onStopLastOperation.
 */
package com.cynonex.common.utils.Operation.TalentOperation.DC;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.Operation.TalentOperation.TalentOperation;

/**
 * DC协议达人的接口类
 * 
 */
public class TalentDCOperation extends TalentOperation
{

    /**
     * The same id is used for the outgoing requests and for the listener registration.
     */
    private static final String mCmdId_List = "D602";

    // 监听后台返回数据
    private IDataListener       m_dataListener      = new IDataListener() {
                                                        @Override
                                                        public void onDataEvent(int nEvent,
                                                                ResultPacket recvInfo)
                                                        {
                                                            // The parameter attached in startAsync is recovered
                                                            // from mUserInfo. Null packets, and packets without
                                                            // that parameter, are ignored and produce no
                                                            // notifyFinish.
                                                            if (recvInfo != null)
                                                            {
                                                                // 获取operation参数
                                                                EvOperation.EvOperationParam param =
                                                                        (EvOperation.EvOperationParam) recvInfo.mUserInfo;
                                                                if (param != null)
                                                                {
                                                                    TalentOperation.TalentOperationResult result =
                                                                            (TalentOperation.TalentOperationResult) onCreateResult();

                                                                    // 返回代码赋值
                                                                    result.mErrorCode =
                                                                            recvInfo.mErrorCode;

                                                                    // 返回错误描述赋值
                                                                    result.mErrorMsg =
                                                                            recvInfo.mErrorMsg;

                                                                    // Success is decided by the event value, not by the
                                                                    // packet's error code. On any nonzero event the
                                                                    // result is Failed but keeps the error code and
                                                                    // message copied above.
                                                                    if (nEvent == 0)
                                                                    {
                                                                        result.resultType =
                                                                                EvOperation.EvOperationResult.EvOperationResultType.Success;

                                                                        // totalnum is tried first and total second; when
                                                                        // neither is present or the value is empty,
                                                                        // mTotalNum stays 0.
                                                                        String tmpStr =
                                                                                recvInfo.mXmlInfo.getRecordsAttribute("totalnum");

                                                                        if (tmpStr == null)
                                                                        {
                                                                            tmpStr =
                                                                                    recvInfo.mXmlInfo.getRecordsAttribute("total");
                                                                        }

                                                                        if (tmpStr != null
                                                                                && tmpStr.length() > 0)
                                                                        {
                                                                            // Integer.valueOf accepts a plain integer such as
                                                                            // "35" and throws NumberFormatException on anything
                                                                            // else.
                                                                            result.mTotalNum =
                                                                                    Integer.valueOf(tmpStr);
                                                                        }

                                                                        result.mResultList =
                                                                                recvInfo.mXmlInfo.getRecordList();

                                                                        // The picture and song URL prefixes and the list
                                                                        // name come from body attributes rather than from
                                                                        // the records element.
                                                                        result.mPicUrlHead =
                                                                                recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                                                                        result.mSongUrlHead =
                                                                                recvInfo.mXmlInfo.getBodyAttribute("songurlhead");

                                                                        // mIsLocalData and mTalentRules are not filled by
                                                                        // this class and keep their defaults of false and
                                                                        // null.
                                                                        result.mListName =
                                                                                recvInfo.mXmlInfo.getBodyAttribute("listname");
                                                                    }
                                                                    else
                                                                    {
                                                                        result.resultType =
                                                                                EvOperation.EvOperationResult.EvOperationResultType.Failed;
                                                                    }
                                                                    notifyFinish(param, result);
                                                                }
                                                            }
                                                        }
                                                    };

    @Override
    protected void onStart(EvOperationParam param, EvOperationObserver observer,
            boolean isDuplicatedOperation)
    {
        super.onStart(param, observer, isDuplicatedOperation);
        // The cast requires a TalentOperationParam. requestType is never read, so every call
        // requests the list.
        TalentOperationParam tmpParam = (TalentOperationParam) param;

        // mIsSync chooses between the listener-driven path and the path that reads the reply
        // inline.
        if (tmpParam.mIsSync)
        {
            startSync(tmpParam, observer, isDuplicatedOperation);
        }
        else
        {
            startAsync(tmpParam, observer, isDuplicatedOperation);
        }
    }

    /**
     * Returns as soon as the request is handed to DataProxy; the result arrives later through
     * m_dataListener.
     */
    private void startAsync(EvOperationParam param, EvOperationObserver observer,
            boolean isDuplicatedOperation)
    {
        TalentOperationParam tmpParam = (TalentOperationParam) param;

        // 构造提交数据
        RequestParam requestParam = new RequestParam();

        requestParam.mMsgID = mCmdId_List;
        // Attaching the parameter is what lets m_dataListener find which operation to finish.
        requestParam.mUserInfo = param;

        requestParam.mRequestMap.put("companyid", tmpParam.companyId);
        requestParam.mRequestMap.put("companycode", tmpParam.companyCode);
        // startPos is sent shifted by one: a startPos of 0 goes out as "1" and 20 as "21".
        // startSync applies the same shift.
        requestParam.mRequestMap.put("startpos", String.valueOf(tmpParam.startPos + 1));
        requestParam.mRequestMap.put("requestnum", String.valueOf(tmpParam.requestNum));

        DataProxy.getInstance().requestData(requestParam);

    }

    /**
     * Builds the same request but takes the reply from the returned packet on the calling thread,
     * so the observer is notified before onStart returns.
     */
    private void startSync(EvOperationParam param, EvOperationObserver observer,
            boolean isDuplicatedOperation)
    {
        TalentOperationParam appParam = (TalentOperationParam) param;

        RequestParam requestParam = new RequestParam();

        // mUserInfo is left unset because the reply is handled here; m_dataListener ignores
        // packets whose mUserInfo is null.
        requestParam.mMsgID = mCmdId_List;
        requestParam.mRequestMap.put("companyid", appParam.companyId);
        requestParam.mRequestMap.put("companycode", appParam.companyCode);
        requestParam.mRequestMap.put("startpos", String.valueOf(appParam.startPos + 1));
        requestParam.mRequestMap.put("requestnum", String.valueOf(appParam.requestNum));

        ResultPacket recvInfo = DataProxy.getInstance().requestDataSync(requestParam);

        // Declared as the base type, so the fields below are reached by casting to
        // TalentOperationResult.
        EvOperationResult result;
        result = onCreateResult();

        // Here success needs a non-null packet whose error code is 0, whereas the async path
        // checks the event value instead.
        if (recvInfo != null && recvInfo.mErrorCode == 0)
        {
            ((TalentOperation.TalentOperationResult) result).mErrorMsg = recvInfo.mErrorMsg;
            ((TalentOperation.TalentOperationResult) result).mErrorCode = recvInfo.mErrorCode;
            ((TalentOperation.TalentOperationResult) result).resultType =
                    EvOperation.EvOperationResult.EvOperationResultType.Success;
            // This uses the same totalnum-then-total lookup as the listener: a count of "35"
            // becomes 35, and an empty or missing value leaves 0.
            String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
            if (tmpStr == null)
            {
                tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
            }
            if (tmpStr != null && tmpStr.length() > 0)
            {
                ((TalentOperation.TalentOperationResult) result).mTotalNum =
                        Integer.valueOf(tmpStr);
            }

            ((TalentOperation.TalentOperationResult) result).mPicUrlHead =
                    recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
            ((TalentOperation.TalentOperationResult) result).mSongUrlHead =
                    recvInfo.mXmlInfo.getBodyAttribute("songurlhead");

            ((TalentOperation.TalentOperationResult) result).mListName =
                    recvInfo.mXmlInfo.getBodyAttribute("listname");

            ((TalentOperation.TalentOperationResult) result).mResultList =
                    recvInfo.mXmlInfo.getRecordList();
        }
        else
        {
            // A null packet leaves the error code at its default of -1 and the message null;
            // otherwise the packet's code and message are copied.
            result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
            if (recvInfo != null)
            {
                ((TalentOperation.TalentOperationResult) result).mErrorMsg = recvInfo.mErrorMsg;
                ((TalentOperation.TalentOperationResult) result).mErrorCode = recvInfo.mErrorCode;
            }
        }
        // Both branches reach this call, so each sync call gets one notifyFinish unless parsing
        // throws first.
        notifyFinish(param, result);
    }

    @Override
    protected void onStartFirstOperation()
    {
        super.onStartFirstOperation();
        // Added when the first operation starts and removed when the last one stops, so one
        // listener serves all outstanding async requests.
        DataProxy.getInstance().addDataEventListener(m_dataListener, mCmdId_List);
    }

    @Override
    protected void onStopLastOperation()
    {
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        super.onStopLastOperation();
    }

}
