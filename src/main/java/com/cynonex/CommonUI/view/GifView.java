/*
 * Keeps GIF animation running only while the view is visible. Each setGif overload loads data
 * through the inherited loadGif and starts animating at once if the view is VISIBLE. Attaching to
 * a window restarts the animation and detaching stops it. Visibility changes of this view or an
 * ancestor stop or restart it. Every constructor reads an optional resource from the GifView
 * styleable and loads it immediately.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.cynonex.EvFramework.EvUIKit.view.EvGifView;
import com.cynonex.common.R;

import java.io.InputStream;

/**
 * 显示动态图的控件
 */

public class GifView extends EvGifView
{
    private static final String TAG   = GifView.class.getSimpleName();
    private static final boolean DEBUG = false;

    public GifView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public GifView(Context context)
    {
        super(context);
        init(context, null);
    }
    
    /**
     * 设置gif资源id
     * */
    public void setGif(int resId)
    {
        loadGif(resId);
        if (getVisibility() == VISIBLE)
        {
            startAnimating();
        }
    }
    
    /**
     * 设置gif inputstream
     * */
    public void setGif(InputStream is)
    {
        loadGif(is);
        if (getVisibility() == VISIBLE)
        {
            startAnimating();
        }
    }
    
    /**
     * 设置gif数据
     * */
    public void setGif(byte[] array)
    {
        loadGif(array);
        if (getVisibility() == VISIBLE)
        {
            startAnimating();
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE)
        {
            startAnimating();
        }

    }

    @Override
    protected void onDetachedFromWindow()
    {
        stopAnimating();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility)
    {
        // Acts only on a real change, so repeated calls with the same value do not restart the
        // animation; any value other than GONE or INVISIBLE starts it.
        if (getVisibility() != visibility)
        {
            super.setVisibility(visibility);
            if (visibility == View.GONE || visibility == View.INVISIBLE)
            {
                stopAnimating();
            }
            else
            {
                startAnimating();
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // Skips changes to this view itself, which setVisibility already handles; when an ancestor
        // becomes visible, animation resumes only if this view is itself VISIBLE, so a hidden
        // GifView stays stopped.
        if (changedView != this)
        {
            if (visibility == View.GONE || visibility == View.INVISIBLE)
            {
                stopAnimating();
            }
            else
            {
                if (getVisibility() == VISIBLE)
                {
                    startAnimating();
                }
            }
        }
    }

    private void init(Context context, AttributeSet attrs)
    {
        // Index 0 is the first GifView styleable attribute, and -1 as the default means no
        // resource was given, so nothing is loaded; with attrs null from the one-argument
        // constructor the default applies.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.GifView);
        int id = arr.getResourceId(0, -1);
        if (id != -1)
        {
            setGif(id);
        }
    }

}
