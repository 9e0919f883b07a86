/*
 * Requests the details of one package with message "P302" and builds a MagicBrowDetailInfo from
 * the reply's body attributes and record list. getInstance lazily creates a single shared
 * instance. onStart sends pid through DataProxy with the param as user info. The listener is added
 * when the first operation starts and removed when the last one stops. It keeps only "P302"
 * packets that carry a non-null param, fills the result's detail object on success, and finishes
 * that param's operation. Every URL is built as the eurlhead attribute followed by "?fileid=" and
 * an ID.
 */
package com.cynonex.common.Operation.MagicBrowOperation;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MagicBrowDetailOperation extends EvOperation
{

    private static final String TAG = "MagicBrowDetailOperation";

    private static MagicBrowDetailOperation mInstance = null;

    private IDataListener mDataListener = new IDataListener()
    {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo)
        {
            EvLog.w(TAG, "nErrorCode:" + nErrorCode);
            if (null == recvInfo)
            {
                EvLog.w(TAG, "recvInfo == null");
                return;
            }
            // The listener receives every data event, so this check keeps only detail replies.
            if (recvInfo.mMsgID.equals("P302"))
            {
                // The user info is read back as the param onStart attached, which ties the reply
                // to its own operation.
                MagicBrowDetailParam param = (MagicBrowDetailParam) recvInfo.mUserInfo;
                if (null != param)
                {
                    MagicBrowDetailResult opResult = (MagicBrowDetailResult) createResult();
                    opResult.exMsg = recvInfo.mExObject;
                    opResult.errorMsg = recvInfo.mErrorMsg;
                    opResult.errorCode = nErrorCode;
                    if (0 == nErrorCode)
                    {
                        opResult.resultType = EvOperationResult.EvOperationResultType.Success;
                        // eurlhead is read once and reused as the prefix for the package URL and
                        // for each item's thumbnail and preview URLs.
                        String eurlhead = recvInfo.mXmlInfo.getBodyAttribute("eurlhead");
                        opResult.magicBrowDetailInfo.mPackageName = recvInfo.mXmlInfo.getBodyAttribute("pname");
                        opResult.magicBrowDetailInfo.mZipId = recvInfo.mXmlInfo.getBodyAttribute("zipid");
                        // With eurlhead H and zipid Z the URL is "H?fileid=Z"; if either value is
                        // null, Java concatenation writes the text null into the URL.
                        opResult.magicBrowDetailInfo.mPackageUrl = eurlhead + "?fileid="
                                + opResult.magicBrowDetailInfo.mZipId;
                        try
                        {
                            // Integer.valueOf throws on null or non-numeric text, and the catch
                            // then falls back to TYPE_STATIC; for example "1" gives TYPE_DYNAMIC
                            // and "x" gives 0. Any other number, such as "7", is stored as it is.
                            opResult.magicBrowDetailInfo.mType = Integer.valueOf(recvInfo.mXmlInfo.getBodyAttribute("type"));
                        }
                        catch (Exception e)
                        {
                            opResult.magicBrowDetailInfo.mType = MagicBrowDetailInfo.TYPE_STATIC;
                        }
                        opResult.magicBrowDetailInfo.mCost = recvInfo.mXmlInfo.getBodyAttribute("cost");
                        opResult.magicBrowDetailInfo.mDiscountMsg = recvInfo.mXmlInfo.getBodyAttribute("discountmsg");
                        opResult.magicBrowDetailInfo.mIntro = recvInfo.mXmlInfo.getBodyAttribute("intro");
                        
                        try
                        {
                            // Parsing works the same way as for type: text that does not parse
                            // gives OWN_NO (0), and a numeric value is stored without being
                            // checked against OWN_YES or OWN_NO.
                            opResult.magicBrowDetailInfo.mOwned = Integer.valueOf(recvInfo.mXmlInfo.getBodyAttribute("owned"));
                        }
                        catch (Exception e)
                        {
                            opResult.magicBrowDetailInfo.mOwned = MagicBrowDetailInfo.OWN_NO;
                        }
                        
                        // Each record map describes one single item and is read by the keys name,
                        // tid and previewid.
                        ArrayList<Map<String, String>> records = recvInfo.mXmlInfo.getRecordList();
                        int len = records.size();
                        EvLog.w(TAG, "MagicBrowDetailOperation>Success>size:" + len);
                        List<SingleBrowInfo> singleBrowInfos = new ArrayList<SingleBrowInfo>();
                        // Items keep the order of the record list; an empty list gives an empty,
                        // non-null mSingleBrowInfos.
                        for (int i = 0; i < len; i++)
                        {
                            SingleBrowInfo info = new SingleBrowInfo();
                            Map<String, String> temp = records.get(i);
                            info.mName = temp.get("name");
                            // A record with tid T gives a thumbnail URL of "H?fileid=T", built the
                            // same way as the package URL.
                            info.mThumbnailUrl = eurlhead + "?fileid=" + temp.get("tid");
                            info.mPreviewUrl = eurlhead + "?fileid=" + temp.get("previewid");
                            singleBrowInfos.add(info);
                        }
                        opResult.magicBrowDetailInfo.mSingleBrowInfos = singleBrowInfos;
                    }
                    else
                    {
                        // On failure the detail object keeps its defaults: String fields null,
                        // TYPE_STATIC, OWN_NO and a null item list.
                        opResult.resultType = EvOperationResult.EvOperationResultType.Failed;
                        EvLog.w(TAG, "faile:" + nErrorCode + ">errorCode:" + recvInfo.mErrorMsg);
                    }
                    EvLog.w(TAG, "MagicBrowDetailOperation>notifyFinish");
                    notifyFinish(param, opResult);
                }
            }
        }
    };

    /**
     * A single shared instance is created on first use; every caller gets the same object and so
     * shares its one listener.
     */
    public static MagicBrowDetailOperation getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new MagicBrowDetailOperation();
        }
        return mInstance;
    }

    @Override
    protected void onStart(EvOperationData operationData)
    {
        super.onStart(operationData);
        MagicBrowDetailParam param = (MagicBrowDetailParam) operationData.param;
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "P302";
        // pid is the only request field; the reply's body attributes and records are read in the
        // listener.
        requestParam.mRequestMap.put("pid", param.pid);
        requestParam.mUserInfo = param;
        DataProxy.getInstance().requestData(requestParam);
    }

    /**
     * magicBrowDetailInfo is created together with the result, so the listener fills it in place
     * and it is never null, even on failure.
     */
    public static class MagicBrowDetailResult extends EvOperationResult
    {
        public int errorCode = 0;
        /** 错误信息 */
        public String errorMsg = null;
        public Object exMsg = null;
        /**返回详细信息*/
        public MagicBrowDetailInfo magicBrowDetailInfo = new MagicBrowDetailInfo();
    }

    public static class MagicBrowDetailParam extends EvOperationParam
    {
        /** 包ID  */
        public String pid = null;
      
    }

    @Override
    protected void onStartFirstOperation()
    {
        super.onStartFirstOperation();
        // No message-id argument is given here, which is why the listener checks mMsgID itself.
        DataProxy.getInstance().addDataEventListener(mDataListener);
    }

    @Override
    protected void onStopLastOperation()
    {
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onStopLastOperation();
    }
}
