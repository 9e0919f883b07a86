/*
 * Loads the friend-dynamic list in pages of twenty and merges each response into the shared
 * FriendDynamicData. update picks the start position from the update type and refuses while a
 * request is running. requestSingerList cancels any earlier request and sends a new one through
 * FriendDynamicOperation; its observer either replaces the stored lists (refresh) or appends new
 * items (load more). Each response ends in one call to the finish listener, with a
 * FriendDynamicOtherData on success or a message string on failure. mLoading and mGetDataEnable
 * are the state that gates later update calls.
 */
package com.cynonex.MobileKTV.MyKme.friendDynamic;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicOperation;
import com.cynonex.MobileKTV.MyKme.Dynamic.FriendDynamicOperation;
import com.cynonex.MobileKTV.MyKme.Dynamic.MemberDynamicUtil;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: FriendDynamicModel
 * @Description: 获取好友动态列表
 * 
 */
public class FriendDynamicModel {

    private static final int DEFAULT_REQUEST_NUM = 20;  // 默认请求数量
    private static final String TAG = FriendDynamicModel.class.getSimpleName();

    public FriendDynamicModel(FriendDynamicData aData) {
        mData = aData;
    }

    private FriendDynamicData mData = null;                 // 好友动态页面数据
    private String mRequestTag = null;                      // 请求tag标志接口
    private CustomListeners.IUpdateFinishListener mFinishListener = null;   // 回调函数

    /**
     * Stays true until the first response whose total and returns both parse. After that,
     * Update_FirstRequest is refused.
     */
    private boolean mGetDataEnable = true;                  // 是否允许请求接口, 默认为true
    private boolean mLoading = false;                       // 数据接口请求中
    /**
     * Stored by update and read when the response arrives, so it decides whether that response
     * replaces or extends the list.
     */
    private boolean isUpToRefresh = true;                   // 是否为手动下拉请求

    public void setFinishListener(CustomListeners.IUpdateFinishListener aFinishListener) {
        mFinishListener = aFinishListener;
    }
    
    // 页面第一次打开请求数据
    public boolean isFirstLoad() {
        return mGetDataEnable;
    }

    // 正在加载数据中
    public boolean isLoading() {
        return mLoading;
    }

    // 请求接口操作
    private void requestSingerList(final int startPos, final int requestNum, final boolean hasNewDynamic) {

        // 取消上次数据请求
        stopOperation();

        // stopOperation has just reset mLoading to false, so the flag is set again only after any
        // earlier request has been cancelled.
        mLoading = true;

        // 建立数据请求参数对象
        DynamicOperation.DynamicOperationParam operationParam = new DynamicOperation.DynamicOperationParam();

        operationParam.customId = EvAppState.getInstance().getCustomerState().getCustomID();
        operationParam.companycode = mData.getCompanycode();
        operationParam.type = mData.getType();
        operationParam.startPos = startPos;
        // Every request asks for DEFAULT_REQUEST_NUM items, whatever count the caller passed.
        operationParam.requestNum = DEFAULT_REQUEST_NUM;
        if (hasNewDynamic) {
            operationParam.hasNewDynamic = true;
        }

        // 建立观察者对象
        EvOperation.EvOperationObserver obs = new EvOperation.EvOperationObserver();
        obs.setOwner(mRequestTag);
        obs.onFinishListener = new EvOperation.EvOperationEventListener() {

            @Override
            public void onEvent(EvOperation.EvOperationData aData) {
                // Both flags are cleared before the result is examined, so a failed response
                // leaves hasData false and allows the next update.
                mLoading = false;
                mData.setHasData(false);
                // 判断接口的返回状态
                if (aData != null && aData.result != null
                        && aData.result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
                    // 获取到网络数据
                    DynamicOperation.DynamicOperationResult mResultData = (DynamicOperation.DynamicOperationResult)aData.result;

                    if (mResultData == null) {
                        if (mFinishListener != null) {
                            mFinishListener.onFinish(CustomListeners.ModelResultType.Result_Fail, "刷新失败");
                        }
                        return;
                    }

                    // 参数保存
                    FriendDynamicData.FriendDynamicOtherData otherData = new FriendDynamicData.FriendDynamicOtherData();

                    try {
                        // If total or returns is not a number, the response ends as a failure and
                        // the stored lists and mGetDataEnable stay unchanged.
                        otherData.total = Integer.parseInt(mResultData.total);
                        otherData.returns = Integer.parseInt(mResultData.returns);
                    }
                    catch (Exception e) {
                        if (mFinishListener != null) {
                            mFinishListener.onFinish(CustomListeners.ModelResultType.Result_Fail,
                                    mResultData == null ? "刷新失败" : mResultData.mErrorMsg);
                        }
                        return;
                    }

                    // 将标志位修改为非第一次获取
                    mGetDataEnable = false;

                    otherData.mErrorMsg = mResultData.mErrorMsg;
                    otherData.isUpToRefresh = isUpToRefresh;
                    
                    String mLatestTime = null;       // 本地数据最新动态的时间
                    List<MemberDynamicUtil.MemberDynamicData> allList = new ArrayList<MemberDynamicUtil.MemberDynamicData>();
                    List<String> allIdList = new ArrayList<String>();
                  
                    // 获取最新首条数据发表时间
                    if (mData.getmAllData().size() > 0) {
                        // The time of the current first item is read before a refresh clears the
                        // list, so new items are counted against what was shown before.
                        mLatestTime = mData.getmAllData().get(0).dynamicTime;
                    }
                    
                    int size = mResultData.dynamicDatas.size();
                    for (int i = 0; i < size; i++) {

                        MemberDynamicUtil.MemberDynamicData data = mResultData.dynamicDatas.get(i);

                        if (!isUpToRefresh) { // 加载更多
                            // When loading more, items with an empty id or an id already stored
                            // are skipped. The check is only against stored ids, so a repeat
                            // inside the same batch is kept.
                            if (EvStringUtil.isEmpty(data.dynamicId) || isExist(data.dynamicId)) {
                                continue;
                            } 
                        }
                        String curTime = data.dynamicTime;       // 当前动态发表时间
                        // With no stored items, cmp stays at Integer.MAX_VALUE and every item
                        // counts: a first load of 20 items on an empty list gives newestNum 20.
                        // Otherwise an item is counted when compareTime2 against the stored first
                        // item's time is positive.
                        int cmp = Integer.MAX_VALUE;
                        // 上拉刷新时生成最新动态数量
                        if (mLatestTime != null) {
                            cmp = EvTimeUtil.compareTime2(curTime, mLatestTime);
                        }
                        if (cmp > 0) {
                            otherData.newestNum++;
                        }
                        allList.add(data);
                        allIdList.add(data.dynamicId);
                    }

                    // A refresh replaces the whole list with this page of results, while load more
                    // appends after the existing items.
                    if (isUpToRefresh) {
                        mData.getmAllData().clear();
                        mData.getmIdList().clear();
                    }

                    mData.getmAllData().addAll(allList);
                    mData.getmIdList().addAll(allIdList);
                    mData.setHasData(true);

                    // 数据请求结束，将列表中的数据返回UI层进行绘制
                    if (mFinishListener != null) {
                        mFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, otherData);
                    }

                }
                else {
                    if (mFinishListener != null) {
                        mFinishListener.onFinish(CustomListeners.ModelResultType.Result_Fail, "刷新失败");
                    }
                }
            }
        };

        // 发送数据请求
        FriendDynamicOperation.getInstance().start(operationParam, obs);
    }
    
    /**
     * Linear search of the stored id list; an empty id never counts as present.
     */
    private boolean isExist(String aId) {
        if (EvStringUtil.isEmpty(aId))
            return false;
        
        if (mData.getmIdList().contains(aId)) { 
            return true;
        }
        return false;
    }

    // 停止网络请求
    public void stopOperation() {
        // Clearing mLoading here lets update start a new request right after a cancel, as the
        // page's onPause and requestSingerList rely on.
        mLoading = false;
        FriendDynamicOperation.getInstance().stop(mRequestTag);
    }

    /**
     * Returns true only when a request was sent. It returns false if one is already loading, if
     * Update_FirstRequest comes after data has loaded, or for any other update type.
     */
    public boolean update(CustomListeners.ModelUpdateType aUpdateType, boolean aIsRefresh, boolean hasNewDynamic) {
        boolean bUpdate = false;

        // 是否正在加载网络数据
        if (!isLoading()) {
            int startPos = 0;
            int requestNum = DEFAULT_REQUEST_NUM;

            // Stored before the switch, so it changes even when the switch then returns without
            // sending a request.
            isUpToRefresh = aIsRefresh;

            switch (aUpdateType) {
                case Update_FirstPageNewest:
                    startPos = 0;
                    break;
                case Update_FirstRequest:
                    // 已获取过数据则不再重刷页面
                    if (!mGetDataEnable) {
                        return bUpdate;
                    }
                    startPos = 0;
                    break;
                // 加载更多
                case Update_NextPage: {
                    // Load more starts after what is stored: with 40 items, the next request
                    // begins at position 40.
                    startPos = mData.getmAllData().size();
                    break;
                }
                default:
                    return bUpdate;
            }

            // 请求网络数据
            requestSingerList(startPos, requestNum, hasNewDynamic);
            // 置请求标志为true
            bUpdate = true;
        }

        return bUpdate;
    }
}
