package com.cynonex.common.Operation.SongOptOperation.PreSongOpt;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.SongOptOperation.PreSongOpt.DC.PreSongOptDCOperation;

/**
 * @ingroup Operation
 * @defgroup PreSongOpt PreSongOpt
 * @brief 已点歌曲操作.
 */
public class PreSongOptOperation extends EvOperation
{
	// 类
	/**
	 * @ingroup PreSongOpt
	 * @defgroup PreSongOptOperationObserver PreSongOptOperationObserver
	 * @brief PreSongOptOperation观察者
	 */
	static public class PreSongOptOperationObserver extends EvOperationObserver
	{
	}

	/**
	 * @ingroup PreSongOpt
	 * @defgroup PreSongOptOperationParam PreSongOptOperationParam
	 * @brief PreSongOptOperation参数类
	 */
	static public class PreSongOptOperationParam extends EvOperationParam
	{
		/**
		 * Top, Add and Del each pick their own command and fields in the DC implementation.
		 */
		public PreSongOptCtrlType type = PreSongOptCtrlType.PreSongOptType_None; ///< 操作类型
		public String customId = null; ///< 用户Id
		/**
		 * Not read by the DC implementation, which always sends rank "1" for Top.
		 */
		public String rank = null;
		/**
		 * Sent as songid for every operation type.
		 */
		public String operValue = null; ///< 操作值
		public Object exMsg = null; ///< 请求附加消息
	}

	/**
	 * @ingroup PreSongOpt
	 * @defgroup PreSongOptOperationResult PreSongOptOperationResult
	 * @brief PreSongOptOperation结果类
	 */
	static public class PreSongOptOperationResult extends EvOperationResult
	{
		public int mErrorCode = -1; ///< 错误码
		public String mErrorMsg = null; ///< 错误信息
		public String mCmdId = null; ///< 命令Id
		/**
		 * Stays -1 unless a successful response carries a non-empty selectednum.
		 */
		public int selectedNum = -1; // 已点歌曲列表数量
	}

	public enum PreSongOptCtrlType
	{
		PreSongOptType_Top, /* 置顶 */
		PreSongOptType_Add, /* 添加 */
		PreSongOptType_Del, /* 删除 */
		PreSongOptType_None /* 未定义 */
	}

	/**
	 * Shared instance; getInstance creates the DC implementation lazily, setInstance replaces it.
	 */
	private static PreSongOptOperation mInstance = null;

	/**
	 * Not synchronized, so concurrent first calls may build two instances.
	 */
	public static PreSongOptOperation getInstance()
	{
		if (mInstance == null)
			mInstance = new PreSongOptDCOperation();
		return mInstance;
	}

	public static void setInstance(PreSongOptOperation instance)
	{
		mInstance = instance;
	}
}
