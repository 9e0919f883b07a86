/*
 * Holds one local song's metadata, its original and converted file paths with checksums, and the
 * mutable conversion, pick-song and upload progress used while it is processed. The metadata,
 * path, checksum and volBanlance fields match the LocalSong table columns; the status and progress
 * fields have no column there.
 */
package com.cynonex.MobileKTV.fullsong;

import android.text.TextUtils;

import com.cynonex.common.Load.Core.LoadStatus;

import java.io.File;

public class MediaData {

    /**
     * Values for status; the error state is the only negative one.
     */
    public static final int STATUS_NOT_CONVERT = 0;
    public static final int STATUS_HAS_CONVERTED = 1;
    public static final int STATUS_WAIT_CONVERT = 2;
    public static final int STATUS_CONVERTING = 3;
    public static final int STATUS_CONVERT_ERROR = -1;


    /**
     * Values for convertingStage, starting at the MP3-to-WAV stage.
     */
    public static final int CONVERTING_STAGE_MP3_TO_WAV = 0;
    public static final int CONVERTING_STAGE_CANCEL_WAV_VOL= 1;
    public static final int CONVERTING_STAGE_WAV_TO_MP3 = 2;
    public static final int CONVERTING_STAGE_LRC = 3;

	public String songName = "";
    public String singerName = "";
    public String album = "";
    public long bitrate;
	public long duration;
	public long size;
	
	public String oriSongPath = "";
	public String oriLrcPath = "";
    public String oriSongMd5 = "";
    public String oriLrcMd5 = "";
    public String convertedSongPath = "";
    public String convertedLrcPath = "";

    public int status = STATUS_NOT_CONVERT;
    public int convertingStage = CONVERTING_STAGE_MP3_TO_WAV;
    public int convertedPercent = 0;
    public int percent;
    public boolean isEditorStatus = false;

    public LoadStatus uploadStatus = LoadStatus.LoadStatus_Idle;
    public boolean isPicksongSucc =  false;      /* 是否已抢歌成功 */
    public boolean isNotice  = true;            /*是否已提示*/

    public FullSongPickSong.PickSongStatus pickSongStatus  = FullSongPickSong.PickSongStatus.PickSongStatus_Complete;

    public double volBanlance;
    
    /**
     * True only when oriLrcPath is non-empty and a file exists there at call time; the disk is
     * checked on every call, so deleting the lyric file changes the answer without any field
     * changing.
     */
    public boolean hasLrc(){
    	boolean hasLrc = false;
    	if(!TextUtils.isEmpty(oriLrcPath)){
    		File lrcFile = new File(oriLrcPath);
    		if(lrcFile.exists()){
    			hasLrc = true;
    		}
    	}
    	return hasLrc;
    }

	/**
	 * True when a converted path is set and is the same string as the original, e.g. both
	 * "/s/a.mp3"; an empty convertedSongPath gives false even when oriSongPath is empty too.
	 */
	public boolean isNotAccompany(){
		return !TextUtils.isEmpty(convertedSongPath) && TextUtils.equals(oriSongPath,convertedSongPath);
	}

	/**
	 * Covers the metadata, path, checksum and volBanlance fields, leaving out every status and
	 * progress field.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
        sb.append("songName=" + songName);
        sb.append(", singerName=" + singerName);
        sb.append(", album=" + album);
		sb.append(", bitrate=" + bitrate);
		sb.append(", duration=" + duration);
		sb.append(", size=" + size);
		sb.append(", oriSongPath=" + oriSongPath);
		sb.append(", oriLrcPath=" + oriLrcPath);
        sb.append(", oriSongMd5=" + oriSongMd5);
        sb.append(", oriLrcMd5=" + oriLrcMd5);
		sb.append(", convertedSongPath=" + convertedSongPath);
		sb.append(", convertedLrcPath=" + convertedLrcPath);
		sb.append(", volBanlance=" + volBanlance);
        return sb.toString();
    }
}
