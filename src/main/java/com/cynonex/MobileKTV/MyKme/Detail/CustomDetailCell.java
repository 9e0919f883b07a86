/*
 * Detail row cell built from an inflated layout with a left side, a middle area and a right side.
 * Each side shows either an icon or a label, and the middle shows a label, an editable field or a
 * notice. Callers pick the mode through the set…Value methods, and getMiddleValue reads back
 * whichever of the edit field or the label is visible.
 */
package com.cynonex.MobileKTV.MyKme.Detail;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.MobileKTV.R;

/**
 * 页面描述: KTV个人详情自定义cell
 * <p/>
 *
 */
public class CustomDetailCell extends EvTableViewCell {

    // 左边Icon
    private ImageView leftIcon = null;
    // 左边label
    private TextView leftLable = null;
    // 中间部分容器layout
    private LinearLayout middleContainer = null;
    // 中间Label
    private TextView middleLable = null;
    // 中间提示label
    private TextView middleNoticeLabel = null;
    // 中间编辑框
    private EditText middleEdit = null;
    // 右边Icon
    private ImageView rightIcon = null;
    // 右边label
    private TextView rightLabel = null;

    public CustomDetailCell(Context context) {
        super(context);
        init(context);
    }

    public CustomDetailCell(Context context, int reuseIdentifier) {
        super(context, reuseIdentifier);
        init(context);
    }

    private void init(Context context) {
        // 获取布局文件内容
        View view = LayoutInflater.from(getContext()).inflate(R.layout.member_detail_cell_layout, null);

        // 初始化各个子view
        leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        leftLable = (TextView) view.findViewById(R.id.left_label);

        middleContainer = (LinearLayout) view.findViewById(R.id.middle_container);
        middleLable = (TextView) view.findViewById(R.id.middle_label);
        middleNoticeLabel = (TextView) view.findViewById(R.id.middle_notice);
        middleEdit = (EditText) view.findViewById(R.id.middle_edit);
        // Input in the middle edit field is capped at 20 characters.
        middleEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

        rightIcon = (ImageView) view.findViewById(R.id.right_icon);
        rightLabel = (TextView) view.findViewById(R.id.right_label);

        // 设置内容显示
        setCustomContentView(view);
        // 设置选中不见颜色
        setHighlightable(false);
    }

    /**
     * When the icon is shown, value is ignored and the label is hidden; otherwise the label shows
     * value.
     */
    public void setLeftViewValue(boolean isIconShown, String value) {
        // 设置左边显示样式
        if (isIconShown) {
            leftIcon.setVisibility(View.VISIBLE);
            leftLable.setVisibility(View.GONE);
        }
        else {
            leftIcon.setVisibility(View.GONE);
            leftLable.setVisibility(View.VISIBLE);
            leftLable.setText(value);
        }
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    /**
     * Always hides the notice label first, then shows exactly one of the edit field or the label,
     * holding value.
     */
    public void setMiddleViewValue(boolean isEditShown, String value) {
        // 设置中间显示样式
        middleNoticeLabel.setVisibility(View.GONE);
        if (isEditShown) {
            middleEdit.setVisibility(View.VISIBLE);
            middleLable.setVisibility(View.GONE);
            middleEdit.setText(value);
        }
        else {
            middleEdit.setVisibility(View.GONE);
            middleLable.setVisibility(View.VISIBLE);
            middleLable.setText(value);
        }
    }

    /**
     * Shows only the notice label; getMiddleValue then returns null, because neither the edit
     * field nor the label is visible.
     */
    public void setMiddleNoticeLableValue(String value) {
        middleNoticeLabel.setVisibility(View.VISIBLE);
        middleEdit.setVisibility(View.GONE);
        middleLable.setVisibility(View.GONE);
        middleNoticeLabel.setText(value);
    }

    /**
     * Leaves the notice label's visibility unchanged.
     */
    public void hideMiddleTextViewAndEditView() {
        middleEdit.setVisibility(View.GONE);
        middleLable.setVisibility(View.GONE);
    }

    public LinearLayout getMiddleContainer() {
        return middleContainer;
    }

    /**
     * A null listener is ignored, so this cannot remove a listener that is already set.
     */
    public void setOnClickMiddleLabelListener(View.OnClickListener listener) {
        if (null != listener) {
            middleLable.setOnClickListener(listener);
        }
    }

    public void setRightViewValue(boolean isIconShown, String value) {
        // 设置右边显示样式
        if (isIconShown) {
            rightIcon.setVisibility(View.VISIBLE);
            rightLabel.setVisibility(View.GONE);
        }
        else {
            rightIcon.setVisibility(View.GONE);
            rightLabel.setVisibility(View.VISIBLE);
            rightLabel.setText(value);
        }
    }

    /**
     * The edit field takes precedence over the label when it is visible; if both are hidden the
     * result is null, e.g. after hideMiddleTextViewAndEditView.
     */
    public String getMiddleValue() {
        String value = null;

        // 获取中间显示的Value值
        if (middleEdit.getVisibility() == View.VISIBLE) {
            value = middleEdit.getText().toString();
        }
        else if (middleLable.getVisibility() == View.VISIBLE) {
            value = middleLable.getText().toString();
        }
        return value;
    }
}
