/*
 * Helpers for chunked HTTP file upload: getServerAddr looks up the upload address through
 * DataProxy, while getChunks and getFileExtName work out a file's chunk count and extension.
 * HttpPostRequest posts one chunk as a multipart form, and ParseHttpResponse reads that post's
 * JSON reply into an HttpUploadResponseResult and decides whether the chunk succeeded. The
 * user-agent strings and the log switch are mutable statics shared by every caller.
 * getExtendIdFromUrl derives an id from a file URL by dropping its scheme and host.
 */
package com.cynonex.common.Load.Core.Upload;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.Load.LoadParam;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtil {
    private static final String TAG = "UploadUtil";

    /**
     * Gates the per-chunk and failed-reply logging in HttpPostRequest and ParseHttpResponse; it is
     * public and mutable, so one caller switches it for all.
     */
    public static boolean UPLOAD_LOG_ENABLE = true;

    /**
     * BaseUploadParam copies USER_AGENT_KMDG when each instance is constructed, so later changes
     * to these strings reach only params created afterwards.
     */
    public static String USER_AGENT_KMDG = "kmdg/1.0.0.1/2/android";
    public static String USER_AGENT_KMZS = "kmzs/1.0.0.1/1/android";
    public static String USER_AGENT_KMCS = "kmcs/1.0.0.1/1/android";
    public static String USER_AGENT_KMMH = "kmmh/1.0.0.1/1/android";

    /**
     * Rewrites every user agent with the given version, e.g. "2.3" gives "kmdg/2.3/2/android";
     * null or empty keeps the current strings. Call it before building upload params, since
     * BaseUploadParam reads USER_AGENT_KMDG at construction.
     */
    public static void initUserAgent(String verionName) {
        if (verionName != null && verionName.length() > 0) {
            USER_AGENT_KMDG = "kmdg/" + verionName + "/2/android";
            USER_AGENT_KMZS = "kmzs/" + verionName + "/1/android";
            USER_AGENT_KMCS = "kmcs/" + verionName + "/1/android";
            USER_AGENT_KMMH = "kmmh/" + verionName + "/1/android";
        }
    }

    /**
     * Codes as read from the reply's errorcode field; ParseHttpResponse treats FILE_OK, BLOCK_OK
     * and BEEN_UPLOADED as success and every other value as failure.
     */
    public static final int ERROR_CODE_FILE_OK = -1;
    public static final int ERROR_CODE_BLOCK_OK = 0;
    public static final int ERROR_CODE_NO_FILE = 1;
    public static final int ERROR_CODE_FILE_EXT_ERROR = 2;
    public static final int ERROR_CODE_NOT_EXISTED_FILE_WITH_MD5_ERROR = 3;
    public static final int ERROR_CODE_CUR_CHUNK_ERROR = 4;
    public static final int ERROR_CODE_CHUNKS_ERROR = 5;
    public static final int ERROR_CODE_FILE_SERVER_ERROR = 6;
    public static final int ERROR_CODE_DB_LINK_ERROR = 7;
    public static final int ERROR_CODE_INVALID_AGREEMENT = 8;
    public static final int ERROR_CODE_MD5_ERROR = 9;
    public static final int ERROR_CODE_BEEN_UPLOADED = 10;
    public static final int ERROR_CODE_EXPIRED_TIME_ERROR = 11;

    /**
     * Kept when the reply has no errorcode key or its value is neither a String nor an Integer, so
     * such a reply counts as a failure.
     */
    public static final int ERRORCODE_DEFAULT = 1001;

    public static final String HTTP_UPLOAD_FILE_TYPE_TMP_FILE = "201";

    /**
     * Chunk size in bytes, 204800; used as the unit for getChunks, a 512000-byte file splits into
     * 3 chunks.
     */
    public static final int UPLOAD_CONTENT_SIZE = 200 * 1024;

    public static final int MAX_REQUEST_TIMES_FOR_UPLOAD_EXTENDID = 2;

    /**
     * Milliseconds, applied by HttpPostRequest as the connect and socket-read timeouts of each
     * chunk post.
     */
    public static final int CONNECT_TIMEOUT = 8000;
    public static final int RECV_TIMEOUT = 12000;

    /**
     * Requests message D012 through DataProxy with a RequestParam built by createWithCache and
     * returns the body attribute serveraddress. It returns null when no packet comes back, the
     * error code is nonzero or the packet has no XML info. The calling thread waits on
     * requestDataSync.
     */
    public static String getServerAddr() {
        // get server address using data request interface
        ResultPacket resultPack;
        String serverAddr = null;

        RequestParam requestParam = RequestParam.createWithCache();
        requestParam.mMsgID = "D012";

        // do request
        resultPack = DataProxy.getInstance().requestDataSync(requestParam);

        if (null != resultPack && resultPack.mErrorCode == 0) {
            if (resultPack.mXmlInfo != null) {
                serverAddr = resultPack.mXmlInfo.getBodyAttribute("serveraddress");
            }
        }

        return serverAddr;
    }

    /**
     * get extend id from url
     * 
     * @param url server file url
     * @return extendid string
     */
    public static String getExtendIdFromUrl(String url) {
        String extendId = null;

        do {
            if (null == url) {
                break;
            }
            // http format core
            if (!url.startsWith("http")) {
                break;
            }

            if (url.substring(0, 7).equals("http://")) {
                // get url
                extendId = url.substring(url.indexOf('/', 8) + 1);
            } else if (url.substring(0, 8).equals("https://")) {
                extendId = url.substring(url.indexOf('/', 9) + 1);
            }

        } while (false);

        return extendId;
    }

    /**
     * get chunks
     * 
     * @param totalSize total size
     * @param unitSize unit size
     * @return chunks
     */
    public static long getChunks(long totalSize, long unitSize) {
        long chunks = -1;

        // Ceiling division: totalSize 512000 with unitSize 204800 gives 2 whole chunks plus a
        // remainder, so 3. A zero or negative value on either side returns -1.
        if (unitSize > 0 && totalSize > 0) {
            chunks = totalSize / unitSize;
            if (!(totalSize % unitSize == 0)) {
                chunks += 1;
            }
        }

        return chunks;
    }

    /**
     * get file extend name
     * 
     * @param filePath file full path
     * @return file extend name
     */
    public static String getFileExtName(String filePath) {
        String extName = null;

        if (filePath != null) {
            // Takes the text after the last dot, so "a/b.tar.gz" gives "gz"; no dot gives null and
            // a trailing dot gives an empty string.
            int index = filePath.lastIndexOf('.');
            if (index >= 0) {
                extName = filePath.substring(index + 1);
            }
        }

        return extName;
    }

    /**
     * get integer value from obj
     * 
     * @param obj object instance
     * @param defaultValue default value for invalid obj
     * @return integer value
     */
    public static int getIntValue(Object obj, int defaultValue) {
        int value = defaultValue;
        if (obj != null) {
            // A String is parsed as a decimal integer and an Integer is unboxed; null and any
            // other type, such as a Long, yield defaultValue.
            if (obj instanceof String) {
                value = Integer.valueOf((String) obj).intValue();
            } else if (obj instanceof Integer) {
                value = ((Integer) obj).intValue();
            }
        }
        return value;
    }

    /**
     * http upload param object
     */
    public static class HttpUloadRequestParam {
        /**
         * is the first frame
         */
        public boolean isFirst = false;

        /**
         * server addr
         */
        public String serverAddr = null;
        /**
         * blocks(byte array)
         */
        public byte[] data = null;

        /**
         * file extension for the first frame, otherwise file id
         */
        public String arg = null;

        /**
         * current chunk
         */
        public int chunk = 0;

        /**
         * total chunks
         */
        public int chunks = 0;

        /**
         * file md5
         */
        public String fileMD5 = null;
        
        /**
         * user agent
         */
        public String userAgent = null;
        
        
        /**
         * file type
         */
        public String fileType = null;
    }

    /**
     * upload http response result
     */
    public static class HttpUploadResponseResult {
        /**
         * Sentinels until ParseHttpResponse fills them: the default error code counts as failure,
         * and -1 chunk values or null strings mean the reply lacked that key.
         */
        public int mErrorCode = ERRORCODE_DEFAULT;
        public String mMessage = null;
        public int mChunk = -1;
        public int mChunks = -1;
        public String mFileId = null;
        public String mFileUrl = null;
        public String mMD5 = null;
    }

    /**
     * request http server
     * 
     * @param param param not include url
     * @return http response
     */
    public static HttpResponse HttpPostRequest(HttpUloadRequestParam param) {
        // Returns null without sending when param or its server address is missing, so callers
        // must treat null as a failed post.
        if (null == param) {
            EvLog.w(TAG, "param is invalid!");

            return null;
        }

        if (null == param.serverAddr) {
            EvLog.w(TAG, "server is invalid!");

            return null;
        }

        // debug detail info
        if (UPLOAD_LOG_ENABLE) {
            EvLog.w(TAG, "chunk(s):" + param.chunk + "/" + param.chunks);
        }

        // info
        HttpPost httpPost = new HttpPost(param.serverAddr);
        // user agent
        if (param.userAgent == null || param.userAgent.length() == 0) {
            // An empty user agent is replaced on the param object itself with LoadParam's default,
            // so the caller's object changes too.
            param.userAgent = LoadParam.USER_AGENT_KMDG;
        }
        httpPost.addHeader("User-Agent", param.userAgent);

        // timeout
        int mConnectTimeOut = CONNECT_TIMEOUT;
        int mSoTimeOut = RECV_TIMEOUT;
        // Timeouts are set on the request's own params, giving each post CONNECT_TIMEOUT to
        // connect and RECV_TIMEOUT between reads.
        HttpParams httpParameters = new BasicHttpParams();
        if (httpParameters != null) {
            HttpConnectionParams.setConnectionTimeout(httpParameters, mConnectTimeOut);
            HttpConnectionParams.setSoTimeout(httpParameters, mSoTimeOut);

            httpPost.setParams(httpParameters);
        }

        MultipartEntity reqEntity;
        reqEntity = new MultipartEntity();
        // The first frame sends arg as fileext; later frames send it as fileid and leave it out
        // when null. chunk, chunks, md5value and the data, under the file name "1", go in every
        // frame.
        try {
            // fill param
            if (param.isFirst) {
                // first connect using "fileext" value
                reqEntity.addPart("fileext", new StringBody(param.arg));
            } else {
                if (null != param.arg) {
                    reqEntity.addPart("fileid", new StringBody(param.arg));
                }
            }
            
            // file type
            if (!EvStringUtil.isEmpty(param.fileType)) {
                reqEntity.addPart("file_type", new StringBody(param.fileType));
            }

            reqEntity.addPart("chunk", new StringBody(String.valueOf(param.chunk)));
            reqEntity.addPart("chunks", new StringBody(String.valueOf(param.chunks)));
            reqEntity.addPart("md5value", new StringBody(param.fileMD5));
            reqEntity.addPart("file", new ByteArrayBody(param.data, "1"));
            httpPost.setEntity(reqEntity);
            // request
            DefaultHttpClient client = new DefaultHttpClient();
            // A new DefaultHttpClient serves each call, and the response is returned unread for
            // ParseHttpResponse. Any encoding, protocol or I/O exception is printed and turns into
            // a null return.
            return client.execute(httpPost);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * parse http response
     * 
     * @param response http response
     * @param isLastBlock is last block
     * @param resId resource id
     * @param result result object
     * @return true if parse successful false if request failed
     */
    public static boolean ParseHttpResponse(HttpResponse response, boolean isLastBlock, int resId,
            HttpUploadResponseResult result) {

        // A null response, a status other than 200 or a missing entity each return false without
        // touching result.
        if (null == response) {
            EvLog.w(TAG, "request error!");

            return false;
        }

        // if code is not 200, return
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            EvLog.w(TAG, "httpResponse status code = " + response.getStatusLine().getStatusCode());

            return false;
        }

        // http response entity
        HttpEntity httpEntity = response.getEntity();
        if (null == httpEntity) {
            EvLog.w(TAG, "httpEntity == null");

            return false;
        }

        try {
            InputStream is = httpEntity.getContent();
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            // A Content-Encoding value containing gzip, in any letter case, wraps the stream so
            // the body is decompressed before reading.
            if (contentEncoding != null && contentEncoding.getValue().toLowerCase().indexOf("gzip") > -1) {
                is = new GZIPInputStream(is);
            }

            // save data to mem
            ByteArrayOutputStream mem = new ByteArrayOutputStream();
            // The whole body is buffered 512 bytes at a time, then decoded with the platform
            // default charset and parsed as one JSON object.
            byte[] buffer = new byte[512];
            int actLen = 0;
            while ((actLen = is.read(buffer)) != -1) {
                mem.write(buffer, 0, actLen);
            }

            // parse json
            JSONObject jsonResult = new JSONObject(new String(mem.toByteArray()));
            Iterator<?> iter = jsonResult.keys();

            // check data valid
            if (result == null) {
                // A null result gets a local instance so the success check still runs; the parsed
                // fields then reach only the return value.
                result = new HttpUploadResponseResult();
            }

            // Only the known keys are copied and the rest are skipped. A key absent from the reply
            // leaves its field unchanged, so a result reused across chunks keeps earlier values.
            while (iter.hasNext()) {
                String key = (String) iter.next();
                if (key == null || key.length() <= 0) {
                    continue;
                }

                if (key.equals("errorcode")) {
                    result.mErrorCode = UploadUtil.getIntValue(
                            jsonResult.get("errorcode"), ERRORCODE_DEFAULT);
                } else if (key.equals("message")) {
                    Object messageObj = jsonResult.get("message");
                    if (messageObj instanceof String) {
                        result.mMessage = (String) messageObj;
                    }
                } else if (key.equals("fileid")) {
                    Object fileIdObj = jsonResult.get("fileid");
                    if (null != fileIdObj) {
                        // fileid may arrive as a number or a string; both are stored as a String,
                        // and other types leave mFileId unchanged.
                        if (fileIdObj instanceof Integer) {
                            result.mFileId = String.valueOf((Integer) jsonResult.get("fileid"));
                        } else if (fileIdObj instanceof String) {
                            result.mFileId = (String) jsonResult.get("fileid");
                        }
                    }
                } else if (key.equals("fileurl")) {
                    Object fileUrlObj = jsonResult.get("fileurl");
                    if (null != fileUrlObj && fileUrlObj instanceof String) {
                        result.mFileUrl = (String) fileUrlObj;
                    }
                } else if (key.equals("chunk")) {
                    result.mChunk = UploadUtil.getIntValue(jsonResult.get("chunk"), -1);
                } else if (key.equals("chunks")) {
                    result.mChunks = UploadUtil.getIntValue(jsonResult.get("chunks"), -1);
                } else if (key.equals("md5value")) {
                    Object md5Obj = jsonResult.get("md5value");
                    if (md5Obj instanceof String) {
                        result.mMD5 = (String) md5Obj;
                    }
                }
            }

            // success
            if (result.mErrorCode == ERROR_CODE_BLOCK_OK
                    || result.mErrorCode == ERROR_CODE_BEEN_UPLOADED
                    || result.mErrorCode == ERROR_CODE_FILE_OK) {
                // update file information
                if (isLastBlock && resId > 0) {
                    // Only after the last block succeeds with a positive resource id is the
                    // resource record updated, carrying the current customer id, through
                    // ResManager.
                    DataItem item = new DataItem();
                    item.setUserID(EvAppState.getInstance().getCustomerState().getCustomID());
                    ResManager.getInstance().UpdateResDetail(resId, item, true);
                }

                return true;
            } else {
                if (UPLOAD_LOG_ENABLE) {
                    EvLog.w(TAG, "errorcode = " + result.mErrorCode + ", message = "
                            + result.mMessage);
                    EvLog.w(TAG, "jsonstr = " + new String(mem.toByteArray()));
                }

                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Read failures and malformed JSON are printed and reported as a failed chunk.
        return false;
    }
}
