package com.cynonex.MobileKTV.Discover.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 高度等于宽度的图片（达人头像）。
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
