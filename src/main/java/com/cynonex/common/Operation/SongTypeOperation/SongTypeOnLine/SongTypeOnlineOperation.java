/*
 * Fetches the song type list from the server with command D552. onStart picks onStartSync or
 * onStartAsync from mIsSync. Both paths build the same request from companyCode, startPos and
 * requestNum, put the operation param in as user info, and pass the request to DataProxy. The
 * reply comes back on m_dataListener, which is registered in onStartFirstOperation and removed in
 * onStopLastOperation. The listener parses the reply into SongTypeInfo records and finishes the
 * operation whose param came back as user info.
 */
package com.cynonex.common.Operation.SongTypeOperation.SongTypeOnLine;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Operation.SongTypeOperation.SongTypeOperation;
import com.cynonex.common.Operation.SongTypeOperation.SongTypeOperationParam;
import com.cynonex.common.Operation.SongTypeOperation.SongTypeOperationResult;
import com.cynonex.common.data.SongTypeInfo;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.ArrayList;
import java.util.Map;

public class SongTypeOnlineOperation extends SongTypeOperation
{
    private static final String mCmdId = "D552";

    private IDataListener m_dataListener = new IDataListener()
    {
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo)
        {
            // The message id is not checked here; only the registration by mCmdId limits which
            // packets arrive.
            if (recvInfo != null)
            {
                // Packets with no user info are dropped without finishing any operation.
                EvOperationParam param = (EvOperationParam)recvInfo.mUserInfo;
                if (param != null)
                {
                    SongTypeOperationResult result = (SongTypeOperationResult)createResult();
                    // The extra object, error code and message are copied on both success and
                    // failure, so callers can read the error code even when the result type is
                    // Success.
                    result.mExMsg = recvInfo.mExObject;
                    result.mErrorCode = recvInfo.mErrorCode;
                    result.mErrorMsg = recvInfo.mErrorMsg;

                    if (nEvent != 0)
                    {
                        result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
                    }
                    else
                    {
                        result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
                        // Falls back to the total attribute; for example, no totalnum with
                        // total="42" gives mTotalNum 42. When both are missing or empty, mTotalNum
                        // keeps its default of 0.
                        String tmpStr =   recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
                        if(tmpStr == null)
                        {
                            tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
                        }
                        if(tmpStr != null && tmpStr.length()>0)
                        {
                            result.mTotalNum = Integer.valueOf(tmpStr);
                        }
                        result.mPicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                        // On success the list is never null; a reply with no records gives an
                        // empty list.
                        result.mSongTypeInfos = new ArrayList<SongTypeInfo>();
                        ArrayList<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();
                        if (tmpList != null && tmpList.size() > 0)
                        {
                            for (int i = 0; i < tmpList.size(); i++)
                            {
                                Map<String, String> map = tmpList.get(i);
                                SongTypeInfo info = new SongTypeInfo();
                                // Record keys map id, s, flag and typecode to the fields; a key
                                // missing from a record leaves that field null.
                                info.typeId = map.get("id");
                                info.typeName = map.get("s");
                                info.searchFlag = map.get("flag");
                                info.typeCode = map.get("typecode");
                                result.mSongTypeInfos.add(info);
                            }
                        }
                    }
                    notifyFinish(param, result);
                }
            }
        }
    };

    @Override
    protected void onStart(EvOperationData operationData)
    {
        super.onStart(operationData);
        SongTypeOperationParam tmpParam = (SongTypeOperationParam)operationData.param;
        // The observer is passed along but neither start path uses it.
        if (tmpParam.mIsSync)
        {
            onStartSync(operationData.param, operationData.observer);
        }
        else
        {
            onStartAsync(operationData.param, operationData.observer);
        }
    }

    private void onStartAsync(EvOperationParam param, EvOperationObserver observer)
    {
        SongTypeOperationParam tmpParam = (SongTypeOperationParam)param;
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = mCmdId;
        requestParam.mUserInfo = param;
        requestParam.exMsg = tmpParam.mExMsg;
        requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
        // The async path sends startPos as given, so a startPos of 0 is sent as 0.
        requestParam.mRequestMap.put("startpos", String.valueOf(tmpParam.mRequestParam.startPos));
        requestParam.mRequestMap.put("requestnum", String.valueOf(tmpParam.mRequestParam.requestNum));
        DataProxy.getInstance().requestData(requestParam);
    }

    private void onStartSync(EvOperationParam param, EvOperationObserver observer)
    {
        SongTypeOperationParam tmpParam = (SongTypeOperationParam)param;
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = mCmdId;
        requestParam.mUserInfo = param;
        requestParam.exMsg = tmpParam.mExMsg;
        requestParam.mRequestMap.put("companycode", tmpParam.mRequestParam.companyCode);
        // This path sends startPos plus one, so the positions differ from the async path; for
        // example 0 is sent as 1. The built request is then passed to DataProxy.
        requestParam.mRequestMap.put("startpos", String.valueOf(tmpParam.mRequestParam.startPos + 1));
        requestParam.mRequestMap.put("requestnum", String.valueOf(tmpParam.mRequestParam.requestNum));
        DataProxy.getInstance().requestData(requestParam);
    }

    protected void onStartFirstOperation()
    {
        super.onStartFirstOperation();
        // Registers the listener only for D552 replies.
        DataProxy.getInstance().addDataEventListener(m_dataListener, mCmdId);
    }

    protected void onStopLastOperation()
    {
        // Removes the listener before the superclass stop step, so later D552 replies are no
        // longer parsed.
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        super.onStopLastOperation();
    }
}
