/*
 * Fetches a user's collected songs from the server through DataProxy using message ID D312.
 * onStart turns the param into a RequestParam and sends it, attaching the param itself as
 * mUserInfo. The shared listener is registered when the first operation starts and removed when
 * the last stops. It picks out D312 replies, reads that param back and calls notifyFinish with a
 * filled CollectSongOperationResult; a reply carrying no param is dropped.
 */
package com.cynonex.common.utils.Operation.SongOperation.CollectSong.DC;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.Operation.SongOperation.CollectSong.CollectSongOperation;

/**
 * 处理协议交互的消息
 * 
 */
public class CollectSongDCOperation extends CollectSongOperation{
	private static final String mCmdId = "D312"; /*服务ID*/
	
	/**
	 * DataEvent监听接口
	 */
	private IDataListener m_dataListener = new IDataListener(){

		@Override
		public void onDataEvent(int nEvent, ResultPacket recvInfo) {
    		// Null packets and replies to other message IDs are ignored.
    		if(recvInfo == null || !recvInfo.mMsgID.equals(mCmdId)) return;
    		
    		EvOperationParam param = (EvOperationParam)recvInfo.mUserInfo;
    		if(param == null) return;
    		
   			CollectSongOperationResult result = (CollectSongOperationResult)onCreateResult();
        	result.mErrorCode = recvInfo.mErrorCode;
        	result.mErrorMsg = recvInfo.mErrorMsg;
        	
        	// Any non-zero event code marks the result Failed and skips parsing, leaving mTotalNum
        	// at 0 and mResultList null.
        	if(nEvent != 0) {
        		result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
        	}
        	else {
        		result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
        		 
        		String tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
        		if (null == tmpStr) {
        			// 没有 totalnum 字段时改读 total 字段
        			tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
        		}
        		// An absent or empty count leaves mTotalNum at 0; text such as "35" becomes 35,
        		// while non-numeric text makes Integer.valueOf throw.
        		if (null != tmpStr && tmpStr.length() > 0) { 
        			result.mTotalNum = Integer.valueOf(tmpStr);
        		}

       			result.mResultList = recvInfo.mXmlInfo.getRecordList();
        	}
        
        	notifyFinish(param, result);
		}
	};
	
	@Override
	protected void onStart(EvOperationParam param, EvOperationObserver observer,boolean bIsDistinct) {
		super.onStart(param, observer, bIsDistinct);
		
		CollectSongOperationParam tmpParam = (CollectSongOperationParam)param;

		// 收藏歌曲请求参数
		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = mCmdId;
		requestParam.mUserInfo = param;
		requestParam.exMsg = tmpParam.exMsg;
		requestParam.mRequestMap.put("customerid", tmpParam.customId);
		requestParam.mRequestMap.put("collectiontypeid", tmpParam.collectionTypeId);
		// The param's start position is zero-based and the request field one-based: startPos 0 is
		// sent as "1", startPos 20 as "21".
		requestParam.mRequestMap.put("startpos", String.valueOf(tmpParam.startPos + 1));
		requestParam.mRequestMap.put("requestnum", String.valueOf(tmpParam.requestNum));
		
		DataProxy.getInstance().requestData(requestParam);
	}
	
	@Override
	protected void onStartFirstOperation() {
		super.onStartFirstOperation();
		
		DataProxy.getInstance().addDataEventListener(m_dataListener, mCmdId);
	}
	
	@Override
	protected void onStopLastOperation() {
		DataProxy.getInstance().removeDataEventListener(m_dataListener);
		
		super.onStopLastOperation();
	}
}
