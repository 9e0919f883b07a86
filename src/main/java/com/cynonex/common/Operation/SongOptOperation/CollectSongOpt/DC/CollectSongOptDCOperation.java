/*
 * Sends a collect or uncollect request for one song through DataProxy under command D314 and turns
 * the reply into a CollectSongOptOperationResult. onStart builds the request map from the param.
 * The listener is added in onStartFirstOperation and removed in onStopLastOperation, so replies
 * are handled only between those calls. The param rides along as mUserInfo and comes back on the
 * ResultPacket, which is how the listener knows which started operation to finish.
 */
package com.cynonex.common.Operation.SongOptOperation.CollectSongOpt.DC;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

/**
 * @ingroup CollectSongOpt
 * @defgroup CollectSongOptOperation CollectSongOptOperation
 * @brief 收藏/取消歌曲操作
 */
public class CollectSongOptDCOperation extends CollectSongOptOperation
{
	private static final String mCmdId = "D314";

	@Override
	protected void onStart(EvOperationData operationData){
		super.onStart(operationData);
		CollectSongOptOperationParam tmpParam = (CollectSongOptOperationParam) operationData.param;

		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = mCmdId;
		requestParam.mUserInfo = tmpParam;
		requestParam.exMsg = tmpParam.exMsg;

		requestParam.mRequestMap.put("customerid", tmpParam.customId);
		// Add maps to opertype 0 and Del to 1; with None no opertype entry is put and the request
		// is still sent.
		switch (tmpParam.type)
		{
			case CollectOptType_Add:
				requestParam.mRequestMap.put("opertype", String.valueOf(0));
				break;

			case CollectOptType_Del:
				requestParam.mRequestMap.put("opertype", String.valueOf(1));
				break;

			default:
				break;
		}
		requestParam.mRequestMap.put("songid", tmpParam.songId);

		DataProxy.getInstance().requestData(requestParam);
	}

	@Override
	protected void onStartFirstOperation(){
		super.onStartFirstOperation();

		// Registered with mCmdId as a filter, so onDataEvent checks no message id itself, unlike
		// the PreSong listener.
		DataProxy.getInstance().addDataEventListener(m_dataListener, mCmdId);
	}

	@Override
	protected void onStopLastOperation(){
		DataProxy.getInstance().removeDataEventListener(m_dataListener);

		super.onStopLastOperation();
	}

	private IDataListener m_dataListener = new IDataListener() {

		@Override
		public void onDataEvent(int nEvent, ResultPacket recvInfo){
			if (recvInfo == null)
				return;

			// A reply whose mUserInfo is null cannot be matched to an operation and is dropped
			// without a result.
			EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;
			if (param == null)
				return;

			CollectSongOptOperationResult result =
					(CollectSongOptOperationResult) createResult();
			result.mErrorCode = recvInfo.mErrorCode;
			result.mErrorMsg = recvInfo.mErrorMsg;

			// 事件0表示请求成功
			switch (nEvent)
			{
				case 0:
					result.resultType = EvOperationResult.EvOperationResultType.Success;
					break;
				default:
					result.resultType = EvOperationResult.EvOperationResultType.Failed;
					break;
			}
			notifyFinish(param, result);
		}
	};
}
