/*
 * Requests the list of song types from the data proxy with message id "D330" and turns each
 * returned record into a SongTypeInfo inside a SpecialTypeOperationResult. onStart sends a request
 * tagged with the caller's param. The listener, added when the first operation starts and removed
 * when the last one stops, matches replies by id and param type. It hands the param and result to
 * notifyFinish. The cache, param and result classes are Serializable with fixed serialVersionUID
 * values.
 */
package com.cynonex.common.Operation.SpecialOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.SongTypeInfo;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvStringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class SpecialTypeOperation extends EvOperation
{
    private static SpecialTypeOperation _instance = null;

    public static SpecialTypeOperation getInstance()
    {
        if (_instance == null)
        {
            _instance = new SpecialTypeOperation();
        }

        return _instance;
    }

    public SpecialTypeOperation()
    {
        autoAddToCache = false;
        maxCacheSize = 1;
        cacheExpireTime = 60 * 60 * 24;
        duplicateTaskAction = DuplicateTaskAction.ActionMerge;
    }

    protected final static String mCmdId = "D330";
    /**
     * Built once at class load from the buffer directory, a fixed prefix and mCmdId, so changing
     * the command id also changes the file name.
     */
    private final static String CACHE_FILE_PATH = EvFilePath.getBufferFileDir() + "Ktvme_Cache_" + mCmdId;

    /** 缓存类 */
    public static class SpecialTypeOperationCache extends EvOperationCache implements Serializable
    {
        /**
         * Fixed so that instances serialized earlier still deserialize after compatible changes to
         * the class; altering it makes old serialized forms unreadable.
         */
        private static final long serialVersionUID = -3346518194767416442L;
    }

    /** 参数类 */
    public static class SpecialTypeOperationParam extends EvOperationParam implements Serializable
    {
        private static final long serialVersionUID = 6671760081576380243L;

        /**
         * When true, onStart passes -1 to createWithCache; otherwise it passes 60 * 60 * 24 =
         * 86400, the same figure used for cacheExpireTime.
         */
        public boolean usingCahceEnable = false;
    }

    /** 结果类 */
    public static class SpecialTypeOperationResult extends EvOperationResult implements Serializable
    {
        private static final long serialVersionUID = -8388330868741233400L;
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

        if (((SpecialTypeOperationParam) operationData.param).usingCahceEnable)
        {
            requestParam = RequestParam.createWithCache(-1);
        }
        else
        {
            requestParam = RequestParam.createWithCache(60 * 60 * 24);
        }

        requestParam.mMsgID = mCmdId;
        // Only the company code is sent; unlike the sub-type request there are no paging
        // parameters.
        requestParam.mRequestMap.put("companycode", EvAppState.getInstance().getStbState().getCompanyCode());
        requestParam.mUserInfo = operationData.param;

        DataProxy.getInstance().requestData(requestParam);
    }

    @Override
    protected void onStartFirstOperation()
    {
        super.onStartFirstOperation();

        // Paired with removeDataEventListener on the same field in onStopLastOperation, so the
        // listener is attached only between the first start and the last stop.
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
                // A "D330" reply carrying another param type, or none, is dropped without
                // notifying anyone.
                if (recvInfo.mUserInfo == null || !(recvInfo.mUserInfo instanceof SpecialTypeOperationParam))
                {
                    return;
                }
                SpecialTypeOperationParam param = (SpecialTypeOperationParam) recvInfo.mUserInfo;
                SpecialTypeOperationResult result = (SpecialTypeOperationResult) createResult();
                result.errMsg = recvInfo.mErrorMsg;
                // errCode comes from the packet's own mErrorCode, while the Success or Failed
                // choice uses the nErrorCode argument, so the two can differ.
                result.errCode = recvInfo.mErrorCode;
                if (nErrorCode != 0)
                {
                    result.resultType = EvOperationResult.EvOperationResultType.Failed;
                }
                else
                {
                    result.resultType = EvOperationResult.EvOperationResultType.Success;
                    // If the records carry totalnum="40", total becomes 40; with only total="40"
                    // the fallback gives the same; with neither, it stays 0.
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
                    // Allocated before the record loop, so success with no records gives an empty
                    // list, whereas a failed reply leaves mResultList null.
                    result.mResultList = new ArrayList<SongTypeInfo>();
                    ArrayList<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();
                    if (tmpList != null && tmpList.size() > 0)
                    {
                        for (int i = 0; i < tmpList.size(); i++)
                        {
                            Map<String, String> map = tmpList.get(i);
                            SongTypeInfo info = new SongTypeInfo();
                            // Record keys tid, s, fid, date and des fill type id, name, fId,
                            // update time and description; absent keys leave those fields null
                            // through Map.get.
                            info.typeId = map.get("tid");
                            info.typeName = map.get("s");
                            info.fId = map.get("fid");
                            info.updateDateTime = map.get("date");
                            info.desc = map.get("des");
                            result.mResultList.add(info);
                        }
                    }
                }
                // Runs for both outcomes, so each matching reply leads to one notifyFinish call.
                notifyFinish(param, result);
            }
        }
    };

}
