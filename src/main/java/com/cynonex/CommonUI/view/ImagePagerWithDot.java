/*
 * Builds image pages for the inherited dot-indicator pager. Each addImagePage overload turns a
 * resource id or drawable into a page view and passes it to addPage. The page is either an
 * EvButton whose background is the image, or a container holding an EvImageView with CENTER_INSIDE
 * scaling plus an optional background. A resource id of 0 is rejected, silently in the
 * one-argument form and with a warning log in the others, and a null drawable is ignored. Click
 * listeners are attached later by page index through getPage.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvHorizontalPagerWithDot;
import com.cynonex.EvFramework.util.EvLog;

/**
 * 具备对应圆点数量的ImagePager
 * */
public class ImagePagerWithDot extends EvHorizontalPagerWithDot
{
    
    public ImagePagerWithDot(Context context)
    {
        super(context);
    }
    
    public ImagePagerWithDot(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public ImagePagerWithDot(Context context,
            AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    /**
     * 添加一个图片，图片作为背景显示。如果需要自定义图片的缩放， 可以使用{@link #addImagePage(int, boolean)} 或者 {@link #addImagePage(int, boolean, int)} 接口设置使用 usingImageView=true。
     * */
    public void addImagePage(int d)
    {
        // 0 is never a valid resource id, so it is skipped without any log.
        if (d != 0)
        {
            addImagePage(getContext().getResources().getDrawable(d));
        }
    }

    /**
     * 添加一个图片，图片直接顺序显示
     * */
    public void addImagePage(Drawable d)
    {
        if (d != null)
        {
            // A background drawable is stretched to the button's bounds, so the image can be
            // distorted; the ImageView forms keep its proportions.
            EvButton btn = new EvButton(getContext());
            btn.setBackgroundDrawable(d);

            addPage(btn);
        }
    }

    /**
     * 添加一个图片
     * 
     * @param usingImageView
     *            是否使用imageview来显示图片，用于需要自己控制 图片的scaletype的情况
     * */
    public void addImagePage(int d, boolean usingImageView)
    {
        if (d == 0)
        {
            EvLog.w("ImagePagerWithDot", "resid error");
        }
        else if (usingImageView)
        {
            addImageViewPage(getContext().getResources().getDrawable(d));
        }
        else
        {
            addImagePage(getContext().getResources().getDrawable(d));
        }
    }

    /**
     * Like addImagePage(int, boolean), but in ImageView mode the page background is filled with
     * bgColor; in background mode bgColor is ignored.
     */
    public void addImagePage(int d, boolean usingImageView, int bgColor)
    {
        if (d == 0)
        {
            EvLog.w("ImagePagerWithDot", "resid error");
        }
        else if (usingImageView)
        {
            addImageViewPage(getContext().getResources().getDrawable(d),
                             true,
                             bgColor);
        }
        else
        {
            addImagePage(getContext().getResources().getDrawable(d));
        }
    }
    
    /**
     * ImageView模式，在imagepager内嵌一个imageview，而不是直接设置backgrounddrawable，方便自定义scaletype以及其他自定义属性。
     * */
    private void addImageViewPage(Drawable d)
    {
        addImageViewPage(d, false, 0);
    }

    /**
     * 在imagepager内嵌一个imageview，而不是直接设置backgrounddrawable，方便自定义其他属性。
     * 
     * @param fillBgWithColorEnable
     *            是否用颜色填充背景
     * @param bgColor
     *            背景颜色
     * */
    private void addImageViewPage(Drawable d,
            boolean fillBgWithColorEnable,
            int bgColor)
    {
        if (d != null)
        {
            EvImageView img = new EvImageView(getContext());
            img.setImageDrawable(d);
            // CENTER_INSIDE scales the image down uniformly only when it is larger than the page,
            // and otherwise leaves it at its own size, centred.
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            LinearLayout parent = new LinearLayout(getContext());
            parent.setGravity(Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                                          ViewGroup.LayoutParams.FILL_PARENT);
            parent.addView(img, params);

            // Without the flag the container gets no background, so the area around the image is
            // transparent.
            if (fillBgWithColorEnable)
            {
                parent.setBackgroundColor(bgColor);
            }

            // Both the image and its container fill the page, so the image is centred within the
            // whole page rather than within a wrap-content box.
            addPage(parent,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                               ViewGroup.LayoutParams.FILL_PARENT));
        }
    }

    /**
     * 添加一个图片，可以设置前景图片（即图片本身）和背景图片（一般用于设置背景颜色）
     * */
    public void addImagePage(int imgRes, int backgroundRes)
    {
        // Unlike the other forms, the image here is wrap-content and centred by a RelativeLayout
        // rule instead of filling the page.
        if (imgRes != 0)
        {
            EvImageView img = new EvImageView(getContext());
            img.setImageResource(imgRes);
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            RelativeLayout parent = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                 ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            parent.addView(img, params);

            // A value of 0 means no background, so the container stays transparent.
            if (backgroundRes != 0)
            {
                parent.setBackgroundResource(backgroundRes);
            }

            addPage(parent,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                               ViewGroup.LayoutParams.FILL_PARENT));
        }
        else
        {
            EvLog.w("ImagePagerWithDot", "resid error");
        }
    }

    /**
     * 设置指定page下的OnClickListener
     * */
    public void setOnImagePageClickListener(int i, View.OnClickListener ls)
    {
        // The listener goes on the page container (the button or layout given to addPage), not on
        // the inner image view, and i must be a valid index for getPage.
        getPage(i).setOnClickListener(ls);
    }
}
