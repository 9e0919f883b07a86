/*
 * Fetches city advertisements through DataProxy under message D634 and maps each returned record
 * to a CityAd. The listener is registered when the first operation starts and removed when the
 * last one stops. onStart sends the city and paging fields, with the caller's param in mUserInfo.
 * The listener builds a success or failure result and finishes that operation with it.
 */
package com.cynonex.common.Operation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.CityAd;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
* 关于城市广告
* */
public class CityAdOperation extends EvOperation {

    /**
     * mCustomerId is read from the app state when the param is built, so it reflects the customer
     * current at that moment.
     */
    public static class CityAdOperationParam extends EvOperationParam {
        public String cityId;
        public int requestStartPos;
        public int requestNum;
        public long cacheTime;
        protected String mCustomerId;

        public CityAdOperationParam() {
            super();
            this.cacheTime = 0;
            this.mCustomerId = EvAppState.getInstance().getCustomerState().getCustomID();
        }

        @Override
        public boolean paramIsEqual(EvOperationParam anotherParam) {
            // Gives true only when the base check passes and the other param is a
            // CityAdOperationParam. It must also share the same customer id reference, start
            // position and count, and its city id must match per EvStringUtil.isEqual with true;
            // any other type gives false.
            if (super.paramIsEqual(anotherParam)) {
                if (this == anotherParam) {
                    return true;
                } else if (anotherParam instanceof CityAdOperationParam) {
                    CityAdOperationParam otherParam = (CityAdOperationParam) anotherParam;
                    return mCustomerId == otherParam.mCustomerId
                            && this.requestStartPos == otherParam.requestStartPos
                            && this.requestNum == otherParam.requestNum
                            && EvStringUtil.isEqual(cityId, otherParam.cityId, true);
                }
            }
            return false;
        }
    }

    public static class CityAdOperationResult extends BaseOperationResult {
        public List<CityAd> cityAdList;
        public int returnNum;
        public int totalNum;
    }

    private static final String MSG_ID = "D634";

    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            // Other message ids are ignored; the param cast relies on onStart having stored the
            // param in mUserInfo.
            if (MSG_ID.equals(recvInfo.mMsgID)) {
                CityAdOperationParam param = (CityAdOperationParam) recvInfo.mUserInfo;
                CityAdOperationResult result = new CityAdOperationResult();

                result.errorCode = nErrorCode;
                result.errorMsg = recvInfo.mErrorMsg;
                result.isCacheResponse = recvInfo.mIsCacheResponse;
                result.cacheUpdateTime = recvInfo.mCacheUpdateTime;

                // A failed reply carries no list, and both counts stay 0.
                if (nErrorCode != 0) {
                    result.resultType = EvOperationResult.EvOperationResultType.Failed;
                    notifyFinish(param, result);
                } else {
                    result.resultType = EvOperationResult.EvOperationResultType.Success;
                    String picUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                    try {
                        // Both parses share one try, so a non-numeric return skips total too and
                        // leaves both at 0.
                        result.returnNum = Integer.valueOf(recvInfo.mXmlInfo.getRecordsAttribute("return"));
                        result.totalNum = Integer.valueOf(recvInfo.mXmlInfo.getRecordsAttribute("total"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // returnNum only sizes the list; every record adds one CityAd.
                    result.cityAdList = new ArrayList<CityAd>(result.returnNum);
                    CityAd cityAd;
                    for (Map<String, String> dataMap : recvInfo.mXmlInfo.getRecordList()) {
                        cityAd = new CityAd();
                        cityAd.id = dataMap.get("id");
                        // Example: head "h" and pid "7" give "h?fileid=7"; a missing head or pid
                        // appears as the text null.
                        cityAd.picUrl = picUrlHead + "?fileid=" + dataMap.get("pid");
                        cityAd.webUrl = dataMap.get("url");
                        // A missing or non-numeric type throws NumberFormatException, which is
                        // caught here, so this record leaves type unset.
                        try {
                            cityAd.type = Integer.valueOf(dataMap.get("type"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        cityAd.data = dataMap.get("data");
                        result.cityAdList.add(cityAd);
                    }

                    notifyFinish(param, result);
                }
            }
        }
    };

    private static CityAdOperation sInstance = null;

    /**
     * Lazy singleton; the private constructor makes getInstance the only way to get one.
     */
    public static CityAdOperation getInstance() {
        if (sInstance == null) {
            sInstance = new CityAdOperation();
        }
        return sInstance;
    }

    private CityAdOperation() {}

    @Override
    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);
        CityAdOperationParam oriParam = (CityAdOperationParam) operationData.param;
        RequestParam requestParam = RequestParam.createWithCache(oriParam.cacheTime);
        requestParam.mUserInfo = oriParam;
        requestParam.mMsgID = MSG_ID;
        // cityid is put without an emptiness check, while startpos and requestnum go out as
        // decimal text, "0" when unset.
        requestParam.mRequestMap.put("cityid", oriParam.cityId);
        requestParam.mRequestMap.put("startpos", String.valueOf(oriParam.requestStartPos));
        requestParam.mRequestMap.put("requestnum", String.valueOf(oriParam.requestNum));
        DataProxy.getInstance().requestData(requestParam);
    }

    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        // One listener serves all running operations, with replies matched through mUserInfo;
        // removing it after the last stop ends delivery.
        DataProxy.getInstance().addDataEventListener(mDataListener, MSG_ID);
    }

    @Override
    protected void onStopLastOperation() {
        super.onStopLastOperation();
        DataProxy.getInstance().removeDataEventListener(mDataListener);
    }

}
