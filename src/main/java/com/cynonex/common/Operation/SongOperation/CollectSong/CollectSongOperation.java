/*
 * Base type and shared data classes for fetching a user's collected songs, with one replaceable
 * process-wide instance. getInstance creates the network-backed CollectSongDCOperation on first
 * use, unless setInstance has already installed another implementation.
 */
package com.cynonex.common.Operation.SongOperation.CollectSong;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.SongOperation.CollectSong.DC.CollectSongDCOperation;
import com.cynonex.common.data.SongInfo;

import java.util.ArrayList;

public class CollectSongOperation extends EvOperation
{

	/**
	 * Shared by getInstance and setInstance; holds whichever implementation was created or
	 * installed last.
	 */
	private static CollectSongOperation mInstance = null;

	/** 网络/本地 收藏点歌 */
	public static CollectSongOperation getInstance()
	{
		if (null == mInstance)
		{
			mInstance = new CollectSongDCOperation();
		}
		return mInstance;
	}

	// 可以替换原来的实例

	public static void setInstance(CollectSongOperation instance)
	{
		// Setting null makes the next getInstance create a new CollectSongDCOperation.
		mInstance = instance;
	}

	public static class CollectSongOperationParam extends EvOperationParam
	{
		public String customId = null;
		public String collectionTypeId = null;
		public int startPos = 0;
		public int requestNum = 0;
		public Object exMsg = null;
	}

	public static class CollectSongOperationResult extends EvOperationResult
	{
		/**
		 * Starts at -1; the D312 listener overwrites it with the reply's error code.
		 */
		public int mErrorCode = -1;
		public String mErrorMsg = null;
		public int mTotalNum = 0;
		public ArrayList<SongInfo> mSongInfos = null;
		public String mPKMatchUrlHead = null;
	}

	public static class CollectSongOperationObserver extends EvOperationObserver
	{

	}
}
