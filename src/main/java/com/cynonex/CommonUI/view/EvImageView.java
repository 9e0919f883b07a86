/*
 * An ImageView that remembers the resource IDs of its foreground image and background and
 * reapplies them if drawing throws. The IDs come from the android:src and android:background XML
 * attributes or from later calls. The resource setters record an ID and then pass it through,
 * while the setDefault methods only change what a failed draw falls back to.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cynonex.EvFramework.util.EvLog;

public class EvImageView extends ImageView {

    private static final String  ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    private int                  mFgResId          = 0;
    private int                  mBgResId          = 0;

    public EvImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public EvImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EvImageView(Context context) {
        // Only the constructors taking attributes read them; this one leaves both IDs at 0 until a
        // setter runs.
        super(context);
    }

    private void init(Context context, AttributeSet attrs) {

        if (attrs != null) {

            // getAttributeResourceValue yields 0 when the attribute is absent or is not a resource
            // reference, and 0 passed back to the setters clears the image or background.
            mFgResId = attrs.getAttributeResourceValue(ANDROID_NAMESPACE, "src", 0);
            mBgResId = attrs.getAttributeResourceValue(ANDROID_NAMESPACE, "background", 0);
        }

    }

    public void setDefaultResId(int resId) {

        mFgResId = resId;
    }

    public void setDefaultBgResId(int resId) {

        mBgResId = resId;

    }

    @Override
    public void setImageResource(int resId) {
        mFgResId = resId;
        super.setImageResource(resId);
    }

    @Override
    public void setBackgroundResource(int resid) {
        mBgResId = resid;
        super.setBackgroundResource(resid);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        try {
            super.onDraw(canvas);

        }
        catch (Exception e) {
            EvLog.w("EvImageView",e.getMessage()); 
            // Going through the overrides records the same IDs again, so the fallback stays the
            // same for the next failure.
            setImageResource(mFgResId);
            setBackgroundResource(mBgResId);
        }
    }

}
