/*
 * Describes one song with its singers, scoring, MV and match data, and tracks its caching through
 * a single downloadProgress value. 0 to 99 means in progress, 100 means finished, -1 means
 * waiting, and anything below -1 is a failure code. The four is-methods classify that one number,
 * and no value satisfies two of them.
 */
package com.cynonex.common.data;

/**
 * 歌曲信息类
 */
public class SongInfo
{
	/** 歌曲缓存等待下载 */
	public static final int DOWNLOAD_PROGRESS_WAIT 							= -1;
	/** 歌曲缓存失败 */
	public static final int DOWNLOAD_PROGRESS_SONG_FAILURE 					= -2;
	/** 歌词缓存失败 */
	public static final int DOWNLOAD_PROGRESS_LRC_FAILURE					= -3;
	/** 发送到风云失败 */
	public static final int DOWNLOAD_PROGRESS_SEND_TO_FENGYUN_FAILURE		= -4;
	/** 通知网关对已点歌曲信息更新失败 */
	public static final int DOWNLOAD_PROGRESS_STB_NOTIFY_GW_FAILURE			= -5;
	/** 歌曲缓存完毕 */
	public static final int DOWNLOAD_PROGRESS_FINISH 						= 100;

	/** 歌曲下载进度 */
	public int							downloadProgress;

	/**
	 * 是否已经下载完成
	 */
	public boolean isDownloadFinish()
	{
		return downloadProgress == DOWNLOAD_PROGRESS_FINISH;
	}

	/**
	 * 是否正在下载
	 */
	public boolean isDownloading()
	{
		// downloadProgress is never initialised, so it starts at 0 and a fresh object reports
		// downloading. For example, 50 counts as downloading and 100 does not.
		return downloadProgress >= 0 && downloadProgress < DOWNLOAD_PROGRESS_FINISH;
	}

	/**
	 * 是否出现错误
	 */
	public boolean isDownloadError()
	{
		// Covers the failure codes -2 to -5 and any lower value. -1 is excluded because it means
		// waiting. Values above 100 fall into no category.
		return downloadProgress < DOWNLOAD_PROGRESS_WAIT;
	}

	/**
	 * 是否等待下载
	 */
	public boolean isDownloadWait()
	{
		return downloadProgress == DOWNLOAD_PROGRESS_WAIT;
	}

	public String songId = null;
	
	//歌名
	public String songName = null;

	//歌手
	public String singerId = null;
	
	//歌手名字
	public String singerName = null;

	public String kp = null;

	//日文歌名字符串
	public String songJP = null;
	
	
	//如果没有第几歌手则为-1， 对应歌曲信息中的singerid0
	public int singerId0 = -1;
	//如果没有第几歌手则为-1， 对应歌曲信息中的singerid1
	public int singerId1 = -1;
	//如果没有第几歌手则为-1， 对应歌曲信息中的singerid2
	public int singerId2 = -1;                          
	//如果没有第几歌手则为-1， 对应歌曲信息中的singerid3
	public int singerId3 = -1;                          
	
	//歌曲热度                             
	public int hotrate = -1;	
	public int pftype = -1;

	
	public String songUsrId = null;
	//索引
	public int songIndex = -1;
	
	public String shareCode = null;
	
	public String sungScore = null;
	
	public String recordType = null;
	
	/** MV视频Id */
	public String mvId = null;
	
	public String pkMatchId = null;
	
	public String pkText = null;
	
	/**
	 * Set separately from pkMatchId and pkText; nothing here keeps the three in step.
	 */
	public boolean isPKMatchSong = false;
	
	//标识歌曲是否存在
	public boolean isExist = true;
	
	@Override
	public String toString() 
	{
		// Prints only the id and the two names. Null fields appear as the text "null".
		return "songId: "+songId+", songName: "+songName+", songJP: "+songJP;
	}
	
}
