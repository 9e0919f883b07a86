/*
 * Builds a popup menu with a phone-number title and a single dial cell by wrapping a
 * CustomMenuView created once in the constructor. setPhoneNumber stores the number and rewrites
 * the title. Tapping the cell strips separators from the stored number, starts an activity for a
 * tel: URI and then hides the menu. show and hide only forward to the wrapped view, so
 * setPhoneNumber should run before show for the cell to dial the number in the title.
 */
package com.cynonex.MobileKTV.Company.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.View;

import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.CustomMenuView;

import java.util.ArrayList;

public class CallKtvMenu
{
    /**
     * Assigned at the end of init; every public method checks it for null before using it.
     */
    private CustomMenuView mKtvMenuView = null;
    
    /**
     * Read only when the dial cell is tapped, so it holds whatever setPhoneNumber stored last.
     */
    private String         mPhoneNum    = null;
    
    public CallKtvMenu(Context context)
    {
        init(context);
    }
    
    private void init(final Context context)
    {
        CustomMenuView.CustomMenuViewParam param = new CustomMenuView.CustomMenuViewParam();
        param.titleEnable             = true;
        param.titleText               = "电话:";
        param.cancelBtnResId          = R.drawable.ev_style_tableview_grouped_cell_bg_one;
        param.cancelBtnTextColor      = Color.WHITE;
        param.cancelBtnTextColorStateList = getColorStateListForMenuCellText();
        param.shareEnable             = false;
        param.hideWhenTouchOutsideEnable = true;
        
        CustomMenuView.CustomMenuViewCellInfo deleteInfo = new CustomMenuView.CustomMenuViewCellInfo();
        deleteInfo.bGetEnable        = false;
        deleteInfo.text              = "拨打电话";
        deleteInfo.textColor         = Color.WHITE;
        deleteInfo.textColorStateList = getColorStateListForMenuCellText();
        deleteInfo.resId             = R.drawable.ev_style_tableview_grouped_cell_bg_one;
        // The listener reads mPhoneNum at tap time rather than at construction, so later
        // setPhoneNumber calls take effect without rebuilding the menu.
        deleteInfo.listener          = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = null;
                
                try
                {
                    /* 去除号码里面的其他符号 */
                    String phoneNum = PhoneNumberUtils.stripSeparators(mPhoneNum);
                    
                    /* 获取一个拨号意图 */
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("tel:" + phoneNum));
                            
                    // If no activity handles the tel: URI, the exception skips the hide call
                    // below, so the menu stays open and only a stack trace is printed.
                    context.startActivity(intent);
                    
                    if (null != mKtvMenuView)
                    {
                        mKtvMenuView.hide();
                    }
                }
                catch (ActivityNotFoundException e)
                {
                    e.printStackTrace();
                }
                
                return;
            }
            
        };
        
        param.cellInfos = new ArrayList<CustomMenuView.CustomMenuViewCellInfo>();
        param.cellInfos.add(deleteInfo);
        
        mKtvMenuView = new CustomMenuView(context, param);
    }
    
    /**
     * Static so the cancel button and the dial cell share one scheme: dark gray rgb(60,60,60)
     * normally, white when pressed or focused, and light gray rgb(150,150,150) when disabled.
     * KTVTool.createColorStateList maps these colors to view states.
     */
    public static ColorStateList getColorStateListForMenuCellText()
    {
        int normal = Color.rgb(60, 60, 60);
        int pressed = Color.WHITE;
        int focused = pressed;
        int unable = Color.rgb(150, 150, 150);
        return KTVTool.createColorStateList(normal, pressed, focused, unable);
    }
    
    /**
     * The number is stored only when the menu view exists. The title shows the fixed prefix plus
     * the raw number, while dialing strips separators later.
     */
    public void setPhoneNumber(String phoneNum)
    {
        if (null != mKtvMenuView)
        {
            mPhoneNum = phoneNum;
            mKtvMenuView.setTitleText("电话:" + phoneNum);
        }
    }
    
    public void show()
    {
        if (null != mKtvMenuView)
        {
            mKtvMenuView.show();
        }
    }
    
    public void hide()
    {
        if (null != mKtvMenuView)
        {
            mKtvMenuView.hide();
        }
    }
    
}
