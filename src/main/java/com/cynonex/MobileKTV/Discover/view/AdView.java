package com.cynonex.MobileKTV.Discover.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 发现页的城市广告图；记住当前显示的图片，翻走时由调用方取回并释放。
 */
public class AdView extends ImageView {

    private Bitmap mBitmap = null;

    public AdView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        super.setImageBitmap(bm);
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }
}
