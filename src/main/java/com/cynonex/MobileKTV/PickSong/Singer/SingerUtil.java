/*
 * Computes, in pixels, and caches the sizes for a hot-singer grid of three items per row. The
 * image side is the screen width less four 20 dp gaps, split three ways; the item height adds a 24
 * dp name row and an 8 dp vertical margin. Each value is kept in a static field after its first
 * positive result.
 */
package com.cynonex.MobileKTV.PickSong.Singer;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;

public class SingerUtil {
    public static final int DEFAULT_SINGER_ICON_ID = R.drawable.member_avatar_80;

    public static final int SINGER_ITEM_COUNT_PER_PAGE = 3;
    private static final int SINGER_NAME_VIEW_SIZE = 24;
    private static final int SINGER_VIEW_MARGIN_Y = 8;
    public static final int SINGER_VIEW_MARGIN_X = 20;
    /**
     * -1 means not yet computed; a result of zero or less is recomputed on the next call.
     */
    private static int mHotSingerImageSize = -1;
    private static int mHotSingerMarginY = -1;
    private static int mHotSingerNameViewSize = -1;

    public static int getHotSingerSize() {
        if (mHotSingerImageSize > 0) {
            return mHotSingerImageSize;
        }

        int screenWidth = KTVTool.getScreenWidth();
        // Three items have four gaps. For example, width 1080 at density 3 gives 60·4 = 240, and
        // (1080 − 240) / 3 = 280.
        int margin = (int) (SINGER_VIEW_MARGIN_X * EvUIKit.getScreenDensity()) * (SINGER_ITEM_COUNT_PER_PAGE + 1);
        screenWidth -= margin;
        mHotSingerImageSize = screenWidth / SINGER_ITEM_COUNT_PER_PAGE;

        return mHotSingerImageSize;
    }

    public static int getHotSingerMarginY() {
        if (mHotSingerMarginY > 0) {
            return mHotSingerMarginY;
        }
        mHotSingerMarginY = (int) (SINGER_VIEW_MARGIN_Y * EvUIKit.getScreenDensity());
        return mHotSingerMarginY;
    }

    public  static int getHotSingerNameViewSize() {
        if (mHotSingerNameViewSize > 0) {
            return mHotSingerNameViewSize;
        }

        mHotSingerNameViewSize = (int)(SINGER_NAME_VIEW_SIZE * EvUIKit.getScreenDensity());
        return mHotSingerNameViewSize;
    }

    /**
     * At density 3 with a 1080-px screen this is 280 + 72 + 24 = 376.
     */
    public static int getHotSingerViewHeight() {
        return getHotSingerSize() + getHotSingerNameViewSize() + getHotSingerMarginY();
    }
}
