/*
 * Downloads a file over HTTP into a local directory by splitting it into byte ranges fetched on
 * several threads, and keeps a URL-to-local-file map, written to disk with Java serialization, so
 * finished downloads can be rebuilt as cache entries of the EvOperation base class.
 * startHttpFileDownload builds a param and observer and passes them to start; onStart then creates
 * a _DownloadTask. That task's _PreDownloadThread opens the target file and reads the content
 * length, after which the task's Handler splits that length into blocks and starts one
 * _DownloadThread per block. The threads write into one shared RandomAccessFile and post progress,
 * finish and failure messages back to the Handler, which reports progress to the listener and
 * calls notifyFinish once every block is done or any one block fails. The cache hooks keep the URL
 * map and its file in step with the base class's cache.
 */
package com.cynonex.common.utils.Operation;

import android.os.Handler;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.utils.EvFile;
import com.cynonex.common.utils.EvFilePath;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HttpFileDownload extends EvOperation
{	
	private static final String LOG_TAG = HttpFileDownload.class.getClass().getSimpleName();
	
	/**
	 * Static, so one switch covers every instance; when true, the trace calls to EvLog.aTrim in
	 * this class are made, while the assertMsg calls run regardless.
	 */
	public static boolean logStatus = false;
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//Inner class
	public static class HttpFileDownloadParam extends EvOperationParam
	{	
		//////////////////////////////////////////////////////////////////////////////////////////
		//Member variables
		private String _fileURL = null;

		
		//////////////////////////////////////////////////////////////////////////////////////////
		//Public method
		public void setFileURL( String value )
		{
			_fileURL = value;
		}
		
		public String getFileURL()
		{
			return _fileURL;
		}

		@Override
		public boolean isEqualTo( EvOperationParam another )
		{
			boolean bIsEqual = false;
			// Both the base-class comparison and the runtime type must agree before the URLs are
			// compared at all.
			if( super.isEqualTo( another ) && (another instanceof HttpFileDownloadParam) )
			{
				HttpFileDownloadParam anotherParam = (HttpFileDownloadParam)another;
				// Needs this param's URL to be set; the match is exact, case-sensitive string
				// equality, and onStop relies on it to find the running task to cancel.
				if( _fileURL.compareTo(anotherParam._fileURL) == 0 )
				{
					bIsEqual = true;
				}
			}
			return bIsEqual;
		}
	}
	
	public static class HttpFileDownloadResult extends EvOperationResult
	{	
		//////////////////////////////////////////////////////////////////////////////////////////
		//Member variables
		private String _fileLocalPath = null;
		
		
		//////////////////////////////////////////////////////////////////////////////////////////
		//Public method
		public void setFileLocalPath( String value )
		{
			_fileLocalPath = value;
		}
		
		public String getFileLocalPath()
		{
			return _fileLocalPath;
		}
	}
	
	public static class HttpFileDownloadObserver extends EvOperationObserver
	{	
		//////////////////////////////////////////////////////////////////////////////////////////
		//Public interface - OnFileDownloadProgressUpdateListener
		public interface OnFileDownloadProgressUpdateListener
		{
			/**
			 * downloadedSize sums the bytes written by all threads of one download; totalSize is
			 * the reported content length, raised to downloadedSize whenever more bytes arrive
			 * than were reported (for example when the server gave no length).
			 */
			public void onFileDownloadProgressUpdate( HttpFileDownloadParam operationParam, Object observerOwner, long downloadedSize, long totalSize );
		}
		
		//////////////////////////////////////////////////////////////////////////////////////////
		//Member variable
		private OnFileDownloadProgressUpdateListener _onFileDownloadProgressUpdateListener = null;
		
		
		//////////////////////////////////////////////////////////////////////////////////////////
		//Public method
		public void setOnFileDownloadProgressUpdateListener( OnFileDownloadProgressUpdateListener listener )
		{
			_onFileDownloadProgressUpdateListener = listener;
		}
		
		public OnFileDownloadProgressUpdateListener getOnFileDownloadProgressUpdateListener()
		{
			return _onFileDownloadProgressUpdateListener;
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//Static method
	private static HttpFileDownload _instance = null;
	
	/**
	 * Plain static slot: nothing in this class fills it, so getInstance returns null until some
	 * caller passes an instance here.
	 */
	public static void setInstance( HttpFileDownload instance )
	{
		_instance = instance;
	}
	
	public static HttpFileDownload getInstance()
	{
		return _instance;
	}
	
	/**
	 * init runs on every construction, so each instance starts with the default directory and
	 * base-class flags.
	 */
	public HttpFileDownload()
	{
		init();
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//Manage local dir
	private String _localDir = null;
	
	/**
	 * The same directory holds the downloaded files and local_file_data.dat, so changing it also
	 * changes where restore and save look for the map file.
	 */
	public void setLocalDir( String value )
	{
		if( logStatus )
		{
			EvLog.aTrim( LOG_TAG, String.format("change localDir to \"%s\"", value) );
		}
		_localDir = value;
	}
	
	public String getLocalDir()
	{
		return _localDir;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//Manage cache
	private boolean _autoSaveLocalInfo = true;
	
	/**
	 * When false, onAddCache, onRemoveCache and onClearCache only change the in-memory map;
	 * onSaveCache and onRestoreCache still write the file.
	 */
	public void setAutoSaveLocalInfo( boolean value )
	{
		_autoSaveLocalInfo = value;
	}
	
	public boolean isAutoSaveLocalInfo()
	{
		return _autoSaveLocalInfo;
	}
	
	/**
	 * Keyed by URL; each value is "localPath\ncacheTime\n", written by onAddCache and split back
	 * into its two parts by onRestoreCache.
	 */
	private HashMap<String, String> _urlToLocalInfoMap = new HashMap<String, String>();
	private static final String _localInfoFileName = "local_file_data.dat";
	
	/**
	 * Builds a file name from the URL's hashCode as eight upper-case hex digits plus its length,
	 * e.g. a hash of 0x1A2B and a length of 20 give "00001A2B_20"; a negative hash prints as its
	 * two's-complement bits. Two URLs that share both hash and length map to the same file.
	 */
	private static String _UrlToFileName( String sUrl )
	{
		return String.format( "%08X_%d", sUrl.hashCode(), sUrl.length() );
	}
	
	/**
	 * Overwrites the map file with the whole current map each time; any I/O or serialization error
	 * is printed and otherwise ignored, so callers never see a failure.
	 */
	@SuppressWarnings("unchecked")
	public final void saveLocalInfo()
	{
		if( logStatus )
		{
			EvLog.aTrim( LOG_TAG, "save localInfo, cache size: " + _urlToLocalInfoMap.size() );
		}
		
		try
		{
			// The directory may not exist yet (e.g. right after onClearCache deleted it), and
			// FileOutputStream would fail without it.
			new File( getLocalDir() ).mkdirs();
			FileOutputStream fileOS = new FileOutputStream( String.format("%s/%s", getLocalDir(), _localInfoFileName) );
			ObjectOutputStream objOS = new ObjectOutputStream( fileOS );
			objOS.writeObject( _urlToLocalInfoMap );
			objOS.close();
		} 
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}	
	
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//Manage download
	private int _downloadMaxThreadNum = 3;
	private long _downloadMinBlockSize = 1024;
	/**
	 * Each download thread makes at most this value plus one connection attempts; with the default
	 * of 1 that is two.
	 */
	private int _downloadMaxRetryTime = 1;
	
	/**
	 * Must be at least 1: the block split divides the content length by this value whenever the
	 * length is positive.
	 */
	public void setDownloadMaxThreadNum( int value )
	{
		_downloadMaxThreadNum = value;
	}
	
	public int getDownloadMaxThreadNum()
	{
		return _downloadMaxThreadNum;
	}
	
	public void setDownloadMinBlockSize( long value )
	{
		_downloadMinBlockSize = value;
	}
	
	public long getDownloadMinBlockSize()
	{
		return _downloadMinBlockSize;
	}
	
	public void setDownloadMaxRetryTime( int value )
	{
		_downloadMaxRetryTime = value;
	}
	
	public int getDownloadMaxRetryTime()
	{
		return _downloadMaxRetryTime;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//Member variables
	private List<_DownloadTask> _downloadTasks = new ArrayList<_DownloadTask>();
	

	//////////////////////////////////////////////////////////////////////////////////////////
	//Public method
	public long startHttpFileDownload( String fileURL, Object owner, EvOperationObserver.OnFinishListener onFinishListener, HttpFileDownloadObserver.OnFileDownloadProgressUpdateListener onProgressUpdateListener )
	{	
		// The param and observer come from the factory overrides below, so the casts always hold;
		// the return value is whatever the base start method returns.
		HttpFileDownloadParam httpParam = (HttpFileDownloadParam)onCreateParam();
		httpParam.setFileURL( fileURL );
		
		HttpFileDownloadObserver httpObserver = (HttpFileDownloadObserver)onCreateObserver();
		httpObserver.owner = owner;
		httpObserver.onFinishListener = onFinishListener;
		httpObserver.setOnFileDownloadProgressUpdateListener( onProgressUpdateListener );
		
		// Only the URL goes into the param; the owner and both listeners travel on the observer
		// and come back in the callbacks.
		return start( httpParam, httpObserver );
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//Override parent method
	@Override
	protected void onStart( EvOperationParam param, EvOperationObserver observer, boolean isDuplicatedOperation )
	{
		super.onStart( param, observer, isDuplicatedOperation );
		
		// The check only logs an assertion on a wrong type and does not return, so the casts below
		// still run.
		if( (param == null||(param instanceof HttpFileDownloadParam)) && (observer == null||(observer instanceof HttpFileDownloadObserver)) )
		{
			//OK
		}
		else
		{
			EvLog.assertMsg( LOG_TAG, "should not go here" );
		}
		
		if( logStatus )
		{
			HttpFileDownloadParam httpParam = (HttpFileDownloadParam)param;
			EvLog.aTrim( LOG_TAG, String.format( "start download \"%s\"", httpParam.getFileURL() ) );
		}
		
		// The task's Handler is created with the task, so it binds to the Looper of the thread
		// running onStart; that thread needs a Looper or the Handler constructor throws.
		_DownloadTask task = new _DownloadTask( (HttpFileDownloadParam)param, (HttpFileDownloadObserver)observer );
		_downloadTasks.add( task );
		task.startDownload();
	}
	
	@Override
	protected void onStop( EvOperationParam param, EvOperationResult result, EvOperationObserver observer, boolean isDuplicatedOperation )
	{
		super.onStop( param, result, observer, isDuplicatedOperation );
		
		if( logStatus )
		{
			HttpFileDownloadParam httpParam = (HttpFileDownloadParam)param;
			EvLog.aTrim( LOG_TAG, String.format( "stop download \"%s\", result: %s", httpParam.getFileURL(), result.resultType==EvOperationResult.EvOperationResultType.Success?(((HttpFileDownloadResult)result).getFileLocalPath()):result.resultType.toString() ) );
		}
		
		// Success and Failed need nothing here, because onDownloadFinish has already removed the
		// task from _downloadTasks before notifying.
		switch( result.resultType )
		{
			case Success:
			case Failed:
				//Do not stop task
				break;
			// Stops and removes only the first task whose param matches; stopping sets flags and
			// closes the shared file, and the threads end on their own.
			case Canceled:
				synchronized( _downloadTasks )
				{
					for( int i=0; i<_downloadTasks.size(); i++ )
					{
						if( param.isEqualTo(_downloadTasks.get(i).param) )
						{
							_downloadTasks.get(i).stopDownload();
							_downloadTasks.remove(i);
							break;
						}
					}
				}
				break;
			default:
				EvLog.assertMsg( LOG_TAG, "should not go here" );
				break;
		}
	}
	
	@Override
	protected EvOperationParam onCreateParam()
	{
		return new HttpFileDownloadParam();
	}
	
	@Override
	protected EvOperationResult onCreateResult()
	{
		return new HttpFileDownloadResult();
	}
	
	@Override
	protected EvOperationObserver onCreateObserver()
	{
		return new HttpFileDownloadObserver();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<EvOperationCache> onRestoreCache()
	{
		if( logStatus )
		{
			EvLog.aTrim( LOG_TAG, "restore cache" );
		}
		
		// Restore starts from an empty map, so only entries whose files still exist end up in it.
		_urlToLocalInfoMap.clear();
		
		//Restore from local info
		String sLocalInfoFilePath = String.format("%s/%s", getLocalDir(), _localInfoFileName);
		HashMap<String, String> dataMap = null;
		try
		{
			if( new File(sLocalInfoFilePath).exists() )
			{
				FileInputStream fileIS = new FileInputStream( sLocalInfoFilePath );
				ObjectInputStream objIS = new ObjectInputStream( fileIS );
				dataMap  = (HashMap<String,String>)objIS.readObject();
				objIS.close();
			}
		} 
		catch( Exception e )
		{
			e.printStackTrace();
		}
		// Returns null when the map file is missing or could not be read, but a list (possibly
		// empty) once a map was loaded.
		if( dataMap != null )
		{
			List<EvOperationCache> cacheDataArray = new ArrayList<EvOperationCache>();
			for( Iterator<String> it= dataMap.keySet().iterator(); it.hasNext(); )
			{
				String sKey = it.next();
				String sValue = dataMap.get( sKey );
				
				// "path\ntime\n" splits into exactly two parts because split drops trailing empty
				// strings; fewer parts means a malformed entry, which is skipped.
				String[] valueList = sValue.split("\n");
				if( valueList.length < 2 )
				{
					EvLog.assertMsg( HttpFileDownload.class.getSimpleName(), "should not go here" );
					continue;
				}
				
				// Entries whose downloaded file no longer exists are skipped and are not put back
				// into the map, so the save below writes a pruned file.
				String sLocalFilePath = valueList[0];
				String sCacheTime = valueList[1];
				
				//Check local file path
				if( new File(sLocalFilePath).exists() == false )
				{
					//Local file not exist
					continue;
				}
				
				HttpFileDownloadParam param = (HttpFileDownloadParam)onCreateParam();
				HttpFileDownloadResult result = (HttpFileDownloadResult)onCreateResult();
				EvOperationCache cacheData = onCreateCache();
				cacheData.param = param;
				cacheData.result = result;
				
				param.setFileURL( sKey );
				result.setFileLocalPath( sLocalFilePath );
				result.resultType = EvOperationResult.EvOperationResultType.Success;
				// Reverses the cacheTimeToString format written in onAddCache.
				cacheData.cacheTime = cacheTimeFromString( sCacheTime );
				
				cacheDataArray.add( cacheData );
				
				//Map
				_urlToLocalInfoMap.put( sKey, sValue );
			}
			
			// Runs whatever isAutoSaveLocalInfo returns, persisting the pruning done above.
			saveLocalInfo();
			
			if( logStatus )
			{
				EvLog.aTrim( LOG_TAG, "restore cache finished, valid size: " + cacheDataArray.size() );
			}
			return cacheDataArray;
		}
		else
		{
			return null;
		}
	}
	
	@Override
	protected void onSaveCache( List<EvOperationCache> cacheDataList )
	{
		// The passed list is not used; the in-memory map is already kept current by the add and
		// remove hooks.
		saveLocalInfo();
	}
	
	@Override
	protected void onClearCache( List<EvOperationCache> cacheDataList )
	{
		super.onClearCache( cacheDataList );
		
		_urlToLocalInfoMap.clear();
		// Removes the whole local directory, including every downloaded file and the map file; the
		// save below, if enabled, recreates the directory with an empty map.
		EvFile.delete( getLocalDir() );
		if( isAutoSaveLocalInfo() )
		{
			saveLocalInfo();
		}
	}
	
	@Override
	protected boolean isCacheValid( EvOperationCache cacheData )
	{
		boolean bIsValid = false;
		
		if( super.isCacheValid(cacheData) )
		{	
			HttpFileDownloadResult result = (HttpFileDownloadResult)cacheData.result;
			String fileLocalPath = result.getFileLocalPath();
			// A cache entry that the base class accepts is still rejected if its file has been
			// deleted from disk.
			if( new File(fileLocalPath).exists() )
			{
				bIsValid = true;
			}
		}
		
		return bIsValid;
	}
	
	@Override
	protected void onAddCache( EvOperationCache cacheData )
	{
		super.onAddCache( cacheData );
		
		HttpFileDownloadParam param = (HttpFileDownloadParam)cacheData.param;
		HttpFileDownloadResult result = (HttpFileDownloadResult)cacheData.result;
		
		// The stored time is the moment the entry is added, not cacheData.cacheTime.
		String sTime = cacheTimeToString( System.currentTimeMillis() );
		// The trailing newline keeps the format onRestoreCache expects; the path must not itself
		// contain a newline, or the split there would read the wrong parts.
		String sValue = String.format( "%s\n%s\n", result.getFileLocalPath(), sTime );
		_urlToLocalInfoMap.put( param.getFileURL(), sValue );
		
		if( isAutoSaveLocalInfo() )
		{
			saveLocalInfo();
		}
	}
	
	@Override
	protected void onRemoveCache( EvOperationCache cacheData )
	{
		super.onRemoveCache( cacheData );
		
		HttpFileDownloadParam param = (HttpFileDownloadParam)cacheData.param;
		HttpFileDownloadResult result = (HttpFileDownloadResult)cacheData.result;

		// Removing the entry also deletes the downloaded file, so a removed cache entry frees its
		// disk space.
		_urlToLocalInfoMap.remove( param.getFileURL() );
		EvFile.delete( result.getFileLocalPath() );
		
		if( isAutoSaveLocalInfo() )
		{
			saveLocalInfo();
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//Init
	private void init()
	{
		// Default location: a "http_file_download" folder under the app's file storage directory.
		setLocalDir( EvFilePath.getFileStorageDir() + File.separator + "http_file_download" );
		// Base-class flags, set once from the constructor.
		autoAddToCache = true;
		allowDuplicateOperation = false;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//Inner class: _DownloadTask
	private class _DownloadTask
	{
		//////////////////////////////////////////////////////////////////////////////////////////
		//Member variable
		public HttpFileDownloadParam param = null;
		/**
		 * May be null; onDownloadProgressUpdate checks it before use.
		 */
		public HttpFileDownloadObserver observer = null;
		/**
		 * Cleared by doStopDownload so the Handler drops messages that threads posted before the
		 * stop.
		 */
		private boolean _running = true;
		
		/**
		 * Bytes written by all download threads together; changed only while holding the
		 * _fileWritter lock.
		 */
		private long _downloadedSize = 0;
		/**
		 * Content length from the pre-download request, or -1 when the server gives none, or 0
		 * when the request failed; raised to _downloadedSize whenever writes pass it.
		 */
		private long _totalSize = 0;
		/**
		 * Opened by _PreDownloadThread and shared by every _DownloadThread, which also use it as
		 * the lock around each seek and write.
		 */
		private RandomAccessFile _fileWritter = null;
		
		/**
		 * Created when the task is constructed, on the thread running onStart, so all message
		 * handling, progress callbacks and finish calls run on that thread's Looper.
		 */
		private _MainHandler _mainHandler = new _MainHandler();
		
		private _PreDownloadThread _preDownloadThread = null;
		/**
		 * One entry per block, filled by MSG_PREDOWNLOAD_FINISH and emptied by doStopDownload.
		 */
		private final List<_DownloadThread> _downloadThreadList = new ArrayList<HttpFileDownload._DownloadTask._DownloadThread>();
		
		
		//////////////////////////////////////////////////////////////////////////////////////////
		//Construction
		public _DownloadTask( HttpFileDownloadParam param, HttpFileDownloadObserver observer )
		{
			this.param = param;
			this.observer = observer;
		}
		
		
		//////////////////////////////////////////////////////////////////////////////////////////
		//Public interface
		public void startDownload()
		{
			doStartDownload();
		}
		
		public void stopDownload()
		{
			doStopDownload();
		}
		
		
		//////////////////////////////////////////////////////////////////////////////////////////
		//Protected interface
		protected void onDownloadProgressUpdate( long downloadedSize, long totalSize )
		{
			if( observer != null )
			{
				if( observer.getOnFileDownloadProgressUpdateListener() != null )
				{
					observer.getOnFileDownloadProgressUpdateListener().onFileDownloadProgressUpdate( param, observer.owner, downloadedSize, totalSize );
				}
			}
		}
		
		protected void onDownloadFinish( boolean success )
		{
			// The local path is set even on failure, so a failed result still points at the partly
			// written file.
			HttpFileDownloadResult result = (HttpFileDownloadResult)onCreateResult();
			result.resultType = success?EvOperationResult.EvOperationResultType.Success:EvOperationResult.EvOperationResultType.Failed;
			result.setFileLocalPath( getDownloadedFileLocalPath() );
			// The task removes itself before notifying, so onStop for Success or Failed finds
			// nothing left to stop.
			synchronized( _downloadTasks )
			{
				_downloadTasks.remove( this );
			}
			notifyFinish( param, result );
		}
		
		
		//////////////////////////////////////////////////////////////////////////////////////////
		//Help method
		private String getDownloadedFileLocalPath()
		{
			// Deterministic per URL, so a repeated download of the same URL writes over the same
			// file.
			return String.format("%s/%s", getLocalDir(), _UrlToFileName(param.getFileURL()));
		}
		
		private void doStartDownload()
		{
			// Stopping first resets the counters and closes any open writer, so a restart always
			// begins from offset zero.
			doStopDownload();
			_running = true;
			_preDownloadThread = new _PreDownloadThread();
			_preDownloadThread.startTask();
		}
		
		private void doStopDownload()
		{
			// Cleared first so that messages already queued for the Handler are ignored from now
			// on.
			_running = false;
			
			if( _preDownloadThread != null )
			{
				_preDownloadThread.stopTask();
				_preDownloadThread = null;
			}
			
			for( int i=0; i<_downloadThreadList.size(); i++ )
			{
				_downloadThreadList.get(i).stopTask();
			}
			_downloadThreadList.clear();
			
			if( _fileWritter != null )
			{
				try
				{
					_fileWritter.close();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
				_fileWritter = null;
			}
			
			// Zeroed so the next start or the block split never sees counts from a previous run.
			_downloadedSize = 0;
			_totalSize = 0;
		}
		
		
		//////////////////////////////////////////////////////////////////////////////////////////
		//Inner class: _MainHandler
		private class _MainHandler extends Handler
		{
			//////////////////////////////////////////////////////////////////////////////////////////
			//Message id define
			public static final int MSG_PREDOWNLOAD_FINISH = 1;
			public static final int MSG_DOWNLOAD_THREAD_PROGRESS = 2;
			public static final int MSG_DOWNLOAD_THREAD_FINISH = 3;
			public static final int MSG_DOWNLOAD_THREAD_FAILED = 4;
			
			
			//////////////////////////////////////////////////////////////////////////////////////////
			//Override parent method
			@Override
			public void handleMessage( Message msg )
			{
				// Each branch assumes it runs on the Handler's thread, which is the only place
				// where the thread list is filled and cleared.
				super.handleMessage( msg );
				
				if( !_running )
				{
					return;
				}
				
				switch( msg.what )
				{
					case MSG_PREDOWNLOAD_FINISH:
					{
						int threadNum = 0;
						long blockSize = 0;
						
						threadNum = _downloadMaxThreadNum;
						
						// Unknown (-1) or failed (0) length: one thread with an unbounded block.
						// For 0, that thread's size stays 0, and it counts as complete without
						// writing anything.
						if( _totalSize <= 0 )
						{
							threadNum = 1;
							blockSize = Long.MAX_VALUE;
						}
						else if( _totalSize/threadNum < _downloadMinBlockSize )
						{
							// Too small to split evenly: use blocks of the minimum size. Example:
							// total 2000, three threads, minimum 1024 gives 2000/3 = 666 < 1024,
							// so two threads: [0,1024) and [1024,2000).
							threadNum = (int)(_totalSize/_downloadMinBlockSize+1);
							blockSize = _downloadMinBlockSize;
						}
						else
						{
							// One thread takes the whole length, without the extra byte added
							// below.
							if( threadNum == 1 )
							{
								blockSize = _totalSize;
							}
							else
							{
								// The +1 keeps threadNum blocks covering the length despite
								// integer division. Example: 10000 over three threads gives blocks
								// of 3334 at 0 and 3334, and a last block of 3332 at 6668.
								blockSize = _totalSize/threadNum+1;
							}
						}
						
						if( logStatus )
						{
							EvLog.aTrim( LOG_TAG, String.format("get http head success, totalSize: %d, threadNum: %d", _totalSize, threadNum) );
						}
						
						long fileOffset = 0;
						for( int i=0; i<threadNum; i++ )
						{
							_DownloadThread downloadThread = new _DownloadThread();
							downloadThread.downloadThreadStartPos = fileOffset;

							if( i < threadNum-1 )
							{
								downloadThread.downloadThreadTotalSize = blockSize;
							}
							else
							{
								// The last block takes whatever remains, so the blocks end exactly
								// at _totalSize.
								downloadThread.downloadThreadTotalSize = _totalSize-fileOffset;
								// A negative remainder only occurs for an unknown length (-1); the
								// thread then reads until the stream ends.
								if( downloadThread.downloadThreadTotalSize < 0 )
								{
									downloadThread.downloadThreadTotalSize = Long.MAX_VALUE;
								}
							}
							
							// Advancing by blockSize makes each thread start where the previous
							// one's block ends.
							fileOffset += blockSize;
							_downloadThreadList.add( downloadThread );
						}
						
						for( int i=0; i<_downloadThreadList.size(); i++ )
						{
							_downloadThreadList.get(i).startTask();
							if( logStatus )
							{
								EvLog.aTrim( LOG_TAG, "  start download thread: " + String.format("%08X", _downloadThreadList.get(i).hashCode() ) );
							}
						}
					}
						break;
					case MSG_DOWNLOAD_THREAD_PROGRESS:
						onDownloadProgressUpdate( _downloadedSize, _totalSize );
						break;
					case MSG_DOWNLOAD_THREAD_FINISH:
					{
						// Each thread posts finish on its own; only the message that finds every
						// block done ends the task.
						boolean finish = true;
						for( int i=0; i<_downloadThreadList.size(); i++ )
						{
							if( _downloadThreadList.get(i).downloadFinished() == false )
							{
								finish = false;
								break;
							}
						}
						if( finish )
						{
							doStopDownload();
							onDownloadFinish( true );
						}
					}
						break;
					// One failed block fails the whole download; the other threads are told to
					// stop and the file is closed.
					case MSG_DOWNLOAD_THREAD_FAILED:
						doStopDownload();
						onDownloadFinish( false );
						break;
				}
			}
		}
		
		
		//////////////////////////////////////////////////////////////////////////////////////////
		//Inner class: _PreDownloadThread
		private class _PreDownloadThread extends Thread
		{
			//////////////////////////////////////////////////////////////////////////////////////////
			//Member variable
			private boolean _preDownloadThreadRunning = true;
			/**
			 * Kept so stopTask can disconnect a probe request that is still in progress.
			 */
			private HttpURLConnection _preDownloadThreadConn = null;
			
			//////////////////////////////////////////////////////////////////////////////////////////
			//Public interface
			public void startTask()
			{
				start();
			}
			
			public void stopTask()
			{
				// Also closes the shared writer, which the download threads use as their lock.
				_preDownloadThreadRunning = false;
				if( _fileWritter != null )
				{
					try
					{
						_fileWritter.close();
					} 
					catch (IOException e)
					{
						e.printStackTrace();
					}
					_fileWritter = null;
				}
				if( _preDownloadThreadConn != null )
				{
					_preDownloadThreadConn.disconnect();
					_preDownloadThreadConn = null;
				}
			}
			
			
			//////////////////////////////////////////////////////////////////////////////////////////
			//Override parent method
			@Override
			public void run()
			{
				super.run();
				
				try
				{
					if( _preDownloadThreadRunning )
					{
						//Create local path
						new File( getLocalDir() ).mkdirs();
						//Create file writter
						_fileWritter = new RandomAccessFile( getDownloadedFileLocalPath(), "rwd" );
						
						//Get http header info
						_preDownloadThreadConn = (HttpURLConnection)(new URL(param.getFileURL()).openConnection());
						// openConnection does not send the request; reading the content length
						// below sends it and returns -1 if the server gives none.
						_preDownloadThreadConn.setInstanceFollowRedirects( true );
						// A stop may have arrived while the connection was being opened.
						if( _preDownloadThreadRunning == false )
						{
							return;
						}
						
						//Get content length
						_totalSize = _preDownloadThreadConn.getContentLength();
					}
				}
				catch( Exception e )
				{
					// Errors are only printed: the finish message is still sent, and _totalSize
					// then stays 0 or whatever was read.
					e.printStackTrace();
				}
				
				// A stopped probe posts nothing, so no download threads are created after a stop.
				if( _preDownloadThreadRunning )
				{
					_mainHandler.sendEmptyMessage( _MainHandler.MSG_PREDOWNLOAD_FINISH );
				}
			}
		}
		
		
		//////////////////////////////////////////////////////////////////////////////////////////
		//Inner class: _DownloadThread
		private class _DownloadThread extends Thread
		{
			/**
			 * The buffer is written once it holds at least 3072 bytes, or earlier when a read
			 * returns 0 or -1.
			 */
			private static final int bufSize = 4096;
			
			//////////////////////////////////////////////////////////////////////////////////////////
			//Member variable
			public long downloadThreadStartPos = 0;
			/**
			 * Length of this thread's block; Long.MAX_VALUE means unknown, so the thread reads
			 * until the stream ends and sends no Range header.
			 */
			public long downloadThreadTotalSize = 0;
			
			private boolean _downloadThreadRunning = true;
			private boolean _downloadThreadSuccess = false;
			/**
			 * Bytes of this block already written; a retry resumes from downloadThreadStartPos
			 * plus this value.
			 */
			public long _downloadThreadDownloadedSize = 0;
			
			
			//////////////////////////////////////////////////////////////////////////////////////////
			//Public method
			public void startTask()
			{
				start();
			}
			
			public void stopTask()
			{
				// Only sets the flag; the thread notices it between reads and is not interrupted
				// or joined.
				_downloadThreadRunning = false;
			}
			
			/**
			 * Read by the Handler to decide whether every block is complete.
			 */
			public boolean downloadFinished()
			{
				return _downloadThreadSuccess;
			}
			
			
			//////////////////////////////////////////////////////////////////////////////////////////
			//Override parent method
			@Override
			public void run()
			{
				if( logStatus )
				{
					EvLog.aTrim( LOG_TAG,
							String.format("  download thread started: %08X, range: [%d, %d)", this.hashCode(), downloadThreadStartPos, downloadThreadStartPos+downloadThreadTotalSize ) );
				}
				
				super.run();
				
				if( _downloadThreadRunning )
				{
					InputStream stream = null;
					HttpURLConnection conn = null;
					
					int iRetry = 0;
					// Each pass opens a new connection; a pass that ends without completing the
					// block and without an exception leads to another pass, and any exception ends
					// the loop as a failure.
					while( true )
					{
						if( iRetry > _downloadMaxRetryTime || _downloadThreadSuccess )
						{
							break;
						}
						
						if( logStatus )
						{
							if( iRetry > 0 )
							{
								EvLog.aTrim( LOG_TAG,
										String.format("  download thread retry: %08X, range: [%d, %d), curRange: [%d, %d)",
												this.hashCode(), downloadThreadStartPos, downloadThreadStartPos+downloadThreadTotalSize, downloadThreadStartPos+_downloadThreadDownloadedSize, downloadThreadStartPos+downloadThreadTotalSize ) );
							}
						}
						
						//1. get stream
						try
						{	    		
				    		conn = (HttpURLConnection)(new URL(param.getFileURL()).openConnection());
				    		conn.setInstanceFollowRedirects( true );
				    		
				    		//Set http header
				    		if( downloadThreadTotalSize > 0 && downloadThreadTotalSize != Long.MAX_VALUE )
				    		{
				    			// Open-ended range from the resume point: the server sends to the
				    			// end of the file, and the clamp below drops bytes past this
				    			// block.
				    			conn.setRequestProperty( "Range", "bytes=" + (downloadThreadStartPos+_downloadThreadDownloadedSize) + "-");
				    		}
		    		
				    		//Get inout stream
				    		stream = new BufferedInputStream( conn.getInputStream() );
				    		// A server that ignores the Range header sends the body from its start,
				    		// which does not match a block that begins past offset 0.
				    		if( downloadThreadStartPos+_downloadThreadDownloadedSize > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL )
				    		{
				    			// Caught just below, so a server without range support fails the
				    			// block instead of writing bytes at the wrong offset.
				    			throw new IOException( "Range not honoured" );
				    		}
						}
						catch( Exception e )
						{
							// stream or conn may still be null here; the inner catches absorb the
							// resulting exceptions.
							e.printStackTrace();
							try
							{
								stream.close();
							}
							catch( Exception e1 )
							{
								e1.printStackTrace();
							}
							try
							{
								conn.disconnect();
							}
							catch( Exception e1 )
							{
								e1.printStackTrace();
							}
							// No retry after a connection failure; the success flag stays false,
							// so the thread reports failure.
							break;
						}
						
						//2. read stream
						try
						{
							// Reads accumulate into buf until at least 3072 bytes are held, so
							// each file write covers a larger chunk; a read of 0 or -1 falls
							// through and writes what is held.
							byte[] buf = new byte[bufSize];
							int bufIndex = 0;
							while( _downloadThreadRunning )
							{
								int thisTimeReadCount = stream.read( buf, bufIndex, bufSize-bufIndex );
								if( thisTimeReadCount > 0 )
								{
									bufIndex += thisTimeReadCount;
									//Keep filling the buffer before writing
									if( bufIndex < 3072 )
									{
										continue;
									}
								}
								
								// Trims the buffer to the block's end. Example: block 3334 with
								// 3072 written and 3072 buffered keeps 262 bytes.
								if( _downloadThreadDownloadedSize+bufIndex > downloadThreadTotalSize )
								{
									bufIndex = (int)(downloadThreadTotalSize-_downloadThreadDownloadedSize);
								}
								
								//check downloadThreadRunning
								if( _downloadThreadRunning == false )
								{
									break;
								}
								
								//save
								if( bufIndex > 0 )
								{
									// Locking the shared writer keeps each seek and write together
									// across threads and guards the shared byte counters.
									synchronized( _fileWritter )
									{
										_fileWritter.seek( downloadThreadStartPos+_downloadThreadDownloadedSize );
										_fileWritter.write( buf, 0, bufIndex );
										_downloadThreadDownloadedSize += bufIndex;
										
										_downloadedSize += bufIndex;
										// With an unknown length (-1) the total follows the
										// downloaded count, so progress never shows less total
										// than downloaded.
										if( _totalSize < _downloadedSize )
										{
											_totalSize = _downloadedSize;
										}
										
										bufIndex = 0;
									}
									if( logStatus )
									{
										EvLog.aTrim( LOG_TAG,
												String.format("    download thread progress: %08X, size: %d, total: %d",
														this.hashCode(), _downloadThreadDownloadedSize, downloadThreadTotalSize ) );
									}
								}
								
								//COmpare break cond
								if( _downloadThreadDownloadedSize == downloadThreadTotalSize || (thisTimeReadCount<0&&downloadThreadTotalSize==Long.MAX_VALUE) )
								{
									//Finish
									_downloadThreadSuccess = true;
									// A block is complete when exactly its size is written, or,
									// for an unknown size, when the stream ends; the outer loop
									// sees the flag and stops.
									break;
								}
								
								//Stream ended before the range was complete, retry
								if( thisTimeReadCount < 0 )
								{
									break;
								}
								
								//Notify
								_mainHandler.sendEmptyMessage( _MainHandler.MSG_DOWNLOAD_THREAD_PROGRESS );
							}
							
							// Normal exit from the read loop: release this connection before the
							// next pass.
							stream.close();
							stream = null;
							conn.disconnect();
							conn = null;
						} 
						catch( Exception e )
						{
							e.printStackTrace();
							try
							{
								stream.close();
							}
							catch( Exception e1 )
							{
								e1.printStackTrace();
							}
							try
							{
								conn.disconnect();
							}
							catch( Exception e1 )
							{
								e1.printStackTrace();
							}
							break;
						}
						
						// Counts this pass; the loop check stops after _downloadMaxRetryTime + 1
						// passes.
						++iRetry;
					}
					
					//4. finished
					if( logStatus )
					{
						EvLog.aTrim( LOG_TAG, "download thread finished: " + String.format("%08X", this.hashCode()) + ", success: " + _downloadThreadSuccess );
					}
					
					// A stopped thread posts nothing, so a cancelled task never reports finish or
					// failure.
					if( _downloadThreadRunning )
					{
						if( _downloadThreadSuccess )
						{
							_mainHandler.sendEmptyMessage( _MainHandler.MSG_DOWNLOAD_THREAD_FINISH );
						}
						else
						{
							_mainHandler.sendEmptyMessage( _MainHandler.MSG_DOWNLOAD_THREAD_FAILED );
						}
					}
				}
			}
			
		}
	}
}
