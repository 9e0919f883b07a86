package com.cynonex.common.Operation.SongOptOperation.CollectSongOpt;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.SongOptOperation.CollectSongOpt.DC.CollectSongOptDCOperation;

/**
 * @ingroup Operation
 * @defgroup CollectSongOpt CollectSongOpt
 * @brief 收藏/取消歌曲.
 */
public class CollectSongOptOperation extends EvOperation
{
	// 类
	/**
	 * @ingroup CollectSongOpt
	 * @defgroup CollectSongOptOperationObserver CollectSongOptOperationObserver
	 * @brief CollectSongOptOperation观察者
	 */
	static public class CollectSongOptOperationObserver extends EvOperationObserver
	{
	}

	/**
	 * @ingroup CollectSongOpt
	 * @defgroup CollectSongOptOperationParam CollectSongOptOperationParam
	 * @brief CollectSongOptOperation参数类
	 */
	static public class CollectSongOptOperationParam extends EvOperationParam
	{
		public String customId = null; ///< 用户Id
		/**
		 * Only Add and Del produce an opertype field in the request; None sends none.
		 */
		public CollectOptType type = CollectOptType.CollectOptType_None; ///< 操作类型，收藏还是取消收藏
		public String songId = null; ///< 歌曲Id
		public Object exMsg = null; ///< 请求附加消息
	}

	/**
	 * @ingroup CollectSongOpt
	 * @defgroup CollectSongOptOperationResult CollectSongOptOperationResult
	 * @brief CollectSongOptOperation结果类
	 */
	static public class CollectSongOptOperationResult extends EvOperationResult
	{
		/**
		 * Stays -1 unless a response fills it in.
		 */
		public int mErrorCode = -1; ///< 错误码
		public String mErrorMsg = null; ///< 错误信息
	}

	/**
	 * @ingroup CollectSongOpt
	 * @defgroup CollectOptType CollectOptType
	 * @brief 操作类型 收藏/取消收藏
	 */
	static public enum CollectOptType
	{
		CollectOptType_Add, ///< 加入收藏
		CollectOptType_Del, ///< 取消收藏
		CollectOptType_None ///< 未定义
	}

	/**
	 * Shared instance returned by getInstance; setInstance may replace it with another
	 * implementation.
	 */
	private static CollectSongOptOperation mInstance = null;

	/**
	 * Lazily creates the DC implementation on first call. There is no synchronization, so two
	 * threads racing here can each build an instance.
	 */
	public static CollectSongOptOperation getInstance()
	{
		if (mInstance == null)
			mInstance = new CollectSongOptDCOperation();
		return mInstance;
	}

	/**
	 * Passing null makes the next getInstance call create a fresh DC instance.
	 */
	public static void setInstance(CollectSongOptOperation instance)
	{
		mInstance = instance;
	}
}
