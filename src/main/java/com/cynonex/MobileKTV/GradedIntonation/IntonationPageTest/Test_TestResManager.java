/*
 * Test resource manager that returns fixed song data and simulates a download. downloadStart runs
 * an AsyncTask that reports progress 0, 1/3 and 2/3 about a second apart and then reports success.
 * It holds one download task and one listener of each kind, mostly ignoring the resId and owner
 * arguments. Static helpers build file paths in a folder on external storage and copy three asset
 * files there when they are absent.
 */
package com.cynonex.MobileKTV.GradedIntonation.IntonationPageTest;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Test_TestResManager {

	private static Test_TestResManager _instance = null;
	
	public static Test_TestResManager instance() {
		if (_instance == null) {
			_instance = new Test_TestResManager();
		}
		return _instance;
	}

	
	/**
	 * Each call builds a new SongDetailData, so every resId gets the same default song values.
	 */
	public SongData getSongData(long resId) {
		return getSongDetailData(resId).songData;
	}
	
	public SongDetailData getSongDetailData(long resId) {
		return new SongDetailData();
	}

	/**
	 * Returns constant values whatever the argument, as do getResId and addDownload below.
	 */
	public boolean isDownloading(long resId) {
		return true;
	}
	
	public long getResId(long songId) {
		return -1;
	}
	
	public long addDownload(long songId) {
		return 123;
	}
	
	/**
	 * Stops any earlier task first so only one download delivers callbacks; resId is set before
	 * execute so callbacks report it.
	 */
	public void downloadStart(long resId) {
		downloadStop(resId);
		_asyncDownload = new _AsyncDownload();
		_asyncDownload.resId = resId;
		_asyncDownload.execute();
	}
	
	/**
	 * resId is ignored; whichever task is current is flagged to stop and dropped.
	 */
	public void downloadStop(long resId) {
		if (_asyncDownload != null) {
			_asyncDownload.bFlag = false;
			_asyncDownload = null;
		}
	}
	
	/**
	 * Single slot: replaces any earlier listener, and resId and ownerObject are not used; the
	 * remove methods clear the slot whichever listener is passed.
	 */
	public void addOnDownloadProgressListener(long resId, Object ownerObject, OnDownloadProgressListener listener){
		_listenerOnDownloadProgress = listener;
	}
	public void removeOnDownloadProgressListener(Object ownerObject, OnDownloadProgressListener listener){
		_listenerOnDownloadProgress = null;
	}
	
	public void addOnDownloadFinishListener(long resId, Object ownerObject, OnDownloadFinishListener listener){
		_listenerOnDownloadFinish = listener;
	}	
	public void removeOnDownloadFinishListener(Object ownerObject, OnDownloadFinishListener listener){
		_listenerOnDownloadFinish = null;
	}
	
	public static interface OnDownloadProgressListener {
		public void onDownloadProgress(long resId, float progress);
	}
	
	public static interface OnDownloadFinishListener {
		public void onDownloadFinish(long resId, boolean bSuccess);
	}
	
	public static class SongDetailData {
		public SongData songData = new SongData();
		public String sFilePath = "test";				// 资源路径
	}
	
	public static class SongData {
		public long songId = 123;
		public String sSongName = "SongName";			// 歌名
		public String sSingerName = "SingerName";		// 歌手名
	}
	
	private OnDownloadProgressListener		_listenerOnDownloadProgress = null;
	private OnDownloadFinishListener		_listenerOnDownloadFinish = null;
	
	private _AsyncDownload _asyncDownload = null;
	
	/**
	 * Loops i = 0, 1, 2, reporting 0, 0.333 and 0.667 about one second apart; progress 1.0 is
	 * never reported, and completion comes only through onPostExecute.
	 */
	private class _AsyncDownload extends AsyncTask<Object, Object, Object> {
		
		public long resId = 0;
		@Override
		protected Object doInBackground(Object... params) {
			int num = 3;
			int i =0;
			while (bFlag && i < num) {
				
				_progress = (float)i / num;
				
				publishProgress();
				i++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			if (bFlag && _listenerOnDownloadProgress != null) {
				_listenerOnDownloadProgress.onDownloadProgress(resId, _progress);			
			}
		}
		

	    protected void onPostExecute(Object result) {
	    	// Finish is reported only if the task was not stopped, and always with success true.
	    	if (bFlag && _listenerOnDownloadFinish != null){
	    		_listenerOnDownloadFinish.onDownloadFinish(resId, true);	
	    	}
	        super.onPostExecute(result);
	    }
		public boolean bFlag = true;
		private float _progress = 0;
	}
	
	
	
	
	private static final String ROOT_PATH  = "MobileKTVme";
	private static final String ERC_FILE = "test.erc";
	private static final String EUR_FILE = "test.eur";
	private static final String MP3_ORI_FILE = "test-ori.mp3";
	private static final String MP3_ACC_FILE = "test-acc.mp3";
	private static final String RECORD_MP3_FILE = "test-recoder.mp3";
	
	/**
	 * Each path getter joins the external storage root, the ROOT_PATH folder and a file name, e.g.
	 * <storage root>/MobileKTVme/test.erc.
	 */
	public static String getErcFile() {
		File sdcardPath = Environment.getExternalStorageDirectory();
		return sdcardPath.getPath() + "/" + ROOT_PATH + "/" + ERC_FILE;
	}
	
	public static String getEurFile() {
		File sdcardPath = Environment.getExternalStorageDirectory();
		return sdcardPath.getPath() + "/" + ROOT_PATH + "/" + EUR_FILE;
	}
	
	public static String getOriFile() {
		File sdcardPath = Environment.getExternalStorageDirectory();
		return sdcardPath.getPath() + "/" + ROOT_PATH + "/" + MP3_ORI_FILE;
	}
	
	public static String getAccFile() {
		File sdcardPath = Environment.getExternalStorageDirectory();
		return sdcardPath.getPath() + "/" + ROOT_PATH + "/" + MP3_ACC_FILE;
	}
	
	public static String getRecordFile() {
		File sdcardPath = Environment.getExternalStorageDirectory();
		return sdcardPath.getPath() + "/" + ROOT_PATH + "/" + RECORD_MP3_FILE;		
	}
	
	/**
	 * Creates the folder if needed, then copies the ERC, original and accompaniment assets through
	 * a 1 KB buffer, skipping any file that already exists so existing copies are never
	 * overwritten. An IOException stops the remaining copies and is only printed.
	 */
	public static void copyFilesToSdCard(Context context) {
        
        File sdcardPath = Environment.getExternalStorageDirectory();
        
        File path = new File(sdcardPath.getPath(), ROOT_PATH);
        if (!path.exists()) {
            path.mkdirs();
        }
        
        AssetManager am = context.getAssets();
        InputStream is = null;
        OutputStream os = null;
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            File fileErc = new File(path.getPath(), ERC_FILE);
            if (!fileErc.exists()) {
                is = am.open(ERC_FILE);
                os = new FileOutputStream(fileErc);
                // read returns -1 at end of stream, which ends the loop; every read of at least
                // one byte is written.
                while ((len = is.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
                os.flush();
                os.close();
                is.close();
            }
            
            File fileOri = new File(path.getPath(), MP3_ORI_FILE);
            if (!fileOri.exists()) {
                is = am.open(MP3_ORI_FILE);
                os = new FileOutputStream(fileOri);
                while ((len = is.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
                os.flush();
                os.close();
                is.close();
            }
            
            File fileAcc = new File(path.getPath(), MP3_ACC_FILE);
            if (!fileAcc.exists()) {
                is = am.open(MP3_ACC_FILE);
                os = new FileOutputStream(fileAcc);
                while ((len = is.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
                os.flush();
                os.close();
                is.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }
}
