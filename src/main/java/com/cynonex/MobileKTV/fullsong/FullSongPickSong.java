/*
 * Queues local songs so that each song's converted audio and lyric files reach the gateway and the
 * song is then requested for play. The static list mUploadDatas works as a queue whose head is the
 * only entry being worked on; finishing, failing or cancelling the head removes it and starts the
 * next. isInternalMode picks one of two routes each time work starts. The internal route runs the
 * MG02 file query, a TFTP or FTP upload and the MG04 pick request inside one AsyncTaskCompatInner.
 * The external route runs MG02 in AsyncTaskCompatOuter, uploads over HTTP through chained
 * HttpUploadManager callbacks, and ends in PickSongAsyncTask. Progress and results reach callers
 * through each entry's UploadStatusListener; failures go out as error reports and successes as a
 * user-track record that carries uploadTime.
 */
package com.cynonex.MobileKTV.fullsong;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.Core.Upload.BaseUploadParam;
import com.cynonex.common.Load.Ftp.EvFtpUploadClient;
import com.cynonex.common.Load.Ftp.FtpUploadParam;
import com.cynonex.common.Load.HttpUpload.HttpUploadManager;
import com.cynonex.common.Load.tftp.EvTFtpClient;
import com.cynonex.common.UserTrack.AppReport;
import com.cynonex.common.UserTrack.UserTrackManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点歌相关接口封装
 */
public class FullSongPickSong {
    public static final boolean ENABLE_TOAST_ERRORMSG = false;
    public static final String PICK_SONG_TYPE_ADD = "1";
    public static final String PICK_SONG_TYPE_TOP = "2";
    /**
     * "0" and "1" serve as the per-file type in request maps, as the second field of fileinfo, and
     * as the index order of the path and exists arrays in the MG02 reply.
     */
    public static final String FILE_TYPE_MP3 = "0";
    public static final String FILE_TYPE_LRC = "1";
    private static final String ERROR_LRC_UNEXIST = "手机歌词文件不存在";
    private static final String ERROR_MP3_UNEXIST = "手机歌曲文件不存在";
    private static final String ERROR_APP_QUERY_MD5_TO_GATEWAY = "手机到网关查询本地歌曲MG5存在情况（MG02）";
    private static final String ERROR_GATEWAY_DISCONNECT = "MG02查询文件是否存在-手机与网关通讯失败";
    private static final String PROCESS_APP_PICK_SONG_TO_GATEWAY_EXTERNAL = "外网-手机到网关点播本地歌曲（MG04）";
    private static final String PROCESS_APP_PICK_SONG_TO_GATEWAY_INTERNAL = "内网-手机到网关点播本地歌曲（MG04）";
    private static final String ERROR_APP_PICK_SONG_FAIL_EXTERNAL = "外网-MG04本地点歌-手机与网关通讯失败";
    private static final String ERROR_APP_PICK_SONG_FAIL_INTERNAL = "内网-MG04本地点歌-手机与网关通讯失败";
    private static final String PROCESS_APP_UPLOAD_LRC_TO_GATEWAY_EXTERNAL = "外网-手机传歌词文件到网关";
    private static final String PROCESS_APP_UPLOAD_LRC_TO_GATEWAY_INTERNAL = "内网-手机传歌词文件到网关";
    private static final String ERROR_APP_UPLOAD_LRC_FAIL_EXTERNAL = "外网-上传歌词文件失败";
    private static final String ERROR_APP_UPLOAD_LRC_FAIL_INTERNAL = "内网-上传歌词文件失败";
    private static final String PROCESS_APP_UPLOAD_MP3_TO_GATEWAY_EXTERNAL = "外网-手机传歌曲文件到网关";
    private static final String PROCESS_APP_UPLOAD_MP3_TO_GATEWAY_INTERNAL = "内网-手机传歌曲文件到网关";
    private static final String ERROR_APP_UPLOAD_MP3_FAIL_EXTERNAL = "外网-上传歌曲文件失败";
    private static final String ERROR_APP_UPLOAD_MP3_FAIL_INTERNAL = "内网-上传歌曲文件失败";
    private static final String TAG = FullSongPickSong.class.getSimpleName();
    private static final String SONGNAME = "songname";
    private static final String SONGSTERNAME = "songstername";
    /**
     * DOUBLE_VERTICAL_LINE joins fields when building requests; DOUBLE_VERTICAL_LINE_T is its
     * regex form for String.split, where a bare "|" would mean alternation and split at every
     * character.
     */
    private static final String DOUBLE_VERTICAL_LINE = "||";
    private static final String DOUBLE_VERTICAL_LINE_T = "\\|\\|";
    private static final String SERVER_TYPE_TFTP = "tftp";
    private static final String SERVER_TYPE_FTP = "ftp";
    private static final String PICK_SONG_SUCCESS = "点歌成功";
    private static final String PICK_SONG_FAILURE = "点歌失败";

    /**
     * Milliseconds spent uploading the current song, shared by both routes: set to a start
     * timestamp before uploading, turned into an elapsed time when the last needed upload ends,
     * set to 0 when nothing was uploaded, and sent then cleared by uploadPickSongUserTrack.
     */
    private static long uploadTime = 0;

    /**
     * Pending songs matched by MediaData.oriSongPath; index 0 is the entry in progress, so every
     * path that ends an entry removes it and then calls a start method for the next one.
     */
    private static List<UploadData> mUploadDatas = new ArrayList<>();
    /**
     * Holds whichever of AsyncTaskCompatInner or AsyncTaskCompatOuter runs for the head entry; the
     * start and finish code sets it to null so that the next start check passes.
     */
    private static AsyncTaskCompat<Object, StatusUpdate, Boolean> mUploadTask = null;
    /**
     * Set only on the external route, where the MG04 request runs as its own task after the HTTP
     * uploads.
     */
    private static AsyncTaskCompat<Object, Object, Boolean> mPickSongTask = null;

    /**
     * Kept so cancelUploadInner can stop a running transfer; uploadInnerByTftp stores every TFTP
     * client here, lyric transfers included, and uploadInnerByFtp does the same with
     * ftpClientSong.
     */
    private static EvTFtpClient tFtpClientSong = null;
    private static EvTFtpClient tFtpClientLrc = null;

    private static EvFtpUploadClient ftpClientSong = null;
    private static EvFtpUploadClient ftpClientLrc = null;

    /**
     * Start gate for the external route only: startUploadTaskOuter refuses to start while this is
     * Ready or Loading, so every way an external entry ends must move it to Idle, Complete or
     * Cancel. The internal route never reads it.
     */
    private static LoadStatus status = LoadStatus.LoadStatus_Idle;
    /**
     * Set once the external route has finished a song upload and moves on to the lyrics;
     * uploadLrcToDC reads it to decide whether a missing lyric file still ends a timed upload.
     */
    private static boolean isSongUpload = false;

    /**
     * The error record most recently built by handlerError; each call replaces it.
     */
    private static ErrorData errorData = null;

    /*------------------------------------------INTERNAL--------------------------------------------------*/

    private static boolean isInternalMode() {
        // Only IM_INTERNAL selects the TFTP/FTP route; every other mode takes the HTTP route in
        // startUploadTask and cancelUploadMediaData, and getReportData tags the network field by
        // the same test.
        NetState.InternalMode internalMode = NetState.getInstance().getInternalMode();
        return internalMode == NetState.InternalMode.IM_INTERNAL;
    }

    /*------------------------------------CALLBACK--------------------------------------------------*/
    public interface UploadStatusListener {

        /**
         * 点歌状态回调
         *
         * @param pickSongStatus 点歌当前状态
         * @param success        是否成功 true ,失败false
         * @param errorMsg       错误信息
         */
        void onPickSong(PickSongStatus pickSongStatus, boolean success, String errorMsg);

        /**
         * 当前进度回调
         *
         * @param loadStatus 当前进度信息
         * @param percent    上传下载进度（0-100）
         */
        void onUploadStatus(LoadStatus loadStatus, int percent);
    }

    /*---------------------------------------- ENUM -----------------------------------------------*/
    public enum PickSongStatus {
        PickSongStatus_Error_Query,       // 点歌错误时发生在查询阶段
        PickSongStatus_Error_Uploading,   // 发生在文件上传阶段
        PickSongStatus_Error_Picking,     // 点歌阶段
        PickSongStatus_Complete           // 任务成功完成
    }

    /*----------------------------------------- CLASS ----------------------------------------------*/
    private static class UploadParam {
        /**
         * serverType, ip, port, path and exists are copied from the MG02 reply; the internal route
         * uploads only when serverType matches "tftp" or "ftp", and both routes echo it back in
         * MG04.
         */
        public String serverType = null;
        public String ip = null;
        public String port = null;
        /**
         * Set by the external HTTP uploads when they complete and sent as the MG04 path; they stay
         * null for a file the gateway already has.
         */
        public String soundUrl = null;
        public String lrcUrl = null;
        /**
         * Lengths of the local converted files, filled by calFileSize and sent as the last
         * fileinfo field.
         */
        public long soundSize = 0;
        public long lrcSize = 0;
        /**
         * Bytes that will actually be sent: each equals its file size only when exists flags that
         * file with "0", else stays 0. totalFileSize is their sum and the denominator of every
         * progress percentage.
         */
        public long uploadSoundSize = 0;
        public long uploadLrcSize = 0;
        public long totalFileSize = 0;
        /**
         * curPercent is the latest computed percentage and oldPercent the last one delivered, so a
         * listener hears each whole percent once rather than on every transfer callback.
         */
        public int curPercent = 0;
        public int oldPercent = 0;
        /**
         * Gateway-side file names from MG02, index 0 for the song and 1 for the lyrics; split
         * drops trailing empty strings, so a reply with an empty lyric part leaves length 1.
         */
        public String[] path = null;
        /**
         * Per-file flags in the same order as path; "0" means that file must be uploaded, and
         * calFileSize, both upload routes and the progress maths all key on that value.
         */
        public String[] exists = null;
    }

    /**
     * One queued song: its media, an optional listener (null means every callback is skipped) and
     * the per-song state that the query and uploads fill in.
     */
    public static class UploadData {
        public MediaData mediaData;
        public UploadStatusListener listener;
        public UploadParam uploadParam = new UploadParam();
    }

    private static class StatusUpdate {
        public LoadStatus status;
        public int percent;
    }

    /*---------------------------------------- 通用接口 ------------------------------------------------*/

    /**
     * 获取上传列表
     *
     * @return
     */
    public static List<UploadData> getUploadDatas() {
        // Returns the live queue, not a copy, so changes made by the caller change what gets
        // processed.
        return mUploadDatas;
    }


    /**
     * 添加上传进度监听
     */
    public static void addUploadStatusListener(MediaData mediaData, UploadStatusListener listener) {
        // Only re-attaches a listener to a song already queued; a song not in the queue is ignored
        // and its listener gets no callback.
        addUploadStatusListenerInner(mediaData, listener, false);
    }

    /**
     * Looks the song up by oriSongPath, appends a new entry only when isNeedAdd is set, then tells
     * the listener at once where the song stands in the queue.
     */
    private static void addUploadStatusListenerInner(MediaData mediaData, UploadStatusListener listener, boolean isNeedAdd) {
        UploadData uploadData = getUploadData(mediaData);
        if (uploadData == null) {
            EvLog.w(TAG, "data is null");
            if (isNeedAdd) {
                uploadData = new UploadData();
                uploadData.mediaData = mediaData;
                uploadData.listener = listener;
                mUploadDatas.add(uploadData);
            } else {
                return;
            }
        } else {
            uploadData.listener = listener;
        }

        EvLog.i(TAG, "mUploadDatas size = " + mUploadDatas.size());

        int index = mUploadDatas.indexOf(uploadData);
        EvLog.w(TAG, "index = " + index);
        LoadStatus loadStatus;
        // Index 0 is reported as Loading because the head is the entry being worked on; any later
        // index is Ready, meaning waiting. For a queue [A, B], attaching to B reports Ready with 0
        // percent.
        if (index == -1) {
            loadStatus = LoadStatus.LoadStatus_Complete;
        } else if (index == 0) {
            loadStatus = LoadStatus.LoadStatus_Loading;
        } else {
            loadStatus = LoadStatus.LoadStatus_Ready;
        }

        if (listener != null) {
            listener.onUploadStatus(loadStatus, 0);
        }
    }

    /**
     * 移除上传进度监听
     */
    public static void removeUploadStatusListener(MediaData mediaData) {
        // Detaches only the first entry with that path; the song stays queued and keeps going, but
        // its callbacks are skipped because every call site checks the listener for null.
        for (int i = 0; i < mUploadDatas.size(); i++) {
            UploadData uploadData = mUploadDatas.get(i);
            if (TextUtils.equals(uploadData.mediaData.oriSongPath, mediaData.oriSongPath)) {
                uploadData.listener = null;
                break;
            }
        }
    }

    /**
     * 移除所有上传进度监听
     */
    public static void removeAllUploadStatusListener() {
        for (int i = 0; i < mUploadDatas.size(); i++) {
            UploadData uploadData = mUploadDatas.get(i);
            uploadData.listener = null;
        }
    }

    /**
     * 取消点歌任务(包括暂停任务)
     *
     * @param mediaData
     */
    public static void cancelUploadMediaData(Context context, MediaData mediaData) {
        // Only the head has running work to stop, so only it has its listener cleared first (no
        // callbacks after the cancel) and its tasks and transfers cancelled; a waiting entry is
        // simply dropped. Either way the queue is restarted, which after removing the head moves
        // on to the next song.
        UploadData uploadData = getUploadData(mediaData);
        if (uploadData != null) {
            EvLog.w(TAG, "-------------------------");
            int index = mUploadDatas.indexOf(uploadData);
            if (index == 0) {
                uploadData.listener = null;
                // The route is chosen from the network mode at cancel time, so it matches the
                // running work only if the mode has not changed since the song started.
                if (isInternalMode()) {
                    cancelUploadInner();
                } else {
                    cancelUploadOuter(uploadData);
                }
            }
            mUploadDatas.remove(uploadData);
            EvLog.i(TAG, "mUploadDatas size = " + mUploadDatas.size());
            startUploadTask(context);
        }
    }

    /*-----------------------------------------内网接口区域开始---------------------------------------------*/
    private static void cancelUploadInner() {
        // Stops the transfer clients before cancelling the task with interruption; on this route
        // the MG04 request also runs inside that task, so cancelling it can stop the pick as well.
        cancelTftpUploadInner();
        cancelFtpUploadInner();
        if (mUploadTask != null) {
            EvLog.w(TAG, "inner -- cancel upload task");
            mUploadTask.cancel(true);
            mUploadTask = null;
        }
    }

    private static void cancelTftpUploadInner() {
        if (tFtpClientSong != null) {
            EvLog.w(TAG, "inner -- stop tFtpClientSong");
            tFtpClientSong.Stop();
            tFtpClientSong = null;
        }

        if (tFtpClientLrc != null) {
            EvLog.w(TAG, "inner -- stop tFtpClientLr");
            tFtpClientLrc.Stop();
            tFtpClientLrc = null;
        }
    }

    private static void cancelFtpUploadInner() {
        if (ftpClientSong != null) {
            EvLog.w(TAG, "inner -- stop ftpClientSong");
            ftpClientSong.cancel();
            ftpClientSong = null;
        }

        if (ftpClientLrc != null) {
            EvLog.w(TAG, "inner -- stop ftpClientLr");
            ftpClientLrc.cancel();
            ftpClientLrc = null;
        }
    }

    /*-----------------------------------------内网接口区域结束---------------------------------------------*/

    /*-----------------------------------------外网接口区域开始---------------------------------------------*/

    /**
     * 取消点歌任务
     */
    private static void cancelUploadOuter(UploadData uploadData) {
        // Cancels both HTTP uploads by local path, since either one may be the active step, then
        // resets status to Idle so the startUploadTask that follows in cancelUploadMediaData is
        // not blocked by the gate.
        EvLog.w(TAG, "outer -- cancel upload task");
        // 取消上传
        HttpUploadManager.getInstance().cancelUpload(uploadData.mediaData.convertedSongPath);
        HttpUploadManager.getInstance().cancelUpload(uploadData.mediaData.convertedLrcPath);

        // 重置状态到最初
        status = LoadStatus.LoadStatus_Idle;

        // 取消异步点歌任务
        if (mPickSongTask != null) {
            mPickSongTask.cancel(true);
            mPickSongTask = null;
        }

        // 取消异步上传任务
        if (mUploadTask != null) {
            mUploadTask.cancel(true);
            mUploadTask = null;
        }
    }

    /*-----------------------------------------外网接口区域结束---------------------------------------------*/

    /**
     * 全部清空
     */
    public static void removeAllUpload() {
        // Clears the queue and cancels both tasks, but unlike cancelUploadMediaData it leaves
        // TFTP, FTP and HTTP transfers alone, keeps listeners attached and starts nothing; a
        // cancelled task's onCancelled may still report Cancel to its listener.
        mUploadDatas.clear();
        if (mUploadTask != null) {
            mUploadTask.cancel(true);
            mUploadTask = null;
        }

        if (mPickSongTask != null) {
            mPickSongTask.cancel(true);
            mPickSongTask = null;
        }

        status = LoadStatus.LoadStatus_Idle;
    }

    /**
     * 上传
     *
     * @param mediaData
     * @param listener
     */
    public static void uploadMediaData(Context context, final MediaData mediaData, UploadStatusListener listener) {
        // Queues the song when its oriSongPath is new, or only swaps the listener when it is
        // already queued; startUploadTask does nothing while another song is in progress, so
        // queued songs run one at a time.
        addUploadStatusListenerInner(mediaData, listener, true);
        startUploadTask(context);
    }

    private static UploadData getUploadData(MediaData mediaData) {
        // Linear search by oriSongPath; TextUtils.equals treats two null paths as equal, so a song
        // without a path matches the first other queued entry that also has none.
        Iterator<UploadData> it = mUploadDatas.iterator();
        while (it.hasNext()) {
            UploadData uploadData = it.next();
            if (TextUtils.equals(uploadData.mediaData.oriSongPath, mediaData.oriSongPath)) {
                return uploadData;
            }
        }

        return null;
    }

    /**
     * 返回 - 是否支持点播完整版
     *
     * @return true : 支持, false : 不支持
     */
    public static boolean isSupportMp3full() {
        EvAppState appState = EvAppState.getInstance();
        return appState.getStbState().isFullDBMp3Supported();
    }

    /**
     * 判断文件是否存在 (判断本地文件是否存在)
     *
     * @param uploadData
     * @param fileType
     * @return true 存在 false 不存在
     */
    private static boolean isFileExistOnLocal(UploadData uploadData, String fileType) {
        // Checks the converted file, not the original, for the given type ("0" song, "1" lyrics);
        // a missing path or file is reported under the MG02 query step before returning false, and
        // any other type returns false without a report.
        if (uploadData == null || uploadData.mediaData == null) {
            return false;
        }

        if (EvStringUtil.isEqual(fileType, FILE_TYPE_MP3, false)) {
            if (uploadData.mediaData.convertedSongPath == null) {
                handlerError(uploadData.mediaData, ERROR_MP3_UNEXIST, ERROR_APP_QUERY_MD5_TO_GATEWAY);
                return false;
            }

            File soundFile = new File(uploadData.mediaData.convertedSongPath);
            if (!soundFile.exists()) {
                handlerError(uploadData.mediaData, ERROR_MP3_UNEXIST, ERROR_APP_QUERY_MD5_TO_GATEWAY);
                return false;
            }
            return true;
        } else if (EvStringUtil.isEqual(fileType, FILE_TYPE_LRC, false)) {
            if (uploadData.mediaData.convertedLrcPath == null) {
                handlerError(uploadData.mediaData, ERROR_LRC_UNEXIST, ERROR_APP_QUERY_MD5_TO_GATEWAY);
                return false;
            }
            File lrcFile = new File(uploadData.mediaData.convertedLrcPath);
            if (!lrcFile.exists()) {
                handlerError(uploadData.mediaData, ERROR_LRC_UNEXIST, ERROR_APP_QUERY_MD5_TO_GATEWAY);
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * 处理错误信息
     *
     * @param errorMessage
     * @param process
     */
    private static void handlerError(MediaData mediaData, String errorMessage, String process) {
        // Drops the report when either text is empty; otherwise logs, keeps the record in
        // errorData and sends it through errorReport, which skips it when getReportData returns
        // null.
        if (EvStringUtil.isEmpty(errorMessage) || EvStringUtil.isEmpty(process)) return;
        EvLog.i(TAG, errorMessage);
        errorData = new ErrorData();
        errorData.type = "0";
        errorData.mediaData = mediaData;
        errorData.errorMessage = errorMessage;
        errorData.process = process;
        errorReport(getReportData(errorData));
    }

    private static void handlerError(MediaData mediaData, String errorMessage, String process, int errorCode, String erromsg) {
        if (EvStringUtil.isEmpty(errorMessage) || EvStringUtil.isEmpty(process)) return;
        EvLog.i(TAG, errorMessage);
        errorData = new ErrorData();
        errorData.type = "0";
        errorData.mediaData = mediaData;
        errorData.errorMessage = errorMessage;
        errorData.process = process;
        errorReport(getReportData(errorData));
    }

    /**
     * 查询文件是否存在 (判断DC上的文件是否存在)
     *
     * @param context
     * @param uploadData
     * @return true 存在 false 不存在
     */
    private static boolean isFileExistOnDC(Context context, UploadData uploadData) {
        // Called only from the two tasks' doInBackground methods. Returns true only when the local
        // song exists, a song MD5 is known, MG02 succeeds and the reply carries fileexist; on that
        // path it also stores the gateway's server type, address, port and paths in uploadParam.
        if (uploadData == null || uploadData.mediaData == null) {
            return false;
        }

        // A missing converted song ends the query; a missing lyric file is only reported, since a
        // song can still be picked without lyrics.
        if (!isFileExistOnLocal(uploadData, FILE_TYPE_MP3)) {
            return false;
        }

        isFileExistOnLocal(uploadData, FILE_TYPE_LRC);

        RequestParam param = new RequestParam();
        String songMd5 = uploadData.mediaData.oriSongMd5;
        // Falls back to hashes from LocalSongUtils when the media carries none; without a song
        // hash the query cannot be made.
        if (TextUtils.isEmpty(songMd5)) {
            songMd5 = LocalSongUtils.getSongMd5(context, uploadData.mediaData);
        }

        String lrcMd5 = uploadData.mediaData.oriLrcMd5;
        if (TextUtils.isEmpty(lrcMd5)) {
            lrcMd5 = LocalSongUtils.getLrcMd5(context, uploadData.mediaData);
        }

        if (TextUtils.isEmpty(songMd5)) {
            return false;
        }

        // Both hashes share one field joined by "||"; with no lyric hash the second half is empty,
        // giving "<songMd5>||".
        param.mRequestMap.put("md5", songMd5 + "||" + (lrcMd5 == null ? "" : lrcMd5));

        param.mMsgID = "MG02";
        param.mRequestMap.put("customer", EvAppState.getInstance().getCustomerState().getCustomName()); // 客户名字
        param.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID()); // 客户ID
        param.mRequestMap.put("nettype", String.valueOf(NetState.getInstance().getInternalMode().ordinal())); // 网络类型
        // "0||1" asks about the song and then the lyrics, the same order the reply's path and
        // fileexist lists use.
        param.mRequestMap.put("type", "0||1");

        ResultPacket result = DataProxy.getInstance().requestDataSync(param);

        // A null result is reported with code -1 so that a missing reply and a gateway error take
        // the same path.
        if (result == null || result.mErrorCode != 0) {
            handlerError(uploadData.mediaData, ERROR_GATEWAY_DISCONNECT, ERROR_APP_QUERY_MD5_TO_GATEWAY,
                    result != null ? result.mErrorCode : -1, result != null ? result.mErrorMsg : null);
            return false;
        }

        uploadData.uploadParam.serverType = result.mXmlInfo.getBodyAttribute("servertype");
        uploadData.uploadParam.ip = result.mXmlInfo.getBodyAttribute("ip");
        uploadData.uploadParam.port = result.mXmlInfo.getBodyAttribute("port");

        String tempPath = result.mXmlInfo.getBodyAttribute("path");
        EvLog.i(TAG, "path -- " + tempPath);
        if (!EvStringUtil.isEmpty(tempPath)) {
            // A reply of "p1||p2" gives ["p1", "p2"]: index 0 is where the song goes on the
            // gateway, index 1 where the lyrics go.
            uploadData.uploadParam.path = tempPath.split(DOUBLE_VERTICAL_LINE_T);
            EvLog.i(TAG, "path lenght -- " + uploadData.uploadParam.path.length);
        } else {
            EvLog.i(TAG, "path lenght -- 0");
        }

        String exists = result.mXmlInfo.getBodyAttribute("fileexist");
        EvLog.i(TAG, "exists = " + exists);
        // The return value rests only on fileexist: a successful request whose reply lacks it
        // still counts as a failed query.
        if (!EvStringUtil.isEmpty(exists)) {
            uploadData.uploadParam.exists = exists.split(DOUBLE_VERTICAL_LINE_T);
            EvLog.i(TAG, "exists lenght -- " + uploadData.uploadParam.exists.length);
            return true;
        } else {
            EvLog.i(TAG, "exists lenght -- 0");
            return false;
        }
    }

    /**
     * Final step of the external route: sends MG04 with the HTTP URLs from the uploads, then
     * retires the head entry and starts the next song.
     */
    private static class PickSongAsyncTask extends AsyncTaskCompat<Object, Object, Boolean> {
        private String errorMsg = null;
        private PickSongStatus pickSongStatus = null;
        private Context context = null;
        private UploadData uploadData = null;

        public PickSongAsyncTask(Context context, UploadData uploadData) {
            this.context = context;
            this.uploadData = uploadData;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            String stbip = EvAppState.getInstance().getStbState().getSTBIP();
            int sex = EvAppState.getInstance().getCustomerState().getGender();
            String customer = EvAppState.getInstance().getCustomerState().getCustomName();
            String customerid = EvAppState.getInstance().getCustomerState().getCustomID();
            int nettype = NetState.getInstance().getInternalMode().ordinal();

            RequestParam param = new RequestParam();
            param.mMsgID = "MG04";
            param.mRequestMap.put("customer", customer);
            param.mRequestMap.put("customerid", customerid);
            param.mRequestMap.put("stbip", stbip);
            param.mRequestMap.put("nettype", String.valueOf(nettype));
            param.mRequestMap.put("sex", String.valueOf(sex));
            param.mRequestMap.put("ctrltype", PICK_SONG_TYPE_ADD);
            param.mRequestMap.put("servertype", uploadData.uploadParam.serverType);

            Map<String, String> songMap = new HashMap<>();
            songMap.put("type", FILE_TYPE_MP3);
            // soundUrl is null when the song was already on the gateway and so not uploaded on
            // this run.
            songMap.put("path", uploadData.uploadParam.soundUrl);
            // Six "||"-joined fields: MD5, file type, singer, song name, volBanlance and local
            // size; a 4,000,000-byte song gives <md5>||0||<singer>||<name>||<vol>||4000000.
            String fileInfo = uploadData.mediaData.oriSongMd5 + DOUBLE_VERTICAL_LINE + FILE_TYPE_MP3 + DOUBLE_VERTICAL_LINE
                    + uploadData.mediaData.singerName + DOUBLE_VERTICAL_LINE + uploadData.mediaData.songName + DOUBLE_VERTICAL_LINE
                    + uploadData.mediaData.volBanlance + DOUBLE_VERTICAL_LINE
                    + uploadData.uploadParam.soundSize;
            songMap.put("fileinfo", fileInfo);
            param.mParamDataList.add(songMap);

            // The lyric entry depends only on oriLrcMd5 being set on the media, not on whether a
            // lyric file was uploaded.
            if (!EvStringUtil.isEmpty(uploadData.mediaData.oriLrcMd5)) {
                Map<String, String> lrcMap = new HashMap<>();
                lrcMap.put("type", FILE_TYPE_LRC);
                lrcMap.put("path", uploadData.uploadParam.lrcUrl);
                fileInfo = uploadData.mediaData.oriLrcMd5 + DOUBLE_VERTICAL_LINE + FILE_TYPE_LRC + DOUBLE_VERTICAL_LINE
                        + uploadData.mediaData.singerName + DOUBLE_VERTICAL_LINE + uploadData.mediaData.songName + DOUBLE_VERTICAL_LINE
                        + uploadData.mediaData.volBanlance + DOUBLE_VERTICAL_LINE
                        + uploadData.uploadParam.lrcSize;
                lrcMap.put("fileinfo", fileInfo);
                param.mParamDataList.add(lrcMap);
            }

            ResultPacket result = DataProxy.getInstance().requestDataSync(param);
            if (result == null || result.mErrorCode != 0) {
                errorMsg = PICK_SONG_FAILURE;
                handlerError(uploadData.mediaData, ERROR_APP_PICK_SONG_FAIL_EXTERNAL, PROCESS_APP_PICK_SONG_TO_GATEWAY_EXTERNAL,
                        result != null ? result.mErrorCode : -1, result != null ? result.mErrorMsg : null);
                pickSongStatus = PickSongStatus.PickSongStatus_Error_Picking;
                return false;
            }
            errorMsg = PICK_SONG_SUCCESS;
            pickSongStatus = PickSongStatus.PickSongStatus_Complete;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            EvLog.e(TAG, "errorMsg = " + errorMsg);
            // The user-track record, with the measured uploadTime, is sent only for a successful
            // pick.
            if (aBoolean != null && aBoolean) {
                uploadPickSongUserTrack(uploadData.mediaData);
            }
            if (uploadData.listener != null) {
                uploadData.listener.onPickSong(pickSongStatus, aBoolean, errorMsg);
            }
            // Complete does not block startUploadTaskOuter, so the start below can go ahead; the
            // head is removed first so the next song becomes index 0, and both task fields are
            // cleared.
            status = LoadStatus.LoadStatus_Complete;
            mUploadDatas.remove(uploadData);
            EvLog.i(TAG, "mUploadDatas size = " + mUploadDatas.size());

            mUploadTask = null;
            mPickSongTask = null;
            startUploadTaskOuter(context);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Back to Idle so a later start is not blocked; removing the entry from the queue is
            // left to the caller that cancelled.
            status = LoadStatus.LoadStatus_Idle;
            if (uploadData.listener != null) {
                uploadData.listener.onUploadStatus(LoadStatus.LoadStatus_Cancel, 0);
            }
        }
    }

    private static void startUploadTask(Context context) {
        // The mode is read on every start, so each queued song takes whichever route applies when
        // it reaches the head.
        if (isInternalMode()) {
            startUploadTaskInner(context);
        } else {
            startUploadTaskOuter(context);
        }
    }

    private static void startUploadTaskInner(Context context) {
        // A task still running makes this a no-op; the finishing task clears mUploadTask before
        // calling here again, which is how the next song starts.
        if ((mUploadTask == null || mUploadTask.getStatus() == AsyncTaskCompat.Status.FINISHED) &&
                mUploadDatas.size() > 0) {
            UploadData uploadData = mUploadDatas.get(0);
            // The listener hears Loading here and again from the task's onPreExecute.
            if (uploadData.listener != null) {
                uploadData.listener.onUploadStatus(LoadStatus.LoadStatus_Loading, 0);
            }
            mUploadTask = new AsyncTaskCompatInner(context, uploadData);
            mUploadTask.executeParallely();
        }
    }


    /**
     * The whole internal route for one entry in a single background pass: MG02 query, size
     * calculation, upload of each flagged file over TFTP or FTP with progress sent through
     * publishProgress, then MG04.
     */
    private static class AsyncTaskCompatInner extends AsyncTaskCompat<Object, StatusUpdate, Boolean> {

        private String errorMsg = null;
        private PickSongStatus pickSongStatus = null;
        private StatusUpdate statusUpdate = new StatusUpdate();
        private Context context = null;
        private UploadData uploadData = null;
        /**
         * True when MG02 says the lyric file is already on the gateway, so the song upload is the
         * last transfer and may report 100 on completion.
         */
        private boolean isLrcExist = false;

        public AsyncTaskCompatInner(Context context, UploadData uploadData) {
            this.context = context;
            this.uploadData = uploadData;
        }

        /**
         * A fresh object for every publish, because progress is delivered to the main thread later
         * and a shared object could be overwritten by a newer value before it is read.
         */
        private void notifyUpdate(LoadStatus status, int percent) {
            statusUpdate = new StatusUpdate();
            statusUpdate.status = status;
            statusUpdate.percent = percent;
            publishProgress(statusUpdate);
        }

        @Override
        protected void onProgressUpdate(StatusUpdate... values) {
            StatusUpdate statusTemp = values[0];
            if (uploadData.listener != null) {
                uploadData.listener.onUploadStatus(statusTemp.status, statusTemp.percent);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (uploadData.listener != null) {
                uploadData.listener.onUploadStatus(LoadStatus.LoadStatus_Loading, 0);
            }
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // Checked before the query and again before MG04, so a cancel that lands between steps
            // stops the pick.
            if (isCancelled()) { return false; }

            //1.点播之前查询文件是否存在
            if (!isFileExistOnDC(context, uploadData)) {
                errorMsg = PICK_SONG_FAILURE;
                pickSongStatus = PickSongStatus.PickSongStatus_Error_Query;
                return false;
            }

            //2.计算文件大小
            if (!calFileSize(uploadData)) {
                errorMsg = PICK_SONG_FAILURE;
                pickSongStatus = PickSongStatus.PickSongStatus_Error_Query;
                return false;
            }

            //3.上传歌曲
            boolean ret;
            // This local flag hides the static isSongUpload, so the internal route never changes
            // the flag used by the external route.
            boolean isSongUpload = false;
            boolean isLrcUpload = false;
            UploadParam uploadParam = uploadData.uploadParam;
            // Timing starts before either upload; the block after the loop decides whether the
            // elapsed time is kept.
            uploadTime = System.currentTimeMillis();
            if (uploadParam.exists != null) {
                int length = uploadParam.exists.length;
                // The reply must hold flags for both song and lyrics; with fewer entries the task
                // ends here.
                if (length < 2) {
                    return false;
                }
                isLrcExist = "1".equals(uploadData.uploadParam.exists[1]);
                for (int i = 0; i < length; i++) {

                    // uplod song
                    if (i == 0 && "0".equals(uploadParam.exists[i])) {
                        ret = uploadSoundInner(uploadData);
                        if (!ret) {
                            errorMsg = PICK_SONG_FAILURE;
                            pickSongStatus = PickSongStatus.PickSongStatus_Error_Uploading;
                            uploadTime = 0;
                            return false;
                        }
                        isSongUpload = true;
                    }

                    // upload lrc
                    if (i == 1 && "0".equals(uploadParam.exists[i])) {
                        ret = uploadLrcInner(uploadData);
                        if (!ret) {
                            errorMsg = PICK_SONG_FAILURE;
                            pickSongStatus = PickSongStatus.PickSongStatus_Error_Uploading;
                            uploadTime = 0;
                            return false;
                        }
                        isLrcUpload = true;
                    }
                }
            }

            // A song upload keeps the elapsed time; otherwise it is kept only when a local lyric
            // file exists and was uploaded. For exists ["1","1"] nothing is sent and uploadTime
            // becomes 0.
            if (isSongUpload) {
                uploadTime = System.currentTimeMillis() - uploadTime;
            } else {
                if (TextUtils.isEmpty(uploadData.mediaData.convertedLrcPath) || !(new File(uploadData.mediaData.convertedLrcPath).exists())) {
                    uploadTime = 0;
                } else {
                    if (isLrcUpload) {
                        uploadTime = System.currentTimeMillis() - uploadTime;
                    } else {
                        uploadTime = 0;
                    }
                }
            }

            if (isCancelled()) { return false; }

            //4.点歌
            ret = pickSong(uploadData);

            // The MG04 outcome alone decides the final status; earlier failures have already
            // returned.
            if (ret) {
                errorMsg = PICK_SONG_SUCCESS;
                pickSongStatus = PickSongStatus.PickSongStatus_Complete;
            } else {
                errorMsg = PICK_SONG_FAILURE;
                pickSongStatus = PickSongStatus.PickSongStatus_Error_Picking;
            }

            return ret;
        }

        /**
         * Turns song transfer events into listener updates through notifyUpdate; nothing is
         * published while the entry's listener is null.
         */
        private IOnLoadListener soundIOnLoadListener = new IOnLoadListener() {
            @Override
            public void onLoad(final BaseLoadResult result) {
                if (uploadData.listener != null) {
                    if (result.status == LoadStatus.LoadStatus_Ready) {
                        notifyUpdate(LoadStatus.LoadStatus_Loading, 0);
                    } else if (result.status == LoadStatus.LoadStatus_Cancel) {
                        notifyUpdate(LoadStatus.LoadStatus_Cancel, 0);
                    } else if (result.status == LoadStatus.LoadStatus_Error) {
                        notifyUpdate(LoadStatus.LoadStatus_Error, 0);
                    } else if (result.status == LoadStatus.LoadStatus_Loading) {
                        // curSize times 100 over totalFileSize, the sum of all files to send, with
                        // 100L keeping the product in long. Song 8,000,000 and lyrics 2,000 bytes
                        // give 8,002,000, so 4,001,000 bytes sent gives 50.
                        uploadData.uploadParam.curPercent = (int) (result.curSize * 100L / uploadData.uploadParam.totalFileSize);
                        if (uploadData.uploadParam.oldPercent != uploadData.uploadParam.curPercent) {
                            EvLog.w(TAG, "upload progress - " + uploadData.uploadParam.curPercent);
                            notifyUpdate(LoadStatus.LoadStatus_Loading, uploadData.uploadParam.curPercent);
                            uploadData.uploadParam.oldPercent = uploadData.uploadParam.curPercent;
                        }
                    } else if (result.status == LoadStatus.LoadStatus_Complete) {
                        EvLog.w(TAG, "sound total size  = " + result.totalSize);
                        // The song's share of the total: in the example above 8,000,000 * 100 /
                        // 8,002,000 = 99 by integer division, which is where the lyric progress
                        // resumes.
                        uploadData.uploadParam.curPercent = (int) (uploadData.uploadParam.uploadSoundSize * 100 / uploadData.uploadParam.totalFileSize);
                        uploadData.uploadParam.oldPercent = uploadData.uploadParam.curPercent;
                        EvLog.w(TAG, "upload progress - " + uploadData.uploadParam.curPercent);

                        // With the lyrics already on the gateway the song was the only transfer,
                        // so it reports Complete at 100; otherwise it stays Loading at the song's
                        // share.
                        if (isLrcExist) {
                            notifyUpdate(LoadStatus.LoadStatus_Complete, 100);
                        } else {
                            notifyUpdate(LoadStatus.LoadStatus_Loading, uploadData.uploadParam.curPercent);
                        }
                    }
                }
            }
        };

        /**
         * A missing converted song is a failure, and a server type other than tftp or ftp leaves
         * ret false, which also fails the task.
         */
        private boolean uploadSoundInner(UploadData uploadData) {
            boolean ret = false;

            MediaData mediaData = uploadData.mediaData;
            UploadParam uploadParam = uploadData.uploadParam;

            if (mediaData == null || uploadParam == null) {
                return ret;
            }

            if (TextUtils.isEmpty(mediaData.convertedSongPath) || !(new File(mediaData.convertedSongPath).exists())) {
                EvLog.w(TAG, "歌曲文件还没转换或者没有转换的歌曲文件");
                return ret;
            } else {
                EvLog.w(TAG, "传歌曲文件");
                if (EvStringUtil.isEqual(uploadParam.serverType, SERVER_TYPE_TFTP, false)) {
                    ret = uploadInnerByTftp(uploadData, soundIOnLoadListener, FILE_TYPE_MP3);
                } else if (EvStringUtil.isEqual(uploadParam.serverType, SERVER_TYPE_FTP, false)) {
                    ret = uploadInnerByFtp(uploadData, soundIOnLoadListener, FILE_TYPE_MP3);
                }
            }

            return ret;
        }


        /**
         * Lyric progress adds the song's bytes to the lyric bytes, so the bar continues where the
         * song left off instead of restarting.
         */
        private IOnLoadListener lrcIOnLoadListener = new IOnLoadListener() {
            @Override
            public void onLoad(final BaseLoadResult result) {
                if (uploadData.listener != null) {
                    if (result.status == LoadStatus.LoadStatus_Ready) {
                        // On Ready it reports the current percentage rather than 0, so the bar
                        // does not jump back between files.
                        notifyUpdate(LoadStatus.LoadStatus_Loading, uploadData.uploadParam.curPercent);

                    } else if (result.status == LoadStatus.LoadStatus_Cancel) {
                        notifyUpdate(LoadStatus.LoadStatus_Cancel, 0);
                    } else if (result.status == LoadStatus.LoadStatus_Error) {
                        notifyUpdate(LoadStatus.LoadStatus_Error, 0);
                    } else if (result.status == LoadStatus.LoadStatus_Loading) {
                        // With the sizes above, 1,000 lyric bytes give (1,000 + 8,000,000) * 100 /
                        // 8,002,000 = 99; when the song was not sent, uploadSoundSize is 0 and the
                        // lyrics alone fill 0 to 100.
                        uploadData.uploadParam.curPercent = (int) ((result.curSize + uploadData.uploadParam.uploadSoundSize) * 100 / uploadData.uploadParam.totalFileSize);
                        if (uploadData.uploadParam.oldPercent != uploadData.uploadParam.curPercent) {
                            EvLog.w(TAG, "upload progress - " + uploadData.uploadParam.curPercent);
                            notifyUpdate(LoadStatus.LoadStatus_Loading, uploadData.uploadParam.curPercent);
                            uploadData.uploadParam.oldPercent = uploadData.uploadParam.curPercent;
                        }
                    } else if (result.status == LoadStatus.LoadStatus_Complete) {
                        EvLog.w(TAG, "lrc total size  = " + result.totalSize);
                        EvLog.w(TAG, "upload progress - 100");
                        notifyUpdate(LoadStatus.LoadStatus_Complete, 100);
                    }
                }
            }
        };

        /**
         * A missing lyric file returns true, so a song without lyrics still goes on to MG04.
         */
        private boolean uploadLrcInner(UploadData uploadData) {
            boolean ret = false;

            MediaData mediaData = uploadData.mediaData;
            UploadParam uploadParam = uploadData.uploadParam;

            if (mediaData == null || uploadParam == null) {
                return ret;
            }

            if (TextUtils.isEmpty(mediaData.convertedLrcPath) || !(new File(mediaData.convertedLrcPath).exists())) {
                EvLog.w(TAG, "歌词文件还没转换或者没有转换的歌词文件");
                return true;
            } else {
                EvLog.w(TAG, "传歌词文件");
                if (EvStringUtil.isEqual(uploadParam.serverType, SERVER_TYPE_TFTP, false)) {
                    ret = uploadInnerByTftp(uploadData, lrcIOnLoadListener, FILE_TYPE_LRC);
                } else if (EvStringUtil.isEqual(uploadParam.serverType, SERVER_TYPE_FTP, false)) {
                    ret = uploadInnerByFtp(uploadData, lrcIOnLoadListener, FILE_TYPE_LRC);
                }
            }

            return ret;
        }

        /**
         * Fills the client parameters from the MG02 reply and sends one file; the boolean result
         * of Send is the result. An unresolvable host or a null or non-numeric port is reported
         * and returns false.
         */
        private boolean uploadInnerByTftp(UploadData uploadData, IOnLoadListener iOnLoadListener, String fileType) {
            boolean ret = false;
            try {
                // 获取参数
                EvTFtpClient.EvTFtpClientParam ftpClientParam = new EvTFtpClient.EvTFtpClientParam();
                ftpClientParam.address = InetAddress.getByName(uploadData.uploadParam.ip);
                ftpClientParam.port = Integer.parseInt(uploadData.uploadParam.port);
                if (EvStringUtil.isEqual(fileType, FILE_TYPE_MP3, false)) {
                    ftpClientParam.localFilename = uploadData.mediaData.convertedSongPath;
                    if (uploadData.uploadParam.path == null || uploadData.uploadParam.path.length < 1) {
                        handlerError(uploadData.mediaData, ERROR_APP_UPLOAD_MP3_FAIL_INTERNAL, PROCESS_APP_UPLOAD_MP3_TO_GATEWAY_INTERNAL);
                        return ret;
                    }
                    ftpClientParam.remoteFilename = uploadData.uploadParam.path[0];
                    EvLog.w(TAG, "传歌曲文件 --- tftp上传");
                } else if (EvStringUtil.isEqual(fileType, FILE_TYPE_LRC, false)) {
                    ftpClientParam.localFilename = uploadData.mediaData.convertedLrcPath;
                    // Without a lyric path the error is reported but true is returned, so the pick
                    // still happens without lyrics.
                    if (uploadData.uploadParam.path == null || uploadData.uploadParam.path.length < 2) {
                        handlerError(uploadData.mediaData, ERROR_APP_UPLOAD_LRC_FAIL_INTERNAL, PROCESS_APP_UPLOAD_LRC_TO_GATEWAY_INTERNAL);
                        ret = true;
                        return ret;
                    }
                    ftpClientParam.remoteFilename = uploadData.uploadParam.path[1];
                    EvLog.w(TAG, "传歌词文件 --- tftp上传");
                }

                // 发送
                tFtpClientSong = new EvTFtpClient(ftpClientParam);

                // A task cancelled before the send skips it and returns false, which ends the task
                // with the uploading status.
                if (!isCancelled()) {
                    EvLog.w(TAG, "send file");
                    if (tFtpClientSong.Send(iOnLoadListener, false)) {
                        ret = true;
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                handlerError(uploadData.mediaData, ERROR_APP_UPLOAD_MP3_FAIL_INTERNAL, PROCESS_APP_UPLOAD_MP3_TO_GATEWAY_INTERNAL);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                handlerError(uploadData.mediaData, ERROR_APP_UPLOAD_MP3_FAIL_INTERNAL, PROCESS_APP_UPLOAD_MP3_TO_GATEWAY_INTERNAL);
            }

            return ret;
        }

        /**
         * Same flow as uploadInnerByTftp over FTP; the host is passed as a string, so only a bad
         * port is caught here.
         */
        private boolean uploadInnerByFtp(UploadData uploadData, IOnLoadListener iOnLoadListener, String fileType) {
            boolean ret = false;
            try {
                // 获取参数
                FtpUploadParam ftpClientParam = new FtpUploadParam();
                ftpClientParam.host = uploadData.uploadParam.ip;
                ftpClientParam.port = Integer.parseInt(uploadData.uploadParam.port);
                if (EvStringUtil.isEqual(fileType, FILE_TYPE_MP3, false)) {
                    ftpClientParam.localFilename = uploadData.mediaData.convertedSongPath;
                    if (uploadData.uploadParam.path == null || uploadData.uploadParam.path.length < 1) {
                        handlerError(uploadData.mediaData, ERROR_APP_UPLOAD_MP3_FAIL_INTERNAL, PROCESS_APP_UPLOAD_MP3_TO_GATEWAY_INTERNAL);
                        return ret;
                    }
                    ftpClientParam.remoteFilename = uploadData.uploadParam.path[0];
                    EvLog.w(TAG, "传歌曲文件 --- ftp上传");
                } else if (EvStringUtil.isEqual(fileType, FILE_TYPE_LRC, false)) {
                    ftpClientParam.localFilename = uploadData.mediaData.convertedLrcPath;
                    if (uploadData.uploadParam.path == null || uploadData.uploadParam.path.length < 2) {
                        handlerError(uploadData.mediaData, ERROR_APP_UPLOAD_LRC_FAIL_INTERNAL, PROCESS_APP_UPLOAD_LRC_TO_GATEWAY_INTERNAL);
                        ret = true;
                        return ret;
                    }
                    ftpClientParam.remoteFilename = uploadData.uploadParam.path[1];
                    EvLog.w(TAG, "传歌词文件 --- ftp上传");
                }

                // 发送
                ftpClientSong = new EvFtpUploadClient(ftpClientParam);

                if (!isCancelled()) {
                    EvLog.w(TAG, "send file");
                    if (ftpClientSong.upload(iOnLoadListener, false)) {
                        ret = true;
                    }
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                handlerError(uploadData.mediaData, ERROR_APP_UPLOAD_MP3_FAIL_INTERNAL, PROCESS_APP_UPLOAD_MP3_TO_GATEWAY_INTERNAL);
            }

            return ret;
        }

        /**
         * Internal MG04: the same request shape as PickSongAsyncTask, but each path is the
         * gateway-side name from MG02 rather than an HTTP URL. Returns true unless the request
         * yields no result or a non-zero code.
         */
        private boolean pickSong(UploadData uploadData) {
            boolean ret = true;
            MediaData mediaData = uploadData.mediaData;
            UploadParam uploadParam = uploadData.uploadParam;
            if (mediaData == null || uploadParam == null) {
                return false;
            }

            String stbip = EvAppState.getInstance().getStbState().getSTBIP();
            int sex = EvAppState.getInstance().getCustomerState().getGender();

            RequestParam param = new RequestParam();
            param.mMsgID = "MG04";
            param.mRequestMap.put("customer", EvAppState.getInstance().getCustomerState().getCustomName());
            param.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
            param.mRequestMap.put("stbip", stbip);
            param.mRequestMap.put("nettype", String.valueOf(NetState.getInstance().getInternalMode().ordinal()));
            param.mRequestMap.put("sex", String.valueOf(sex));
            param.mRequestMap.put("ctrltype", PICK_SONG_TYPE_ADD);
            param.mRequestMap.put("servertype", uploadParam.serverType);

            Map<String, String> songMap = new HashMap<>();
            songMap.put("type", FILE_TYPE_MP3);
            // The path is added only when MG02 supplied one, so the entry may carry fileinfo
            // alone.
            if (uploadData.uploadParam.path != null && uploadData.uploadParam.path.length >= 1) {
                songMap.put("path", uploadData.uploadParam.path[0]);
            }
            String fileInfo = mediaData.oriSongMd5 + DOUBLE_VERTICAL_LINE + FILE_TYPE_MP3 + DOUBLE_VERTICAL_LINE
                    + mediaData.singerName + DOUBLE_VERTICAL_LINE + mediaData.songName + DOUBLE_VERTICAL_LINE
                    + mediaData.volBanlance + DOUBLE_VERTICAL_LINE
                    + uploadData.uploadParam.soundSize;
            songMap.put("fileinfo", fileInfo);
            param.mParamDataList.add(songMap);

            if (!EvStringUtil.isEmpty(uploadData.mediaData.oriLrcMd5)) {
                Map<String, String> lrcMap = new HashMap<>();
                lrcMap.put("type", FILE_TYPE_LRC);
                if (uploadData.uploadParam.path != null && uploadData.uploadParam.path.length >= 2) {
                    lrcMap.put("path", uploadData.uploadParam.path[1]);
                }
                fileInfo = mediaData.oriLrcMd5 + DOUBLE_VERTICAL_LINE + FILE_TYPE_LRC + DOUBLE_VERTICAL_LINE
                        + mediaData.singerName + DOUBLE_VERTICAL_LINE + mediaData.songName + DOUBLE_VERTICAL_LINE
                        + mediaData.volBanlance + DOUBLE_VERTICAL_LINE
                        + uploadData.uploadParam.lrcSize;
                lrcMap.put("fileinfo", fileInfo);
                param.mParamDataList.add(lrcMap);
            }

            ResultPacket result = DataProxy.getInstance().requestDataSync(param);
            EvLog.i(TAG, "picksong return *********************");

            if (result == null || result.mErrorCode != 0) {
                ret = false;
                handlerError(mediaData, ERROR_APP_PICK_SONG_FAIL_INTERNAL, PROCESS_APP_PICK_SONG_TO_GATEWAY_INTERNAL,
                        result != null ? result.mErrorCode : -1, result != null ? result.mErrorMsg : null);
            }

            return ret;
        }

        /**
         * Does not touch status, which only the external route reads; removes the head and clears
         * mUploadTask before starting the next song, so the start check passes.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            EvLog.e(TAG, "errorMsg = " + errorMsg);
            if (aBoolean != null && aBoolean) {
                uploadPickSongUserTrack(uploadData.mediaData);
            }
            if (uploadData.listener != null) {
                uploadData.listener.onPickSong(pickSongStatus, aBoolean, errorMsg);
            }
            mUploadDatas.remove(uploadData);
            EvLog.i(TAG, "mUploadDatas size = " + mUploadDatas.size());
            mUploadTask = null;
            startUploadTaskInner(context);
        }

        @Override
        protected void onCancelled() {
            // The entry is not removed here; cancelUploadMediaData or removeAllUpload has already
            // taken it out of the queue.
            EvLog.w(TAG, "call onCancelled()");
            super.onCancelled();
            if (uploadData.listener != null) {
                uploadData.listener.onUploadStatus(LoadStatus.LoadStatus_Cancel, 0);
            }
        }
    }

    /**
     * Runs only the MG02 query off the main thread; the HTTP uploads that follow are started from
     * onPostExecute and go on through listener callbacks, with status left Loading until the song
     * ends.
     */
    private static class AsyncTaskCompatOuter extends AsyncTaskCompat<Object, StatusUpdate, Boolean> {
        private Context context = null;
        private UploadData uploadData = null;

        public AsyncTaskCompatOuter(Context context,
                                    UploadData uploadData) {
            this.context = context;
            this.uploadData = uploadData;
        }

        @Override
        protected void onPreExecute() {
            if (uploadData.listener != null) {
                uploadData.listener.onUploadStatus(LoadStatus.LoadStatus_Loading, 0);
            }
        }

        @Override
        protected Boolean doInBackground(Object... objects) {
            // Cleared first so a flags array left from an earlier attempt cannot count as a
            // successful query.
            uploadData.uploadParam.exists = null;
            isFileExistOnDC(context, uploadData);
            return uploadData.uploadParam.exists != null ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // On success it hands off to uploadFileToDC with status still Loading, so no other
            // song can start while the uploads and the pick run.
            if (aBoolean) {
                uploadFileToDC(context, uploadData);
            } else {
                EvLog.e(TAG, "errorMsg = " + PICK_SONG_FAILURE);
                if (uploadData.listener != null) {
                    uploadData.listener.onPickSong(PickSongStatus.PickSongStatus_Error_Query, false, PICK_SONG_FAILURE);
                }
                status = LoadStatus.LoadStatus_Idle;
                mUploadDatas.remove(uploadData);
                EvLog.i(TAG, "mUploadDatas size = " + mUploadDatas.size());
                mUploadTask = null;
                startUploadTaskOuter(context);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            status = LoadStatus.LoadStatus_Idle;
            if (uploadData.listener != null) {
                uploadData.listener.onUploadStatus(LoadStatus.LoadStatus_Cancel, 0);
            }
        }
    }

    private static void startUploadTaskOuter(Context context) {
        // Ready and Loading mean an external song is still in progress, so the call does nothing;
        // the finishing code resets status before calling again.
        if (status == LoadStatus.LoadStatus_Ready || status == LoadStatus.LoadStatus_Loading) {
            EvLog.i(TAG, "task is running");
            return;
        }
        if (mUploadDatas.size() <= 0) {
            EvLog.i(TAG, "mUploadDatas size = " + mUploadDatas.size());
            return;
        }
        UploadData uploadData = mUploadDatas.get(0);
        // Marked Loading before the task is created, so any start call made meanwhile returns at
        // the gate above.
        status = LoadStatus.LoadStatus_Loading;
        if (uploadData.listener != null) {
            uploadData.listener.onUploadStatus(LoadStatus.LoadStatus_Loading, 0);
        }
        mUploadTask = new AsyncTaskCompatOuter(context, uploadData);
        mUploadTask.executeParallely();
    }

    /**
     * Starts the first upload that is needed and lets its callbacks chain to the rest: ["0","x"]
     * uploads the song (which chains the lyrics when the last flag is "0"), ["1","0"] uploads only
     * the lyrics, and ["1","1"] picks at once.
     */
    private static void uploadFileToDC(Context context, UploadData uploadData) {
        if (uploadData.uploadParam.exists != null) {
            boolean ret = calFileSize(uploadData);
            if (!ret) {
                errorHandler(context, uploadData);
                return;
            }
            int pos;
            int length = uploadData.uploadParam.exists.length;
            uploadTime = 0;
            // Only indices 0 and 1 start an upload; a "0" at a higher index is skipped, and the
            // break after a started upload leaves pos below length so the direct pick below is
            // skipped.
            for (pos = 0; pos < length; pos++) {
                if (EvStringUtil.isEqual("0", uploadData.uploadParam.exists[pos], false)) {
                    if (pos == 0) {
                        uploadTime = System.currentTimeMillis();
                        uploadSoundToDC(context, uploadData);
                    } else if (pos == 1) {
                        uploadTime = System.currentTimeMillis();
                        uploadLrcToDC(context, uploadData);
                    } else {
                        continue;
                    }
                    break;
                }
            }
            if (pos >= length) {
                pickSong(context, uploadData);
            }
        } else {
            errorHandler(context, uploadData);
        }
    }

    /**
     * Shared end for a failed external step: clears the timing, reports the uploading status,
     * retires the head and starts the next song.
     */
    private static void errorHandler(Context context, UploadData uploadData) {
        uploadTime = 0;
        status = LoadStatus.LoadStatus_Idle;
        EvLog.e(TAG, "errorMsg = " + PICK_SONG_FAILURE);
        if (uploadData.listener != null) {
            uploadData.listener.onPickSong(PickSongStatus.PickSongStatus_Error_Uploading, false, PICK_SONG_FAILURE);
        }
        mUploadDatas.remove(uploadData);
        EvLog.i(TAG, "mUploadDatas size = " + mUploadDatas.size());
        mUploadTask = null;
        startUploadTaskOuter(context);
    }

    // 计算文件大小
    private static boolean calFileSize(UploadData uploadData) {
        // Needs MG02 flags and an existing converted song. Lyric size stays 0 when the file is
        // missing. With exists ["0","0"], a 5,000,000-byte song and 3,000-byte lyrics give
        // totalFileSize 5,003,000; with ["1","0"] only the 3,000 lyric bytes count.
        if (uploadData == null || uploadData.mediaData == null ||
                uploadData.uploadParam.exists == null || EvStringUtil.isEmpty(uploadData.mediaData.convertedSongPath)) {
            return false;
        }
        File soundFile = new File(uploadData.mediaData.convertedSongPath);
        if (soundFile.exists()) {
            EvLog.w(TAG, "soundFile length = " + soundFile.length());
            uploadData.uploadParam.soundSize = soundFile.length();

            if (EvStringUtil.isEmpty(uploadData.mediaData.convertedLrcPath)) {
                EvLog.w(TAG, "lrcFile is no exist ,lrcFile length = 0");
            } else {
                File lrcFile = new File(uploadData.mediaData.convertedLrcPath);
                if (lrcFile.exists()) {
                    EvLog.w(TAG, "lrcFile length = " + lrcFile.length());
                    uploadData.uploadParam.lrcSize = lrcFile.length();
                } else {
                    EvLog.w(TAG, "lrcFile is no exist ,lrcFile length = 0");
                }
            }

            int size = uploadData.uploadParam.exists.length;
            // totalFileSize is added to, not assigned, so it holds the right sum only while it
            // starts at 0, as it does for a new UploadData.
            for (int i = 0; i < size; i++) {
                if (i == 0 && EvStringUtil.isEqual("0", uploadData.uploadParam.exists[i], false)) {
                    uploadData.uploadParam.uploadSoundSize = uploadData.uploadParam.soundSize;
                    uploadData.uploadParam.totalFileSize += uploadData.uploadParam.soundSize;
                } else if (i == 1 && EvStringUtil.isEqual("0", uploadData.uploadParam.exists[i], false)) {
                    uploadData.uploadParam.uploadLrcSize = uploadData.uploadParam.lrcSize;
                    uploadData.uploadParam.totalFileSize += uploadData.uploadParam.lrcSize;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    private static void uploadSoundToDC(final Context context, final UploadData uploadData) {
        // A zero total would make the progress division fail, and it also means no flag asked for
        // an upload.
        if (uploadData == null || uploadData.uploadParam.exists == null || uploadData.uploadParam.totalFileSize == 0) {
            errorHandler(context, uploadData);
            return;
        }

        if (EvStringUtil.isEmpty(uploadData.mediaData.convertedSongPath) || !(new File(uploadData.mediaData.convertedSongPath).exists())) {
            EvLog.w(TAG, "歌曲文件还没转换或者没有转换的歌曲文件");
            errorHandler(context, uploadData);
            return;
        } else {
            BaseUploadParam baseUploadParam = new BaseUploadParam();
            baseUploadParam.fileType = "201";
            baseUploadParam.filePath = uploadData.mediaData.convertedSongPath;
            baseUploadParam.listener = new IOnLoadListener() {
                @Override
                public void onLoad(BaseLoadResult baseLoadResult) {
                    // Each transfer event keeps status at Loading so the start gate stays closed
                    // until the song ends.
                    if (baseLoadResult.status == LoadStatus.LoadStatus_Ready) {
                        status = LoadStatus.LoadStatus_Loading;
                        EvLog.w(TAG, "歌曲开始上传");

                        if (uploadData.listener != null) {
                            uploadData.listener.onUploadStatus(LoadStatus.LoadStatus_Loading, 0);
                        }
                    } else if (baseLoadResult.status == LoadStatus.LoadStatus_Loading) {
                        status = LoadStatus.LoadStatus_Loading;
                        // Same percentage as the internal route: bytes sent times 100 over
                        // totalFileSize, delivered only when the whole percent changes.
                        uploadData.uploadParam.curPercent = (int) (baseLoadResult.curSize * 100L / uploadData.uploadParam.totalFileSize);
                        if (uploadData.uploadParam.oldPercent != uploadData.uploadParam.curPercent) {
                            EvLog.w(TAG, "upload progress - " + uploadData.uploadParam.curPercent);
                            if (uploadData.listener != null) {
                                uploadData.listener.onUploadStatus(LoadStatus.LoadStatus_Loading, uploadData.uploadParam.curPercent);
                            }
                            uploadData.uploadParam.oldPercent = uploadData.uploadParam.curPercent;
                        }
                    } else if (baseLoadResult.status == LoadStatus.LoadStatus_Complete) {
                        EvLog.w(TAG, "歌曲成功上传到数据中心");
                        // The returned URL becomes the MG04 path for the song in
                        // PickSongAsyncTask.
                        uploadData.uploadParam.soundUrl = baseLoadResult.url;

                        status = LoadStatus.LoadStatus_Loading;

                        // 歌词文件也需要上传
                        if (EvStringUtil.isEqual("0", uploadData.uploadParam.exists[uploadData.uploadParam.exists.length - 1], false)) {
                            EvLog.w(TAG, "upload progress - " + (int) (uploadData.uploadParam.uploadSoundSize * 100 / uploadData.uploadParam.totalFileSize));
                            if (uploadData.listener != null) {
                                uploadData.listener.onUploadStatus(LoadStatus.LoadStatus_Loading, (int) (uploadData.uploadParam.uploadSoundSize * 100 / uploadData.uploadParam.totalFileSize));
                            }
                            // Tells uploadLrcToDC that a timed song upload happened, so a missing
                            // lyric file still keeps the elapsed time.
                            isSongUpload = true;
                            uploadLrcToDC(context, uploadData);
                        } else {
                            uploadTime = System.currentTimeMillis() - uploadTime;
                            // 结束状态
                            EvLog.i(TAG, "成功上传");
                            if (uploadData.listener != null) {
                                uploadData.listener.onUploadStatus(LoadStatus.LoadStatus_Loading, 100);
                            }

                            // 开始点歌
                            pickSong(context, uploadData);
                        }

                    } else if (baseLoadResult.status == LoadStatus.LoadStatus_Error) {
                        EvLog.w(TAG, "歌曲上传失败");
                        // errorHandler has already removed the entry and may have started the next
                        // song before the report is sent; the report uses the captured mediaData,
                        // so it still names this song.
                        errorHandler(context, uploadData);
                        handlerError(uploadData.mediaData, ERROR_APP_UPLOAD_MP3_FAIL_EXTERNAL, PROCESS_APP_UPLOAD_MP3_TO_GATEWAY_EXTERNAL);
                    } else if (baseLoadResult.status == LoadStatus.LoadStatus_Cancel) {
                        EvLog.w(TAG, "取消歌曲上传");
                        // Cancel does not block startUploadTaskOuter, so the queue can go on after
                        // a cancelled upload.
                        status = LoadStatus.LoadStatus_Cancel;
                        if (uploadData.listener != null) {
                            uploadData.listener.onUploadStatus(LoadStatus.LoadStatus_Cancel, 0);
                        }
                    }
                }
            };

            HttpUploadManager.getInstance().upload(baseUploadParam);
        }
    }

    /**
     * Uploads the lyric file over HTTP and then starts the pick; it runs either after the song
     * upload or as the only upload when the song was already on the gateway.
     */
    private static void uploadLrcToDC(final Context context, final UploadData uploadData) {
        if (uploadData == null || uploadData.uploadParam.exists == null) {
            errorHandler(context, uploadData);
            return;
        }

        // A missing lyric file is not an error: the pick goes ahead, and the timing is kept only
        // if a song upload preceded it.
        if (TextUtils.isEmpty(uploadData.mediaData.convertedLrcPath) || !(new File(uploadData.mediaData.convertedLrcPath).exists())) {
            EvLog.w(TAG, "歌词文件还没转换或者没有转换的歌词文件");
            if (isSongUpload) {
                uploadTime = System.currentTimeMillis() - uploadTime;
            } else {
                uploadTime = 0;
            }
            pickSong(context, uploadData);
            return;
        }

        BaseUploadParam baseUploadParam = new BaseUploadParam();
        baseUploadParam.fileType = "201";
        baseUploadParam.filePath = uploadData.mediaData.convertedLrcPath;
        baseUploadParam.listener = new IOnLoadListener() {
            @Override
            public void onLoad(BaseLoadResult baseLoadResult) {
                if (baseLoadResult.status == LoadStatus.LoadStatus_Ready) {
                    EvLog.w(TAG, "歌词开始上传");
                    status = LoadStatus.LoadStatus_Loading;

                    EvLog.w(TAG, "upload progress - " + uploadData.uploadParam.curPercent);
                    if (uploadData.listener != null) {
                        uploadData.listener.onUploadStatus(LoadStatus.LoadStatus_Loading, uploadData.uploadParam.curPercent);
                    }
                } else if (baseLoadResult.status == LoadStatus.LoadStatus_Loading) {
                    status = LoadStatus.LoadStatus_Loading;
                    // Adds the song's byte share so the bar continues; when the song was not sent,
                    // uploadSoundSize is 0 and the lyrics cover the full range.
                    uploadData.uploadParam.curPercent = (int) ((baseLoadResult.curSize + uploadData.uploadParam.uploadSoundSize) * 100 / uploadData.uploadParam.totalFileSize);
                    if (uploadData.uploadParam.oldPercent != uploadData.uploadParam.curPercent) {
                        EvLog.w(TAG, "upload progress - " + uploadData.uploadParam.curPercent);
                        if (uploadData.listener != null) {
                            uploadData.listener.onUploadStatus(LoadStatus.LoadStatus_Loading, uploadData.uploadParam.curPercent);
                        }
                        uploadData.uploadParam.oldPercent = uploadData.uploadParam.curPercent;
                    }
                } else if (baseLoadResult.status == LoadStatus.LoadStatus_Complete) {
                    // The lyrics are always the last transfer, so the timing ends here.
                    uploadTime = System.currentTimeMillis() - uploadTime;
                    EvLog.w(TAG, "歌词成功上传到数据中心");
                    status = LoadStatus.LoadStatus_Loading;

                    uploadData.uploadParam.lrcUrl = baseLoadResult.url;

                    // 结束状态
                    EvLog.i(TAG, "成功上传");
                    EvLog.w(TAG, "upload progress - 100");
                    if (uploadData.listener != null) {
                        uploadData.listener.onUploadStatus(LoadStatus.LoadStatus_Loading, 100);
                    }

                    // 开始点歌
                    pickSong(context, uploadData);
                } else if (baseLoadResult.status == LoadStatus.LoadStatus_Error) {
                    EvLog.w(TAG, "歌词上传失败");
                    errorHandler(context, uploadData);
                    handlerError(uploadData.mediaData, ERROR_APP_UPLOAD_LRC_FAIL_EXTERNAL, PROCESS_APP_UPLOAD_LRC_TO_GATEWAY_EXTERNAL);
                } else if (baseLoadResult.status == LoadStatus.LoadStatus_Cancel) {
                    EvLog.w(TAG, "取消歌词上传");
                    status = LoadStatus.LoadStatus_Cancel;
                    if (uploadData.listener != null) {
                        uploadData.listener.onUploadStatus(LoadStatus.LoadStatus_Cancel, 0);
                    }
                }
            }
        };

        HttpUploadManager.getInstance().upload(baseUploadParam);
    }

    /**
     * Ignored while an earlier pick task is still unfinished; PickSongAsyncTask clears
     * mPickSongTask when it finishes.
     */
    private static void pickSong(Context context, UploadData uploadData) {
        if (mPickSongTask == null || mPickSongTask.getStatus() == AsyncTaskCompat.Status.FINISHED) {
            mPickSongTask = new PickSongAsyncTask(context, uploadData);
            mPickSongTask.executeParallely();
        }
    }

    private static class ErrorData {
        public String type;
        public String process;
        public String errorMessage;
        public MediaData mediaData;
    }

    /**
     * Builds the report sent to AppReport. Type "0" needs song details and returns null without
     * media, which errorReport then skips. The network field is "0" on the internal route and "1"
     * otherwise, matching isInternalMode.
     */
    private static AppReport.ReportData getReportData(ErrorData errorData) {
        if (errorData == null) {
            return null;
        }
        AppReport.ReportData reportData = new AppReport.ReportData();
        reportData.type = errorData.type;
        if (EvStringUtil.isEqual(errorData.type, "0", false)) {
            // The content field holds the song and singer names as JSON.
            JSONObject content = new JSONObject();
            try {
                if (errorData.mediaData == null) {
                    return null;
                }

                content.put(SONGNAME, errorData.mediaData.songName);
                content.put(SONGSTERNAME, errorData.mediaData.singerName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reportData.content = content.toString();
        }

        reportData.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
        reportData.time = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();
        reportData.customerId = EvAppState.getInstance().getCustomerState().getCustomID();
        reportData.errMsg = errorData.errorMessage;
        reportData.process = errorData.process;
        if (isInternalMode()) {
            reportData.network = "0";
        } else {
            reportData.network = "1";
        }
        return reportData;
    }

    private static void errorReport(AppReport.ReportData reportData) {
        if (reportData == null) {
            return;
        }
        EvLog.w(TAG, "send error report to dc");
        AppReport.ReportErrorToDC(reportData);
    }

    /**
     * Sends the success record with the song's names, bitrate, size and measured uploadTime, then
     * resets uploadTime so the next song's timing starts from 0.
     */
    private static void uploadPickSongUserTrack(MediaData mediaData) {
        if (mediaData == null) {
            EvLog.w(TAG, "no data need to upload");
            return;
        }

        JSONObject content = new JSONObject();
        try {
            content.put("stage", UserTrackManager.USER_TRACK_TYPE_LOCALSONG_DIANGE_STAGE3);
            content.put(SONGNAME, mediaData.songName);
            content.put(SONGSTERNAME, mediaData.singerName);
            content.put("uploadtime", uploadTime);
            content.put("bitrate", mediaData.bitrate);
            content.put("songsize", mediaData.size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EvLog.i(TAG, content.toString());
        UserTrackManager.uploadUserTrackOnFullSong(content);
        uploadTime = 0;
    }
}
