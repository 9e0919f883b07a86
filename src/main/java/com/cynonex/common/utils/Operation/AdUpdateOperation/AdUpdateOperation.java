/*
 * Requests a page of advertisement records through DataProxy and turns the reply into a list of ad
 * entries. onStart builds a RequestParam with message ID "D522", the company code, a one-based
 * start position and a count. It also attaches the param as mUserInfo so the shared listener can
 * tie each reply to its request. That listener is registered when the first operation starts and
 * removed when the last one stops. It ignores other message IDs and canceled params, then reports
 * success or failure through notifyFinish.
 */
package com.cynonex.common.utils.Operation.AdUpdateOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.Operation.OperationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdUpdateOperation extends EvOperation {
    @Override
    protected EvOperationParam onCreateParam() {
        return new AdUpdateOperationParam();
    }

    @Override
    protected EvOperationResult onCreateResult() {
        return new AdUpdateOperationResult();
    }

    /**
     * Replaces the shared instance that getInstance returns; passing null makes the next
     * getInstance call build a fresh one.
     */
    public static void setAdUpdateOperationInstanece(AdUpdateOperation value) {
        _instance = value;
    }

    /**
     * Creates the instance on first use and returns that same object afterwards, unless
     * setAdUpdateOperationInstanece swaps it.
     */
    public static AdUpdateOperation getInstance() {
        if (_instance == null) {
            _instance = new AdUpdateOperation();
        }

        return _instance;
    }

    public AdUpdateOperation() {
        super();

        // Caching and duplicate rules are set here, before any start call can consult them.
        init();
    }

    @Override
    protected void onStart(EvOperationParam param, EvOperationObserver observer, boolean isAfterStart) {

        super.onStart(param, observer, isAfterStart);
        AdUpdateOperationParam p = (AdUpdateOperationParam) param;

        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "D522";
        requestParam.mRequestMap.put("companycode",p.adCompanyCode);
        // The server position is one-based while adStartIndex is zero-based: adStartIndex 0 sends
        // "1", and 10 sends "11".
        requestParam.mRequestMap.put("startpos",String.valueOf(p.adStartIndex + 1));
        // adMaxSize defaults to -1, which is sent as "-1" when the caller leaves it unset.
        requestParam.mRequestMap.put("requestnum",String.valueOf(p.adMaxSize));
        
        // The param comes back as recvInfo.mUserInfo, which is how the listener knows which
        // operation a reply finishes.
        requestParam.mUserInfo = p;

        DataProxy.getInstance().requestData(requestParam);
    }

    @Override
    protected void onStop(EvOperationParam param, EvOperationResult result, EvOperationObserver observer, boolean isAfterStart) {
        super.onStop(param, result, observer, isAfterStart);
    }

    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        // A single listener serves every D522 request that is running; onStopLastOperation removes
        // it again.
        DataProxy.getInstance().addDataEventListener(_netDataListener, "D522");
    }

    @Override
    protected void onStopLastOperation() {
        DataProxy.getInstance().removeDataEventListener(_netDataListener);
        super.onStopLastOperation();
    }

    /**
     * Shared by all in-flight requests; replies are told apart only by the param carried in
     * mUserInfo.
     */
    private IDataListener _netDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {

            if (!recvInfo.mMsgID.equals("D522")) {
                return;
            }
            AdUpdateOperationParam param = (AdUpdateOperationParam)recvInfo.mUserInfo;

            // The reply to a canceled request is dropped without calling notifyFinish.
            if (isCanceled(param)) {
                return;
            }
            AdUpdateOperationResult result = (AdUpdateOperationResult)onCreateResult();
            List<Map<String,String>> recordList = null;
            
            if(null != recvInfo && null != recvInfo.mXmlInfo){
                recordList = recvInfo.mXmlInfo.getRecordList();
            }

            // 广告信息
            if (nErrorCode == 0 && recordList != null) {
                // Success needs both nErrorCode 0 and a record list; a zero code with no XML body
                // falls to the failure branch with errCode 0.
                result.adInfoList.clear();
                for(int i=0; i<recordList.size(); i++){
                    // Records without an advinfomediaurl are skipped, so adInfoList can be shorter
                    // than recordList; for example, 5 records with 2 lacking a URL give 3 entries.
                    String advUrl = recordList.get(i).get("advinfomediaurl");
                    if (advUrl != null) {
                        AdUpdateOperationResult.AdInfo tmpAdInfo = new AdUpdateOperationResult.AdInfo();
                        tmpAdInfo.adId = recordList.get(i).get("advinfocode");
                        tmpAdInfo.adName = recordList.get(i).get("advinfoname");
                        tmpAdInfo.adImageURL = advUrl;
                        result.adInfoList.add(tmpAdInfo);
                    }
                   
                }  
                // Raises adTotalNum to at least the number of entries kept; a fresh result starts
                // at 0, so here it ends up equal to adInfoList.size().
                if (result.adTotalNum < result.adInfoList.size()) {
                    result.adTotalNum = result.adInfoList.size();
                }
                result.resultType = AdUpdateOperationResult.EvOperationResultType.Success;
                notifyFinish(param, result);
            }
            else {
                // The failure path carries the network error code and the packet's error message
                // to the observer.
                result.errCode = nErrorCode;
                result.errMsg = recvInfo.mErrorMsg;
                result.resultType = AdUpdateOperationResult.EvOperationResultType.Failed;
                notifyFinish(param, result);
            }
        }
    };

    private void init() {
        autoAddToCache = true;				//设置将对象添加到缓存
        // At most 5 results are cached; the expiry below is 24 * 3600 = 86400.
        maxCacheSize = 5;
        cacheExpireTime = 24 * 3600;		//设置一天时间
        allowDuplicateOperation = false;	//设置不允许重复操作
    }

    public static class AdUpdateOperationParam extends  EvOperationParam {
        public String adCompanyCode = null;
        public int adStartIndex = 0;
        public int adMaxSize = -1;

        /**
         * Params match only when the base comparison passes and the company code (compared
         * null-safely), start index and page size all agree, since these fields decide which page
         * is requested.
         */
        public boolean isEqualTo(EvOperationParam other) {
            if (super.isEqualTo(other)) {
                if (other instanceof AdUpdateOperation.AdUpdateOperationParam) {
                    AdUpdateOperationParam rightParam = (AdUpdateOperationParam) other;

                    if (OperationUtil.isEqual(adCompanyCode, rightParam.adCompanyCode) && adStartIndex == rightParam.adStartIndex && adMaxSize == rightParam.adMaxSize) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    public static class AdUpdateOperationResult extends EvOperationResult {
        public static class AdInfo {
            public String adName = null;	//广告名称
            public String adId = null;	//广告ID
            public String adImageURL = null;	//广告图片url
        }

        /**
         * In this file it is set only from the size of adInfoList.
         */
        public int adTotalNum = 0;
        public List<AdInfo> adInfoList = new ArrayList<AdInfo>();
        /**
         * errCode and errMsg are filled only on the failure path; on success they keep 0 and "".
         */
        public int errCode = 0;
        public String errMsg = "";
    }

    private static AdUpdateOperation _instance = null;
}
