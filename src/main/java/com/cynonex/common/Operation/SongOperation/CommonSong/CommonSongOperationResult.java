/*
 * Result holder for a song-list query: a status code and message, the song list with its total
 * count and start position, whether it came from cache, and image URL prefixes for singer pictures
 * and PK matching.
 */
package com.cynonex.common.Operation.SongOperation.CommonSong;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.data.SongInfo;

import java.util.ArrayList;

/**
 * <p/>
 * 通用歌曲列表查询结果
 * <p/>
 */
public class CommonSongOperationResult extends EvOperation.EvOperationResult{
    public String mCmdId = null;
    /**
     * Stays -1 until an operation fills it; the offline path sets it to 0 when it finishes.
     */
    public int mErrorCode = -1;
    public String mErrorMsg = null;

    public ArrayList<SongInfo> mSongInfos = null;
    public int mTotalNum = 0;
    public int mStartPos = 0;
    public Object mExMsg = null;       // 扩展信息

    public boolean mIsLocalData = false; // 是否来自本地缓存库的数据

    public boolean mDownloadEnable = false;     // 是否支持全部曲目下载

    /**
     * 数据缓存截至时间戳
     */
    public String mTimeStamp = null;

    /**
     * 原始图片前缀(用于查询专属歌手图片)
     */
    public String mPicUrlHead = null;

    /**
     * 图片id
     */
    public String mPicId = null;

    /**
     * 匹配图前缀，用于合唱（PK）功能
     */
    public String mPKMatchUrlHead = null;
}
