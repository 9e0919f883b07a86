/*
 * Draws a logo bitmap and then a frame bitmap over it, and always measures itself at the frame
 * size. init reads every size and offset from dimension resources and decodes the frame once.
 * setKtvLogo swaps the logo and requests a redraw. onDraw decodes a default logo when none has
 * been set. One Matrix is shared by both draws, so it is reset before each one.
 */
package com.cynonex.MobileKTV.book.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.cynonex.MobileKTV.R;

/**
 * Ktv Logo View
 * 
 */
public class KtvLogoView extends View {
    /**
     * class name for debuging
     */
    private static final String TAG = KtvLogoView.class.getSimpleName();
    private static final boolean DEBUG = false;

    private Bitmap mFrame;

    private Bitmap mKtvLogo;

    private int mFrameWidth;
    private int mFrameHeight;

    private int mLogoWidth;
    private int mLogoHeight;

    private int mLogoXOffset;
    private int mLogoYOffset;

    private DrawFilter mDrawFilter;
    Matrix mMatrix;

    public KtvLogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public KtvLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KtvLogoView(Context context) {
        super(context);
        init(context);
    }

    public void setKtvLogo(Bitmap logo) {
        mKtvLogo = logo;
        // DENSITY_NONE stops density scaling, so the matrix scale alone sets the drawn size.
        mKtvLogo.setDensity(Bitmap.DENSITY_NONE);
        invalidate();
    }

    public void setKtvLogo(int resid) {
        mKtvLogo = BitmapFactory.decodeResource(getResources(), resid);
        invalidate();
    }

    private void init(Context context) {
        mFrameWidth = context.getResources().getDimensionPixelSize(R.dimen.KtvLogoView_FrameWidth);
        mFrameHeight = context.getResources().getDimensionPixelSize(R.dimen.KtvLogoView_FrameHeight);

        mLogoWidth = context.getResources().getDimensionPixelSize(R.dimen.KtvLogoView_LogoWidth);
        mLogoHeight = context.getResources().getDimensionPixelSize(R.dimen.KtvLogoView_LogoHeight);

        mLogoXOffset = context.getResources().getDimensionPixelOffset(R.dimen.KtvLogoView_LogoXOffset);
        mLogoYOffset = context.getResources().getDimensionPixelOffset(R.dimen.KtvLogoView_LogoYOffset);

        mFrame = BitmapFactory.decodeResource(getResources(), R.drawable.ktv_logo_pin_frame);
        // The flags are applied through setDrawFilter in onDraw. They add anti-aliasing and bitmap
        // filtering, which smooths the scaled and rotated edges.
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mMatrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDensity(Bitmap.DENSITY_NONE);
        canvas.setDrawFilter(mDrawFilter);

        // The default logo is decoded lazily and kept, so later draws reuse it until setKtvLogo
        // replaces it.
        if (mKtvLogo == null) {
            mKtvLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ktv_logo_default);
        }

        mMatrix.reset();
        // The scale fits the logo to mLogoWidth by mLogoHeight. For example, a 200 px wide source
        // with mLogoWidth 100 gets an x scale of 0.5.
        mMatrix.setScale(mLogoWidth / (float) mKtvLogo.getWidth(), mLogoHeight / (float) mKtvLogo.getHeight());
        // postRotate turns about the origin after scaling. The translate that follows then moves
        // the rotated logo to its offset.
        mMatrix.postRotate(getResources().getInteger(R.integer.KtvLogoView_LogoRotate));
        mMatrix.postTranslate(mLogoXOffset, mLogoYOffset);
        canvas.drawBitmap(mKtvLogo, mMatrix, null);

        // The frame is drawn second so it sits over the logo. It is scaled to the frame size and
        // placed at the origin.
        mMatrix.reset();
        mMatrix.setScale(mFrameWidth / (float) mFrame.getWidth(), mFrameHeight / (float) mFrame.getHeight());
        canvas.drawBitmap(mFrame, mMatrix, null);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so parent constraints never change this size.
        setMeasuredDimension(mFrameWidth, mFrameHeight);
    }
}
