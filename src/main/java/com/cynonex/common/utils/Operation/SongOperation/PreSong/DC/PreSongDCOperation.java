/*
 * Fetches a page of pre-selected songs through DataProxy. onStart builds a RequestParam tagged
 * with the command ID and carrying the operation param as mUserInfo. A shared listener is
 * registered when the first operation starts and removed when the last one stops. It matches
 * replies by that ID, turns each into a PreSongOperationResult and passes it to notifyFinish for
 * the param that asked.
 */
package com.cynonex.common.utils.Operation.SongOperation.PreSong.DC;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.Operation.SongOperation.PreSong.PreSongOperation;

/**
 * @class describe 获取预点列表
 *
 */
public class PreSongDCOperation extends PreSongOperation {

	private static final String mCmdId = "D304";
	
	private IDataListener m_dataListener = new IDataListener() {
		
		/* (non-Javadoc)
		 * @see com.cynonex.common.Interfaces.IDataListener#onDataEvent(int, com.cynonex.common.net.ResultPacket)
		 */
		@Override
		public void onDataEvent(int nEvent, ResultPacket recvInfo) {
			// Replies for other commands reach this same listener, so anything not carrying this
			// ID is ignored.
			if (recvInfo == null || !recvInfo.mMsgID.equals(mCmdId)){
				return;
			}
			// mUserInfo is the param stored by onStart; a reply without it cannot be matched to an
			// operation and is dropped without notifying anyone.
			EvOperationParam param = (EvOperationParam)recvInfo.mUserInfo;
			if (param != null){
				PreSongOperationResult result = (PreSongOperationResult) onCreateResult();
				result.mErrorCode = recvInfo.mErrorCode;
				result.mErrorMsg = recvInfo.mErrorMsg;
				if (nEvent != 0){
					// 请求错误
					result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
				} else {
					// 请求成功
					result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
					String tmpStr = null;
					// 获取总数
					tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
					// Falls back to the "total" attribute when "totalnum" is absent; if both are
					// missing or empty, mTotalNum stays 0, and a non-numeric value makes
					// Integer.valueOf throw.
					if (tmpStr == null){
						tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
					}
					if (tmpStr != null && tmpStr.length() > 0){
						result.mTotalNum = Integer.valueOf(tmpStr);
					}
					// 获取起始位置
					tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("startpos");
					if (tmpStr != null && tmpStr.length() > 0){
						result.mStartPos = Integer.valueOf(tmpStr);
					}
					// 获取数据列表
					result.mResultList = recvInfo.mXmlInfo.getRecordList();
				}
				notifyFinish(param, result);
			}
		}
	};
	
	@Override
	protected void onStart(EvOperationParam param,
			EvOperationObserver observer, boolean isDuplicatedOperation) {
		super.onStart(param, observer, isDuplicatedOperation);
		
		PreSongOperationParam tmpParam = (PreSongOperationParam)param;
		RequestParam requestParam = new RequestParam();
		
		requestParam.mMsgID = mCmdId;
		requestParam.mUserInfo = param;
        requestParam.exMsg = tmpParam.exMsg;
        
		// 参数
		requestParam.mRequestMap.put("customerid", tmpParam.customId);
		// startPos is zero-based in the param but sent one-based, so startPos 0 goes out as "1";
		// the startpos read back from the reply is stored without subtracting one.
		requestParam.mRequestMap.put("startpos", String.valueOf(tmpParam.startPos + 1));
		requestParam.mRequestMap.put("requestnum", String.valueOf(tmpParam.requestNum));

		DataProxy.getInstance().requestData(requestParam);
	}
	
	@Override
	protected void onStartFirstOperation() {
		super.onStartFirstOperation();

		DataProxy.getInstance().addDataEventListener(m_dataListener);
	}
	
	@Override
	protected void onStopLastOperation() {
		// The listener is removed before super runs, the reverse of onStartFirstOperation, which
		// registers it after super.
		DataProxy.getInstance().removeDataEventListener(m_dataListener);
		super.onStopLastOperation();
	}
}
