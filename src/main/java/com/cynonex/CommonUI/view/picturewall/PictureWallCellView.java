/*
 * Displays one wall item as a cropped image, set from a default drawable or loaded from a URL,
 * with room for extra views on top. PictureWall sets the owner and location on each bind. A click
 * first notifies the owner's cell click listener with that location, then any listener set through
 * setOnClickListener.
 */
package com.cynonex.CommonUI.view.picturewall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cynonex.common.net.download.EvImageLoader;

public class PictureWallCellView extends FrameLayout {

    private ImageView mBg;

    private int mRowIndex;
    private int mColIndex;

    private PictureWall mOwner;

    private View.OnClickListener mOnClickListener;

    private String mImageUrl;

    private int mPosition;

    private Drawable mDefaultDrawable;

    public PictureWallCellView(Context context) {
        super(context);
        init(context);
    }


    private void init(Context context) {
        setClickable(true);

        // The real listener is installed on the superclass, and the override below only stores the
        // caller's listener, so both the wall callback and the caller's callback run on each
        // click.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOwner != null && mOwner.mCellViewClickListener != null) {
                    mOwner.mCellViewClickListener.onCellViewClick(mOwner, PictureWallCellView.this, mPosition, mRowIndex, mColIndex);
                }
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(PictureWallCellView.this);
                }
            }
        });

        mBg = new ImageView(context);
        mBg.setAdjustViewBounds(true);
        mBg.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // CENTER_CROP with MATCH_PARENT fills the whole cell, cropping the image to the cell's
        // aspect.
        addView(mBg, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    void setOwner(PictureWall owner) {
        mOwner = owner;
    }

    void setLocation(int position, int row, int col) {
        mPosition = position;
        mRowIndex = row;
        mColIndex = col;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    public void setDefaultImageDrawable(Drawable defaultDrawable) {
        mDefaultDrawable = defaultDrawable;
        mBg.setImageDrawable(defaultDrawable);
    }

    public void setImageUrl(String url) {

        mImageUrl = url;
        EvImageLoader.LoaderData ld = new EvImageLoader.LoaderData();
        ld.exObject = mImageUrl;
        ld.event = new EvImageLoader.IImageLoaderEvent() {
            @Override
            public void onData(int id, Object exparam) {

            }

            @Override
            public void onData(Bitmap bm, Object exparam) {
                // Compared with the latest URL, so a bitmap for an earlier URL that arrives after
                // the view was rebound is dropped.
                if (mImageUrl != null && mImageUrl.equals(exparam)) {
                    mBg.setImageBitmap(bm);
                }
            }
        };
        ld.mRoundEnable = false;
        ld.mResizeEnable = false;
        ld.url = mImageUrl;

        ld.mUsingCacheEnable = true;

        EvImageLoader.getInstance(getContext()).DisplayImage(ld);
    }

    public void recycle() {
        // With no default drawable set, this clears the image.
        mBg.setImageDrawable(mDefaultDrawable);
    }

    public void setCustomerView(View v) {
        // Added after mBg, so it is drawn over the image.
        addView(v, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

}
