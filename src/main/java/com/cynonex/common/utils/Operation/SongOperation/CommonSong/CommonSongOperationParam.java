/*
 * Carries a song query for the common-song operation: which server query type to use, the AppData
 * search fields, a force-request flag and an extra payload. isEqualTo decides whether two params
 * describe the same request by comparing the type, the extra payload and the search fields.
 */
package com.cynonex.common.utils.Operation.SongOperation.CommonSong;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.DB.AppData;
import com.cynonex.common.utils.Operation.OperationUtil;

public class CommonSongOperationParam extends EvOperation.EvOperationParam  {
	
	public enum SongRequestType {
		SongRequestType_D300, /*所有歌曲种类 普通D300查询*/
		SongRequestType_D554, /*可线上下载歌曲种类 D554查询*/
		SongRequestType_D544, /*可播放歌曲种类 D544查询*/
		SongRequestType_None,
	}
	/**
	 * Defaults to SongRequestType_None until a caller picks a query type.
	 */
	public SongRequestType mType = SongRequestType.SongRequestType_None;
	public AppData.RequestSongParam mRequestParam = null;
	
	public boolean mIsSync = false; /*是否强制发起请求, 为true时需要发起网络请求*/
	
	public Object mExMsg = null;
	
	@Override 
	public boolean isEqualTo(EvOperation.EvOperationParam another)
	{
		boolean bIsEqual = false;
		
		if (super.isEqualTo(another) && another instanceof CommonSongOperationParam)
		{
			CommonSongOperationParam tmp = (CommonSongOperationParam)another;
			
			// Checks run in order: type, then mExMsg, then mRequestParam, and each later step runs
			// only while the earlier ones matched. mIsSync is never compared, so two params
			// differing only in that flag are equal.
			bIsEqual = mType == tmp.mType;
			
			if (bIsEqual)
			{
				// mExMsg matches when both are null, or when both are non-null and equal by
				// equals().
				if (mExMsg == null && tmp.mExMsg != null)
				{
					bIsEqual = false;
				}
				else if (mExMsg != null && tmp.mExMsg == null)
				{
					bIsEqual = false;
				}
				else
				{
					if (mExMsg != null && tmp.mExMsg != null)
					{
						if (!mExMsg.equals(tmp.mExMsg))
						{
							bIsEqual = false;
						}
					}
				}
			}
			if (bIsEqual)
			{
				if (mRequestParam == null && tmp.mRequestParam != null)
				{
					bIsEqual = false;
				}
				else if (mRequestParam != null && tmp.mRequestParam == null)
				{
					bIsEqual = false;
				}
				else if (mRequestParam != null && tmp.mRequestParam != null)
				{
					bIsEqual = OperationUtil.isEqual(mRequestParam.songId, tmp.mRequestParam.songId)
						&& OperationUtil.isEqual(mRequestParam.songName, tmp.mRequestParam.songName)
						&& OperationUtil.isEqual(mRequestParam.songPY, tmp.mRequestParam.songPY)
						&& OperationUtil.isEqual(mRequestParam.singerId, tmp.mRequestParam.singerId)
						&& OperationUtil.isEqual(mRequestParam.langId, tmp.mRequestParam.langId)
						&& OperationUtil.isEqual(mRequestParam.typeId, tmp.mRequestParam.typeId)
						&& OperationUtil.isEqual(mRequestParam.searchKey, tmp.mRequestParam.searchKey)
						&& OperationUtil.isEqual(mRequestParam.companyCode, tmp.mRequestParam.companyCode)
						&& mRequestParam.startPos == tmp.mRequestParam.startPos
						&& mRequestParam.requestNum == tmp.mRequestParam.requestNum;
				}
			}
		}
		
		return bIsEqual;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
}
