/*
 * Fetches the sung or unsung song list through DataProxy. onStart picks one of two message IDs
 * from the param type and sends timestamp, startpos and num in mStbRecordsMap, with the param
 * itself as mUserInfo. A single listener is registered when the first operation starts and removed
 * when the last one stops. It accepts replies for either ID, builds a StbSongOperationResult
 * recording which ID answered, and hands it to notifyFinish for the param that asked.
 */
package com.cynonex.common.utils.Operation.SongOperation.StbSong.online;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.Operation.SongOperation.StbSong.StbSongOperation;

/**
 * @class describe 在线模式已点歌曲列表
 *
 */
public class StbSongOnlineOperation extends StbSongOperation {

	// DC注册的消息ID
	private static final String mCmdId_Sung = "E412";
	private static final String mCmdId_Unsung = "E402";
	
	private IDataListener m_dataListener = new IDataListener() {
		
		@Override
		public void onDataEvent(int nEvent, ResultPacket recvInfo) {
			if (recvInfo == null){
				EvLog.w("test","recvinfo is null");
				return;
			}
			// Both IDs share one listener, so replies to either request type are handled here, and
			// result.mCmdId tells observers which one came back.
			if (!recvInfo.mMsgID.equals(mCmdId_Sung) && !recvInfo.mMsgID.equals(mCmdId_Unsung)){
				EvLog.w("test","msgid invalid");
				return;
			}
			EvLog.w("test","msgid = " + recvInfo.mMsgID);
			
			EvOperationParam param = (EvOperationParam)recvInfo.mUserInfo;
			
			// Without the originating param the reply cannot be routed to an operation, so it is
			// logged and dropped.
			if (param == null){
				EvLog.w("test","param error");
				return;
			}
			
			StbSongOperationResult result = (StbSongOperationResult) onCreateResult();
			result.mErrorCode = recvInfo.mErrorCode;
			result.mErrorMsg = recvInfo.mErrorMsg;
			result.mCmdId = recvInfo.mMsgID;
				
			if (nEvent != 0){
				// 请求错误
				result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
			} else {
				// 请求成功
				result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
				
				String tmpStr = null;
							
				// 获取总数
				tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
				// Falls back to "total" when "totalnum" is absent; if both are missing or empty,
				// mTotalNum stays 0, and a non-numeric value makes Integer.valueOf throw.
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

                //获取是否允许下载歌曲
                tmpStr = recvInfo.mXmlInfo.getRecordsAttribute("downable");
                if (tmpStr != null && tmpStr.length() > 0){
                    // Only the exact value "1" enables downloads; any other value, or none, leaves
                    // mDownloadEnable false.
                    if (tmpStr.equals("1")){
                        result.mDownloadEnable = true;
                    }
                }

				// 获取时间戳
				result.mTimeStamp = recvInfo.mXmlInfo.getRecordsAttribute("timestamp");

				// 获取数据列表
				result.mResultList = recvInfo.mXmlInfo.getRecordList();
			}
			notifyFinish(param, result);
		}
	};

	
	@Override
	protected void onStart(EvOperationParam param, EvOperationObserver observer, boolean isDuplicatedOperation){
		super.onStart(param, observer, isDuplicatedOperation);
		
		StbSongOperationParam tmpParam = (StbSongOperationParam)param;
		RequestParam requestParam = new RequestParam();
		
		requestParam.mUserInfo = param;
		
		switch (tmpParam.type) {
		case StbSongType_Unsung:
			requestParam.mMsgID = mCmdId_Unsung;
			break;
		case StbSongType_Sung:
			requestParam.mMsgID = mCmdId_Sung;
			break;
		// For StbSongType_None no branch assigns mMsgID, so the request keeps whatever value
		// RequestParam holds.
		default:
			break;
		}
		
		requestParam.mStbRecordsMap.put("timestamp", tmpParam.timeStamp);
		// Unlike the pre-song request, startpos is sent unchanged, without adding one.
		requestParam.mStbRecordsMap.put("startpos", String.valueOf(tmpParam.startPos));
		requestParam.mStbRecordsMap.put("num", String.valueOf(tmpParam.requestNum));
		
		DataProxy.getInstance().requestData(requestParam);
	}
	
	@Override
	protected void onStartFirstOperation() {
		super.onStartFirstOperation();

		DataProxy.getInstance().addDataEventListener(m_dataListener);
	}
	
	@Override
	protected void onStopLastOperation() {
		// The listener is removed before super runs, the reverse of the order in
		// onStartFirstOperation.
		DataProxy.getInstance().removeDataEventListener(m_dataListener);
		super.onStopLastOperation();
	}
}
