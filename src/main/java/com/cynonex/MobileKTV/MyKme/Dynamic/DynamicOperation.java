/*
 * Fetches a page of dynamics records through the data proxy and turns the XML response into a
 * typed result for an operation observer. onStart hands the caller's parameters to startAsync,
 * which stamps in the request type, picks caching, fills the request map and sends it with the
 * parameters attached as user info. Responses return through the registered IDataListener into
 * handleResult, which discards those not matching this instance's type, extra tag and command id,
 * then parses the rest and calls notifyFinish. Subclasses change only the request type and
 * listener object, so one command id serves member, company and friend dynamics.
 */
package com.cynonex.MobileKTV.MyKme.Dynamic;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicOperation extends EvOperation {
	/**
	 * 60*60*24*14 = 1,209,600 seconds; used only for first-page friend requests.
	 */
	private static final long CACHE_TIME = 60*60*24*14;	// 2周的秒数

//	Type　说明： 

//	1是个人动态，2是公司广场动态，3为好友广场动态

//	s (对动态的类型细分)　说明： 4为勋章动态

    final static private String mCmdId = "D838";

    /**
     * Sent as the type request field and compared in handleResult; getRequestType picks which one
     * an instance uses.
     */
    final public static String DYNAMIC_TYPE_MEMBER_DYNAMIC = "1";
    final public static String DYNAMIC_TYPE_COMPANY_DYNAMIC = "2";
    final public static String DYNAMIC_TYPE_FRIEND_DYNAMIC = "3";
    
    /**
     * Request input: startPos and requestNum are sent as strings, exMsg is echoed back and matched
     * on return, and hasNewDynamic only affects caching of friend requests. type is overwritten in
     * startAsync.
     */
    public static class DynamicOperationParam extends EvOperationParam {
        public String customId = null;
        public String companycode = null;
        public String type = null;
        public int startPos = 0;
        public int requestNum = 0;
        public Object exMsg = null;
        public boolean hasNewDynamic = false;
    }

    /**
     * mErrorCode stays -1 unless a response is copied in, total stays null when neither count
     * attribute is present, and dynamicDatas starts empty rather than null.
     */
    public static class DynamicOperationResult extends EvOperationResult {
        public int mErrorCode = -1;
        public String mErrorMsg = null;
        public String recordurlhead = null;
        public String mavatarurlhead = null;
        public String total = null;
        public String returns = null;
        public String type = null;
        public Object exMsg = null;
        public List<MemberDynamicUtil.MemberDynamicData> dynamicDatas = null;

        public DynamicOperationResult() {
            dynamicDatas = new ArrayList<MemberDynamicUtil.MemberDynamicData>();
        }
    }

    private static DynamicOperation mInstance = null;

    public static DynamicOperation getInstance() {
        if (mInstance == null) {
            mInstance = new DynamicOperation();
        }
        return mInstance;
    }

    @Override
    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);

        DynamicOperationParam tmpParam = (DynamicOperationParam) operationData.param;

        startAsync(tmpParam,operationData.observer);
    }

    private void startAsync(EvOperationParam param,EvOperationObserver observer) {
        DynamicOperationParam tmpParam = (DynamicOperationParam) param;
        // The type always comes from the overridable getRequestType, so a subclass instance sends
        // its own type whatever the caller set.
        tmpParam.type = getRequestType();
        
        RequestParam requestParam = null;
        // Caching applies only to friend requests for the first page (startPos 0 or 1): with no
        // new dynamics the cache time is fourteen days, otherwise -1 is passed. Every other
        // request uses a plain RequestParam.
        if(EvStringUtil.isEqual(tmpParam.type, DYNAMIC_TYPE_FRIEND_DYNAMIC,false) && tmpParam.startPos <= 1){

            if(!tmpParam.hasNewDynamic){
                requestParam = RequestParam.createWithCache(CACHE_TIME);
            }else{
                requestParam = RequestParam.createWithCache(-1);
            }
        }
        if(requestParam == null){
            requestParam = new RequestParam();
        }
        
        requestParam.mMsgID = mCmdId;
        // The parameters travel as user info and exMsg so handleResult can recover them from the
        // response and match it to this request.
        requestParam.mUserInfo = tmpParam;
        requestParam.exMsg = tmpParam.exMsg;
        requestParam.mRequestMap.put("customerid", tmpParam.customId);
        requestParam.mRequestMap.put("type", tmpParam.type);
        requestParam.mRequestMap.put("companycode", tmpParam.companycode);
        requestParam.mRequestMap.put("startpos", String.valueOf(tmpParam.startPos));
        requestParam.mRequestMap.put("requestnum", String.valueOf(tmpParam.requestNum));
        EvLog.v("requestMemberData");

        DataProxy.getInstance().requestData(requestParam);
    }

    
    /* *************************************************
     *               IDataListener
     * *************************************************/
    protected IDataListener getDataListener() {
        return mDataListener;
    }

    private IDataListener mDataListener = new IDataListener(){
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            handleResult(nErrorCode, recvInfo);
        }
    };

    protected void handleResult(int nEvent, ResultPacket recvInfo) {
        if (recvInfo != null && recvInfo.mUserInfo != null
                && recvInfo.mUserInfo instanceof DynamicOperationParam) {
            DynamicOperationParam param = (DynamicOperationParam) recvInfo.mUserInfo;

            // Member, company and friend instances all receive responses for the same command, so
            // a type mismatch means the response belongs to another instance.
            if (!EvStringUtil.isEqual(param.type, getRequestType(),false)) {

                return;
            }

            // The extra tag must be null on both sides or equal on both; a tag on only one side
            // also rejects the response.
            if (param.exMsg != null && recvInfo.mExObject == null) {
                return;
            }

            if (param.exMsg == null && recvInfo.mExObject != null) {
                return;
            }

            if (param.exMsg != null && recvInfo.mExObject != null
                    && !param.exMsg.equals(recvInfo.mExObject)) {
                return;
            }

            if (!EvStringUtil.isEqual(recvInfo.mMsgID, mCmdId,false)) {
                return;
            }

            DynamicOperationResult result = (DynamicOperationResult) createResult();

            // Error code 0 is success; any other code yields a Failed result carrying the proxy's
            // error code and message.
            if (recvInfo != null && recvInfo.mErrorCode == 0) {
                result.mErrorMsg = recvInfo.mErrorMsg;
                result.mErrorCode = recvInfo.mErrorCode;
                result.exMsg = recvInfo.mExObject;
                result.resultType = EvOperationResult.EvOperationResultType.Success;

                result.type = recvInfo.mXmlInfo.getRecordsAttribute("type");
                // totalnum is preferred with the total attribute as fallback; an empty value
                // counts as missing, so total stays null.
                String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
                if(tmpStr == null){
                    tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");	// 原总数字段
                }
                if (tmpStr != null && tmpStr.length() > 0) {
                    result.total = tmpStr;
                }

                result.recordurlhead = recvInfo.mXmlInfo.getBodyAttribute("recordurlhead");
                result.mavatarurlhead = recvInfo.mXmlInfo.getBodyAttribute("mavatarurlhead");
                result.returns = recvInfo.mXmlInfo.getRecordsAttribute("return");

                // Each record map becomes one MemberDynamicData, with both URL heads from the body
                // copied into every item.
                ArrayList<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();
                for (int i = 0; i < tmpList.size(); i++) {
                    Map<String, String> map = tmpList.get(i);
                    MemberDynamicUtil.MemberDynamicData data = new MemberDynamicUtil.MemberDynamicData();
                    data.customerIconPicUrlHead = result.mavatarurlhead;
                    data.recordUrlHead = result.recordurlhead;
                    data.dynamicId = map.get("id");
                    data.customerId = map.get("customerid");
                    data.name = map.get("name");
                    data.customerIconPicId = map.get("mavatarid");
                    data.dynamicDesc = map.get("p");
                    data.say = map.get("say");
                    data.dynamicType = getDynamicType(map.get("s"));
                    data.dynamicTime = map.get("t");
                    data.recordId = map.get("recordid");
                    data.picUrl = map.get("picurl");
                    data.picBigUrl = map.get("picurlbig");
                    data.reviewnum = map.get("reviewnum");//评论数目
                    data.praisenum = map.get("praisenum");//赞的数目
                    data.sharenum = map.get("sharenum");//转发的数目
                    // Medal name and description are parsed from the record's medal JSON only for
                    // the medal dynamic type.
                    if(data.dynamicType == MemberDynamicUtil.DYNAMIC_TYPE_MEDAL){
                        String temStr = map.get("medal");
                        data.medalname = MemberDynamicUtil.ParseMedalFromJson("medalname", temStr);
                        data.medaldesc = MemberDynamicUtil.ParseMedalFromJson("desc", temStr);						
					}
                    result.dynamicDatas.add(data);

                }
            } else {

                result.resultType = EvOperationResult.EvOperationResultType.Failed;
                if (recvInfo != null) {
                    result.mErrorMsg = recvInfo.mErrorMsg;
                    result.mErrorCode = recvInfo.mErrorCode;
                }
            }
            notifyFinish(param, result);
        }
    }

    protected String getRequestType(){
        return DYNAMIC_TYPE_MEMBER_DYNAMIC;
    }
    
    private int getDynamicType(String str){
        // A null or empty type string maps to -1; any other value is parsed as a decimal integer.
        if(EvStringUtil.isEmpty(str)){
            return -1;
        }
        return Integer.valueOf(str);
    }
    
    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        // getDataListener is overridable, so each subclass subscribes its own listener object for
        // this command id.
        DataProxy.getInstance().addDataEventListener(getDataListener(), mCmdId);
        
    }
  
    @Override
    protected void onStopLastOperation() {
        // The same listener returned by getDataListener is removed before the base class finishes
        // stopping.
        DataProxy.getInstance().removeDataEventListener(getDataListener());
        super.onStopLastOperation();
        
    }
}
