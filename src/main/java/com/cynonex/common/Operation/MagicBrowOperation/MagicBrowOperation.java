/*
 * Requests a list of packs under message ID "P300" from DataProxy and turns the reply's records
 * into MagicBrowBagInfo entries for the caller. onStart sends the request with cocode and
 * magicBrowLists as a JSON array, and it attaches the request's param as user info. The listener
 * is added when the first operation starts and removed when the last one stops. It matches replies
 * by message ID, takes the param back from the packet and reports the result through notifyFinish.
 * One shared instance is created lazily by getInstance.
 */
package com.cynonex.common.Operation.MagicBrowOperation;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.Format.Json.JsonParseHelper;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.ArrayList;
import java.util.Map;

public class MagicBrowOperation extends EvOperation {

    private static final String TAG = "MagicBrowOperation";

    public static class MagicBrowParam extends EvOperationParam {
        public String cocode = null;
        // 扩展数据
        public ArrayList<Map<String,String>> magicBrowLists = new ArrayList<Map<String, String>>();
    }
    /**
     * Whatever the outcome, errorCode, errorMsg and exMsg are copied from the reply; infos is
     * filled only on success.
     */
    public static class MagicBrowResult extends EvOperationResult {
        public int errorCode = 0;
        public String errorMsg = null;
        public Object exMsg = null;
        // 当errorCode为0时可获取的数据信息
        public ArrayList<MagicBrowBagInfo> infos = new ArrayList<MagicBrowBagInfo>();
    }
    private static MagicBrowOperation mInstance = null;

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static MagicBrowOperation getInstance() {
        if (mInstance == null) {
            mInstance = new MagicBrowOperation();
        }

        return mInstance;
    }

    @Override
    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);

        MagicBrowParam param = (MagicBrowParam) (operationData.param);

        // The request is cached with a time of 3600, so a repeat request within that time may be
        // served from the cache.
        RequestParam requestParam = RequestParam.createWithCache(3600);
        requestParam.mMsgID = "P300";
        requestParam.mRequestMap.put("cocode",param.cocode);
        requestParam.mRequestMap.put("rs", JsonParseHelper.toJSONArray(param.magicBrowLists));
        // The param travels as user info so the listener can hand it back to notifyFinish, because
        // a reply without it is dropped.
        requestParam.mUserInfo = param;
        DataProxy.getInstance().requestData(requestParam);
    }

    @Override
    protected void onStartFirstOperation() {
        super.onStartFirstOperation();
        // Registration is tied to the first start and removal to the last stop, so one listener
        // serves every concurrent request.
        DataProxy.getInstance().addDataEventListener(mDataListener, "P300"); // 添加命令字监听
    }

    @Override
    protected void onStopLastOperation() {
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onStopLastOperation();
    }

    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, final ResultPacket recvInfo) {
            // A null packet is only logged and no notifyFinish is sent, so the caller gets no
            // result for it.
            if(recvInfo == null) {
                EvLog.w(TAG,"recvInfo == null");
            }else if (recvInfo.mMsgID.equals("P300")){
                EvLog.w(TAG,"nErrorCode:"+nErrorCode);
                EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;

                // 发起数据需要携带参数
                if (param != null) {
                    MagicBrowResult result = (MagicBrowResult)createResult();
                    result.exMsg = recvInfo.mExObject;
                    result.errorMsg = recvInfo.mErrorMsg;
                    result.errorCode = nErrorCode;
                    // On a non-zero code the result is Failed and infos stays empty.
                    if (0 != nErrorCode) {
                        result.resultType = EvOperationResult.EvOperationResultType.Failed;
                        EvLog.w(TAG,"faile:"+nErrorCode+">errorCode:"+recvInfo.mErrorMsg);
                    } else {
                        result.resultType = EvOperationResult.EvOperationResultType.Success;
                        ArrayList<Map<String, String>> records = recvInfo.mXmlInfo.getRecordList();
                        // eurlhead is the common prefix for every file address built below.
                        String eurlhead = recvInfo.mXmlInfo.getBodyAttribute("eurlhead");
                        int len = records.size();
                        EvLog.w(TAG,"MagicBrowOperation>Success>size:"+len);
                        for (int i = 0;i<len;i++) {
                            MagicBrowBagInfo info = new MagicBrowBagInfo();
                            Map<String, String> temp = records.get(i);
                            info.mVer = temp.get("ver");
                            info.mPid = temp.get("pid");
                            info.mPname = temp.get("pname");
                            // Integer.valueOf throws on a missing key (null) or on non-numeric
                            // text, and each catch falls back to 0. For example, "1" gives 1,
                            // while an absent "enable" gives 0.
                            try {
                                info.mEnable = Integer.valueOf(temp.get("enable"));
                            } catch (Exception e) {
                                info.mEnable = 0;
                            }
                            try {
                                info.mNew = Integer.valueOf(temp.get("new"));
                            } catch (Exception e) {
                                info.mNew = 0;
                            }
                            try {
                                info.mOwned = Integer.valueOf(temp.get("owned"));
                            } catch (Exception e) {
                                info.mOwned = 0;
                            }
                            try {
                                info.mIsDefault = Integer.valueOf(temp.get("isdef"));
                            } catch (Exception e) {
                                info.mIsDefault = 0;
                            }

                            // Each file address is the prefix plus "?fileid=" plus the record's
                            // id, so prefix H and zipid 42 give "H?fileid=42". A missing attribute
                            // becomes the text "null" through string concatenation.
                            info.mZipId = eurlhead+"?fileid="+temp.get("zipid");
                            info.mGid = eurlhead+"?fileid="+temp.get("gid");
                            info.mCid = eurlhead+"?fileid="+temp.get("cid");
                            info.mLid = eurlhead+"?fileid="+temp.get("lid");
                            info.mZipFolder = temp.get("zipfolder");

                            result.infos.add(info);
                        }
                    }
                    // 发出通知
                    EvLog.w(TAG,"MagicBrowOperation>notifyFinish");
                    notifyFinish(param, result);
                }
            }
        }
    };
}
