/*
 * Shows a compound accessory inflated from custom_accessory_view: either a stacked up and down
 * text pair or a single right-hand text, plus an optional right icon. setText, setUpText and
 * setDownText reveal the stacked texts and hide the right text. setRightText hides the stacked
 * texts and the icon and shows the right text alone, so whichever of these is called last decides
 * which mode is visible.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.common.R;

/**
 * 自定义容器View
 * 
 */
public class CustomAccessoryView extends LinearLayout
{
    /**
     * Opaque orange in ARGB form: alpha FF, red FF, green 80, blue 00.
     */
    private static final int COLOR_ORANGE = 0xFFFF8000;

    /**
     * The constructor applies these colors to the three text views once; the color setters below
     * write these fields.
     */
    private int upViewTextColor = COLOR_ORANGE;
    private int downViewTextColor = Color.DKGRAY;
    private int rightViewTextColor = COLOR_ORANGE;

    private TextView upView = null;
    private TextView downView = null;
    private TextView rightView = null;
    private ImageView rightIconView = null;

    /**
     * Inflates the layout into this view and looks up each child by id; every method below assumes
     * these lookups found their views.
     */
    public CustomAccessoryView(Context context)
    {
        super(context);

        View.inflate(context, R.layout.custom_accessory_view, this);
        upView = (TextView) findViewById(R.id.custom_accessory_up);
        upView.setTextColor(upViewTextColor);
        downView = (TextView) findViewById(R.id.custom_accessory_down);
        downView.setTextColor(downViewTextColor);
        rightView = (TextView) findViewById(R.id.custom_accessory_right);
        rightView.setTextColor(rightViewTextColor);
        rightIconView = (ImageView) findViewById(R.id.custom_accessory_right_image);
    }

    /**
     * Convenience constructor that goes straight into the stacked-text mode.
     */
    public CustomAccessoryView(Context context, String up, String down)
    {
        this(context);
        setText(up, down);
    }

    /**
     * The up line is always shown; a null down string hides the lower line instead of showing it
     * empty.
     */
    public void setText(String up, String down)
    {
        upView.setVisibility(View.VISIBLE);
        downView.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.GONE);
        upView.setText(up);
        if(down == null){
            downView.setVisibility(View.GONE);
        }
        else{
            downView.setVisibility(View.VISIBLE);
            downView.setText(down);
        }
        
    }

    /**
     * Unlike setText, this leaves the down view's visibility as it was.
     */
    public void setUpText(String up){
        upView.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.GONE);
        upView.setText(up);
    }
    
    public void setDownText(String down){
        downView.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.GONE);
        downView.setText(down);
    }

    public void showRightIcon(boolean bShow)
    {
        if (bShow)
        {
            rightIconView.setVisibility(View.VISIBLE);
        }
        else
        {
            rightIconView.setVisibility(View.GONE);
        }
    }
    
    /**
     * A null drawable is ignored and the current image is kept.
     */
    public void setRightIcon(Drawable drawable){
        if(drawable != null){
            rightIconView.setImageDrawable(drawable);
        }
    }
    
    public void setRightIconClickListener(View.OnClickListener listener){
        rightIconView.setOnClickListener(listener);
    }

    public void setRightText(String text)
    {
        upView.setVisibility(View.GONE);
        downView.setVisibility(View.GONE);
        rightIconView.setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(text);
    }

    public void setUpViewTextColor(int color)
    {
        upViewTextColor = color;
    }

    public void setDownViewTextColor(int color)
    {
        downViewTextColor = color;
    }
    
    public void setRightViewTextColor(int color){
        rightViewTextColor = color;
    }

    /**
     * The tag is set on the icon view, so a listener set through setRightIconClickListener can
     * read it from the view it receives.
     */
    public void setViewTag(Object tag)
    {
        rightIconView.setTag(tag);
    }
}
