/*
 * Fetches two kinds of data into a shared SingerTypeData. The category list is requested through
 * DataProxy as message D338 and arrives in mDataListener, which replaces mData.mData and reports
 * to the category finish listener. Hot singers are fetched through SingerOperation under this
 * instance's owner tag, and the observer fills singerInfos and reports to the singer finish
 * listener. The category listener is called without a null check, so setFinishListener must come
 * before any D338 reply. stopAllOperation cancels the singer operation and unregisters the D338
 * listener.
 */
package com.cynonex.MobileKTV.PickSong.Singer.SingerType;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Operation.SingerOperation.SingerOperation;
import com.cynonex.common.Operation.SingerOperation.SingerOperationObserver;
import com.cynonex.common.Operation.SingerOperation.SingerOperationParam;
import com.cynonex.common.Operation.SingerOperation.SingerOperationResult;
import com.cynonex.common.data.AppData;
import com.cynonex.common.data.SingerInfo;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

import java.util.ArrayList;
import java.util.Map;

/** 类型歌手Model */
public class SingerTypeModel {

    private static final String TAG = "SingerTypeModel";
    /**
     * 点歌首页-热门歌手，默认显示的热门歌手个数
     */
    private static final int DEFAULT_SINGER_REQUEST_NUM = 15;

    /**
     * The timestamp suffix gives each model its own owner tag, so stop(mRequestTag) cancels only
     * this instance's singer operations.
     */
    private String mRequestTag = null;

	/* 显示歌手分类的数据类 */

    private SingerTypeData mData = null;

	/* 分类更新结束事件 */

    private CustomListeners.IUpdateFinishListener mUpdateSingerTypeFinishListener = null;

    /**
     * 热门歌手更新结束事件
     */
    private CustomListeners.IUpdateFinishListener mUpdateSingerInfoFinishListener = null;

	/* 是否需要获取分类数据 */

    private boolean mNeedToGetData = true;

    /** 是否添加了事件监听器 */
    private boolean mIsDataListenerAdded = false;

    /**
     * 是否立即强制刷新获取最新数据
     */
    protected boolean mGetNewestDataEnable = false;

    /* 数据更新接收显示信息 */
    protected IDataListener mDataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            // Only D338 messages are handled, and every other message ID is ignored.
            if (recvInfo.mMsgID.equals("D338")) {
                // Matches the exMsg tag that requestTypeList attaches to its D338 requests.
                if (null != recvInfo.mExObject
                        && recvInfo.mExObject.equals("SingerTypeModel")) {
                    // Event 0 is handled as success, and any other value reports Result_Fail.
                    if (0 == nEvent) {
                        /** 已经获取数据 */
                        mNeedToGetData = false;

                        ArrayList<Map<String, String>> list = recvInfo.mXmlInfo
                                .getRecordList();
                        /* 判断是否数据为空 */
                        if (0 == list.size()) {
                            // An empty list still reports success but keeps the previous
                            // categories in mData.mData.
                            mUpdateSingerTypeFinishListener.onFinish(
                                    CustomListeners.ModelResultType.Result_Success, null);
                        } else {
                            // Cleared before copying, so the new records replace the old ones
                            // rather than being appended.
                            mData.mData.clear();
                            for (int i = 0; i < list.size(); i++) {
                                mData.mData.add(list.get(i));
                            }
                            mUpdateSingerTypeFinishListener.onFinish(
                                    CustomListeners.ModelResultType.Result_Success, null);
                        }

                    } else {
                        mUpdateSingerTypeFinishListener.onFinish(
                                CustomListeners.ModelResultType.Result_Fail, null);
                    }

                } else {
                    // Reached when the D338 reply carries a different or null tag.
                    EvLog.w(TAG, "reveInfo null");
                }
            }
        }
    };

    public SingerTypeModel(SingerTypeData data) {
        mData = data;
        mRequestTag = TAG + System.currentTimeMillis();
    }

    /**
     * 设置是否需要获取数据
     *
     * @param isNeed
     *
     * @return void
     */
    public void setNeedToGetData(boolean isNeed) {
        mNeedToGetData = isNeed;
    }

    /**
     * 判断是否需要获取数据
     *
     * @return 是否需要获取数据
     */
    public boolean getNeedToGetData() {
        return mNeedToGetData;
    }

    /**
     * 删除服务器消息监听器
     */
    private void removeDataEventListener() {
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        // Resetting the flag lets the next requestTypeList register the listener again.
        mIsDataListenerAdded = false;
    }

    /** 请求分类列表数据 */
    public void requestTypeList() {
        // 添加网络消息监听器
        if (!mIsDataListenerAdded) {
            DataProxy.getInstance().addDataEventListener(mDataListener, "D338");
            mIsDataListenerAdded = true;
        }

        RequestParam param = null;
        if (mGetNewestDataEnable) {
            // Resetting here makes only one request skip the cache.
            mGetNewestDataEnable = false;
            // 请求参数中，删除缓存
            param = RequestParam.createWithCache(-1L);
        } else {
            // Otherwise a cached reply is accepted, using the same duration as the hot-singer
            // request.
            param = RequestParam.createWithCache(86400L);
        }

        param.mMsgID = "D338";
        param.exMsg = "SingerTypeModel";

        /* 机顶盒在线情况下,要获取companycode参数 */
        if (EvAppState.getInstance().getStbState().isBindRoom()
                && !EvAppState.getInstance().getStbState().isDemoShowing()) {
            // companycode is sent only when a room is bound and no demo is showing. The page uses
            // the same test.
            param.mRequestMap.put("companycode", EvAppState.getInstance()
                    .getStbState().getCompanyCode());
        }

        param.mRequestMap.put("startpos", "1");
        param.mRequestMap.put("requestnum", "-1");

        // The reply comes back through mDataListener, not as a return value.
        DataProxy.getInstance().requestData(param);
    }

    /**
     * 设置完成后更新页面显示通知接收器
     *
     * @param listener 完成后自定义消息接收器
     *
     * @return void
     */
    public void setFinishListener(CustomListeners.IUpdateFinishListener listener) {
        mUpdateSingerTypeFinishListener = listener;
    }

    /**
     * 设置完成后更新页面显示通知接收器
     *
     * @param listener 完成后自定义消息接收器
     *
     * @return void
     */
    public void setUpdateSingerInfoFinishListener(CustomListeners.IUpdateFinishListener listener) {
        mUpdateSingerInfoFinishListener = listener;
    }

    /**
     * 请求热门歌手信息
     *
     * @param type
     */
    public void updateSinger(CustomListeners.ModelUpdateType type) {
        // Only Update_FirstPageNewest starts a request, and any other type does nothing. Example:
        // it asks for items 0 to 14.
        if (type == CustomListeners.ModelUpdateType.Update_FirstPageNewest) {
            /** 点歌首页-热门歌手刷新后从0位置读取，读取15个 */
            requestSingerList(0, DEFAULT_SINGER_REQUEST_NUM);
        }
    }

    /**
     * 读取歌手列表
     *
     * @param startPos   起始位置
     * @param requestNum 需要读取的个数
     */
    private void requestSingerList(int startPos, int requestNum) {
        // Cancels any earlier singer request under this tag, so only one is in flight per model.
        stopSingerOperation();

        /**
         * requestParam.letterIndex  请求的歌手类型
         *
         * requestParam.startPos 请求数据的起始位置，从0开始
         *
         * requestParam.requestNum 请求数据的个数
         *
         * requestParam.enableCacheData 是否启动缓存
         *
         * requestParam.cacheDuration 读取缓存的有效时长
         */
        AppData.RequestSingerParam requestParam = new AppData.RequestSingerParam();
        // Requests the 热门 (hot) singer category.
        requestParam.letterIndex = "热门";
        requestParam.startPos = startPos;
        requestParam.requestNum = requestNum;
        requestParam.enableCacheData = true;
        requestParam.cacheDuration = 86400L;

        SingerOperationParam param = new SingerOperationParam();
        param.mRequestParam = requestParam;
        param.mType = SingerOperationParam.SingerRequestType.SingerRequestType_D324;

        SingerOperationObserver observer = new SingerOperationObserver();
        // The owner tag ties the operation to stopSingerOperation.
        observer.setOwner(mRequestTag);

        observer.onFinishListener = new EvOperation.EvOperationEventListener() {

            @Override
            public void onEvent(EvOperation.EvOperationData operationData) {
                // Cleared before the result is checked, so a failed request leaves singerInfos
                // empty.
                mData.singerInfos.clear();
                SingerOperationResult res = (SingerOperationResult) operationData.result;
                // Success needs both a Success result type and a non-null list.
                if (res.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success
                        && res.mSingerInfoList != null) {
                    mData.picUrlHead = res.mPicUrlHead;
                    EvLog.i(TAG, "size=" + res.mSingerInfoList.size()
                            + ",total=" + res.mTotalNum);

                    ArrayList<SingerInfo> tmpList = res.mSingerInfoList;
                    for (int i = 0; i < tmpList.size(); i++) {
                        mData.singerInfos.add(tmpList.get(i));
                    }

                    // Unlike the category listener, this one is optional: a null listener is
                    // skipped.
                    if (mUpdateSingerInfoFinishListener != null) {
                        mUpdateSingerInfoFinishListener.onFinish(
                                CustomListeners.ModelResultType.Result_Success, null);
                    }
                } else {
                    if (mUpdateSingerInfoFinishListener != null) {
                        // Passes the operation's error message on to the listener.
                        mUpdateSingerInfoFinishListener.onFinish(
                                CustomListeners.ModelResultType.Result_Fail, res.mErrorMsg);
                    }
                }
            }
        };

        SingerOperation.getInstance().start(param, observer);

    }

    /**
     * 关闭歌手列表操作
     */
    private void stopSingerOperation() {
        SingerOperation.getInstance().stop(mRequestTag);
    }

    /**
     * 停止所有的操作
     */
    public void stopAllOperation() {
        stopSingerOperation();
        // Both steps run together so a paused page receives neither a singer result nor a D338
        // reply.
        removeDataEventListener();
    }
}
