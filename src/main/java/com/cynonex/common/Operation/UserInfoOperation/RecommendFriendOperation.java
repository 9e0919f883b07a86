/*
 * Fetches a page of recommended friends with message "P108", sending only the page start and size,
 * and returns each record as a UserExInfo carrying an id and a source. As with the other friend
 * operations, the param is attached to the request and read back from the reply. The listener,
 * registered from first start to last stop, passes it with the result to notifyFinish.
 */
package com.cynonex.common.Operation.UserInfoOperation;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.ArrayList;
import java.util.Map;

/**
 * desc:获取推荐好友列表
 */
public class RecommendFriendOperation extends EvOperation {

	private static RecommendFriendOperation mInstance = null;
	private static final String TAG = "FriendLog";

	public static RecommendFriendOperation getInstance() {
		if (mInstance == null) {
			mInstance = new RecommendFriendOperation();
		}
		return mInstance;
	}

	/**
	 * 输入参数
	 */
	public static class RecommendFriendParam extends EvOperationParam {
		/**
		 * Sent as decimal strings; no customer id is part of this request, unlike the new-friend
		 * list.
		 */
		public int startPos = 0;
		public int requestNum = 0;
	}

	/**
	 * 返回结果
	 */
	public static class RecommendFriendResult extends EvOperationResult {
		public int errorCode = 0;
		public String errorMsg = null;
		public Object exMsg = null;

		/**
		 * Created with the result and never replaced, so failure leaves it empty rather than null.
		 */
		public ArrayList<UserExInfo>  results= new ArrayList<UserExInfo>();
	}

	@Override
	protected void onStart(EvOperationData operationData) {
		super.onStart(operationData);

		// 拿入参
		RecommendFriendParam param = (RecommendFriendParam) operationData.param;

		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = "P108";
		requestParam.mRequestMap.put("startpos", String.valueOf(param.startPos));
		requestParam.mRequestMap.put("requestnum",
				String.valueOf(param.requestNum));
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
			if (recvInfo.mMsgID.equals("P108")) {
				// A reply whose mUserInfo is null is dropped, so no result is delivered for it.
				EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;
				if (param == null) {
					return;
				}
				RecommendFriendResult result = (RecommendFriendResult) createResult();
				result.exMsg = recvInfo.mExObject;
				result.errorMsg = recvInfo.mErrorMsg;
				result.errorCode = nErrorCode;
				// Failure sets only the error fields and the Failed type; the records of a failed
				// reply are not read.
				if (nErrorCode != 0) {
					result.resultType = EvOperationResult.EvOperationResultType.Failed;
					EvLog.w(TAG, "faile");
				} else {
					result.resultType = EvOperationResult.EvOperationResultType.Success;
					EvLog.w(TAG, " opertyp>success:");
					ArrayList<Map<String, String>> records = recvInfo.mXmlInfo
							.getRecordList();
					int len = records.size();
					EvLog.w(TAG, "success:"+len);
					for (int i = 0; i < len; i++) {
						UserExInfo info = new UserExInfo();
						Map<String, String> temp = records.get(i);
						// Only id and source are read; content, isNew, isAdd and the notice fields
						// of each UserExInfo stay null.
						info.userId = temp.get("id");
						info.source = temp.get("source");
						result.results.add(info);
					}

				}
				notifyFinish(param, result);
			}
		}
	};

}
