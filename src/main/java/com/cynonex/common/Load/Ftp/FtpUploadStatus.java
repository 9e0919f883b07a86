package com.cynonex.common.Load.Ftp;

/**
 * Result codes of an FTP upload, covering local errors and server replies.
 */
public enum FtpUploadStatus {
    Status_None, // 未处理
    Status_Connect_Error, // 物理连接出错
    Status_Open_Input_Error, // 打开文件流出错
    Status_Canceled, // 上传取消
    // 以下为 Server 端的结果
    Create_Directory_Success, // 创建目录成功
    Create_Directory_Fail, // 创建目录失败
    /**
     * Local path conflicts with the remote file.
     */
    File_Exits, // 本地路径与远程冲突
    /**
     * The remote file is larger than the local one, so resuming cannot continue.
     */
    Remote_Bigger_Local, // 不支持的续传
    Upload_From_Break_Failed, // 断点续传失败
    Delete_Remote_Faild, // 删除远程文件失败

    Upload_From_Break_Success, // 断点续传成功
    Upload_New_File_Failed, // 上传新文件失败
    Upload_New_File_Success; // 上传新文件成功
}
