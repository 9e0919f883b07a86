/*
 * Lays out an item row by hand, with an image on the left and two single-line texts stacked to its
 * right, the image and the text block each centred vertically. The image takes half the width left
 * after padding and a fixed gap. onMeasure sizes all three children and the row, and onLayout
 * places them from those measured sizes, so it relies on onMeasure having run first. init builds
 * the children in code and sets the gaps from screen density.
 */
package com.cynonex.MobileKTV.Discover.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.MobileKTV.R;

/**
 * 活动首页的活动条目
 */
public class ActivityItemView extends ViewGroup {
    private ImageView mImageView = null;

    private TextView mMainText = null;
    private TextView mSecondText = null;

    /**
     * Horizontal gap in pixels between the image and the text column, set to 12dp rounded in init.
     * It is subtracted before the remaining width is halved for the image.
     */
    private int mPaddingBetweenImageAndText = 0;
    private int mPaddingBetweenTexts = 0;

    /**
     * Last bitmap handed to setImageBitmap, returned by getImageBitmap.
     */
    private Bitmap mBitmap = null;

    public ActivityItemView(Context context) {
        super(context);
        init();
    }

    public ActivityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActivityItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setImageBitmap(Bitmap bmp) {
        mBitmap = bmp;
        mImageView.setImageBitmap(bmp);
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    public void setMainText(String text) {
        mMainText.setText(text);
    }

    public void setSecondText(String text) {
        mSecondText.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // When the width is unlimited, the screen width in pixels is used instead, so the
        // half-width image still gets a finite size.
        int width = widthMode != MeasureSpec.UNSPECIFIED ? widthSize : getResources()
                .getDisplayMetrics().widthPixels;

        // Example: width 720, no padding and density 2 give a 24px gap. imageWidth is then
        // (720-24)/2 = 348 and imageHeight is 348*2/5 = 139, a 5:2 image.
        int imageWidth = (width - getPaddingLeft() - getPaddingRight() - mPaddingBetweenImageAndText) / 2;
        imageWidth = imageWidth >= 0 ? imageWidth : 0;
        int imageHeight = imageWidth * 2 / 5;

        mImageView.measure(
                MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));

        // The text column gets whatever the image and the gap leave, 348 in the example. It is
        // clamped at zero and passed as AT_MOST, so short texts report their own narrower width.
        final int textSpace = width - getPaddingLeft() - getPaddingRight() - imageWidth
                - mPaddingBetweenImageAndText;
        final int textSpaceMeasureSpec = MeasureSpec.makeMeasureSpec(textSpace > 0 ? textSpace : 0, MeasureSpec.AT_MOST);
        final int textHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        mMainText.measure(textSpaceMeasureSpec, textHeightMeasureSpec);
        final int mainHeight = mMainText.getMeasuredHeight();

        mSecondText.measure(textSpaceMeasureSpec, textHeightMeasureSpec);
        final int secondHeight = mSecondText.getMeasuredHeight();

        width = widthMode != MeasureSpec.UNSPECIFIED ? widthSize : width;
        // The row height is the taller of the image and the two texts plus their gap, with the
        // vertical padding added on top.
        int height = Math.max(imageHeight, mainHeight + secondHeight + mPaddingBetweenTexts)
                + getPaddingTop() + getPaddingBottom();

        final int measureWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        final int measureHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // l is the left edge in the parent's coordinates, while child layout takes this view's own
        // coordinates, so the image starts at the left padding rather than at l.
        int imageLeft = getPaddingLeft();
        // Centred within the whole measured height, so the top and bottom padding keep it centred
        // only when they are equal. For example, a 139-high row with a 139-high image gives a top
        // of 0.
        int imageTop = (getMeasuredHeight() - mImageView.getMeasuredHeight()) / 2;
        int imageRight = imageLeft + mImageView.getMeasuredWidth();
        int imageBottom = imageTop + mImageView.getMeasuredHeight();
        mImageView.layout(imageLeft, imageTop, imageRight, imageBottom);

        int textLeft = imageRight + mPaddingBetweenImageAndText;
        // Both texts are centred as one block. If each measures 40 with no gap in a 139-high row,
        // the main text starts at (139-80)/2 = 29 and the second text at 69.
        int mainTextTop = (getMeasuredHeight() - mMainText.getMeasuredHeight() - mSecondText.getMeasuredHeight()
                - mPaddingBetweenTexts) / 2;
        int mainTextRight = textLeft + mMainText.getMeasuredWidth();
        int mainTextBottom = mainTextTop + mMainText.getMeasuredHeight();
        mMainText.layout(textLeft, mainTextTop, mainTextRight, mainTextBottom);

        int secondTextTop = mainTextBottom + mPaddingBetweenTexts;
        int secondTextRight = textLeft + mSecondText.getMeasuredWidth();
        int secondTextBottom = secondTextTop + mSecondText.getMeasuredHeight();
        mSecondText.layout(textLeft, secondTextTop, secondTextRight, secondTextBottom);
    }

    private void init() {
        // 12dp rounded to whole pixels. The gap between the texts is zero dp, so the two texts
        // touch.
        mPaddingBetweenImageAndText = Math.round(12 * getResources().getDisplayMetrics().density);
        mPaddingBetweenTexts = Math.round(0 * getResources().getDisplayMetrics().density);

        // Create views
        mImageView = new EvImageView(getContext());
        mImageView.setPadding(0, 0, 0, 0);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The red background shows wherever no bitmap covers the view, such as before a bitmap has
        // been set.
        mImageView.setBackgroundColor(Color.RED);

        mMainText = new TextView(getContext());
        mMainText.setSingleLine(true);
        mMainText.setEllipsize(TextUtils.TruncateAt.END);
        mMainText.setTextAppearance(getContext(),
                R.style.home_page_activity_item_main_textAppearance);
        // Initial text, shown until setMainText replaces it; the second text below works the same
        // way with setSecondText.
        mMainText.setText("Main Text 主文本1214546464454");

        mSecondText = new TextView(getContext());
        mSecondText.setSingleLine(true);
        mSecondText.setEllipsize(TextUtils.TruncateAt.END);
        mSecondText.setTextAppearance(getContext(),
                R.style.home_page_activity_item_second_textAppearance);
        mSecondText.setText("Second Text 次文本 fwefwegwegweg");

        // Add to layout
        addView(mImageView);
        // Children are added without layout params, because their sizes and positions come only
        // from onMeasure and onLayout, not from any params.
        addView(mMainText);
        addView(mSecondText);
    }
}
