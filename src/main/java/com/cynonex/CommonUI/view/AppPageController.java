/*
 * Hosts a stack of AppPage views inside a custom root layout made of a main view that holds a page
 * container and one bottom view shared by all pages. Each page gets an AppPageData recording
 * whether its top view and the bottom view should show and whether bottom-view changes animate.
 * The setters store these values and apply them at once, and onPageResume reapplies them and
 * refreshes the top view's left button and center title. The two inner ViewGroups read the
 * controller through weak references: the main view measures the bottom view before the container,
 * and the container gives each page's view either the full height or the height minus the bottom
 * view's height.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageController;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;

import java.lang.ref.WeakReference;

public class AppPageController extends EvPageController {
    /**
     * Must name a class with a public constructor taking a Context, because onCreateBottomView
     * builds it by reflection; being static, a change applies to every controller whose onCreate
     * runs afterwards.
     */
    public static Class<? extends AppBottomView> bottomViewClass = AppBottomView.class;

    /**
     * Per-page settings kept across page switches, so each page can be re-shown with its own top
     * and bottom view state; every flag defaults to true.
     */
    protected static class AppPageData extends EvPageController.EvPageData {
        public boolean topViewVisible = true;
        public boolean bottomViewVisible = true;
        public boolean bottomViewChangeVisibilityUseAnimation = true;
    }

    /**
     * Returning AppPageData for every page is what makes the casts to AppPageData elsewhere in
     * this class succeed.
     */
    @Override
    protected EvPageControllerBase.EvPageBaseData onCreatePageData(EvPageBase page) {
        return new AppPageData();
    }

    private ViewGroup m_mainView = null;
    private ViewGroup m_pageContainerView = null;

    protected AppBottomView m_bottomView = null;
    /**
     * Builds an instance of bottomViewClass with this controller as its Context; if the
     * constructor is missing or throws, the failure is logged through EvLog.assertMsg and null is
     * returned.
     */
    protected AppBottomView onCreateBottomView() {
        AppBottomView bottomView = null;
        try {
            bottomView = bottomViewClass.getConstructor(Context.class).newInstance(this);
        } catch (Exception e) {
            EvLog.assertMsg(AppPageController.class.getSimpleName(), "create bottomView failed");
        }
        return bottomView;
    }

    /**
     * Hook run in onCreate after the bottom view is built and before it is added to the main view;
     * the default does nothing.
     */
    protected void onUpdateBottomView(AppBottomView bottomView) {
    }

    @Override
    protected View onGetMainView() {
        return m_mainView;
    }

    @Override
    protected void onPageAddView(EvPageBase page) {
        // Skips the add when the page's view already sits in the container, so a page shown a
        // second time is not inserted twice.
        if (page.onGetMainView().getParent() != m_pageContainerView) {
            m_pageContainerView.addView(page.onGetMainView());
        }
    }

    @Override
    protected void onPageRemoveView(EvPageBase page) {
        m_pageContainerView.removeView(page.onGetMainView());
    }

    /**
     * Runs before each page is created so every AppPage holds the same bottom view; the cast
     * assumes all pages are AppPage instances.
     */
    @Override
    protected void beforePageCreate(EvPageBase page) {
        super.beforePageCreate(page);
        AppPage p = (AppPage) page;
        p.m_bottomView = m_bottomView;
    }

    /**
     * Reapplies the page's stored state each time it comes back, in the order left button, center
     * button, then top and bottom view visibility.
     */
    @Override
    protected void onPageResume(EvPageControllerBase.EvPageBaseData pageData, EvPageBase.ResumeReason reason) {
        super.onPageResume(pageData, reason);
        AppPageData pd = (AppPageData)pageData;
        _updatePageLeftButton(pd);
        _updatePageCenterButton(pd);
        _updatePageTopViewAndBottomViewVisibility(pd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The container is added before the bottom view, so the bottom view is the later child and
        // is drawn over the pages. The bottom view starts GONE with _bottomViewVisible false, so
        // the first resumed page whose data asks for it (true by default) triggers a show.
        super.onCreate(savedInstanceState);

        // 创建mainView
        m_mainView = new AppPageControllerMainView(this, this);
        m_mainView.setBackgroundColor(Color.WHITE);

        // 创建pageContainerView
        m_pageContainerView = new AppPageControllerPageContainerView(this, this);
        m_mainView.addView(m_pageContainerView);

        // 创建底部bottomView
        m_bottomView = onCreateBottomView();
        onUpdateBottomView(m_bottomView);
        m_mainView.addView(m_bottomView);
        m_bottomView.setVisibility(View.GONE);
        _bottomViewVisible = false;

        // 通知框架主界面已经创建完毕
        setContentView(m_mainView);
    }

    @Override
    protected void onDestroy() {
        // Drops the view references before handing control to the base class.
        m_mainView = null;
        m_pageContainerView = null;
        m_bottomView = null;

        super.onDestroy();
    }

    /**
     * Stores the flag in the page's data so a later resume restores it, then applies it to that
     * page's top view right away.
     */
    void setTopViewVisible(boolean bVisible, AppPage page) {
        // 设置数据
        AppPageData pd = (AppPageData)getPageDataForPage(page);
        pd.topViewVisible = bVisible;

        ((AppPage)pd.page).m_topView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Tracks the state last requested for the shared bottom view, not any single page; onCreate
     * sets it to false to match the view starting GONE.
     */
    private boolean _bottomViewVisible = true;
    /**
     * Held so a new visibility change can stop an animation still running.
     */
    private EvBasicAnimation _bottomViewAnimation = null;

    /**
     * Does nothing when the requested state equals the current one. On a change, the container is
     * asked to lay out again so page heights follow, and any running animation is stopped before a
     * new one starts. When animated, the view is made VISIBLE first: hiding animates translateYTo
     * 1.f with ease-in and hides the view after the animation stops, while showing animates from
     * translateYFrom 1.f with ease-out and keeps the view hidden until the animation starts.
     */
    private void checkChangeBottomViewVisibility(boolean bVisible, boolean animated) {
        if (bVisible != _bottomViewVisible) {
            m_pageContainerView.requestLayout();
            _bottomViewVisible = bVisible;

            if (_bottomViewAnimation != null) {
                _bottomViewAnimation.stopAnimation();
                _bottomViewAnimation = null;
            }
            if (animated) {
                m_bottomView.setVisibility(View.VISIBLE);

                _bottomViewAnimation = new EvBasicAnimation();
                _bottomViewAnimation.setViewToAnimate(m_bottomView);
                if (!bVisible) {
                    _bottomViewAnimation.translateYTo = 1.f;
                    _bottomViewAnimation.setCurve(EvAnimation.EvAnimationCurve.EaseIn);
                    _bottomViewAnimation.setHideTargetUntilStart(false);
                    _bottomViewAnimation.setHideTargetAfterStop(true);
                } else {
                    _bottomViewAnimation.translateYFrom = 1.f;
                    _bottomViewAnimation.setCurve(EvAnimation.EvAnimationCurve.EaseOut);
                    _bottomViewAnimation.setHideTargetUntilStart(true);
                    _bottomViewAnimation.setHideTargetAfterStop(false);
                }
                _bottomViewAnimation.startAnimation();
            } else {
                m_bottomView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Both the visibility and the animation choice are stored per page, so resuming this page
     * later reuses the same animation preference.
     */
    void setBottomViewVisible(boolean bVisible, boolean animated, AppPage page) {
        // 设置数据
        AppPageData pd = (AppPageData)getPageDataForPage(page);
        pd.bottomViewVisible = bVisible;
        pd.bottomViewChangeVisibilityUseAnimation = animated;

        checkChangeBottomViewVisibility(bVisible, animated);
    }

    /**
     * The left button shows only when the page directly below in the stack has a tab index other
     * than -1 and equal to this page's. Example: with stack [A tab 0, B tab 0], B's button shows
     * A's getTitleTextForAbovePage text; if A had tab -1 or tab 1, or B were at index 0, the
     * button is hidden. Nothing changes when auto-update is off.
     */
    private void _updatePageLeftButton(AppPageData pd) {
        AppPage p = (AppPage)pd.page;

        if (p.m_topView.isLeftButtonAutoUpdate()) {
            AppPage pagePrev = null;
            int indexCur = findPage(p);
            if (indexCur > 0) {
                pagePrev = (AppPage)getPage(indexCur - 1);
                if (pagePrev.getTabIndex() == -1 || pagePrev.getTabIndex() != p.getTabIndex()) {
                    pagePrev = null;
                }
            }

            if (pagePrev == null) {
                p.m_topView.getLeftButton().setVisibility(View.GONE);
            } else {
                p.m_topView.getLeftButton().setVisibility(View.VISIBLE);
                p.m_topView.getLeftButton().setText(pagePrev.getTitleTextForAbovePage());
            }
        }
    }

    /**
     * Copies the page title into the center button only when that button is set to auto-update.
     */
    private void _updatePageCenterButton(AppPageData pd) {
        AppPage p = (AppPage)pd.page;

        if (p.m_topView.isCenterButtonAutoUpdate()) {
            p.m_topView.getCenterButton().setText(p.getTitleText());
        }
    }

    /**
     * The top view is per page and always set, but the bottom view is shared, so it changes only
     * when its state differs from this page's wish. Example: leaving a page with the bottom view
     * shown for one with bottomViewVisible false hides it, animated or not as the new page's data
     * says.
     */
    private void _updatePageTopViewAndBottomViewVisibility(AppPageData pd) {
        AppPage p = (AppPage)pd.page;

        p.m_topView.setVisibility(pd.topViewVisible ? View.VISIBLE : View.GONE);

        if (_bottomViewVisible != pd.bottomViewVisible) {
            checkChangeBottomViewVisibility(pd.bottomViewVisible, pd.bottomViewChangeVisibilityUseAnimation);
        }
    }

    /**
     * Measures only pages whose views are currently its children. A page whose data has the bottom
     * view visible gets the height minus the bottom view's measured height: with height 1000 and a
     * bottom view of 120, the page is 880 tall, otherwise 1000.
     */
    private static class AppPageControllerPageContainerView extends ViewGroup {
        private WeakReference<AppPageController> owner = null;
        public AppPageControllerPageContainerView(Context context, AppPageController owner) {
            super(context);
            this.owner = new WeakReference<AppPageController>(owner);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);

            int bottomHeight = owner.get().m_bottomView.getMeasuredHeight();

            for (int i=0; i < owner.get().getPageCount(); i++) {
                AppPage page = (AppPage) owner.get().getPage(i);
                if (indexOfChild(page.onGetMainView()) < 0) {
                    continue;
                }

                AppPageData pd = (AppPageData)owner.get().getPageDataAtIndex(i);
                if (pd.bottomViewVisible) {
                    page.onGetMainView().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height - bottomHeight, MeasureSpec.EXACTLY));
                } else {
                    page.onGetMainView()
                            .measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                }
            }
        }


        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Places every non-GONE page view at the top-left with its measured size, so page
            // views overlap rather than stack side by side.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                }
            }
        }

    }

    /**
     * The bottom view is measured before the container, so the container's onMeasure reads a fresh
     * bottom height whenever the bottom view is not GONE.
     */
    private static class AppPageControllerMainView extends ViewGroup {
        private WeakReference<AppPageController> owner = null;
        public AppPageControllerMainView(Context context, AppPageController owner) {
            super(context);
            this.owner = new WeakReference<AppPageController>(owner);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            setMeasuredDimension(width, height);

            // Skips child measuring for a zero width or height. The bottom view gets an
            // UNSPECIFIED height so it takes its own natural height, while the container gets the
            // full size and subtracts the bottom height itself.
            if (width > 0 && height > 0) {
                if (owner.get().m_bottomView.getVisibility() != View.GONE) {
                    owner.get().m_bottomView
                            .measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
                }

                owner.get().m_pageContainerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }

        /**
         * The container sits at the top; the bottom view is pinned to the bottom edge. Example:
         * with a height of 1000 and a bottom view of 120, it is laid out from 880 to 1000.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            owner.get().m_pageContainerView.layout(0,
                    0,
                    right - left,
                    owner.get().m_pageContainerView.getMeasuredHeight());

            if (owner.get().m_bottomView.getVisibility() != View.GONE) {
                owner.get().m_bottomView.layout(0, bottom - top - owner.get().m_bottomView.getMeasuredHeight(), right - left, bottom - top);
            }
        }
    }

}
