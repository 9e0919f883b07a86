/*
 * Holds the download parameters and progress of one file, tied to a database record by dbFileId.
 * Changes to the total size, current size and state are written through DBManager and ResManager.
 * setTotalSize should come before updateCurSize, since completion is detected only once a positive
 * total is known.
 */
package com.cynonex.common.Load.HttpDownload;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.DBManager;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.Core.Download.BaseDownloadParam;
import com.cynonex.common.Load.DataItem;

public class FileDownloadData {
    public BaseDownloadParam loadParam;
    // 下载进度
    public long curSize;
    public long totalSize;
    public int fileType = 0; // 文件类型
    public int dbFileId = -1;
    // 下载文件成功标志
    public boolean isDownloadSuccess = false;
    public int status = 0;
    
    public FileDownloadData() {
        loadParam = new BaseDownloadParam();
        curSize = 0;
        totalSize = 0;
    }
    
    /**
     * Writes to the database only when the value changes. The size is stored as an int.
     */
    public void setTotalSize(long totalSize) {
        if (this.totalSize != totalSize) {
            this.totalSize = totalSize;
            DataItem fileinfo = new DataItem();
            DataItem newValue = new DataItem();
            fileinfo.setFileID(dbFileId);
            newValue.setFileSize((int) totalSize);
            DBManager.getInstance().UpdateFileInfo(fileinfo, newValue);
            EvLog.v("fileid:" + dbFileId + ",save total size:" + totalSize);
        } 
    }
    
    /**
     * Ignored once the file is marked done. Intermediate sizes stay in memory until saveSize is
     * called. Example: with totalSize 1000, a call with 1200 stores 1000, marks success, and saves
     * both the size and status 3.
     */
    public void updateCurSize(long cursize) {
        if (isDownloadSuccess) {
            return;
        }
        EvLog.i("RecordFileDownloadData", "update file cur size " + cursize + "," + loadParam.url);
        if (this.curSize != cursize) {
            this.curSize = cursize;
            // Reaching or passing totalSize clamps curSize to it and marks the file done; while
            // totalSize is still 0 the total is unknown, so nothing is marked complete.
            if (this.totalSize > 0 && this.curSize >= this.totalSize) {
                this.curSize = this.totalSize;
                isDownloadSuccess = true;
                saveSize();
                setFileInfoStatus(3); // 下载完成
            }
        }
    }
    
    public void saveSize() {
        DataItem fileinfo = new DataItem();
        DataItem newValue = new DataItem();
        fileinfo.setFileID(dbFileId);
        newValue.setFileCurSize((int) curSize);
        DBManager.getInstance().UpdateFileInfo(fileinfo, newValue);
        EvLog.v("fileid:" + dbFileId + ",save size:" + curSize);
    }
    
    private void setFileInfoStatus(int filestatus) {
        DataItem fileinfo = new DataItem();
        DataItem newValue = new DataItem();
        fileinfo.setFileID(dbFileId);
        newValue.setFileStatus(filestatus);
        DBManager.getInstance().UpdateFileInfo(fileinfo, newValue);
    }
    
    /**
     * The field is updated on every call, but ResManager is told only when the value differs from
     * the previous one.
     */
    public void updateStatus(int status) {
        if (this.status != status) {
            ResManager.getInstance()
                    .updateMVData(this.dbFileId, status);
        }
        this.status = status;
    }
}
