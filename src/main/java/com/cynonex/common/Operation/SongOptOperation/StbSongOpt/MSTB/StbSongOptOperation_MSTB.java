/*
 * Performs top, add and delete on the STB selected-song list over UDP, working from the local list
 * returned by MSTBUtil. onStart parses ctrlValue as the song id and asks a helper for a packet.
 * When the helper finds nothing to change it returns null and the operation finishes locally as a
 * success; otherwise the packet goes to UDPService with the net listener attached. Both paths end
 * in _mainThreadHandler, which turns arg1 into a result and calls notifyFinish with the param
 * carried in extraObject.
 */
package com.cynonex.common.Operation.SongOptOperation.StbSongOpt.MSTB;

import android.os.Handler;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.MSTBUtil.MSTBUtil;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;
import com.cynonex.common.mstb.net.INetEventListener;
import com.cynonex.common.mstb.net.protocol.MSTBProtocolDef;
import com.cynonex.common.mstb.net.protocol.MSTBRequestPackage;
import com.cynonex.common.mstb.net.protocol.UDPPacket;
import com.cynonex.common.mstb.service.UDPService;

import java.util.List;
import java.util.Vector;

public class StbSongOptOperation_MSTB extends StbSongOptOperation {

	public StbSongOptOperation_MSTB(){
		autoAddToCache = false;
	}
	
	@Override
	protected void onStart(EvOperationData operationData){
		super.onStart(operationData);

		StbSongOptOperationParam stbParam = (StbSongOptOperationParam) operationData.param;
		// Integer.parseInt throws NumberFormatException if ctrlValue is null or not a decimal
		// integer, before any packet is built.
		int songId = Integer.parseInt(stbParam.ctrlValue);
		UDPPacket packet = null;

		switch (stbParam.type)
		{
			case StbSongOptType_Top:
				packet = getTopSongPacket(songId);
				break;

			case StbSongOptType_Add:
				packet = getAddSongPacket(songId);
				break;

			case StbSongOptType_Del:
				packet = getDelSongPacket(songId);
				break;

			case StbSongOptType_None:
				break;

			default:
				EvLog.assertMsg(getClass().getSimpleName(), "should not go here");
				break;
		}
		if (packet == null)
		{
			packet = new UDPPacket();
			packet.extraObject = stbParam;

			Message msg = Message.obtain();
			msg.arg1 = 1;
			// ordinal plus one is never 0, the value a network reply leaves arg2 at; Add has
			// ordinal 1, so arg2 2 marks the already-listed case.
			msg.arg2 = stbParam.type.ordinal() + 1;
			msg.obj = packet;
			_mainThreadHandler.sendMessage(msg);
		}
		else
		{
			packet.netEvent = _mstbNetEventListener;
			packet.extraObject = stbParam;
			UDPService.getInstance().sendPacket(packet);
		}
	}

	private UDPPacket getTopSongPacket(int songId){
		UDPPacket packet = null;

		List<Integer> songIdList = MSTBUtil.getSelectedSongIdList();
		int tmpIdx = -1;
		for (int i = 0; i < songIdList.size(); i++)
		{
			if (songIdList.get(i).intValue() == songId)
			{
				tmpIdx = i;
				break;
			}
		}

		// 已在第二位之后则移到第二位，不在列表中则插入到第二位
		if (tmpIdx >= 2)
		{
			Vector<Integer> vec1 = new Vector<Integer>(songIdList);
			Vector<Integer> vec2 = new Vector<Integer>(songIdList);
			// tmpIdx is an int, so Vector.remove(int) drops by position, not by value.
			vec2.remove(tmpIdx);
			vec2.add(1, songId);

			packet = MSTBRequestPackage.getSelectedListPack(
					MSTBProtocolDef.S2M_SELECTEDLIST_OPERATE, vec1, vec2);
		}
		else if (tmpIdx == -1)
		{
			Vector<Integer> vec1 = new Vector<Integer>(songIdList);
			Vector<Integer> vec2 = new Vector<Integer>(songIdList);
			if (vec2.size() > 0)
				vec2.add(1, songId);
			else
				vec2.add(songId);

			packet = MSTBRequestPackage.getSelectedListPack(
					MSTBProtocolDef.S2M_SELECTEDLIST_OPERATE, vec1, vec2);
		}

		return packet;
	}

	private UDPPacket getAddSongPacket(int songId){
		UDPPacket packet = null;

		// A song already in the list yields null, which onStart reports as success with the
		// already-requested message.
		if (MSTBUtil.findSelectedSongIndex(songId) < 0)
			packet = MSTBRequestPackage.getIntPacket(MSTBProtocolDef.S2M_SELECTEDSONG_ADD, songId);

		return packet;
	}
	
	private UDPPacket getDelSongPacket(int songId){
		UDPPacket packet = null;

		List<Integer> songIdList = MSTBUtil.getSelectedSongIdList();
		int tmpIdx = -1;
		for (int i = 0; i < songIdList.size(); i++)
		{
			if (songIdList.get(i).intValue() == songId)
			{
				tmpIdx = i;
				break;
			}
		}

		// Index 0 and absent songs return null and finish as success; example: [5,7,9] with song 9
		// sends old [5,7,9] and new [5,7].
		if (tmpIdx >= 1)
		{
			Vector<Integer> vec1 = new Vector<Integer>(songIdList);
			Vector<Integer> vec2 = new Vector<Integer>(songIdList);
			vec2.remove(tmpIdx);

			packet = MSTBRequestPackage.getSelectedListPack(
					MSTBProtocolDef.S2M_SELECTEDLIST_OPERATE, vec1, vec2);
		}

		return packet;
	}

	/**
	 * Built without a Looper, this Handler uses the looper of the thread that constructs the
	 * operation, so notifyFinish runs there.
	 */
	private Handler _mainThreadHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg){
			boolean bok = msg.arg1 != 0;
			UDPPacket packet = (UDPPacket) msg.obj;
			EvOperationParam param = (EvOperationParam) packet.extraObject;

			if (bok)
			{
				StbSongOptOperationResult result = (StbSongOptOperationResult) createResult();
				result.resultType = EvOperationResult.EvOperationResultType.Success;
				if( msg.arg2 == (StbSongOptCtrlType.StbSongOptType_Add.ordinal()+1)){
					//本地判断歌曲已在已点列表中，直接提示
					result.mErrorMsg="此歌曲已点播";
				}
				notifyFinish(param, result);
			}
			else
			{
				notifyFinish(param, failedResult());
			}

			return false;
		}
	});

	private INetEventListener _mstbNetEventListener = new INetEventListener() {

		@Override
		public boolean onEvent(int idEvent, Object[] obj){
			// 事件1表示请求完成
			if (idEvent == 1)
			{
				Message msg = Message.obtain();
				msg.arg1 = ((Boolean) obj[0]) ? 1 : 0;
				msg.obj = obj[1];

				_mainThreadHandler.sendMessage(msg);
			}
			return false;
		}
	};
}
