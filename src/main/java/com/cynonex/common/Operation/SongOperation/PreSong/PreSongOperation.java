/*
 * Base type for the D304 paged query, with its param and result holders. getInstance creates a
 * PreSongDCOperation the first time it is called, and setInstance can replace it with another
 * subclass.
 */
package com.cynonex.common.Operation.SongOperation.PreSong;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.SongOperation.PreSong.DC.PreSongDCOperation;

import java.util.List;
import java.util.Map;

public class PreSongOperation extends EvOperation {
	
	private static PreSongOperation mInstance = null;
	
	public static PreSongOperation getInstance() {
		if (mInstance == null) {
			mInstance = new PreSongDCOperation();
		}
		
		return mInstance;
	}
	
	/**
	 * Later getInstance calls return this instance instead of creating a PreSongDCOperation.
	 */
	public static void setInstance(PreSongOperation instance) {
		mInstance = instance;
	}
	
	public static class PreSongOperationResult extends EvOperationResult {
		public int mErrorCode = -1; // 错误码
		public String mErrorMsg = null; // 错误消息
		public int mTotalNum = 0; // 结果个数
		public int mStartPos = 0; // 起始位置
		/**
		 * Each map holds one record's attributes by name, exactly as getRecordList returned them.
		 */
		public List<Map<String, String>> mResultList = null;
	}
	
	public static class PreSongOperationParam extends EvOperationParam {
		public String customId = null; // 用户id
		public int startPos = 0; // 起始位置
		public int requestNum = 0; // 请求个数
		public Object exMsg = null; // 自己指定参数
	}
	
	public static class PreSongOperationObserver extends EvOperationObserver {
	}
}
