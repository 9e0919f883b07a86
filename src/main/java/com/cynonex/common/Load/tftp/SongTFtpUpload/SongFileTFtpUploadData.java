/*
 * Holds the state of one file within a song upload: the TFTP parameters a worker sends, the local
 * and remote paths, the type and local id used for the song record, its byte progress, and whether
 * it has already uploaded.
 */
package com.cynonex.common.Load.tftp.SongTFtpUpload;

import com.cynonex.common.Load.tftp.TFtpUploadParam;

public class SongFileTFtpUploadData {
    /**
     * 上传参数
     * 只读，不可更改
     */
    TFtpUploadParam loadParam;

    /**
     * 上传进度
     */
    public long curSize        = 0;

    /**
     * 总大小
     */
    public long totalSize       = 0;

    /**
     * 上传的资源类型
     * 插入歌曲记录时使用
     */
    public int fileType         = 0;

    /**
     * 歌曲在本地数据库中的 id
     * 插入歌曲记录时使用
     */
    public int dbFileId           = -1;

    /**
     * 本地文件地址
     */
    public String localFilePath;

    /**
     * 服务器地址
     */
    public String remotePath;

    /**
     * 是否上传成功
     */
    public boolean isUploadSuccess;

    public SongFileTFtpUploadData()
    {
        // Each instance gets its own parameter object, so loadParam is never null; the upload
        // worker passes it straight to the core's Send.
        loadParam = new TFtpUploadParam();
    }

    /* 设置上传进度  */
    public void updateCurSize(long size)
    {
        // Only this file's counter changes; the song-level sum is recomputed by the caller in
        // SongTFtpUploadData.
        if (this.curSize != size) {
            this.curSize = size;
        }
    }
}
