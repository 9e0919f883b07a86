/*
 * Shows a centered progress spinner until EvImageLoader delivers a bitmap. It then removes the
 * spinner and shows the image filling the view. mCurrentUrl holds the latest requested URL. Each
 * callback and delayed retry checks its own URL against it and returns early on a mismatch, so
 * late results for an earlier URL are dropped. A failed load is retried after one second, up to
 * MAX_RETRY times.
 */
package com.cynonex.MobileKTV.book.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cynonex.common.net.download.EvImageLoader;

public class PictureView extends FrameLayout {

    private final static int MAX_RETRY = 2;
    /**
     * This count is shared by every URL loaded into this view and is never reset.
     */
    private int mRetryCount = 0;
    private ImageView mFg;
    private ProgressBar mProgressBar;
    private Context mContext;
    private String mCurrentUrl;

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PictureView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mProgressBar = new ProgressBar(context);

        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        param.gravity = Gravity.CENTER;
        addView(mProgressBar, param);

        mFg = new ImageView(context);
        mFg.setAdjustViewBounds(true);
        addView(mFg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * 根据url显示图片
     * <p>
     * set picture's url address and download/show the pic
     * </p>
     * 
     * @param url
     * <p>
     *            picture's url address
     *            </p>
     */
    public void setPicUrl(final String url) {

        // It is recorded before the request, so the callbacks built below compare against this
        // URL.
        mCurrentUrl = url;
        EvImageLoader.LoaderData data = new EvImageLoader.LoaderData();
        data.url = url;
        data.mResizeEnable = false;// 取消图片emgDefault大小裁剪
        data.mRoundEnable = false;
        data.event = new EvImageLoader.IImageLoaderEvent() {
            @Override
            public void onData(Bitmap b, Object param) {
                if (!TextUtils.equals(url, mCurrentUrl)) {
                    return;
                }
                removeView(mProgressBar);
                mFg.setImageBitmap(b);
            }

            @Override
            public void onData(int arg0, Object arg1) {
                if (!TextUtils.equals(url, mCurrentUrl)) {
                    return;
                }
                // Worked example: the first failure makes the count 1 and the second makes it 2,
                // and each of these retries. The third makes it 3, which is over 2, so it stops.
                // That allows at most two retries.
                mRetryCount++;
                if (mRetryCount > MAX_RETRY) {
                    return;
                }

                // 因为图片加载失败, 过一段时间重试
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The check runs again because setPicUrl may have been called with another
                        // URL during the 1000 ms wait.
                        if (!TextUtils.equals(url, mCurrentUrl)) {
                            return;
                        }
                        setPicUrl(url);
                    }
                }, 1000);

            }
        };

        EvImageLoader.getInstance().DisplayImage(data);
    }
}
