/*
 * Sends the D304 paged query for one customer and turns the reply into a PreSongOperationResult.
 * onStart builds the request and hands it to DataProxy, putting the caller's param into mUserInfo.
 * The proxy returns that param with the reply. m_dataListener is added in onStartFirstOperation
 * and removed in onStopLastOperation. It gets every proxy event, keeps only D304 replies, fills
 * the result from the reply's records attributes and passes it to notifyFinish with the original
 * param.
 */
package com.cynonex.common.Operation.SongOperation.PreSong.DC;

import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Operation.SongOperation.PreSong.PreSongOperation;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

public class PreSongDCOperation extends PreSongOperation {
	
	/**
	 * Every incoming packet's mMsgID is compared with this id, so only replies to this command are
	 * handled.
	 */
	private static final String mCmdId = "D304";

	@Override
	protected void onStart(final EvOperationData operationData) {
		super.onStart(operationData);
		
		PreSongOperationParam tmpParam = (PreSongOperationParam) operationData.param;
		// 构造请求包
		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = mCmdId;
		// The param goes out as mUserInfo and comes back on the reply, which is how the listener
		// knows which operation to finish.
		requestParam.mUserInfo = tmpParam;
		requestParam.exMsg = tmpParam.exMsg;
		requestParam.mRequestMap.put("customerid", tmpParam.customId);
		
		// 请求起始位置从1开始
		requestParam.mRequestMap.put("startpos", String.valueOf(tmpParam.startPos + 1));
		requestParam.mRequestMap.put("requestnum", String.valueOf(tmpParam.requestNum));
				
		// Nothing is returned here; the reply arrives later through m_dataListener.
		DataProxy.getInstance().requestData(requestParam);
	}

	
	@Override
	protected void onStartFirstOperation() {
		super.onStartFirstOperation();
		
		// 添加数据监听事件
		DataProxy.getInstance().addDataEventListener(m_dataListener);
	}
	
	@Override
	protected void onStopLastOperation() {
		// 移除数据监听事件
		DataProxy.getInstance().removeDataEventListener(m_dataListener);

		super.onStopLastOperation();
	}
	
    /**
     * This listener is registered with no message filter, so it sees every packet and filters on
     * mCmdId itself.
     */
    private IDataListener m_dataListener = new IDataListener() {

		@Override
		public void onDataEvent(int nEvent, ResultPacket recvInfo) {
			// 判断有效性
			if (recvInfo == null || !recvInfo.mMsgID.equals(mCmdId)) {
				return;
			}
			
			EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;
			// A reply without the original param is dropped, because notifyFinish has nothing to
			// attach the result to.
			if (param == null) {
				return;
			}
			
			PreSongOperationResult result = (PreSongOperationResult) createResult();
			result.mErrorCode = recvInfo.mErrorCode;
			result.mErrorMsg = recvInfo.mErrorMsg;
			// The error code and message are copied in both branches; only nEvent decides between
			// Failed and Success.
			if (nEvent != 0) {
				// 同步报错
				result.resultType = EvOperationResult.EvOperationResultType.Failed;
			} else {
				// 同步成功
				result.resultType = EvOperationResult.EvOperationResultType.Success;
				// 存储结果
				String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
				// If the reply has no "totalnum" attribute, the "total" attribute is used instead.
				if (tmpStr == null) {
					tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
				}
				// If the attribute is missing or empty, mTotalNum stays at its default of 0.
				if (tmpStr != null && tmpStr.length() > 0) {
					result.mTotalNum = Integer.valueOf(tmpStr);
				}
				tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("startpos");
				if (tmpStr != null && tmpStr.length() > 0) {
					// The server's start position is stored as received, with no one subtracted,
					// so it may not match the 0-based value the caller sent.
					result.mStartPos = Integer.valueOf(tmpStr);
				}
				result.mResultList = recvInfo.mXmlInfo.getRecordList();
			}
			
			// 通知操作完成
			notifyFinish(param, result);
		}
    };
}
