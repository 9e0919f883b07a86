/*
 * Decides how a recording id is served: getRecordDownloadData checks storage and the resource
 * database, and download then reports an error or a finished result straight to the listener, or
 * passes the filled RemoteResDownloadData to the RecordDownloadThread worker. A new record gets a
 * resource row and is flagged so the worker asks the server for its files. A known record has its
 * stored file rows loaded into the task. finish stops the shared instance's worker and clears the
 * instance, so the next getInstance builds a fresh manager.
 */
package com.cynonex.common.Load.RecordDownload;

import android.database.Cursor;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.DBManager;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.Download.DownloadUtil;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.Load.HttpDownload.FileDownloadData;
import com.cynonex.common.Load.HttpDownload.RemoteResDownloadData;
import com.cynonex.common.Load.LoadMsgConstant;

import java.util.ArrayList;
import java.util.List;

public class RecordDownloadManager {

    private static final String TAG = RecordDownloadManager.class.getSimpleName();

    private static RecordDownloadManager mInstance = null;

    private RecordDownloadThread mLoadThread = null;

    public RecordDownloadManager() {
        // Each manager builds its own worker, whose result Handler is bound to the Looper of the
        // thread that constructs it.
        mLoadThread = new RecordDownloadThread();
    }

    public static RecordDownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new RecordDownloadManager();
        }
        return mInstance;
    }

    public static void init() {
        if (mInstance == null) {
            mInstance = new RecordDownloadManager();
        }
    }

    public static void finish() {
        if (mInstance != null) {
            mInstance.doFinish();
            mInstance = null;
        }
    }

    /**
     * 下载录音文件
     * 
     * @param recordId 录音id
     * @param listener 回调
     */
    public void download(String recordId, IOnLoadListener listener) {
        // Fills a task for the record id and queues it only when getRecordDownloadData found files
        // still to fetch; addTask itself sends the listener a wait result.
        RemoteResDownloadData data = new RemoteResDownloadData();
        data.remoteResId = recordId;
        // Result code: below zero is an error code, above zero means every stored file is already
        // done, and zero means the task must be queued.
        int ret = getRecordDownloadData(data);

        // Here and in the exists case the listener is called synchronously on the caller's thread,
        // so it must be non-null; on the queue path addTask logs and drops a task whose listener
        // is null.
        if (ret < 0) {
            // 出错处理
            BaseLoadResult result = BaseLoadResult.CreateErrorResult(null, null,
                    LoadMsgConstant.getErrorMsg(ret), recordId);
            listener.onLoad(result);
        } else if (ret > 0) {
            // 已经存在处理
            BaseLoadResult result = BaseLoadResult.CreateFinishResult(null, null, 1, 1, null,
                    recordId);
            listener.onLoad(result);
        } else {
            // 需要下载处理
            // 设备参数
            data.listener = listener;

            // 添加到下载队列
            mLoadThread.addTask(data);
        }
    }

    /**
     * Cancels for every listener: a queued task is dropped without any callback, and a running one
     * has its download core cancelled.
     */
    public void cancelDownload(String recordId) {
        mLoadThread.cancelTask(recordId);
    }

    /**
     * Removes only this listener; the task is dropped or its core cancelled once no listener is
     * left, and a null listener falls back to the full cancel.
     */
    public void cancelDownload(String recordId, IOnLoadListener listener) {
        mLoadThread.cancelTask(recordId, listener);
    }

    private void doFinish() {
        if (mLoadThread != null) {
            mLoadThread.stopThread();
        }
    }

    /**
     * The nested do-while(false) blocks are break targets. A missing storage directory gives the
     * storage error code, and a lookup of -6 gives the DB error. A lookup of -1 inserts a resource
     * row and returns 0. An existing id whose file rows are all done returns 1; otherwise it
     * returns 0 with the stored files already loaded into data.
     */
    private int getRecordDownloadData(RemoteResDownloadData data) {
        int ret = 1;

        do {
            if (DownloadUtil.checkStorageDir() == false) {
                EvLog.v(TAG, "There is not any ExternStorageDeveice");

                ret = LoadMsgConstant.ERROR_CODE_STORAGE_SPACE_LIMIT;// 错误码
                break;
            }

            // The negative sentinels -6 and -1 are handled below; any other value is taken as the
            // local resource id.
            int recordResId = CheckExistResInfoInDBWithRecordId(data.remoteResId);
            do {
                if (recordResId == -6) {
                    ret = LoadMsgConstant.ERROR_CODE_DB_OPT_FAIL;
                    break;
                }

                if (recordResId == -1) {
                    // 录音信息不存在，需要添加到数据库
                    DataItem recordItem = new DataItem();
                    recordItem.setSongID(data.remoteResId);
                    recordItem.setResType(1);

                    ResManager resMgr = ResManager.getInstance();

                    // The new row id, narrowed from long to int, becomes the task's local resource
                    // id, and isNeedToGetFiles makes the worker ask the server for the record's
                    // file URLs first.
                    int id = (int) resMgr.addResData(recordItem);
                    data.localDBResId = id;
                    data.isNeedToGetFiles = true;
                } else {
                    EvLog.v(TAG, "already exists!!!");

                    // 录音已存在，查找录音文件相关信息
                    data.localDBResId = recordResId;
                    // Even when this returns false, data.files and the size totals are already
                    // filled from the database, so the worker starts from the stored progress.
                    if (addDBDataToSongUnitList(data)) {
                        ret = 1; // the record exists.
                        break;
                    }
                }

                ret = 0;
            } while (false);
        } while (false);

        return ret;
    }

    /**
     * Loads every file row linked to the resource into loadData.files, keyed by URL, and sums
     * their current and total sizes into loadData. Returns true only when at least one row exists
     * and every row has status 3.
     */
    private boolean addDBDataToSongUnitList(RemoteResDownloadData loadData) {
        List<DataItem> resultList = new ArrayList<DataItem>();
        DBManager.getInstance().QueryFileInfoWithResId(loadData.localDBResId, resultList,
                new DBManager.IQueryCallback() {
                    @Override
                    public boolean Callback(List<DataItem> resultList, Cursor cursor) {
                        boolean ret = false;

                        // Columns are read by position: file id, local path, URL, current size,
                        // total size, status and type. Numeric columns arrive as strings and are
                        // parsed by DownloadUtil, and the cursor is closed here.
                        if (cursor != null) {
                            String str = "";
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                DataItem fileItem = new DataItem();
                                fileItem.setFileID(DownloadUtil.getIntegerFromString(cursor
                                        .getString(0)));
                                str = cursor.getString(1);
                                fileItem.setFileLocalPath(str);
                                fileItem.setFileUrl(cursor.getString(2));
                                fileItem.setFileCurSize(DownloadUtil.getIntegerFromString(cursor
                                        .getString(3)));
                                fileItem.setFileSize(DownloadUtil.getIntegerFromString(cursor
                                        .getString(4)));
                                fileItem.setFileStatus(DownloadUtil.getIntegerFromString(cursor
                                        .getString(5)));
                                fileItem.setFileType(DownloadUtil.getIntegerFromString(cursor
                                        .getString(6)));
                                resultList.add(fileItem);
                                cursor.moveToNext();
                            }
                            cursor.close();

                            ret = true;
                        }

                        return ret;
                    }
                }, 0, -1);

        long totalSize = 0;
        long curSizeTotal = 0;
        boolean isSuccess = true;
        for (int i = 0; i < resultList.size(); i++) {
            DataItem item = resultList.get(i);
            FileDownloadData fileData = new FileDownloadData();
            fileData.dbFileId = item.getFileID();
            fileData.loadParam.url = item.getFileUrl();
            fileData.loadParam.localPath = item.getFileLocalPath();
            fileData.curSize = item.getFileCurSize();
            fileData.totalSize = item.getFileSize();
            fileData.fileType = item.getFileType();

            // Status 3 files are marked done so the worker skips them. Example: rows of 100 and 50
            // bytes, with current sizes 100 and 20 and statuses 3 and 1, give curSize 120,
            // totalSize 150 and a false return, so the record is queued with only the second file
            // pending.
            if (item.getFileStatus() == 3) {
                fileData.isDownloadSuccess = true;
            } else {
                isSuccess = false;
            }
            // exParam carries the record id so that results from the download core can be matched
            // to this task by the worker's activeListener.
            fileData.loadParam.exParam = loadData.remoteResId;
            loadData.files.put(item.getFileUrl(), fileData);

            curSizeTotal += item.getFileCurSize();
            totalSize += item.getFileSize();
        }

        // A resource row with no file rows counts as incomplete and takes the download path.
        if (resultList.size() <= 0) {
            isSuccess = false;
        }

        loadData.curSize = curSizeTotal;
        loadData.totalSize = totalSize;

        return isSuccess;
    }

    private int CheckExistResInfoInDBWithRecordId(String recordId) {
        return ResManager.getInstance().getResIdWithRecordExtendId(recordId);
    }
}
