/*
 * Builds a horizontal row of a fixed number of square placeholder portrait icons and exposes them
 * so callers can swap in real images later. Sizes and margins are given in dp and turned into
 * pixels with the screen density.
 */
package com.cynonex.MobileKTV.Push.Notification;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.MobileKTV.R;

import java.util.ArrayList;
import java.util.List;

public class CustomIconsLayout extends LinearLayout
{
    public List<EvImageView> imageViews = null;
    private static final int DEFAULT_VIEW_SIZE = 26;//dp
    private static final int DEFAULT_MARGIN = 4;//dp
    /**
     * Shared by all instances and computed once, on the first construction, from the screen
     * density.
     */
    private static int margin = -1;
    
    private static final int DEFAULT_NUM_OF_ICON = 4;
    
    public CustomIconsLayout(Context context)
    {
        this(context, DEFAULT_NUM_OF_ICON);
    }

    public CustomIconsLayout(Context context, int numOfIcon)
    {
        super(context);
        // A count of zero or less falls back to four icons.
        if(numOfIcon <= 0)
        {
            init(context, DEFAULT_NUM_OF_ICON);
        }
        else 
        {
            init(context, numOfIcon);
        }
    }
    
    private void init(Context context, int numOfIcon)
    {
        setOrientation(LinearLayout.HORIZONTAL);
        if(margin <= 0)
        {
            margin = (int) (DEFAULT_MARGIN*EvUIKit.getScreenDensity());
        }
        
        imageViews = new ArrayList<EvImageView>();
        int viewWithAndHeight = (int) (DEFAULT_VIEW_SIZE*EvUIKit.getScreenDensity());
        for(int i = 0; i < numOfIcon; i++)
        {
            EvImageView iconView = new EvImageView(context);
            iconView.setImageResource(R.drawable.portrait_default);
            iconView.setAdjustViewBounds(true);
            LayoutParams layoutParams = new LayoutParams(viewWithAndHeight, viewWithAndHeight);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.topMargin = margin;
            layoutParams.bottomMargin = margin;
            // The outer edges get a double margin, so the row edges match the gap between two
            // neighbours. At density 2 the margin is 8px: the first icon gets 16px on its left,
            // and two adjacent icons are 16px apart. With one icon, both of its sides are doubled.
            layoutParams.leftMargin = margin + ((i == 0) ? margin : 0);
            layoutParams.rightMargin = margin + ((i == (numOfIcon-1)) ? margin : 0);
            imageViews.add(iconView);
            addView(iconView, layoutParams);
            
        }
        
    }
    
    
    public List<EvImageView> getIconViews()
    {
        return imageViews;
    }
}
