/*
 * Carries out each interaction over the UDP link to the set-top box. onStart reads the box's
 * current state from the MSTBDBTable content provider, builds a UDPPacket that sets the new value,
 * and sends it through UDPService. The send result comes back on _mstbNetEventListener, which
 * hands it to _mainThreadHandler. The handler finishes the operation whose param was stored in the
 * packet's extraObject. When no packet is built, the operation finishes at once with success; this
 * covers Drum, Cabasa, Blessings, MagicFace and any volume step that changes nothing.
 */
package com.cynonex.common.Operation.InteractionOperation;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.cynonex.EvFramework.util.EvAppContext;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.mstb.net.INetEventListener;
import com.cynonex.common.mstb.net.protocol.MSTBDBTable;
import com.cynonex.common.mstb.net.protocol.MSTBProtocolDef;
import com.cynonex.common.mstb.net.protocol.MSTBRequestPackage;
import com.cynonex.common.mstb.net.protocol.UDPPacket;
import com.cynonex.common.mstb.service.UDPService;

public class InteractionOperation_MSTB extends InteractionOperation
{
	@Override
	protected void onStart(EvOperationData operationData)
	{
		super.onStart(operationData);
		InteractionOperationParam interactionParam = (InteractionOperationParam) operationData.param;
		UDPPacket packet = null;
		switch (interactionParam.interactionType)
		{
			case PausePlaySwitch:
				// 播放/暂停切换
				packet = mstbPlayPauseSetPlay(mstbPlayPauseIsPlay());
				break;
				
			case OriAccSwitch:
			{
				// 伴唱/原唱切换
				packet = mstbOriAccSetOri(!mstbOriAccIsOri());
				break;
			}
			
			case ReSong:
				// 重唱
				packet = mstbReSong();
				break;
				
			case SkipSong:	
				// 切歌
				packet = mstbSkipSong();
				break;
				
			case MuteSwitch:
				//	   静音
				packet = mstbMuteSet(mstbMuteGet());
				break;
			case MicVolumeInc:
				//	 麦克风音量加
				packet = mstbMicVolumeSet(mstbMicVolumeGet() + 1);
				break;
			case MicVolumeDec:
				// 麦克风音量减
				packet = mstbMicVolumeSet(mstbMicVolumeGet() - 1);
				break;
			case MusicVolumeInc:
				// 歌曲音量加
				packet = mstbMusicVolumeSet(mstbMusicVolumeGet() + 1);
				break;
				
			case MusicVolumeDec: 		
				// 歌曲音量减
				packet = mstbMusicVolumeSet(mstbMusicVolumeGet() - 1);
				break;
				
			case Cheer:
				packet = mstbCheer();
				break;
				
			case Booing:
				packet = mstbBooing();
				break;
				
			case Drum: 	
			case Cabasa:
				break;
			case Blessings:			//生日祝福
			case MagicFace:			//魔法脸
				break;
			
			default:
				break;
		}
		
		if(packet == null)
		{
			notifyFinish(operationData.operationId, successResult());
		}
		else
		{
			// The listener and the param ride on the packet, so the send result can find its
			// operation without any state kept in this class.
			packet.netEvent = _mstbNetEventListener;
			packet.extraObject = operationData.param;
			UDPService.getInstance().sendPacket(packet);
		}
	}

	private int mstbDBGetInt(String key)
	{
		// Queries only the one column. Returns 0 when the query yields no cursor or no row, so
		// missing state reads as 0.
		ContentResolver resolver = EvAppContext.getAppContext().getContentResolver();
		Cursor cursor = resolver.query(MSTBDBTable.CONTENT_URI, new String[]{key}, null,null,null);
		int retInt = 0;
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				retInt = cursor.getInt(cursor.getColumnIndex(key));
			}
			cursor.close();
		}
		return retInt;
	}
	
	// 播放/暂停切换
	private boolean mstbPlayPauseIsPlay()
	{
		return mstbDBGetInt("playstopStatus") == 0x11 ? true : false;
	}
	
	private UDPPacket mstbPlayPauseSetPlay(boolean bPlay)
	{
		byte value = (byte) (bPlay ? 0x10 : 0x11);
		return MSTBRequestPackage.getBytePacket(MSTBProtocolDef.PLAY_STOP_STATUS, value);
	}
	
	// 伴唱/原唱切换
	private boolean mstbOriAccIsOri()
	{
		return mstbDBGetInt("oriOrAccStatus") == 0x11 ? true : false;
	}
	
	private UDPPacket mstbOriAccSetOri(boolean bOri)
	{
		byte value = (byte) (bOri ? 0x11 : 0x10);
		return MSTBRequestPackage.getBytePacket(MSTBProtocolDef.ORI_OR_ACC_STATUS, value);
	}
	
	// 重唱
	private UDPPacket mstbReSong()
	{
		return MSTBRequestPackage.getNullPacket(MSTBProtocolDef.REPLAY_STATUS);
	}	
	
	// 切歌
	private UDPPacket mstbSkipSong()
	{
		return MSTBRequestPackage.getNullPacket(MSTBProtocolDef.NEXT_SONG_STATUS);
	}	
	
	// 静音
	private boolean mstbMuteGet()
	{
		return mstbDBGetInt("muteStatus") == 0x10 ? true : false;
	}
	
	private UDPPacket mstbMuteSet(boolean bMute)
	{
		short value = (short) (bMute ? 0x11 : 0x10);
		return MSTBRequestPackage.getShortPacket(MSTBProtocolDef.MUTE_STATUS, value);
	}
	
	// 麦克风音量
	private int mstbMicVolumeGet()
	{
		return mstbDBGetInt("microphoneVolumn");
	}
	
	private UDPPacket mstbMicVolumeSet(int iVolumn)
	{
		UDPPacket packet = null;
		// Reads the stored volume again and builds no packet when the target is negative or equal
		// to it, so an unchanged volume sends nothing.
		if(iVolumn >= 0 && iVolumn != mstbMicVolumeGet())
		{
			packet = MSTBRequestPackage.getShortPacket(MSTBProtocolDef.MIC_VOLUMNN, (short) iVolumn);
		}
		return packet;
	}
	
	// 歌曲音量
	private int mstbMusicVolumeGet()
	{
		return mstbDBGetInt("stbVolumn");
	}
	
	private UDPPacket mstbMusicVolumeSet(int iVolumn)
	{
		UDPPacket packet = null;
		if(iVolumn >= 0 && iVolumn != mstbMusicVolumeGet())
		{
			packet = MSTBRequestPackage.getShortPacket(MSTBProtocolDef.STB_VOLUMN, (short) iVolumn);
		}
		return packet;
	}
	
	// 欢呼
	private UDPPacket mstbCheer()
	{
		return MSTBRequestPackage.getEffectPacket(MSTBProtocolDef.MSTB_AMBIENCE_STATUS, (byte) 0x00, (byte) 0x00);
	}
	
	// 嘘声
	private UDPPacket mstbBooing()
	{
		return MSTBRequestPackage.getEffectPacket(MSTBProtocolDef.MSTB_AMBIENCE_STATUS, (byte) 0x02, (byte) 0x00);
	}
	
	
	/**
	 * Created without a Looper argument, so results are delivered on the looper of the thread that
	 * constructs this operation.
	 */
	private Handler _mainThreadHandler = new Handler(new Handler.Callback()
	{
		
		@Override
		public boolean handleMessage(Message msg)
		{
			boolean bSuccess = msg.arg1 == 0 ? false : true;
			UDPPacket packet = (UDPPacket) msg.obj;
			EvOperation.EvOperationParam operationParam = (EvOperation.EvOperationParam) packet.extraObject;
			if (bSuccess)
			{
				notifyFinish(operationParam, successResult());
			}
			else
			{
				notifyFinish(operationParam, failedResult());
			}
			return false;
		}
	});
	
	private INetEventListener _mstbNetEventListener = new INetEventListener()
	{
		
		@Override
		public boolean onEvent(int eventId, Object[] args)
		{
			// event 1: packet send result, args = {Boolean success, UDPPacket packet}
			if(eventId == 1)
			{	
				Message msg = Message.obtain();
				msg.arg1 = (Boolean) args[0] ? 1 : 0;
				msg.obj = args[1];
				_mainThreadHandler.sendMessage(msg);
			}
			return false;
		}
	};
}
