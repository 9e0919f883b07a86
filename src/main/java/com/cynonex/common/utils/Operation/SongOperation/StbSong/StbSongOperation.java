/*
 * Defines the selected-song list operation used by the online and MSTB implementations: the
 * request type enum, param, result and observer types, the factories that create them, and a
 * replaceable singleton. getInstance lazily builds StbSongOnlineOperation unless setInstance
 * installed another implementation.
 */
package com.cynonex.common.utils.Operation.SongOperation.StbSong;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.DB.AppData;
import com.cynonex.common.utils.Operation.OperationUtil;
import com.cynonex.common.utils.Operation.SongOperation.StbSong.online.StbSongOnlineOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @class describe 已点歌曲
 *
 */
public class StbSongOperation extends EvOperation {
	private static StbSongOperation mInstance = null;

	/**
	 * @return 返回 {@link com.cynonex.common.utils.Operation.SongOperation.StbSong.online.StbSongOnlineOperation} 或者通过setInstance设置的实现
	 */
	public static StbSongOperation getInstance(){
		// Not synchronized, and setInstance may replace or clear the instance at any time; after a
		// null, the next call builds a new StbSongOnlineOperation.
		if(mInstance == null){
			mInstance = new StbSongOnlineOperation();
		}
		return mInstance;
	}

	public static void setInstance(StbSongOperation instance){
		StbSongOperation.mInstance = instance;
	}

	// 请求类型
	public enum StbSongType{
		StbSongType_Unsung,			// 请求未点
		StbSongType_Sung,			// 请求已点
		/**
		 * This is the param default, and the online implementation maps only the other two values
		 * to a message ID.
		 */
		StbSongType_None,
	}
	/**
	 * The online path fills mResultList with raw reply records, while the MSTB path fills
	 * mSongInfoList. mSongInfoList is final and created empty, so callers add to it directly.
	 */
	public static class StbSongOperationResult extends EvOperationResult {

		public String mCmdId = null;
		
		// 错误码
		public int mErrorCode = -1;
		
		// 错误信息
		public String mErrorMsg = null;
		
		// 起始点
		public int mStartPos = 0;
		
		// 总记录
		public int mTotalNum = 0;
		
		// 时间戳
		public String mTimeStamp = null;
        //是否允许下载歌曲
        public boolean mDownloadEnable = false;
		// 结果列表
		public List<Map<String, String>> mResultList = null;
		// 歌曲数组
		public final List<AppData.SongInfo> mSongInfoList = new ArrayList<>();

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("num: ").append(mSongInfoList.size()).append(", content: ");
			// Output looks like "num: 2, content: <a> <b> ", with each entry rendered by its own
			// toString.
			for (int i = 0; i < mSongInfoList.size(); i++){
				sBuilder.append("<").append(mSongInfoList.get(i).toString()).append("> ");
			}
			return sBuilder.toString();
		}
		
		
	}
	
	public static class StbSongOperationParam extends EvOperationParam {
		public StbSongType type = StbSongType.StbSongType_None;
		public String roomBindCode = null;
		public String timeStamp = null;
		public int startPos = 0;
		public int requestNum = 0;	
		
		@Override
		public boolean isEqualTo(EvOperationParam another) {
			boolean equal = false;
			if (super.isEqualTo(another)){
				if (another instanceof StbSongOperationParam) {
					StbSongOperationParam tmp = (StbSongOperationParam) another;
					// Matching requires super.isEqualTo plus equal type, roomBindCode, timeStamp,
					// startPos and requestNum, with strings compared through
					// OperationUtil.isEqual. roomBindCode takes part even though the online
					// request does not send it.
					if (type == tmp.type && OperationUtil.isEqual(roomBindCode, tmp.roomBindCode)
							&& OperationUtil.isEqual(timeStamp, tmp.timeStamp)
							&& startPos == tmp.startPos
							&& requestNum == tmp.requestNum){
						equal = true;
					}
				}
			}
			return equal;
		}
	}

	@Override
	protected EvOperationParam onCreateParam() {
		return new StbSongOperationParam();
	}

	@Override
	protected EvOperationResult onCreateResult() {
		return new StbSongOperationResult();
	}
	
	public static class StbSongOperationObserver extends EvOperationObserver {
		
	}
}
