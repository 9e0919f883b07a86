/*
 * Builds one row of a nearby-people list on top of the framework table cell. It inflates a
 * dedicated layout and keeps references to its avatar, nickname, location icon, distance, button
 * and info views, and hides the base cell's own icon, accessory and labels so only that layout
 * shows. Callers fill the row through the getters; the setters swap only the stored reference.
 */
package com.cynonex.MobileKTV.Discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.MobileKTV.R;

public class AroundCustomCell extends EvTableViewCell {

    /**
     * Declared as ImageView, but init fills this and the location icon with views cast to
     * EvImageView.
     */
    private ImageView aroundIcon;               //附近cell中头像
    private TextView aroundNickname;            //附近cell中昵称
    private ImageView aroundLocationIcon;       //附近cell中定位icon
    private TextView aroundDistance;            //附近cell中距离
    private Button aroundBtn;                   //附近cell中按钮
    private TextView aroundDynamicInfo;         //附近cell中动态信息

    /**
     * Both constructors run init after super, so the built-in views exist before they are hidden.
     */
    public  AroundCustomCell(Context context)
    {
        super(context);
        init(context);
    }

    public  AroundCustomCell(Context context,  int style)
    {
        super(context, style);
        init(context);
    }

    private void init(Context context)
    {
        //去掉默认的外边距
        setPadding(0,0,0,0);
        //设置内容边距
        setContentMargin(new EvMargin(0, 1, 0, 1));

        // Inflated with no parent; the view is attached to the cell through setCustomContentView.
        View customContentView = LayoutInflater.from(context).inflate(R.layout.discover_around_list_layout,
                null);
        // The casts require these ids to exist in the layout with matching view types (EvImageView
        // for both icons), or init throws ClassCastException.
        aroundIcon = (EvImageView) customContentView.findViewById(R.id.around_icon);
        aroundNickname = (TextView) customContentView.findViewById(R.id.around_nickname);
        aroundLocationIcon = (EvImageView) customContentView.findViewById(R.id.around_location_icon);
        aroundDistance = (TextView)customContentView.findViewById(R.id.around_distance);
        aroundBtn = (Button)customContentView.findViewById(R.id.around_btn);
        aroundDynamicInfo= (TextView)customContentView.findViewById(R.id.around_dynamic_info);

        // The base cell's icon, accessory and both center labels are hidden so they neither take
        // space nor overlap the custom layout.
        getIconView().setVisibility(View.GONE);
        getAccessoryView().setVisibility(View.GONE);
        getCenterMainLabel().setVisibility(View.GONE);
        getCenterSubLabel().setVisibility(View.GONE);
        setCustomContentView(customContentView);
    }

    public ImageView getAroundIcon() {
        return aroundIcon;
    }

    /**
     * Only replaces the reference this cell returns; the inflated layout keeps its original view.
     * The other setters behave the same way.
     */
    public void setAroundIcon(ImageView aroundIcon) {
        this.aroundIcon = aroundIcon;
    }

    public TextView getAroundNickname() {
        return aroundNickname;
    }

    public void setAroundNickname(TextView aroundNickname) {
        this.aroundNickname = aroundNickname;
    }

    public ImageView getAroundLocationIcon() {
        return aroundLocationIcon;
    }

    public void setAroundLocationIcon(ImageView aroundLocationIcon) {
        this.aroundLocationIcon = aroundLocationIcon;
    }

    public TextView getAroundDistance() {
        return aroundDistance;
    }

    public void setAroundDistance(TextView aroundDistance) {
        this.aroundDistance = aroundDistance;
    }

    public Button getAroundBtn() {
        return aroundBtn;
    }

    public void setAroundBtn(Button aroundBtn) {
        this.aroundBtn = aroundBtn;
    }

    public TextView getAroundDynamicInfo() {
        return aroundDynamicInfo;
    }

    public void setAroundDynamicInfo(TextView aroundDynamicInfo) {
        this.aroundDynamicInfo = aroundDynamicInfo;
    }
}
