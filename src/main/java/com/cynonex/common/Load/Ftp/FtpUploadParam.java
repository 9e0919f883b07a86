/*
 * Plain holder of FTP upload settings: server, port defaulting to FtpUtil.DEFAULT_FTP_PORT, a
 * local file or in-memory bytes, the remote path and login.
 */
package com.cynonex.common.Load.Ftp;

public class FtpUploadParam {
    // 服务器地址
    public String host = null;

    // 服务器端口
    public int port = FtpUtil.DEFAULT_FTP_PORT;

    // 本地文件路径
    public String localFilename = null;

    // 本地数据
    public byte[] srcBytes = null;

    // 远程文件路径
    public String remoteFilename = null;

    // 需要使用的用户名
    public String ftp_username = null;

    // 用户密码
    public String ftp_password = null;

}
