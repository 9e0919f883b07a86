package com.cynonex.MobileKTV.book.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cynonex.common.net.download.EvImageLoader;

public class KtvPictureView extends FrameLayout {

    private final static int MAX_RETRY = 2;
    private int mRetryCount = 0;
    private ImageView mFg;
    private ProgressBar mProgressBar;
    private Context mContext;
    private String mPicId;
    private String mPicInfo;

    public KtvPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KtvPictureView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // The spinner is added first so the image view, added later, draws above it.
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

        EvImageLoader.LoaderData data = new EvImageLoader.LoaderData();
        data.url = url;
        data.mResizeEnable = false;// 取消图片emgDefault大小裁剪
        data.mRoundEnable = false;
        data.event = new EvImageLoader.IImageLoaderEvent() {
            @Override
            public void onData(Bitmap b, Object param) {
                // The progress bar is removed once, on the first successful load, and is not
                // re-added for later urls.
                removeView(mProgressBar);
                mFg.setImageBitmap(b);
            }

            @Override
            public void onData(int arg0, Object arg1) {
                // The retry count is never reset, so after two failed retries in the life of this
                // view, later loads through this view also get no retries.
                mRetryCount++;
                // With MAX_RETRY 2 the first failure and the second each schedule one retry; the
                // third failure stops.
                if (mRetryCount > MAX_RETRY) {
                    return;
                }

                // 因为图片加载失败, 过一段时间重试
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setPicUrl(url);
                    }
                }, 1000);

            }
        };

        EvImageLoader.getInstance().DisplayImage(data);
    }

    /**
     * 设置图片名
     * <p>
     * set picture's name of showing pic in imageview
     * </p>
     * 
     * @param id
     * <p>
     *            picture's name
     *            </p>
     */
    public void setPicId(String id) {
        mPicId = id;
    }

    public void setPicInfo(String info) {
        mPicInfo = info;
    }

    /**
     * 获取图片名
     * <p>
     * get picture's name
     * </p>
     * 
     * @return
     * <p>
     *         the name of showing pic in imageview
     *         </p>
     *         <p>
     *         Null if none
     *         </p>
     */
    public String getPicId() {
        return mPicId;
    }

    public String getPicInfo() {
        return mPicInfo;
    }

}
