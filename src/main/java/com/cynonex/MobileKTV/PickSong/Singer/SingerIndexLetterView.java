/*
 * Shows a popup grid of singer index entries ("热门", A to Z, "其他") and reports the entry the user
 * taps. The constructor builds the popup content from a layout, binds the grid to the inline
 * adapter and the close button to hide(), and leaves the popup hidden. show(String) stores the
 * current entry and refreshes the adapter so that cell is drawn in the selected colour before the
 * popup appears. Tapping a cell makes its text the new selection, passes it to the listener set
 * through setOnSelectedListener, then hides the popup.
 */
package com.cynonex.MobileKTV.PickSong.Singer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.PopupMenu;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.utils.EvStringUtil;

import java.lang.ref.WeakReference;

/**
 * 歌手首字母索引选择
 */
public class SingerIndexLetterView {
    private static final int GRIDVIEW_ITEM_COLOR = Color.LTGRAY;
    private static final int GRIDVIEW_BG_COLOR = Color.rgb(228, 228, 228);
    /**
     * Column count of the grid; the 28 entries over 4 columns fill 7 rows.
     */
    private static final int ITEM_NUM_PER_ROW = 4;
    /**
     * The array order is the cell order in the grid, and each string is the value handed to the
     * listener when its cell is tapped.
     */
    private static final String[] SINGER_INDEXS =
            new String[] { "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
                    "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
                    "Z", "其他" };

    private PopupMenu mPopupMenu = null;
    private TextView mTitleView = null;
    private GridView mGridView = null;
    private ImageButton mClostBtn = null;

    /**
     * getView reads the context through get() each time it builds a cell, so no strong reference
     * to it is kept here.
     */
    private WeakReference<Context> mContextReference = null;
    private IOnEventListener mOnSelectedListener = null;

    private int mGridItemHeight = 0; // 索引项高度
    /**
     * Compared against each entry in getView to decide which cell gets the selected text colour;
     * updated by show(String) and by tapping a cell.
     */
    private String mSelectedLetter = null;

    public SingerIndexLetterView(Context context) {
        mContextReference = new WeakReference<Context>(context);
        // Cell minimum height scales with screen density, e.g. density 2.0 gives 48 * 2.0 = 96
        // pixels.
        mGridItemHeight =
                (int) (48.0F * EvUIKit.getScreenDensity());
        this.init(context);
    }

    private void init(Context context) {
        mPopupMenu = new PopupMenu(context);
        // Hidden right after creation so nothing is visible until show() is called.
        mPopupMenu.hide();

        LinearLayout contentLayout =
                (LinearLayout) View.inflate(context, R.layout.view_singer_select_indexletter, null);

        mTitleView = (TextView) contentLayout.findViewById(R.id.title_view);
        mGridView = (GridView) contentLayout.findViewById(R.id.grid_view);
        mGridView.setPadding(0, 0, 0, 0);
        mGridView.setBackgroundColor(SingerIndexLetterView.GRIDVIEW_BG_COLOR);
        mGridView.setNumColumns(ITEM_NUM_PER_ROW);
        // mAdapter is a field initializer, so it has already been created when the constructor
        // body reaches this line.
        mGridView.setAdapter(mAdapter);

        mClostBtn = (ImageButton) contentLayout.findViewById(R.id.close_btn);
        mClostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        mPopupMenu.setContentView(contentLayout);
        mPopupMenu.setHideWhenTouchOutside(false); // 触摸外部时不取消Popup
        mPopupMenu.setDimBackground(true); // 设置弹出背景阴影
    }

    /**
     * 显示
     * 
     * @param currentIndexLetter
     *            当前索引值
     */
    public void show(String currentIndexLetter) {
        mSelectedLetter = currentIndexLetter;
        // Rebuilds every cell so the highlight follows the new mSelectedLetter; without it the
        // grid would still show the old highlight.
        mAdapter.notifyDataSetChanged();
        mPopupMenu.show();
    }

    /**
     * Reopens the popup without refreshing, so the highlight stays on whatever entry was last
     * selected.
     */
    public void show() {
        mPopupMenu.show();
    }

    public void hide() {
        mPopupMenu.hide();
    }

    /**
     * 设置选中监听
     * 
     * @param listener
     */
    public void setOnSelectedListener(IOnEventListener listener) {
        mOnSelectedListener = listener;
    }

    /**
     * Count is the length of SINGER_INDEXS; getItem and getItemId return fixed placeholders
     * because the cell text and tag carry the entry. getView creates a new TextView on every call
     * and ignores the recycled view.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return SINGER_INDEXS.length;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            TextView textView = null;

            // Positions past the end of the array produce no view.
            if (position >= SINGER_INDEXS.length) {
                return null;
            }

            textView = new TextView(mContextReference.get());
            textView.setMinHeight(mGridItemHeight);
            textView.setGravity(Gravity.CENTER);
            // Text colour uses the selected palette only when this entry matches mSelectedLetter.
            textView.setTextColor(getColorStateListForGridItem(EvStringUtil
                    .isEqual(mSelectedLetter,
                            SINGER_INDEXS[position], false)));
            textView.setBackgroundDrawable(getStateListDrawableForGridItemBg());

            textView.setText(SINGER_INDEXS[position]);
            // The entry is kept as the view's tag so the click handler can read it back from the
            // clicked view.
            textView.setTag(SINGER_INDEXS[position]);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String indexLetter = null;
                    // If the tag is missing or not a String, the listener receives null and the
                    // stored selection stays as it was.
                    if (null == v.getTag() || !(v.getTag() instanceof String)) {
                    } else {
                        indexLetter = (String) (v.getTag());
                        mSelectedLetter = indexLetter;
                    }

                    if (mOnSelectedListener != null) {
                        mOnSelectedListener.onEvent(indexLetter);
                    }
                    // Called after the listener on every tap, so each selection closes the popup.
                    hide();
                }
            });

            return textView;
        }
    };

    /**
     * 索引项文字色
     * 
     * @return
     */
    private ColorStateList getColorStateListForGridItem(boolean isSelected) {
        int colorNormal = Color.rgb(49, 57, 61);
        int colorHighlight = Color.WHITE;
        int colorSelected = Color.rgb(200, 10, 110);
        int colorDisable = SingerIndexLetterView.GRIDVIEW_ITEM_COLOR;

        if (isSelected) {
            colorNormal = colorSelected;
        }
        ColorStateList ctl = KTVTool.createColorStateList(colorNormal,
                colorHighlight, colorSelected, colorDisable);
        return ctl;
    }

    /**
     * 索引项背景图
     * 
     * @return
     */
    public static StateListDrawable getStateListDrawableForGridItemBg() {
        // Returns a new StateListDrawable on each call, so each cell gets its own instance. The
        // drawable uses the first state set that matches, in the order added: unchecked and
        // enabled is white, or the highlight colour while pressed; unchecked and disabled is
        // white; checked and enabled uses the selected colour.
        int colorNormal = Color.WHITE;
        int colorHighlight = Color.rgb(200, 10, 110);
        int colorSelected = Color.rgb(200, 10, 110);
        int colorDisable = Color.WHITE;

        StateListDrawable sld = new StateListDrawable();
        sld.addState(
                new int[] { -android.R.attr.state_checked,
                        android.R.attr.state_enabled, -android.R.attr.state_pressed },
                new ColorDrawable(colorNormal));
        sld.addState(
                new int[] { -android.R.attr.state_checked,
                        android.R.attr.state_enabled, android.R.attr.state_pressed },
                new ColorDrawable(colorHighlight));

        sld.addState(
                new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled },
                new ColorDrawable(colorDisable));

        // 选中
        sld.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled },
                new ColorDrawable(colorSelected));
        return sld;
    }
}
