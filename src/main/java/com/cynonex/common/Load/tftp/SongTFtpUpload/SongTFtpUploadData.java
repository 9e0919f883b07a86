/*
 * Describes one song upload task keyed by its record id. It holds per-file entries keyed by path,
 * progress summed from those entries, a listener and a success flag. The upload thread feeds each
 * per-file result into updateFileLoadedSize and then reads the summed curSize back.
 */
package com.cynonex.common.Load.tftp.SongTFtpUpload;

import com.cynonex.common.Load.Core.IOnLoadListener;

import java.util.HashMap;
import java.util.Map;

public class SongTFtpUploadData {
    /**
     * 歌曲记录自增长ID
     */
    public int dbResId         = -1;

    /**
     * 备注
     */
    public String remark       = null;

    /**
     *存放文件上传信息的map
     * 设置上传文件时必须设置此字段
     */
    public Map<String, SongFileTFtpUploadData> files = new HashMap<String, SongFileTFtpUploadData>();

    /**
     * 上传进度
     */
    public long curSize = 0;

    /**
     * 总大小
     */
    public long totalSize = 0;

    /**
     * 上传是否成功
     * 此字段不需要赋值
     */
    public boolean isUploadSuccess = false;

    /**
     * 回调监听器
     */
    public IOnLoadListener listener = null;

    /* 更新加载大小状态 */
    public void updateFileLoadedSize(String filePath, long curSize, long totalSize) {
        // A result whose path is not a key in files is ignored, so keys must equal the filePath
        // carried in load results.
        SongFileTFtpUploadData fileUploadData = files.get(filePath);
        if (fileUploadData != null) {
            fileUploadData.updateCurSize(curSize);
            calcCurSize();
        }

    }

    /* 重新计算当前大小 */
    private void calcCurSize() {
        // The task's progress is the sum over all files; two files at 100 and 50 give 150.
        int size = 0;
        for (SongFileTFtpUploadData fileData : files.values()) {
            size += fileData.curSize;
        }

        this.curSize = size;
    }

    /* 设置是否加载成功 */
    public void setUploadSuccess(boolean isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
        if (isUploadSuccess) {
        }
    }
}
