/*
 * Shows one recording's name, duration and score and uploads it through the RecordUploadManager
 * singleton, reflecting progress, failure and success on screen. onCreate must receive a
 * RecordUploadPageParam; it binds the views and sets mPageEnable, and each onResume then starts an
 * upload of param.resId. The upload callback updates the progress text and bar, reveals a retry
 * button on error, and on completion records success and posts MSG_UPLOAD_COMPLETE so the handler
 * toasts and closes the page. onDestroy cancels the upload, drops pending messages, clears
 * mPageEnable and reports the success flag to the caller's onFinishListener.
 */
package com.cynonex.MobileKTV.Record;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvProgressView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.LoadEventHandler;
import com.cynonex.common.Load.LoadUnit;
import com.cynonex.common.Load.RecordUpload.RecordUploadManager;

/**
 * 上传录音页面
 */
public class RecordUploadPage extends AppPage {
    private final static String TAG = RecordUploadPage.class.getSimpleName();

    private Context mContext = null;
    /**
     * Every load callback and the completion handler test this flag, so results arriving after
     * onDestroy no longer touch the views or call finish.
     */
    private boolean mPageEnable = false;    //当前Page是否有效，只在onCreate()之后，onDestroy() 之前生效

    private TextView mRecordName;
    private TextView mRecordDuration;
    private TextView mRecordScore;

    private EvProgressView mProgressView;
    private TextView mUploadStatus;     //变换状态使用
    private Button mRetryToUpload;      //重新上传

    private RecordUploadPageParam mRecordUploadPageParam;
    /**
     * Copied from the param in onCreate; onDestroy cancels the upload by this id.
     */
    private int mResId;

    /**
     * Set only when an upload reports completion; onDestroy hands it to onFinishListener so the
     * caller learns whether the upload succeeded.
     */
    private boolean mUploadSuccess = false;

    private static final int MSG_UPLOAD_COMPLETE    = 99;

    /**
     * Reports progress, completion and errors the same way as the callback built in startUpload,
     * but keyed on LoadEventHandler update types; startUpload registers its own IOnLoadListener,
     * not this one.
     */
    private LoadEventHandler.IOnLoadListener mOnLoadListener = new LoadEventHandler.IOnLoadListener() {

        @Override
        public void onLoadUpdate(LoadEventHandler.UpdateType type, LoadUnit.KeyData keyData, long curSize, long totalSize, String path) {
            if (mPageEnable) {
                if (type == LoadEventHandler.UpdateType.TYPE_UPDATE) {

                    if (totalSize == 0) {
                        EvLog.w(TAG, "totalsize = 0!!!");
                        return;
                    }
                    // The product is taken in long before dividing, so small sizes keep their
                    // precision; e.g. curSize 512 of totalSize 2048 gives 25, shown as 25% with
                    // the bar at 0.25.
                    int percent = (int) (100 * curSize / totalSize);

                    mUploadStatus.setText(mContext.getResources().getString(R.string.record_upload_page_upload_percent, percent));
                    mProgressView.setProgress((float) percent / 100.0f);

                } else if (type == LoadEventHandler.UpdateType.TYPE_COMPLETE) {

                    mUploadSuccess = true;
                    mHandler.sendEmptyMessage(MSG_UPLOAD_COMPLETE);

                } else if (type == LoadEventHandler.UpdateType.TYPE_ERROR) {

                    mUploadStatus.setText(R.string.record_upload_page_upload_failed);
                    mRetryToUpload.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Built in a field initializer, so it runs on the thread that creates the page; completion is
     * routed through it so the toast and finish happen there rather than inside the load callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_UPLOAD_COMPLETE) {
                EvToast.show(mContext, "上传成功！", EvToast.LENGTH_SHORT);
                EvLog.i(TAG, "complete!");
                // The toast still shows after the page is gone, but finish is only called while
                // the page is live.
                if (mPageEnable) {
                    finish();
                }
            }
            return false;
        }
    });

    @Override
    protected String getTitleText() {
        return getString(R.string.record_upload_page_title);
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        // Any other param leaves the page unbound: no views are looked up and mPageEnable stays
        // false.
        if (param != null && param instanceof RecordUploadPageParam) {

            mPageEnable = true;
            // The owning controller serves as the Context for toasts and string resources.
            mContext = getOwnerController();

            m_topView.getRightButton().setVisibility(View.GONE);
            setBottomViewVisible(false);

            setContentView(R.layout.record_upload_page);

            mRecordUploadPageParam = (RecordUploadPageParam) param;
            mResId = mRecordUploadPageParam.resId;

            mRecordName = (TextView) findViewById(R.id.resname);
            mRecordName.setText(mRecordUploadPageParam.recordName);

            mRecordDuration = (TextView) findViewById(R.id.duration);
            mRecordDuration.setText(formatSeconds(mRecordUploadPageParam.recordDuration));

            mRecordScore = (TextView) findViewById(R.id.score);
            // A score is shown only when it is non-negative and the record type is not "0"; e.g.
            // 87.456 shows as "87.46", while -1 or type "0" shows "不详".
            if (mRecordUploadPageParam.recordScore >= 0 && !matchString(mRecordUploadPageParam.recordType
                    , "0")) {
                mRecordScore.setText(String.format("%.2f", mRecordUploadPageParam.recordScore));
            } else {
                mRecordScore.setText("不详");
            }

            mUploadStatus = (TextView) findViewById(R.id.load_status_view);

            mUploadStatus.setText(R.string.record_upload_page_uploading);
            mProgressView = (EvProgressView) findViewById(R.id.progressView);

            mRetryToUpload = (Button) findViewById(R.id.retry_to_upload);
            mRetryToUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the failure UI before restarting the same resId, so a second error
                    // shows the button again.
                    mRetryToUpload.setVisibility(View.INVISIBLE);
                    mUploadStatus.setText(R.string.record_upload_page_uploading);
                    startUpload(mRecordUploadPageParam.resId);
                }
            });

        } else {
            EvLog.e(TAG, "param == null, or param is not an instanceof RecordUploadPageParam");
        }
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        // Runs on every resume, not only the first, so returning to the page starts the upload
        // again.
        startUpload(mRecordUploadPageParam.resId);
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {

        // Cancelling first, then removing pending completion messages and clearing the flag, keeps
        // late results from reaching finish or the views; only then is the listener told the
        // outcome.
        stopUploadRecord();

        if (mHandler != null) {
            mHandler.removeMessages(MSG_UPLOAD_COMPLETE);
        }

        mPageEnable = false;

        if (mRecordUploadPageParam != null && mRecordUploadPageParam.onFinishListener != null) {
            mRecordUploadPageParam.onFinishListener.onEvent(mUploadSuccess);
        }

        super.onDestroy();
    }

    /**
     * 获取本地录音的评论
     * @param resId
     * @return
     */
    private String getRemarkOfLocalRecord(int resId) {

        // Looks up the remark that ResManager stores for this resource id.
        return ResManager.getInstance().getRecordRemark(resId);
    }

    /**
     * 开始上传
     */
    private void startUpload(int resId) {

        RecordUploadManager.getInstance().upload(resId, new IOnLoadListener() {
            @Override
            public void onLoad(BaseLoadResult result) {

                if (mPageEnable) {
                    if (result.status == LoadStatus.LoadStatus_Loading) {

                        // A zero totalSize is only logged, which avoids dividing by zero.
                        if (result.totalSize == 0) {
                            EvLog.w(TAG, "totalsize = 0!!!");
                        } else {
                            int percent = (int) (100 * result.curSize / result.totalSize);

                            mUploadStatus.setText(mContext.getResources().getString(R.string.record_upload_page_upload_percent, percent));
                            mProgressView.setProgress((float) percent / 100.0f);
                        }
                    } else if (result.status == LoadStatus.LoadStatus_Complete) {

                        mUploadSuccess = true;
                        mHandler.sendEmptyMessage(MSG_UPLOAD_COMPLETE);

                    } else if (result.status == LoadStatus.LoadStatus_Error) {

                        mUploadStatus.setText(R.string.record_upload_page_upload_failed);
                        mRetryToUpload.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 停止上传
     */
    private boolean stopUploadRecord() {

        // Uses mResId captured in onCreate rather than the param, and the return value is always
        // true.
        RecordUploadManager.getInstance().cancelUpload(mResId);

        return true;
    }

    /**
     * 时间格式化
     * @param time
     * @return
     */
    private String formatSeconds(int time) {

        String str = "";

        // Splits into whole minutes and leftover seconds: 75 gives "1分15秒", 45 gives "45秒".
        if (time < 60) {
            str += time + "秒";
        } else {
            str += time / 60 + "分" + time % 60 + "秒";
        }

        return str;
    }

    /**
     * 字符串比较
     * @param str1
     * @param str2
     * @return
     */
    private boolean matchString(String str1, String str2) {

        // Null-safe equality: two nulls match, one null never matches, otherwise String.equals
        // decides.
        if (str1 == null && str2 == null) {
            return true;
        }

        if (str1 != null && str2 != null && str1.equals(str2)) {
            return true;
        }

        return  false;
    }

    /**
     * 录音上传Page参数
     */
    public static class RecordUploadPageParam extends AppPage.AppPageParam {

        /**
         * Defaults apply to any field the caller leaves unset; an unset score of 0.0f is shown as
         * "0.00" unless the type is "0".
         */
        public int resId                                = -1;           // 录音ID
        public int recordDuration                       = 0;            // 录音时长
        public float recordScore                        = 0.0f;         // 得分
        public String recordName                        = null;         // 录音名称
        public String recordType                        = null;         // 录音类型
        public IOnEventListener onFinishListener        = null;         // onFinish property

        public RecordUploadPageParam(int tabIndex) {
            super(tabIndex);
        }
    }
}
