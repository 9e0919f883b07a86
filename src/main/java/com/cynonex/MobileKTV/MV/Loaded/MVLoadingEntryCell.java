/*
 * Table cell shown as the first MV-list row while MVs are downloading; it shows the download count
 * and leads to the loading page. It hides the stock icon, labels and accessory of EvTableViewCell
 * and installs an inflated custom layout instead. The click listener is attached to the inner
 * centre layout, so taps on that area reach the owner's callback.
 */
package com.cynonex.MobileKTV.MV.Loaded;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;

public class MVLoadingEntryCell extends EvTableViewCell {
    private View mCenterLayout = null;
    private TextView mCenterMainLable = null;

    public MVLoadingEntryCell(Context context) {
        super(context);
        init(context);
    }

    public MVLoadingEntryCell(Context context, int reuseIdentifier) {
        super(context, reuseIdentifier);
        init(context);
    }
    
    private void init(Context context) {
        setContentMargin(new EvMargin(0));
        setPadding(0, 0, 0, 0);
        View contentView = LayoutInflater.from(context).inflate(R.layout.mv_loading_entry_cell, null);
        mCenterLayout = contentView.findViewById(R.id.center_layout);
        // The centre layout gets a state-list background built by KTVTool from three colours.
        mCenterLayout.setBackgroundDrawable(KTVTool.getStateListDrawable(
              Color.rgb(0xFC, 0xFC, 0xFC), Color.rgb(0xE6, 0xE6, 0xE6), Color.rgb(0xFC, 0xFC, 0xFC)));
        // Minimum height of 60 dp, converted to pixels through the screen density.
        mCenterLayout.setMinimumHeight((int) (60 * EvUIKit.getScreenDensity()));
        mCenterMainLable = (TextView) contentView.findViewById(R.id.mainlabel);
        mCenterMainLable.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
        
        // The built-in parts are hidden so only the custom content view is visible.
        getIconView().setVisibility(View.GONE);
        getAccessoryView().setVisibility(View.GONE);
        getCenterMainLabel().setVisibility(View.GONE);
        getCenterSubLabel().setVisibility(View.GONE);
        setCellBackgroundImage(new ColorDrawable(Color.TRANSPARENT));
        setCustomContentView(contentView);
    }

    public void setLoadingNum(int num) {
        // For example, num 3 gives " 正在下载(3)".
        mCenterMainLable.setText(" 正在下载(" + num + ")");
    }
    
    public void setOnClickCellListener(View.OnClickListener listener) {
        // The listener sits on the centre layout, not on the cell itself.
        mCenterLayout.setOnClickListener(listener);
    }
}
