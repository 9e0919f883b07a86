/*
 * Holds the outcome of a song search: status code and message, the returned rows and paging
 * counts, plus flags for local origin and downloadability and a response time stamp.
 */
package com.cynonex.common.utils.Operation.SongOperation.CommonSong;

import com.cynonex.EvFramework.util.EvOperation;

import java.util.List;
import java.util.Map;

public class CommonSongOperationResult extends EvOperation.EvOperationResult {
	public String mCmdId = null;
	public int mErrorCode = -1;	
	public String mErrorMsg = null;
	public List<Map<String, String>> mResultList = null;
	public int mTotalNum = 0;
	public int mStartPos = 0;
	public Object mExMsg = null;
	public boolean mIsLocalData = false; /*是否是本地数据*/
	public boolean mDownloadEnable = false; /*搜索数据是否可下载*/
	public String mTimeStamp = null; /*D554接口响应时间戳*/
	
	public CommonSongOperationResult()
	{
	}
}
