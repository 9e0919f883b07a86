/*
 * Fetches one list of song-group entries from the data proxy with message id "D334" and turns the
 * reply into a SpecialSubTypeOperationResult. onStart builds the request and attaches the caller's
 * param as mUserInfo. The listener is added for the same id when the first operation starts and
 * removed when the last one stops. It reads that param back from the reply and passes it, with the
 * result, to notifyFinish. Paging is fixed in the request, so every call asks for the same range.
 */
package com.cynonex.common.Operation.SpecialOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.SongTypeInfo;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.Map;

public class SpecialSubTypeOperation extends EvOperation
{
    /**
     * Created lazily by getInstance; the constructor is public, so callers can still build
     * separate instances, each holding its own listener field.
     */
    private static SpecialSubTypeOperation _instance = null;

    public static SpecialSubTypeOperation getInstance()
    {
        if (_instance == null)
        {
            _instance = new SpecialSubTypeOperation();
        }

        return _instance;
    }

    public SpecialSubTypeOperation()
    {
        // Results are not added to the base cache automatically, the base cache holds at most 1
        // entry, expiry is 60 * 60 * 24 = 86400, and duplicate tasks are handled with ActionMerge.
        autoAddToCache = false;
        maxCacheSize = 1;
        cacheExpireTime = 60 * 60 * 24;
        duplicateTaskAction = DuplicateTaskAction.ActionMerge;
    }

    /**
     * Serves both as the request's message id and as the filter the listener applies to replies,
     * so the two uses must stay identical.
     */
    protected final static String mCmdId = "D334";

    /** 参数类 */
    public static class SpecialSubTypeOperationParam extends EvOperationParam
    {
        public boolean usingCahceEnable = false;
    }

    /** 结果类 */
    public static class SpecialSubTypeOperationResult extends EvOperationResult
    {
        public String picUrlHead = null;
        public String topicId = null;
        public String topicPicId = null;
        public int total = 0;
        public ArrayList<SongTypeInfo> mResultList = null;
        public int errCode = 0;
        public String errMsg = null;
    }

    @Override
    protected void onStart(EvOperationData operationData)
    {
        super.onStart(operationData);

        RequestParam requestParam;

        if (((SpecialSubTypeOperationParam) operationData.param).usingCahceEnable)
        {
            requestParam = RequestParam.createWithCache(-1);
        }
        else
        {
            requestParam = RequestParam.createWithCache(60 * 60 * 24);
        }

        requestParam.mMsgID = mCmdId;
        requestParam.mRequestMap.put("companycode", EvAppState.getInstance().getStbState().getCompanyCode());
        // Both paging values are constants rather than taken from the param, so each request asks
        // from position "1" with a count of "-1".
        requestParam.mRequestMap.put("startpos", "1");
        requestParam.mRequestMap.put("requestnum", "-1");
        // The param travels with the request and is read back from recvInfo.mUserInfo in the
        // listener, which is how a reply finds the caller to notify.
        requestParam.mUserInfo = operationData.param;

        DataProxy.getInstance().requestData(requestParam);
    }

    @Override
    protected void onStartFirstOperation()
    {
        super.onStartFirstOperation();

        DataProxy.getInstance().addDataEventListener(_dataProxyListener, mCmdId);
    }

    @Override
    protected void onStopLastOperation()
    {
        DataProxy.getInstance().removeDataEventListener(_dataProxyListener);

        super.onStopLastOperation();
    }

    private IDataListener _dataProxyListener = new IDataListener()
    {

        public void onDataEvent(int nErrorCode, final ResultPacket recvInfo)
        {
            if (recvInfo == null || EvStringUtil.isEmpty(recvInfo.mMsgID))
            {
                return;
            }

            if (EvStringUtil.isEqual(recvInfo.mMsgID, mCmdId, false))
            {
                // Replies whose mUserInfo is not this operation's param type are ignored, so no
                // notifyFinish is sent for them.
                if (recvInfo.mUserInfo == null || !(recvInfo.mUserInfo instanceof SpecialSubTypeOperationParam))
                {
                    return;
                }

                SpecialSubTypeOperationParam param = (SpecialSubTypeOperationParam) recvInfo.mUserInfo;
                SpecialSubTypeOperationResult result = (SpecialSubTypeOperationResult) createResult();
                result.errMsg = recvInfo.mErrorMsg;
                result.errCode = recvInfo.mErrorCode;
                if (nErrorCode != 0)
                {
                    result.resultType = EvOperationResult.EvOperationResultType.Failed;
                }
                else
                {
                    result.resultType = EvOperationResult.EvOperationResultType.Success;
                    // "totalnum" is preferred and "total" is the fallback; for example a reply
                    // with only total="12" gives total 12. A non-numeric value makes
                    // Integer.parseInt throw NumberFormatException.
                    String sTotalNum = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
                    if (sTotalNum == null)
                        sTotalNum = recvInfo.mXmlInfo.getRecordsAttribute("total");
                    if (sTotalNum != null)
                    {
                        result.total = Integer.parseInt(sTotalNum);
                    }
                    // 图片主路径
                    result.picUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                    result.topicPicId = recvInfo.mXmlInfo.getBodyAttribute("picid");
                    result.topicId = recvInfo.mXmlInfo.getBodyAttribute("topicid");
                    // Created before the record check, so a successful reply with zero records
                    // still yields an empty, non-null list, while a failed reply leaves it null.
                    result.mResultList = new ArrayList<SongTypeInfo>();
                    ArrayList<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();
                    if (tmpList != null && tmpList.size() > 0)
                    {
                        for (int i = 0; i < tmpList.size(); i++)
                        {
                            Map<String, String> map = tmpList.get(i);
                            SongTypeInfo info = new SongTypeInfo();
                            // Each record map becomes one SongTypeInfo holding only the group
                            // picture id, name and id.
                            info.groupPicId = map.get("picid");
                            info.groupName = map.get("groupname");
                            info.groupId = map.get("groupid");
                            result.mResultList.add(info);
                        }
                    }
                }
                notifyFinish(param, result);
            }
        }

    };

}
