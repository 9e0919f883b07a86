/*
 * Holds shared settings and plain parameter holders for upload and download requests: numeric
 * result codes, per-app User-Agent strings that initUserAgent can rewrite, and public-field
 * classes that callers fill before handing them to the loaders. The holders carry an
 * IOnLoadListener from LoadEventHandler for progress callbacks.
 */
package com.cynonex.common.Load;

import java.util.Map;

public class LoadParam {
    /**
     * The two success codes differ: a valid file is -1 and a valid block is 0, while failures use
     * 1 to 11.
     */
    public static final int  ERROR_CODE_FILE_OK = -1;       //文件合法
    public static final int  ERROR_CODE_NO_FILE = 1;                               //无文件
    public static final int  ERROR_CODE_FILE_EXT_ERROR = 2;                        //文件扩展名错误
    public static final int  ERROR_CODE_NOT_EXISTED_FILE_WITH_MD5_ERROR = 3;       //根据MD5找不到已存在文件
    public static final int  ERROR_CODE_CUR_CHUNK_ERROR = 4;                       //当前上传在文件偏移与服务器不符
    public static final int  ERROR_CODE_CHUNKS_ERROR = 5;                     //传输总大小与服务器不符
    public static final int  ERROR_CODE_FILE_SERVER_ERROR = 6;                          //文件服务器错误
    public static final int  ERROR_CODE_DB_LINK_ERROR = 7;                         //DB链接错误
    public static final int  ERROR_CODE_INVALID_AGREEMENT = 8;                     //错误的请求协议
    public static final int  ERROR_CODE_MD5_ERROR = 9;                              //计算MD5出错
    public static final int  ERROR_CODE_BEEN_UPLOADED = 10;                         //已经上传的文件
    public static final int  ERROR_CODE_EXPIRED_TIME_ERROR = 11;                    //过期时间异常
    public static final int  ERROR_CODE_BLOCK_OK = 0;        //合法

    /**
     * Each agent follows name/version/number/android; these fields are not final so initUserAgent
     * can replace them at run time.
     */
    public static String USER_AGENT_KMDG = "kmdg/1.0.0.1/2/android";
    public static String USER_AGENT_KMZS = "kmzs/1.0.0.1/1/android";
    public static String USER_AGENT_KMCS = "kmcs/1.0.0.1/1/android";
    public static String USER_AGENT_KMMH = "kmmh/1.0.0.1/1/android";

    /**
     * Does nothing for a null or empty version; otherwise rebuilds all four strings, keeping 2 for
     * the first and 1 for the rest, so version 2.0 gives kmdg/2.0/2/android.
     */
    public static void initUserAgent(String version) {
        if (version != null && version.length() > 0) {
            USER_AGENT_KMDG = "kmdg/" + version + "/2/android";
            USER_AGENT_KMZS = "kmzs/" + version + "/1/android";
            USER_AGENT_KMCS = "kmcs/" + version + "/1/android";
            USER_AGENT_KMMH = "kmmh/" + version + "/1/android";
        }
    }

    /**
     * 上传录音参数信息
     *
     *
     */
    public static class UploadParam {
        public int resId = -1;
        public String remark = null;
        public int prioLevel = -1;

        public String filePath = null;

        public byte[] srcBytes = null;
        public String suffixName = null;

        public String serverAddr = null;
        public boolean usingDefaultServerAddr = true;
        public LoadEventHandler.IOnLoadListener listener = null;

        /**
         * The initializer reads USER_AGENT_KMDG when the object is built, so initUserAgent must
         * run before construction for a new version to appear here.
         */
        public String userAgent = USER_AGENT_KMDG;

        public int max_retry_times = -1;

        public UploadParam() {
        }
    }

    public static class DownloadSongParam {
        public String songId = null;
        public int prioLevel = -1;
        public LoadEventHandler.IOnLoadListener listener = null;

        public DownloadSongParam() {
        }
    }

    public static class DownloadRecordParam {
        public String key = null;
        public String recordType = null;
        public int prioLevel = -1;
        public LoadEventHandler.IOnLoadListener listener = null;
        public boolean isRecordId = false;      //是否是录音m_stDisplayId或者视频的readid

        public Map<Integer, String> files = null;   //存放文件ID及对应的保存路径

        public DownloadRecordParam() {
        }
    }

    public static class DownloadSingleFileParam {
        public String url = null;
        public String localPath = null;
        public LoadEventHandler.IOnLoadListener listener = null;
        /**
         * LoadingProgressBarManager builds its own BaseDownloadParam with both of these flags set
         * the opposite way.
         */
        public boolean encodeUrlEnable = true;
        public boolean deleteIfFailEnable = false;

        public DownloadSingleFileParam() {
        }
    }

}
