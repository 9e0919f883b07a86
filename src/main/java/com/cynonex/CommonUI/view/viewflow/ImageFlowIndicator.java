/*
 * Draws one small bitmap per view of the attached ViewFlow in a horizontal row, then draws a
 * separate "active" bitmap on top that slides along the row as the ViewFlow scrolls. initView
 * loads the two bitmaps, either from the layout's styled attributes or as solid-colour defaults,
 * and records their largest width and height so every slot has the same size. setViewFlow supplies
 * the view count, onScrolled supplies the horizontal offset, and both only trigger a redraw.
 * onMeasure sizes the view to fit the row plus padding unless the parent fixes the size.
 */
package com.cynonex.CommonUI.view.viewflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cynonex.common.R;

/**
 *
 * 图片实现的 滚动指示 控件
 */
public class ImageFlowIndicator extends View implements  FlowIndicator {

    //默认 宽度和高度
    private final static int DEFAULT_HEIGHT = 4;
    /**
     * Size of the fallback bitmaps built by getBitmapWithColor: 16 pixels wide and 4 high.
     */
    private final static int DEFAULT_WITH = 16;

    //已选中 和 未选中 的 像素图
    private Bitmap mActiveBitmap;
    private Bitmap mInactiveBitmap;

    //已选中和 未选中 中，最大的宽度和高度
    private int mMaxBitmapHeight;
    /**
     * Each slot is mMaxBitmapWidth wide and mMaxBitmapHeight high, so a smaller bitmap is centred
     * in its slot and both bitmaps line up.
     */
    private int mMaxBitmapWidth;

    private ViewFlow mViewFlow;
    /**
     * Last horizontal scroll offset of the ViewFlow, in pixels; onDraw turns it into the active
     * bitmap's position.
     */
    private int mScrollH;
    //指示图之间的间距
    private float mSpacing = 4 ;
    //画笔
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageFlowIndicator(Context context)
    {
        super(context);
        initView(context, null);
    }

    public ImageFlowIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs);
    }

    public ImageFlowIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Left empty: the active position comes from the scroll offset in onScrolled, not from the
     * switch callback.
     */
    @Override
    public void onSwitched(View view, int position){

    }

    @Override
    public void onDataSetChanged() {
        // 数据集发生改变时重新布局
        requestLayout();
    }

    /**
     * @param viewFlow
     */
    @Override
    public void setViewFlow(ViewFlow viewFlow)
    {
        mViewFlow = viewFlow;
        // Only a redraw is asked for; the slot count is read from the ViewFlow at draw time.
        invalidate();
    }

    /**
     * @param h
     * @param v
     * @param oldh
     * @param oldv
     */
    @Override
    public void onScrolled(int h, int v, int oldh, int oldv)
    {
        // Only the horizontal offset is kept; the vertical and old values are ignored.
        mScrollH = h;
        invalidate();
    }

    /**
     *
     * @param context
     * @param attrs
     */
    private void initView(Context context, AttributeSet attrs)
    {
        //设置默认图片
        mInactiveBitmap = getBitmapWithColor(Color.GREEN);
        // The defaults are set before the attributes are read, so a missing attribute leaves a
        // green inactive bar and a red active bar.
        mActiveBitmap = getBitmapWithColor(Color.RED);

        if(attrs!=null )
        {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageFlowIndicator);

            // 下标 0：未选中图片，1：选中图片
            int inactiveRseId= ta.getResourceId(0, -1);
            int activeResId = ta.getResourceId(1, -1);

            if(inactiveRseId != -1){
                mInactiveBitmap = BitmapFactory.decodeResource(context.getResources(), inactiveRseId);
            }

            if(activeResId != -1 )
            {
                mActiveBitmap = BitmapFactory.decodeResource(context.getResources(), activeResId);
            }

            ta.recycle();
        }

        // Computed only after both bitmaps are final, because measuring and drawing rely on these
        // maxima.
        mMaxBitmapHeight = Math.max(mInactiveBitmap.getHeight(), mActiveBitmap.getHeight());
        mMaxBitmapWidth = Math.max(mInactiveBitmap.getWidth(), mActiveBitmap.getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int count = 0;
        if(null != mViewFlow)
        {
            count = mViewFlow.getViewsCount();
        }

        // With no ViewFlow attached, or a ViewFlow without views, nothing is drawn.
        if(count == 0)
        {
            return;
        }

        // 画未选中
        int bitmapW = mInactiveBitmap.getWidth();
        int bitmapH = mInactiveBitmap.getHeight();

        // Centre offset inside the slot, e.g. max width 16 and bitmap width 12 gives 2 pixels past
        // the left padding.
        int leftX = getPaddingLeft() + (mMaxBitmapWidth - bitmapW) / 2;
        for(int iLoop=0; iLoop<count; iLoop++)
        {
            int topY = getPaddingTop() + (mMaxBitmapHeight - bitmapH) / 2;
            canvas.drawBitmap(mInactiveBitmap, leftX , topY, mPaint);
            // Each step advances by the widest bitmap plus the spacing, so every slot keeps the
            // same centring offset.
            leftX += mMaxBitmapWidth + mSpacing;
        }

        // 画选中
        leftX = getPaddingLeft() + (mMaxBitmapWidth - mActiveBitmap.getWidth()) / 2;

        // Kept as a float so a partial scroll moves the active bitmap smoothly between slots.
        float dx = leftX;
        int width = mViewFlow == null ? 0 : mViewFlow.getWidth();
        if(width != 0)
        {
            // One ViewFlow width of scroll equals one slot step. With width 480, mScrollH 960, max
            // width 16 and spacing 4, dx grows by 960/480*20 = 40, which puts the active bitmap
            // over the third slot.
            dx += ((float)mScrollH) / width * (mMaxBitmapWidth + mSpacing);
        }
        canvas.drawBitmap(mActiveBitmap, dx, getPaddingTop() + (mMaxBitmapHeight - mActiveBitmap.getHeight()) / 2, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec)
    {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if( specMode == MeasureSpec.EXACTLY )
        {
            result = specSize;
        }
        else
        {
            int count = 0;
            if(null != mViewFlow)
            {
                count = mViewFlow.getViewsCount();
            }

            if(count == 0)
            {
                result = getPaddingLeft() + getPaddingRight();
            }
            else
            {
                // For 3 views, no padding, spacing 4 and max width 16: 2*4 + 3*16 + 1 = 57 pixels.
                // The float total is truncated to int.
                result = (int) (getPaddingLeft() + getPaddingRight() + (count - 1) * mSpacing + count * mMaxBitmapWidth + 1);
            }
            if( specMode == MeasureSpec.AT_MOST )
            {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if( specMode == MeasureSpec.EXACTLY )
        {
            result = specSize;
        }
        else
        {
            // Height is one slot plus the vertical padding and one extra pixel. AT_MOST clamps it
            // to the parent's limit, and EXACTLY takes the given size.
            result = getPaddingTop() + getPaddingBottom() + mMaxBitmapHeight + 1;
            if( specMode == MeasureSpec.AT_MOST )
            {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * 根据颜色 获取 位图
     * @param color
     * @return
     */
    private Bitmap getBitmapWithColor(int color){

        // 16*4 = 64 pixels, one colour value for each.
        int COLOR_SIZE = DEFAULT_HEIGHT*DEFAULT_WITH;
        int[] colors = new int[COLOR_SIZE];

        for(int iLoop=0;iLoop < colors.length;iLoop++){
            colors[iLoop] = color;
        }
        Bitmap.Config newConf = Bitmap.Config.ARGB_8888;
        // The colour array is read row by row with a stride equal to the width, producing an
        // opaque bar of a single colour.
        return Bitmap.createBitmap(colors, DEFAULT_WITH, DEFAULT_HEIGHT, newConf);
    }
}
