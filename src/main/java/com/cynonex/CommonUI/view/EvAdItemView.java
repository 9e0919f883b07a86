/*
 * An image view that stretches its picture to fill its bounds and carries three caller-set strings
 * (name, ID, URL), which it only stores and returns without reading them itself; each stays null
 * until its setter runs.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带有图片名的ImageView，主要用于广告展示，需要一个图片名字进行标识
 * 
 */
public class EvAdItemView extends EvImageView {

    private String mImageName   = null;
    private String mImageID     = null;
    private String mImageUrl    = null;

    public EvAdItemView(Context context) {
        super(context);

        // FIT_XY scales the drawable on each axis separately to the view's bounds, so the aspect
        // ratio is not kept; each constructor repeats it because each calls a different superclass
        // constructor.
        setScaleType( ImageView.ScaleType.FIT_XY );
    }

    public EvAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setScaleType( ImageView.ScaleType.FIT_XY );
    }

    public EvAdItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setScaleType( ImageView.ScaleType.FIT_XY );
    }

    /**
     * 设置图片名
     * 
     * @param name 图片名
     */
    public void setImageName(String name) {
        mImageName = name;
    }

    public void setImageID(String imageID) {
        mImageID = imageID;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageName() {
        return mImageName;
    }

    public String getImageID() {
        return mImageID;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
