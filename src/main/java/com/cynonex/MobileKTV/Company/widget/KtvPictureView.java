/*
 * Loads one remote picture into a full-size image view with a centered progress bar underneath,
 * and retries failed loads a limited number of times. setPicUrl records the url as current,
 * recycles the old bitmap and passes a request to EvImageLoader. The callback ignores any result
 * whose url no longer matches mUrl, so only the newest request can set the image. The picture id
 * and info are held for callers and play no part in loading.
 */
package com.cynonex.MobileKTV.Company.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;

public class KtvPictureView extends FrameLayout {
    private Context mContext;

    private ImageView mFg;

    private Bitmap mFgBitmap;

    private ProgressBar mProgressBar;

    // 图片的唯一标示，可能是图片id
    private String mPicId;

    // 图片信息，可能是顶踩
    private String mPicInfo;

    public KtvPictureView(Context context) {
        super(context);
        init(context);

    }

    public KtvPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    private String mUrl;

    private int mRetryCount = 0;
    private static final int MAX_RETRY = 2;

    private void init(Context context) {
        mContext = context;

        mProgressBar = new ProgressBar(context);
        // The progress bar is added first, so the image view added next is drawn over it.
        addView(mProgressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mFg = new EvImageView(context);
        mFg.setAdjustViewBounds(true);
        addView(mFg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPicUrl(final String url) {
        mUrl = url;
        mProgressBar.setVisibility(View.VISIBLE);
        recycleBitmap();
        ImageLoadParam imageLoadParam = new ImageLoadParam();
        imageLoadParam.url = url;
        imageLoadParam.mResizeEnable = false;
        imageLoadParam.mRoundEnable = false;
        // exObject carries the url so the callback can tell which request a result belongs to.
        imageLoadParam.exObject = url;
        imageLoadParam.listener = new IOnImageLoadListener() {
            @Override
            public void onLoad(ImageLoadResult result) {
                if (result != null) {
                    if (result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                        if (TextUtils.equals(mUrl, (String) result.exObject)) {
                            mProgressBar.setVisibility(View.GONE);
                            mFgBitmap = result.bitmap;
                            mFg.setImageBitmap(mFgBitmap);
                        }
                    } else if (result.status == ImageLoadStatus.ImageLoadStatus_Fail
                            && TextUtils.equals(mUrl, (String) result.exObject)) {
                        // Success and new urls don't reset the counter; only resetRetryCount does.
                        // With MAX_RETRY 2: the first failure makes the count 1 and retries, the
                        // second makes it 2 and retries, and the third makes it 3 and stops with
                        // the progress bar still visible. That allows three attempts in total
                        // until the next reset, shared across urls.
                        mRetryCount++;
                        if (mRetryCount <= MAX_RETRY) {
                            // A zero-delay post runs the retry after the current callback returns,
                            // on the message loop of the thread running it, instead of starting a
                            // new request inside the callback.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // Checked again at run time so that a newer setPicUrl call
                                    // made in the meantime cancels this retry.
                                    if (TextUtils.equals(mUrl, url)) {
                                        setPicUrl(url);
                                    }
                                }
                            }, 0);
                        }
                    }
                }

            }
        };

        EvImageLoader.getInstance().DisplayImage(imageLoadParam);

    }

    public void setPicId(String id) {
        mPicId = id;
    }

    public void setPicInfo(String info) {
        mPicInfo = info;
    }

    public String getPicId() {
        return mPicId;
    }

    public String getPicInfo() {
        return mPicInfo;
    }

    public void resetRetryCount() {
        mRetryCount = 0;
    }

    /**
     * Clears the image before recycling so the view never draws a recycled bitmap. setPicUrl calls
     * this before every load.
     */
    public void recycleBitmap() {
        mFg.setImageBitmap(null);
        if (mFgBitmap != null) {
            mFgBitmap.recycle();
            mFgBitmap = null;
        }
    }
}
