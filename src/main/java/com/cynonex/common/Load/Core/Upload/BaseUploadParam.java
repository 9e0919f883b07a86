package com.cynonex.common.Load.Core.Upload;

import com.cynonex.common.Load.Core.IOnLoadListener;

/**
 * upload param base
 */
public class BaseUploadParam {
    /**
     * db resource id
     */
    public int dbResId = -1;

    /**
     * is using file path upload
     */
    public boolean usingFilePath = true;

    /**
     * file upload path
     */
    public String filePath = null;

    /**
     * file upload data
     */
    public byte[] srcBytes = null;

    /**
     * upload suffix name(using data upload)
     */
    public String suffixName = null;

    /**
     * url
     */
    public String url = null;

    /**
     * upload file type
     */
    public String fileType = null;

    /**
     * current size
     */
    public long curSize = 0;

    /**
     * total size
     */
    public long totalSize = 0;

    /**
     * server addr
     */
    public String serverAddr = null;

    /**
     * if set to true will use default server address, if set to false
     * serverAddr property is valid
     */
    public boolean usingDefaultServerAddr = true;

    /**
     * upload listener
     */
    public IOnLoadListener listener = null;

    /**
     * user agent
     */
    public String userAgent = UploadUtil.USER_AGENT_KMDG;

    /**
     * max retry times
     */
    public int max_retry_times = -1;

    /**
     * owner(object type)
     */
    public Object owner = null;
}
