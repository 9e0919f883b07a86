/*
 * Asks the data proxy, under message "P106", how many friends were newly added for a customer, and
 * returns that count as a string in NewAddFriendCountResult. onStart sends only customId and tags
 * the request with the param, so the listener can return it with the result through notifyFinish.
 * The listener is attached when the first operation starts and removed when the last stops.
 */
package com.cynonex.common.Operation.UserInfoOperation;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

/**
 * desc:获取新添好友总数
 */
public class NewAddFriendCountOperation extends EvOperation {
	/**
	 * Public, unlike the other operations' instance fields, so code outside the class can read or
	 * replace the singleton directly.
	 */
	public static NewAddFriendCountOperation mInstance = null;
	private static final String TAG = "FriendLog";

	public static NewAddFriendCountOperation getInstance() {
		if (mInstance == null) {
			mInstance = new NewAddFriendCountOperation();
		}
		return mInstance;
	}

	/**
	 * 输入参数
	 */
	public static class NewAddFriendCountParam extends EvOperationParam {
		/**
		 * Only this field is sent; onStart does not read hasNewMsg or isCache.
		 */
		public String customId = null;
		public boolean hasNewMsg = false;
		public boolean isCache = false;
	}

	/**
	 * 返回结果
	 */
	public static class NewAddFriendCountResult extends EvOperationResult {
		public int errorCode = 0;
		public String errorMsg = null;
		public Object exMsg = null;

		/**
		 * Starts as "0" and stays so on failure; on success it is replaced by whatever
		 * getBodyAttribute returns for "total", even when that attribute is absent.
		 */
		public String total = "0";

	}

	@Override
	protected void onStart(EvOperationData operationData) {
		super.onStart(operationData);

		// 拿入参
		NewAddFriendCountParam param = (NewAddFriendCountParam) operationData.param;
		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = "P106";
		requestParam.mRequestMap.put("customerid", param.customId);
		requestParam.mUserInfo = param;
		DataProxy.getInstance().requestData(requestParam);
	}

	@Override
	protected void onStartFirstOperation() {
		super.onStartFirstOperation();
		DataProxy.getInstance().addDataEventListener(mDataListener);
	}

	@Override
	protected void onStopLastOperation() {
		DataProxy.getInstance().removeDataEventListener(mDataListener);
		super.onStopLastOperation();
	}

	/**
	 * 请求数据回包
	 */
	private IDataListener mDataListener = new IDataListener() {
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			if (recvInfo == null) {
				return;
			}
			// Replies with any other message id are ignored here.
			if (recvInfo.mMsgID.equals("P106")) {
				EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;
				if (param == null) {
					return;
				}
				NewAddFriendCountResult result = (NewAddFriendCountResult) createResult();
				result.exMsg = recvInfo.mExObject;
				result.errorMsg = recvInfo.mErrorMsg;
				result.errorCode = nErrorCode;
				if (nErrorCode != 0) {
					result.resultType = EvOperationResult.EvOperationResultType.Failed;
					EvLog.w(TAG, "faile");
				} else {
					result.resultType = EvOperationResult.EvOperationResultType.Success;
					String total = recvInfo.mXmlInfo.getBodyAttribute("total");
					EvLog.w(TAG, "total:" + total);

					result.total = total;

				}
				EvLog.w(TAG, "zheli");
				notifyFinish(param, result);
			}
		}
	};

}
