/*
 * Shared entry point for the karaoke controls: one process-wide InteractionOperation instance, a
 * parameter type that names the control and carries its extra data, and a result type with an
 * error code and message. getInstance creates an InteractionOperation_KME on first use unless
 * setInstance has already installed another subclass, such as InteractionOperation_MSTB.
 */
package com.cynonex.common.Operation.InteractionOperation;

import com.cynonex.EvFramework.util.EvOperation;

public abstract class InteractionOperation extends EvOperation
{
	private static InteractionOperation _instance = null;

	/**
	 * Replaces the shared instance for all later getInstance calls. Passing null makes the next
	 * getInstance create an InteractionOperation_KME again.
	 */
	public static void setInstance(InteractionOperation newInstance)
	{
		_instance = newInstance;

	}

	public static InteractionOperation getInstance()
	{
		if (_instance == null)
		{
			_instance = new InteractionOperation_KME();
		}
		return _instance;
	}

	public static class InteractionOperationParam extends EvOperationParam
	{
		public enum InteractionType
		{
			PausePlaySwitch, 		// 暂停\继续歌曲
			OriAccSwitch, 			// 原伴唱切换
			SkipSong, 				// 切歌
			ReSong, 				// 重唱
			MuteSwitch, 			// 静音
			MicVolumeInc, 			// 麦克风音量加
			MicVolumeDec,			// 麦克风音量减
			MusicVolumeInc, 		// 歌曲音量加
			MusicVolumeDec, 		// 歌曲音量减
			Cheer, 					// 欢呼
			Booing, 				// 嘘声
			Drum, 					// 拍鼓
			Cabasa, 				// 沙锤
			Blessings, 				// 生日祝福
			MagicFace				// 魔法脸
		}

		public static class InteractionMagicParam
		{
			final public static String MAGIC_FACE_STATIC = "0";
			final public static String MAGIC_FACE_GIF = "1";
			
			public String type = null;
			public String zipfolder= null;
			public String thumb= null;
			public String image= null;
			public String sound= null;
			public String name= null;
		}
		public InteractionType interactionType = InteractionType.PausePlaySwitch;
		/**
		 * Read only by the Blessings case of InteractionOperation_KME; likewise magicParam is read
		 * only by its MagicFace case.
		 */
		public String blessingsText = null;
		public InteractionMagicParam magicParam = null;
		public InteractionOperationParam()
		{

		}

		public InteractionOperationParam(InteractionType type)
		{
			interactionType = type;
		}

	}

	public static class InteractionOperationResult extends EvOperationResult
	{
		public int errCode = 0;
		public String errMsg = "";
	}

}
