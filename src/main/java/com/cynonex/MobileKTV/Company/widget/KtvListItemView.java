/*
 * Wraps an inflated list row showing a logo, name, address, room line and follow checkbox, and
 * takes ownership of the logo bitmap it receives. setLogo and recycle clear the image view before
 * recycling the held bitmap, so the view never draws a recycled bitmap. Callers must not use a
 * bitmap after passing it to setLogo. Follow state lives in the checkbox, so the listener from
 * setFollowChangedListener fires for setFollow and changeFollow whenever the checked state
 * actually changes.
 */
package com.cynonex.MobileKTV.Company.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.MobileKTV.R;

public class KtvListItemView extends FrameLayout {
    private ImageView mLogo;
    private Bitmap mLogoBitmap;
    private TextView mName;
    private TextView mAddress;
    private TextView mHear;
    private CheckBox mFollowCheckBox;
    private String mId;
    private Context mContext;

    public KtvListItemView(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {

        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.ktv_list_item_view,null);
        setBackgroundResource(R.drawable.common_cell_bg);

        mLogo = (ImageView) itemView.findViewById(R.id.logo);
        mName = (TextView) itemView.findViewById(R.id.name);
        mAddress = (TextView) itemView.findViewById(R.id.address);
        mHear = (TextView) itemView.findViewById(R.id.hear);
        mFollowCheckBox = (CheckBox) itemView.findViewById(R.id.follow);

        // The size is given here because inflating with a null root drops the root layout params
        // from the layout file.
        addView(itemView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setLogo(Bitmap logo) {
        // Recycles the previous logo before keeping the new one, so only one bitmap is held at a
        // time.
        recycle();

        mLogoBitmap = logo;
        mLogo.setImageBitmap(logo);
    }

    public void recycle() {
        mLogo.setImageBitmap(null);
        if (mLogoBitmap != null) {
            mLogoBitmap.recycle();
            mLogoBitmap = null;
        }
    }

    public void setName(String name) {
        mName.setText(name);
    }

    public void setAddress(String address) {
        mAddress.setText(address);
    }

    public void setRoom(String room) {
        // Formats the ktv_list_page_hear string resource with the room value as its argument.
        mHear.setText(mContext.getResources().getString(R.string.ktv_list_page_hear,room));
    }

    public void setHearVisibility(int visibility) {
        mHear.setVisibility(visibility);
    }

    public void setFollow(boolean isFollow) {
        mFollowCheckBox.setChecked(isFollow);
    }

    public void changeFollow() {
        mFollowCheckBox.setChecked(!mFollowCheckBox.isChecked());
    }

    public void setFollowChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        mFollowCheckBox.setOnCheckedChangeListener(listener);
    }
}
