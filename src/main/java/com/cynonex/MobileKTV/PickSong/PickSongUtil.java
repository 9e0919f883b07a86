/*
 * Collects constants and helpers shared by the song-picking screens: song-type and action-type
 * codes, drawable resource ids, checkable background drawables in four colour schemes, two-digit
 * number formatting, and the top-right selected-count entry view. The entry view's minimum width
 * comes from getTitleIconSize. That method scales a reference icon's height by screen density and
 * caches the result in a static field for later calls.
 */
package com.cynonex.MobileKTV.PickSong;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;

public class PickSongUtil {

    public static final int ERRORCODE_KMSONG_NOT_EXIST = 113;

    // 歌曲类型定义
    public static final int SONG_MAIN_TYPE_RANK = 1;
    public static final int SONG_MAIN_TYPE_SPECIAL_SUBJECT = 2;

    public static final int SONG_TYPE_MATCH_RESID = R.drawable.stb_flag_match_icon; // 赛事

    public static final int SONG_TYPE_DABANG_RESID = R.drawable.stb_flag_dabang_icon;

    public static final int SONG_TYPE_PINGFEN_RESID = R.drawable.stb_flag_pingfen_icon; // 评分


    // 本地歌曲入口，是否只有在绑定包房，且版本支持的情况下才显示
    public static final boolean ENABLE_LOCALSONG_ENTRY_ONLY_BINDED_AND_SUPPORTED = false;

    /**
     * 类型标识
     */
    public static final String RANK_TYPE_FLAG = "1";
    public static final String SINGER_TYPE_FLAG = "0";

    /**
     * 请求专题ID特殊标识
     */
    public static final int SPECIAL_TID_DARENBANG = -1;
    public static final int SPECIAL_TID_KTV_ACTION = -2;

    public static final int ACTION_TYPE_DARENBANG = 0; // 达人榜活动
    public static final int ACTION_TYPE_SPECIAL = 1; // 专题
    public static final int ACTION_TYPE_ALBUM = 2; // 专辑
    public static final int ACTION_TYPE_COMPANY = 3; // 运营商活动
    public static final int ACTION_TYPE_MATCH = 4; // 赛事

    public static final int IMAGE_RADIUS_FOR_SINGER_ICON = 3;

    /**
     * -1 means not yet computed; getTitleIconSize fills it on the first call that yields a
     * positive size.
     */
    private static int titleIconSize = -1;

    public static StateListDrawable getStateListDrawableForSingers() {
        int normalColor = Color.rgb(0x8b, 0xca, 0x53);
        int highlightColor = Color.rgb(0x6c, 0xa4, 0x3b);
        int disableColor = Color.rgb(0x80, 0x80, 0x80);

        StateListDrawable d = new StateListDrawable();
        // StateListDrawable uses the first added state set that matches, so the order matters. An
        // unchecked, enabled, unpressed view gets the normal colour; unchecked and pressed gets
        // the highlight; unchecked and disabled gets grey; checked and enabled gets the highlight.
        d.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, -android.R.attr.state_pressed },
                new ColorDrawable(normalColor));
        d.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_pressed }, new ColorDrawable(
                highlightColor));
        d.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled }, new ColorDrawable(disableColor));

        d.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, new ColorDrawable(highlightColor));

        return d;
    }

    public static StateListDrawable getStateListDrawableForRanks() {
        int normalColor = Color.rgb(0xef, 0x9c, 0x44);
        int highlightColor = Color.rgb(0xcb, 0x77, 0x1d);
        int disableColor = Color.rgb(0x80, 0x80, 0x80);

        StateListDrawable d = new StateListDrawable();
        // Same four states in the same order as the singers drawable, with a different normal and
        // highlight colour pair.
        d.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, -android.R.attr.state_pressed },
                new ColorDrawable(normalColor));
        d.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_pressed }, new ColorDrawable(
                highlightColor));
        d.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled }, new ColorDrawable(disableColor));

        d.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, new ColorDrawable(highlightColor));

        return d;
    }

    // 获取专题的ad BG StateListDrawable
    public static StateListDrawable getStateListDrawableForSpecial() {
        int normalColor = Color.rgb(0xE0, 0x5D, 0x57);
        int highlightColor = Color.rgb(0xBD, 0x41, 0x3B);
        int disableColor = Color.rgb(0x80, 0x80, 0x80);

        StateListDrawable d = new StateListDrawable();
        // Same state order as above; only the normal and highlight colours differ.
        d.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, -android.R.attr.state_pressed },
                new ColorDrawable(normalColor));
        d.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_pressed }, new ColorDrawable(
                highlightColor));
        d.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled }, new ColorDrawable(disableColor));

        d.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, new ColorDrawable(highlightColor));

        return d;
    }

    public static StateListDrawable getStateListDrawableForPrivate() {
        int normalColor = Color.rgb(0xa3, 0x79, 0xb9);
        int highlightColor = Color.rgb(0x7d, 0x53, 0x94);
        int disableColor = Color.rgb(0x80, 0x80, 0x80);

        StateListDrawable d = new StateListDrawable();
        // Same state order again, with this scheme's own normal and highlight colours.
        d.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, -android.R.attr.state_pressed },
                new ColorDrawable(normalColor));
        d.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_pressed }, new ColorDrawable(
                highlightColor));
        d.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled }, new ColorDrawable(disableColor));

        d.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, new ColorDrawable(highlightColor));

        return d;
    }

    public static String getFormatStringWithInteger(int iNumber) {
        String sReturn;

        // Numbers below 10 get one leading zero, so 7 becomes "07" while 12 stays "12".
        if (iNumber < 10) {
            sReturn = "0" + String.valueOf(iNumber);
        } else {
            sReturn = String.valueOf(iNumber);
        }

        return sReturn;
    }

    public static CustomTitleSubView createCustomSelectedEntryView(Context context) {
        CustomTitleSubView resultView = new CustomTitleSubView(context);

        // The minimum width follows the scaled title icon size; with a null context that size is
        // -1.
        resultView.setMinimumWidth(getTitleIconSize(context));
        resultView.getUpTextView().setBackgroundResource(R.drawable.selected_num_bg);
        resultView.getUpTextView().setTextAppearance(context, R.style.selected_num_textAppearance);
        // The upper text shows the selected count and starts at 0 until callers set it.
        resultView.getUpTextView().setText("0");

        resultView.getDownTextView().setTextColor(KTVTool.getColorStateListForSelectedEntryText());
        resultView.getDownTextView().setText("已点");

        return resultView;
    }

    /**
     * 标题栏左右图标的尺寸
     */
    public static int getTitleIconSize(Context context) {
        // A positive cached value is returned at once. A null context returns -1 without caching,
        // so a later call with a context still computes the size.
        if (titleIconSize > 0)
            return titleIconSize;

        if (context == null)
            return -1;

        int measureHeight = KTVTool.getResourceImageHeight(context, R.drawable.title_setting_icon_n);
        int localScreenDensityDpi = EvUIKit.getScreenDensityDpi();
        int finalIconWidth;

        // 按屏幕密度所属档位缩放图标高度
        int divisor;
        // Density is compared against the 240, 320 and 480 buckets. Below 240 divides by 240, a
        // value between two buckets divides by the upper one, and anything above 480 divides by
        // 480.
        if (localScreenDensityDpi < 240) {
            divisor = 240;
        } else if (localScreenDensityDpi > 240 && localScreenDensityDpi < 320) {
            divisor = 320;
        } else if (localScreenDensityDpi > 320 && localScreenDensityDpi < 480) {
            divisor = 480;
        } else if (localScreenDensityDpi > 480) {
            divisor = 480;
        } else {
            // Exactly 240, 320 or 480 dpi matches no range and keeps the measured height. That
            // equals the scaled result at those densities, since the ratio is 1.
            titleIconSize = measureHeight;
            return titleIconSize;
        }

        // Integer arithmetic truncates. A 48-pixel icon gives 48 * 360 / 480 = 36 at 360 dpi, 48 *
        // 200 / 240 = 40 at 200 dpi, and 48 * 640 / 480 = 64 at 640 dpi.
        finalIconWidth = measureHeight * localScreenDensityDpi / divisor;

        // Cached for the rest of the process. A result of 0 or less fails the positive check and
        // is recomputed on the next call.
        titleIconSize = finalIconWidth;
        return titleIconSize;
    }

    // 广告数据
    public static class PickSongADInfo {
        /**
         * Plain holder for one pick-song ad entry; the two int fields start at -1 and every string
         * starts null.
         */
        public String actionId = null;
        public String actionName = null;
        public String actionUrl = null;
        public String adPicUrl = null;
        public String albumId = null;
        public int defaultResId = -1;
        public int actionType = -1;
    }
}
