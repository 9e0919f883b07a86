/*
 * List cell that hides the base cell's stock icon, labels, accessory, expand views and
 * backgrounds. In their place it shows an inflated match list item layout with an image and a
 * status text. The image size is computed once from the screen width and kept in static fields
 * that every cell reuses.
 */
package com.cynonex.MobileKTV.Home.EmbededPage.subPage.KtvActivityPage;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.MobileKTV.R;

/**
 * 活动列表自定义cell
 */
public class CustomActivityCell extends EvTableViewCell {
    /**
     * 默认的match列表项宽高
     */
    private static int mImageWidth = 0;

    /**
     * Shared by all cells. Zero means the size has not been computed yet.
     */
    private static int mImageHeight = 0;

    private EvImageView mActivityImageView = null;

    private TextView mActivityStatusView = null;

    public CustomActivityCell(Context context) {
        super(context);
        init(context);
    }

    public CustomActivityCell(Context context, int iReuseId) {
        super(context, iReuseId);
        init(context);
    }

    /**
     * 功能简述: 自定义控件初始化
     *
     * @param context
     */
    private void init(Context context) {
        // Only the first cell created computes the size, and later cells reuse the stored values.
        if (mImageWidth <= 0 || mImageHeight <= 0) {
            initDefaultMatchPic();
        }
        //去除默认的样式
        setContentMargin(new EvMargin(0));
        setPadding(0, 0, 0, 0);

        View cellLayout = LayoutInflater.from(context).inflate(R.layout.match_list_item, null);
        // Drops the layout's own container background and gives the status area its rectangle
        // background instead.
        cellLayout.findViewById(R.id.match_container).setBackgroundResource(0);
        cellLayout.findViewById(R.id.status_container)
                .setBackgroundResource(R.drawable.bg_match_listitem_text_rect);
        mActivityImageView = (EvImageView)cellLayout.findViewById(R.id.match_pic);
        mActivityStatusView = (TextView)cellLayout.findViewById(R.id.status_msg);
        ((RelativeLayout.LayoutParams)mActivityImageView.getLayoutParams()).width = mImageWidth;
        ((RelativeLayout.LayoutParams)mActivityImageView.getLayoutParams()).height = mImageHeight;

        getIconView().setVisibility(View.GONE);
        getAccessoryView().setVisibility(View.GONE);
        getCenterMainLabel().setVisibility(View.GONE);
        getCenterSubLabel().setVisibility(View.GONE);
        setExpandViewLeft(null);
        setExpandViewTop(null);
        setExpandViewRight(null);
        setExpandViewBottom(null);
        setBackgroundResource(0);
        // Transparent background, so only the custom layout is visible.
        setCellBackgroundImage(new ColorDrawable(0));
        setCustomContentView(cellLayout);
    }

    private void initDefaultMatchPic() {
        int margin = getContext().getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
        int displayWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Width fills the screen minus medium spacing on each side, and height keeps a 56:23
        // ratio. For example, a 1080 px screen with a 32 px margin gives 1016 wide and 1016*23/56
        // = 417 high after integer division.
        mImageWidth = (displayWidth - margin * 2);
        mImageHeight = (mImageWidth * 23) / 56;
    }

    public ImageView getImageView() {
        return mActivityImageView;
    }

    public void setStatusText(String text) {
        mActivityStatusView.setText(text);
    }

}
