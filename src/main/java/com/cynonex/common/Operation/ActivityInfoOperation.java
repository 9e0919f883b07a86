/*
 * Fetches a page of activity records through DataProxy under message D700 and turns each record
 * into an ActivityInfo. The shared listener is registered when the first operation starts and
 * removed when the last one stops. onStart builds each request and stores the caller's param in
 * mUserInfo, and the listener reads it back to finish that operation with a success or failure
 * result.
 */
package com.cynonex.common.Operation;

import android.text.TextUtils;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.Activity.ActivityInfo;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityInfoOperation extends EvOperation {

    /**
     * Company and city fields are sent only when non-empty, while the paging fields are always
     * sent; cacheTime defaults to 0 and rule to RULE_TYPE_GET_LIST_WITH_PAGE_UNIT.
     */
    public static class ActivityInfoOperationParam extends EvOperationParam {
        public String cityId;
        public String companyId;           // 分公司id
        public String companyCode;
        public int requestStartPos;
        public int requestNum;
        public long cacheTime;
		public int rule;
        public ActivityInfoOperationParam() {
            super();
            this.cacheTime = 0;
			rule = RULE_TYPE_GET_LIST_WITH_PAGE_UNIT;
        }
    }

    public static class ActivityInfoOperationResult extends BaseOperationResult {
        public List<ActivityInfo> activityInfoList;

        public int totalNum;
        public int returnNum;
    }
    
    private static final String MSG_ID = "D700";
    
	/**
	 * Only RULE_TYPE_GET_LIST_IN_HOMEPAGE adds a rule key, with the value "1"; the page-unit rule
	 * sends no rule key at all.
	 */
	public static final int RULE_TYPE_GET_LIST_WITH_PAGE_UNIT = 0;
	public static final int RULE_TYPE_GET_LIST_IN_HOMEPAGE = 1;
	
    private IDataListener mDataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            // Events for other message ids are ignored; the cast holds because onStart put this
            // operation's param in mUserInfo.
            if(MSG_ID.equals(recvInfo.mMsgID)) {
                ActivityInfoOperationParam param = (ActivityInfoOperationParam) recvInfo.mUserInfo;
                ActivityInfoOperationResult result = new ActivityInfoOperationResult();

                result.errorCode = nErrorCode;
                result.errorMsg = recvInfo.mErrorMsg;
                result.isCacheResponse = recvInfo.mIsCacheResponse;
                result.cacheUpdateTime = recvInfo.mCacheUpdateTime;

                // On failure the list stays null and both counts stay 0.
                if (nErrorCode != 0) {
                    result.resultType = EvOperationResult.EvOperationResultType.Failed;
                    notifyFinish(param, result);
                } else {
                    result.resultType = EvOperationResult.EvOperationResultType.Success;
                    String picUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                    try {
                        // Both parses share one try, so a non-numeric return skips total and both
                        // stay 0, while a bad total keeps returnNum.
                        result.returnNum = Integer.valueOf(recvInfo.mXmlInfo.getRecordsAttribute("return"));
                        result.totalNum = Integer.valueOf(recvInfo.mXmlInfo.getRecordsAttribute("total"));
                    } catch(NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // returnNum only sets the initial capacity; one ActivityInfo is added for each
                    // record in the reply.
                    result.activityInfoList = new ArrayList<ActivityInfo>(result.returnNum);
                    ActivityInfo activityInfo = null;
                    for(Map<String, String> dataMap : recvInfo.mXmlInfo.getRecordList()) {
                        activityInfo = ActivityInfo.createFromMap(picUrlHead, dataMap);
                        result.activityInfoList.add(activityInfo);
                    }
                    notifyFinish(param, result);
                }
            }
        }
    };
    
    private static ActivityInfoOperation sInstance = null;
    /**
     * Lazily created singleton; the private constructor leaves getInstance as the only way to
     * obtain it.
     */
    public static ActivityInfoOperation getInstance() {
        if(sInstance == null) {
            sInstance = new ActivityInfoOperation();
        }
        return sInstance;
    }
    
    private ActivityInfoOperation() {}

    @Override
    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);
        ActivityInfoOperationParam oriParam = (ActivityInfoOperationParam) operationData.param;
        RequestParam requestParam = RequestParam.createWithCache(oriParam.cacheTime);
        requestParam.mUserInfo = oriParam;
        requestParam.mMsgID = MSG_ID;

        if (!TextUtils.isEmpty(oriParam.cityId)) {
            requestParam.mRequestMap.put("cityid", oriParam.cityId);
        }
        if(!TextUtils.isEmpty(oriParam.companyId)) {
            requestParam.mRequestMap.put("companyid", oriParam.companyId);
        }
        if(!TextUtils.isEmpty(oriParam.companyCode)) {
            requestParam.mRequestMap.put("companycode", oriParam.companyCode);
        }
		if(oriParam.rule == RULE_TYPE_GET_LIST_IN_HOMEPAGE) {
			requestParam.mRequestMap.put("rule", String.valueOf(RULE_TYPE_GET_LIST_IN_HOMEPAGE));
		}		
        // Paging fields that were never set go out as "0".
        requestParam.mRequestMap.put("startpos", String.valueOf(oriParam.requestStartPos));
        requestParam.mRequestMap.put("requestnum", String.valueOf(oriParam.requestNum));

        DataProxy.getInstance().requestData(requestParam);
    }

    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        // A single listener serves every running operation, since each reply is matched to its
        // operation through mUserInfo.
        DataProxy.getInstance().addDataEventListener(mDataListener, MSG_ID);
    }

    @Override
    protected void onStopLastOperation() {
        super.onStopLastOperation();
        DataProxy.getInstance().removeDataEventListener(mDataListener);
    }
}
