/*
 * A tab strip bound to a HomeHorizontalPager: a row of title buttons, one per page, sits above a
 * thin bar that draws a segment per page and a marker under the current one. setHorizontalPager
 * must be called first: it registers this view as the pager's visible-item listener and builds the
 * buttons from the pager's titles. A tab click moves the pager and fires onTabSelected. A page
 * change reported by the pager arrives in onVisibleItemChanged, which recolours the buttons,
 * redraws the bar and fires onTabSelectedComplete. Badge texts live in a map by index, so they
 * survive rebuilding the buttons.
 */
package com.cynonex.MobileKTV.Home.EmbededPage.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTipButton;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvHorizontalPager;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvHorizontalPagerPackage.HorizontalPager;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;

import java.util.HashMap;
import java.util.Map;

/*
 * 嵌入式主界面的水平滑动框子适配
 */

public class TabPageIndicator extends LinearLayout implements EvHorizontalPager.OnVisibleItemChangedListener {

    private static final String TAG = TabPageIndicator.class.getSimpleName();
    /**
     * Also used as the bottom y of every rectangle the bar draws; at density 2 it is 6 px.
     */
    private static final int DEFAULT_HEIGHT = (int) (3 * EvUIKit.getScreenDensity()); /** 横线的默认高度 */
    /**
     * Added between segments both when drawing and when measuring the bar.
     */
    private float mTabXSpacing = 0.0f; /** 标签水平间距 */
    private int mTabHeight = 0; /** 标签的高度 */
    private LinearLayout mTabContainer = null; /** 标签控件 */
    private LinearLayout mLineContainer = null; /** 线容器 */
    private HomeHorizontalPager mPager = null; /** 滑动控件 */

    private OnTabIndicatorItemChangeListener mTabChangedListener = null; /** 监听回调 */
    /**
     * Written by tab clicks, setCurrentItem and onVisibleItemChanged, and read by the bar's onDraw
     * to place the marker.
     */
    private int mCurrentPage = 0; /** 当前页面 */
    private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Last width from measureWidth; onDraw divides it among the pages.
     */
    private int viewWidth = 0;
    /**
     * Pixel shift added to the marker; every writer shown sets it to 0, which also satisfies the
     * zero check in callBack.
     */
    private float mPageOffset = 0f;
    /**
     * Set by onVisibleItemChanged and cleared by callBack, so onTabSelectedComplete fires once per
     * reported change.
     */
    private boolean isPageSelected = false;
    /**
     * Passed to the pager as the smooth-scroll flag when a tab is clicked.
     */
    private boolean scrollEnable = true;
    private static final int TITLE_TAB_TEXT_COLOR_N = 0xffa48194; // 正常状态的标签字体颜色
    private static final int TITLE_TAB_TEXT_COLOR_HL = 0xffffffff; // 选中状态的标签字体颜色
    private int bgColor = 0xffffffff;
    /**
     * Badge text by tab index, kept apart from the buttons so createTabButton can restore badges
     * after rebuilding them.
     */
    private Map<Integer, String> mTipValues = new HashMap<Integer, String>();
    /**
     * Null until a pager with at least one page is bound; replaced whole by createTabButton.
     */
    private EvTipButton[] tabBtns = null;

    public TabPageIndicator(Context context) {
        super(context);
        initView(context, null);

    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        activePaint.setColor(Color.argb(0xFF, 0xF5, 0x14, 0x50));  //小横线选中颜色
        inactivePaint.setColor(Color.argb(0xFF, 0x77, 0x3E, 0x60)); //小横线未选中颜色
        setBackgroundColor(bgColor); //主控件背景
        setOrientation(LinearLayout.VERTICAL);
        // 48dp in pixels, also used by measureHeight when the bar's height is not fixed by its
        // parent.
        mTabHeight = (int) (48 * EvUIKit.getScreenDensity());
        setMinimumHeight(mTabHeight);
        mTabContainer = new LinearLayout(context);
        mTabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Height 0 with weight 1 lets the tab row take all vertical space left after the
        // fixed-height bar below it.
        addView(mTabContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            0, 1.0f));
        initLineContainer(context);
        addView(mLineContainer,
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DEFAULT_HEIGHT));
    }

    private void initLineContainer(Context context) {
        mLineContainer = new LinearLayout(context) {

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // With zero or one page nothing is drawn, so a single page shows no bar.
                int count = getViewPagerCount();
                if (count > 1) {
                    // If pages were removed and the current index is past the end, this frame
                    // jumps to the last page instead of drawing; the pager is bound here because
                    // count is above 1.
                    if (mCurrentPage >= count) {
                        setCurrentItem(count - 1);
                    } else {
                        /** 分割tab宽度 */
                        int tabItemWidth = (viewWidth - this.getPaddingLeft() - this
                            .getPaddingRight())
                            / count;
                        /** 获取当前的左右横坐标 */
                        int horizontalOffset = this.getPaddingLeft();
                        /** 获取当前竖坐标 */
                        int verticalOffset = this.getPaddingTop();
                        // Inactive segments: viewWidth 1080, no padding, 3 pages gives
                        // tabItemWidth 360 and segments starting at 0, 360 and 720.
                        for (int iLoop = 0; iLoop < count; iLoop++) {
                            canvas.drawRect(horizontalOffset, verticalOffset, horizontalOffset + tabItemWidth, DEFAULT_HEIGHT, inactivePaint);
                            horizontalOffset = ((int) (horizontalOffset + (tabItemWidth + mTabXSpacing)));
                        }
                        int activeBitmapStartHorOffset = this.getPaddingLeft();

                        float activeBitmapHorizontalOffset = activeBitmapStartHorOffset;
                        // Before the pager has been laid out its width is 0, and the marker stays
                        // at the left padding.
                        int width = mPager == null ? 0 : mPager.getWidth();
                        if (width != 0) {
                            activeBitmapHorizontalOffset = activeBitmapStartHorOffset + (mCurrentPage) * (tabItemWidth + mTabXSpacing) + mPageOffset;
                        }
                        // The marker spans the middle three fifths of a segment: for page 1 at
                        // width 360 it runs from 432 to 648.
                        canvas.drawRect(activeBitmapHorizontalOffset + tabItemWidth / 5, verticalOffset, activeBitmapHorizontalOffset + tabItemWidth * 4 / 5, DEFAULT_HEIGHT, activePaint);
                    }
                }
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Going through measureWidth also stores viewWidth, which the next onDraw relies
                // on.
                setMeasuredDimension(measureWidth(widthMeasureSpec),
                    measureHeight(heightMeasureSpec));
            }

        };
        mLineContainer.setBackgroundColor(Color.TRANSPARENT);
    }


    public void setScrollEnable(boolean b) {
        scrollEnable = b;
    }

    private void createTabButton() {
        int mCount = getViewPagerCount();
        // With zero pages the old buttons and tabBtns stay as they were.
        if (mCount != 0) {
            mTabContainer.removeAllViews();
            tabBtns = new EvTipButton[mCount];

            for (int i = 0; i < mCount; i++) {
                tabBtns[i] = new EvTipButton(getContext());
                tabBtns[i].setBackgroundResource(0);
                tabBtns[i].setTextColor(TITLE_TAB_TEXT_COLOR_N);
                tabBtns[i].setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
                tabBtns[i].setText(mPager.getPageTitle(i));
                // The click listener reads this tag to know which page to open.
                tabBtns[i].setTag(i);
                tabBtns[i].setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
                tabBtns[i].setPadding(0, 0, 0, 0);
                // Badge layout divides by the page count, which is nonzero on this path.
                addTip(tabBtns[i], i);
                mTabContainer.addView(tabBtns[i], new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                ((LayoutParams)tabBtns[i].getLayoutParams()).gravity = Gravity.BOTTOM;
                ((LayoutParams)tabBtns[i].getLayoutParams()).bottomMargin   = (int) (4 * EvUIKit.getScreenDensity());
            }
            // The first tab is highlighted whatever mCurrentPage holds; later page changes
            // recolour through switchTabBtn.
            tabBtns[0].setTextColor(TITLE_TAB_TEXT_COLOR_HL);
            setTabBtnClickListener();
        }
    }

    private void addTip(EvTipButton btn, int index){
        btn.setTipImage(getContext().getResources().getDrawable(R.drawable.home_tab_tip_bg));
        btn.setTipTextSize(12);
        btn.setTipTextColor(0xFFFFFFFF);

        // Tab width is derived from the screen width: 1080 px over 3 pages gives 360, so at
        // density 3 the badge's left margin is 180 + 48 = 228 px.
        int itemWidth = KTVTool.getScreenWidth() / getViewPagerCount();
        int size_2dp = (int) (2 * EvUIKit.getScreenDensity());
        EvMargin margin = new EvMargin(0);
        margin.left = itemWidth/2 + size_2dp * 8;
        btn.setTipMargin(margin);
        btn.setTipAlign(EvAlign.LeftInner);
        EvMargin margin1 = new EvMargin();
        // Text padding inside the badge is 6dp left and right and 4dp top and bottom.
        margin1.left = margin1.right = size_2dp * 3;
        margin1.right = margin1.left;
        margin1.top = size_2dp * 2;
        margin1.bottom = margin1.top;
        btn.setTipTextMargin(margin1);
        // A rebuilt button shows a badge only if setBtnTip stored text for its index.
        if (mTipValues.containsKey(index)){
            btn.setTipVisible(true);
            btn.setTipText(mTipValues.get(index));
        }else{
            btn.setTipVisible(false);
        }
    }

    private void setTabBtnClickListener() {
        for (int i = 0; i < tabBtns.length; i++) {
            tabBtns[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getTag() != null && v.getTag() instanceof Integer) {
                        int index = (Integer) v.getTag();
                        // The offset is cleared and the pager moved before mCurrentPage changes,
                        // so the redraw below places the marker under the clicked tab.
                        mPageOffset = 0;
                        mPager.setCurrentPage(index, scrollEnable);
                        mCurrentPage = index;
                        switchTabBtn(index);
                        mLineContainer.invalidate();
                        if (mTabChangedListener != null) {
                            mTabChangedListener.onTabSelected(index);
                        }
                    }
                }
            });
        }
    }

    /**
     * 设置tab状态变化监听器
     */
    public void setOnTabItemIndicatorChangeListener(OnTabIndicatorItemChangeListener listener) {
        mTabChangedListener = listener;
    }

    /**
     * 计算横线容器的宽度
     * 
     * @param measureSpec
     * @return
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Otherwise the width is padding plus spacing gaps plus one page's share plus 1, capped
        // for AT_MOST: 1080 at AT_MOST with 3 pages and no padding gives 361.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int count = 0;
            if (mPager != null) {
                count = mPager.getPageCount();
            }
            if (count == 0) {
                result = getPaddingLeft() + getPaddingRight();
            } else {
                result = (int) (getPaddingLeft() + getPaddingRight() + (count - 1) * mTabXSpacing +
                    specSize / count + 1);
            }
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        // Cached for onDraw, so the segment widths follow the last measured width.
        viewWidth = result;
        return result;
    }

    /**
     * 计算横线容器的高度
     * 
     * @param measureSpec
     * @return
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Otherwise 48dp plus vertical padding, capped by the spec size under AT_MOST.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = mTabHeight + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * 页面选中且停止滑动后,回调页面切换完毕
     */
    private void callBack(int position) {
        // Fires only after onVisibleItemChanged has set isPageSelected while the offset is 0;
        // clearing the flag first keeps it from firing twice.
        if (isPageSelected && mPageOffset == 0) {
            isPageSelected = false;
            if (this.mTabChangedListener != null) {
                mTabChangedListener.onTabSelectedComplete(position);
            }
        }

    }

    /**
     * 绑定ViewPager
     * 
     * @param view
     */
    public void setHorizontalPager(HomeHorizontalPager view) {
        // Rebinding the same pager does nothing; a different one has the old pager's listener
        // removed first. view must not be null, since it is used right after assignment.
        if (mPager != view) {
            if (mPager != null) {
                mPager.setOnVisibleItemChangedListener(null);
            }
            mPager = view;
            mPager.setOnVisibleItemChangedListener(this);
            mPager.setIOnScrollListener(new HorizontalPager.IOnScrollListener() {
                @Override
                public void onScroll(int offset) {

                }

            });
            // Buttons are rebuilt from the new pager's titles, with badges restored from
            // mTipValues.
            createTabButton();
            invalidate();
        }
    }

    /**
     * 当tab对应的页面发生变化时，需要重新初始化Tab上的按钮
     */
    public void updateWhenPagerCountChanged() {
        // Rebuilding resets the highlight to the first tab; badges come back from mTipValues.
        createTabButton();
        invalidate();
    }

    /**
     * 设置默认界面
     * 
     * @param item
     */
    public void setCurrentItem(int item) {
        if (mPager == null) {
            // The throw prevents mCurrentPage from changing while no pager is bound.
            throw new IllegalStateException("mPager has not been bound.");
        }
        mPageOffset = 0;
        // Neither overload recolours the buttons or redraws the bar itself.
        mPager.setCurrentPage(item);
        mCurrentPage = item;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mPager == null) {
            throw new IllegalStateException("mPager has not been bound.");
        }
        mPageOffset = 0;
        mPager.setCurrentPage(item, smoothScroll);
        mCurrentPage = item;
    }

    private int getViewPagerCount() {
        return mPager != null ? mPager.getPageCount() : 0;
    }

    /**
     * 切换标签按钮的选中字体颜色
     * 
     * @param viewTabIndex
     */
    private void switchTabBtn(int viewTabIndex) {
        // An index outside the buttons leaves every tab in the normal colour.
        if (tabBtns == null) {
            return;
        }
        if (tabBtns.length == 0) {
            return;
        }
        for (int i = 0; i < tabBtns.length; i++) {
            if (i == viewTabIndex) {
                tabBtns[i].setTextColor(TITLE_TAB_TEXT_COLOR_HL);
            } else {
                tabBtns[i].setTextColor(TITLE_TAB_TEXT_COLOR_N);
            }
        }
    }


    /**
     * 
     * 设置背景颜色
     * 
     * @param color
     */
    public void setBgColor(int color) {
        bgColor = color;
        setBackgroundColor(color);
    }

    /**
     * 
     * 设置背景图片
     */
    public void setBgResId(int resId) {
        setBackgroundResource(resId);
    }

    /**
     * In the code shown, onTabSelected comes only from tab clicks, and onTabSelectedComplete only
     * from callBack after a reported page change.
     */
    public interface OnTabIndicatorItemChangeListener {
        void onTabSelected(int position);// 设置默认界面，切换回调

        void onTabSelectedComplete(int position);// 页面切换完毕回调
    }

    /***
     * 获取当前界面号
     * 
     * @return
     */
    public int getCurrentPosition() {
        // Can be past the last page after pages are removed, until the bar's onDraw moves it to
        // the last page.
        return mCurrentPage;
    }





    @Override
    public void onVisibleItemChanged(int newIndex) {
        switchTabBtn(newIndex);
        // The flag and offset are set before callBack so that this change passes its check.
        isPageSelected = true;
        mPageOffset = 0;
        mCurrentPage = newIndex;
        mLineContainer.invalidate();
        callBack(newIndex);
    }

    /**
     * 设置标签提醒(红点)
     * @param index
     * @param isVisible
     */
    public void setBtnTip(int index, boolean isVisible, String value){
        // The map is updated even when no buttons exist yet, so the badge appears when they are
        // next built; hiding removes the entry.
        if (mTipValues.containsKey(index)){
            mTipValues.remove(index);
        }
        if (isVisible) {
            mTipValues.put(index, value);
        }
        // An index outside the current buttons is only stored and shown after the next rebuild.
        if (tabBtns != null && index >= 0 && index < tabBtns.length) {
            tabBtns[index].setTipText(value);
            tabBtns[index].setTipVisible(isVisible);
        }
    }
}
