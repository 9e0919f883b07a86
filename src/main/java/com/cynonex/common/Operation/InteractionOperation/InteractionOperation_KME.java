/*
 * Carries out each interaction by sending a message through EvStbMsg or DataProxy, and finishes it
 * when the matching reply comes back through DataProxy. onStart picks the message from
 * interactionType and attaches the operation's param to the request. _netDataListener is
 * registered while operations run. It matches replies by message ID E400, E408 or E434 and by that
 * attached param, and turns the reply's error code into a Success or Failed result.
 */
package com.cynonex.common.Operation.InteractionOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStbMsg;

public class InteractionOperation_KME extends InteractionOperation
{
	@Override
	protected void onStart(EvOperationData operationData)
	{
		super.onStart(operationData);
		// The cast assumes the caller passed an InteractionOperationParam; any other param type
		// throws ClassCastException here.
		InteractionOperationParam interactionParam = (InteractionOperationParam) operationData.param;
		switch (interactionParam.interactionType)
		{
			case PausePlaySwitch:
				// Each control case sends message E400 with a pair of numbers fixed per control
				// (SkipSong, for example, sends 10 and 2) and hands the operation's param over as
				// the last argument.
				EvStbMsg.sendStbCtrlRequest("E400",
						10, 1,
						operationData.param);
				break;

			case OriAccSwitch:
				EvStbMsg.sendStbCtrlRequest("E400",
						10, 4,
						operationData.param);
				break;

			case ReSong:
				EvStbMsg.sendStbCtrlRequest("E400",
						10, 3,
						operationData.param);
				break;

			case SkipSong:
				EvStbMsg.sendStbCtrlRequest("E400",
						10, 2,
						operationData.param);
				break;

			case MuteSwitch:
				EvStbMsg.sendStbCtrlRequest("E400",
						20,
						10, operationData.param);

				break;

			case MicVolumeInc:
				EvStbMsg.sendStbCtrlRequest("E400",
						20,
						1, operationData.param);
				break;

			case MicVolumeDec:
				EvStbMsg.sendStbCtrlRequest("E400",
						20,
						2, operationData.param);
				break;

			case MusicVolumeInc:
				EvStbMsg.sendStbCtrlRequest("E400",
						20, 3,
						operationData.param);
				break;

			case MusicVolumeDec:
				EvStbMsg.sendStbCtrlRequest("E400",
						20,
						4, operationData.param);
				break;
				
			case Cheer:
				EvStbMsg.sendStbCtrlRequest("E400",
						22, 1,
						operationData.param);
				break;
			
			case Booing:
				EvStbMsg.sendStbCtrlRequest("E400",
						22, 2,
						operationData.param);
				break;
				
			case Drum:
				EvStbMsg.sendStbCtrlRequest("E400",
						22, 3,
						operationData.param);
				break;
			case Cabasa:
				EvStbMsg.sendStbCtrlRequest("E400",
						22, 4,
						operationData.param);
				break;
			case Blessings:			//生日祝福
			{
				RequestParam requestParam = new RequestParam();
				requestParam.mMsgID = "E408";
				requestParam.mRequestMap.put("blessingstring", interactionParam.blessingsText);
				// mUserInfo is what the listener reads back from the reply to know which operation
				// to finish.
				requestParam.mUserInfo = operationData.param;
				DataProxy.getInstance().requestData(requestParam);
			}
				break;
			case MagicFace:			//魔法脸
			{
				InteractionOperationParam.InteractionMagicParam magicParam = interactionParam.magicParam;
				// With no magicParam, nothing is sent for this operation.
				if(magicParam != null)
				{
					RequestParam requestParam = new RequestParam();
					requestParam.mMsgID = "E434";
					requestParam.mRequestMap.put("type", magicParam.type);
					requestParam.mRequestMap.put("zipfolder", magicParam.zipfolder);
					requestParam.mRequestMap.put("thumb", magicParam.thumb);
					requestParam.mRequestMap.put("image", magicParam.image);
					requestParam.mRequestMap.put("sound", magicParam.sound);
					requestParam.mRequestMap.put("name", magicParam.name);
					requestParam.mUserInfo = operationData.param;
					DataProxy.getInstance().requestData(requestParam);	
				}
			
			}
			break;
			
			default:
				break;
		}
	}

	@Override
	protected void onStartFirstOperation()
	{
		super.onStartFirstOperation();
		// Registered in onStartFirstOperation and removed in onStopLastOperation, so replies are
		// handled only between these two framework callbacks.
		DataProxy.getInstance().addDataEventListener(_netDataListener);
	}

	@Override
	protected void onStopLastOperation()
	{
		DataProxy.getInstance().removeDataEventListener(_netDataListener);
		super.onStopLastOperation();
	}

	private IDataListener _netDataListener = new IDataListener()
	{

		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo)
		{
			// Replies with other message IDs, or whose user info is not an
			// InteractionOperationParam, are ignored and finish nothing.
			if (recvInfo != null
					&& (recvInfo.mMsgID.equals("E408")
							|| recvInfo.mMsgID.equals("E400") || recvInfo.mMsgID
								.equals("E434")))
			{
				// 收到回应消息
				if (recvInfo.mUserInfo != null && recvInfo.mUserInfo instanceof InteractionOperationParam)
				{
					InteractionOperationParam param = (InteractionOperationParam) recvInfo.mUserInfo;

					// errCode and errMsg are copied from the reply either way; only resultType
					// differs, Success when nErrorCode is 0 and Failed otherwise.
					if (nErrorCode == 0)
					{
						InteractionOperationResult result = (InteractionOperationResult) createResult();
						result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
						result.errCode = recvInfo.mErrorCode;
						result.errMsg = recvInfo.mErrorMsg;
						notifyFinish(param, result);
					} else
					{
						InteractionOperationResult result = (InteractionOperationResult) createResult();
						result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
						result.errCode = recvInfo.mErrorCode;
						result.errMsg = recvInfo.mErrorMsg;
						notifyFinish(param, result);
					}
				}

			}
		}
	};
}
