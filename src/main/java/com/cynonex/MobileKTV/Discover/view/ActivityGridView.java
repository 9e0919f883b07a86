/*
 * Inflates a grid cell layout holding an image, a caption and a cover view, and lets callers fill
 * the image and the caption. An optional fixed image height is written into the image's layout
 * params during construction.
 */
package com.cynonex.MobileKTV.Discover.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.MobileKTV.R;

/**
 * 活动界面中的 Grid Item View
 */
public class ActivityGridView extends RelativeLayout {
    private EvImageView mImageView = null;
    private TextView mTextView = null;
    private View mCoverView = null;

    private Bitmap mBitmap = null;
    /**
     * Must be assigned before init runs, because init reads it only once. Zero or below leaves the
     * inflated layout's image height unchanged.
     */
    private int mImageHeight = -1; // not change image height if <= 0

    public ActivityGridView(Context context) {
        super(context);
        init(context);
    }

    public ActivityGridView(Context context, int imageHeight) {
        super(context);

        mImageHeight = imageHeight;

        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.home_activity_grid_view, this);

        mImageView = (EvImageView) findViewById(R.id.activity_image);
        mTextView = (TextView) findViewById(R.id.activity_text);
        mCoverView = findViewById(R.id.activity_cover_view);

        if (mImageHeight > 0) {
            LayoutParams imageLp = (LayoutParams) mImageView.getLayoutParams();
            imageLp.height = mImageHeight;
        }
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setActivityImage(Bitmap bmp) {
        // Kept so getImageBitmap returns the last bitmap passed here rather than reading it back
        // from the view; it stays null until the first call.
        mBitmap = bmp;
        mImageView.setImageBitmap(bmp);
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    public void setActivityText(String title) {
        mTextView.setText(title);
    }
}
