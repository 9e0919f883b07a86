/*
 * Loads pages of singers into a shared SingerListData through the SingerOperation singleton.
 * update chooses the start position from the update type and calls requestSingerList. That method
 * stops the request under the old tag, starts a new one under a fresh tag and marks the model as
 * loading. The finish callback clears old records when a first-page request asked for it, appends
 * the results, sets the total and reports success or failure to the finish listener. The flags are
 * shared between update and the callback.
 */
package com.cynonex.MobileKTV.PickSong.Singer;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.Operation.SingerOperation.SingerOperation;
import com.cynonex.common.Operation.SingerOperation.SingerOperationObserver;
import com.cynonex.common.Operation.SingerOperation.SingerOperationParam;
import com.cynonex.common.Operation.SingerOperation.SingerOperationResult;
import com.cynonex.common.data.AppData;
import com.cynonex.common.data.SingerInfo;

import java.util.ArrayList;

public class SingerListModel {
	private static final String TAG = "SingerModel";
	private static final int DEFAULT_REQUEST_NUM = 20; // 默认请求条数

	private SingerListData mData = null; // 列表数据

	/**
	 * Also set in the constructor, so stopOperation has a tag to stop even before any request has
	 * been made.
	 */
	private String mRequestTag = null; // 每个操作唯一标识，用以停止操作
	private CustomListeners.IUpdateFinishListener mFinishListener = null; // 完毕监听

	private boolean mGetDataEnable = true; // 是否可尝试获取数据
	private boolean mClearEnable = false; // 收到数据时否可清掉旧的
	private boolean mLoading = false; // 表明当前正在载入数据

	public SingerListModel(SingerListData data) {
		this.mData = data;
		this.mRequestTag = TAG + System.currentTimeMillis();

	}

	public void setFinishListener(CustomListeners.IUpdateFinishListener finishListener) {
		this.mFinishListener = finishListener;
	}

	/**
	 * 是否还可尝试获取数据
	 * 
	 * @return true：可获取
	 */
	public boolean isFirstLoad() {
		// Stays true until the first successful response, so it reports whether no data has been
		// received yet.
		return mGetDataEnable;
	}

	/**
	 * 当前是否正处于载入数据状态
	 * 
	 * @return
	 */
	public boolean isLoading() {
		return mLoading;
	}

	/**
	 * 请求歌手数据
	 * 
	 * @param startPos
	 *            开始位置
	 * @param requestNum
	 *            请求条数
	 */
	private void requestSingerList(int startPos, int requestNum) {
		// Stops the earlier request under its old tag before starting a new one, so only the
		// newest request runs.
		this.stopOperation();
		this.mRequestTag = TAG + System.currentTimeMillis();

		AppData.RequestSingerParam requestParam = new AppData.RequestSingerParam();

		requestParam.typeId = this.mData.getSingerTypeId();
		requestParam.letterIndex = this.mData.getLetterIndex();
		requestParam.startPos = startPos;
		requestParam.requestNum = requestNum;
		requestParam.enableCacheData = true;
		// Cached responses are allowed, with a cache duration of 86400 (3600 * 24).
		requestParam.cacheDuration = 3600 * 24L;

		SingerOperationParam param = new SingerOperationParam();
		param.mRequestParam = requestParam;
		param.mType = SingerOperationParam.SingerRequestType.SingerRequestType_D324;

		SingerOperationObserver obs = new SingerOperationObserver();
		obs.setOwner(this.mRequestTag);
		obs.onFinishListener = new EvOperation.EvOperationEventListener() {
			@Override
			public void onEvent(EvOperation.EvOperationData operationData) {
				mLoading = false;

				// Clearing waits for the response so the old list stays visible while loading. It
				// runs before the result is checked, so a failed refresh still empties the list.
				if (mClearEnable) {
					mClearEnable = false;
					mData.datas.clear();
				}

				SingerOperationResult res =
						(SingerOperationResult) operationData.result;
				if (res.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success
						&& res.mSingerInfoList != null) { // 请求成功
					mData.setPicUrlHead(res.mPicUrlHead); // 图片地址头
					// Set only on success, so after a failed first load Update_FirstRequest can
					// try again.
					mGetDataEnable = false;
					EvLog.i(TAG, "size=" + res.mSingerInfoList.size()
							+ ",total=" + res.mTotalNum);
					ArrayList<SingerInfo> tmpList = res.mSingerInfoList;
					for (int i = 0; i < tmpList.size(); i++) {
						mData.datas.add(tmpList.get(i));
					}

					if (res.mSingerInfoList.size() < DEFAULT_REQUEST_NUM) {//当返回条数小于默认请求条数时，说明后台没有下一页了
						mData.total = mData.size();
					} else {
						// A full page means more may follow, so the server's total is used; e.g.
						// 20 returned with a total of 57 keeps paging until 57 are loaded.
						mData.total = res.mTotalNum;
					}

					if (mFinishListener != null) {
						mFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, null);
					}
				} else {
					if (mFinishListener != null) {
						String errorMsg = res.mErrorMsg;
						mFinishListener.onFinish(CustomListeners.ModelResultType.Result_Fail, errorMsg);
					}
				}
			}
		};
		// Set before the request starts; cleared by the finish callback or by stopOperation.
		this.mLoading = true;
		SingerOperation.getInstance().start(param, obs);
	}

	/**
	 * 停止后台数据请求
	 */
	public void stopOperation() {
		this.mLoading = false;
		SingerOperation.getInstance().stop(this.mRequestTag);
	}

	/**
	 * 刷新数据
	 * 
	 * @param type
	 *            刷新类型
	 * @return 是否可以刷新 true：可以刷新
	 */
	public boolean update(CustomListeners.ModelUpdateType type) {
		// Every request asks for DEFAULT_REQUEST_NUM records; only the start position depends on
		// the type.
		int startPos = 0, requestNum = DEFAULT_REQUEST_NUM;
		switch (type) {
			// Always reloads from position 0 and replaces the list when the response arrives.
			case Update_FirstPageNewest:
				this.mClearEnable = true;
				startPos = 0;
				break;

			case Update_NextPage: // 刷新下页
				// The next page starts at the count already loaded, e.g. with 40 loaded the
				// request starts at 40.
				startPos = this.mData.size();
				break;

			case Update_FirstRequest: // 第一次请求
				// Returns false without a request once a first load has succeeded.
				if (!this.mGetDataEnable) {
					return false;
				}
				this.mClearEnable = true;
				startPos = 0;
				break;

			default:
				// Unhandled types return true without starting any request.
				return true;
		}

		this.requestSingerList(startPos, requestNum);

		return true;
	}
}
