package com.cynonex.common.Operation.SongOptOperation.StbSongOpt;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.Online.StbSongOptOnlineOperation;
import com.cynonex.common.data.SongInfo;

import java.util.Map;

/**
 * @ingroup Operation
 * @defgroup StbSongOpt StbSongOpt
 * @brief STB歌曲操作.
 */
public class StbSongOptOperation extends EvOperation
{
	// 类
	/**
	 * @ingroup StbSongOpt
	 * @defgroup StbSongOptOperationObserver StbSongOptOperationObserver
	 * @brief StbSongOptOperation观察者
	 */
	static public class StbSongOptOperationObserver extends EvOperationObserver
	{
	}

	/**
	 * @ingroup StbSongOpt
	 * @defgroup StbSongOptOperationParam StbSongOptOperationParam
	 * @brief StbSongOptOperation参数类
	 */
	static public class StbSongOptOperationParam extends EvOperationParam
	{
		/**
		 * The MSTB implementation maps None to an immediate success without sending anything.
		 */
		public StbSongOptCtrlType type = StbSongOptCtrlType.StbSongOptType_None; ///< 操作类型
		public String roomBindCode = null; ///< 房间码
		public String matchId = null; /*赛id*/
		/**
		 * The MSTB implementation parses this with Integer.parseInt, so it must hold a decimal
		 * song id.
		 */
		public String ctrlValue = null; ///< 操作值
		public String pingfenFlag = null; ///< 点评标记
		public String songusrId = null; ///< 歌手id
		public Object exMsg = null; ///< 额外消息
		/**
		 * Null when there are no extra params.
		 */
		public Map<String, String> extParams = null; // 空值为null
		public SongInfo songInfo;
	}

	/**
	 * @ingroup StbSongOpt
	 * @defgroup StbSongOptOperationResult StbSongOptOperationResult
	 * @brief StbSongOptOperation结果类
	 */
	static public class StbSongOptOperationResult extends EvOperationResult
	{
		public int ctrlType = -1; ///< 操作类型
		public String ctrlValue = null; ///< 操作值
		public int mErrorCode = -1; ///< 错误码
		public String mErrorMsg = null; ///< 错误信息
		/**
		 * Error code value that stands for a successful online song add.
		 */
		public static final int ERRORCODE_ADD_ONLINE_SONG_SUCCESS=118;
	}

	/**
	 * @ingroup StbSongOpt
	 * @defgroup StbSongOptCtrlType StbSongOptCtrlType
	 * @brief 操作类型
	 */
	public enum StbSongOptCtrlType
	{
		StbSongOptType_Top, /* 置顶 */
		StbSongOptType_Add, /* 添加 */
		StbSongOptType_Del, /* 删除 */
		StbSongOptType_None; /* 未定义 */
	}

	/**
	 * Shared instance; it defaults to the Online implementation.
	 */
	private static StbSongOptOperation mInstance = null;

	/**
	 * Lazy creation without locking; concurrent first calls may each build an instance.
	 */
	public static StbSongOptOperation getInstance()
	{
		if (mInstance == null)
			mInstance = new StbSongOptOnlineOperation();
		return mInstance;
	}

	public static void setInstance(StbSongOptOperation instance)
	{
		mInstance = instance;
	}
}
