/*
 * Adds, deletes or moves to the top one song in the requested-song list via DataProxy, using
 * command D306 for add and delete and D318 for top, then reports the reply as a
 * PreSongOptOperationResult. onStart sends the request with the param as mUserInfo. The listener
 * is added without a command filter in onStartFirstOperation and removed in onStopLastOperation,
 * and it keeps only replies whose id is one of those two commands. On success the reply's
 * selectednum attribute, when present, is handed back as the list size.
 */
package com.cynonex.common.Operation.SongOptOperation.PreSongOpt.DC;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Operation.SongOptOperation.PreSongOpt.PreSongOptOperation;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

/**
 * @ingroup PreSongOpt
 * @defgroup PreSongOptDCOperation PreSongOptDCOperation
 * @brief 已点歌曲操作
 */
public class PreSongOptDCOperation extends PreSongOptOperation
{
	private static final String mCmd_AddOrDel = "D306";
	private static final String mCmd_Top = "D318";

	@Override
	protected void onStart(EvOperationData operationData){
		super.onStart(operationData);
		PreSongOptOperationParam tmpParam = (PreSongOptOperationParam) operationData.param;

		RequestParam requestParam = new RequestParam();
		requestParam.mUserInfo = tmpParam;
		requestParam.exMsg = tmpParam.exMsg;

		requestParam.mRequestMap.put("customerid", tmpParam.customId);

		// Top always sends rank "1"; for None, mMsgID keeps RequestParam's default and neither
		// opertype nor rank is added.
		switch (tmpParam.type)
		{
			case PreSongOptType_Add:
				requestParam.mMsgID = mCmd_AddOrDel;
				requestParam.mRequestMap.put("opertype", String.valueOf(0));
				break;

			case PreSongOptType_Del:
				requestParam.mMsgID = mCmd_AddOrDel;
				requestParam.mRequestMap.put("opertype", String.valueOf(1));
				break;

			case PreSongOptType_Top:
				requestParam.mMsgID = mCmd_Top;
				requestParam.mRequestMap.put("rank", "1");
				break;

			default:
				break;
		}
		// operValue is sent as songid for every type.
		requestParam.mRequestMap.put("songid", tmpParam.operValue);

		DataProxy.getInstance().requestData(requestParam);
	}

	@Override
	protected void onStartFirstOperation(){
		super.onStartFirstOperation();

		DataProxy.getInstance().addDataEventListener(m_dataListener);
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
			// Because the listener was added without a command id, replies for other commands
			// reach it and are dropped here.
			if (!(recvInfo.mMsgID.equals(mCmd_AddOrDel) || recvInfo.mMsgID.equals(mCmd_Top)))
				return;
			EvOperationParam param = (EvOperationParam) recvInfo.mUserInfo;
			if (param == null)
				return;

			PreSongOptOperationResult result = (PreSongOptOperationResult) createResult();
			result.mErrorCode = recvInfo.mErrorCode;
			result.mErrorMsg = recvInfo.mErrorMsg;
			// mCmdId lets observers tell a top reply from an add or delete reply.
			result.mCmdId = recvInfo.mMsgID;

			// 事件0表示请求成功
			switch (nEvent)
			{
				case 0:
					result.resultType = EvOperationResult.EvOperationResultType.Success;
					// selectedNum stays -1 when the attribute is missing or empty; Integer.valueOf
					// throws on a non-numeric value.
					String tmp =
							recvInfo.mXmlInfo.getBodyAttribute("selectednum");
					if (tmp != null && tmp.length() > 0)
						result.selectedNum = Integer.valueOf(tmp);
					break;
				default:
					result.resultType = EvOperationResult.EvOperationResultType.Failed;
					break;
			}
			notifyFinish(param, result);
		}
	};

}
