/*
 * Holds shared constants and small types for the member pages: image-picker labels and request
 * codes, enums, result holders, follow-label styling, and builders for coloured state backgrounds.
 * The four builders share one state layout and differ only in their colours. Each call returns a
 * new StateListDrawable, so views never share drawable state.
 */
package com.cynonex.MobileKTV.MyKme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import com.cynonex.MobileKTV.MyKme.Dynamic.MemberDynamicUtil;

/**
 * 我的k米页面 辅助类
 */

public class MyKmeUtil {

    /**
     * Picker labels in display order: index 0 picks a local image and index 1 takes a photo.
     */
    public static String[] selectIconItems = new String[]{"选择本地图片", "拍照"};
    public static final String IMAGE_FILE_NAME = "memberIcon.jpg";// 头像名称
    // 请求码
    public static final int IMAGE_REQUEST_CODE = 0xff01;// 跳转到相册
    public static final int CAMERA_REQUEST_CODE =  0xff02;// 照相
    public static final int CROP_IMAGE_REQUEST_CODE = 0xff03;// 结果
    public static final int ICON_ROUND_RADIAN = 4;// 头像圆角半径

    /**
     * “动态”列表的点击回调
     */
    public enum CallBackType {
        none
        , UpdateTableViewCell
        , UpdateOtherCell
        , DeleteTableViewCell
        , DeleteOtherCell
    }

    // 任务类型：积分任务、体验任务
    public static final int TASK_TYPE_POINTS = 0;
    public static final int TASK_TYPE_EXPERIENCE = 1;

    /**
     * 用户中心——动态
     * EntranceType 进入的入口类型
     */
    public enum EntranceType {
        none, personal, company, discover
    }

    /**
     * 用户页面的修改结果
     */
    public static class MemberPageModifyResultData {
        /**
         * All flags start false and memberId starts null, so a fresh object reports no change.
         */
        public boolean isFriendTypeChanged = false;
        public boolean isModified = false;
        public boolean isFriend = false;
        public String memberId = null;
    }

    /**
     * Both colours are ARGB with alpha 0xff, so they are fully opaque.
     */
    public static final int PAGE_LIST_FOLLOW_TEXT_COLOR = 0xff3ba8c7;// 关注文字颜色
    public static final int PAGE_LIST_HAS_FOLLOWED_TEXT_COLOR = 0xff969696;// 已关注文字颜色

    public static final int PAGE_LIST_FOLLOW_TEXT_SIZE = 14;// 关注文字大小

    /**
     * Pairs a callback type with the dynamic item it concerns; data starts null.
     */
    public static class DynamicCellCallbackData {
        public CallBackType type;
        public MemberDynamicUtil.MemberDynamicData data = null;
    }

    /**
     * 按选中、可用、按下状态切换颜色的背景
     */
    public static StateListDrawable getStateListDrawableForCloud() {

        int normalCorlor = Color.rgb(0xf4, 0x7b, 0x2a);
        int highlightColor = Color.rgb(0xd7, 0x60, 0x11);
        int disableColor = Color.rgb(0x80, 0x80, 0x80);

        StateListDrawable drawable = new StateListDrawable();
        // States are matched in the order they are added, and the first set a view satisfies wins.
        // A minus sign means that state must be absent, so an unchecked, enabled, unpressed view
        // gets the normal colour.
        drawable.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, -android.R.attr.state_pressed }, new ColorDrawable(normalCorlor));
        drawable.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_pressed }, new ColorDrawable(highlightColor));
        // An unchecked, disabled view gets grey whether or not it is pressed, because pressed is
        // left out of this set.
        drawable.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled }, new ColorDrawable(disableColor));
        // A checked, enabled view shows the highlight colour. A checked but disabled view matches
        // none of the four sets, so no colour is drawn for it.
        drawable.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, new ColorDrawable(highlightColor));
        return drawable;
    }

    public static StateListDrawable getStateListDrawableForLocal() {

        int normalCorlor = Color.rgb(0xf4, 0xcc, 0x11);
        int highlightColor = Color.rgb(0xdc, 0xb7, 0x09);
        int disableColor = Color.rgb(0x80, 0x80, 0x80);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, -android.R.attr.state_pressed }, new ColorDrawable(normalCorlor));
        drawable.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_pressed }, new ColorDrawable(highlightColor));
        drawable.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled }, new ColorDrawable(disableColor));
        drawable.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, new ColorDrawable(highlightColor));
        return drawable;
    }

    public static StateListDrawable getStateListDrawableForCollection() {

        int normalCorlor = Color.rgb(0x64, 0xc5, 0xef);
        int highlightColor = Color.rgb(0x50, 0xac, 0xd4);
        int disableColor = Color.rgb(0x80, 0x80, 0x80);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, -android.R.attr.state_pressed }, new ColorDrawable(normalCorlor));
        drawable.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_pressed }, new ColorDrawable(highlightColor));
        drawable.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled }, new ColorDrawable(disableColor));
        drawable.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, new ColorDrawable(highlightColor));
        return drawable;
    }

    public static StateListDrawable getStateListDrawableForMenuBar() {

        int normalCorlor = Color.argb(0x00, 0x00, 0x00, 0x00);
        // Alpha 0x16 is 22 of 255, about 9% black over the view when it is pressed or checked. The
        // normal and disabled states are fully transparent.
        int highlightColor = Color.argb(0x16, 0x00, 0x00, 0x00);
        int disableColor = Color.argb(0x00, 0x00, 0x00, 0x00);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, -android.R.attr.state_pressed }, new ColorDrawable(normalCorlor));
        drawable.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_pressed }, new ColorDrawable(highlightColor));
        drawable.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled }, new ColorDrawable(disableColor));
        drawable.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, new ColorDrawable(highlightColor));
        return drawable;
    }
}
