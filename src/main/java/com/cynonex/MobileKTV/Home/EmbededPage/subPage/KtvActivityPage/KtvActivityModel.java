/*
 * Loads activity rows page by page from the server through DataProxy and appends them to the
 * shared KtvActivityData. update chooses the start position and whether to clear.
 * requestActivityList registers the listener and sends the request. mDataListener parses the
 * reply, sets total and reports to the finish listener. mLoading makes a second update return
 * without sending while one is pending. stopOperation unregisters the listener, so a reply
 * arriving afterwards is not handled. A refresh clears old rows only when its reply is matched, so
 * they stay in the list until then.
 */
package com.cynonex.MobileKTV.Home.EmbededPage.subPage.KtvActivityPage;

import com.cynonex.MobileKTV.PickSong.PickSongUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 活动页面数据模型
 */
public class KtvActivityModel {
    /**
     * TAG
     */
    private static final String TAG = "KtvActivityModel";

    /**
     * 指令
     */
    private static final String CMD_ID = "D326";

    /**
     * 默认请求数据条目数
     */
    private static final int DEFAULT_REQUEST_NUM = 20;

    /**
     * 默认图片
     */
    private static final int DEFAULT_IMAGE_ID = R.drawable.default_image_640x350;

    /**
     * 模型数据
     */
    private KtvActivityData mData = null;

    /**
     * 请求标识，用于匹配返回的数据
     */
    private String mRequestTag = null;

    /**
     * 更新完毕的监听接口
     */
    private CustomListeners.IUpdateFinishListener mFinishListener = null;

    /**
     * 标志位，用于防止在无数据时，Model层频繁请求数据
     */
    private boolean mGetDataEnable = true;

    /**
     * 需要清空原有的数据标志位
     */
    private boolean mClearEnable = false;

    /**
     * 判断在当前进行的请求有效的
     */
    private boolean mLoading = false;

    public KtvActivityModel(KtvActivityData data) {
        mData = data;
        mRequestTag = TAG;
    }

    public void setFinishListener(CustomListeners.IUpdateFinishListener listener) {
        mFinishListener = listener;
    }

    /**
     * True until the first successful reply, even when that reply carries no rows.
     */
    public boolean isFirstLoad() {
        return mGetDataEnable;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * 功能简述：向服务器请求活动数据
     */
    private void requestActivityList(int startPos, int requestNum) {
        // Cancels any earlier listener first so only one request is in flight.
        stopOperation();
        mLoading = true;
        // The tag is always TAG, so any reply carrying that tag is treated as the current one.
        mRequestTag = TAG;

        RequestParam param = new RequestParam();
        param.mMsgID = CMD_ID;
        param.exMsg = mRequestTag;
        param.mRequestMap.put("companycode", EvAppState.getInstance().getStbState().getCompanyCode());
        param.mRequestMap.put("startpos", String.valueOf(startPos));
        param.mRequestMap.put("requestnum", String.valueOf(requestNum));
        // Listener is registered for CMD_ID before the request is sent, and only stopOperation
        // removes it.
        DataProxy.getInstance().addDataEventListener(mDataListener, CMD_ID);
        DataProxy.getInstance().requestData(param);
    }

    /**
     * 数据监听
     */
    private final IDataListener mDataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            // Only replies for this command whose extra object is a String equal to the request
            // tag are handled.
            if (recvInfo.mMsgID.equals(CMD_ID)) {
                if (recvInfo.mExObject != null && recvInfo.mExObject instanceof String
                        && EvStringUtil.isEqual(mRequestTag, (String) recvInfo.mExObject, false)) {
                    mLoading = false;
                    // The pending clear runs here for failure replies as well as successful ones.
                    if (mClearEnable) {
                        mClearEnable = false;
                        mData.datas.clear();
                    }
                    // A nonzero event is a failure. mGetDataEnable stays unchanged, so
                    // Update_FirstRequest can still retry.
                    if (nEvent != 0) {
                        // 更新失败
                        if (mFinishListener != null) {
                            mFinishListener.onFinish(CustomListeners.ModelResultType.Result_Fail, recvInfo.mErrorMsg);
                        }
                    }
                    else {
                        // After any successful reply, Update_FirstRequest no longer loads.
                        mGetDataEnable = false;
                        ArrayList<Map<String, String>> list = recvInfo.mXmlInfo.getRecordList();
                        int total = 0;
                        try {
                            String strTotal = recvInfo.mXmlInfo.getRecordsAttribute("total");
                            // If the attribute is missing or not a number, the exception is
                            // swallowed and total stays 0.
                            total = Integer.valueOf(strTotal);
                        }
                        catch (Exception e) {

                        }

                        // An empty page adds no rows, and the server total is stored as it is.
                        if (list.size() == 0) {
                            // 没更多数据了
                            mData.total = total;
                            if (mFinishListener != null) {
                                mFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, recvInfo.mErrorMsg);
                            }
                        }
                        else {
                            String picUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                            mData.picUrlHead = picUrlHead;
                            for (int i = 0; i < list.size(); i++) {
                                PickSongUtil.PickSongADInfo pickSongAD = new PickSongUtil.PickSongADInfo();
                                pickSongAD.actionId = list.get(i).get("id");
                                pickSongAD.actionName = list.get(i).get("s");
                                String strType = list.get(i).get("type");
                                if (strType != null && strType.length() > 0) {
                                    if ("0".equals(strType)) {
                                        pickSongAD.actionType = PickSongUtil.ACTION_TYPE_DARENBANG;
                                    }
                                    else if ("1".equals(strType)) {
                                        pickSongAD.actionType = PickSongUtil.ACTION_TYPE_SPECIAL;
                                    }
                                    else if ("2".equals(strType)) {
                                        pickSongAD.actionType = PickSongUtil.ACTION_TYPE_ALBUM;
                                    }
                                    else if ("3".equals(strType)) {
                                        pickSongAD.actionType = PickSongUtil.ACTION_TYPE_COMPANY;
                                    }
                                    else if ("4".equals(strType)) {
                                        pickSongAD.actionType = PickSongUtil.ACTION_TYPE_MATCH;
                                    }
                                }
                                if (picUrlHead != null && picUrlHead.length() > 0) {
                                    String fileId = list.get(i).get("fidi5");
                                    if (fileId != null) {
                                        // The image URL is the head plus the file id as a query.
                                        // No URL is set when the head is empty or fidi5 is absent.
                                        pickSongAD.adPicUrl = picUrlHead + "?fileid=" + fileId;
                                    }
                                }
                                pickSongAD.actionUrl = list.get(i).get("url");
                                pickSongAD.albumId = list.get(i).get("tid");
                                pickSongAD.defaultResId = DEFAULT_IMAGE_ID;

                                mData.datas.add(pickSongAD);
                            }

                            // 是否已经是最后一页
                            if (list.size() < DEFAULT_REQUEST_NUM) {
                                // 最后一页了
                                mData.total = mData.size();
                            }
                            else {
                                // A full page of 20 trusts the server total. A shorter page is
                                // treated as the last one instead, so 13 rows after 20 held sets
                                // total to 33.
                                mData.total = total;
                            }

                            // 更新成功
                            if (mFinishListener != null) {
                                mFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, null);
                            }

                        }
                    }
                }
            }
        }
    };

    /**
     * 获取数据
     */
    public boolean update(CustomListeners.ModelUpdateType type) {
        int startPos = 0;
        int requestNum = DEFAULT_REQUEST_NUM;
        boolean result = true;

        // While a request is pending, every update returns true without sending anything.
        if (!mLoading) {
            switch (type) {
                case Update_NextPage:
                    // Next page starts after the rows already held (1-based), e.g. 20 rows loaded
                    // gives startPos 21.
                    startPos = mData.size() + 1;
                    break;
                case Update_FirstRequest:
                    // Returns false once a successful reply has arrived; otherwise it falls
                    // through to the first-page case.
                    if (!mGetDataEnable) {
                        return false;
                    }
                    // 连续下拉时，会出现没有数据情况时，停止加载

                case Update_FirstPageNewest:
                    startPos = 1;
                    // Rows are not cleared now; the listener clears them when the matching reply
                    // arrives.
                    mClearEnable = true;
                    break;
                default:
                    // Other update types return true without sending a request.
                    return result;
            }
        }
        else {
            result = true;
            return result;
        }

        requestActivityList(startPos, requestNum);
        return result;
    }

    /**
     * 功能简述: 停止请求
     */
    public void stopOperation() {
        // Clearing the flag lets the next update send again, and removing the listener drops any
        // pending reply.
        mLoading = false;
        DataProxy.getInstance().removeDataEventListener(mDataListener);
    }
}
