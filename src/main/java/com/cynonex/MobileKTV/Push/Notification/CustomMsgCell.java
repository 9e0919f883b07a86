/*
 * Builds a message list cell from an inflated layout with a square or round icon, a title, a time,
 * a content text and an optional bottom area that holds a label and a row of icons. The base
 * cell's own icon, accessory and center labels are hidden, so only the custom view is shown.
 * Callers fill the cell with the setters, and the bottom area turns itself on when a label or icon
 * view is given. A read flag switches the title and content text between a grey and a dark colour.
 */
package com.cynonex.MobileKTV.Push.Notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.utils.EvStringUtil;

public class CustomMsgCell extends EvTableViewCell
{
    /**
     * Grey text is used for read messages and near-black text for unread ones, both opaque ARGB.
     */
    private static final int COLOR_READED = 0xFF969696;
    private static final int COLOR_UNREADED = 0xFF141414;
    
    
    private EvImageView mRectIconImage = null;
    private EvImageView mCircleIconImage = null;
    private TextView mMainLabel = null;
    private TextView mTimeLabel = null;
    private TextView mContentLabel = null;
    private LinearLayout mBottomLayout = null;
    private TextView mBottomLable = null;
    private LinearLayout mBottomIconsLayout = null;
    
    public CustomMsgCell(Context context)
    {
        super(context);
        init(context);
    }
    
    public CustomMsgCell(Context context, int reuseId)
    {
        super(context, reuseId);
        init(context);
    }

    
    private void init(Context context)
    {
        int elementPadding = (int) (5*EvUIKit.getScreenDensity());
        // The content margin is twice the 5dp element padding, and the cell's own padding is
        // zeroed so that it is not added on top of that margin.
        setContentMargin(new EvMargin(elementPadding*2));
        setPadding(0, 0, 0, 0);
        
        View view = LayoutInflater.from(context).inflate(R.layout.msg_cell_layout, null);
        mRectIconImage = (EvImageView)view.findViewById(R.id.icon_image_rect);
        mCircleIconImage = (EvImageView)view.findViewById(R.id.icon_image_circle);
        mMainLabel = (TextView)view.findViewById(R.id.main_Label);
        mTimeLabel = (TextView)view.findViewById(R.id.time_label);
        mContentLabel = (TextView)view.findViewById(R.id.content_label);
        mBottomLayout = (LinearLayout)view.findViewById(R.id.bottom_layout);
        // The icon row is looked up inside the bottom layout, so it shows only while mBottomLayout
        // is visible.
        mBottomIconsLayout = (LinearLayout)mBottomLayout.findViewById(R.id.bottom_icons_layout);
        mBottomLable = (TextView)view.findViewById(R.id.bottom_label);
        
        // Hides the base cell's standard views so they do not overlap the custom content view set
        // below.
        getIconView().setVisibility(View.GONE);
        getAccessoryView().setVisibility(View.GONE);
        getCenterMainLabel().setVisibility(View.GONE);
        getCenterSubLabel().setVisibility(View.GONE);
        
        setCustomContentView(view);
        setHighlightable(false);
    }
    
    public void setMainLabelText(String text)
    {
        mMainLabel.setText(text);
    }
    
    public void setTimeLabelText(String text)
    {
        mTimeLabel.setText(text);
    }
    
    public void setContentLabelText(String text)
    {
        mContentLabel.setText(text);
    }
    
    /**
     * Only one of the square and round icons is visible at a time. An id of zero or less, such as
     * the -1 from MsgUtil.getIconWithType for an unknown type, falls back to the default notice
     * icon.
     */
    public void setRectIconImage(int icon)
    {
        mRectIconImage.setVisibility(View.VISIBLE);
        mCircleIconImage.setVisibility(View.GONE);
        if(icon > 0)
        {
            mRectIconImage.setImageResource(icon);
        }
        else 
        {
            mRectIconImage.setImageResource(R.drawable.notice_icon_msg);
        }
    }
    
    /**
     * Shows the round icon and hides the square one, falling back to the default portrait for an
     * id of zero or less.
     */
    public void setCircleIconImage(int icon)
    {
        mRectIconImage.setVisibility(View.GONE);
        mCircleIconImage.setVisibility(View.VISIBLE);
        
        if(icon > 0)
        {
            mCircleIconImage.setImageResource(icon);
        }
        else 
        {
            mCircleIconImage.setImageResource(R.drawable.portrait_default);
        }
    }
    
    public ImageView getCircleIconImageView()
    {
        return mCircleIconImage;
    }
    
    /**
     * Empty text hides only the label and leaves the bottom layout as it was, so a reused cell
     * keeps showing its icon row.
     */
    public void setBottomLabelText(String text)
    {
        if(EvStringUtil.isEmpty(text))
        {
            mBottomLable.setVisibility(View.GONE);
        }
        else
        {
            setBottomLayoutVisible(true);
            mBottomLable.setVisibility(View.VISIBLE);
            mBottomLable.setText(text);
        }
    }
    
    public void setBottomLayoutVisible(boolean visible)
    {
        if(visible)
        {
            mBottomLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            mBottomLayout.setVisibility(View.GONE);
        }
    }   
    
    /**
     * Empties the icon row and hides it, but leaves the bottom layout and its label as they are.
     */
    public void clearBottomIconLayoutViews()
    {
        mBottomIconsLayout.removeAllViews();
        mBottomIconsLayout.setVisibility(View.GONE);
    }
    
    /**
     * Replaces any earlier content of the icon row with the given view. A null view hides the row
     * but keeps its old children.
     */
    public void setBottomIconLayoutViews(View view)
    {
        if(view != null)
        {
            mBottomIconsLayout.removeAllViews();
            mBottomIconsLayout.addView(view);
            mBottomIconsLayout.setVisibility(View.VISIBLE);
            setBottomLayoutVisible(true);
        }
        else
        {
            mBottomIconsLayout.setVisibility(View.GONE);
        }
    }
    
    public LinearLayout getBottomIconLayout()
    {
        return mBottomIconsLayout;
    }
    
    public void setReadedFlag(boolean readed)
    {
        if(readed)
        {
            mMainLabel.setTextColor(COLOR_READED);
            mContentLabel.setTextColor(COLOR_READED);
        }
        else 
        {
            mMainLabel.setTextColor(COLOR_UNREADED);
            mContentLabel.setTextColor(COLOR_UNREADED);
        }
    }
    
    /**
     * Only the string "1" counts as read. Null, empty and any other value mark the message as
     * unread.
     */
    public void setReadedFlag(String readFlag)
    {
        boolean flag = false;
        if(!EvStringUtil.isEmpty(readFlag))
        {
            if(EvStringUtil.isEqual(readFlag, "1", false))
            {
                flag = true;
            }
        }
        
        setReadedFlag(flag);
    }
}
