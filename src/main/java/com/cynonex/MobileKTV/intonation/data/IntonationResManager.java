/*
 * Singleton linking the local resource database and the download manager for songs and recordings.
 * It looks up song metadata by resource id, starts and pauses downloads keyed by a song id or
 * record id, and forwards progress to per-id OnDownloadListener objects. getResFilesPath maps the
 * database's file entries for a resource onto ResFilesPath. When a new recording is wanted, it
 * also builds fresh recording and eur paths that stay registered in mFilesToDelete until saveFiles
 * keeps them or deleteFiles removes them from disk.
 */
package com.cynonex.MobileKTV.intonation.data;

import android.text.format.DateFormat;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.EvDataConstants;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.Load.EvDownloadManager;
import com.cynonex.common.Load.LoadEventHandler.IOnLoadListener;
import com.cynonex.common.Load.LoadEventHandler.UpdateType;
import com.cynonex.common.Load.LoadParam.DownloadRecordParam;
import com.cynonex.common.Load.LoadParam.DownloadSongParam;
import com.cynonex.common.Load.LoadUnit;
import com.cynonex.common.Load.LoadUnit.KeyData;
import com.cynonex.common.utils.EvFilePath;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IntonationResManager {
	private final static String TAG = IntonationResManager.class.getName();
	private final static boolean DEBUG = false;
	
	private static IntonationResManager mInstance = null;
	
	public static IntonationResManager instance() {
		if(mInstance == null) {
			mInstance = new IntonationResManager();
		}
		
		return mInstance;
	}
	
	public static class ResFilesPath {
		public final static String RECORD_EXT = "mp3";
		public final static String EUR_EXT = "eur";
		
		public String ErcFilePath = null;
		public String EurFilePath = null;
		public String OriFilePath = null;
		public String AccFilePath = null;
		public String RecordFilePath = null;
		public String MixRecordFilePath = null;
		public String AlbumIconPath = null;
		public String DateSegment = null;
		
		public ResFilesPath() {
		}
	}
	
	public static class SongData {
		public String songId = null;
		public String songName = null;
		public String singerId = null;
		public String singerName = null;
	}
	
	private class Entry {
		public String EurFilePath = null;
		public String RecordFilePath = null;
		
		public Entry(String eurPath, String recordPath) {
			EurFilePath = eurPath;
			RecordFilePath = recordPath;
		}
	}
	
	/**
	 * Holds at most one pending pair per resource id; a newer getResFilesPath call with
	 * needNewRecord deletes the older pair first.
	 */
	private Map<Long, Entry> mFilesToDelete = new HashMap<Long, Entry>();
	/**
	 * Wrappers waiting to be passed to a download, keyed by the same id string later given to
	 * downloadStart.
	 */
	private Map<String, IOnLoadListener> mOnLoadListenerMap = new HashMap<String, IOnLoadListener>();
	/**
	 * Ids whose stored wrapper has already been passed to a download, so downloadStart does not
	 * attach it a second time.
	 */
	private Set<String> mHasAddedListenerSet = new HashSet<String>();
	private IntonationResManager() {
	}
	
	/**
	 * Returns null when the database has no item for the id; the long id is narrowed to int for
	 * the lookup.
	 */
	public SongData getSongData(long resId) {
		SongData songData = null;
		DataItem dataItem = ResManager.getInstance().getSongInfoWithResId((int)resId);
		
		if(dataItem != null) {
			songData = new SongData();
			songData.songId = dataItem.getSongID();
			songData.songName = dataItem.getSongName();
			songData.singerId = dataItem.getSingerID();
			songData.singerName = dataItem.getSingerName();
		}
		
		return songData;
	}
	
	public boolean isDownloading(long resId) {
		LoadUnit loadUnit = EvDownloadManager.getInstance().getLoadUnit((int)resId);
		
		if (loadUnit == null) {
			return false;
		} else {
			return true;
		}
	}
	
	public interface OnDownloadListener {
		public void onDownloadProgress(String songId, float progress);
		public void onDownloadFinish(String songId, boolean isSuccess);
		
	}
	
	public enum DownloadIdType {
		RECORD,
		RECORD_NORMAL,
		SONG
	};
	
	private class OnLoadListener implements IOnLoadListener {
		private String mSongId = null;
		private OnDownloadListener mListener = null;
		
		public OnLoadListener(String songId, OnDownloadListener listener) {
			mSongId = songId;
			mListener = listener;
		}

		@Override
		public void onLoadUpdate(UpdateType updateType, KeyData keyData, long curSize,
		        long totalSize, String content) {
			// Progress is a fraction from 0 to 1, so 512 of 2048 bytes gives 0.25; a total of 0 is
			// skipped so no NaN or infinite value is reported. Update types other than these three
			// are ignored.
			if (updateType == UpdateType.TYPE_UPDATE) {
				if(totalSize != 0) {
					mListener.onDownloadProgress(mSongId, (float)curSize/totalSize);
				}
			} else if (updateType == UpdateType.TYPE_COMPLETE) {
				mListener.onDownloadFinish(mSongId, true);
			} else if (updateType == UpdateType.TYPE_ERROR) {
				EvLog.e("on Error ---");
				mListener.onDownloadFinish(mSongId, false);
			}
		}
	}
	/**
	 * Replaces the listener for an id. The previous wrapper is detached from a running load unit,
	 * found first as a song id and otherwise as a record extend id. The id's added flag is cleared
	 * so the next downloadStart attaches the new wrapper. Passing null only removes the old one.
	 */
	public void setOnDownloadListener(String id, OnDownloadListener listener) {
		mHasAddedListenerSet.remove(id);
		IOnLoadListener preOnLoadlistener = mOnLoadListenerMap.remove(id);
		
		if (preOnLoadlistener != null) {
			int resId = ResManager.getInstance().getResIdWithSongId(id, DataItem.RESTYPE_SONG);
			LoadUnit loadUnit = EvDownloadManager.getInstance().getLoadUnit(resId);
			if (loadUnit == null) {
				loadUnit = EvDownloadManager.getInstance().getLoadUnit(
				        ResManager.getInstance().getResIdWithRecordExtendId(id));
			}
			if (loadUnit != null) {
				loadUnit.removeOnLoadListener(preOnLoadlistener);
			}
		}
		
		IOnLoadListener onLoadListener = new OnLoadListener(id, listener);
		if (listener != null) {
			mOnLoadListenerMap.put(id, onLoadListener);
		}
	}
	
	/**
	 * Passes the id's stored wrapper only if it has not yet been attached, so repeated starts for
	 * one id add no duplicate listeners. RECORD and RECORD_NORMAL differ only in the recordType
	 * string passed; a null type starts nothing and returns null.
	 */
	public LoadUnit downloadStart(String id, DownloadIdType type) {
		IOnLoadListener listener = null;
		
		if (!mHasAddedListenerSet.contains(id)) {
			listener = mOnLoadListenerMap.get(id);
		}
		
		LoadUnit loadUnit = null;
		
		if (type == DownloadIdType.RECORD || type == DownloadIdType.RECORD_NORMAL) {
			DownloadRecordParam recordParam = new DownloadRecordParam();
			recordParam.key = id;
			recordParam.listener = listener;
			recordParam.prioLevel = 0;
			recordParam.isRecordId = true;
			
			if (type == DownloadIdType.RECORD) {
				recordParam.recordType = "8";
			} else {
				recordParam.recordType = "0";
			}
			
			loadUnit = EvDownloadManager.getInstance().downloadRecord(recordParam);
		} else if (type == DownloadIdType.SONG) {
			DownloadSongParam param = new DownloadSongParam();
			param.songId = id;
			param.prioLevel = 0;
			param.listener = listener;
			loadUnit = EvDownloadManager.getInstance().downloadSong(param);
		} else {
			EvLog.e("TAG", "has no the type == " + type);
		}

		// The id is marked only when a wrapper was actually passed, so a listener registered after
		// an earlier start is still attached on the next start.
		if (listener != null) {
			mHasAddedListenerSet.add(id);
		}
		
		return loadUnit;
	}

	/**
	 * Maps the id to a resource id by type and pauses that download; a lookup result below 0, or a
	 * null type that leaves resId at -1, pauses nothing.
	 */
	public void downloadStop(String id, DownloadIdType type) {
		int resId = -1;
		
		if (type == DownloadIdType.RECORD || type == DownloadIdType.RECORD_NORMAL) {
			resId = ResManager.getInstance().getResIdWithRecordExtendId(id);
		} else if (type == DownloadIdType.SONG) {
			resId = ResManager.getInstance().getResIdWithSongId(id, DataItem.RESTYPE_SONG);
		} else {
			EvLog.e("TAG", "has no the type == " + type);
		}
		
		if(resId >= 0){
			EvDownloadManager.getInstance().pauseDownload(resId);
		}
	}
	
	/**
	 * For a record id, the files of the record's song are appended after the record's own. Because
	 * later items overwrite earlier ones, the song's path wins for a file type present in both.
	 * Types not handled by the switch are ignored, and a field with no matching entry stays null.
	 */
	public ResFilesPath getResFilesPath(long resId, boolean isRecordId, boolean needNewRecord) {
		ArrayList<DataItem> itemList = new ArrayList<DataItem>();
		
		// isRecordId && needNewRecord 时，不读取DB中该资源的文件路径
		if (!isRecordId || !needNewRecord) {
			ResManager.getInstance().getFileInfoWithResId((int)resId, itemList);
		}
		
		if (isRecordId) {
			DataItem dataItem = ResManager.getInstance().getSongInfoWithResId((int)resId);
			
			if(dataItem != null) {
				String songId = dataItem.getSongID();
				ResManager.getInstance().getFileInfoWithSongId(songId, itemList);
			}
		}
		
		ResFilesPath resFilesPath = new ResFilesPath();
		
		for (DataItem item : itemList) {
			int fileType = item.getFileType();
			EvLog.w(TAG, "path=" + item.getFileLocalPath());
			
			switch (fileType) {
			case EvDataConstants.LOCALFILETYPE_YUAN_MP3:{
				resFilesPath.OriFilePath = item.getFileLocalPath();
			}
				break;
			case EvDataConstants.LOCALFILETYPE_BAN_MP3:{
				resFilesPath.AccFilePath = item.getFileLocalPath();
			}
				break;
			case EvDataConstants.LOCALFILETYPE_FEATURE:{
				resFilesPath.ErcFilePath = item.getFileLocalPath();
			}
				break;
			case EvDataConstants.LOCALFILETYPE_RECORD_MP3:{
				// Stored record outputs are ignored when a new recording is wanted, because fresh
				// paths are assigned below.
				if (!needNewRecord) {
					resFilesPath.RecordFilePath = item.getFileLocalPath();
				}
			}
				break;
			case EvDataConstants.LOCALFILETYPE_RECORD_FEATURE:{
				if (!needNewRecord) {
					resFilesPath.EurFilePath = item.getFileLocalPath();
				}
			}
				break;
			case EvDataConstants.LOCALFILETYPE_ALBUM_ICON:{
				resFilesPath.AlbumIconPath = item.getFileLocalPath();
			}
				break;
			case EvDataConstants.LOCALFILETYPE_MIXRECORD_MP3:{
				if (!needNewRecord) {
					resFilesPath.MixRecordFilePath = item.getFileLocalPath();
				}
			}
			break;
			default:
				break;
			}
		}
		
		// 需要生成新的录音和eur文件路径
		if (needNewRecord) {
			File recordDir = new File(EvFilePath.getLocalFileDir());
			if (!recordDir.exists()) {
				recordDir.mkdirs();
			}
			SongData songData = getSongData(resId);
			// If no song info exists for resId, getSongData returns null and the resId is used
			// in the file name instead.
			String songId = (songData != null) ? songData.songId : String.valueOf(resId);
			long timeMillisecond = System.currentTimeMillis();
			String dateSegment = DateFormat.format("yyyyMMddkkmmss", timeMillisecond).toString();
			
			resFilesPath.DateSegment = dateSegment;
			
			// The millisecond remainder is appended without zero padding, so song id S1 at a time
			// ending in 045 ms gives S1_<dateSegment>_45; it separates names made within the same
			// second.
			int millisSuffix = (int) (timeMillisecond % 1000);
			String fileName = songId + "_" + dateSegment + "_" + millisSuffix;
			resFilesPath.RecordFilePath = recordDir.getAbsolutePath() + "/" + fileName + "." + ResFilesPath.RECORD_EXT;
			resFilesPath.EurFilePath = recordDir.getAbsolutePath() + "/" + fileName + "." + ResFilesPath.EUR_EXT;
			
			Entry entry = new Entry(resFilesPath.RecordFilePath, resFilesPath.EurFilePath);
			
			// Deleting before storing removes any earlier unsaved recording for this resource, so
			// only the newest pair stays pending.
			deleteFiles(resId);
			mFilesToDelete.put(resId, entry);
		}

		return resFilesPath;
	}
	
	/**
	 * Forgets the pending pair so its files stay on disk; a later deleteFiles for this id then
	 * does nothing.
	 */
	public void saveFiles(long resId) {
		mFilesToDelete.remove(resId);
	}
	
	/**
	 * Removes both pending files from disk and forgets them. Nothing happens when no pair is
	 * pending, and the results of File.delete are ignored.
	 */
	public void deleteFiles(long resId) {
		Entry entry = mFilesToDelete.remove(resId);
		if(entry != null) {
			File fileRecord = new File(entry.RecordFilePath);
			fileRecord.delete();
			File fileEur = new File(entry.EurFilePath);
			fileEur.delete();
		}
	}
}
