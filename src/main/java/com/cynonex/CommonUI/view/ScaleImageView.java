/*
 * An image view whose height follows its measured width at a fixed ratio, taken from XML
 * attributes or from setWeight. When either weight is zero or negative it measures like a plain
 * ImageView.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cynonex.common.R;

/**
 * 按宽高比例（widthWeight:heightWeight）定高的图片视图，宽度由父视图给出
 */
public class ScaleImageView extends ImageView {
    private int mWidthWeight = 0;
    private int mHeightWeight = 0;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleImageView);
        mWidthWeight = a.getInt(R.styleable.ScaleImageView_widthWeight, 0);
        mHeightWeight = a.getInt(R.styleable.ScaleImageView_heightWeight, 0);
        a.recycle();
    }

    public void setWeight(int widthWeight, int heightWeight) {
        mWidthWeight = widthWeight;
        mHeightWeight = heightWeight;
        // A new ratio changes the height, so measurement has to run again.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the normal ImageView measure, and only the height is replaced,
        // using integer arithmetic. For example, width 300 with weights 4:3 gives 300*3/4 = 225.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mWidthWeight > 0 && mHeightWeight > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, width * mHeightWeight / mWidthWeight);
        }
    }
}
