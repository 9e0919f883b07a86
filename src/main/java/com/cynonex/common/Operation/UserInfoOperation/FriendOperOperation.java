/*
 * Sends a friend action (friend id, operation type and free text) to the data proxy as message
 * "P104" and reports the outcome through notifyFinish. The caller's FriendOperParam rides on the
 * request as mUserInfo and comes back on the reply. The listener, attached when the first
 * operation starts and detached when the last stops, uses it to address the result. Success also
 * yields the reply body's "value" attribute.
 */
package com.cynonex.common.Operation.UserInfoOperation;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

/**
 * desc:好友操作
 */
public class FriendOperOperation extends EvOperation {
	private static FriendOperOperation mInstance = null;
	private static final String TAG = "FriendLog";

	public static FriendOperOperation getInstance() {
		if (mInstance == null) {
			mInstance = new FriendOperOperation();
		}
		return mInstance;
	}

	/**
	 * 输入参数
	 */
	public static class FriendOperParam extends EvOperationParam {
		public String friendId = null;
		public String operType = null;
		public String content = null;
	}

	/**
	 * 返回结果
	 */
	public static class FriendOperResult extends EvOperationResult {
		public int errorCode = 0;
		public String errorMsg = null;
		public Object exMsg = null;
		public String value = null ;
	}

	@Override
	protected void onStart(EvOperationData operationData) {
		super.onStart(operationData);

		// 拿入参
		FriendOperParam param = (FriendOperParam) operationData.param;

		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = "P104";
		requestParam.mRequestMap.put("friendid", param.friendId);
		requestParam.mRequestMap.put("opertype", param.operType);
		requestParam.mRequestMap.put("content", param.content);

		// Logs the three request values at warning level under the "FriendLog" tag before sending.
		EvLog.w(TAG, "friendid:" + param.friendId + ",opertYpe:"
				+ param.operType + ",content:" + param.content);

		requestParam.mUserInfo = param;
		DataProxy.getInstance().requestData(requestParam);
	}

	@Override
	protected void onStartFirstOperation() {
		super.onStartFirstOperation();
		// No message id is given at registration, so the listener itself filters replies by
		// "P104".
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
			if (recvInfo.mMsgID.equals("P104")) {
				EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;
				if (param == null) {
					return;
				}
				FriendOperResult result = (FriendOperResult) createResult();
				result.exMsg = recvInfo.mExObject;
				result.errorMsg = recvInfo.mErrorMsg;
				// Unlike the Special operations, errorCode holds the nErrorCode argument rather
				// than the packet's own error code.
				result.errorCode = nErrorCode;
				if (nErrorCode != 0) {
					result.resultType = EvOperationResult.EvOperationResultType.Failed;
					EvLog.w(TAG, "faile" + nErrorCode + ",Msg:"+recvInfo.mErrorMsg);
				} else {
					result.resultType = EvOperationResult.EvOperationResultType.Success;
					// Read only on success; on failure value keeps its null default.
					result.value = recvInfo.mXmlInfo.getBodyAttribute("value");

					EvLog.w(TAG, " opertyp>success:");
				}
				notifyFinish(param, result);
			}
		}
	};

}
