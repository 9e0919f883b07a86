/*
 * A looping view pager that tells a listener when a touch starts and ends: it passes true on a
 * down and false on an up or a cancel, from both the intercept path and the touch path, before
 * handing the event to the superclass. A down that no child takes reaches both methods, so the
 * listener can get the same value twice in a row and should treat repeats as harmless.
 */
package com.cynonex.MobileKTV.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cynonex.CommonUI.view.loopviewpager.LoopViewPager;
import com.cynonex.common.Interfaces.IOnEventListener;

/**
 * 可回调按下/抬起触屏事件的循环ViewPager
 */
public class CustomViewPager extends LoopViewPager
{
    /** ViewPager 触屏事件 */
    private IOnEventListener mOnCustomTouchListener = null;

    /**
     * 自定义ViewPager
     */
    public CustomViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    /**
     * 自定义ViewPager
     */
    public CustomViewPager(Context context)
    {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean ret = false;

        // With no pages the event is neither reported nor passed to the superclass; returning
        // false lets it go elsewhere.
        if (getChildCount() == 0)
            return ret;

        // The raw action is compared, so moves and secondary-pointer events fall to default and
        // are not reported.
        int action = ev.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                if (mOnCustomTouchListener != null)
                {
                    mOnCustomTouchListener.onEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOnCustomTouchListener != null)
                {
                    mOnCustomTouchListener.onEvent(false);
                }
                break;
            default:
                break;
        }

        ret = super.onInterceptTouchEvent(ev);

        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {

        boolean ret = false;

        // Same empty-pager rule as in interception: no callback and no handling by the superclass.
        if (getChildCount() == 0)
            return ret;

        int action = ev.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                if (mOnCustomTouchListener != null)
                {
                    mOnCustomTouchListener.onEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOnCustomTouchListener != null)
                {
                    mOnCustomTouchListener.onEvent(false);
                }
                break;
            default:
                break;
        }

        // The result depends only on the superclass; the callback above never changes whether the
        // event is consumed.
        ret = super.onTouchEvent(ev);

        return ret;
    }

    /**
     * 设置触屏事件监听回调
     * 
     * @param onCustomTouchListener ViewPager 触屏事件监听
     */
    public void setOnCustomTouchListener(IOnEventListener onCustomTouchListener)
    {
        // A null listener turns reporting off, since every callback site checks for null.
        this.mOnCustomTouchListener = onCustomTouchListener;
    }
}
