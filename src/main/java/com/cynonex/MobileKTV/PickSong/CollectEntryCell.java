/*
 * Builds one tappable list row from the collection_entry_cell layout and shows it in place of the
 * base table cell's own icon, accessory and labels. Both constructors run init, so mCenterLayout
 * is in place before setOnClickCellListener can be called.
 */
package com.cynonex.MobileKTV.PickSong;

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

public class CollectEntryCell extends EvTableViewCell {

    /**
     * Multiplied by EvUIKit.getScreenDensity() to get pixels, e.g. density 2.0 gives a 120 px
     * minimum row height.
     */
    public static final int SONG_CELL_MIN_HEIGHT_DP = 60;

    private View mCenterLayout = null;
    private TextView mCenterMainLable = null;

    public CollectEntryCell(Context context) {
        super(context);
        init(context);

    }

    public CollectEntryCell(Context context, int type) {
        super(context, type);
        init(context);
    }

    private void init(Context context) {
        // Zero content margin and zero padding let the inflated view fill the whole cell.
        EvMargin margin = new EvMargin();
        margin.left = 0;
        margin.right = 0;
        margin.top = 0;
        margin.bottom = 0;

        this.setContentMargin(margin);

        this.setPadding(0, 0, 0, 0);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.collection_entry_cell, null);

        mCenterLayout = view.findViewById(R.id.center_layout);

        int logoBkColor = Color.rgb(252, 252, 252);
        int clickBkColor = Color.rgb(230, 230, 230);
        int disableBkColor = Color.rgb(252, 252, 252);
        // State list colors: grey 252 when normal or disabled and grey 230 while pressed, so the
        // row darkens under a touch.
        mCenterLayout.setBackgroundDrawable(
                KTVTool.getStateListDrawable(logoBkColor, clickBkColor, disableBkColor));

        mCenterLayout.setMinimumHeight((int) (EvUIKit.getScreenDensity() * SONG_CELL_MIN_HEIGHT_DP));

        mCenterMainLable = (TextView) view.findViewById(R.id.mainlabel);
        mCenterMainLable.setTextColor(Color.BLACK);
        mCenterMainLable.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);

        // The base cell's built-in views are hidden and its background made transparent, so only
        // the inflated layout is visible.
        this.getIconView().setVisibility(View.GONE);
        this.getAccessoryView().setVisibility(View.GONE);
        this.getCenterMainLabel().setVisibility(View.GONE);
        this.getCenterSubLabel().setVisibility(View.GONE);
        this.setCellBackgroundImage(new ColorDrawable(Color.TRANSPARENT));

        this.setCustomContentView(view);
    }

    /**
     * The listener goes on the inflated center layout, which is the view that shows the pressed
     * color, not on the cell itself.
     */
    public void setOnClickCellListener(OnClickListener listener) {
        mCenterLayout.setOnClickListener(listener);
    }
}
