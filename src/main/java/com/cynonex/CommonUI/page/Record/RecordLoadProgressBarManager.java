/*
 * Shows a progress dialog while a recording is saved to the local database and downloaded, and
 * reports success or failure to the caller's listener. LoadRecord stores the request, rebuilds the
 * dialog and branches on the request type. The record-id path writes database rows and starts
 * DownloadManager on the calling thread. The share-code path queries the server on an AsyncTask,
 * saves rows, fills a file map and posts a message so the download starts from the handler.
 * Download events are posted to one Handler, which updates the views, hides the dialog and calls
 * the listener; the singleton's fields are overwritten by each LoadRecord call, so concurrent
 * loads share them.
 */
package com.cynonex.CommonUI.page.Record;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppProgressView;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.Load.DownloadManager;
import com.cynonex.common.Load.LoadEventHandler;
import com.cynonex.common.Load.LoadParam;
import com.cynonex.common.Load.LoadUnit;
import com.cynonex.common.Load.UploadManager;
import com.cynonex.common.R;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvTimeStamp;

import java.util.HashMap;
import java.util.Map;

public class RecordLoadProgressBarManager {
    private static final String TAG = RecordLoadProgressBarManager.class.getSimpleName();
    /**
     * Message codes handled by mHandler; sendMsg posts them so view changes and listener calls run
     * on the handler's looper thread rather than on loader or AsyncTask threads.
     */
    private static final int MSG_SHOW = 10;
    private static final int MSG_UPDATE = 11;
    private static final int MSG_ERROR = 12;
    private static final int MSG_HIDE = 13;
    private static final int MSG_FINISH = 14;
    private static final int MSG_START_DOWNLOAD_WITH_SHARECODE = 15;
    private static final int PROGRESS_MAX_VOL = 100;
    /**
     * Shown by setTitleText when the request carries a null or empty title.
     */
    private static final String DEFAULT_TITLE_TEXT = "正在加载数据...";

    /**
     * getInstance creates this lazily on first call without synchronization.
     */
    private static RecordLoadProgressBarManager mInstance = null;
    private EvDialog mDialog = null;
    private TextView mTitleView = null;
    private TextView mPercentView = null;
    private ImageButton mCloseBtn = null;
    private AppProgressView mProgressView = null;
    private RecordUtil.RecordLoadParam mParam = null;
    /**
     * Local resource row id of the current recording; -1 means none yet, and pauseLoad does
     * nothing while it is negative. It is not reset by LoadRecord, so it keeps the previous load's
     * value until the new path assigns it.
     */
    private int mResId = -1;
    /**
     * Key for both the database lookup and the share-code download, built in LoadRecord from the
     * room timestamp followed by the share code.
     */
    private String mShareCodeId = null;
    /**
     * Files for a share-code download, keyed by the integer slots 2, 4 and 6 that getRecordDetail
     * fills; the same map object is handed to DownloadManager.
     */
    private Map<Integer, String> m_downloadFiles = null;

    public static RecordLoadProgressBarManager getInstance() {
        if (mInstance == null) {
            mInstance = new RecordLoadProgressBarManager();
        }
        return mInstance;
    }

    /**
     * A null context or param logs a warning and returns before any dialog is built; an unknown
     * type builds the dialog but never shows it or starts a load.
     */
    public void LoadRecord(Context context, RecordUtil.RecordLoadParam param) {
        if (context == null || param == null) {
            EvLog.w(TAG, "context or param is null!!!");
            return;
        }
        this.mParam = param;
        initDialog(context);
        switch (param.type) {
            case RecordUtil.RECORD_DOWNLOAD_WITH_RECORDID:
                downloadRecordWithRecordId();
                break;
            case RecordUtil.RECORD_DOWNLOAD_WITH_SHARECODE: {
                // For example, a room timestamp "T1" and share code "AB" give the id "T1AB".
                this.mShareCodeId = EvTimeStamp.getRoomTimeStamp(context) + mParam.key;
                EvLog.i(TAG, "sharecodeid=" + mShareCodeId);
                downloadRecordWithShareCode();
                break;
            }
            case RecordUtil.RECORD_UPLOAD_WITH_RESID:
                uploadRecordWithResId();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the file map left by a previous load and builds a new EvDialog each call, so the
     * fields always point at the latest dialog's views.
     */
    private void initDialog(Context context) {
        if (m_downloadFiles == null) {
            m_downloadFiles = new HashMap<Integer, String>();
        } else {
            m_downloadFiles.clear();
        }
        mDialog = new EvDialog(context);
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.record_load_layout,
                null);
        mTitleView = (TextView) layout.findViewById(R.id.titleView);
        RelativeLayout tmpLayout = (RelativeLayout) layout.findViewById(R.id.progressLayout);
        mPercentView = (TextView) layout.findViewById(R.id.percentView);
        mCloseBtn = (ImageButton) layout.findViewById(R.id.closeBtn);
        mProgressView = new AppProgressView(context, AppProgressView.DirType.Rotate_0);
        mProgressView.setProgress(0f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        tmpLayout.addView(mProgressView, params);
        // The close button pauses the load instead of dismissing the dialog; the dialog hides when
        // the manager reports the pause back through the listener as TYPE_PAUSE.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pauseLoad();

            }
        });
        mDialog.setContentView(layout);
        // Outside touches are ignored, so the close button is the user's way out of the dialog.
        mDialog.setHideWhenTouchOutside(false);
        mDialog.setFullScreen(false);
    }

    private void setTitleText(String text) {
        if (text == null || text.length() == 0) {
            mTitleView.setText(DEFAULT_TITLE_TEXT);
        } else {
            mTitleView.setText(text);
        }
    }

    /**
     * Chooses the manager by request type; nothing happens until mResId has been set, so a press
     * during the share-code server queries has no effect.
     */
    private void pauseLoad() {
        if (mResId >= 0 && mParam != null) {
            if (mParam.type == RecordUtil.RECORD_UPLOAD_WITH_RESID) {
                UploadManager.getInstance().pauseUploadRecord(mResId);

            } else {
                DownloadManager.getInstance().pauseDownload(mResId);
            }
        }
    }

    private void downloadRecordWithRecordId() {
        // The database rows are written first so mResId is set before the download exists and the
        // close button can pause it.
        saveRecordInfoToDB();
        // sendMsg posts the show, so the dialog appears once the handler runs, after this method
        // returns if it is called on the handler's thread.
        sendMsg(MSG_SHOW, 0);
        setTitleText(mParam.title);
        LoadParam.DownloadRecordParam param = new LoadParam.DownloadRecordParam();
        param.key = mParam.key;
        param.recordType = mParam.recordType;
        param.prioLevel = 0;
        param.listener = getOnLoadListener();
        param.isRecordId = true;
        DownloadManager.getInstance().downloadRecord(param);
    }

    private void downloadRecordWithShareCode() {
        setTitleText(mParam.title);
        sendMsg(MSG_SHOW, 0);
        // The download cannot start yet because the file names come from the server;
        // getRecordDetail posts MSG_START_DOWNLOAD_WITH_SHARECODE once they are known.
        getRecordDetail();
    }

    private void uploadRecordWithResId() {
        setTitleText(mParam.title);
    }

    /**
     * With no recordDetailData nothing is saved and mResId stays as it was. Rows are inserted only
     * when the lookups return -1, so repeated downloads of the same record do not duplicate the
     * resource, detail or song rows.
     */
    private void saveRecordInfoToDB() {
        RecordUtil.MixData data = mParam.recordDetailData;
        if (data != null) {
            mResId = ResManager.getInstance().getResIdWithRecordExtendId(data.key);
            if (mResId == -1) {
                DataItem mItem = new DataItem(data.resName, data.songId, 1, 0);
                mResId = (int) ResManager.getInstance().addResData(mItem);
                DataItem resDetailInfo = new DataItem(mResId, data.key, data.duration,
                        data.recordTime, data.score, EvAppState.getInstance().getCustomID());
                resDetailInfo.setShareCodeID(data.shareCodeId);
                resDetailInfo.setRecordType(data.recordType);
                resDetailInfo.setRecordSourceName(data.recordSource);
                ResManager.getInstance().InsertResDetail(resDetailInfo);
            }
            if (ResManager.getInstance().getResIdWithSongId(data.songId, DataItem.RESTYPE_SONG) == -1) {
                DataItem songInfo = new DataItem(data.songId, data.songName, null, data.singerName);
                ResManager.getInstance().InsertSongInfo(songInfo);
            }
        }

    }

    /**
     * Runs on the AsyncTask thread and returns the resource id, existing or new. Example: a
     * duration of "95" is stored as 95 and an empty one as 0; a non-numeric string makes
     * Integer.valueOf throw NumberFormatException.
     */
    private int saveRecordDataToDB(String resName, String duration, float score) {
        int resId = ResManager.getInstance().getResIdWithShareCodeId(mShareCodeId);
        if (resId == -1) { // 已收藏不再插入记录
            EvLog.v(TAG, "not exist:sharecodeid=" + mShareCodeId);
            // 插入res表
            DataItem item = new DataItem(resName, mParam.recordDetailData.songId, 1, 0);
            resId = (int) ResManager.getInstance().addResData(item);
            EvLog.v(TAG, "resid=" + resId);
            // 插入detail表
            String recordTime = DateFormat.format("yyyy.MM.dd kk:mm:ss", System.currentTimeMillis())
                    .toString();
            int tempDuration = 0;
            if (duration != null && duration.length() > 0) {
                tempDuration = Integer.valueOf(duration);
            }
            DataItem detailItem = new DataItem(resId, null, tempDuration, recordTime, score,
                    EvAppState.getInstance().getCustomID());
            detailItem.setShareCode(mParam.recordDetailData.shareCode);
            detailItem.setShareCodeID(mShareCodeId);
            detailItem.setCompanyCode(EvAppState.getInstance().getStbState().getCompanyCode());
            // A missing record type is derived from the score and written back into mParam, so the
            // later download request uses it: score -1 gives "0", score 85 gives "8".
            if (mParam.recordType == null) {
                if (score < 0) {
                    mParam.recordType = "0";
                } else {
                    mParam.recordType = "8";
                }
            }
            detailItem.setRecordType(mParam.recordType);
            detailItem.setRecordSourceName(EvAppState.getInstance().getStbState().getCompanyName());
            ResManager.getInstance().InsertResDetail(detailItem);

        }
        // The song row is checked separately, so it is inserted even when the detail row already
        // existed.
        if (ResManager.getInstance().getResIdWithSongId(mParam.recordDetailData.songId, DataItem.RESTYPE_SONG) == -1) {
            // 插入曲目信息表
            DataItem songInfo = new DataItem(mParam.recordDetailData.songId,
                    mParam.recordDetailData.songName, null, mParam.recordDetailData.singerName);
            ResManager.getInstance().InsertSongInfo(songInfo);
        }
        return resId;
    }

    /**
     * Runs two synchronous server requests in doInBackground, first message id E414 with the share
     * code and then D504 with the song id. Every outcome is reported by a posted message, since
     * onPostExecute is empty.
     */
    private void getRecordDetail() {
        final String code = mParam.key;
        AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object... params) {
                RequestParam param = new RequestParam();
                param.mMsgID = "E414";
                param.mRequestMap.put("sharecode", code);
                DataProxy dataProxy = DataProxy.getInstance();
                ResultPacket recvInfo = dataProxy.requestDataSync(param);
                if (recvInfo != null && recvInfo.mErrorCode == 0) {
                    String resName = recvInfo.mXmlInfo.getBodyAttribute("recordname");
                    String duration = recvInfo.mXmlInfo.getBodyAttribute("recordtime");
                    String recordScore = recvInfo.mXmlInfo.getBodyAttribute("recordscore");
                    String mixRecordFile = recvInfo.mXmlInfo.getBodyAttribute("mixrecordfile");
                    String recordFeaturesFile = recvInfo.mXmlInfo
                            .getBodyAttribute("recordfeaturesfile");
                    // -1 means no score. Example: "85.5" with record type "8" stays 85.5; "-3", or
                    // any score when the type is "0", becomes -1; NaN also becomes -1 because NaN
                    // >= 0 is false.
                    float score = -1;
                    if (recordScore != null && recordScore.length() > 0) {
                        score = Float.valueOf(recordScore);
                        if (!(score >= 0)
                                || RecordUtil.matchString(mParam.recordType, "0")) {// type为普通录音没有分数
                            score = -1;
                        }
                    }
                    // mResId and m_downloadFiles are written on this background thread and later
                    // read on the handler thread.
                    mResId = saveRecordDataToDB(resName, duration, score);
                    m_downloadFiles.clear();
                    // Nothing is downloaded without the mixed recording file; the features file is
                    // optional and added only when non-empty.
                    if (mixRecordFile != null && mixRecordFile.length() != 0) {
                        if (recordFeaturesFile != null && recordFeaturesFile.length() > 0) {
                            m_downloadFiles.put(4, recordFeaturesFile);
                        }
                        m_downloadFiles.put(6, mixRecordFile);
                        RequestParam songParam = new RequestParam();
                        songParam.mMsgID = "D504";
                        songParam.mRequestMap.put("songid", mParam.recordDetailData.songId);
                        recvInfo = dataProxy.requestDataSync(songParam);
                        // A failed second request still starts the download, just without slot 2.
                        if (recvInfo != null && recvInfo.mErrorCode == 0) {
                            String ercFile = recvInfo.mXmlInfo.getBodyAttribute("audiofeaturesfile");
                            if (ercFile != null && ercFile.length() > 0) {
                                m_downloadFiles.put(2, ercFile);
                            }
                            sendMsg(MSG_START_DOWNLOAD_WITH_SHARECODE, 0);
                        } else {
                            sendMsg(MSG_START_DOWNLOAD_WITH_SHARECODE, 0);
                        }
                    } else {
                        // Failures go through MSG_ERROR, so the listener runs on the handler's
                        // thread and the dialog shown by MSG_SHOW is hidden.
                        sendMsg(MSG_ERROR, 0);
                    }
                } else {
                    sendMsg(MSG_ERROR, 0);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        };
        asyncTask.execute();
    }

    /**
     * Each call returns a new listener, one per download request. TYPE_CONNECT is ignored, and a
     * pause is reported to the caller as a failure through MSG_HIDE.
     */
    private LoadEventHandler.IOnLoadListener getOnLoadListener() {
        LoadEventHandler.IOnLoadListener mOnLoadListener = new LoadEventHandler.IOnLoadListener() {
            @Override
            public void onLoadUpdate(LoadEventHandler.UpdateType type, LoadUnit.KeyData keyData, long curSize, long totalSize,
                    String msg) {
                if (type == LoadEventHandler.UpdateType.TYPE_CONNECT) {
                } else if (type == LoadEventHandler.UpdateType.TYPE_UPDATE) {
                    // Percent is computed in long before narrowing, e.g. 512 of 2048 bytes gives
                    // 25; a totalSize of 0 or less sends no update, avoiding division by zero.
                    if (totalSize > 0) {
                        sendMsg(MSG_UPDATE, (int) ((curSize * 100) / totalSize));
                    }
                } else if (type == LoadEventHandler.UpdateType.TYPE_PAUSE) {
                    sendMsg(MSG_HIDE, 0);
                } else if (type == LoadEventHandler.UpdateType.TYPE_ERROR) {
                    sendMsg(MSG_ERROR, 0);
                } else if (type == LoadEventHandler.UpdateType.TYPE_COMPLETE) {
                    sendMsg(MSG_FINISH, 100);
                }
            }
        };
        return mOnLoadListener;
    }

    /**
     * Does nothing if the handler is null. arg1 is set only for positive values; otherwise it
     * keeps the obtained message's default of 0.
     */
    private void sendMsg(int type, int curValue) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(type);
            if (curValue > 0) {
                msg.arg1 = curValue;
            }
            mHandler.sendMessage(msg);
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean returnValue = true;
            switch (msg.what) {
                case MSG_SHOW: {
                    EvLog.i(TAG, "show");
                    if (mDialog != null) {
                        if (!mDialog.isShow()) {
                            EvLog.i(TAG, "need to show");
                            mDialog.show();
                        }
                    }
                    break;
                }
                case MSG_UPDATE:
                    // Updates are dropped while the dialog is hidden. The percent text comes from
                    // a float, so 25 is shown as "25.0%".
                    if (mProgressView != null && mDialog != null && mDialog.isShow()) {
                        mProgressView.setProgress(msg.arg1 / 100f);
                        mPercentView.setText((float) msg.arg1 + "%");
                    }
                    break;
                // Reports failure before hiding, so the listener runs even if the dialog was never
                // shown.
                case MSG_ERROR:
                    if (mParam != null && mParam.listener != null) {
                        mParam.listener.onEvent(false);
                    }
                    if (mDialog != null) {
                        if (mDialog.isShow()) {
                            EvLog.i(TAG, "need to hide");
                            mDialog.hide();
                        }
                    }
                    break;
                case MSG_HIDE://手动暂停
                    if (mParam != null && mParam.listener != null) {
                        mParam.listener.onEvent(false);
                    }
                    EvLog.i(TAG, "hide");
                    if (mDialog != null) {
                        if (mDialog.isShow()) {
                            EvLog.i(TAG, "need to hide");
                            mDialog.hide();
                        }
                    }
                    break;
                case MSG_FINISH:
                    // The listener receives true and the dialog is hidden; the progress value
                    // carried in arg1 is not read here.
                    if (mParam != null && mParam.listener != null) {
                        mParam.listener.onEvent(true);
                    }
                    if (mDialog != null) {
                        if (mDialog.isShow()) {
                            EvLog.i(TAG, "need to hide");
                            mDialog.hide();
                        }
                    }
                    break;
                // Started here rather than in the AsyncTask so DownloadManager is called on the
                // handler's thread. Reads mParam.recordType, which saveRecordDataToDB may have
                // filled in.
                case MSG_START_DOWNLOAD_WITH_SHARECODE:
                    LoadParam.DownloadRecordParam param = new LoadParam.DownloadRecordParam();
                    param.key = mShareCodeId;
                    param.recordType = mParam.recordType;
                    param.prioLevel = 0;
                    param.listener = getOnLoadListener();
                    param.isRecordId = false;
                    param.files = m_downloadFiles;
                    DownloadManager.getInstance().downloadRecord(param);
                    break;
                default:
                    // Returning false passes unknown message codes on to the Handler's own
                    // handleMessage.
                    returnValue = false;
                    break;
            }
            return returnValue;
        }
    });

}
