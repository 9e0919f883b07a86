/*
 * Shows one emoticon as a tappable image with a name label and a zoom-in button, and decodes the
 * image file in the background through an EmoticonLoadTask. Setting a file path cancels any
 * running decode, recycles the held bitmap and starts a new task. The shared listener then stores
 * the decoded bitmap and shows it, or shows the default drawable when the result is null.
 * destoryView releases the task and the bitmap when the page is discarded.
 */
package com.cynonex.MobileKTV.activity.EmoticonView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.os.AsyncTaskCompat;

public class EmoticonSinglePager extends RelativeLayout {
    private EvImageView mImageButton = null;
    private TextView mNameView = null;
    private EvImageView mZoomInButton= null;

    private String mFilePath = null;
    private int mDefaultImageID = 0;
    private Bitmap mBitmap = null;
    private EmoticonLoadTask mLoadImageTask = null;

    public EmoticonSinglePager(Context context,
                               AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public EmoticonSinglePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmoticonSinglePager(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates the layout into this view and caches its three child views. Every setter below
     * relies on these lookups, which is why each constructor calls this method.
     */
    private void init(Context context) {
        inflate(context, R.layout.emoticon_single_view_item, this);
        mImageButton = (EvImageView) findViewById(R.id.thumb);
        mNameView = (TextView) findViewById(R.id.name);
        mZoomInButton = (EvImageView) findViewById(R.id.larger_show);
    }

    public void setName(String name) {
        mNameView.setText(name);
    }

    public void setZoomInBtnClickListener(OnClickListener listener) {
        mZoomInButton.setOnClickListener(listener);
    }

    public void setImageClickListener(OnClickListener listener) {
        mImageButton.setOnClickListener(listener);
    }

    public void setImageFilePath(String filePath) {
        cancelLoadTask();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // Detaches the old bitmap from the image view before recycling it, so the view is not
            // left drawing a recycled bitmap.
            mImageButton.setImageResource(0);
            mBitmap.recycle();
        }
        mBitmap = null;

        mFilePath = filePath;
        loadImage();
    }

    public void setDefaultPicID(int picID) {
        mDefaultImageID = picID;
    }

    /**
     * Reuses the held bitmap while it is still alive. Otherwise it drops any previous task and
     * starts a new decode of mFilePath, whose result arrives in mDecodeFileListener.
     */
    private void loadImage() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            EvLog.i("EmoticonSinglePager", "loadImage from mBitmap");
            if (mBitmap == null) {
                mImageButton.setImageResource(mDefaultImageID);
            } else {
                mImageButton.setImageBitmap(mBitmap);
            }
        } else {
            cancelLoadTask();
            // cancelLoadTask has just set the field to null, so checkTask builds a new task for
            // this start.
            checkTask();
            mLoadImageTask.start(mFilePath);
        }
    }


    private void checkTask() {
        if (mLoadImageTask == null) {
            mLoadImageTask = new EmoticonLoadTask(mDecodeFileListener);
        }
    }

    /**
     * Interrupts the task only while it reports RUNNING. A pending or finished task is simply
     * dropped by clearing the field.
     */
    private void cancelLoadTask() {
        if (mLoadImageTask != null && mLoadImageTask.getStatus() == AsyncTaskCompat.Status.RUNNING) {
            mLoadImageTask.cancel(true);
        }

        mLoadImageTask = null;
    }

    /**
     * Receives the decode result. A null bitmap falls back to mDefaultImageID, so setDefaultPicID
     * has to be called before the decode finishes for the fallback to take effect.
     */
    private final EmoticonLoadTask.IOnDecodeFinishListener mDecodeFileListener = new EmoticonLoadTask.IOnDecodeFinishListener() {
        @Override
        public void onResult(Bitmap bitmap, String filePath) {
            mBitmap = bitmap;

            if (mBitmap == null) {
                mImageButton.setImageResource(mDefaultImageID);
            } else {
                mImageButton.setImageBitmap(mBitmap);
            }
        }
    };

    /**
     * Called when the page is removed. It stops the decode and clears both image views, then
     * recycles the bitmap and forgets it.
     */
    public void destoryView() {
        EvLog.i("EmoticonSinglePager", "destory view");
        cancelLoadTask();
        mImageButton.setImageResource(0);
        mImageButton.setImageBitmap(null);
        mZoomInButton.setImageResource(0);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }

        mBitmap = null;
    }

}
