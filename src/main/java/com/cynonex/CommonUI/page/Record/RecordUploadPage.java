/*
 * Shows one recorded item's name, duration and score, and uploads it by resource id while
 * reporting progress on the page. onCreate fills the views from a RecordUploadPageParam and wires
 * the retry button. onResume hands the upload to UploadManager with mOnLoadListener, whose
 * callbacks update the percent text and progress bar, close the page on completion and reveal the
 * retry button on error. mResId is shared state: each start records the id that onDestroy later
 * passes to UploadManager to pause that upload.
 */
package com.cynonex.CommonUI.page.Record;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvProgressView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.LoadEventHandler;
import com.cynonex.common.Load.LoadParam;
import com.cynonex.common.Load.LoadUnit;
import com.cynonex.common.Load.UploadManager;
import com.cynonex.common.R;

public class RecordUploadPage extends AppPage
{
    private static final String TAG = RecordUploadPage.class.getSimpleName();

    /**
     * Set only when onCreate receives a RecordUploadPageParam; onResume and the retry handler read
     * resId from it.
     */
    private RecordUploadPageParam mRecordUploadPageParam = null;

    private TextView mRecordName = null;

    private TextView mRecordDuration = null;

    private TextView mRecordScore = null;

    private TextView mUploadStatus = null;

    private EvProgressView mProgressView = null;

    private Button mRetryToUpload = null;

    /**
     * Taken from the owner controller in onCreate and used by the load listener to build the
     * localized percent string.
     */
    private Context mContext = null;
    /**
     * Id of the most recently started upload, so stopUploadRecord pauses that same record; stays 0
     * until the first start.
     */
    private int mResId = 0;

    @Override
    protected String getTitleText()
    {
        return EvResourceManager.getContext().getString(R.string.record_upload_page_title);
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        super.onCreate(param);
        // Any other param type leaves every view field null and only logs an error.
        if (param != null && param instanceof RecordUploadPageParam)
        {
            mContext = getOwnerController();
            m_topView.getRightButton().setVisibility(View.GONE);
            setBottomViewVisible(false);
            setContentView(R.layout.record_upload_page);

            mRecordUploadPageParam = (RecordUploadPageParam) param;

            mRecordName = (TextView) findViewById(R.id.resname);
            mRecordName.setText(mRecordUploadPageParam.recordName);

            mRecordDuration = (TextView) findViewById(R.id.duration);
            mRecordDuration.setText(formatSeconds(mRecordUploadPageParam.recordDuration));

            mRecordScore = (TextView) findViewById(R.id.score);
            // The score is shown only when it is non-negative and recordType is not the string
            // "0"; a null recordType passes this test. For example 87.456 displays as "87.46",
            // while -1 or type "0" shows "不详".
            if (mRecordUploadPageParam.recordScore >= 0.0f && !matchString(mRecordUploadPageParam.recordType, "0"))
            {
                mRecordScore.setText(String.format("%.2f", mRecordUploadPageParam.recordScore));
            }
            else
            {
                mRecordScore.setText("不详");
            }

            mUploadStatus = (TextView) findViewById(R.id.load_status_view);
            mUploadStatus.setText(R.string.record_upload_page_uploading);

            mProgressView = (EvProgressView) findViewById(R.id.progressView);

            mRetryToUpload = (Button) findViewById(R.id.retry_to_upload);
            mRetryToUpload.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Hides the button before retrying; if UploadManager returns no load unit, the
                    // button comes back labelled with the failure text.
                    mRetryToUpload.setVisibility(View.INVISIBLE);
                    mUploadStatus.setText(R.string.record_upload_page_uploading);
                    if (!startUploadRecord(mRecordUploadPageParam.resId))
                    {
                        mRetryToUpload.setVisibility(View.VISIBLE);
                        mRetryToUpload.setText(R.string.record_upload_page_upload_failed);
                    }
                }
            });
        }
        else
        {
            EvLog.e(TAG, "param == null, or param is not an instanceof RecordUploadPageParam");
        }
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason lastPauseReason)
    {
        super.onResume(lastPauseReason);
        // Runs on every resume, not only the first, so each return to the page submits the record
        // to UploadManager again; the result is ignored here, unlike in the retry handler.
        startUploadRecord(mRecordUploadPageParam.resId);
    }

    @Override
    protected void onPause(EvPageBase.PauseReason curPauseReason)
    {
        super.onPause(curPauseReason);
    }

    @Override
    protected void onDestroy()
    {
        // Pauses the upload for the id recorded by the last startUploadRecord call before the base
        // teardown runs.
        stopUploadRecord();
        super.onDestroy();
    }

    private String getRemarkOfLocalRecord(int resId)
    {
        return ResManager.getInstance().getRecordRemark(resId);
    }

    /**
     * Builds an UploadParam from the id, the remark stored locally for it and this page's
     * listener. Returns true only when UploadManager hands back a LoadUnit; false means the upload
     * was not started.
     */
    private boolean startUploadRecord(int resId)
    {
        mResId = resId;
        LoadParam.UploadParam param = new LoadParam.UploadParam();
        param.resId = resId;
        param.remark = getRemarkOfLocalRecord(resId);
        param.prioLevel = 0;
        param.listener = mOnLoadListener;

        LoadUnit loadUnit = UploadManager.getInstance().upload(param);
        return (loadUnit != null);
    }

    private boolean stopUploadRecord()
    {
        return UploadManager.getInstance().pauseUploadRecord(mResId);
    }

    /**
     * Seconds under a minute render as "N秒", otherwise as whole minutes plus the remainder, e.g.
     * 125 gives "2分5秒" and 60 gives "1分0秒".
     */
    private String formatSeconds(int second)
    {
        if (second < 60)
            return second + "秒";
        else
            return second / 60 + "分" + second % 60 + "秒";
    }

    /**
     * Null-safe equality: two nulls match, a single null never does.
     */
    private boolean matchString(String str1, String str2)
    {
        if ((str1 == null && str2 == null) || (str1 != null && str2 != null && str1.equals(str2)))
            return true;
        return false;
    }

    private LoadEventHandler.IOnLoadListener mOnLoadListener = new LoadEventHandler.IOnLoadListener()
    {
        @Override
        public void onLoadUpdate(LoadEventHandler.UpdateType updateType, LoadUnit.KeyData keyData, long curSize,
                long totalSize, String remark)
        {
            if (updateType == LoadEventHandler.UpdateType.TYPE_UPDATE)
            {
                // Guards the division below, which would throw ArithmeticException on a zero
                // total; the views stay unchanged.
                if (totalSize == 0)
                {
                    EvLog.w(TAG, "totalsize = 0!!!");
                }
                else
                {
                    // The product is computed in long before the cast, so large byte counts don't
                    // overflow int; e.g. 512 of 2048 gives 25, shown as 25 percent and a bar
                    // fraction of 0.25.
                    int percent = (int) (100 * curSize / totalSize);
                    mUploadStatus.setText(mContext.getResources().getString(R.string.record_upload_page_upload_percent,
                            percent));
                    
                    mProgressView.setProgress(percent / 100f);
                }
            }
            else if (updateType == LoadEventHandler.UpdateType.TYPE_COMPLETE)
            {
                // Finishes the page after a completed upload only while it still has an owner
                // controller.
                if (getOwnerController() != null)
                {
                    finish();
                }
            }
            else if (updateType == LoadEventHandler.UpdateType.TYPE_ERROR)
            {
                mUploadStatus.setText(R.string.record_upload_page_upload_failed);
                // The retry button reappears here; its click handler starts the upload again.
                mRetryToUpload.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * recordDuration is in seconds, and a negative recordScore displays as unknown.
     */
    public static class RecordUploadPageParam extends AppPage.AppPageParam
    {
        public int resId = -1;
        public String recordName = null;
        public int recordDuration = 0;
        public float recordScore = 0;
        public String recordType = null;

        public RecordUploadPageParam(int pageBaseKey_)
        {
            super(pageBaseKey_);
        }
    }
}
