/*
 * Keeps one process-wide upload manager whose concrete class is picked by the stored LOAD_TYPE,
 * which starts as HTTP. getInstance builds the instance lazily through initUploadManager and then
 * calls initManager on it on every call. finiUploadManager hands teardown to the instance; in this
 * base class that clears the singleton, so the next getInstance builds a fresh one. The base
 * class's upload, pause, cancel and query methods are empty or return null, false or -1, while
 * uploadSingleFile goes straight to the static HttpUploadManager.uploadFile whatever type is set.
 */
package com.cynonex.common.Load;

public class UploadManager {
    /* 是否使用http方式或者fastdfs方式 */
    public enum LOAD_TYPE {
        TYPE_FASTDFS, TYPE_HTTP, TYPE_NONE,
    };

    public static final String UPLOAD_FILE_TYPE_RECORD_FILE = "0";// 上传文件类型录音文件
    public static final String UPLOAD_FILE_TYPE_RECORD_FEATURE_FILE = "1";// 上传文件类型录音声学特征文件
    public static final String UPLOAD_FILE_TYPE_ICON_FILE = "2";// 头像文件

    protected static final int CONNECT_TIMEOUT = 8000;// 连接超时时间
    protected static final int RECV_TIMEOUT = 12000;// 接收服务器回应超时时间
    /**
     * 200 * 1024 = 204800 bytes.
     */
    protected static final int UPLOAD_CONTEXT_SIZE = 200 * 1024;// 制定上传下载文件的数据缓存size
    protected static final int MAX_REQUEST_TIMES = 2;// 最大请求次数

    /*
     * 设置默认的方式为http
     */
    private static LOAD_TYPE mLoadType = LOAD_TYPE.TYPE_HTTP;
    private static UploadManager mInstance = null;

    public static UploadManager getInstance() {

        initUploadManager();
        return mInstance;
    }

    /**
     * A null or TYPE_NONE argument falls back to the stored type and leaves it unchanged. Any
     * other value replaces the stored type, so later rebuilds after finiUploadManager use it.
     * Values other than FASTDFS and HTTP build a FastDFSUploadManager.
     */
    private static void createInstance(LOAD_TYPE type) {
        /*
         * 设置 LoadType
         */
        if (type == null || type == UploadManager.LOAD_TYPE.TYPE_NONE) {
            type = UploadManager.mLoadType;
        } else {
            mLoadType = type;
        }

        if (type == UploadManager.LOAD_TYPE.TYPE_FASTDFS) {
            mInstance = new FastDFSUploadManager();
        } else if (type == UploadManager.LOAD_TYPE.TYPE_HTTP) {
            mInstance = new HttpUploadManager();
        } else {
            mInstance = new FastDFSUploadManager();
        }
    }

    public void setOnLoadListener(LoadEventHandler.IOnLoadListener listener) {

    }

    /**
     * Builds the instance only when none exists, but runs initManager on every call, including
     * each getInstance, so initManager must tolerate repeated calls.
     */
    public static void initUploadManager() {
        if (mInstance == null) {
            createInstance(mLoadType);
        }

        if (null != mInstance) {
            mInstance.initManager();
        }
    }

    public void initManager() {

    }

    public static void finiUploadManager() {
        if (mInstance != null) {
            mInstance.finiManger();
        }
    }

    /**
     * Clears only the static reference, so anyone still holding the old instance keeps using it.
     */
    public void finiManger() {
        mInstance = null;
    }

    public LoadUnit upload(LoadParam.UploadParam param) {
        return null;
    }

    /**
     * Static call, so the result does not depend on which subclass mInstance is.
     */
    public void uploadSingleFile(LoadParam.UploadParam param) {
        /* 目前只支持HTTP上传单个文件 */
        HttpUploadManager.uploadFile(param);
    }

    public static void initUserAgent(String strUserAgent) {
        LoadParam.initUserAgent(strUserAgent);
    }

    /*************************** 暂停上传等相关函数已下暂不使用 **/
    /**
     * 上传录音 暂停录音的上传
     */
    public boolean pauseUploadRecord(int resId) {
        return false;
    }

    /**
     * 上传录音 取消录音的上传
     */
    public boolean cancelUploadRecord(int resId) {
        return false;
    }

    /**
     * 上传录音 暂停所有录音的上传
     */
    public void pauseAll(int unitType) {

    }

    /**
     * 上传录音 开始所有录音的上传
     */
    public void startAll(int unitType) {

    }

    /**
     * 上传录音 取消所有录音的上传
     */
    public void cancelAll(int unitType) {

    }

    public void releaseSemaphore(boolean isSuccess) {
        mInstance.releaseSemaphore(isSuccess);
    }

    /************************************************************/

    public int getLoadingResId() {
        return -1;
    }

    public String getUploadedExtendPath(LoadUnit unit, int fileType) {
        return null;
    }

    public void uploadMemberHeadPortrait(byte[] headPortraitByte, String fileSuffix, String token,
            LoadEventHandler.IOnLoadListener listener) {
        // not supported
    }

}
