/*
 * Table row for one downloaded MV, built by inflating a custom layout into the base cell and
 * hiding the base cell's own icon, accessory and center labels. Setters fill in the picture, name,
 * status line with an optional left icon, duration, source and download time. The layout's delete
 * view is hidden from the start.
 */
package com.cynonex.MobileKTV.MV.Loaded;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.utils.EvStringUtil;

/** 已经下载MV列表Cell（单行）
* 负责MV列表的显示定制和编辑
*/
public class MVLoadedCell extends EvTableViewCell {

	/** MV对应图片 */
    private EvImageView albumImageView = null;
    /** MV名称显示控件 */
    protected TextView nameTextView = null;
    /** MV下载状态显示控件（左边带图标的字符描述） */
    protected TextView subLabel = null; 
    /** MV时间显示控件 */
    private TextView durationLabel = null;   
    /** MV来源显示控件 */
    private TextView companyTextView = null;
    /** MV下载时间显示控件 */
    private TextView timeTextView = null;

    public MVLoadedCell(Context context) {
        super(context);
        init(context);
    }

    public MVLoadedCell(Context context, int resuedId) {
        super(context, resuedId);
        init(context);
    }

    private void init(Context context) {
        // Both side margins and the padding are zeroed so the custom layout spans the full row
        // width.
        EvMargin margin = getContentMargin();
        margin.left = 0;
        margin.right = 0;
        setContentMargin(margin);
        setPadding(0, 0, 0, 0);
        // Inflated without a parent, so the layout's root parameters are not applied until
        // setCustomContentView attaches it.
        RelativeLayout ly = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.mv_loaded_cell, null);
        albumImageView = (EvImageView) ly.findViewById(R.id.album_imageview);
        nameTextView = (TextView) ly.findViewById(R.id.name_Label);
        subLabel = (TextView) ly.findViewById(R.id.sublabel);
        durationLabel = (TextView) ly.findViewById(R.id.duration_label);
        View editView = ly.findViewById(R.id.right_deleteview);
        // The delete control is hidden here, and no method in this class shows it again.
        editView.setVisibility(View.GONE);
        companyTextView = (TextView) ly.findViewById(R.id.company_Label);
        timeTextView = (TextView) ly.findViewById(R.id.time_Label);

        // base cell 的一些处理
        this.getIconView().setVisibility(View.GONE);
        // Hiding the base cell's own parts leaves only the custom content visible.
        this.getAccessoryView().setVisibility(View.GONE);
        this.getCenterMainLabel().setVisibility(View.GONE);
        this.getCenterSubLabel().setVisibility(View.GONE);
        this.setCustomContentView(ly);

        // A fully transparent color replaces the cell background.
        setCellBackgroundImage(new ColorDrawable(0));
    }

    public ImageView getAlbumImageView() {
        return albumImageView;
    }
    /**
     * 设置MV显示名称
     * @param text 名称
     */
    public void setMVName(String text) {
        nameTextView.setText(text);
    }

    /**
     * 设置MV下载状态文字（例如正在下载、下载失败、等待等)
     * @param text 提示文字
     * @param color 文字颜色
     */
    public void setSubLabelText(String text, int color) {
        subLabel.setTextColor(color);
        // The leading space separates the text from the icon placed by setSubLabelLeftIcon.
        subLabel.setText(" " + text);
    }

    /**
     * 设置MV下载状态文字的图标
     * @param drawable 图标
     */
    public void setSubLabelLeftIcon(Drawable drawable) {
        // The icon goes on the left only, sized by its intrinsic bounds, and passing null removes
        // it.
        subLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
    /**
    * 设置MV时间显示标签
    * @param text 时间文字
    */	
    public void setDurationLabelText(String text) {
        durationLabel.setText(text);
    }
    /**
     * 设置MV来源显示名称
     * @param text 名称
     */
    public void setCompanyName(String text) {
        // Names that EvStringUtil.isEmpty rejects fall back to a fixed default label; any other
        // name gets the same prefix, so ABC shows as 来自ABC.
        if(EvStringUtil.isEmpty(text)){
            companyTextView.setText("来自K米APP");
        }else{
            companyTextView.setText("来自" + text);
        }
    }
    /**
     * 设置MV下载时间显示
     * @param text 时间名称
     */	
    public void setTime(String text) {
        timeTextView.setText(text);
    }


}
