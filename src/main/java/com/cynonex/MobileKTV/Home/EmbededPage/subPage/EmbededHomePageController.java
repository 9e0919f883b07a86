/*
 * Hosts embedded pages as tabs inside one FrameLayout. The layout holds a bottom-aligned animated
 * background image, a tab indicator strip of fixed height at the top, and a horizontal pager
 * pushed below the strip by a top margin of the same height. Each page the controller creates is
 * added to the pager with its title in afterPageCreate, and removed again by identity in
 * beforePageDestroy; the indicator is refreshed after both. When a tab switch completes, the
 * listener looks up that position's page data and asks the controller to resume that page. The
 * first resume selects tab 0 once, and the background animation runs between resume and pause or
 * destroy.
 */
package com.cynonex.MobileKTV.Home.EmbededPage.subPage;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageController;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.MobileKTV.Home.EmbededPage.pager.HomeHorizontalPager;
import com.cynonex.MobileKTV.Home.EmbededPage.pager.TabPageIndicator;
import com.cynonex.MobileKTV.R;

public class EmbededHomePageController extends EvPageController {

    private FrameLayout                                mMainView            = null;

    private ImageView                                  mAniView             = null;

    private AnimationDrawable                          mAnimationDrawable   = null;

    private TabPageIndicator                           mTabIndicator        = null;

    private HomeHorizontalPager                        mPageContainerView   = null;

    /**
     * True until the first onResume, so the indicator refresh and the jump to tab 0 happen once
     * and not on every later resume.
     */
    private boolean                                    mUpdateTabsEnable    = true;

    /**
     * Converted to pixels in onCreate by multiplying by the screen density; for example 55 at
     * density 2.0 gives 110 px, used both as the indicator height and as the pager's top margin so
     * the two do not overlap.
     */
    private static final int                           INDICATOR_HEIGHT_DP  = 55;

    private TabPageIndicator.OnTabIndicatorItemChangeListener mOnTabIndicatorItemChangeListener  = new TabPageIndicator.OnTabIndicatorItemChangeListener() {

                                                                                                 @Override
                                                                                                 public void onTabSelectedComplete(
                                                                                                         int nSelectedPosition)
                                                                                                 {
                                                                                                     // The position maps to the object passed as the
                                                                                                     // third argument of addPage in afterPageCreate,
                                                                                                     // which is an EvPageBaseData, so the cast holds for
                                                                                                     // pages added there.
                                                                                                     EvPageControllerBase.EvPageBaseData pageData = (EvPageControllerBase.EvPageBaseData) mPageContainerView.getPageData(nSelectedPosition);
                                                                                                     EmbededHomePageController.this.requestResume(pageData.page);
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void onTabSelected(
                                                                                                         int nSelectedPosition)
                                                                                                 {
                                                                                                 }
                                                                                             };

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        mMainView = new FrameLayout(getContext());
        mMainView.setBackgroundColor(Color.rgb(0x2b, 0x08, 0x1e));
        setContentView(mMainView);

        mAniView = new EvImageView(getContext());
        mAniView.setImageResource(R.drawable.picksonghome_bg_animation);
        mAniView.setAdjustViewBounds(true);
        mAniView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mMainView.addView(mAniView, lp);
        ((FrameLayout.LayoutParams) mAniView.getLayoutParams()).gravity = Gravity.BOTTOM;

        int indicatorHeight = (int) (INDICATOR_HEIGHT_DP * EvUIKit.getScreenDensity());
        mTabIndicator = new TabPageIndicator(getContext());
        mTabIndicator.setBgResId(R.drawable.app_home_tab_bg);
        mMainView.addView(mTabIndicator, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                indicatorHeight));
        mPageContainerView = new HomeHorizontalPager(getContext());
        // The parent is a FrameLayout, so addView converts these LinearLayout params into
        // FrameLayout.LayoutParams, which is why the cast on the next statement succeeds.
        mMainView.addView(mPageContainerView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        ((FrameLayout.LayoutParams) mPageContainerView.getLayoutParams()).topMargin = indicatorHeight;

        mPageContainerView.setBackgroundResource(0); // 此容器无背景，tabBar自己会设置背景
        mTabIndicator.setHorizontalPager(mPageContainerView); // 要首先设置后，viewpager的内容更新动能才能调用updatechanged等正常功能

        mTabIndicator.setOnTabItemIndicatorChangeListener(mOnTabIndicatorItemChangeListener);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The indicator is refreshed before selecting item 0 so the selection is made against the
        // pages added so far.
        if (mUpdateTabsEnable)
        {
            mUpdateTabsEnable = false;
            mTabIndicator.updateWhenPagerCountChanged();
            mTabIndicator.setCurrentItem(0);
        }

        //背景动画
        mAnimationDrawable = (AnimationDrawable) mAniView.getDrawable();
        if (null != mAnimationDrawable)
        {
            mAnimationDrawable.start();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Stops the animation before clearing the image and removing all children, so the drawable
        // and the page views are detached from the frame before the base class destroy runs.
        doStopAniDrawable();

        if (null != mAniView)
        {
            mAniView.setImageDrawable(null);
        }

        if (null != mMainView)
        {
            mMainView.removeAllViews();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        doStopAniDrawable();

        super.onPause();
    }

    /**
     * Nulls the reference after stopping, so a second call, such as onDestroy after onPause, finds
     * null and does nothing.
     */
    public void doStopAniDrawable()
    {
        if (null != mAnimationDrawable)
        {
            EvLog.i("EmbedController", "Stop AniDrawable");
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }
    }

    @Override
    protected View onGetMainView()
    {
        return mMainView;
    }

    /**
     * Left empty because page views reach the screen through the pager in afterPageCreate and
     * leave it in beforePageDestroy, not through these hooks.
     */
    @Override
    protected void onPageAddView(EvPageBase page)
    {

    }

    @Override
    protected void onPageRemoveView(EvPageBase page)
    {

    }

    @Override
    protected void afterPageCreate(EvPageControllerBase.EvPageBaseData pageData)
    {
        super.afterPageCreate(pageData);
        // The cast means every page created under this controller must be a BaseEmbededPage; the
        // page data stored alongside lets findIndexOfPageData and the tab listener map pager
        // positions back to pages.
        mPageContainerView.addPage(pageData.page.onGetMainView(),
                ((BaseEmbededPage) pageData.page).getTitleText(),
                pageData);
        mTabIndicator.updateWhenPagerCountChanged();
    }

    @Override
    protected void beforePageDestroy(EvPageControllerBase.EvPageBaseData pageData)
    {
        super.beforePageDestroy(pageData);
        // The index is looked up before removal; if the data is not found, shouldNotGoHere is
        // logged and -1 is passed to removePage.
        int index = findIndexOfPageData(pageData);
        mPageContainerView.removePage(index);
        mTabIndicator.updateWhenPagerCountChanged();
    }

    @Override
    protected EvPageController.CustomPageAniType onCheckCustomPageAni(EvPage page,
            EvPage siblingPageOrNull)
    {
        // Clears any animation set on the page and on its sibling, when one exists, before
        // returning CustomPriority.
        page.setAnimation(null);
        if (null != siblingPageOrNull)
        {
            siblingPageOrNull.setAnimation(null);
        }

        return EvPageController.CustomPageAniType.CustomPriority;
    }

    private int findIndexOfPageData(EvPageControllerBase.EvPageBaseData pageData)
    {
        int index = -1;
        // Compares by reference, so only the very object stored by addPage matches, and the first
        // match ends the scan.
        for (int i = 0; i < mPageContainerView.getPageCount(); i++)
        {
            if (mPageContainerView.getPageData(i) == pageData)
            {
                index = i;
                break;
            }
        }
        if (index == -1)
        {
            EvLog.shouldNotGoHere();
        }
        return index;
    }

    /**
     * 跳转到首页
     */
    public void switchToHomeTab()
    {
        // The null checks cover calls made before onCreate has built the indicator; in that case
        // this does nothing.
        if (null != mTabIndicator)
        {
            mTabIndicator.setCurrentItem(0);
        }
    }

    public int getCurrentPageIndex()
    {
        // Returns -1 when the indicator does not exist yet, otherwise the indicator's current
        // position.
        return (null != mTabIndicator) ? mTabIndicator.getCurrentPosition() : -1;
    }

    /**
     * @param index
     *            页ID
     * @param bEnable
     *            是否显示提示
     * @param tipText
     *            提示语
     */
    public void setTabTipText(int index, boolean bEnable, String tipText)
    {
        // Forwards to the indicator for the tab at index; it does nothing before onCreate.
        if (null != mTabIndicator)
        {
            mTabIndicator.setBtnTip(index, bEnable, tipText);
        }
    }
}
