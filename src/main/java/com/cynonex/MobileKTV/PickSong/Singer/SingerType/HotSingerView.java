/*
 * Shows one hot singer as a fixed-size image over a centred name label inflated from
 * view_hot_singer. The image comes either from a resource id, or from a URL through EvImageLoader
 * with a fallback resource and rounding enabled. A successfully loaded bitmap is kept in mBitmap,
 * so refreshView shows it again without a new load until destoryView recycles it. setItem with a
 * URL does nothing unless setDefaultPicID was called first with a non-zero id.
 */
package com.cynonex.MobileKTV.PickSong.Singer.SingerType;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.PickSong.Singer.SingerUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;

/** 热门歌手控件 */
public class HotSingerView extends LinearLayout {
    private EvImageView mImageView = null;
    private TextView mTextView = null;

    /**
     * Only stored and returned here. Callers use it to identify which singer a clicked tile stands
     * for.
     */
    private String mItemID = null;

    /**
     * 默认图标的resID
     */
    private int mDefaultImageID = 0;

    /**
     * 图片URL
     */
    private String mImageUrl = null;

    /**
     * Last bitmap delivered by a successful load. loadImage reuses it while it is not recycled,
     * and destoryView recycles it and clears it.
     */
    private Bitmap mBitmap = null;

    public HotSingerView(Context context) {
        super(context);
        initView();
    }

    public HotSingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflates into this layout, so the findViewById calls below find the inflated children.
        View.inflate(getContext(), R.layout.view_hot_singer, this);

        mImageView = (EvImageView) findViewById(R.id.picImage);
        // 自适应大小
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setAdjustViewBounds(true);
        // 这里可以直接固定大小啦
        ((LayoutParams) mImageView.getLayoutParams()).width = SingerUtil.getHotSingerSize();;
        ((LayoutParams) mImageView.getLayoutParams()).height = SingerUtil.getHotSingerSize();;

        mTextView = (TextView) findViewById(R.id.nameText);
        mTextView.setGravity(Gravity.CENTER);
        ((LayoutParams) mTextView.getLayoutParams()).height = SingerUtil.getHotSingerNameViewSize();
    }

    /**
     * 获取Item的ID号
     *
     * @return ID号
     */
    public String getItemID() {
        return mItemID;
    }

    public String getItemName() {
        return mTextView.getText().toString();
    }

    /**
     * 设置Item的ID号
     *
     * @param id ID号
     */
    public void setItemID(String id) {
        mItemID = id;
    }

    /**
     * 设置默认的图片ID
     */
    public void setDefaultPicID(int picID) {
        mDefaultImageID = picID;
    }

    public void setItem(String picUrl, String text) {
        // A zero default id means setDefaultPicID was never called. The whole call is then
        // skipped: neither text nor image changes.
        if (mDefaultImageID == 0) {
            EvLog.w("没有设置默认图片");
        } else {
            if (text != null) {
                mTextView.setText(text);
            } else {
                // A null name hides the label instead of showing empty text.
                mTextView.setVisibility(INVISIBLE);
            }

            mImageUrl = picUrl;
            loadImage();
        }
    }

    private void loadImage() {
        // Reuses the cached bitmap when it is still valid. Otherwise a new load is started.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            EvLog.i("HotSingerView", "loadImage from mBitmap");
            mImageView.setImageBitmap(mBitmap);
        } else {
            EvLog.i("HotSingerView", "loadImage from net");
            // Drops any recycled bitmap so it can never be shown again.
            mBitmap = null;
            ImageLoadParam imageLoadParam = new ImageLoadParam();
            imageLoadParam.url = mImageUrl;
            // The loader gets the default resource so it has an image to fall back on if the URL
            // fails.
            imageLoadParam.resId = mDefaultImageID;
            imageLoadParam.mRoundEnable = true;
            imageLoadParam.listener = new IOnImageLoadListener() {
                @Override
                public void onLoad(ImageLoadResult recvObject) {
                    // A null result is ignored and the current image stays.
                    if (recvObject != null) {
                        ImageLoadStatus result = recvObject.status;
                        if (result != ImageLoadStatus.ImageLoadStatus_Success) {
                            // Any status other than success shows the fallback resource id
                            // returned in the result.
                            mImageView.setImageResource(recvObject.defaultResId);
                        } else {
                            // Cached so a later refreshView can redisplay it without reloading.
                            mBitmap = recvObject.bitmap;
                            mImageView.setImageBitmap(recvObject.bitmap);
                        }
                    }
                }
            };
            EvImageLoader.getInstance().DisplayImage(imageLoadParam);
        }
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * 设置Item参数
     *
     * @param rID  指向的资源ID
     * @param text 需要显示的文字
     */
    public void setItem(int rID, String text) {
        if (text != null) {
            mTextView.setText(text);
        } else {
            mTextView.setVisibility(INVISIBLE);
        }

        // Shows the resource directly: no loader is involved, and mBitmap and mImageUrl are left
        // unchanged.
        mImageView.setImageResource(rID);
    }

    public void refreshView() {
        // Hidden tiles are skipped, so unfilled slots in a pager row never start a load.
        if (getVisibility() == VISIBLE) {
            loadImage();
        }
    }

    public void destoryView() {
        EvLog.i("HotSingerView", "destory view");
        // The image view is cleared before the bitmap is recycled, so it never tries to draw a
        // recycled bitmap.
        mImageView.setImageResource(0);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }
}
