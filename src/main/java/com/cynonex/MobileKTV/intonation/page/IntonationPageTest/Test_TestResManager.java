/*
 * Imitates a song download service and prepares local test media. Song lookups return new default
 * records each time. Any download, whatever its id, runs one simulated AsyncTask that reports
 * progress 0, 1/3 and 2/3 a second apart and then reports success. Only one task and one listener
 * of each kind are kept, so starting a download cancels the previous one and registering a
 * listener replaces the last one; the id and owner arguments are ignored. The static helpers build
 * fixed paths under a folder on external storage and copy the erc file and two mp3 files there
 * from the app's assets when they are missing.
 */
package com.cynonex.MobileKTV.intonation.page.IntonationPageTest;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 测试用资源管理器
 */
public class Test_TestResManager
{
	private static Test_TestResManager      _instance                = null;
	private _AsyncDownload                  _asyncDownload           = null;
	private OnDownloadProgressListener      _listenerOnDownloadProgress = null;
	private OnDownloadFinishListener        _listenerOnDownloadFinish   = null;

	/** 根目录名称 */
	static private final String ROOT_PATH = "MobileKTVme";
	/** 测试用erc文件名 */
	static private final String ERC_FILE = "test.erc";
	/** 测试用eur文件名 */
	static private final String EUR_FILE = "test.eur";
	/** 录音文件名 */
	static private final String RECORD_MP3_FILE = "test-recoder.mp3";
	/** 测试用原唱文件名 */
	static private final String MP3_ORI_FILE = "test-ori.mp3";
	/** 测试用伴唱文件名 */
	static private final String MP3_ACC_FILE = "test-acc.mp3";
	
	/** 下载进度回调接口 */
	public static interface OnDownloadProgressListener
	{
		/** 下载进度通知 */
		void onDownloadProgress(long resId, float progress);
	}

	/** 下载完成回调接口 */
	public static interface OnDownloadFinishListener
	{
		/** 下载完成通知 */
		void onDownloadFinish(long resId, boolean success);
	}
	
	/** 歌曲数据信息 */
	public static class SongData
	{
		public long   songId      = 123;
		public String sSongName   = "SongName";
		public String sSingerName = "SingerName";
	}
	
	/** 歌曲数据扩展信息 */
	public static class SongDetailData
	{
		public SongData songData = new SongData();
		public String sFilePath = "test";       // 歌曲文件的路径
	}
	
	/** 获得实例 */
	static public Test_TestResManager instance()
	{
		if (null == _instance)
		{
			_instance = new Test_TestResManager();
		}
		return _instance;
	}

	/** 根据id获取歌曲数据 */
	public SongData getSongData(long resId)
	{
		// Each call builds a new SongDetailData, so changes made to the returned SongData are not
		// kept.
		return getSongDetailData(resId).songData;
	}
	
	/** 根据id获取歌曲下载扩展信息数据 */
	public SongDetailData getSongDetailData(long resId)
	{
		// Ignores resId; every id gets the same defaults: song 123, "SongName", "SingerName" and
		// path "test".
		return new SongDetailData();
	}
	
	/** 根据id判断是否已经开始下载 */
	public boolean isDownloading(long resId)
	{
		// Reports true for any id.
		return true;
	}
	
	/** 获取资源id */
	public long getResId(long songId)
	{
		// Returns -1 for any song, while addDownload hands out 123.
		return -1;
	}
	
	/** 添加下载，获取到资源id */
	public long addDownload(long songId)
	{
		long resId = 123;
		return resId;
	}
	
	/** 开启下载 */
	public void downloadStart(long resId)
	{
		// Stopping first means only one simulated download is running at a time. The old task's
		// flag is cleared, so it sends no more callbacks.
		downloadStop(resId);
		_asyncDownload = new _AsyncDownload();
		_asyncDownload.resId = resId;
		_asyncDownload.execute();
	}
	
	/** 停止下载 */
	public void downloadStop(long resId)
	{
		if (null != _asyncDownload)
		{
			// The old task may still sleep for up to a second before its loop sees the flag and
			// exits.
			_asyncDownload.bFlag = false;
			_asyncDownload = null;
		}
	}
	
	/** 添加下载进度接口 */
	public void addOnDownloadProgressListener(long resId, Object ownerObject, OnDownloadProgressListener listener)
	{
		// resId and ownerObject are ignored; the new listener replaces any earlier one and is used
		// for every download.
		_listenerOnDownloadProgress = listener;
	}
	
	/** 移除下载进度接口注册 */
	public void removeOnDownloadProgressListener(Object ownerObject, OnDownloadProgressListener listener)
	{
		// Clears the listener whatever arguments are passed.
		_listenerOnDownloadProgress = null;
	}

	/** 添加下载完成回调接口 */
	public void addOnDownloadFinishListener(long resId, Object ownerObject, OnDownloadFinishListener listener)
	{
		_listenerOnDownloadFinish = listener;
	}
	
	/** 移除下载完成回调接口注册 */
	public void removeOnDownloadFinishListener(Object ownerObject, OnDownloadFinishListener listener)
	{
		// Clears the listener whatever arguments are passed.
		_listenerOnDownloadFinish = null;
	}
	
	/** 模拟下载的异步任务 */
	private class _AsyncDownload extends AsyncTask<Object, Object, Object>
	{
		/** 异步任务根据id关联下载 */
		public long resId = 0;
		/** 异步任务是否继续执行标志，停止下载时将此标志设为false */
		public boolean bFlag = true;
		/** 下载进度暂存变量 */
		private float  _progress = 0;
		
		@Override
		protected Object doInBackground(Object... params)
		{
			int num = 3;
			// Progress goes 0, 0.333, 0.667, with a one-second sleep after each step. 1.0 is never
			// sent; the finish callback marks completion instead.
			for (int i = 0; bFlag && i < num; ++i)
			{
				_progress = (float)i / num;
				this.publishProgress();
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object... values)
		{
			super.onProgressUpdate(values);
			// 下载已停止时不回调
			if (bFlag)
			{
				if (_listenerOnDownloadProgress != null)
				{
					_listenerOnDownloadProgress.onDownloadProgress(resId, _progress);
				}
			}
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			// Finish is always reported as successful when it is delivered.
			boolean bSuccess = true;
			// 下载已停止时不回调
			if (bFlag)
			{
				if (_listenerOnDownloadFinish != null)
				{
					_listenerOnDownloadFinish.onDownloadFinish(resId, bSuccess);
				}
			}
			super.onPostExecute(result);
		}
	}

	/** 获得测试erc文件路径 */
	static public String getErcFile()
	{
		// Every path is built the same way: the external storage root, then MobileKTVme, then the
		// file name, for example <root>/MobileKTVme/test.erc.
		File sdcardPath = Environment.getExternalStorageDirectory();
		return sdcardPath.getPath() + "/" + ROOT_PATH + "/" + ERC_FILE;
	}

	/** 获得测试eur文件路径 */
	static public String getEurFile()
	{
		File sdcardPath = Environment.getExternalStorageDirectory();
		return sdcardPath.getPath() + "/" + ROOT_PATH + "/" + EUR_FILE;
	}
	
	/** 获得测试原唱文件路径 */
	static public String getOriFile()
	{
		File sdcardPath = Environment.getExternalStorageDirectory();
		return sdcardPath.getPath() + "/" + ROOT_PATH + "/" + MP3_ORI_FILE;
	}

	/** 获得测试伴唱文件路径 */
	static public String getAccFile()
	{
		File sdcardPath = Environment.getExternalStorageDirectory();
		return sdcardPath.getPath() + "/" + ROOT_PATH + "/" + MP3_ACC_FILE;
	}
	
	/** 获得测试录音文件路径 */
	static public String getRecordFile()
	{
		File sdcardPath = Environment.getExternalStorageDirectory();
		return sdcardPath.getPath() + "/" + ROOT_PATH + "/" + RECORD_MP3_FILE;
	}

	/** 拷贝测试资源文件到Sd卡中 */
	static public void copyFilesToSdCard(Context context)
	{
		File sdcardPath = Environment.getExternalStorageDirectory();
		// 目录不存在则创建
		File path = new File(sdcardPath.getPath(), ROOT_PATH);
		if (!path.exists())
		{
			// mkdirs also creates any missing parent folders; its result is not checked.
			path.mkdirs();
		}
		
		// Only the erc file and the two mp3 files are copied. The eur and recording paths are only
		// built by their getters.
		AssetManager am = context.getAssets();
		InputStream is = null;
		OutputStream os = null;
		try
		{
			File erc = new File(path.getPath(), ERC_FILE);
			// Files that already exist are left as they are, so repeated calls copy only what is
			// missing.
			if (!erc.exists())
			{
				is = am.open(ERC_FILE);
				os = new FileOutputStream(erc);
				byte[] buffer = new byte[1024];
				int len = 0;
				// Copies in 1 KB chunks until read reports end of stream.
				while ((len = is.read(buffer)) > 0)
				{
					os.write(buffer, 0, len);
				}
				os.flush();
				os.close();
				is.close();
			}

			File mp3Ori = new File(path.getPath(), MP3_ORI_FILE);
			if (!mp3Ori.exists())
			{
				is = am.open(MP3_ORI_FILE);
				os = new FileOutputStream(mp3Ori);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) > 0)
				{
					os.write(buffer, 0, len);
				}
				os.flush();
				os.close();
				is.close();
			}
			File mp3Acc = new File(path.getPath(), MP3_ACC_FILE);
			if (!mp3Acc.exists())
			{
				is = am.open(MP3_ACC_FILE);
				os = new FileOutputStream(mp3Acc);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) > 0)
				{
					os.write(buffer, 0, len);
				}
				os.flush();
				os.close();
				is.close();
			}
		}
		catch (IOException e)
		{
			// Any IOException skips the remaining copies and is only printed; the caller receives
			// no error.
			e.printStackTrace();
		}
	}

}
