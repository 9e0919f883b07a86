/*
 * Builds one horizontal row of hot-singer tiles, SingerUtil.SINGER_ITEM_COUNT_PER_PAGE of them,
 * with equal-weight spacer views at both ends and between tiles so the tiles spread evenly across
 * the width. The tiles are created once, start INVISIBLE and get their sizes and default avatar
 * here. The caller fetches a tile by position to fill it. Listener, refresh and teardown calls are
 * passed on to every tile in the row.
 */
package com.cynonex.MobileKTV.PickSong.Singer.SingerType;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cynonex.MobileKTV.PickSong.Singer.SingerUtil;
import com.cynonex.MobileKTV.R;

/**
 * 热门歌手批量显示控件(3个一起显示)
 */
public class HotSingerPagerView extends LinearLayout {
    /**
     * Filled completely by initView, so the loops below can index every slot without a null check.
     */
    private HotSingerView[] mSingerViews = new HotSingerView[SingerUtil.SINGER_ITEM_COUNT_PER_PAGE];

    public HotSingerPagerView(Context context) {
        super(context);
        initView(context);
    }

    public HotSingerPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Leading spacer: zero width with weight 1, so it only takes a share of the leftover
        // width.
        addView(new View(context), new LayoutParams(0, 1, 1.f));
        for (int i = 0; i < SingerUtil.SINGER_ITEM_COUNT_PER_PAGE; ++i) {
            if (i > 0) {
                // Spacers go only between tiles. With three tiles the children are spacer, tile,
                // spacer, tile, spacer, tile, spacer, which gives four equal gaps.
                addView(new View(context), new LayoutParams(0, 1, 1.f));
            }
            HotSingerView view = new HotSingerView(context);
            view.setDefaultPicID(R.drawable.member_avatar_80);
            // Hidden until a caller fills the tile. HotSingerView.refreshView skips hidden tiles.
            view.setVisibility(INVISIBLE);
            mSingerViews[i] = view;
            // Added without explicit params, so LinearLayout supplies default LayoutParams. The
            // two lines below can only cast and adjust them after this call.
            addView(view);
            ((LayoutParams) view.getLayoutParams()).topMargin = SingerUtil.getHotSingerMarginY();
            ((LayoutParams) view.getLayoutParams()).height = SingerUtil.getHotSingerViewHeight();

        }

        // Trailing spacer mirrors the leading one.
        addView(new View(context), new LayoutParams(0, 1, 1.f));

    }

    /*
        @param 控件位置，从0到2
        @return 对应位置的控件，如果index不在合法范围，则返回空
     */
    public HotSingerView getSingerView(int nPos) {
        // Out-of-range positions, including negatives, return null rather than throwing.
        if (nPos < 0 || nPos >= SingerUtil.SINGER_ITEM_COUNT_PER_PAGE) {
            return null;
        } else {
            return mSingerViews[nPos];
        }
    }

    /**
     * 设置点击监听
     *
     * @param listener View.OnClickListener
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        for (int i = 0; i < SingerUtil.SINGER_ITEM_COUNT_PER_PAGE; ++i) {
            mSingerViews[i].setOnClickListener(listener);
        }
    }

    public void refreshView() {
        for (int i = 0; i < SingerUtil.SINGER_ITEM_COUNT_PER_PAGE; ++i) {
            // Each tile reloads its image only if it is VISIBLE.
            mSingerViews[i].refreshView();
        }
    }

    public void destroyView() {
        for (int i = 0; i < SingerUtil.SINGER_ITEM_COUNT_PER_PAGE; ++i) {
            // Releases each tile's cached bitmap. See HotSingerView.destoryView.
            mSingerViews[i].destoryView();
        }
    }
}
