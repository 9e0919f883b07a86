package com.cynonex.common.Load.tftp;

import com.cynonex.common.Load.Core.IOnLoadListener;

import java.net.InetAddress;

/**
 * Settings for one file upload. Either localFilename or srcBytes supplies the data; address and
 * remoteFilename must be set.
 */
public class TFtpUploadParam {
    /**
     * 服务器地址
     * 必设
     */
    public InetAddress address       = null;

    /**
     * TFTP服务器端口
     * 默认 69
     */
    public int port                  = TFtpConst.DEFAULT_TFTP_PORT;

    /**
     * 本地上传文件路径
     * 与srcBytes 二选一
     */
    public String localFilename = null;

    /**
     * 上传文件字节流
     * 与localFilename 二选一
     */
    public byte[] srcBytes = null;

    /**
     * 服务器保存路径
     * 必设
     */
    public String remoteFilename = null;

    /**
     * TFTP传输模式
     * 默认  "octet"
     */
    public String mode               = TFtpConst.DEFAULT_TFTP_MODE;


    /**
     * 上传状态监听器
     */
    public IOnLoadListener listener = null;

    /**
     * Not read anywhere in these files; it is carried along with the parameters.
     */
    public Object owner = null;
}
