/*
 * Fetches details for one MV from the server with message E436 and turns the reply into an MVData
 * result. onStart sends the room binding code and video id, and attaches the request param as
 * mUserInfo and the id as exMsg. One shared listener is registered in onStartFirstOperation and
 * removed in onStopLastOperation. It keeps only E436 replies whose mUserInfo is an
 * MVInfoOperationParam and whose mExObject equals that param's mvId. It then builds a Failed or
 * Success result and hands it to notifyFinish with the original param.
 */
package com.cynonex.MobileKTV.Stb;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.MV.MVData;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

public class MVInfoOperation extends EvOperation { 
	
	private static final String CMDID = "E436";
	
	/**
	 * 获取MV操作结构
	 */
	public static class MVInfoOperationParam extends EvOperationParam {
        public String mvId = null;
        
	}
	
	/**
	 * 操作结果结构
	 */
	public static class MVInfoOperationResult extends EvOperationResult {
		public MVData data	= null;
		public int errorCode = 0;
		public String errorMsg = null;
	}
	
	private static MVInfoOperation mInstance = null;
	
	/**
	 * Creates the single instance on first call. There is no locking, so the first call should
	 * come from one thread.
	 */
	public static MVInfoOperation getInstance() {
		if ( mInstance == null ) {
			mInstance = new MVInfoOperation();
		}
		
		return mInstance;
	}
	
	
	@Override
	protected void onStartFirstOperation() {
		super.onStartFirstOperation();
		
		// Registers before any request is sent so that E436 replies reaching DataProxy can be
		// delivered to this operation.
		DataProxy.getInstance().addDataEventListener(mDataListener, CMDID);
	}
	
	@Override
	protected void onStopLastOperation() {
		DataProxy.getInstance().removeDataEventListener(mDataListener);
		
		super.onStopLastOperation();
	}
	
	@Override
	protected void onStart( EvOperationData operationData  ) { 
		super.onStart(operationData);
		// The caller must pass an MVInfoOperationParam, or this cast throws ClassCastException.
		MVInfoOperationParam param = (MVInfoOperationParam)operationData.param; 
		
		//发包获取	
		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = CMDID;
		requestParam.mRequestMap.put("roombindingcode", EvAppState.getInstance().getStbState().getRoomBindCode() );
		requestParam.mRequestMap.put("videoid", param.mvId );
		
		requestParam.exMsg = param.mvId;
		requestParam.mUserInfo = param;
		DataProxy.getInstance().requestData(requestParam);
	}
	
	private IDataListener mDataListener = new IDataListener() {
		
		@Override
		public void onDataEvent(int nErrorCode, final ResultPacket recvInfo) {
			// Drops any reply without both mExObject and a param of this type, so replies from
			// other requests using E436 are never cast.
			if ( recvInfo.mMsgID.equals( CMDID ) && recvInfo.mExObject != null && recvInfo.mUserInfo != null && recvInfo.mUserInfo instanceof MVInfoOperationParam ) {
				MVInfoOperationParam param = (MVInfoOperationParam)recvInfo.mUserInfo;
				
				// Ignores a reply whose echoed id differs from this param's mvId, such as an
				// answer to an earlier request for another video.
				if ( !recvInfo.mExObject.equals(param.mvId) ) {
					return;
				}
				
				// The cast relies on createResult returning this class's result type.
				MVInfoOperationResult result = (MVInfoOperationResult)createResult();
				result.errorCode = nErrorCode;
				result.errorMsg = recvInfo.mErrorMsg;
				// Any nonzero code marks the result Failed and leaves data null. The code and
				// message are kept for the caller.
				if ( nErrorCode != 0 ) {

					result.resultType = EvOperationResult.EvOperationResultType.Failed;
				} else {
					result.resultType = EvOperationResult.EvOperationResultType.Success;
					
					result.data = new MVData();
					result.data.remoteId = param.mvId;
					
					result.data.name = recvInfo.mXmlInfo.getBodyAttribute("videoname");						//视频名称
					result.data.duration = EvStringUtil.toInt( recvInfo.mXmlInfo.getBodyAttribute("videoduration") );	//视频时长
					result.data.remotePath = recvInfo.mXmlInfo.getBodyAttribute("videourl");					//远程文件
					result.data.fileSize = EvStringUtil.toLong( recvInfo.mXmlInfo.getBodyAttribute("videofilesize") );	//文件大小
				}
				
				notifyFinish((EvOperationParam)recvInfo.mUserInfo, result );
			}
		}
	};
    
}
