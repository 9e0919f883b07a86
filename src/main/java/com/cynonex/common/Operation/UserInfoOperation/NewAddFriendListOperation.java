/*
 * Fetches one page of newly added friends for a customer with message "P102" and returns each
 * record as a UserExInfo in NewAddFriendListResult. onStart sends the customer id plus the page
 * start and size from the param, and attaches the param to the request. The listener, attached at
 * first start and removed at last stop, matches replies by id and rebuilds the list. It then
 * passes the param and result to notifyFinish.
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
 * desc:获取新添好友列表
 */
public class NewAddFriendListOperation extends EvOperation {

	private static NewAddFriendListOperation mInstance = null;
	private static final String TAG = "FriendLog";

	public static NewAddFriendListOperation getInstance() {
		if (mInstance == null) {
			mInstance = new NewAddFriendListOperation();
		}
		return mInstance;
	}

	/**
	 * 输入参数
	 */
	public static class NewAddFriendListParam extends EvOperationParam {
		public String customId = null;
		public int startPos = 0;
		public int requestNum = 0;
	}

	/**
	 * 返回结果
	 */
	public static class NewAddFriendListResult extends EvOperationResult {
		public int errorCode = 0;
		public String errorMsg = null;
		public Object exMsg = null;

		/**
		 * Final and created with the result, so a failed reply still gives callers an empty list
		 * to iterate.
		 */
		public final ArrayList<UserExInfo> results = new ArrayList<UserExInfo>();
	}

	@Override
	protected void onStart(EvOperationData operationData) {
		super.onStart(operationData);

		// 拿入参
		NewAddFriendListParam param = (NewAddFriendListParam) operationData.param;
		
		
		EvLog.w(TAG, "id:"+param.customId+">startPos:"+param.startPos+">num:"+param.requestNum);

		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = "P102";
		requestParam.mRequestMap.put("customerid", param.customId);
		// Both paging ints are sent as decimal strings: startPos 0 with requestNum 20 sends "0"
		// and "20", and the defaults send "0" for both.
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
			if (recvInfo.mMsgID.equals("P102")) {
				EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;
				if (param == null) {
					return;
				}
				NewAddFriendListResult result = (NewAddFriendListResult) createResult();
				result.exMsg = recvInfo.mExObject;
				result.errorMsg = recvInfo.mErrorMsg;
				result.errorCode = nErrorCode;
				if (nErrorCode != 0) {
					result.resultType = EvOperationResult.EvOperationResultType.Failed;
					EvLog.w(TAG, "faile:"+nErrorCode+">errorMsg:"+recvInfo.mErrorMsg);

				} else {
					result.resultType = EvOperationResult.EvOperationResultType.Success;
					// The loop walks the records by index, so results keep the order of the reply.
					ArrayList<Map<String, String>> records = recvInfo.mXmlInfo
							.getRecordList();
					int len = records.size();
					EvLog.w(TAG, "success:"+len);
					for (int i = 0; i < len; i++) {
						UserExInfo info = new UserExInfo();
						Map<String, String> temp = records.get(i);
						// Each record fills userId, content, isNew and isAdd from keys id,
						// content, isnew and isadd, kept as strings; source and the notice fields
						// stay null.
						info.userId = temp.get("id");
						info.content = temp.get("content");
						info.isNew = temp.get("isnew");
						info.isAdd = temp.get("isadd");
						result.results.add(info);
					}

				}
				// Logged on both paths just before the result is delivered.
				EvLog.w(TAG, "new Add");

				
				notifyFinish(param, result);
			}
		}
	};

}
