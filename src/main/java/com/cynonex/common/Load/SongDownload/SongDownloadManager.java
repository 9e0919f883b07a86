/*
 * Decides, for a song id, whether its resource is already fully downloaded, must be fetched, or
 * cannot be handled, and then either answers the caller's listener at once or queues the work.
 * download() calls getRemoteResDownloadData, which checks storage, looks the song up in the
 * resource database, and either loads the stored file rows into the download data or inserts a new
 * resource row. A result of 1 is reported as finished, a negative result as an error, and 0 hands
 * the data to the manager's SongDownloadThread. One static instance is built on demand by
 * getInstance or init and dropped by finish.
 */
package com.cynonex.common.Load.SongDownload;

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

/**
 *
 * 点歌下载管理
 */
public class SongDownloadManager {
    private static final String TAG = SongDownloadManager.class.getSimpleName();
    /**
     * Shared instance; after finish sets it back to null, the next getInstance or init builds a
     * new manager with a new download thread.
     */
    private static SongDownloadManager mInstance = null;

    /**
     * Each manager owns one thread object; every queued task and every cancel goes through it.
     */
    private SongDownloadThread mLoadThread = null;

    public SongDownloadManager() {
        mLoadThread = new SongDownloadThread();
    }

    /**
     * 获取Manager实例
     * 
     * @return Manager实例
     */
    public static SongDownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new SongDownloadManager();
        }
        return mInstance;
    }

    /**
     * 初始化Manager
     */
    public static void init() {
        if (mInstance == null) {
            mInstance = new SongDownloadManager();
        }
    }

    /**
     * 析构Manager
     */
    public static void finish() {
        if (mInstance != null) {
            mInstance.doFinish();
            mInstance = null;
        }
    }

    /**
     * 增加下载
     * @param songId
     */
    public void download(String songId, IOnLoadListener listener) {
        // 构造下载数据
        RemoteResDownloadData dData = new RemoteResDownloadData();
        dData.remoteResId = songId;

        // The returned code picks the branch below: negative is an error code, 1 means the stored
        // files are complete, and 0 means a download is needed.
        int flag = getRemoteResDownloadData(dData);

        // The error and finished branches call onLoad synchronously on the caller's thread and
        // never store the listener, so the listener must not be null. The finished result reports
        // progress as 1 of 1.
        if (flag < 0) {
            // 创建一个错误的下载结果
            BaseLoadResult result = BaseLoadResult.CreateErrorResult(null, null,
                    LoadMsgConstant.getErrorMsg(flag), songId);
            // 通知外界下载结果
            listener.onLoad(result);
        } else if (flag > 0) {
            // 创建一个下载完成的结果
            BaseLoadResult result = BaseLoadResult.CreateFinishResult(null, null, 1L, 1L, null, songId);
            // 通知外界下载结果
            listener.onLoad(result);
        } else {
            // 如果没有错误，开始检测是否正在下载，如果没有，开始下载
            dData.listener = listener;

            // Only here is the listener attached. The task carries localDBResId plus either the
            // file entries read from the database (resource known but incomplete) or
            // isNeedToGetFiles set to true (new resource).
            mLoadThread.addTask(dData);
        }
    }

    /**
     * 取消下载
     * @param songId
     */
    public void cancelDownload(String songId) {
        mLoadThread.cancelTask(songId);
    }
    
    /**
     * 取消下载
     * @param songId 必须保证按照listener的id cancel
     */
    public void cancelDownload(String songId,IOnLoadListener listener) {
        // Passing the listener lets the thread cancel only the task registered with that listener
        // for this song id.
        mLoadThread.cancelTask(songId,listener);
    }

    // 完成操作，应该做记录等信息的操作
    private void doFinish() {

    }
    
    /**
     *     
     * @param downloadData 
     * @return 小于0 错误码； 1 存在且完整； 0 需要下载
     */
    private int getRemoteResDownloadData(RemoteResDownloadData downloadData) {
        // 检测文件存储位置
        if (!DownloadUtil.checkStorageDir()) {
            EvLog.v(TAG, "There is not any ExternStorageDeveice");

            // When the storage directory check fails, the song is reported with the storage-space
            // error code and the database is not touched.
            return LoadMsgConstant.ERROR_CODE_STORAGE_SPACE_LIMIT;
        }

        // 检测数据库中是否存在该资源数据
        int resId = CheckExistResInfoInDBWithSongId(downloadData.remoteResId, 0);

        // The lookup returns -6 on a database failure and -1 when the song has no row; any other
        // value is the local resource id.
        if (resId == -6) {
            return LoadMsgConstant.ERROR_CODE_DB_OPT_FAIL;
        } else if (resId != -1) {
            // 表示已经存在该资源
            EvLog.v(TAG, "already exists!!!");

            downloadData.remoteResId = downloadData.remoteResId;
            downloadData.localDBResId = resId;
            // If any stored file is incomplete, control falls through to return 0. The task is
            // then queued with its files map already filled from the database, and
            // isNeedToGetFiles stays unset.
            if (addDBDataToSongUnitList(downloadData))
            {
                return 1; // 表示不需要重复下载
            }
        } else {
            // 表示不存在，插入Res到数据库,获取到本地ResId
            DataItem resItem = new DataItem();
            resItem.setSongID(downloadData.remoteResId);
            resItem.setResType(0);

            // A new resource of type 0 is inserted, and the long id it returns is narrowed to int
            // for localDBResId.
            resId = (int) ResManager.getInstance().addResData(resItem);
            downloadData.localDBResId = resId;

            // 需要获取下载文件信息
            downloadData.isNeedToGetFiles = true;
        }

        return 0; // 表示需要获取下载文件信息
    }

    /**
     * 将数据库数据添加到歌曲下载列表中
     * @param songData 返回歌曲数据,requestUrl为资源ID
     * @return 是否下载完毕
     */
    private boolean addDBDataToSongUnitList(RemoteResDownloadData songData) {
        // 读取数据库,将数据添加到SongUnitListManager
        EvLog.v(TAG, "add unit to download list");

        // 根据resId读取数据库文件列表
        List<DataItem> resultList = new ArrayList<DataItem>();

        // The callback copies columns 0 to 6 of each cursor row into a DataItem in resultList,
        // turning the strings into integers, and closes the cursor. It returns false when no
        // cursor is given, which leaves the list empty.
        DBManager.getInstance().QueryFileInfoWithResId(songData.localDBResId, resultList,
                new DBManager.IQueryCallback() {
                    @Override
                    public boolean Callback(List<DataItem> resultList, Cursor cursor) {
                        if (cursor != null) {
                            cursor.moveToFirst();

                            while (!cursor.isAfterLast()) {
                                DataItem item = new DataItem();
                                item.setFileID(DownloadUtil.getIntegerFromString(cursor.getString(0)));
                                item.setFileLocalPath(cursor.getString(1));
                                item.setFileUrl(cursor.getString(2));
                                item.setFileCurSize(DownloadUtil.getIntegerFromString(cursor
                                        .getString(3)));
                                item.setFileSize(DownloadUtil.getIntegerFromString(cursor
                                        .getString(4)));
                                item.setFileStatus(DownloadUtil.getIntegerFromString(cursor
                                        .getString(5)));

                                item.setFileType(DownloadUtil.getIntegerFromString(cursor
                                        .getString(6)));
                                resultList.add(item);

                                cursor.moveToNext();
                            }

                            cursor.close();
                            return true;
                        }
                        return false;
                    }
                }, 0,-1);

        // 将数据添加到DataUnit列表中
        boolean isDownloadSuccess = true; // 假设文件都已经下载完毕
        long cur = 0;
        long total = 0;
        // Each row becomes a FileDownloadData keyed by its URL, so a later row with the same URL
        // replaces an earlier one. Only status 3 marks a file complete, and any other status makes
        // the whole song incomplete.
        for (int i = 0; i < resultList.size(); i++) {

            DataItem dbDataItem = resultList.get(i);

            // 创建本地DataUnit，设置数据库信息
            FileDownloadData dData = new FileDownloadData();
            dData.dbFileId = dbDataItem.getFileID();
            dData.loadParam.url = dbDataItem.getFileUrl();
            dData.loadParam.localPath = dbDataItem.getFileLocalPath();
            dData.curSize = dbDataItem.getFileCurSize();
            dData.totalSize = dbDataItem.getFileSize();
            dData.fileType = dbDataItem.getFileType();

            // 设置文件下载状态,只有状态正确的时候才表示已经下载完毕
            if (dbDataItem.getFileStatus() == 3) {
                dData.isDownloadSuccess = true;
            } else {
                isDownloadSuccess = false;
            }

            dData.loadParam.exParam = songData.remoteResId;
            songData.files.put(dbDataItem.getFileUrl(), dData);

            //统计下载总体进度
            cur += dbDataItem.getFileCurSize();
            total += dbDataItem.getFileSize();

            EvLog.v(TAG, i + ",fileid:" + dbDataItem.getFileID() + ","
                    + dbDataItem.getFileCurSize() + "/" + dbDataItem.getFileSize());
        }
        
        // A resource with no file rows counts as not downloaded, so it is queued for download
        // rather than reported finished.
        if(resultList.size() <= 0)
        {
            isDownloadSuccess = false;
        }
        // Progress is the sum over files. For example, files at 50/100 and 100/100 give cur 150
        // and total 200, which is logged as 75%.
        songData.curSize = cur;
        songData.totalSize = total;
        // The log is skipped when total is 0, which avoids dividing by zero.
        if(total>0)
        {
            EvLog.i(TAG, "percent:"+(float)(cur)/(float)(total)*100f+"%");
        }
        return isDownloadSuccess;
    }

    /**
     * 查询是否已经存在了资源信息
     * 
     * @return 资源ID -6表示数据库操作错误
     */
    private int CheckExistResInfoInDBWithSongId(String resId, int resType) {
        // 读取数据库,检测是否存中歌曲信息，如果存在，获取到本地ResId
        return ResManager.getInstance().getResIdWithSongId(resId, resType);
    }

}
