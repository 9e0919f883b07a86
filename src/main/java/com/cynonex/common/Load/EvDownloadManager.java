/*
 * Queues and runs resumable HTTP downloads of song and record resources, keeps their file rows in
 * the local database, and reports progress through a shared handler. Requests enter through
 * downloadSong or downloadRecord, which resolve a resource id, build or reuse a LoadUnit, queue it
 * by priority and start that queue's worker thread if none is alive. Each worker takes the next
 * waiting unit, fetches its file list from the server when needed, then downloads each file with a
 * Range request that appends to the local file, posting connect, update, pause, complete and error
 * messages. Pause, cancel and preemption all work by setting a cancel flag on the unit, which the
 * worker polls between reads. The single-file and in-memory download methods run synchronously on
 * the caller's thread and touch neither queue.
 */
package com.cynonex.common.Load;

import android.database.Cursor;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.DBManager;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.ImageLoad.EvImageLoadUtil;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvUrlManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Download manager for two independent queues, songs and records, each served by at most one
 * worker thread. A unit is either waiting in its queue list or held in the matching "loading"
 * field while its worker processes it, never both at once. Status values as used here: 0 reset when
 * the file list is built, 1 loading, 2 paused, 3 complete, 4 queued and waiting for a worker, -1 error.
 */
public class EvDownloadManager {
	private final static String TAG = EvDownloadManager.class.getSimpleName();
	
	/**
	 * Queue selectors for pauseAll, startAll and cancelAll; any other value makes those methods do
	 * nothing beyond what startAll does to the paused flags.
	 */
	public final static int TYPE_SONG	= 1;
	public final static int TYPE_RECORD   = 2;
	
	public static final int RESULT_OK = 3;
	
	protected static final String ALLOWED_URI_CHARS 			= "@#&=*+-_.,:!?()/~'%";
	
	/**
	 * Lazily created singleton; finiDownloadManager drops it, and the next getInstance call builds
	 * a fresh one with empty queues.
	 */
	private static EvDownloadManager mInstance = null;
	/**
	 * Static, so it outlives any single instance. Every send*Msg method checks it, so once
	 * finish() nulls it, all events are silently dropped and the listener setters refuse to store
	 * anything.
	 */
	private static LoadEventHandler mHandler = null;
	
	/**
	 * Processing order is list order: getNextLoadUnit scans from index 0, priority-0 requests
	 * insert at index 0 and others append. Insertions go through addUnit under the manager's lock,
	 * which the worker also holds while taking units.
	 */
	private List<LoadUnit> mDownloadSongUnitList = new ArrayList<LoadUnit>();
	/**
	 * Non-null while the song worker thread is alive. The worker resets it to null as its last
	 * step, and request methods start a new worker only when they see null.
	 */
	private Thread mSongThreadId = null;
	/**
	 * Read by the song worker after each unit; once true, the loop ends when the current unit
	 * finishes or pauses.
	 */
	private boolean mBSongThreadPaused = false;
	
	private List<LoadUnit> mDownloadRecordUnitList = new ArrayList<LoadUnit>();
	private Thread mRecordThreadId = null;
	private boolean mBRecordThreadPaused = false;
	
	/**
	 * Units currently being processed; each is assigned by its worker after taking the unit out of
	 * the list and cleared after the unit ends. Lookups such as getLoadUnit and
	 * CheckExistResInfoInUnitList check them because a running unit is in no list.
	 */
	private LoadUnit mSongLoadingUnit = null;
	private LoadUnit mRecordLoadingUnit = null;
	
	/**
	 * Attached to each new unit of the matching kind when the unit is created; units created
	 * before a setter call keep whatever listeners they already had.
	 */
	private LoadEventHandler.IOnLoadListener mCommonSongListener = null;
	private LoadEventHandler.IOnLoadListener mCommonRecordListener = null;
	
	
	
	/**
	 * Set as a side effect of getLoadUnit and read afterwards by cancelDownloadUnit. getLoadUnit
	 * writes 1 for the loading song, 2 for a queued song, 3 for the loading record and 4 for a
	 * queued record; cancelDownloadUnit re-queues a paused unit in the matching list.
	 */
	private int unitType = 0;
	
	/**
	 * The first construction creates the shared handler bound to this instance. Later
	 * constructions reuse it and remove pending messages with the what codes 0, 1, -1, 3 and 2, so
	 * events queued for the previous instance are not delivered.
	 */
	public EvDownloadManager() 
	{		
		if(mHandler == null)
		{
			mHandler = new LoadEventHandler(this);
		}
		else
		{
			mHandler.removeMessages(0);
			mHandler.removeMessages(1);
			mHandler.removeMessages(-1);
			mHandler.removeMessages(3);
			mHandler.removeMessages(2);
		}
	}
	
	/**
	 * Creates the singleton only if none exists; a repeated call keeps the current instance and
	 * its queues.
	 */
	public static void initDownloadManager()
	{
		EvLog.v(TAG,"initDownloadManager");
		if(mInstance == null)
		{
			mInstance = new EvDownloadManager();
		}
	}
	
	/**
	 * Pausing both queues first sets the cancel flag on any running unit, so each worker stops at
	 * its next read. The workers still hold their own reference to the old instance until they
	 * exit.
	 */
	public static void finiDownloadManager()
	{
		EvLog.v(TAG,"finiDownloadManager");
		if(mInstance != null)
		{			
			mInstance.pauseAll(TYPE_RECORD);
			mInstance.pauseAll(TYPE_SONG);
			
			mInstance = null;			
		}
	}
	
	/**
	 * Besides dropping the instance, clears the handler, after which no load events reach any
	 * listener.
	 */
	public static void finish()
	{
		finiDownloadManager();
		if(mHandler != null)
		{
			mHandler = null;
		}		
	}
	
	/**
	 * Synchronized lazy creation, so concurrent first calls get the same instance.
	 */
	public synchronized static EvDownloadManager getInstance() 
	{		
		if(mInstance == null)
		{
			mInstance = new EvDownloadManager();
		}
		return mInstance;
	}
	
	/**
	 * Looks for resId first in the running song unit, then the running record unit, whichever list
	 * is passed, and only then in the list itself. For priority 0 a queued match is also moved to
	 * the head, e.g. list [A,B,C] with resId of C gives [C,A,B] and returns C. Returns null when
	 * nothing matches.
	 */
	private LoadUnit CheckExistResInfoInUnitList(List<LoadUnit> unitList, int resId, int prio)
	{
		LoadUnit unit = null;
		if(mSongLoadingUnit != null && mSongLoadingUnit.mResId == resId)
		{
			unit = mSongLoadingUnit;
		}
		else if(mRecordLoadingUnit != null && mRecordLoadingUnit.mResId == resId)
		{
			unit = mRecordLoadingUnit;
		}
		else
		{
	     	for(int i=0;i<unitList.size();i++)
	    	{
	    		if(unitList.get(i).mResId == resId)
	    		{
	    			// With a single entry the match is already at index 0, so the move is skipped.
	    			if(prio == 0 && unitList.size() > 1)
	    			{
		    			unit = unitList.get(i);
		    			unitList.remove(i);
		    			unitList.add(0,unit);
		    			return unit;
	    			}
	    			unit = unitList.get(i);
	    			break;
	    		}
	    	}
		}
    	return unit;
	}
	
	/**
	 * A negative location appends; otherwise the unit is inserted at that index, which must not
	 * exceed the list size or ArrayList throws IndexOutOfBoundsException. Callers pass 0, 1 or -1,
	 * and index 1 is used only after another unit was just put at the head.
	 */
	private void addUnit(List<LoadUnit> unitList, LoadUnit unit, int location)
	{
		synchronized(this)
		{
			if(location >= 0)
			{
				unitList.add(location, unit);
			}
			else
			{
				unitList.add(unit);
			}
		}
	}

	/**
	 * remove matches by equals, so if the unit was not in the list it is still inserted at the
	 * head; if it was, it moves there without being duplicated.
	 */
	private void addExistToHead(List<LoadUnit> unitList, LoadUnit unit)
	{
		synchronized(this)
		{
			unitList.remove(unit);
			unitList.add(0,unit);
		}
	}
	
	
	/**
	 * Preempts the running unit for a priority-0 request. The running unit is reinserted at index
	 * 1, behind the new head, and its cancel flag is set. Its worker then stops the current file
	 * and leaves it there waiting (4), so it resumes right after the new head.
	 */
	private void grabTask(int type)
	{
		if(type == TYPE_SONG && mSongLoadingUnit != null)
		{
			addUnit(mDownloadSongUnitList,mSongLoadingUnit,1);
			// The flag is polled before each buffer read in startDownload and after each file in
			// startDownloadThreadUnit, so the running file stops within one read.
			setLoadCancel(mSongLoadingUnit);
		}
		else if(type == TYPE_RECORD && mRecordLoadingUnit != null)
		{
			addUnit(mDownloadRecordUnitList,mRecordLoadingUnit,1);
			setLoadCancel(mRecordLoadingUnit);
		}
	}
	
	/**
	 * Fills a unit's file items. If the database already has file rows for the resource, they are
	 * reused together with their saved progress. Otherwise each map entry (file type to URL) is
	 * size-probed, stored as a file row plus a resource reference, and added as an item. Returns
	 * false after sending an error when no file has a positive size or external storage lacks room
	 * for the total.
	 */
	private boolean addFilesToUnit(LoadUnit unit, Map<Integer,String> files)
	{
		List<DataItem> itemList = new ArrayList<DataItem>();
		DBManager.getInstance().QueryFileInfoWithResId(unit.mResId, itemList, null, 0, 1);
		if(itemList.size() > 0)
		{
			EvLog.v(TAG,"exist file in unit");
			long cursize = 0;
			long totalsize = 0;
			for(int i=0;i<itemList.size();i++)
			{
				DataItem item = itemList.get(i);
				
				LoadUnit.LoadItem loadItem = new LoadUnit.LoadItem();
				loadItem.mDBFileId = item.getFileID();
				loadItem.mUrl = item.getFileUrl();
				loadItem.mPath = item.getFileLocalPath();
				loadItem.mReloadEnable = false;
				loadItem.mFileStatus = item.getFileStatus();
				loadItem.mFileCurSize = item.getFileCurSize();
				loadItem.mFileTotalSize = item.getFileSize();
				loadItem.mFiletype = item.getFileType();
				
				unit.addItem(loadItem);
				// Summing the saved current sizes lets a resumed unit report the progress already
				// on disk instead of starting at zero.
				cursize += item.getFileCurSize();
				totalsize += item.getFileSize();
			}
			unit.setTotalSize(totalsize);
			unit.setCurSize(cursize);
		}
		else
		{
			String mp3File = null;
			if(files.containsKey(6))
			{
				// The local path of the key-6 file serves as the name base for the key-2 file
				// below.
				mp3File = getLocalFullPath(files.get(6));				
				EvLog.v(TAG,"mp3 file:"+mp3File);
			}
			
			long totalsize = 0;
			for(Integer type : files.keySet())
			{
				String url = files.get(type);
				EvLog.v(TAG,"add file:"+url);
				// A probe that fails (0) or finds no length (-1) skips this entry silently; only
				// when every entry is skipped does the no-file error below fire.
				long size = getFileSizeWithUrl(url);
				if(size > 0)
				{
					totalsize += size;
					String path = getLocalFullPath(url);
					if(type == 2 && mp3File != null)
					{
						// Example: key-6 path dir/a.mp3 and key-2 path dir/x.abc give dir/a.abc,
						// so both files share a base name.
						path = getErcPathLikeMP3(path,mp3File);
					}
					
					DataItem item = new DataItem(path
							, url, 0, (int)size, 0, type);
					// The returned row id links the item to its row, so saveSize on the item can
					// update this row later.
					int fileId = (int)DBManager.getInstance().InsertFileInfo(item);
					
					LoadUnit.LoadItem loadItem = new LoadUnit.LoadItem();
					loadItem.mDBFileId = fileId;
					loadItem.mUrl = url;
					loadItem.mPath = path;
					loadItem.mReloadEnable = false;
					loadItem.mFileStatus = 0;
					loadItem.mFileCurSize = 0;
					loadItem.mFileTotalSize = size;
					loadItem.mFiletype = type;
					
					unit.addItem(loadItem);
					
					DataItem refItem = new DataItem(unit.mResId,fileId);
					DBManager.getInstance().InsertResRefFile(refItem);
				}
			}
			if(totalsize <= 0)
			{
				EvLog.w("download error, no file to load");
				unit.updateLoadStatus(-1);
				sendErrorMsg(unit,"资源不存在", null, null);
				return false;
			}
			// This check runs after the file rows were inserted; a failure leaves those rows in
			// the database.
			if(!EvFilePath.checkExternalRemainVolumeEnough(totalsize))
			{
				EvLog.w("download error, no more volume");
				unit.updateLoadStatus(-1);
				sendErrorMsg(unit,"存储空间不足", null, null);
				return false;
			}
			unit.setCurSize(0);
			unit.setTotalSize(totalsize);
		}
		return true;
	}
	
	private void setLoadCancel(LoadUnit unit)
	{
		unit.setCancel();
	}
	
	private void resetLoadCancel(LoadUnit unit)
	{
		unit.resetCancel();
	}
	
	/**
	 * A unit in status 1 only gets its cancel flag; its worker then stops it. Any other unit, when
	 * pausing, is set to 2 and appended to the list chosen by unitType, which means this must
	 * follow the getLoadUnit(resId, true) call that removed the unit and set unitType. With
	 * bDelete, the resource rows are deleted, ResManager is synced with 0, and every item's local
	 * file is removed. The result is always true.
	 */
	private boolean cancelDownloadUnit(LoadUnit unit, boolean bDelete)
	{
		if(unit != null)
		{
			if(unit.getLoadStatus() == 1)
			{
				EvLog.v(TAG,"set pause");
				setLoadCancel(unit);
			}
			else if(!bDelete)
			{
				EvLog.v(TAG,"here..............");
				unit.setLoadStatus(2);
				if(unitType == 1 || unitType == 2)
				{
					addUnit(mDownloadSongUnitList,unit,-1);
				}
				else if(unitType == 3 || unitType == 4)
				{
					addUnit(mDownloadRecordUnitList,unit,-1);
				}			
			}
			if(bDelete)
			{
				DBManager.getInstance().DeleteResourceAndRelatived(unit.mResId);
				ResManager.getInstance().SyncResInfo(unit.mResId, 0);
				int count = unit.getFileCount();
				for(int i=0;i<count;i++)
				{
					// Files of all items are deleted, finished or not; a missing file is skipped.
					File file = new File(unit.getItem(i).mPath);
					if(file.exists())
					{
						file.delete();
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * A negative resource id from the song-id lookup means the song is unknown, so false is
	 * returned without touching the queues.
	 */
	public boolean cancelDownloadSong(String songId, boolean bDelete)
	{
		int resId = (int)ResManager.getInstance().QueryResIdWithSongId(songId, 0);		
		if(resId >= 0)
		{
			return cancelDownload(resId, bDelete);
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Same pattern as cancelDownloadSong, keyed by record id; cancelDownloadRecordWithShareCodeId
	 * below does the same by share code id.
	 */
	public boolean cancelDownloadRecordWithRecordId(String recordId, boolean bDelete)
	{
		int resId = ResManager.getInstance().getResIdWithRecordExtendId(recordId);
		if(resId < 0)
		{
			return false;
		}
		else
		{
			return cancelDownload(resId, bDelete);
		}
	}
	
	public boolean cancelDownloadRecordWithShareCodeId(String sharecodeId, boolean bDelete)
	{
		int resId = ResManager.getInstance().getResIdWithShareCodeId(sharecodeId);
		if(resId < 0)
		{
			return false;
		}
		else
		{
			return cancelDownload(resId, bDelete);
		}	
	}
	
	/**
	 * The one-argument form always deletes rows and files.
	 */
	public boolean cancelDownload(int resId)
	{
		return cancelDownload(resId,true);
	}
	
	/**
	 * Removes the unit from whichever queue holds it before cancelling; a running unit is in no
	 * list and is only flagged. Returns false for a negative id or when no unit matches, otherwise
	 * the result of cancelDownloadUnit.
	 */
	public boolean cancelDownload(int resId, boolean bDelete)
	{
		EvLog.w("cancel load unit:resid="+resId);
		
		boolean bRet = false;
		LoadUnit unit = null;
		if(resId < 0)
		{
			EvLog.v(TAG,"cancel, res < 0");
		}
		else
		{
			unit = getLoadUnit(resId,true);
			if(unit != null)
			{
				bRet = cancelDownloadUnit(unit, bDelete);
			}
			else
			{
				EvLog.v(TAG,"cancel, unit is null, resid="+resId);
			}
		}
		
		return bRet; 
	}
	
	/**
	 * Clears both paused flags whatever the type. Every queued unit of that type is reset to 4
	 * before a worker is started.
	 */
	public void startAll(int type)
	{
		mBRecordThreadPaused = false;
		mBSongThreadPaused = false;
		
		if(type == TYPE_SONG)
		{
			startAllSong();
		}
		else if(type == TYPE_RECORD)
		{
			startAllRecord();
		}
	}
	
	/**
	 * Every queued unit, including paused (2) and errored (-1) ones, is set to 4 so
	 * getNextLoadUnit will take it. A worker is started only when none is alive and the list is
	 * non-empty; a live worker picks these units up in its loop.
	 */
	private void startAllSong()
	{
		for(int i=0;i<mDownloadSongUnitList.size();i++)
		{
			mDownloadSongUnitList.get(i).setLoadStatus(4);
		}
		
		if(mSongThreadId == null)
		{
			if(mDownloadSongUnitList.size() > 0)
			{
				startSongDownloadThread();
			}
		}
	}
	
	private void startAllRecord()
	{
		for(int i=0;i<mDownloadRecordUnitList.size();i++)
		{
			mDownloadRecordUnitList.get(i).setLoadStatus(4);
		}
		
		if(mRecordThreadId == null)
		{
			if(mDownloadRecordUnitList.size() > 0)
			{
				startRecordDownloadThread();
			}
		}
		
	}
	
	/**
	 * Sets the paused flag so the worker loop ends after its current unit, and flags the running
	 * unit so it stops at its next read. Only queued units in status 0 or 1 become 2; units
	 * waiting in 4 keep that status and remain unrun only because the worker loop stops.
	 */
	public void pauseAll(int type)
	{
		if(type == TYPE_SONG)
		{
			mBSongThreadPaused = true;
			if(mSongLoadingUnit != null)
			{
				setLoadCancel(mSongLoadingUnit);
			}
			for(int i=0;i<mDownloadSongUnitList.size();i++)
			{
				if(mDownloadSongUnitList.get(i).getLoadStatus() == 0 
						|| mDownloadSongUnitList.get(i).getLoadStatus() == 1)
				{
					mDownloadSongUnitList.get(i).setLoadStatus(2);
				}
			}
		}
		else if(type == TYPE_RECORD)
		{
			mBRecordThreadPaused = true;
			if(mRecordLoadingUnit != null)
			{
				setLoadCancel(mRecordLoadingUnit);
			}
			for(int i=0;i<mDownloadRecordUnitList.size();i++)
			{
				if(mDownloadRecordUnitList.get(i).getLoadStatus() == 0
					|| mDownloadRecordUnitList.get(i).getLoadStatus() == 1)
				{
					mDownloadRecordUnitList.get(i).setLoadStatus(2);
				}
			}
		}
	}
	
	/**
	 * Deletes every unit in the list, then clears the list.
	 */
	public void cancelAll(int type)
	{
		EvLog.w("cancel all");
		if(type == TYPE_SONG)
		{
			mBSongThreadPaused = true;
			if(mSongLoadingUnit != null)
			{
				setLoadCancel(mSongLoadingUnit);
			}
			// The running unit is not in the list, so it is only flagged here and keeps its rows
			// and files.
			for(int i=0;i<mDownloadSongUnitList.size();i++)
			{
				cancelDownloadUnit(mDownloadSongUnitList.get(i), true);
			}
			mDownloadSongUnitList.clear();
		}
		else if(type == TYPE_RECORD)
		{
			mBRecordThreadPaused = true;
			if(mRecordLoadingUnit != null)
			{
				setLoadCancel(mRecordLoadingUnit);
			}
			for(int i=0;i<mDownloadRecordUnitList.size();i++)
			{
				cancelDownloadUnit(mDownloadRecordUnitList.get(i), true);
			}
			mDownloadRecordUnitList.clear();
		}
	}

	/**
	 * Same lookup as cancelDownload but without deletion. A queued unit is taken out and
	 * re-appended at the tail as 2; a running unit is only flagged, and its worker then re-queues
	 * it.
	 */
	public boolean pauseDownload(int resId)
	{
		boolean bRet = false;
		if(resId>=0)
		{
			LoadUnit unit = getLoadUnit(resId,true);
			if(unit != null)
			{
				bRet = cancelDownloadUnit(unit, false);
			}
			else
			{
				EvLog.v(TAG,"not unit found");
			}
		}
		return bRet;
	}
	
	/**
	 * Public lookup that leaves the queues unchanged, though it still overwrites unitType as a
	 * side effect.
	 */
	public LoadUnit getLoadUnit(int resId)
	{
		return getLoadUnit(resId,false);
	}
	
	/**
	 * Search order: record list, song list, running song unit, running record unit; the first
	 * match wins and unitType records where it was found. With remove set, a list match is taken
	 * out of its list, e.g. resId at index 2 of the song list is removed and unitType becomes 2.
	 * Running units are never removed because they are in no list.
	 */
	private LoadUnit getLoadUnit(int resId, boolean remove)
	{
		LoadUnit unit = null;
		for(int i=0;i<mDownloadRecordUnitList.size();i++)
		{
			if(mDownloadRecordUnitList.get(i).mResId == resId)
			{
				unit = mDownloadRecordUnitList.get(i);
				if(remove)
				{
					mDownloadRecordUnitList.remove(i);
				}
				unitType = 4;
				break;
			}
		}
		
		if(unit == null)
		{

			for(int i=0;i<mDownloadSongUnitList.size();i++)
			{
				EvLog.v(TAG,"song,resid=" + mDownloadSongUnitList.get(i).mResId);
				if(mDownloadSongUnitList.get(i).mResId == resId)
				{
					unit = mDownloadSongUnitList.get(i);
					if(remove)
					{
						mDownloadSongUnitList.remove(i);
					}
					unitType = 2;
					break;
				}
			}
			
			if(unit != null)
			{
				EvLog.v(TAG,"get unit when resid="+resId);
				return unit;
			}
			
			if(mSongLoadingUnit != null)
			{
				EvLog.v(TAG,"song,resid=" + mSongLoadingUnit.getResID() + ",input resid=" + resId);
			}
			if(mSongLoadingUnit != null && resId == mSongLoadingUnit.getResID())
			{
				unit = mSongLoadingUnit;
				unitType = 1;
			}
			else if(mRecordLoadingUnit != null && resId == mRecordLoadingUnit.getResID())
			{
				unit = mRecordLoadingUnit;
				unitType = 3;
			}
			if(unit != null)
			{
				EvLog.v(TAG,"get unit when resid="+resId);
			}
			else
			{
				EvLog.v(TAG,"get none unit");
			}
			return unit;
		}
		EvLog.v(TAG,"get unit when resid="+resId);
		return unit;
	}
	
	private int CheckExistResInfoInDBWithSongId(String songId, int type)
	{
		return ResManager.getInstance().getResIdWithSongId(songId, type);
	}
	
	/**
	 * Rebuilds a unit from the file rows of resId through a cursor callback and queues it: at the
	 * head for priority 0, otherwise at the tail. Summed current and total sizes restore the
	 * unit's progress.
	 */
	private void addDBDataToSongUnitList(int resId, LoadUnit unit, List<LoadUnit> unitList,int prio)
    {
		EvLog.v(TAG,"add unit to download list");
		
		List<DataItem> itemList = new ArrayList<DataItem>();
		DBManager.getInstance().QueryFileInfoWithResId(resId, itemList, new DBManager.IQueryCallback() {
			
			@Override
			public boolean Callback(List<DataItem> result, Cursor cursor) {
				boolean bRet = false;
				// With a null cursor the callback adds nothing, so the unit ends up with no items
				// and zero sizes but is still queued.
				if (cursor != null) {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						DataItem item = new DataItem();
						// Columns are read by position: id, local path, URL, current size, total
						// size, status and type; an empty numeric column becomes -5 through
						// getIntegerFromString.
						item.setFileID(getIntegerFromString(cursor
								.getString(0)));

						item.setFileLocalPath(cursor
								.getString(1));

						item.setFileUrl(cursor.getString(2));

						item.setFileCurSize(getIntegerFromString(cursor
								.getString(3)));

						item.setFileSize(getIntegerFromString(cursor
								.getString(4)));
						
						item.setFileStatus(getIntegerFromString(cursor
								.getString(5)));
						
						item.setFileType(getIntegerFromString(cursor
								.getString(6)));
						
						result.add(item);

						cursor.moveToNext();
					}
					
					cursor.close();
					bRet = true;

				}
				return bRet;
			}
		}, 0, -1);

		long cursize = 0;
		long totalsize = 0;
		for(int i=0;i<itemList.size();i++)
		{
			DataItem item = itemList.get(i);
			LoadUnit.LoadItem loadItem = new LoadUnit.LoadItem();
			loadItem.mDBFileId = item.getFileID();
			loadItem.mUrl = item.getFileUrl();
			loadItem.mPath = item.getFileLocalPath();
			loadItem.mReloadEnable = false;
			loadItem.mFileStatus = item.getFileStatus();
			loadItem.mFileCurSize = item.getFileCurSize();
			loadItem.mFileTotalSize = item.getFileSize();
			loadItem.mFiletype = item.getFileType();
			unit.addItem(loadItem);
			
			cursize += item.getFileCurSize();
			totalsize += item.getFileSize();
			EvLog.v(TAG,i+","+"fileid:"+item.getFileID()+","+item.getFileCurSize()+"/"+item.getFileSize()+"");
		}
		unit.setTotalSize(totalsize);
		unit.setCurSize(cursize);
		if(prio == 0)
		{
			addUnit(unitList,unit,0);
		}
		else
		{
			addUnit(unitList,unit,-1);
		}
    }
	
	/**
	 * Registers the resource (insert when mResId is -1, otherwise update), inserts its detail row,
	 * resets the unit, then adds one file per non-empty URL in the server reply with file types 5,
	 * 0, 1 and 2. Returns the summed byte count or -1. Example: album 1000 bytes, audiofile_y
	 * 3,000,000, no audiofile_b, audiofeaturesfile 20,000 gives 3,021,000 and three items.
	 */
	private long addSongFileToDB(ResultPacket resp, LoadUnit unit,String songId)
	{
		long fileSize = 0;
		DataItem dbItem = new DataItem("",songId,0,0);
		int resId = unit.mResId;
		if(resId == -1)
		{
			resId = (int)ResManager.getInstance().addResData(dbItem);
		}
		else
		{
			DataItem item = new DataItem();
			item.setResID(resId);
			ResManager.getInstance().UpdateResInfo(item, dbItem);
		}
		if(resId < 0)
		{
			EvLog.v(TAG,"insert ResInfo fail!!!");
			return -1;
		}
		else
		{
			DataItem detailItem = new DataItem(resId,null,0,null,0,null);
			ResManager.getInstance().InsertResDetail(detailItem);
			// From here on the unit is keyed by the id just registered.
			unit.mResId = resId;
			unit.setLoadStatus(0);
			resetLoadCancel(unit);

			String albumUrl = resp.mXmlInfo.getBodyAttribute("albumurl");
			EvLog.v(TAG,"album="+albumUrl);
			if(albumUrl != null && albumUrl.length() >0)
			{
				long size = getFileSizeWithUrl(albumUrl);
				// The album file is optional: a failed size probe skips it, while the three audio
				// files below abort with -1.
				if(size > 0)
				{
					fileSize += size;
					DataItem item = new DataItem(getLocalFullPath(albumUrl)
							, albumUrl, 0, (int)size, 0, 5);
					int fileid = (int)DBManager.getInstance().InsertFileInfo(item);
					
					LoadUnit.LoadItem loadItem = new LoadUnit.LoadItem();
					loadItem.mDBFileId = fileid;
					loadItem.mUrl = albumUrl;
					loadItem.mPath = getLocalFullPath(albumUrl);
					loadItem.mReloadEnable = false;
					loadItem.mFileStatus = 0;
					loadItem.mFileCurSize = 0;
					loadItem.mFileTotalSize = size;
					loadItem.mFiletype = 5;
					
					unit.addItem(loadItem);
					
					DataItem refItem = new DataItem(resId,fileid);
					DBManager.getInstance().InsertResRefFile(refItem);
				}
			}
			
			String yUrl = resp.mXmlInfo.getBodyAttribute("audiofile_y");
			if(yUrl != null && yUrl.length() >0)
			{					
				long size = getFileSizeWithUrl(yUrl);
				if(size <= 0)
				{
					EvLog.v(TAG,"audiofile_y file size error");
					// Returning early keeps the rows and items already added for this unit.
					return -1;
				}
				fileSize += size;
				DataItem item = new DataItem(getLocalFullPath(yUrl)
						, yUrl, 0, (int)size, 0, 0);
				int fileid = (int)DBManager.getInstance().InsertFileInfo(item);
				
				LoadUnit.LoadItem loadItem = new LoadUnit.LoadItem();
				loadItem.mDBFileId = fileid;
				loadItem.mUrl = yUrl;
				loadItem.mPath = getLocalFullPath(yUrl);
				loadItem.mReloadEnable = false;
				loadItem.mFileStatus = 0;
				loadItem.mFileCurSize = 0;
				loadItem.mFileTotalSize = size;
				loadItem.mFiletype = 0;
				
				unit.addItem(loadItem);
				
				DataItem refItem = new DataItem(resId,fileid);
				DBManager.getInstance().InsertResRefFile(refItem);
			}
			
			String bUrl = resp.mXmlInfo.getBodyAttribute("audiofile_b");
			if(bUrl != null && bUrl.length() >0)
			{						
				long size = getFileSizeWithUrl(bUrl);
				if(size <= 0)
				{
					EvLog.v(TAG,"audiofile_b file size error");
					return -1;
				}
				fileSize += size;
				DataItem item = new DataItem(getLocalFullPath(bUrl)
						, bUrl, 0, (int)size, 0, 1);
				int fileid = (int)DBManager.getInstance().InsertFileInfo(item);
				
				LoadUnit.LoadItem loadItem = new LoadUnit.LoadItem();
				loadItem.mDBFileId = fileid;
				loadItem.mUrl = bUrl;
				loadItem.mPath = getLocalFullPath(bUrl);
				loadItem.mReloadEnable = false;
				loadItem.mFileStatus = 0;
				loadItem.mFileCurSize = 0;
				loadItem.mFileTotalSize = size;
				loadItem.mFiletype = 1;
				
				unit.addItem(loadItem);
				
				DataItem refItem = new DataItem(resId,fileid);
				DBManager.getInstance().InsertResRefFile(refItem);
			}
						
			String featureUrl = resp.mXmlInfo.getBodyAttribute("audiofeaturesfile");
			if(featureUrl != null && featureUrl.length() >0)
			{
				long size = getFileSizeWithUrl(featureUrl);
				if(size <= 0)
				{
					EvLog.v(TAG,"audiofeaturesfile file size error");
					return -1;
				}
				fileSize += size;
				DataItem item = new DataItem(getLocalFullPath(featureUrl)
						, featureUrl, 0, (int)size, 0, 2);
				int fileid = (int)DBManager.getInstance().InsertFileInfo(item);
				
				LoadUnit.LoadItem loadItem = new LoadUnit.LoadItem();
				loadItem.mDBFileId = fileid;
				loadItem.mUrl = featureUrl;
				loadItem.mPath = getLocalFullPath(featureUrl);
				loadItem.mReloadEnable = false;
				loadItem.mFileStatus = 0;
				loadItem.mFileCurSize = 0;
				loadItem.mFileTotalSize = size;
				loadItem.mFiletype = 2;
				
				unit.addItem(loadItem);
				
				DataItem refItem = new DataItem(resId,fileid);
				DBManager.getInstance().InsertResRefFile(refItem);
			}
			
			// Reached when the reply carried no usable URL at all.
			if(unit.getFileCount()<=0)
			{
				EvLog.v(TAG,"not file to down load");
				return -1;
			}
					
			return fileSize;	
		}
	}
	
	/**
	 * Runs on the song worker thread. If ResManager already has file info for the resource, the
	 * unit is marked ready and keeps the items it was built with. Otherwise it sends a blocking
	 * D504 request with the song key and builds the file list from the reply. On any failure the
	 * need-to-get flag stays set, so the worker drops the unit.
	 */
	private void unitGetItemSong(LoadUnit unit)
	{
		List<DataItem> list = new ArrayList<DataItem>();
		ResManager.getInstance().getFileInfoWithResId(unit.mResId, list);
		if(list.size() > 0)
		{
			EvLog.v(TAG,"already gotten file list");
			unit.setGetItemFinish();
		}
		else
		{
			EvLog.v(TAG,"unitGetitemsong");
			String key = null;
			if(unit.mKeyData != null)
			{
				key = unit.mKeyData.mKey;
			}
			RequestParam reqParam = new RequestParam();
			reqParam.mMsgID = "D504";
			reqParam.mRequestMap.put("songid", key);
			ResultPacket resp = DataProxy.getInstance().requestDataSync(reqParam);
			// Only error code 0 counts as success; a null reply is handled the same way as an
			// error code.
			if(resp != null && resp.mErrorCode == 0)
			{
				long totalsize = addSongFileToDB(resp, unit, key);
				if(totalsize <= 0)
				{
					EvLog.w("download error, file error");
					unit.updateLoadStatus(-1);
					sendErrorMsg(unit,"资源文件出错", null, null);
				}
				else
				{
					unit.setTotalSize(totalsize);
					unit.setCurSize(0);
					unit.setGetItemFinish();
				}			
			}
			else
			{
				EvLog.w(TAG,"error:"+(resp != null ? resp.mErrorMsg : null));
				// On a network failure only an error message is sent; the unit's status is not set
				// to -1 here.
				sendErrorMsg(unit,"网络出错", null, null);
			}
		}		
	}
	
	/**
	 * After validation, the database lookup yields -6 (query failed), -1 (no resource yet) or an
	 * existing id. A new resource gets a row and a unit that fetches its file list on the worker;
	 * an existing one reuses a running or queued unit or is rebuilt from its file rows. The worker
	 * is started if none is alive; a priority-0 request preempts the running unit via grabTask.
	 * Returns the unit, or null after sending an error to the caller's listener.
	 */
	private LoadUnit addToDownloadSongList(LoadParam.DownloadSongParam param)
	{
		LoadUnit unit = null;
		
		if(param.songId == null)
		{
			EvLog.v(TAG,"song id null");
			LoadUnit.KeyData keyData = new LoadUnit.KeyData();
			keyData.mKey = param.songId;
			keyData.mType = LoadUnit.KeyType.KEYTYPE_SONGID;
			// There is no unit yet, so the error carries the caller's listener and key data so
			// that it can still be delivered.
			sendErrorMsg(null, "歌曲编号不能为空！", param.listener, keyData);
		}
		else if(!checkStorageDir())
		{
			EvLog.v(TAG, "There is not any ExternStorageDeveice");
			LoadUnit.KeyData keyData = new LoadUnit.KeyData();
			keyData.mKey = param.songId;
			keyData.mType = LoadUnit.KeyType.KEYTYPE_SONGID;
			sendErrorMsg(null, "存储空间不足", param.listener, keyData);
		}
		else
		{			
			int resId = CheckExistResInfoInDBWithSongId(param.songId, 0) ;
			if(resId == -6)
			{
				EvLog.v(TAG,"query fail!!!");
				LoadUnit.KeyData keyData = new LoadUnit.KeyData();
				keyData.mKey = param.songId;
				keyData.mType = LoadUnit.KeyType.KEYTYPE_SONGID;
				sendErrorMsg(null, "数据库出错", param.listener, keyData);
			}
			else if(resId == -1)
			{
				unit = new LoadUnit(LoadUnit.KeyType.KEYTYPE_SONGID,param.songId);
				DataItem item = new DataItem();
				item.setSongID(param.songId);
				item.setResType(0);
				// The new row's id becomes the unit's key for later lookups by resId.
				resId = (int)ResManager.getInstance().addResData(item);
				unit.mResId = resId;	
				// The worker will call unitGetItemSong first to fetch the file list from the
				// server.
				unit.setNeedToGetItem();
				if(mCommonSongListener != null)
				{
					unit.addOnLoadListener(mCommonSongListener);
				}
				if(param.listener != null)
				{
					unit.addOnLoadListener(param.listener);
				}				
				unit.updateLoadStatus(4);
				resetLoadCancel(unit);
				if(param.prioLevel == 0)
				{
					addUnit(mDownloadSongUnitList,unit,0);
				}
				else
				{
					addUnit(mDownloadSongUnitList,unit,-1);
				}
				
				if(mSongThreadId == null)
				{
					startSongDownloadThread();
				}
				else if(mSongThreadId != null && mSongLoadingUnit != null)
				{
					if(param.prioLevel == 0)
					{
						grabTask(TYPE_SONG);
					}
				}		
			}
			else  
			{
				EvLog.v(TAG,"already exists!!!");
				unit = CheckExistResInfoInUnitList(mDownloadSongUnitList, resId,param.prioLevel);
				if(unit == null)
				{
					if(mSongLoadingUnit!=null 
							&& mSongLoadingUnit.mLoadStatus == 1 
							&& mSongLoadingUnit.mResId == resId)
					{
						unit = mSongLoadingUnit;
						return unit;
					}
					else
					{
						EvLog.v(TAG,"is no in list");						
						// The rebuilt unit still has need-to-get set, but unitGetItemSong will
						// find the existing file info and only mark it ready.
						// addDBDataToSongUnitList also queues it.
						unit = new LoadUnit(resId);
						unit.setKey(LoadUnit.KeyType.KEYTYPE_SONGID, param.songId);
						unit.setNeedToGetItem();
						unit.setType(0);
						unit.updateLoadStatus(4);
						
						if(mCommonSongListener != null)
						{
							unit.addOnLoadListener(mCommonSongListener);
						}
						if(param.listener != null)
						{
							unit.addOnLoadListener(param.listener);
						}	
						addDBDataToSongUnitList(resId, unit, mDownloadSongUnitList,param.prioLevel);
					}
				}
				if(param.listener != null)
				{
					unit.addOnLoadListener(param.listener);
				}
				// Status 4 and a cleared cancel flag re-arm a paused or errored unit so
				// getNextLoadUnit will take it again.
				unit.updateLoadStatus(4);
				resetLoadCancel(unit);
				
				if(mSongThreadId == null)
				{
					if(param.prioLevel == 0)
					{
						// With no worker alive, a priority-0 request puts the unit at the head
						// before the worker starts.
						addExistToHead(mDownloadSongUnitList, unit);
					}
					startSongDownloadThread();					
				}
				else if(mSongThreadId != null && mSongLoadingUnit != null && mSongLoadingUnit.mResId != unit.mResId)
				{
					if(param.prioLevel == 0)
					{
						grabTask(TYPE_SONG);
					}
				}
			}
		}
		return unit;
	}
	
	private int CheckExistResInfoInDBWithRecordId(String recordid)
	{		
		return ResManager.getInstance().getResIdWithRecordExtendId(recordid);
	}
	
	private int CheckExistResInfoInDBWithShareCodeId(String sharecodeid)
	{
		return ResManager.getInstance().getResIdWithShareCodeId(sharecodeid);
	}
	
	/**
	 * Chooses the lookup by record id or by share code id according to the request.
	 */
	private int CheckExistResInfoInDBForRecord(String key, boolean isRecordId)
	{
		int res;
		if(isRecordId)
		{
			res = CheckExistResInfoInDBWithRecordId(key);
		}
		else
		{
			res = CheckExistResInfoInDBWithShareCodeId(key);
		}
		return res;
	}
	
	/**
	 * Same reuse-or-build logic as addFilesToUnit, but the URLs come from a D510 reply: the record
	 * file (type 6 when mixed, else 3), recordfeaturesfile (4) and featuresfile (2). A present URL
	 * whose size probe fails sends an error and returns false at once, keeping rows already
	 * inserted; no file at all sets status -1.
	 */
	private boolean addDBDataToRecordUnitList(int resId, LoadUnit unit, ResultPacket resp)
	{
		EvLog.v(TAG,"add unit to download list");
		
		List<DataItem> itemList = new ArrayList<DataItem>();				
		
		DBManager.getInstance().QueryFileInfoWithResId(resId, itemList, null, 0, 1);
		if(itemList.size()> 0)
		{
			long cursize = 0;
			long totalsize = 0;
			for(int i=0;i<itemList.size();i++)
			{
				DataItem item = itemList.get(i);
				LoadUnit.LoadItem loadItem = new LoadUnit.LoadItem();
				loadItem.mDBFileId = item.getFileID();
				loadItem.mUrl = item.getFileUrl();
				loadItem.mPath = item.getFileLocalPath();
				loadItem.mReloadEnable = false;
				loadItem.mFileStatus = item.getFileStatus();
				loadItem.mFileCurSize = item.getFileCurSize();
				loadItem.mFileTotalSize = item.getFileSize();
				loadItem.mFiletype = item.getFileType();
				unit.addItem(loadItem);
				
				cursize += item.getFileCurSize();
				totalsize += item.getFileSize();
			}
			unit.setTotalSize(totalsize);
			unit.setCurSize(cursize);
		}
		else
		{
			// prefer the mixed record file, fall back to the plain record file
			boolean bMixRecord = true;
			String recordUrl = resp.mXmlInfo.getBodyAttribute("mixrecordfile");
			if(recordUrl == null || recordUrl.length() <= 0)
			{
				bMixRecord = false;
				recordUrl = resp.mXmlInfo.getBodyAttribute("recordfile");
			}
			EvLog.v(TAG,"record="+recordUrl);
			long totalSize = 0;
			if(recordUrl != null && recordUrl.length() >0)
			{	
				long size = getFileSizeWithUrl(recordUrl);
				if(size <= 0)
				{
					sendErrorMsg(unit,"资源文件出错", null, null);
					return false;
				}
				else
				{
					totalSize += size;
					DataItem item = new DataItem(getLocalFullPath(recordUrl)
							, recordUrl, 0, (int)size, 0, bMixRecord?6:3);
					int fileid = (int)DBManager.getInstance().InsertFileInfo(item);
					LoadUnit.LoadItem loadItem = new LoadUnit.LoadItem();
					loadItem.mDBFileId = fileid;
					loadItem.mUrl = recordUrl;
					loadItem.mPath = getLocalFullPath(recordUrl);
					loadItem.mReloadEnable = false;
					loadItem.mFileStatus = 0;
					loadItem.mFileCurSize = 0;
					loadItem.mFileTotalSize = size;
					loadItem.mFiletype = bMixRecord?6:3;
					unit.addItem(loadItem);
					
					DataItem refItem = new DataItem(resId,fileid);
					DBManager.getInstance().InsertResRefFile(refItem);
				}
			}
			
			String featureUrl = resp.mXmlInfo.getBodyAttribute("recordfeaturesfile");
			EvLog.v(TAG,"feature="+featureUrl);
			if(featureUrl != null && featureUrl.length() >0)
			{
				long size = getFileSizeWithUrl(featureUrl);
				if(size <= 0)
				{
					sendErrorMsg(unit,"资源文件出错", null, null);
					return false;
				}
				else
				{
					totalSize += size;
					DataItem item = new DataItem(getLocalFullPath(featureUrl)
							, featureUrl, 0, (int)size, 0, 4);
					int fileid = (int)DBManager.getInstance().InsertFileInfo(item);
					LoadUnit.LoadItem loadItem = new LoadUnit.LoadItem();
					loadItem.mDBFileId = fileid;
					loadItem.mUrl = featureUrl;
					loadItem.mPath = getLocalFullPath(featureUrl);
					loadItem.mReloadEnable = false;
					loadItem.mFileStatus = 0;
					loadItem.mFileCurSize = 0;
					loadItem.mFileTotalSize = size;
					loadItem.mFiletype = 4;
					unit.addItem(loadItem);
					
					DataItem refItem = new DataItem(resId,fileid);
					DBManager.getInstance().InsertResRefFile(refItem);
				}
			}
			String normalFeatureUrl = resp.mXmlInfo.getBodyAttribute("featuresfile");
			
			EvLog.v(TAG,"feature="+normalFeatureUrl);
			if(normalFeatureUrl != null && normalFeatureUrl.length() >0)
			{
				long size = getFileSizeWithUrl(normalFeatureUrl);
				if(size <= 0)
				{
					sendErrorMsg(unit,"资源文件出错", null, null);
					return false;
				}
				else
				{
					totalSize += size;
					DataItem item = new DataItem(getLocalFullPath(normalFeatureUrl)
							, normalFeatureUrl, 0, (int)size, 0, 2);
					int fileid = (int)DBManager.getInstance().InsertFileInfo(item);
					LoadUnit.LoadItem loadItem = new LoadUnit.LoadItem();
					loadItem.mDBFileId = fileid;
					loadItem.mUrl = normalFeatureUrl;
					loadItem.mPath = getLocalFullPath(normalFeatureUrl);
					loadItem.mReloadEnable = false;
					loadItem.mFileStatus = 0;
					loadItem.mFileCurSize = 0;
					loadItem.mFileTotalSize = size;
					loadItem.mFiletype = 2;
					unit.addItem(loadItem);
					
					DataItem refItem = new DataItem(resId,fileid);
					DBManager.getInstance().InsertResRefFile(refItem);
				}
			}	
			
			if(totalSize <= 0)
			{
				EvLog.w("download error, no file to load");
				unit.updateLoadStatus(-1);
				sendErrorMsg(unit,"资源不存在", null, null);
				return false;
			}
			unit.setCurSize(0);
			unit.setTotalSize(totalSize);
		}
		
		return true;	
	}
	
	/**
	 * Runs on the record worker thread with a blocking D510 request keyed by the unit's key and
	 * record type. If the request or the file-list build fails, the need-to-get flag stays set, so
	 * the worker drops the unit.
	 */
	private void unitGetItemRecord(LoadUnit unit)
	{
		String key = null;
		if(unit.mKeyData != null)
		{
			key = unit.mKeyData.mKey;
		}
		RequestParam reqParam = new RequestParam();
		reqParam.mMsgID = "D510";
		reqParam.mRequestMap.put("soundrecordid", key);
		reqParam.mRequestMap.put("type",unit.mKeyData.mRecordType);
		ResultPacket resp = DataProxy.getInstance().requestDataSync(reqParam);
		
		if(resp != null && resp.mErrorCode == 0)
		{
			if(addDBDataToRecordUnitList(unit.mResId, unit, resp))
			{
				unit.setGetItemFinish();
			}
		}
		else
		{
			sendErrorMsg(unit,"网络出错", null, null);
		}		
	}
	
	/**
	 * Unlike songs, no resource row is created here: -1 is treated as a database error, so the
	 * record must already be registered. Share-code requests carrying a file map build their file
	 * list immediately; record-id requests leave it to the worker. Start and preemption follow the
	 * song flow, except that preemption is skipped when the running unit is the one requested.
	 */
	private LoadUnit addToDownloadRecordList(LoadParam.DownloadRecordParam param)
	{		
		LoadUnit unit = null;
		LoadUnit.KeyData keyData = new LoadUnit.KeyData();
		keyData.mKey = param.key;
		if(param.recordType != null)
		{
			keyData.mRecordType = param.recordType;
		}
		if(param.isRecordId)
		{
			keyData.mType = LoadUnit.KeyType.KEYTYPE_RECORDID;
		}
		else
		{
			keyData.mType = LoadUnit.KeyType.KEYTYPE_SHARECODEID;
		}
		
		if(param.key == null)
		{
			EvLog.v(TAG,"record id null");
			sendErrorMsg(null, "参数出错", param.listener, keyData);
		}
		else if(!checkStorageDir())
		{
			EvLog.v(TAG, "There is not any ExternStorageDeveice");
			sendErrorMsg(null, "存储空间不足", param.listener, keyData);
		}
		else
		{		
			int resid = CheckExistResInfoInDBForRecord(param.key,param.isRecordId);
			if(resid == -6)
			{
				EvLog.v(TAG,"query fail!!!");
				sendErrorMsg(null, "数据库出错", param.listener, keyData);
			}
			else if(resid == -1)				
			{
				EvLog.v(TAG,"not exist");
				sendErrorMsg(null, "数据库出错", param.listener, keyData);
			}
			else
			{
				// Also true when CheckExistResInfoInUnitList returned a running unit, since that
				// lookup checks running units first.
				boolean bExistInList = false;
				unit = CheckExistResInfoInUnitList(mDownloadRecordUnitList, resid,param.prioLevel);
				if(unit == null)
				{
					if(mRecordLoadingUnit!=null 
							&& mRecordLoadingUnit.mLoadStatus == 1 
							&& mRecordLoadingUnit.mResId == resid)
					{
						unit = mRecordLoadingUnit;
						return unit;
					}
					else
					{
						EvLog.v(TAG,"not exist");
						bExistInList = false;
						unit = new LoadUnit(resid);
						unit.setKey(keyData);
						if(!param.isRecordId && param.files != null)
						{
							// Failure here returns null right away, so the unit is never queued;
							// addFilesToUnit has already sent its own error with the unit.
							if(addFilesToUnit(unit,param.files))
							{
								unit.setGetItemFinish();
							}
							else
							{
								EvLog.v(TAG,"query fail!!!");
								sendErrorMsg(null, "资源文件出错", param.listener, keyData);
								return null;
							}
						}
						else
						{
							unit.setNeedToGetItem();
						}
						unit.setType(1);
						unit.updateLoadStatus(4);
						if(mCommonRecordListener != null)
						{
							unit.addOnLoadListener(mCommonRecordListener);
						}
						if(param.listener != null)
						{
							unit.addOnLoadListener(param.listener);
						}
						if(param.prioLevel == 0)
						{
							addUnit(mDownloadRecordUnitList,unit,0);
						}
						else
						{
							addUnit(mDownloadRecordUnitList,unit,-1);
						}
					}
				}
				else
				{
					bExistInList = true;
					// The new key data replaces the old one, so a later fetch uses the latest key
					// and record type.
					unit.setKey(keyData);
					unit.updateLoadStatus(4);		
					resetLoadCancel(unit);
					if(mCommonRecordListener != null)
					{
						unit.addOnLoadListener(mCommonRecordListener);
					}
					if(param.listener != null)
					{
						unit.addOnLoadListener(param.listener);
					}
				}
								
				if(mRecordThreadId == null)
				{
					if(bExistInList && param.prioLevel == 0)
					{
						addExistToHead(mDownloadRecordUnitList,unit);
					}
					startRecordDownloadThread();
				}
				else if(mRecordThreadId != null && mRecordLoadingUnit != null)
				{
					if(param.prioLevel == 0)
					{
						if(!(bExistInList == true && mRecordLoadingUnit.mResId == unit.mResId))
						{
							grabTask(TYPE_RECORD);
						}
					}
				}
			}
		}
		return unit;		
	}
	
	/**
	 * A null param is only logged and yields null.
	 */
	public LoadUnit downloadSong(LoadParam.DownloadSongParam param)
	{
		LoadUnit unit = null;
		if(param == null)
		{
			EvLog.w(TAG,"param null !!!");
		}
		else
		{
			unit = addToDownloadSongList(param);
		}
		return unit;
	}
	
	/**
	 * A share-code request without a map gets an empty one so addToDownloadRecordList goes through
	 * addFilesToUnit. That call then reuses existing file rows, or, with none, sees a zero total
	 * and fails, returning null.
	 */
	public LoadUnit downloadRecord(LoadParam.DownloadRecordParam param)
	{
		LoadUnit unit = null;
		if(param == null)
		{
			EvLog.w(TAG,"param null !!!");
		}
		else
		{
			if(param.isRecordId == false && param.files == null)
			{
				param.files = new HashMap<Integer,String>();
			}
			unit = addToDownloadRecordList(param);
		}
		return unit;
	}
	
	public void testPrintList()
	{
	}
	
	private void prepareUnitListener(LoadUnit unit, boolean bSongTask)
	{
	}
	
	/**
	 * Runs the unit's incomplete files in order. A cancel between files puts the unit back at the
	 * tail as paused (2), or leaves it waiting (4) where grabTask put it, and clears the flag. A
	 * file error stops the unit with status -1.
	 * Completion needs every file finished; only for non-zero unit types is the resource then
	 * marked local.
	 */
	private void startDownloadThreadUnit(LoadUnit unit, List<LoadUnit> unitList,boolean bSongTask)
	{
		prepareUnitListener(unit,bSongTask);
		
		// An already complete unit is reported again without touching its files or the network.
		if(unit.getLoadStatus() == 3)
		{
			EvLog.v(TAG,"complete .......");
			if(unit.getType() != 0)
			{
				
			}
			sendCompleteMsg(unit,null);
		}
		else
		{
			EvLog.v(TAG, "begin,cur=" + unit.getCurSize() + ",total=" + unit.getTotalSize());
			
			boolean bOK = true;
			for(int j=0;j<unit.getFileCount();j++)
			{
				LoadUnit.LoadItem item = unit.getItem(j);
				// An item is skipped only when it is both status 3 and at full size; a status-3
				// item with a size mismatch is downloaded again.
				if(item == null || (item.mFileStatus == 3 && item.mFileCurSize == item.mFileTotalSize))
				{
					EvLog.v(TAG,j + ",item null or complete");
					continue;
				}

				EvLog.v(TAG, j + "," + item.mFileCurSize +","+item.mFileTotalSize+"," + item.mFileStatus);
				// startDownload returns normally on completion, pause and error alike, so the
				// outcome is read afterwards from the cancel flag and the item status.
				startDownload(unit,item);
				EvLog.v(TAG, j + "," + item.mFileCurSize +","+item.mFileTotalSize+"," + item.mFileStatus);
				EvLog.v(TAG, "ing,cur=" + unit.getCurSize() + ",total=" + unit.getTotalSize());
				if(CheckInterrupted(unit))
				{
					EvLog.v(TAG,"paused!!!!!!!!");
					synchronized(this)
					{
						// If grabTask already put the unit back in the list, it stays there
						// waiting so it runs right after the preempting unit; otherwise it goes to
						// the tail as paused.
						if(unitList.contains(unit))
						{
							unit.setLoadStatus(4);
						}
						else
						{
							unit.setLoadStatus(2);
							addUnit(unitList,unit,-1);
						}
					}
					bOK = false;
					resetLoadCancel(unit);
					break;
				}
				else if(item.mFileStatus == -1)
				{
					unit.updateLoadStatus(-1);
					EvLog.v(TAG,"error!!!!!!");
					sendErrorMsg(unit,"加载出错", null, null);
					bOK = false;
					break;
				}
			}
			EvLog.v(TAG,"end,cur=" + unit.getCurSize() + ",total=" + unit.getTotalSize());
			if(bOK)
			{
	        	// Reaching here means no file paused or failed, yet the unit can still be
	        	// incomplete, e.g. when an item was null; that case is reported as an error.
	        	if(unit.isCompleted())
		        {
		        	unit.updateLoadStatus(3);
		        	EvLog.v(TAG,"-=-=-=-COMPLETE  update restype, unit type="+unit.getType());
		        	if(unit.getType() != 0)
					{
						ResManager.getInstance().UpdateFileInfoToLocal(unit.getResID());
					}
		        	sendCompleteMsg(unit,null);
		        }
		        else
		        {
		        	unit.updateLoadStatus(-1);
		        	EvLog.v(TAG,"error!!!!!!");
		        	sendErrorMsg(unit,"加载出错", null, null);
		        }
			}
	        
		}
	}
	
	/**
	 * Takes the first unit in status 4 and removes it from the list; paused, errored or other
	 * units are skipped and stay. Example: [A(2), B(4), C(4)] returns B and leaves [A, C]. The
	 * callers hold the manager's lock.
	 */
	private LoadUnit getNextLoadUnit(List<LoadUnit> unitList)
	{
		LoadUnit unit = null;
		for(int i = 0;i<unitList.size();i++)
		{
			if(unitList.get(i).getLoadStatus() == 4)
			{
				unit = unitList.get(i);
				unitList.remove(i);
				break;
			}
		}
		return unit;
	}
	
	/**
	 * Clears the paused flag and starts a worker that repeatedly takes a waiting unit, fetches its
	 * file list if needed and downloads it. The loop ends when no unit waits or, after a unit,
	 * when paused is set; on exit it clears mSongThreadId so the next request can start a new
	 * worker.
	 */
	private void startSongDownloadThread()
	{
		mBSongThreadPaused = false;		
		mSongThreadId = new Thread(new Runnable() {
			public void run() {
				do{					
					LoadUnit unit;
					synchronized(EvDownloadManager.this)
					{	
						unit = getNextLoadUnit(mDownloadSongUnitList);
						if(unit == null)
						{
							EvLog.v(TAG,"not song unit to download");
							// This break leaves the do-while loop, not only the synchronized
							// block.
							break;
						}
					}
					if(unit != null)
					{					
						// Set before the file-list fetch so lookups during the blocking request
						// still find the unit.
						mSongLoadingUnit = unit;
						if(unit.isNeedToGetItem())
						{
							unitGetItemSong(unit);	
						}
						// If fetching the file list failed, the unit is dropped from the queue
						// and mSongLoadingUnit is cleared.
						if(!unit.isNeedToGetItem())
						{
							EvLog.i(TAG,"start down load song");
							startDownloadThreadUnit(unit,mDownloadSongUnitList,true);
							mSongLoadingUnit = null;
						}
						else
						{
							EvLog.i(TAG,"still NeedToGetItem...");
							mSongLoadingUnit = null;
						}
					}
				}while(!mBSongThreadPaused);
				mSongThreadId = null;
			}
		});
		mSongThreadId.start();
		EvLog.i(TAG,"down load start thread:"+mBSongThreadPaused);
	}
	
	/**
	 * Same worker as the song one, for the record queue; the paused flag is checked at the end of
	 * the loop body instead of in the loop condition, which ends the loop at the same point.
	 */
	private void startRecordDownloadThread()
	{
		EvLog.v(TAG,"start record download thread");
		mBRecordThreadPaused = false;
		mRecordThreadId = new Thread(new Runnable() {
			public void run() {
				do
				{
					LoadUnit unit;
					synchronized(EvDownloadManager.this)
					{
						 unit = getNextLoadUnit(mDownloadRecordUnitList);
						 if(unit == null)
						 {
							 EvLog.v(TAG,"not record unit to download");
							 break;
						 }
					}
					if(unit != null)
					{					
						mRecordLoadingUnit = unit;					
		
						if(unit.isNeedToGetItem())
						{
							EvLog.v("test","need to get item");
							unitGetItemRecord(unit);	
						}
						if(!unit.isNeedToGetItem())
						{
							EvLog.v("test","start down load record");
							startDownloadThreadUnit(unit,mDownloadRecordUnitList,false);		
							mRecordLoadingUnit = null;
						}	
						else
						{
							mRecordLoadingUnit = null;
						}
					}
					if(mBRecordThreadPaused)
					{
						EvLog.v("test","record thread paused");
						break;
					}
				}while(true) ;
				mRecordThreadId = null;
			}
		});
		mRecordThreadId.start();
		EvLog.v(TAG,"start thread");
	}
	
	/**
	 * Resumes one file. The saved size is first matched against the file on disk: a full-length
	 * file is marked done with no transfer, a differing length is taken as the truth with unit
	 * progress adjusted by the difference, and a missing file is recreated with progress rolled
	 * back. It then sends a Range request from that offset and appends to the file. Example: total
	 * 5000, saved 2000, disk 3000 gives +1000 to the unit and Range bytes=3000-.
	 */
	private void startDownload(LoadUnit unit, LoadUnit.LoadItem item)
	{
		int startPos = (int)item.mFileCurSize;
		String localPath = item.mPath;
		String url = item.mUrl;
		try
		{
			// The connect message goes out before any check, even when the file turns out to be
			// complete already.
			sendConnectMsg(unit,null);
			
			URL sourceUrl = new URL(getEncodedUrl(url));
			
			int count = 0;
			
			File tmpFile = new File(localPath);
			if(tmpFile.exists())
			{
				long len = tmpFile.length();
				if(len == item.mFileTotalSize)
				{
					EvLog.v(TAG,"file exists:" + localPath);

					// Adds only the bytes not yet counted, so unit progress reaches the item's
					// total.
					unit.updateSize(item.mFileTotalSize-item.mFileCurSize);
					item.updateSize(item.mFileTotalSize);
					item.saveSize();
					item.updateStatus(3);
					return;
				}
				else if(len != item.mFileCurSize)
				{
					EvLog.v(TAG,"len="+tmpFile.length());
					long addSize = len-item.mFileCurSize;
					item.mFileCurSize = len;
					unit.updateSize(addSize);
					startPos = (int)item.mFileCurSize;
				}
			}
			else
			{
				tmpFile.createNewFile();
				if(item.mFileCurSize != 0)
				{
					unit.updateSize(-item.mFileCurSize);
					item.mFileCurSize = 0;
					startPos = 0;
				}
			}
			
			URLConnection conn = sourceUrl.openConnection();
			conn.setRequestProperty("Range", "bytes=" + startPos + "-");
			// This is the length of the requested range, not of the whole file; it bounds the read
			// loop and is the base for the percentage.
			int fileSize = conn.getContentLength();
			EvLog.v(TAG,"filesize="+fileSize+",cur="+item.mFileCurSize+",total="+item.mFileTotalSize);
			InputStream inputStream = conn.getInputStream();
			FileOutputStream fos = null;
			try
			{
			// Append mode, so the new bytes follow the part already on disk.
			fos = new FileOutputStream(localPath, true);
			
			byte[] buffer = new byte[1024];
			int readlen = 0;
			int percent = 0;
			
			// Space is checked for the remaining bytes only.
			if(EvFilePath.checkExternalRemainVolumeEnough(fileSize))
			{
				while (count < fileSize && readlen != -1) {
					// Polled before every read, so a pause takes effect within one 1024-byte
					// buffer; the saved size lets the next run resume from there.
					if(CheckInterrupted(unit))
					{
						unit.updateLoadStatus(2);
						item.updateStatus(2);
						item.saveSize();
						sendPauseMsg(unit,null);
						EvLog.v(TAG,"interrupted.......");
						return;
					}
					
					readlen = inputStream.read(buffer);
					if(readlen > -1)
					{
						fos.write(buffer, 0, readlen);
						count += readlen;
						unit.updateSize(readlen);
						// The item's size is absolute within the file: offset plus bytes read in
						// this run.
						item.updateSize(count+startPos);
						// An update is posted only when the whole percentage rises, so at most
						// about 100 updates per file. Example: range 2000 bytes, first read of
						// 1024 gives 51 and one update.
						int tmp = count*100/fileSize;
						if(tmp > percent)
						{
							unit.updateLoadStatus(1);
							item.updateStatus(1);
							percent = tmp;

							sendUpdateMsg(unit,null);
						}
					}
					else
					{
						// The stream ended before the expected length was read; the partial file
						// stays on disk for a later resume.
						unit.updateLoadStatus(-1);
						item.updateStatus(-1);
						item.saveSize();
						EvLog.v(TAG,"error ..............");
						sendErrorMsg(unit,"加载出错", null, null);
						fos.close();
						return;
					}
				}
				fos.close();
				EvLog.v(TAG,"item complete");
				
				// Only the item is marked complete; the unit's final status is decided by
				// startDownloadThreadUnit.
				item.updateStatus(3);
				item.saveSize();
			}
			else
			{
				unit.updateLoadStatus(-1);
				item.updateStatus(-1);
				item.saveSize();
				EvLog.v(TAG,"error ...no more volume.......");
				sendErrorMsg(unit,"加载出错", null, null);
				fos.close();
				return;
			}
			}
			finally
			{
				// Runs on every exit path; the explicit closes above make this a second close of
				// fos, which closeStream tolerates.
				closeStream(fos);
				closeStream(inputStream);
			}
		}
		catch(MalformedURLException e)
		{
			unit.updateLoadStatus(-1);
			item.updateStatus(-1);
			item.saveSize();
			EvLog.v(TAG,"error .............."+e);
			sendErrorMsg(unit,"加载出错", null, null);
		}
		catch(SecurityException e)
		{
			unit.updateLoadStatus(-1);
			item.updateStatus(-1);
			item.saveSize();
			EvLog.v(TAG,"error .............."+e);
			sendErrorMsg(unit,"加载出错", null, null);
		}
		catch(FileNotFoundException e)
		{
			unit.updateLoadStatus(-1);
			item.updateStatus(-1);
			item.saveSize();
			EvLog.v(TAG,"error .............."+e);
			sendErrorMsg(unit,"加载出错", null, null);
		}
		catch(IOException e)
		{
			unit.updateLoadStatus(-1);
			item.updateStatus(-1);
			item.saveSize();
			EvLog.v(TAG,"error .............."+e);
			sendErrorMsg(unit,"加载出错", null, null);
		}
		catch(Exception e)
		{
			unit.updateLoadStatus(-1);
			item.updateStatus(-1);
			item.saveSize();
			EvLog.v(TAG,"error .............."+e);
			sendErrorMsg(unit,"加载出错", null, null);
		}
	}
	
	private boolean CheckInterrupted(LoadUnit unit)
	{
		return unit.isCanceled();
	}
	
	/**
	 * Null-safe close that logs an IOException instead of throwing.
	 */
	private void closeStream(Closeable stream)
	{
		if(stream != null)
		{
			try
			{
				stream.close();
			}
			catch(IOException e)
			{
				EvLog.w(TAG,e.toString());
			}
		}
	}
	
	/**
	 * Runs on the caller's thread and returns the local path on success or null.
	 */
	public String downloadSingleFile(final LoadParam.DownloadSingleFileParam param)
	{
		String path = null;
		if(param == null)
		{
			EvLog.w(TAG,"param null !!!");
		}
		else
		{
			path = download(param);
		}
		return path;
	}
	
	/**
	 * Without a listener, the simpler overwrite path is used. With one, deleteIfFailEnable selects
	 * a fresh download that removes the file on failure; otherwise an existing file is resumed:
	 * equal to the server size means done at once, shorter resumes from its length, longer is
	 * recreated. Listener callbacks are invoked directly on this thread rather than through the
	 * handler.
	 */
	private String download(final LoadParam.DownloadSingleFileParam param)
	{
		String path = null;
		if(param.listener == null)
		{
			path = downloadWithoutListener(param);
		}
		else
		{		
			path = param.localPath;
			EvLog.v("download file:"+param.url);
			if(param.url != null && param.url.length() >0)
			{
				if(path == null || path.length() <= 0)
				{
					path = getLocalFullPath(param.url);
				}
				
				try
				{
					URL sourceUrl = new URL(getEncodedUrl(param.url,param.encodeUrlEnable));

					int len = 0;
					int fileSize = 0;
					
					File tmpFile = new File(path);
					URLConnection conn;
					if(param.deleteIfFailEnable)
					{
						if(tmpFile.exists())
						{
							tmpFile.delete();
						}
						tmpFile.createNewFile();

						conn = sourceUrl.openConnection();
						fileSize = conn.getContentLength();
						if(fileSize <= 0)
						{
							EvLog.w(TAG,"size <= 0 !!!");
							if(tmpFile.exists())
							{
								tmpFile.delete();
							}
							if(param.listener != null)
							{
								param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, "资源文件出错");
							}
							return null;
						}						
					}
					else
					{
						if(tmpFile.exists())
						{
							long tmplen = tmpFile.length();
							// The server size needs a separate connection here, before the ranged
							// request below.
							long totalLen = (int)getFileSizeWithUrl(param.url,param.encodeUrlEnable);
							if(totalLen <= 0)
							{
								EvLog.w(TAG,"file size error!!!");
								if(param.listener != null)
								{
									param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, "资源文件出错");
								}

								return null;
							}
							else if(tmplen == totalLen)
							{
								EvLog.v(TAG,"file exists:" + path);
								if(param.listener != null)
								{
									param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_COMPLETE, null, tmplen, totalLen, path);
								}
								return path;
							}
							else if(tmplen < totalLen)
							{
								// Example: 400 bytes on disk of 1000 gives Range bytes=400-, a
								// range length of 600, and updates reported as count+400 out of
								// 1000.
								len = (int)tmplen;								
							}
							else
							{
								tmpFile.delete();
								File newFile = new File(path);
								newFile.createNewFile();
								len = 0;
							}
						}
						else
						{
							tmpFile.createNewFile();
							len = 0;
						}
						conn = sourceUrl.openConnection();
						conn.setRequestProperty("Range", "bytes=" + len + "-");
						fileSize = conn.getContentLength();
						// Unlike the fresh mode, a zero length passes; the loop then does not run
						// and the file is reported complete.
						if(fileSize < 0)
						{
							EvLog.w(TAG,"file size error!!!");
							if(param.listener != null)
							{
								param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, "资源文件出错");
							}
							return null;
						}
					}

					if(EvFilePath.checkExternalRemainVolumeEnough(fileSize))
					{
						InputStream inputStream = conn.getInputStream();
						FileOutputStream fos = new FileOutputStream(path, true);
						EvLog.w("here,"+fileSize);
						byte[] buffer = new byte[1024];
						int count = 0;
						int readlen = 0;
						int percent = 0;
						
						while (count < fileSize && readlen != -1) {
							readlen = inputStream.read(buffer);
							if(readlen > -1)
							{
								fos.write(buffer, 0, readlen);
								count += readlen;
								int tmp = count*100/fileSize;
								if(tmp > percent)
								{
									percent = tmp;
									
									if(param.listener != null)
									{
										param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_UPDATE, null, count+len, fileSize+len, null);
									}
								}
							}
							else
							{
								fos.close();
								if(param.deleteIfFailEnable)
								{
									new File(path).delete();
								}
								if(param.listener != null)
								{
									param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, null);
								}
								return null;
							}
						}
						fos.close();
						EvLog.v(TAG,"item complete");
						
						if(param.listener != null)
						{
							// The completion callback carries the path but reports zero sizes.
							param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_COMPLETE, null, 0, 0, path);
						}
						return path;
					}
					else
					{
						EvLog.w(TAG,"no more volume!!!");
						if(param.listener != null)
						{
							param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, "存储空间不足");
						}
						path = null;
					}

				}
				catch(MalformedURLException e)
				{
					EvLog.v(TAG,"error .............."+e);
					e.printStackTrace();
					if(param.deleteIfFailEnable)
					{
						if(new File(path).exists())
						{
							new File(path).delete();
						}
					}
					if(param.listener != null)
					{
						param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, null);
					}
					path = null;
				}
				catch(SecurityException e)
				{
					EvLog.v(TAG,"error .............."+e);
					e.printStackTrace();
					if(param.deleteIfFailEnable)
					{
						if(new File(path).exists())
						{
							new File(path).delete();
						}
					}
					if(param.listener != null)
					{
						param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, null);
					}
					path = null;
				}
				catch (IllegalStateException e)
				{
					EvLog.v(TAG,"error .............."+e);
					e.printStackTrace();
					if(param.deleteIfFailEnable)
					{
						if(new File(path).exists())
						{
							new File(path).delete();
						}
					}
					if(param.listener != null)
					{
						param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, null);
					}
					path = null;
				}
				catch(NullPointerException e)
				{
					EvLog.v(TAG,"error .............."+e);
					if(param.deleteIfFailEnable)
					{
						if(new File(path).exists())
						{
							new File(path).delete();
						}
					}
					if(param.listener != null)
					{
						param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, null);
					}
					path = null;
				}
				catch(FileNotFoundException e)
				{
					EvLog.v(TAG,"error .............."+e);
					if(param.deleteIfFailEnable)
					{
						if(new File(path).exists())
						{
							new File(path).delete();
						}
					}
					if(param.listener != null)
					{
						param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, "资源文件出错");
					}
					path = null;
				}
				catch(IOException e)
				{
					EvLog.v(TAG,"error .............."+e);
					if(param.deleteIfFailEnable)
					{
						if(new File(path).exists())
						{
							new File(path).delete();
						}
					}
					if(param.listener != null)
					{
						param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, null);
					}
					path = null;
				}
			}
			else
			{
				if(param.listener != null)
				{
					param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, "资源文件出错");
				}
				path = null;
			}
		}
		return path;
	}
	
	
	/**
	 * Always overwrites the target, with 8-second connect and read timeouts and redirects
	 * followed. Any exception is logged and yields null, and the created file is left in place.
	 */
	private String downloadWithoutListener(final LoadParam.DownloadSingleFileParam param)
	{
		String path = null;
		
		String localPath = param.localPath;
		EvLog.v("download file:"+param.url);
		if(param.url != null && param.url.length() >0)
		{
			if(localPath == null || localPath.length() <= 0)
			{
				localPath = getLocalFullPath(param.url);
			}
			try
			{
				File file = new File(localPath);
				if(file.exists())
				{
					file.delete();
				}
				file.createNewFile();
				URL imageUrl = new URL(getEncodedUrl(param.url,param.encodeUrlEnable));
				HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
				conn.setConnectTimeout(8000);
		        conn.setReadTimeout(8000);
		        conn.setInstanceFollowRedirects(true);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(file);
				EvImageLoadUtil.CopyStream(is, os);
				os.close();
				path = localPath;
			}
			catch(Exception ex){
				EvLog.w(TAG,ex.toString());
			}
		}
		return path;
	}
	
	/**
	 * Reads the whole response body into bos; true only when the read reached end of stream. On
	 * failure bos may already hold part of the data.
	 */
	public boolean download(String url, boolean encodeEnable, ByteArrayOutputStream bos)
	{
		boolean bRet = false;
		if(url == null || url.length() <=0 || bos == null)
		{
			EvLog.v(TAG,"url or bos is null");
		}
		else
		{
			try{
			URL sourceUrl;
			if(encodeEnable)
			{
			 sourceUrl = new URL(getEncodedUrl(url));
			}
			else
			{
				 sourceUrl = new URL(url);
			}
			HttpURLConnection urlCon = (HttpURLConnection) sourceUrl.openConnection();
			int readlen;

			byte[] buffer = new byte[1024];
			InputStream is = urlCon.getInputStream();
			while ((readlen = is.read(buffer)) != -1) {
				bos.write(buffer, 0, readlen);
			}
			bRet = true;
		} catch (MalformedURLException e) {
			bRet = false;
			EvLog.w(TAG,e.toString());
		} catch (IOException e) {
			bRet = false;
			EvLog.w(TAG,e.toString());
		}
		}
		return bRet;
	}
	
	public boolean download(String url, ByteArrayOutputStream bos)
	{
		return download(url,true,bos);
	}
	
	
	
	/**
	 * Each send*Msg wraps the unit and text in a LoadEventData and posts it to the handler, so
	 * listeners run on the handler's thread rather than the worker's; with no handler the event is
	 * dropped.
	 */
	private void sendConnectMsg(LoadUnit unit, String info)
	{
		if(mHandler != null)
		{
			LoadEventHandler.LoadEventData data = new LoadEventHandler.LoadEventData();
			data.mUnit = unit;
			data.mMsg = info;
					
			Message msg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_CONNECT);
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}
	
	private void sendUpdateMsg(LoadUnit unit, String info)			
	{
		if(mHandler != null)
		{
			LoadEventHandler.LoadEventData data = new LoadEventHandler.LoadEventData();
			data.mUnit = unit;
			data.mMsg = info;
					
			Message msg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_UPDATE);
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}
	
	private void sendPauseMsg(LoadUnit unit, String info)
	{
		if(mHandler != null)
		{
			LoadEventHandler.LoadEventData data = new LoadEventHandler.LoadEventData();
			data.mUnit = unit;
			data.mMsg = info;
					
			Message msg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_PAUSE);
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}
	
	private void sendCompleteMsg(LoadUnit unit, String info)
	{
		if(mHandler != null)
		{
			LoadEventHandler.LoadEventData data = new LoadEventHandler.LoadEventData();
			data.mUnit = unit;
			data.mMsg = info;
					
			Message msg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_COMPLETE);
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * The listener and key data are used for errors raised before any unit exists, where unit is
	 * null.
	 */
	private void sendErrorMsg(LoadUnit unit, String info, LoadEventHandler.IOnLoadListener listener, LoadUnit.KeyData keyData)
	{
		if(mHandler != null)
		{
			LoadEventHandler.LoadEventData data = new LoadEventHandler.LoadEventData();
			data.mUnit = unit;
			data.mMsg = info;
			data.mKeyData = keyData;
			if(listener != null)
			{
				data.mOnLoadListeners = new ArrayList<LoadEventHandler.IOnLoadListener>();
				data.mOnLoadListeners.add(listener);
			}
			Message msg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_ERROR);
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}
	
	private String getLocalFullPath(String url)
	{
		if(url == null)
		{
			return null;
		}
		String localPath = EvFilePath.getLocalFileDir();
		// TOFIX 未处理该目录不可用的情况
		EvFilePath.makeDir(localPath);
		
		int last = url.lastIndexOf('/');
		if (last >= 0)
		{
			localPath = localPath + url.substring(last +  1);
		}
		else
		{
			localPath = EvFilePath.getLocalFileDir() + url.hashCode();
		}
		return localPath;
	}

	/**
	 * Takes the name up to the last dot of the second path and the extension of the first, e.g.
	 * dir/a.mp3 and dir/x.abc give dir/a.abc. If either path has no dot, the first is returned
	 * unchanged.
	 */
	private String getErcPathLikeMP3(String ercFile, String mp3)
	{
		String path;
		int lastDotIdx = mp3.lastIndexOf('.');
		if(lastDotIdx >= 0)
		{
			path = mp3.substring(0,lastDotIdx);
			lastDotIdx = ercFile.lastIndexOf('.');
			if(lastDotIdx >= 0)
			{
				path += ercFile.substring(lastDotIdx);
				return path;
			}
		}
		return ercFile;
	}
	
	/**
	 * True when an SD card directory path is available; it does not check free space.
	 */
	private boolean checkStorageDir()
	{
		String sdPath = EvFilePath.getSDCardDir();
		return (sdPath != null);
	}
	
	/**
	 * Opens a connection only to read the content length: -1 when the server gives none, 0 after a
	 * malformed URL or I/O failure. Callers treat any value of zero or less as failure.
	 */
	private long getFileSizeWithUrl(String url, boolean bEncodeUrl)
	{
		try {
			URL sourceUrl = new URL(getEncodedUrl(url,bEncodeUrl));
			URLConnection conn = sourceUrl.openConnection();
			int len = conn.getContentLength();
			EvLog.v(TAG,"length="+len+",file="+conn.getURL().toString());
			return len;
		} 
		catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	private long getFileSizeWithUrl(String url)
	{
		return getFileSizeWithUrl(url,true);
	}
	
	/**
	 * With bEncode false the URL is used exactly as given.
	 */
	private String getEncodedUrl(String url, boolean bEncode)
	{
		String encodeUrl = url;
    	if(bEncode)
    	{
    		encodeUrl = getEncodedUrl(encodeUrl);
    	}
    	return encodeUrl;
	}
	
	private String getEncodedUrl(String url)
	{
    	return EvUrlManager.getEncodedUrl(url);
	}
	
	/**
	 * Null or empty text gives -5; non-numeric text makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private int getIntegerFromString(String str)
	{
		int res = -5;
		if(str != null && str.length() > 0)
		{
			res = Integer.valueOf(str);
		}
		return res;
	}
	
	/**
	 * The listener is stored only while the handler exists and applies to song units created
	 * afterwards.
	 */
	public void setOnLoadSongListener(LoadEventHandler.IOnLoadListener listener)
	{
		if(mHandler != null)
		{
			mCommonSongListener = listener;
		}
		else
		{
			EvLog.v(TAG,"handle null");
		}		
	}	
	
	public void setOnLoadRecordListener(LoadEventHandler.IOnLoadListener listener)
	{
		if(mHandler != null)
		{
			mCommonRecordListener = listener;
		}
		else
		{
			EvLog.v(TAG,"handle null");
		}
	}
}
