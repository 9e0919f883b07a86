/*
 * Lays out one song list row from common_song_custom_cell_layout. The row has a fixed-width left
 * column with a small image and a rank number, a main song label with two sub labels below it, and
 * a tappable image on the right. init inflates the layout once, keeps a reference to each child
 * view and hides the base cell's own icon, accessory and labels. Later calls then only switch
 * visibility and content on those kept views. Each part is set by its own method, so a part that
 * is not set again keeps its earlier value.
 */
package com.cynonex.MobileKTV.PickSong;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.utils.EvStringUtil;

/**
 * @brief 左上角带数字索引与图标按钮，中间区域，右侧角标带有角标的榜单列表单元格
 */

public class CommonSongCustomCell extends EvTableViewCell {

    /**
     * Converted to pixels with the screen density, e.g. 40 dp at density 3.0 gives a 120 px left
     * column. setLeftLayoutWidth can replace this width.
     */
    public static final int LEFT_LAYOUT_WIDTH_DP = 40;

    private FrameLayout mLeftLayout = null;
    private ImageView mLeftUpImageView = null;
    private TextView mLeftCenterTextView = null;
    private CustomSongLabel mCenterMainLabel = null;
    private TextView mCenterSubLeftLabel = null;
    private TextView mCenterSubRightLabel = null;
    private ImageView mRightCenterImageView = null;

    public CommonSongCustomCell(Context context) {
        super(context);
        init(context);
    }

    public CommonSongCustomCell(Context context, int type) {
        super(context, type);
        init(context);
    }

    private void init(Context context) {
        // The margin object from the base cell is changed and then set back, giving a top margin
        // of 1 and zero on the other sides.
        EvMargin margin = getContentMargin();
        margin.left = 0;
        margin.right = 0;
        margin.top = 1;
        margin.bottom = 0;

        this.setContentMargin(margin);

        this.setPadding(0, 0, 0, 0);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.common_song_custom_cell_layout, null);
        // The row height and the right image width are both held to at least 60 dp, converted to
        // pixels.
        view.setMinimumHeight((int) (EvUIKit.getScreenDensity() * 60.0F));

        mLeftLayout = (FrameLayout) view.findViewById(R.id.left_layout);

        mLeftUpImageView = (ImageView) view.findViewById(R.id.left_up_image);
        mLeftCenterTextView = (TextView) view.findViewById(R.id.left_center_textview);
        mCenterMainLabel = (CustomSongLabel) view.findViewById(R.id.songcentermainlabel);
        mCenterSubLeftLabel = (TextView) view.findViewById(R.id.centersub_leftlabel);
        mCenterSubRightLabel = (TextView) view.findViewById(R.id.centersub_rightlabel);
        mRightCenterImageView = (ImageView) view.findViewById(R.id.right_center_imageview);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (mLeftLayout.getLayoutParams());
        params.width = (int) (EvUIKit.getScreenDensity() * LEFT_LAYOUT_WIDTH_DP);

        mRightCenterImageView.setMinimumWidth(
                (int) (EvUIKit.getScreenDensity() * 60.0F));

        mCenterMainLabel.setTextColor(Color.BLACK);
        mCenterMainLabel.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
        mCenterMainLabel.setLabelGravity(Gravity.BOTTOM);
        // The sub left text is drawn in opaque grey at the very small size, under the black main
        // label.
        mCenterSubLeftLabel.setTextColor(0xFFA6A6A6);
        mCenterSubLeftLabel.setTextSize(EvStyleCommon.defaultStyle().textSizeVerySmall);

        this.getIconView().setVisibility(View.GONE);
        this.getAccessoryView().setVisibility(View.GONE);
        this.getCenterMainLabel().setVisibility(View.GONE);
        this.getCenterSubLabel().setVisibility(View.GONE);

        this.setCustomContentView(view);
    }

    /**
     * Builds a new margin instead of editing the current one. The top margin stays 1, and the
     * bottom margin is 1 only when enable is true, otherwise 0.
     */
    public void enableBottomPadding(boolean enable) {
        EvMargin margin = new EvMargin();
        margin.left = 0;
        margin.right = 0;
        margin.top = 1;
        margin.bottom = 0;

        if (enable) {
            margin.bottom = 1;
        }

        this.setContentMargin(margin);
    }

    /**
     * The image resource is replaced only when showing. Hiding uses GONE, which frees the space
     * but leaves the old image set.
     */
    public void showLeftUpView(boolean show, int resId) {

        mLeftUpImageView.setVisibility(show ? View.VISIBLE : View.GONE);

        if (show) {
            mLeftUpImageView.setImageResource(resId);
        }
    }

    public void showLeftCenterTextView(boolean show, String text) {

        mLeftCenterTextView.setVisibility(show ? View.VISIBLE : View.GONE);

        if (show) {
            mLeftCenterTextView.setText(text);
        }
    }

    /**
     * A value of zero or below is ignored. A positive dp is scaled by density and written into the
     * left column's existing layout params.
     */
    public void setLeftLayoutWidth(int dp) {
        if (dp > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (mLeftLayout.getLayoutParams());
            params.width = (int) (EvUIKit.getScreenDensity() * dp);
        }
    }

    /**
     * @brief 显示左侧排名
     *
     * @param resId 左侧排名（resId为0或者text为空都代表不显示）
     */
    public void showLeftView(int resId, String text) {
        // The image and the number are decided separately, so a row can show either one, both or
        // neither. GONE removes the space of whichever is hidden.
        if (resId != 0) {
            mLeftUpImageView.setVisibility(View.VISIBLE);
            mLeftUpImageView.setImageResource(resId);
        } else {
            mLeftUpImageView.setVisibility(View.GONE);
        }

        // 显示排名数字
        if (!EvStringUtil.isEmpty(text)) {
            mLeftCenterTextView.setVisibility(View.VISIBLE);
            mLeftCenterTextView.setText(text);
        } else {
            mLeftCenterTextView.setVisibility(View.GONE);
        }
    }

    /**
     * @brief set main label text followed by a space.
     */
    private void showCenterMainLabel(CharSequence labelName, Drawable drawable) {
        // String concatenation turns labelName into a plain String, so any spans it carries are
        // dropped, unlike in setMainLabelText.
        mCenterMainLabel.setText(labelName + " ");
    }

    /* 主标签（歌曲）
     * @param  labelName 标签名
     * @return 无
     *
     */
    public void setMainLabelText(CharSequence labelName) {
        mCenterMainLabel.setText(labelName);
    }

    public void addMainLabelRightImage(int resId) {
        mCenterMainLabel.addRightImage(resId);
    }

    public void resetMainLabel() {
        mCenterMainLabel.reset();
    }

    public void showCenterSubLabel(String labelName) {
        // Passes null as the right text, so the left label shows leftName without the separator.
        showCenterSubLabel(labelName, null);
    }

    /**
     * @brief show label with left and right text .
     *
     * @param leftName 标签左侧文字
     * @param rightName 标签右侧文字
     */
    public void showCenterSubLabel(String leftName, String rightName) {
        // With both texts, e.g. "A" and "B", the left label shows "A | " and the right label shows
        // "B". With only the left text, no separator is added. An empty side is made INVISIBLE,
        // which keeps its space so the other label does not shift.
        String showName = null;
        if (!EvStringUtil.isEmpty(leftName)) {
            mCenterSubLeftLabel.setVisibility(View.VISIBLE);
            if (!EvStringUtil.isEmpty(rightName)) {
                showName = leftName + " | ";
            } else {
                showName = leftName;
            }
            mCenterSubLeftLabel.setText(showName);
        } else {
            mCenterSubLeftLabel.setVisibility(View.INVISIBLE);
        }
        if (!EvStringUtil.isEmpty(rightName)) {
            mCenterSubRightLabel.setVisibility(View.VISIBLE);
            mCenterSubRightLabel.setText(rightName);
        } else {
            mCenterSubRightLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gives callers direct access to the sub left label for styling beyond what the show methods
     * set.
     */
    public TextView getCenterSubLeftLabel() {
        return mCenterSubLeftLabel;
    }

    /**
     * @brief show label with left text .
     *
     * @param spName 标签左侧文字
     */
    public void showCenterSubLabel(SpannableString spName) {
        // Only the left sub label is changed. The right label keeps whatever state an earlier call
        // gave it.
        if (spName == null || spName.length() <= 0) {
            mCenterSubLeftLabel.setVisibility(View.INVISIBLE);
        } else {
            mCenterSubLeftLabel.setVisibility(View.VISIBLE);
            mCenterSubLeftLabel.setText(spName);
        }
    }

    /**
     * @brief show label with left and right text .
     *
     * @param spName 标签左侧文字
     * @param rightName 标签右侧文字
     */
    public void showCenterSubLabel(SpannableString spName, String rightName) {
        // Follows the same right-text rules as the String version, but the spanned left text is
        // shown as given, with no " | " separator added.
        if (spName == null || spName.length() <= 0) {
            mCenterSubLeftLabel.setVisibility(View.INVISIBLE);
        } else {
            mCenterSubLeftLabel.setVisibility(View.VISIBLE);
            mCenterSubLeftLabel.setText(spName);
        }
        if (!EvStringUtil.isEmpty(rightName)) {
            mCenterSubRightLabel.setVisibility(View.VISIBLE);
            mCenterSubRightLabel.setText(rightName);
        } else {
            mCenterSubRightLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @brief 右侧角标
     *
     * @param show 显示标记.
     * @param resId 角标图片资源ID
     * @param tag 角标数据
     */
    public void showRightView(boolean show, int resId, Object tag, OnClickListener listener) {
        // When shown with resId 0, the previous image stays. The tag and listener are set only
        // when shown, so a hidden view keeps its last tag and listener.
        this.mRightCenterImageView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            if (resId != 0) {
                this.mRightCenterImageView.setImageResource(resId);
            }
        }

        if (show) {
            this.mRightCenterImageView.setTag(tag);
            this.mRightCenterImageView.setOnClickListener(listener);
        }
    }
}
