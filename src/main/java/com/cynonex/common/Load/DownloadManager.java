/*
 * Queues and runs resumable HTTP downloads for two kinds of resource, songs and records, each with
 * its own list, worker thread, current unit and pause flag. downloadSong and downloadRecord look
 * up or create a resource id through ResManager and build a LoadUnit whose LoadItems mirror file
 * rows in DBManager. The unit goes to the head or tail of the matching list, and the worker is
 * then started or made to give way. Each worker removes the first unit in status 4, fetches its
 * file list from the server if still needed, then streams every unfinished item to disk with a
 * byte Range request, calling saveSize on the item as it stops. Progress, pause, completion and
 * errors are posted as Messages to one shared LoadEventHandler; list edits lock on the instance,
 * while the current-unit fields and pause flags cross threads without a lock. A separate group of
 * methods downloads a single URL to a file or a byte stream without queueing.
 */
package com.cynonex.common.Load;

import android.database.Cursor;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.DBManager;
import com.cynonex.common.DB.DBManager.IQueryCallback;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.LoadEventHandler.IOnLoadListener;
import com.cynonex.common.Load.LoadEventHandler.LoadEventData;
import com.cynonex.common.Load.LoadUnit.KeyData;
import com.cynonex.common.Load.LoadUnit.KeyType;
import com.cynonex.common.Load.LoadUnit.LoadItem;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.net.download.Utils;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvUrlManager;

import java.io.ByteArrayOutputStream;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadManager {
    private final static String TAG = DownloadManager.class.getSimpleName();
    
    /**
     * Process-wide instance. getInstance creates it lazily under the class lock, while
     * initDownloadManager and finiDownloadManager set and clear it without taking that lock.
     */
    private static DownloadManager mInstance = null;
    /**
     * Static, so shared by every instance: the constructor creates it only while it is null, so it
     * stays bound to the first DownloadManager built. Every send method checks it for null, so
     * once finiDownloadManager clears it, events are dropped without notice and the listener
     * setters refuse new listeners.
     */
    private static LoadEventHandler mHandler = null;

    /**
     * Selectors for startAll, pauseAll, cancelAll and grabTask. Any other value makes those
     * methods do nothing, except that startAll still clears both pause flags.
     */
    public static final int TYPE_SONG = 1;
    public static final int TYPE_RECORD = 2;
    
    /**
     * Load status that startDownloadThreadUnit treats as already finished, and that it sets once
     * every item is complete; items use the same value 3 to mark a finished file.
     */
    public static final int RESULT_OK = 3;

    /**
     * Song queue. Entries are removed by the worker when it takes them, so the unit being
     * downloaded is held in mSongLoadingUnit and is not in this list. Structural edits go through
     * methods that lock on this instance.
     */
    private List<LoadUnit> mDownloadSongUnitList = new ArrayList<LoadUnit>();
    private Thread mSongThreadId = null;
    private boolean mBSongThreadPaused = false;

    /**
     * Record queue, kept the same way as the song queue. mRecordThreadId is non-null from the
     * moment the worker is created until its run loop returns.
     */
    private List<LoadUnit> mDownloadRecordUnitList = new ArrayList<LoadUnit>();
    private Thread mRecordThreadId = null;
    private boolean mBRecordThreadPaused = false;

    /**
     * Unit each worker is processing, null between units. Lookups check these fields separately
     * because the unit has already left its list; grabTask reads them to decide what to preempt.
     */
    private LoadUnit mSongLoadingUnit = null;
    private LoadUnit mRecordLoadingUnit = null;

    /**
     * Listeners attached to every unit created afterwards, in addition to the per-request
     * listener; the record one is also re-attached when an existing record unit is requested
     * again.
     */
    private IOnLoadListener mCommonSongListener = null;
    private IOnLoadListener mCommonRecordListener = null;

    /**
     * Set by each getLoadUnit lookup to say where the unit was found, and read by
     * cancelDownloadUnit to pick the list a paused unit goes back to. Being a single shared field,
     * it reflects only the most recent lookup.
     */
    private int unitType = 0;


    /**
     * Creates the shared handler only the first time, passing this instance to it; later instances
     * reuse that handler.
     */
    public DownloadManager() {
        if (mHandler == null) {
            mHandler = new LoadEventHandler(this);
        }
    }

    /**
     * Unlike getInstance, this check-then-create is not synchronized, so it should run once on one
     * thread before other calls.
     */
    public static void initDownloadManager() {
        EvLog.v(TAG, "initDownloadManager");
        if (mInstance != null) {
            return;
        } else {
            mInstance = new DownloadManager();
        }
    }

    /**
     * Record work is paused first, then song work; each current unit only gets its cancel flag, so
     * a worker stops at its next read check and then exits its loop. With mHandler cleared, events
     * raised during that wind-down are dropped, and a later getInstance builds a fresh instance
     * and handler.
     */
    public static void finiDownloadManager() {
        EvLog.v(TAG, "finiDownloadManager");
        if (mInstance != null) {
            mInstance.pauseAll(TYPE_RECORD);
            mInstance.pauseAll(TYPE_SONG);
            mInstance = null;
        }
        if (mHandler != null) {
            mHandler = null;
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls create one instance.
     */
    public static synchronized DownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadManager();
        }
        return mInstance;
    }

    /**
     * The current units of both workers are checked first, whichever list is passed, so a running
     * unit is returned as is and never moved. Otherwise the first list entry with resId wins; with
     * prioLevel 0 and more than one entry it is moved to index 0 so it runs next. Example: list
     * [A, B, C], resId of C, prioLevel 0 gives [C, A, B] and returns C. Returns null when no match
     * exists.
     */
    private LoadUnit CheckExistResInfoInUnitList(
            List<LoadUnit> listUnit, int resId, int prioLevel) {
        if (mSongLoadingUnit != null && mSongLoadingUnit.mResId == resId) {
            return mSongLoadingUnit;
        }
        if (mRecordLoadingUnit != null && mRecordLoadingUnit.mResId == resId) {
            return mRecordLoadingUnit;
        }
        for (int i = 0; i < listUnit.size(); ++i) {
            if (listUnit.get(i).mResId == resId) {

                if (prioLevel == 0
                        && listUnit.size() > 1) {
                    LoadUnit cap = listUnit.get(i);
                    listUnit.remove(i);
                    listUnit.add(0, cap);
                    return cap;
                }
                return listUnit.get(i);
            }
        }

        return null;
    }

    /**
     * A non-negative index inserts there, so it must not exceed the list size or List.add throws;
     * a negative index appends. The lock on this instance is the same one the workers hold while
     * taking the next unit.
     */
    private void addUnit(List<LoadUnit> listUnit, LoadUnit unit, int index) {
        synchronized (this) {
            if (index >= 0) {
                listUnit.add(index, unit);
            } else {
                listUnit.add(unit);
            }
        }
    }

    /**
     * Removing first keeps the unit from appearing twice; if it was not in the list, the remove
     * does nothing and the unit is simply inserted at the head.
     */
    private void addExistToHead(List<LoadUnit> listUnit, LoadUnit unit){
        synchronized(this){
            listUnit.remove(unit);
            listUnit.add(0, unit);
        }
    }
    
    /**
     * Preempts the running unit: it is reinserted at index 1, just behind the unit the caller has
     * put at the head, and its cancel flag is set so startDownload stops at the next read check.
     * The worker then finds it already in the list and sets it to status 4, so it resumes right
     * after the new head. Example: queue [N, X], current C gives [N, C, X]. The list needs at
     * least one entry for index 1.
     */
    private void grabTask(int threadType){
        if(threadType == TYPE_SONG && mSongLoadingUnit != null){    //插队
            addUnit(mDownloadSongUnitList, mSongLoadingUnit, 1);
            setLoadCancel(mSongLoadingUnit);
        } else if(threadType == TYPE_RECORD && mRecordLoadingUnit != null){    //插队
            addUnit(mDownloadRecordUnitList, mRecordLoadingUnit, 1);
            setLoadCancel(mRecordLoadingUnit);
        }
    }

    /**
     * Fills a record unit from a map of file type to URL. If the database already holds file rows
     * for the resource, items are rebuilt from them and their stored sizes summed, so an
     * interrupted download resumes. Otherwise each URL costs a network size probe, and only URLs
     * with a positive size become a file row, a resource-to-file link row and a LoadItem. Returns
     * false after posting an error event when no size was positive or external storage lacks room
     * for the sum.
     */
    private boolean addFilesToUnit(LoadUnit unit, Map<Integer, String> mapFilesUrl){
        List<DataItem> listFileinfo = new ArrayList<DataItem>();
        
        DBManager.getInstance().QueryFileInfoWithResId(unit.mResId, listFileinfo, null,
                0,
                1);
        
        long totalSize = 0;
        int fileId;
        DataItem itemData;
        int fileType = 0;
        // Example of the resume totals: rows of 300/1000 and 0/500 bytes give a current size of
        // 300 and a total of 1500.
        if(listFileinfo.size() > 0){
            EvLog.v(TAG, "exist file in unit");
            long totalWantSize = 0;
            long totalLoadedSize = 0;
            
            for (int i = 0; i < listFileinfo.size(); ++i) {
                itemData = listFileinfo.get(i);
                LoadItem tmpItem = new LoadItem();
                tmpItem.mDBFileId = itemData.getFileID();
                tmpItem.mUrl = itemData.getFileUrl();
                tmpItem.mPath = itemData.getFileLocalPath();
                tmpItem.mReloadEnable = false;

                tmpItem.mFileStatus = itemData.getFileStatus();
                tmpItem.mFileCurSize = itemData.getFileCurSize();
                tmpItem.mFileTotalSize = itemData.getFileSize();
                tmpItem.mFiletype = itemData.getFileType();

                unit.addItem(tmpItem);

                totalLoadedSize += itemData.getFileCurSize();
                totalWantSize += itemData.getFileSize();
            }
            unit.setTotalSize(totalWantSize);
            unit.setCurSize(totalLoadedSize);
        } else {
            // A first pass finds the type-6 file's local path before the main loop, because
            // HashMap iteration order is not fixed and a type-2 entry may be visited before the
            // type-6 one.
            String mp3file = null;
            Iterator<Integer> iter = mapFilesUrl.keySet().iterator();
            while(iter.hasNext()){
                fileType = iter.next();
                if(fileType == 6){
                    mp3file = getLocalFullPath(mapFilesUrl.get(fileType));
                    EvLog.v(TAG, "mp3 file:" + mp3file);
                    break;
                }
            }
            iter = mapFilesUrl.keySet().iterator();
            while(iter.hasNext()){
                fileType = iter.next();
                String url = mapFilesUrl.get(fileType);

                EvLog.v(TAG, "add file:" + url);
                // getFileSizeWithUrl returns -1 when the server sends no length and 0 when the
                // probe throws; both are skipped here, so such files are neither recorded nor
                // downloaded.
                long filesize = getFileSizeWithUrl(url);
                if (filesize <= 0) {
                    continue;
                }
                totalSize += filesize;

                // Local names come from the URL's last path segment, so two URLs ending in the
                // same name map to the same local file.
                String path = getLocalFullPath(url);
                // the lyric file takes the mp3 file's name
                if (fileType == 2 && mp3file != null) {
                    // Gives the type-2 file the base name of the type-6 file while keeping its own
                    // extension. Example: path "/d/x.abc" and "/d/y.mp3" give "/d/y.abc".
                    path = getErcPathLikeMP3(path, mp3file);
                }

                itemData = new DataItem(path, url, 0, (int)filesize,
                        0,
                        fileType);
                fileId = (int)DBManager.getInstance().InsertFileInfo(itemData);
                
                LoadItem tmpItem = new LoadItem();
                tmpItem.mDBFileId = fileId;
                tmpItem.mUrl = url;
                tmpItem.mPath = path;
                tmpItem.mReloadEnable = false;
                
                tmpItem.mFileStatus = 0;
                tmpItem.mFileCurSize = 0;
                tmpItem.mFileTotalSize = filesize;
                tmpItem.mFiletype = fileType;
                
                unit.addItem(tmpItem);
                
                itemData = new DataItem(unit.mResId, fileId);
                DBManager.getInstance().InsertResRefFile(itemData);
            }

            // The storage check runs against the summed size of every accepted file, before any
            // byte is fetched. Either failure sets the unit status to -1 and posts an error event.
            if(totalSize <= 0){
                EvLog.w("download error, no file to load");
                unit.updateLoadStatus(-1);
                sendErrorMsg(unit, "资源不存在", null, null); 
                return false;
            } else if (!EvFilePath.checkExternalRemainVolumeEnough(totalSize)) {
                EvLog.w("download error, no more volume");
                unit.updateLoadStatus(-1);
                sendErrorMsg(unit, "存储空间不足", null, null);
                return false;
            } else {
               unit.setCurSize(0);
               unit.setTotalSize(totalSize);
            }
        }
        return true;
    }
    /**
     * setLoadCancel and resetLoadCancel wrap the unit's cancel flag, the only signal startDownload
     * and startDownloadThreadUnit check to stop work in progress.
     */
    private void setLoadCancel(LoadUnit unit) {
        unit.setCancel();
    }

    private void resetLoadCancel(LoadUnit unit) {
        unit.resetCancel();
    }

    /**
     * Expects the unit to be out of its list already, as getLoadUnit(resId, true) leaves it. A
     * unit in status 1 only gets its cancel flag, and the worker requeues it. Any other unit, when
     * not deleting, gets status 2 and is appended to the list chosen by unitType: 1 or 2 means the
     * song list, 3 or 4 the record list. Returns true whenever it is called, null included.
     */
    private boolean cancelDownloadUnit(LoadUnit unit, boolean bDelete) {
        if (unit != null) {
            if (unit.getLoadStatus() == 1) {
                EvLog.v(TAG, "set pause");
                setLoadCancel(unit);
            } else if (!bDelete) {
                EvLog.v(TAG, "here..............");
                unit.setLoadStatus(2);
                if (unitType == 1 || unitType == 2) {
                    addUnit(mDownloadSongUnitList, unit, -1);
                } else if (unitType == 3 || unitType == 4) {
                    addUnit(mDownloadRecordUnitList, unit, -1);
                }
            }

            // Deleting removes the resource and its related rows, syncs ResManager with 0 for the
            // resource, and deletes each item's local file that exists. This runs whatever the
            // unit's status is.
            if (bDelete) {
                DBManager.getInstance().DeleteResourceAndRelatived(
                        unit.mResId);
                ResManager.getInstance().SyncResInfo(unit.mResId,
                        0);
                int itemcount = unit.getFileCount();
                for (int i = 0; i < itemcount; i++) {
                    File filetmp = new File(unit.getItem(i).mPath);
                    if (filetmp.exists()) {
                        filetmp.delete();
                    }
                }

            }
        }

        return true;
    }

    /**
     * The song id is resolved with resource type 0; a negative id returns false without touching
     * any queue.
     */
    public boolean cancelDownloadSong(String songId, boolean bDelete) {
        int resId = (int)ResManager.getInstance().QueryResIdWithSongId(songId, 0);
        if (resId >= 0) {
            return cancelDownload(resId, bDelete);
        }
        
        return false;
    }

    /**
     * Record cancels resolve the id by record extend id here and by share code id below; a
     * negative id returns false.
     */
    public boolean cancelDownloadRecordWithRecordId(String id, boolean bDelete){
        int resId = ResManager.getInstance().getResIdWithRecordExtendId(id);
        if(resId < 0){
            return false;
        }
        return cancelDownload(resId, bDelete);
    }
    
    public boolean cancelDownloadRecordWithShareCodeId(String id, boolean bDelete) {
        int resId = ResManager.getInstance().getResIdWithShareCodeId(id);
        if (resId < 0) {
            return false;
        }
        return cancelDownload(resId, bDelete);
    }

    /**
     * The one-argument form always deletes the resource and its files.
     */
    public boolean cancelDownload(int resId) {
        return cancelDownload(resId, true);
    }
    
    /**
     * The lookup removes a queued unit from its list before cancelling, so a plain pause relies on
     * cancelDownloadUnit to put it back. Returns false for a negative resId or an unknown unit,
     * otherwise the result of cancelDownloadUnit.
     */
    public boolean cancelDownload(int resId, boolean bDelete) {
        boolean bCancel = false;
        EvLog.w("cancel load unit:resid=" + resId);
        if (resId < 0) {
            EvLog.v(TAG, "cancel, res < 0");
        } else {
            LoadUnit unit = getLoadUnit(resId, true);
            if (unit != null) {
                bCancel = cancelDownloadUnit(unit, bDelete); 
            } else {
                EvLog.v(TAG, "cancel, unit is null, resid=" + resId);
            }
        }

        return bCancel;
    }

    /**
     * Both pause flags are cleared even when only one type is started, so a worker of the other
     * type that is still finishing its current unit keeps looping instead of exiting.
     */
    public void startAll(int type) {
        mBRecordThreadPaused = false;
        mBSongThreadPaused = false;

        if (type == TYPE_SONG) {
            startAllSong();
        } else if (type == TYPE_RECORD) {
            startAllRecord();
        }
    }

    /**
     * Every queued unit is reset to waiting (4). A worker is started only if none is running and
     * the queue is not empty.
     */
    private void startAllSong() {
        for (int i = 0; i < mDownloadSongUnitList.size(); ++i) {
            mDownloadSongUnitList.get(i).setLoadStatus(4);
        }

        if (mSongThreadId == null && mDownloadSongUnitList.size() > 0) {
            startSongDownloadThread();
        }
    }

    /**
     * Mirrors startAllSong for the record queue: every queued unit goes back to status 4, and a
     * worker starts only when none is running and the queue is not empty.
     */
    private void startAllRecord() {
        for (int i = 0; i < mDownloadRecordUnitList.size(); ++i) {
            mDownloadRecordUnitList.get(i).setLoadStatus(4);
        }

        if (mRecordThreadId == null && mDownloadRecordUnitList.size() > 0) {
            startRecordDownloadThread();
        }
    }

    /**
     * Sets the pause flag so the worker leaves its loop after the current unit, and flags that
     * unit so its transfer stops at the next read check. Queued units in status 0 or 1 become 2,
     * which getNextLoadUnit skips; units already in status 4 keep it, and startAll later resets
     * every queued unit to 4 anyway.
     */
    public void pauseAll(int type) {
        if (type == TYPE_SONG) {
            mBSongThreadPaused = true;

            if (mSongLoadingUnit != null) {
                setLoadCancel(mSongLoadingUnit);
            }

            for (int i = 0; i < mDownloadSongUnitList.size(); ++i) {
                if (mDownloadSongUnitList.get(i).getLoadStatus() == 0
                        || mDownloadSongUnitList.get(i).getLoadStatus() == 1) {
                    mDownloadSongUnitList.get(i).setLoadStatus(2);
                }
            }
        } else if (type == TYPE_RECORD) {
            mBRecordThreadPaused = true;

            if (mRecordLoadingUnit != null) {
                setLoadCancel(mRecordLoadingUnit);
            }

            for (int i = 0; i < mDownloadRecordUnitList.size(); ++i) {
                if (mDownloadRecordUnitList.get(i).getLoadStatus() == 0
                        || mDownloadRecordUnitList.get(i).getLoadStatus() == 1) {
                    mDownloadRecordUnitList.get(i).setLoadStatus(2);
                }
            }
        }
    }

    /**
     * Like pauseAll, but each queued unit is also deleted from the database and from disk. The
     * queue is then emptied.
     */
    public void cancelAll(int type) {
        EvLog.w("cancel all");
        if (type == TYPE_SONG) {
            mBSongThreadPaused = true;

            if (mSongLoadingUnit != null) {
                setLoadCancel(mSongLoadingUnit);
            }

            // With deletion on, cancelDownloadUnit never re-adds a unit, so clearing the list
            // afterwards only drops the references; the rows and files of each unit are already
            // gone.
            for (int i = 0; i < mDownloadSongUnitList.size(); ++i) {
                cancelDownloadUnit(mDownloadSongUnitList.get(i), true);
            }
            synchronized (this) {
                mDownloadSongUnitList.clear();
            }
        } else if (type == TYPE_RECORD) {
            mBRecordThreadPaused = true;

            if (mRecordLoadingUnit != null) {
                setLoadCancel(mRecordLoadingUnit);
            }

            for (int i = 0; i < mDownloadRecordUnitList.size(); ++i) {
                cancelDownloadUnit(mDownloadRecordUnitList.get(i), true);
            }
            synchronized (this) {
                mDownloadRecordUnitList.clear();
            }
        }
    }

    // 暂停当前任务
    public boolean pauseDownload(int resId) {
        // Returns true only when a unit with resId is found; the unit is removed and re-appended
        // at the tail with status 2, or only flagged if it is running.
        boolean bPaused = false;
        if (resId >= 0) {
            LoadUnit unit = getLoadUnit(resId, true);
            if (unit != null) {
                bPaused = cancelDownloadUnit(unit, false);
            } else {
                EvLog.v(TAG, "not unit found");
            }
        }

        return bPaused;
    }

    /**
     * A read-only lookup that still overwrites unitType.
     */
    public LoadUnit getLoadUnit(int resId) {
        return getLoadUnit(resId, false);
    }

    /**
     * Search order is the record list, the song list, then the current song unit, then the current
     * record unit. With bRemove, only list entries are removed; a current unit is returned but
     * stays with its worker.
     */
    private LoadUnit getLoadUnit(int resId, boolean bRemove) {
        LoadUnit unit = null;

        int i = 0;
        /* 先搜索record */
        for (i = 0; i < mDownloadRecordUnitList.size(); ++i) {
            if (mDownloadRecordUnitList.get(i).mResId == resId) {
                unit = mDownloadRecordUnitList.get(i);
                if (bRemove) {
                    mDownloadRecordUnitList.remove(i);
                }
                // The value set here (4) and in the song-queue branch (2) mark a queued unit; 1 and
                // 3 mark a running one.
                unitType = 4;
                break;
            }
        }
        /* 搜索song */
        if (unit == null) {
            // Each song entry's id is logged as it is scanned.
            for (i = 0; i < mDownloadSongUnitList.size(); ++i) {
                EvLog.v(TAG, "song,resid=" + mDownloadSongUnitList.get(i).mResId);
                if (mDownloadSongUnitList.get(i).mResId == resId) {
                    unit = mDownloadSongUnitList.get(i);
                    if (bRemove) {
                        mDownloadSongUnitList.remove(i);
                    }
                    unitType = 2;
                    break;
                }
            }
            if (unit != null) {
                EvLog.v(TAG, "get unit when resid=" + resId);
                return unit;
            }
            
            // A current unit is matched only when neither list holds the resId.
            if(mSongLoadingUnit != null){
                EvLog.v(TAG, "song,resid=" + mSongLoadingUnit.getResID() + ",input resid=" + resId);
            }
            if (mSongLoadingUnit != null && resId == mSongLoadingUnit.getResID()) {
                unit = mSongLoadingUnit;
                unitType = 1;
            } else if (mRecordLoadingUnit != null && resId == mRecordLoadingUnit.getResID()) {
                // 当前任务已经开始
                unit = mRecordLoadingUnit;
                unitType = 3;
            }
        }
        
        if (unit != null) {
            EvLog.v(TAG, "get unit when resid=" + resId);
        } else {
            EvLog.v(TAG, "get none unit");
        }
        return unit;
    }

    private int CheckExistResInfoInDBWithSongId(String songId, int resType) {
        return ResManager.getInstance().getResIdWithSongId(songId, resType);
    }
    
    /**
     * Rebuilds a song unit from its stored file rows, for a resource that already exists in the
     * database. The query callback walks the cursor and maps columns 0 to 6 to file id, local
     * path, URL, current size, total size, status and type; an empty cell becomes -5 through
     * getIntegerFromString, and a null cursor makes the callback return false. The unit is then
     * inserted at the head for prioLevel 0, or at the tail otherwise.
     */
    private void addDBDataToSongUnitList(int resId, LoadUnit newUnit, List<LoadUnit> listUnit, int prioLevel){
        EvLog.v(TAG, "add unit to download list");
        List<DataItem> listFileinfo = new ArrayList<DataItem>();
        DBManager.getInstance().QueryFileInfoWithResId(resId, listFileinfo,    
                new IQueryCallback() {
                    public boolean Callback(List<DataItem> arrayList, Cursor recv) {
                        if(recv != null){
                            recv.moveToFirst();
                            while(!recv.isAfterLast()){
                                DataItem mReceiver = new DataItem();
                                mReceiver.setFileID( getIntegerFromString(recv.getString(0)));
                                mReceiver.setFileLocalPath( recv.getString(1));
                                mReceiver.setFileUrl(recv.getString(2));
                                mReceiver.setFileCurSize( getIntegerFromString(recv.getString(3)));
                                mReceiver.setFileSize( getIntegerFromString(recv.getString(4)));
                                mReceiver.setFileStatus(getIntegerFromString(recv.getString(5)));
                                mReceiver.setFileType(getIntegerFromString(recv.getString(6)));
                                arrayList.add(mReceiver);
                                recv.moveToNext();
                            }
                            recv.close();
                            return true;
                        }
                        return false;
                    }
                }, 0, -1);
        
        // Sizes are summed so the unit's progress resumes where the rows left off. Example: rows
        // of 200/800 and 50/50 give 250 of 850.
        DataItem itemData;
        long totalWantSize = 0;
        long totalLoadedSize = 0;
        for (int i = 0; i < listFileinfo.size(); ++i) {
            itemData = listFileinfo.get(i);
            LoadItem tmpItem = new LoadItem();
            tmpItem.mDBFileId = itemData.getFileID();
            tmpItem.mUrl = itemData.getFileUrl();
            tmpItem.mPath = itemData.getFileLocalPath();
            tmpItem.mReloadEnable = false;

            tmpItem.mFileStatus = itemData.getFileStatus();
            tmpItem.mFileCurSize = itemData.getFileCurSize();
            tmpItem.mFileTotalSize = itemData.getFileSize();
            tmpItem.mFiletype = itemData.getFileType();
            
            newUnit.addItem(tmpItem);

            totalLoadedSize += itemData.getFileCurSize();
            totalWantSize += itemData.getFileSize();
            
            EvLog.v(TAG, i + ",fileid:" + itemData.getFileID() + "," + itemData.getFileCurSize() + "/" + itemData.getFileSize());
        }
        newUnit.setTotalSize(totalWantSize);
        newUnit.setCurSize(totalLoadedSize);
        if (prioLevel == 0) {
            addUnit(listUnit, newUnit, 0);
        } else {
            addUnit(listUnit, newUnit, -1);
        }
    }
    /**
     * Writes the file list from a D504 response to the database and the unit, returning the summed
     * byte size, or -1 when the resource row cannot be written or no file qualifies. A resId of -1
     * on the unit, as left by a failed addResData in addToDownloadSongList, makes it try adding
     * the resource row again; otherwise the existing row is updated.
     */
    private long addSongFileToDB(ResultPacket recvInfo, LoadUnit newUnit, String songId){
        long totalSize = 0;    
        DataItem itemData = new DataItem("", songId, 0, 0);
        int resId = newUnit.mResId;
        if (resId == -1) {
            resId = (int) ResManager.getInstance().addResData(itemData);
        } else {
            DataItem queryItem = new DataItem();
            queryItem.setResID(resId);
            ResManager.getInstance().UpdateResInfo(queryItem, itemData);
        }

        if(resId < 0){
            EvLog.v(TAG, "insert ResInfo fail!!!");
            totalSize = -1;
        } else {
            // res_detail
            itemData = new DataItem(resId, null, 0, null, 0.0F, null);
            ResManager.getInstance().InsertResDetail(itemData);

            // The unit takes the id actually written, gets status 0 and has its cancel flag
            // cleared before any file is recorded.
            newUnit.mResId = resId;
            newUnit.setLoadStatus(0);
            resetLoadCancel(newUnit);

            int fileId;
            // Four body attributes are probed in a fixed order and recorded with types 5, 0, 1 and
            // 2. An empty attribute or a size probe of 0 or less skips that file without failing
            // the unit. Example: an albumurl of 100 bytes and an audiofile_y of 2000 bytes with
            // the others missing give two items and a return of 2100.
            String tmpUrl = recvInfo.mXmlInfo.getBodyAttribute("albumurl");
            EvLog.v(TAG, "album=" + tmpUrl);
            if (tmpUrl != null && tmpUrl.length() > 0) {
                long filesize = getFileSizeWithUrl(tmpUrl);
                if (filesize > 0) {
                    totalSize += filesize;
                    itemData = new DataItem(getLocalFullPath(tmpUrl), tmpUrl, 0, (int)filesize, 0, 5);
                    fileId = (int)DBManager.getInstance().InsertFileInfo(itemData);
                    
                    LoadItem tmpItem = new LoadItem();
                    tmpItem.mDBFileId = fileId;
                    tmpItem.mUrl = tmpUrl;
                    tmpItem.mPath = getLocalFullPath(tmpUrl);
                    tmpItem.mReloadEnable = false;
                    tmpItem.mFileStatus = 0;
                    tmpItem.mFileCurSize = 0;
                    tmpItem.mFileTotalSize = filesize;
                    tmpItem.mFiletype = 5;
                    newUnit.addItem(tmpItem);
                    
                    itemData = new DataItem(resId, fileId);
                    DBManager.getInstance().InsertResRefFile(itemData);
                }
            }

            tmpUrl = recvInfo.mXmlInfo.getBodyAttribute("audiofile_y");
            if (tmpUrl != null && tmpUrl.length() > 0) {
                long filesize = getFileSizeWithUrl(tmpUrl);
                if (filesize > 0) {
                    totalSize += filesize;
                    itemData = new DataItem(getLocalFullPath(tmpUrl), tmpUrl, 0, (int)filesize, 0, 0);
                    fileId = (int)DBManager.getInstance().InsertFileInfo(itemData);
                    
                    LoadItem tmpItem = new LoadItem();
                    tmpItem.mDBFileId = fileId;
                    tmpItem.mUrl = tmpUrl;
                    tmpItem.mPath = getLocalFullPath(tmpUrl);
                    tmpItem.mReloadEnable = false;
                    tmpItem.mFileStatus = 0;
                    tmpItem.mFileCurSize = 0;
                    tmpItem.mFileTotalSize = filesize;
                    tmpItem.mFiletype = 0;
                    newUnit.addItem(tmpItem);
                    
                    itemData = new DataItem(resId, fileId);
                    DBManager.getInstance().InsertResRefFile(itemData);
                }
            }

            tmpUrl = recvInfo.mXmlInfo.getBodyAttribute("audiofile_b");
            if (tmpUrl != null && tmpUrl.length() > 0) {
                long filesize = getFileSizeWithUrl(tmpUrl);
                if (filesize > 0) {
                    totalSize += filesize;
                    itemData = new DataItem(getLocalFullPath(tmpUrl), tmpUrl, 0, (int)filesize, 0, 1);
                    fileId = (int)DBManager.getInstance().InsertFileInfo(itemData);
                    
                    LoadItem tmpItem = new LoadItem();
                    tmpItem.mDBFileId = fileId;
                    tmpItem.mUrl = tmpUrl;
                    tmpItem.mPath = getLocalFullPath(tmpUrl);
                    tmpItem.mReloadEnable = false;
                    tmpItem.mFileStatus = 0;
                    tmpItem.mFileCurSize = 0;
                    tmpItem.mFileTotalSize = filesize;
                    tmpItem.mFiletype = 1;
                    newUnit.addItem(tmpItem);
                    
                    itemData = new DataItem(resId, fileId);
                    DBManager.getInstance().InsertResRefFile(itemData);
                }
            }

            tmpUrl = recvInfo.mXmlInfo.getBodyAttribute("audiofeaturesfile");
            if (tmpUrl != null && tmpUrl.length() > 0) {
                long filesize = getFileSizeWithUrl(tmpUrl);
                if (filesize > 0) {
                    totalSize += filesize;
                    itemData = new DataItem(getLocalFullPath(tmpUrl), tmpUrl, 0, (int)filesize, 0, 2);
                    fileId = (int)DBManager.getInstance().InsertFileInfo(itemData);
                    
                    LoadItem tmpItem = new LoadItem();
                    tmpItem.mDBFileId = fileId;
                    tmpItem.mUrl = tmpUrl;
                    tmpItem.mPath = getLocalFullPath(tmpUrl);
                    tmpItem.mReloadEnable = false;
                    tmpItem.mFileStatus = 0;
                    tmpItem.mFileCurSize = 0;
                    tmpItem.mFileTotalSize = filesize;
                    tmpItem.mFiletype = 2;
                    newUnit.addItem(tmpItem);
                    
                    itemData = new DataItem(resId, fileId);
                    DBManager.getInstance().InsertResRefFile(itemData);
                }
            }

            // The unit's file count, not the summed size, decides the -1 result here.
            if (newUnit.getFileCount() <= 0) {
                EvLog.v(TAG, "not file to down load");
                totalSize = -1;
            }        
        }
        
        return totalSize;
    }
    
    /**
     * Runs on the song worker, because requestDataSync blocks. If ResManager already has file info
     * for the resource, the items are assumed to be loaded by addDBDataToSongUnitList and the unit
     * is only marked finished.
     */
    private void unitGetItemSong(LoadUnit unit){
        List<DataItem> listFileInfo = new ArrayList<DataItem>();
        ResManager.getInstance().getFileInfoWithResId(unit.mResId,listFileInfo);
        if(listFileInfo.size() > 0){
            EvLog.v(TAG, "already gotten file list");
            unit.setGetItemFinish();
        } else {
            EvLog.v(TAG, "unitGetitemsong");
            String songId = null;
            if (unit.mKeyData != null) {
                songId = unit.mKeyData.mKey;
            }
            
            // Otherwise a D504 request with the song id fetches the file list. A null or failed
            // packet posts an error event and leaves the unit unfinished, so the worker drops it
            // without downloading or requeueing.
            RequestParam reqParam = new RequestParam();
            reqParam.mMsgID = "D504";
            reqParam.mRequestMap.put("songid", songId);
            
            ResultPacket recvInfo = DataProxy.getInstance().requestDataSync(reqParam);
            if(recvInfo == null || recvInfo.mErrorCode != 0){
                EvLog.w(TAG, "error:" + (recvInfo != null ? recvInfo.mErrorMsg : null));
                sendErrorMsg(unit, "网络出错", null, null);
            } else {
                // A result of 0 or less, covering the -1 cases of addSongFileToDB, sets status -1
                // and posts an error; a positive size resets progress to 0 of that size.
                long totalSize = addSongFileToDB(recvInfo, unit, songId);
                if(totalSize <= 0l){
                    EvLog.w("download error, no file to load");
                    unit.updateLoadStatus(-1);
                    sendErrorMsg(unit, "资源不存在", null, null); 
                } else { 
                    unit.setTotalSize(totalSize);
                    unit.setCurSize(0);
                    unit.setGetItemFinish();
                }
            }
        }
    }
    /**
     * Handles one song request and returns the unit that will carry it, or null after an error
     * event. Errors raised before a unit exists are sent to the request's own listener with a
     * KeyData, since no unit holds listeners yet. A lookup result of -6 is a database error, -1
     * means a new resource row is created, and any other id reuses the stored resource.
     */
    private LoadUnit addToDownloadSongList(LoadParam.DownloadSongParam param) {
        LoadUnit unit = null;
        if(param.songId == null){
            EvLog.v(TAG, "song id null");
            KeyData keyData = new KeyData();
            keyData.mKey = param.songId;
            keyData.mType = KeyType.KEYTYPE_SONGID;
            sendErrorMsg(null, "歌曲编号不能为空！", param.listener, keyData);
        } else if (!checkStorageDir()) {
            EvLog.v(TAG, "There is not any ExternStorageDeveice");
            KeyData keyData = new KeyData();
            keyData.mKey = param.songId;
            keyData.mType = KeyType.KEYTYPE_SONGID;
            sendErrorMsg(null, "存储空间不足", param.listener, keyData);
        } else {
            int resId = CheckExistResInfoInDBWithSongId(param.songId,
                    0);
            if(resId == -6){
                EvLog.v(TAG, "query fail!!!");
                KeyData keyData = new KeyData();
                keyData.mKey = param.songId;
                keyData.mType = KeyType.KEYTYPE_SONGID;
                sendErrorMsg(null, "数据库出错", param.listener, keyData);
            } else if (resId != -1) {
                EvLog.v(TAG, "already exists!!!");
                
                // Reuses a unit already queued or running for this resource, moving it to the head
                // for prioLevel 0.
                unit = CheckExistResInfoInUnitList(mDownloadSongUnitList,
                        resId, param.prioLevel);

                if (unit == null) {
                    if (mSongLoadingUnit != null
                            && mSongLoadingUnit.mLoadStatus == 1
                            && mSongLoadingUnit.mResId == resId) {
                        unit = mSongLoadingUnit;
                        return unit;
                    }
                    // 已经在DB中
                    EvLog.v(TAG, "is no in list");
                    // A unit rebuilt from stored rows still gets setNeedToGetItem, so the worker
                    // calls unitGetItemSong, which finds the file info present and only marks it
                    // finished.
                    unit = new LoadUnit(resId);
                    unit.setKey(KeyType.KEYTYPE_SONGID, param.songId);
                    unit.setNeedToGetItem();
                    unit.setType(0);
                    unit.updateLoadStatus(4);
                    if (mCommonSongListener != null) {
                        unit.addOnLoadListener(mCommonSongListener);
                    }
                    if (param.listener != null) {
                        unit.addOnLoadListener(param.listener);
                    }
                    addDBDataToSongUnitList(resId, unit, mDownloadSongUnitList, param.prioLevel);
                }

                if (param.listener != null) {
                    unit.addOnLoadListener(param.listener);
                }
                // Whether found or newly built, the unit gets status 4, the only status
                // getNextLoadUnit takes, and its cancel flag is cleared so an earlier pause does
                // not stop it at once.
                unit.updateLoadStatus(4);
                resetLoadCancel(unit);

                // With no worker, a prioLevel-0 unit is moved to the head and a worker is started.
                // With a worker running a different unit, prioLevel 0 preempts it through
                // grabTask. Example: queue [U, A] with C running gives [U, C, A], and C is flagged
                // to stop.
                if (mSongThreadId == null) {
                    if (param.prioLevel == 0) {
                        addExistToHead(mDownloadSongUnitList ,unit);
                    }
                    startSongDownloadThread();
                } else {
                    if (mSongThreadId != null && mSongLoadingUnit != null
                            && mSongLoadingUnit.mResId != unit.mResId) {

                        if (param.prioLevel == 0) {
                            grabTask(TYPE_SONG);
                        }
                    }
                }
            } else {
                // 插入数据库
                unit = new LoadUnit(KeyType.KEYTYPE_SONGID, param.songId);
                // A new resource row is added for the song with type 0, and the unit keeps
                // whatever id addResData returns.
                DataItem itemData = new DataItem();
                itemData.setSongID(param.songId);
                itemData.setResType(0);
                unit.mResId = (int) ResManager.getInstance().addResData(itemData);
                unit.setNeedToGetItem();
                if (mCommonSongListener != null) {
                    unit.addOnLoadListener(mCommonSongListener);
                }
                if (param.listener != null) {
                    unit.addOnLoadListener(param.listener);
                }
                // 加入列表
                unit.updateLoadStatus(4);
                resetLoadCancel(unit);
                
                // prioLevel 0 inserts at the head, which grabTask expects before it reinserts the
                // running unit at index 1.
                if (param.prioLevel == 0) {
                    addUnit(mDownloadSongUnitList, unit, 0);
                } else {
                    addUnit(mDownloadSongUnitList, unit, -1);
                }

                if (mSongThreadId == null) {
                    startSongDownloadThread();
                } else {
                    if (mSongThreadId != null && mSongLoadingUnit != null) {
                        if (param.prioLevel == 0) {
                            grabTask(TYPE_SONG);
                        }
                    }
                }
            }
        }
        return unit;
    }

    private int CheckExistResInfoInDBWithRecordId(String id){
        return ResManager.getInstance().getResIdWithRecordExtendId(id); 
    }
    
    private int CheckExistResInfoInDBWithShareCodeId(String sharecodeid){
        return ResManager.getInstance().getResIdWithShareCodeId(sharecodeid); 
    }
    
    /**
     * bRecordId selects lookup by record extend id; false selects lookup by share code id.
     */
    private int CheckExistResInfoInDBForRecord(String id, boolean bRecordId) {
        if (bRecordId) {
            return CheckExistResInfoInDBWithRecordId(id);
        } else {
            return CheckExistResInfoInDBWithShareCodeId(id);
        }
    }

    /**
     * Fills a record unit from the D510 response, unless file rows for the resource already exist,
     * in which case items and sizes are rebuilt from those rows as in addFilesToUnit. Returns
     * false after posting an error event when a listed file fails its size probe or nothing is
     * found to load.
     */
    private boolean addDBDataToRecordUnitList(int resId, LoadUnit unit, ResultPacket recvInfo){
        EvLog.v(TAG, "add unit to download list");
        List<DataItem> listFileinfo = new ArrayList<DataItem>();
        DBManager.getInstance().QueryFileInfoWithResId(resId, listFileinfo,    
                null, 0, 1);
        
        DataItem itemData;
        long totalWantSize = 0;
        long totalLoadedSize = 0;
        int fileId;
        
        if(listFileinfo.size() > 0){
            for (int i = 0; i < listFileinfo.size(); ++i) {
                itemData = listFileinfo.get(i);
                LoadItem tmpItem = new LoadItem();
                tmpItem.mDBFileId = itemData.getFileID();
                tmpItem.mUrl = itemData.getFileUrl();
                tmpItem.mPath = itemData.getFileLocalPath();
                tmpItem.mReloadEnable = false;

                tmpItem.mFileStatus = itemData.getFileStatus();
                tmpItem.mFileCurSize = itemData.getFileCurSize();
                tmpItem.mFileTotalSize = itemData.getFileSize();
                tmpItem.mFiletype = itemData.getFileType();
                
                unit.addItem(tmpItem);
    
                totalLoadedSize += itemData.getFileCurSize();
                totalWantSize += itemData.getFileSize();
            }
            
            unit.setTotalSize(totalWantSize);
            unit.setCurSize(totalLoadedSize);
        } else {
            long totalSize = 0;
            boolean bMultimedia = false;
            // mixrecordfile takes precedence and is stored as type 6; only when it is empty is
            // recordfile used, stored as type 3.
            String tmpUrl = recvInfo.mXmlInfo.getBodyAttribute("mixrecordfile");
            if(tmpUrl != null && tmpUrl.length() > 0){
                bMultimedia = true;
            } else {
                tmpUrl = recvInfo.mXmlInfo.getBodyAttribute("recordfile");
            }
            EvLog.v(TAG, "record=" + tmpUrl);
            // Unlike the song path, a listed file whose size probe returns 0 or less aborts the
            // whole unit rather than being skipped.
            if(tmpUrl != null && tmpUrl.length() > 0){
                long filesize = getFileSizeWithUrl(tmpUrl);
                if(filesize <= 0){
                    sendErrorMsg(unit, "资源文件出错", null, null); 
                    return false;
                }
                totalSize += filesize;
                itemData = new DataItem(getLocalFullPath(tmpUrl), tmpUrl, 0, (int)filesize, 0,  (bMultimedia ? 6 : 3));
                fileId = (int)DBManager.getInstance().InsertFileInfo(itemData);
                
                LoadItem tmpItem = new LoadItem();
                tmpItem.mDBFileId = fileId;
                tmpItem.mUrl = tmpUrl;
                tmpItem.mPath = getLocalFullPath(tmpUrl);
                tmpItem.mReloadEnable = false;
                tmpItem.mFileStatus = 0;
                tmpItem.mFileCurSize = 0;
                tmpItem.mFileTotalSize = filesize;
                tmpItem.mFiletype = (bMultimedia ? 6 : 3);
                unit.addItem(tmpItem);
                
                
                itemData = new DataItem(resId, fileId);
                DBManager.getInstance().InsertResRefFile(itemData);
            }
            
            // Feature files follow as type 4 for recordfeaturesfile and type 2 for featuresfile.
            // Example: a 5000-byte mixrecordfile and a 300-byte featuresfile give items of types 6
            // and 2 and a total of 5300.
            tmpUrl = recvInfo.mXmlInfo.getBodyAttribute("recordfeaturesfile");
            EvLog.v(TAG, "feature=" + tmpUrl);
            if(tmpUrl != null && tmpUrl.length() > 0){
                long filesize = getFileSizeWithUrl(tmpUrl);
                if(filesize <= 0){
                    sendErrorMsg(unit, "资源文件出错", null, null); 
                    return false;
                }
                totalSize += filesize;
                itemData = new DataItem(getLocalFullPath(tmpUrl), tmpUrl, 0, (int)filesize, 0, 4);
                fileId = (int)DBManager.getInstance().InsertFileInfo(itemData);
                
                LoadItem tmpItem = new LoadItem();
                tmpItem.mDBFileId = fileId;
                tmpItem.mUrl = tmpUrl;
                tmpItem.mPath = getLocalFullPath(tmpUrl);
                tmpItem.mReloadEnable = false;
                tmpItem.mFileStatus = 0;
                tmpItem.mFileCurSize = 0;
                tmpItem.mFileTotalSize = filesize;
                tmpItem.mFiletype = 4;
                unit.addItem(tmpItem);
                
                itemData = new DataItem(resId, fileId);
                DBManager.getInstance().InsertResRefFile(itemData);
            }
            
            tmpUrl = recvInfo.mXmlInfo.getBodyAttribute("featuresfile");
            EvLog.v(TAG, "feature=" + tmpUrl);
            if(tmpUrl != null && tmpUrl.length() > 0){
                long filesize = getFileSizeWithUrl(tmpUrl);
                if(filesize <= 0){
                    sendErrorMsg(unit, "资源文件出错", null, null); 
                    return false;
                }
                totalSize += filesize;
                itemData = new DataItem(getLocalFullPath(tmpUrl), tmpUrl, 0, (int)filesize, 0, 2);
                fileId = (int)DBManager.getInstance().InsertFileInfo(itemData);
                
                LoadItem tmpItem = new LoadItem();
                tmpItem.mDBFileId = fileId;
                tmpItem.mUrl = tmpUrl;
                tmpItem.mPath = getLocalFullPath(tmpUrl);
                tmpItem.mReloadEnable = false;
                
                tmpItem.mFileStatus = 0;
                tmpItem.mFileCurSize = 0;
                tmpItem.mFileTotalSize = filesize;
                tmpItem.mFiletype = 2;
                unit.addItem(tmpItem);
                
                itemData = new DataItem(resId, fileId);
                DBManager.getInstance().InsertResRefFile(itemData);
            }
            
            // The sum stays 0 only when all three attributes were empty, which is reported the
            // same way as a missing resource.
            if(totalSize <= 0){
                EvLog.w("download error, no file to load");
                unit.updateLoadStatus(-1);
                sendErrorMsg(unit, "资源不存在", null, null); 
                return false;
            } else { 
                unit.setCurSize(0);
                unit.setTotalSize(totalSize);
            }
        }
        
        return true;
    }
    /**
     * Runs on the record worker and always sends a D510 request, even when file rows already
     * exist; addDBDataToRecordUnitList then prefers the stored rows.
     */
    private void unitGetItemRecord(LoadUnit unit){
        String id = null;
        if (unit.mKeyData != null) {
            id = unit.mKeyData.mKey;
        }
        
        RequestParam reqParam = new RequestParam();
        reqParam.mMsgID = "D510";
        reqParam.mRequestMap.put("soundrecordid", id);
        reqParam.mRequestMap.put("type", unit.mKeyData.mRecordType);
        
        ResultPacket recvInfo = DataProxy.getInstance().requestDataSync(reqParam);
        if(recvInfo == null || recvInfo.mErrorCode != 0){
            sendErrorMsg(unit, "网络出错", null, null);
        } else {
            // When the rows cannot be built, the unit is not marked finished, so the worker drops
            // it without downloading.
            if(!addDBDataToRecordUnitList(unit.mResId, unit, recvInfo)){
                return;
            }
            
            unit.setGetItemFinish();
        }
    }
    /**
     * Handles one record request and returns its unit, or null after an error event. Unlike songs,
     * an unknown resource is an error, so the resource row must already exist before a record can
     * be queued.
     */
    private LoadUnit addToDownloadRecordList(LoadParam.DownloadRecordParam param) {
        // The KeyData is built first so every early error event carries the requested key and
        // type.
        KeyData keyData = new KeyData();
        keyData.mKey = param.key;
        if (param.recordType != null) {
            keyData.mRecordType = param.recordType;
        }
        if (param.isRecordId) {
            keyData.mType = KeyType.KEYTYPE_RECORDID;
        } else {
            keyData.mType = KeyType.KEYTYPE_SHARECODEID;
        }
        
        LoadUnit unit = null;
        if (param.key == null) {
            EvLog.v(TAG, "record id null");
            sendErrorMsg(null, "参数出错", param.listener, keyData);
            return unit;
        }  else if (!checkStorageDir()) {
            EvLog.v(TAG, "There is not any ExternStorageDeveice");
            sendErrorMsg(null, "存储空间不足", param.listener, keyData);
            return unit;
        } else {
            // The id is looked up by record extend id or by share code id, as isRecordId selects.
            int resId = CheckExistResInfoInDBForRecord(param.key, param.isRecordId);

            if(resId == -6){
                EvLog.v(TAG, "query fail!!!");
                sendErrorMsg(null, "数据库出错", param.listener, keyData);
                return unit;
            } else if (resId == -1) {
                EvLog.v(TAG, "not exist");
                sendErrorMsg(null, "数据库出错", param.listener, keyData);
                return unit;
            } else {
                boolean bexist = false;
                // 已经在列表
                unit = CheckExistResInfoInUnitList(mDownloadRecordUnitList,
                        resId, param.prioLevel);
                // 不在列表中
                if (unit == null) {
                    if (mRecordLoadingUnit != null
                            && mRecordLoadingUnit.mLoadStatus == 1
                            && mRecordLoadingUnit.mResId == resId) {
                        unit = mRecordLoadingUnit;
                        return unit;
                    }

                    EvLog.v(TAG, "not exist");
                    unit = new LoadUnit(resId);
                    unit.setKey(keyData);
                    // A record id, or a request without a files map, defers the file list to the
                    // worker through unitGetItemRecord. A share-code request with a map probes its
                    // files now, on the calling thread, through addFilesToUnit.
                    if (param.isRecordId || param.files == null) {
                        unit.setNeedToGetItem();
                    } else {
                        if(!addFilesToUnit(unit, param.files)){
                            EvLog.v(TAG, "query fail!!!");
                            sendErrorMsg(null, "资源文件出错", param.listener, keyData);
                            return null;
                        }
                        unit.setGetItemFinish();
                    }
                    // Type 1 marks record units; startDownloadThreadUnit calls
                    // UpdateFileInfoToLocal on completion for every unit whose type is not 0.
                    unit.setType(1);
                    unit.updateLoadStatus(4);
                    if (mCommonRecordListener != null) {
                        unit.addOnLoadListener(mCommonRecordListener);
                    }
                    if (param.listener != null) {
                        unit.addOnLoadListener(param.listener);
                    }
                    if (param.prioLevel == 0) {
                        addUnit(mDownloadRecordUnitList, unit, 0);
                    } else {
                        addUnit(mDownloadRecordUnitList, unit, -1);
                    }
                } else {
                    // A unit already queued or running takes the new KeyData, returns to status 4
                    // with its cancel flag cleared, and has the listeners added again.
                    bexist = true;
                    unit.setKey(keyData);
                    unit.updateLoadStatus(4);
                    resetLoadCancel(unit);
                    if (mCommonRecordListener != null) {
                        unit.addOnLoadListener(mCommonRecordListener);
                    }
                    if (param.listener != null) {
                        unit.addOnLoadListener(param.listener);
                    }
                }

                // With no worker, an existing unit is moved to the head for prioLevel 0; new units
                // were already placed there above. With a worker running, prioLevel 0 preempts the
                // current unit unless the requested unit is that same unit.
                if (mRecordThreadId == null){
                    if(bexist && param.prioLevel == 0){
                        addExistToHead(mDownloadRecordUnitList, unit);
                    }
                    startRecordDownloadThread();
                } else if(mRecordThreadId != null && mRecordLoadingUnit != null){
                    if(param.prioLevel == 0){
                        if((bexist && mRecordLoadingUnit.mResId != unit.mResId) || !bexist){
                            grabTask(TYPE_RECORD);
                        }
                    }
                }
            }
        }
        
        return unit;
    }
        
    /**
     * A null param returns null without posting any event.
     */
    public LoadUnit downloadSong(LoadParam.DownloadSongParam param) {
        LoadUnit unit = null;
        if (param == null) {
            EvLog.w(TAG, "param null !!!");
            return unit;
        } else {
            unit = addToDownloadSongList(param);
        }
        
        return unit;
    }
    
    /**
     * A share-code request without files gets an empty map, which sends it through addFilesToUnit
     * instead of a server fetch; with no stored rows, that empty map yields a total of 0 and an
     * error event. The caller's param object is changed in place.
     */
    public LoadUnit downloadRecord(LoadParam.DownloadRecordParam param){
        LoadUnit unit = null;
        if (param == null) {
            EvLog.w(TAG, "param null !!!");
            return unit;
        }  else {
            if (!param.isRecordId && param.files == null) {
                param.files = new HashMap<Integer, String>();
            }

            unit = addToDownloadRecordList(param);
        }
        
        return unit;
    }

    /**
     * Empty hook, called at the start of every unit run.
     */
    private void prepareUnitListener(LoadUnit unit, boolean bDownloadSong) {
    }

    /**
     * Runs one unit on a worker thread. A unit already in RESULT_OK only gets a complete event.
     * Otherwise items are fetched one after another; a cancel seen after an item, or an item left
     * in status -1, ends the run early with bSuccess false.
     */
    private void startDownloadThreadUnit(LoadUnit unit, List<LoadUnit> listUnit, boolean bDownloadSong) {
        prepareUnitListener(unit, bDownloadSong);
        
        boolean bSuccess = true;
        if(unit.getLoadStatus() != RESULT_OK){
            EvLog.v(TAG, "begin,cur=" + unit.getCurSize() + ",total=" + unit.getTotalSize());
            bSuccess = true;
            for (int i = 0; i < unit.getFileCount(); ++i) {
                LoadItem item = unit.getItem(i);
                // Skips null items and items in status 3 whose current size equals their total, so
                // a resumed unit fetches only unfinished files.
                if(item == null || (item.mFileStatus == 3 && item.mFileCurSize == item.mFileTotalSize)){
                    EvLog.v(TAG, i + "," + "item null or complete");
                    continue;
                }
    
                EvLog.v(TAG, i + "," + item.mFileCurSize + "," + item.mFileTotalSize + "," + item.mFileStatus);
                // startDownload blocks until the item finishes, fails or sees the cancel flag.
                startDownload(unit, item);
                EvLog.v(TAG, i + "," + item.mFileCurSize + "," + item.mFileTotalSize + "," + item.mFileStatus);
                EvLog.v(TAG, "ing,cur=" + unit.getCurSize() + ",total=" + unit.getTotalSize());
                
                // A cancel seen after an item puts the unit back at the tail of its queue with
                // status 2, unless grabTask already put it back; then it waits with status 4.
                // The flag is cleared so the unit can run again later.
                if (CheckInterrupted(unit)) {
                    EvLog.v(TAG, "paused!!!!!!!!");
                    synchronized (this) {
                        if (listUnit.contains(unit)) {
                            unit.setLoadStatus(4);
                        } else {
                            unit.setLoadStatus(2);
                            addUnit(listUnit, unit, -1);
                        }
                    }
                    bSuccess = false;
                    resetLoadCancel(unit);
                    break;
                } else if(item.mFileStatus == -1){
                    // startDownload has already set the item to -1; here the unit is marked failed
                    // as well, an error event is posted, and the remaining items are not tried.
                    unit.updateLoadStatus(-1);
                    EvLog.v(TAG, "error!!!!!!");
                    sendErrorMsg(unit, "加载出错", null,null);
                    bSuccess = false;
                    break;
                }
            }
    
            EvLog.v(TAG, "end,cur=" + unit.getCurSize() + ",total=" + unit.getTotalSize());
            // After an unbroken pass, isCompleted decides between status RESULT_OK with a complete
            // event and status -1 with an error event.
            if(bSuccess){
                if (unit.isCompleted()) {
                    unit.updateLoadStatus(RESULT_OK);
    
                    EvLog.v(TAG, "-=-=-=-COMPLETE  update restype, unit type=" + unit.getType());
                    // Units of type 0, which songs reused from the database are given, skip
                    // UpdateFileInfoToLocal; record units are type 1.
                    if(unit.getType() != 0){
                        ResManager.getInstance().UpdateFileInfoToLocal(unit.getResID());
                    }
                    
                    sendCompleteMsg(unit, null);
                } else {
                    unit.updateLoadStatus(-1);
                    EvLog.v(TAG, "error!!!!!!");
                    sendErrorMsg(unit, "加载出错", null,null);
                }
            }
        }else{
            EvLog.v(TAG, "complete .......");
            unit.getType();
            
            sendCompleteMsg(unit, null);
        }
    }

    /**
     * Removes and returns the first unit in status 4, or null when there is none. Units in any
     * other status, such as 2 after a pause, are skipped and stay queued. Callers hold the lock on
     * this instance. Example: [A(2), B(4), C(4)] returns B and leaves [A, C].
     */
    private LoadUnit getNextLoadUnit(List<LoadUnit> listUnit) {
        LoadUnit targetUnit = null;
        for (int i = 0; i < listUnit.size(); i++) {
            if (listUnit.get(i).getLoadStatus() == 4) {
                targetUnit = listUnit.get(i);
                listUnit.remove(i);
                break;
            }
        }

        return targetUnit;
    }

    /**
     * Clears the pause flag, then starts a thread that takes one unit at a time until the queue
     * has nothing in status 4 or the pause flag is found set after a unit.
     */
    private void startSongDownloadThread(){
        mBSongThreadPaused = false;
        mSongThreadId = new Thread(
                new Runnable() {
                    public void run() {
                        do {
                            LoadUnit unit = null;
                            // Taking the unit under the same lock that addUnit and addExistToHead
                            // use keeps the list consistent while requests arrive.
                            synchronized (DownloadManager.this) {
                                unit = getNextLoadUnit(mDownloadSongUnitList);
                                if (unit == null) {
                                    EvLog.v(TAG, "not song unit to download");
                                    break;
                                }
                            }

                            if (unit != null) {
                                // The current unit is published before the file list is fetched,
                                // so lookups and grabTask can find it while it is out of the list.
                                mSongLoadingUnit = unit;
                                if (unit.isNeedToGetItem()) {
                                    unitGetItemSong(unit);
                                }
                                // If fetching the file list failed, the unit stays in
                                // need-to-get-item and is not downloaded. mSongLoadingUnit is then
                                // cleared.
                                if(!unit.isNeedToGetItem()){
                                    EvLog.i(TAG, "start down load song");
                                    startDownloadThreadUnit(unit, mDownloadSongUnitList, true);
                                    mSongLoadingUnit = null;
                                } else {
                                    EvLog.i(TAG, "still NeedToGetItem...");
                                    mSongLoadingUnit = null;
                                }
                            }

                        } while (!mBSongThreadPaused);
                        // Clearing the thread field lets the next request or startAll start a new
                        // worker.
                        mSongThreadId = null;
                    }
                });
        mSongThreadId.start();
        EvLog.i(TAG, "down load start thread:" + mBSongThreadPaused);
    }
    
    /**
     * Same loop as the song worker, but the pause flag is checked with an explicit break at the
     * end of each pass instead of in the loop condition.
     */
    private void startRecordDownloadThread() {
        EvLog.v(TAG, "start record download thread");
        mBRecordThreadPaused = false;
        mRecordThreadId = new Thread(
                new Runnable() {
                    public void run() {
                        do {
                            LoadUnit unit = null;
                            synchronized (DownloadManager.this) {
                                unit = getNextLoadUnit(mDownloadRecordUnitList);
                                if (unit == null) {
                                    EvLog.v(TAG, "not record unit to download");
                                    break;
                                }
                            }

                            if (unit != null) {
                                mRecordLoadingUnit = unit;
                                if (unit.isNeedToGetItem()) {
                                    EvLog.v("test", "need to get item");
                                    unitGetItemRecord(unit);
                                }
                                if(!unit.isNeedToGetItem()){
                                    EvLog.v("test", "start down load record");
                                    startDownloadThreadUnit(unit,
                                            mDownloadRecordUnitList, false);
                                    mRecordLoadingUnit = null;
                                } else {
                                    mRecordLoadingUnit = null;
                                }
                            }
                            // The flag is read after a unit is finished, so a pause never
                            // interrupts the file-list fetch; it acts only through the unit's
                            // cancel flag.
                            if (mBRecordThreadPaused) {
                                EvLog.v("test", "record thread paused");
                                break;
                            }
                        } while (true);
                        // Clearing the thread field lets the next record request or startAll start
                        // a new worker.
                        mRecordThreadId = null;
                    }
                });
        mRecordThreadId.start();
        EvLog.v(TAG, "start thread");
    }
    

    /**
     * Downloads one item into its local path, appending from the byte count already held. Results
     * are written to the item and the unit: status 1 while bytes flow, 2 on pause, 3 when complete
     * and -1 on failure. Each stop calls saveSize on the item, and each outcome posts the matching
     * event.
     */
    private void startDownload(LoadUnit unit, LoadItem item) {

        // readIndex is the resume offset. The int cast limits offsets to values below 2^31.
        int readIndex = (int)item.mFileCurSize;
        URL url = null;
        int buflength = 0;
        int count = 0;

        String pathName = item.mPath;
        String urlStr = item.mUrl;
        InputStream is = null;
        OutputStream os = null;

        try {
            sendConnectMsg(unit, null);

            url = new URL(getEncodedUrl(urlStr));
            int readlen = 0;
            File file = new File(pathName);
            // The local file is compared with the item's recorded sizes. A file of full length is
            // taken as done: the unit gets the missing bytes and the item is set to 3 without a
            // network read. A shorter file of a different length than recorded moves the offset to
            // the on-disk length. Example: recorded 400, total 1000, on disk 600 gives addspace
            // 200, the unit grows by 200, and the range starts at 600.
            if (file.exists()) {
                long length2 = file.length();
                if(length2 == item.mFileTotalSize){
                    EvLog.v(TAG, "file exists:" + pathName); 
                    unit.updateSize(item.mFileTotalSize - item.mFileCurSize);
                    item.updateSize(item.mFileTotalSize);
                    
                    item.saveSize();
                    item.updateStatus(3);
                    return;
                } else if(length2 != item.mFileCurSize){
                    // resume from the length already on disk
                    EvLog.v(TAG, "len="+file.length());
                    long addspace = length2 - item.mFileCurSize;
                    item.mFileCurSize = length2;
                    unit.updateSize(addspace);
                    readIndex = (int)item.mFileCurSize;
                }
            } else {
                // A missing file restarts the item from 0, and the unit's progress is reduced by
                // the bytes it had counted for this item.
                file.createNewFile();
                if(item.mFileCurSize != 0l) {
                    unit.updateSize(0 - item.mFileCurSize);          
                    item.mFileCurSize = 0;
                    readIndex = 0;
                }
            }

            URLConnection conn = url.openConnection();
            // Example: readIndex 600 sends "bytes=600-". When the server honours the range, the
            // content length is the bytes still missing, which the loop and the space check use.
            String range = "bytes=" + readIndex + "-";
            conn.setRequestProperty("Range", range);
            buflength = conn.getContentLength();

            EvLog.v(TAG, "filesize="+buflength+",cur="+item.mFileCurSize+",total="
                    + item.mFileTotalSize);
            is = conn.getInputStream();
            
            // The file is opened in append mode, so new bytes land after what is on disk.
            os= new FileOutputStream(pathName, true);
            byte bytes[] = new byte[1024];

            int iPer = 0;
            int lastPer = 0;
            
            // The space check covers only the bytes still to fetch; failing it marks the unit and
            // item -1 and posts an error.
            if(!EvFilePath.checkExternalRemainVolumeEnough(buflength)){
                unit.updateLoadStatus(-1);
                item.updateStatus(-1);
                item.saveSize();
                EvLog.v(TAG, "error ...no more volume.......");//没空间 
                sendErrorMsg(unit, "加载出错", null,null);
                os.close();
                return;
            }

            while (count < buflength && readlen != -1) {
                // The cancel flag is checked before every read, so a pause takes effect within one
                // 1024-byte read. The item keeps its size so the next run resumes from it.
                if(CheckInterrupted(unit)){
                    unit.updateLoadStatus(2);
                    item.updateStatus(2);
                    item.saveSize();
                    sendPauseMsg(unit, null);
                    EvLog.v(TAG, "interrupted.......");
                    return ;
                }
                readlen = is.read(bytes);
                if (readlen > -1) {
                    os.write(bytes, 0, readlen);
                    count += readlen;

                    // The unit adds each chunk, while the item's size is absolute: bytes read this
                    // run plus the starting offset.
                    unit.updateSize(readlen);
                    item.updateSize(count + readIndex);

                    // An update event is sent only when the whole percentage rises. Example: 2000
                    // remaining bytes with 1024 read gives 51, so one event; the next read
                    // reaching 2000 gives 100.
                    iPer = (count * 100) / buflength;
                    if (iPer > lastPer) {
                        lastPer = iPer;
                        unit.updateLoadStatus(1);
                        item.updateStatus(1);
                        sendUpdateMsg(unit, null);
                    }

                } else {
                    // End of stream before the expected length counts as a failed item.
                    unit.updateLoadStatus(-1);
                    item.updateStatus(-1);
                    item.saveSize();
                    EvLog.v(TAG, "error ..............");
                    sendErrorMsg(unit, "加载出错", null,null);
                    os.close();
                    return ;
                }

            }

            os.close();
            EvLog.v(TAG, "item complete");
            // Only the item is marked complete here; the unit's final status is set by
            // startDownloadThreadUnit after all items.
            item.updateStatus(3);
            
            item.saveSize();
        } catch (MalformedURLException e) {
            unit.updateLoadStatus(-1);
            item.updateStatus(-1);
            item.saveSize();
            EvLog.v(TAG, "error .............." + e);
            sendErrorMsg(unit, "加载出错", null,null);
        } catch (SecurityException e) {
            unit.updateLoadStatus(-1);
            item.updateStatus(-1);
            item.saveSize();
            EvLog.v(TAG, "error .............." + e);
            sendErrorMsg(unit, "加载出错", null,null);
        } catch (FileNotFoundException e) {
            unit.updateLoadStatus(-1);
            item.updateStatus(-1);
            item.saveSize();
            EvLog.v(TAG, "error .............." + e);
            sendErrorMsg(unit, "加载出错", null,null);
        } catch (IOException e) {
            unit.updateLoadStatus(-1);
            item.updateStatus(-1);
            item.saveSize();
            EvLog.v(TAG, "error .............." + e);
            sendErrorMsg(unit, "加载出错", null,null);
        } catch (Exception e){
            unit.updateLoadStatus(-1);
            item.updateStatus(-1);
            item.saveSize();
            EvLog.v(TAG, "error .............." + e);
            sendErrorMsg(unit, "加载出错", null,null);
        } finally {
            // The pause return and any exception skip the closes above.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The cancel flag is set by pauseAll, cancelAll, cancelDownloadUnit and grabTask, and cleared
     * when a unit is requeued or requested again.
     */
    private boolean CheckInterrupted(LoadUnit unit){
        return unit.isCanceled();
    }

    /* 仅下载单个文件 */
    public String downloadSingleFile(LoadParam.DownloadSingleFileParam param) {
        // A request without a listener goes to downloadWithoutListener, which always starts over;
        // one with a listener goes to download, which reports progress and can resume. Either way
        // the result is the local path, or null on failure.
        String file = null;

        if (param == null) {
            EvLog.w(TAG, "param null !!!");
            return file;
        } else {
            if (param.listener == null) {
                file = downloadWithoutListener(param);
            } else {
                file = download(param);
            }
        }

        return file;
    }

    /**
     * Downloads one URL to a file on the calling thread, reporting progress to the request's
     * listener. Without a local path, the path comes from the URL's last segment.
     */
    private String download(LoadParam.DownloadSingleFileParam param) {
        String retPath = param.localPath;
        int readIndex = 0;
        URL url = null;
        int buflength = 0;
        int count = 0;

        String urlStr = param.url;
        
        
        EvLog.v("download file:" + urlStr);
        if (urlStr == null || urlStr.length() <= 0) {
            return null;
        }
        if (retPath == null || retPath.length() <= 0) {
            retPath = getLocalFullPath(param.url);
        }

        try {

            url = new URL(getEncodedUrl(urlStr, param.encodeUrlEnable));
            long length = 0;
            int readlen = 0;
            File file = new File(retPath);
            URLConnection conn = null;
            InputStream is = null;
            // With deleteIfFailEnable, any existing file is replaced and the whole body is
            // fetched; a content length of 0 or less deletes the new empty file and returns null.
            if (param.deleteIfFailEnable) {
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                conn = url.openConnection();
                buflength = conn.getContentLength();
                if (buflength <= 0) {
                    EvLog.w(TAG, "size <= 0 !!!");
                    if (file.exists()) {
                        file.delete();
                    }
                    return null;
                }
            } else {
                // Otherwise the download resumes: the local length is compared with the size from
                // a separate probe connection. A probe error returns null.
                if (file.exists()) {
                    length = file.length();
                    long totalSize = (int) getFileSizeWithUrl(param.url, param.encodeUrlEnable);
                    if (totalSize < 0) {
                        // 获取大小出错
                        EvLog.w(TAG, "file size error!!!");
                        return null;
                    }
                    // A local file of the full remote size is returned as is. A file longer than
                    // the remote one is emptied and downloaded again from 0.
                    if (totalSize == length) {
                        // A complete local file is returned without any listener event.
                        EvLog.v(TAG, "file exists:" + retPath); 
                        return retPath;
                    } else if (length < totalSize) {
                        readIndex = (int) length;
                    } else {
                        file.delete();
                        file.createNewFile();
                    }
                } else {
                    file.createNewFile();
                    readIndex = 0;
                }

                // Example: 500 local bytes of 2000 sends "bytes=500-", and the loop then expects
                // 1500 bytes.
                conn = url.openConnection();
                String range = "bytes=" + readIndex + "-";
                conn.setRequestProperty("Range", range);
                buflength = conn.getContentLength();
                if (buflength < 0) {
                    EvLog.w(TAG, "file size error!!!");
                    return null;
                }
            }
           
            // Running out of space is the only failure reported to the listener, as an error
            // event.
            if(!EvFilePath.checkExternalRemainVolumeEnough(buflength)){
                EvLog.w(TAG, "no more volume!!!");
                if (param.listener != null) {
                    param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR,
                            null, 0, 0, "存储空间不足");
                }
                return null;
            }
            
            is = conn.getInputStream();
            // Append mode keeps resumed bytes after the local part.
            OutputStream os= new FileOutputStream(retPath, true);

            byte bytes[] = new byte[1024];

            int iPer = 0;
            int lastPer = 0;

            
            EvLog.w("here,"+buflength);
            while (count < buflength && readlen != -1) {
                readlen = is.read(bytes);
                if (readlen > -1) {
                    os.write(bytes, 0, readlen);
                    count += readlen;

                    // Progress is reported in absolute bytes. Example: offset 500, 1500 expected
                    // and 750 read gives 50 percent and onLoadUpdate with 1250 of 2000.
                    iPer = (count * 100) / buflength;
                    if (iPer > lastPer) {
                        lastPer = iPer;
                        if (param.listener != null) {
                            param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_UPDATE,
                                    null, count + readIndex,
                                    buflength + readIndex, null);
                        }
                    }

                } else {
                    // An early end of stream returns null; the partial file is deleted only with
                    // deleteIfFailEnable, otherwise it stays for a later resume.
                    os.close();
                    if (param.deleteIfFailEnable) {
                        // retPath, not param.localPath, which is null when the path was
                        // derived from the URL.
                        File fileDelete = new File(retPath);
                        fileDelete.delete();
                    }
                    return null;
                }

            }

            os.close();
            EvLog.v(TAG, "item complete");

            // The complete event carries the local path in its message argument.
            if (param.listener != null) {
                param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_COMPLETE,
                        null, 0, 0, retPath);
            }
        } catch (MalformedURLException e) {
            // Each exception returns null, and removes the partial file when deleteIfFailEnable is
            // set. The listener is not told.
            EvLog.v(TAG, "error .............." + e);
            e.printStackTrace();
            if (param.deleteIfFailEnable) {
                File fileDelete = new File(retPath);
                if (fileDelete.exists()) {
                    fileDelete.delete();
                }
            }
            retPath = null;
        } catch (SecurityException e) {
            EvLog.v(TAG, "error .............." + e);
            e.printStackTrace();
            if (param.deleteIfFailEnable) {
                File fileDelete = new File(retPath);
                if (fileDelete.exists()) {
                    fileDelete.delete();
                }
            }
            retPath = null;
        } catch (IllegalStateException e) {
            EvLog.v(TAG, "error .............." + e);
            e.printStackTrace();
            if (param.deleteIfFailEnable) {
                File fileDelete = new File(retPath);
                if (fileDelete.exists()) {
                    fileDelete.delete();
                }
            }
            retPath = null;
        } catch (NullPointerException e) {
            EvLog.v(TAG, "error .............." + e);
            if (param.deleteIfFailEnable) {
                File fileDelete = new File(retPath);
                if (fileDelete.exists()) {
                    fileDelete.delete();
                }
            }
            retPath = null;
        } catch (FileNotFoundException e) {
            EvLog.v(TAG, "error .............." + e);
            if (param.deleteIfFailEnable) {
                File fileDelete = new File(retPath);
                if (fileDelete.exists()) {
                    fileDelete.delete();
                }
            }
            retPath = null;
        } catch (IOException e) {
            EvLog.v(TAG, "error .............." + e);
            if (param.deleteIfFailEnable) {
                File fileDelete = new File(retPath);
                if (fileDelete.exists()) {
                    fileDelete.delete();
                }
            }
            retPath = null;
        }

        return retPath;
    }

    /**
     * Always writes a fresh copy of the URL's content. Any exception, including a non-HTTP URL
     * failing the HttpURLConnection cast, is logged and returns null.
     */
    private String downloadWithoutListener(LoadParam.DownloadSingleFileParam param){
        String retPath = param.localPath;
        String urlStr = param.url;
        EvLog.v("download file:" + urlStr);
        if (urlStr == null || urlStr.length() <= 0){
            return null;
        }
        if (retPath == null || retPath.length() <= 0) {
            retPath = getLocalFullPath(param.url);
        }
        try {
            File file = new File(retPath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            URL imageUrl = new URL(getEncodedUrl(param.url,
                    param.encodeUrlEnable));
            // An 8-second connect and read timeout and redirect following apply only to this path;
            // the other download methods use the connection defaults.
            HttpURLConnection conn = (HttpURLConnection) imageUrl
                    .openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(file);
            Utils.CopyStream(is, os);
            os.close();
        } catch (Exception ex) {
            EvLog.w(TAG, ex.toString());
            retPath = null;
        }
        
        return retPath;
    }
    
    /**
     * Reads the whole response body into bos and returns true on end of stream. The URL is always
     * encoded. On an exception bos may already hold part of the body, and false is returned.
     */
    public boolean download(String url, ByteArrayOutputStream bos) {
        boolean success = false;

        if (url != null && url.length() > 0 && bos != null) {
            try {
                URL urlPath = new URL(getEncodedUrl(url));
                HttpURLConnection urlCon = (HttpURLConnection) urlPath
                        .openConnection();

                byte b[] = new byte[1024];
                int len = 0;
                InputStream is = urlCon.getInputStream();
                while ((len = is.read(b)) != -1) {
                    bos.write(b, 0, len);
                }
                success = true;
            } catch (MalformedURLException e) {
                EvLog.w(TAG, e.toString());
            } catch (IOException e) {
                EvLog.w(TAG, e.toString());
            }
        } else {
            EvLog.v(TAG, "url or bos is null");
        }

        return success;
    }

    
    /**
     * Each send method wraps the unit and text in a LoadEventData and posts it to the shared
     * handler. Worker threads call them, and they do nothing once the handler is gone.
     */
    private void sendConnectMsg(LoadUnit unit, String msg) {
        if (mHandler != null) {
            LoadEventData data = new LoadEventData();
            data.mUnit = unit;
            data.mMsg = msg;
            Message message = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_CONNECT);
            message.obj = data;
            mHandler.sendMessage(message);
        }
    }

    private void sendUpdateMsg(LoadUnit unit, String msg) {
        if (mHandler != null) {
            LoadEventData data = new LoadEventData();
            data.mUnit = unit;
            data.mMsg = msg;
            Message message = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_UPDATE);
            message.obj = data;
            mHandler.sendMessage(message);
        }
    }

    private void sendPauseMsg(LoadUnit unit, String msg) {
        if (mHandler != null) {
            LoadEventData data = new LoadEventData();
            data.mUnit = unit;
            data.mMsg = msg;
            Message message = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_PAUSE);
            message.obj = data;
            mHandler.sendMessage(message);
        }
    }

    private void sendCompleteMsg(LoadUnit unit, String msg) {
        if (mHandler != null) {
            LoadEventData data = new LoadEventData();
            data.mUnit = unit;
            data.mMsg = msg;
            Message message = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_COMPLETE);
            message.obj = data;
            mHandler.sendMessage(message);
        }
    }

    /**
     * For errors raised before a unit exists, the request's listener and key travel in the event
     * itself, since no unit holds them yet.
     */
    private void sendErrorMsg(LoadUnit unit, String msg, IOnLoadListener listener, KeyData data) {
        if (mHandler != null) {
            LoadEventData mdata = new LoadEventData();
            mdata.mUnit = unit;
            mdata.mMsg = msg;
            mdata.mKeyData = data;
            if (listener != null) {
                mdata.mOnLoadListeners = new ArrayList<IOnLoadListener>();
                mdata.mOnLoadListeners.add(listener);
            }
            Message message = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_ERROR);
            message.obj = mdata;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Joins the local file directory with the text after the last '/', creating the directory each
     * time. Example: "a/b/c.dat" gives the directory plus "c.dat", and any query string stays in
     * the name. A string with no '/' gives null.
     */
    private String getLocalFullPath(String str) {
        String retStr = null;
        if (str == null) {
            return retStr;
        }
        String pre = EvFilePath.getLocalFileDir();

        EvFilePath.makeDir(pre);

        int index = str.lastIndexOf('/');
        if (index >= 0) {
            retStr = pre + str.substring(index + 1);
        }

        return retStr;
    }
    
    /**
     * Keeps everything before the last '.' of mp3 and adds erc's extension; if either string has
     * no '.', erc is returned unchanged.
     */
    private String getErcPathLikeMP3(String erc, String mp3){
        String mp3Path = mp3;
        int index = mp3Path.lastIndexOf('.');
        if(index >= 0){
            String prefix = mp3Path.substring(0, index);
            index = erc.lastIndexOf('.');
            if(index >= 0){
                String postfix = erc.substring(index);
                return prefix + postfix;
            }
        }
        return erc;
    }
    
    /**
     * Passes whenever a storage directory path is returned, whatever space is left.
     */
    private boolean checkStorageDir() {
        String sdCardDir = EvFilePath.getSDCardDir();
        if (sdCardDir == null) {
            return false;
        }
        return true;
    }

    /**
     * Each call opens a connection on the calling thread and reads Content-Length. It returns -1
     * when the server sends none, and 0 when the URL is malformed or the connection fails.
     */
    private long getFileSizeWithUrl(String url, boolean encodeUrlEnable) {
        URL sourceUrl = null;
        try {
            sourceUrl = new URL(getEncodedUrl(url, encodeUrlEnable));
            URLConnection uc = sourceUrl.openConnection();

            int length = uc.getContentLength();
            EvLog.v(TAG, "length="+length+",file="+uc.getURL().toString());
            return (long) length;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } 
        return 0;
    }
    
    private long getFileSizeWithUrl(String url){
        return getFileSizeWithUrl(url, true);
    }

    /**
     * When encoding is off, the URL is used exactly as given.
     */
    private String getEncodedUrl(String url, boolean encodeUrlEnable) {
        if (encodeUrlEnable) {
            return getEncodedUrl(url);
        } else {
            return url;
        }
    }

    private String getEncodedUrl(String url) {
        return EvUrlManager.getEncodedUrl(url);
    }
    
    /**
     * Null or empty text gives -5. Non-numeric text makes Integer.valueOf throw
     * NumberFormatException, which is not caught here.
     */
    private int getIntegerFromString(String str){
        int num = -5;
        if(str != null && str.length() > 0){
            num = Integer.valueOf(str);
        }
        
        return num;
    }

    /**
     * Ignored while the shared handler is null. The listener reaches only units created
     * afterwards, since it is attached when a unit is built.
     */
    public void setOnLoadSongListener(IOnLoadListener listener) {
        if (mHandler != null) {
            mCommonSongListener = listener;
        } else {
            EvLog.v(TAG, "handle null");
        }
    }

    /**
     * Ignored while the shared handler is null. The listener is attached to new record units and
     * again when an existing record unit is requested.
     */
    public void setOnLoadRecordListener(IOnLoadListener listener) {
        if (mHandler != null) {
            mCommonRecordListener = listener;
        } else {
            EvLog.v(TAG, "handle null");
        }
    }
 
    /**
     * Empty method with no effect.
     */
    public void testPrintList(){
    }
    
}
