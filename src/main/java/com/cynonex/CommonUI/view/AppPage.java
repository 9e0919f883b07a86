/*
 * Builds each page's view tree and a delayed processing hint on top of AppBasePage. onCreate makes
 * an AppPageMainView container and adds a top view, created by reflection from topViewClass, and a
 * hidden processing hint overlay; setContentView later inserts content and raises the top view and
 * hint above it. The container's measure and layout stack the top view above the content, or let
 * the content take the whole height when the top view floats. The hint appears only after a 300 ms
 * delay and, once visible, stays for at least 600 ms, driven by two reusable EvDelayedTask
 * objects. View methods need onCreate to have run, and onDestroy cancels the timers and drops
 * every view reference.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvDelayedTask;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;
import com.cynonex.common.R;

import java.lang.ref.WeakReference;

/**
 * AppPage
 */
public class AppPage extends AppBasePage
{

    // Page Param
    
    /**
     * AppPageParam
     */
    public static class AppPageParam extends AppBasePageParam
    {
    	/**
    	 * Passes the tab index straight through to AppBasePageParam.
    	 */
    	public AppPageParam(final int tabIndex) {
            super(tabIndex);
        }
    }

    // Getters and Setters

    public void setupAnimationForMovingUp()
    {
        // Show-by-request slides in from a Y translation of 1.0 and hide-before-destroy slides out
        // to 1.0, while moves to and from the background get dummy animations.
        EvBasicAnimation basicAnimation1 = new EvBasicAnimation();
        basicAnimation1.translateYFrom = 1.0f;
        setAniShowByRequest(basicAnimation1);

        EvBasicAnimation basicAnimation2 = new EvBasicAnimation();
        basicAnimation2.setDummyAnimation(true);
        setAniHideSentToBackground(basicAnimation2);

        EvBasicAnimation basicAnimation3 = new EvBasicAnimation();
        basicAnimation3.translateYTo = 1.0f;
        setAniHideBeforeDestroy(basicAnimation3);

        EvBasicAnimation basicAnimation4 = new EvBasicAnimation();
        basicAnimation4.setDummyAnimation(true);
        setAniShowFromBackground(basicAnimation4);
    }

    public void setupAnimationForFading()
    {
        // One fade-in animation (alpha from 0) serves both show cases and one fade-out (alpha to
        // 0) serves both hide cases.
        EvBasicAnimation basicAnimation1 = new EvBasicAnimation();
        basicAnimation1.alphaFrom = 0.0f;
        setAniShowByRequest(basicAnimation1);
        setAniShowFromBackground(basicAnimation1);

        EvBasicAnimation basicAnimation2 = new EvBasicAnimation();
        basicAnimation2.alphaTo = 0.0f;
        setAniHideSentToBackground(basicAnimation2);
        setAniHideBeforeDestroy(basicAnimation2);
    }

    /**
     * 设置是否显示顶部View
     *
     * @param bVisible 是否显示
     */
    public void setTopViewVisible(boolean bVisible)
    {
        ((AppPageController) getOwnerController()).setTopViewVisible(bVisible, this);
    }

    /**
     * 默认带动画
     * 
     * @param bVisible
     */
    public void setBottomViewVisible(boolean bVisible)
    {
        // Defaults to animated; the two-argument overload delegates to the owner controller, which
        // must be an AppPageController or the cast throws ClassCastException.
        setBottomViewVisible(bVisible, true);
    }

    /**
     * 设置是否显示底部View
     * 
     * @param bVisible
     * @param animated 是否带动画
     */
    public void setBottomViewVisible(boolean bVisible, boolean animated)
    {
        ((AppPageController) getOwnerController()).setBottomViewVisible(bVisible, animated, this);
    }

    /**
     * 设置页面背景图
     *
     * @param drawable 背景图像
     */
    public void setPageBackgroundImage(Drawable drawable)
    {
        // m_mainView exists only between onCreate and onDestroy, so this must be called in that
        // window.
        m_mainView.setBackgroundDrawable(drawable);
    }

    //
    // Processing Hint View Functions
    // Processing Hint View Members

    private String _processingHintViewText = ""; // 记录显示的文本字符串，以达到使用之前设下的文本的目的
    /**
     * Becomes true as soon as a show is requested, before the hint is actually visible, and is
     * cleared only by the hide timeout or by a hide that arrives before the view became visible;
     * isProcessingHintViewShowing reports this requested state.
     */
    private boolean _processingHintViewShowFlag = false; // 标记是否在显示
    /**
     * Created on the first show and reused; each start restarts its 300 ms countdown.
     */
    private EvDelayedTask _processingHintViewShowDelay = null; // 显示延迟对象
    /**
     * Created on the first hide of a visible hint; its delay is supplied with each start call, not
     * at construction.
     */
    private EvDelayedTask _processingHintViewHideDelay = null; // 隐藏延迟对象
    /**
     * Uptime in milliseconds at which the show delay fired, used by hide to work out how much of
     * the 600 ms minimum remains.
     */
    private long _processingHintViewStartShowTime = 0; // 开始显示的时间

    private final static long _processingHintViewShowDelayTime = 300L; // 显示延迟时间
    private final static long _processingHintViewHideDelayTime = 600L; // 隐藏延迟时间

    /**
     * 显示处理提示界面（寻找过程、提交过程, 特征为有进度条及处理文字，延迟300显示，显示时间最少600）
     *
     * @see showProcessingHintView(String)
     * @see hideProcessingHintView() 隐藏方法
     */
    protected final void showProcessingHintView()
    {
        // Reuses the text from the previous show call; before any call this is the empty string.
        showProcessingHintView(_processingHintViewText);
    }

    /**
     * 显示处理提示界面（寻找过程、提交过程, 特征为有进度条及处理文字，延迟300显示，显示时间最少600）
     *
     * @param text - 处理提示的文字
     * @see showProcessingHintView() 默认显示方法（处理文字沿用上次设置的）
     * @see hideProcessingHintView() 隐藏方法
     */
    protected final void showProcessingHintView(String text)
    {
        // Cancels any pending show and schedules a hide if already visible; that pending hide is
        // cancelled right away so the show delay restarted below keeps the hint shown.
        hideProcessingHintView(); // 清除之前的延迟设定
        if (null != _processingHintViewHideDelay)
        {
            _processingHintViewHideDelay.cancel();
        }
        _processingHintViewText = text; // 记录当前的处理文字，以便 showProcessingHintView() 无参数方法调入本方法时使用

        // The text is applied immediately, so a hint that is already visible changes its text at
        // once.
        m_processingHintView.setText(text);// 设置显示文字
        _processingHintViewShowFlag = true;
        // 根据需求添加显示延迟处理 - 初始化
        if (null == _processingHintViewShowDelay)
        {
            // Built lazily once. The listener records the show time before making the hint visible
            // so that hide can measure elapsed display time. Example: two calls 100 ms apart leave
            // only the second countdown running, so the hint appears 300 ms after the second call.
            _processingHintViewShowDelay = new EvDelayedTask(
                    new EvDelayedTask.OnDelayTimeoutListener()
                    {
                        @Override
                        public void onDelayTimeout(EvDelayedTask task, Object param)
                        {
                            // 设置显示开始时间
                            _processingHintViewStartShowTime = SystemClock.uptimeMillis();
                            // 显示
                            m_processingHintView.setVisibility(View.VISIBLE);
                        }
                    }, _processingHintViewShowDelayTime); // 设置延迟为0.3秒
        }
        // 根据需求添加显示延迟处理 - 开始显示延迟计时
        _processingHintViewShowDelay.start();
    }

    /**
     * 隐藏处理提示界面
     *
     * @see showProcessingHintView()
     * @see showProcessingHintView(String)
     */
    protected final void hideProcessingHintView()
    {
        // 根据需求在必要情况清除显示延迟处理
        if (null != _processingHintViewShowDelay)
        {
            // Cancelling the pending show means a hide within 300 ms of the request leaves the
            // hint never displayed.
            _processingHintViewShowDelay.cancel();
        }
        // 根据需求处理显示计时
        if (m_processingHintView.getVisibility() == View.VISIBLE)
        {
            // 初始化隐藏延迟
            if (null == _processingHintViewHideDelay)
            {
                // Constructed without a delay; the delay is passed to the start call below.
                _processingHintViewHideDelay = new EvDelayedTask(
                        new EvDelayedTask.OnDelayTimeoutListener()
                        {
                            @Override
                            public void onDelayTimeout(EvDelayedTask task, Object param)
                            {
                                // The flag is cleared only when the view is actually hidden, so
                                // isProcessingHintViewShowing stays true through the remaining
                                // minimum display time.
                                _processingHintViewShowFlag = false;
                                m_processingHintView.setVisibility(View.GONE);
                            }
                        });
            }

            // 计算需要关闭的延迟
            long timeOffset = _processingHintViewHideDelayTime // 要保证的延迟，至少要保证的显示时间
                    - (SystemClock.uptimeMillis() - _processingHintViewStartShowTime); // 已经显示了的时间
            // Example: the hint became visible at uptime 1000 and hide is called at 1200, so 600 -
            // 200 = 400 and it disappears at 1600; a hide at 2000 gives -400, which is clamped to
            // 0 for an immediate hide.
            if (timeOffset < 0) // 已经显示超过保证的显示时间
            {
                timeOffset = 0;
            }

            _processingHintViewHideDelay.start(null, timeOffset);
        }
        else
        {
            // Nothing was visible yet, and the show was cancelled above, so the request simply
            // ends here.
            _processingHintViewShowFlag = false;
        }
    }

    protected final boolean isProcessingHintViewShowing()
    {
        return _processingHintViewShowFlag;
    }

    // Processing Hint View Class

    /**
     * 处理提示View
     *
     */
    private static class _ProcessingHintView extends FrameLayout
    {

        /**
         * 构造函数
         *
         * @param context
         */
        public _ProcessingHintView(Context context)
        {
            super(context);
            // 消耗触摸事件，防止漏到页面上，影响操作
            this.setClickable(true);

            // 本部分布局通过代码动态创建

            // --- 消息框背景层
            LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            FrameLayout mainContainer = new FrameLayout(context);
            // The box is centered in the overlay, and its bottom margin shifts it upward by
            // itemSizeHintSmall pixels.
            this.addView(mainContainer, params);
            ((FrameLayout.LayoutParams) mainContainer.getLayoutParams()).gravity = Gravity.CENTER;
            ((FrameLayout.LayoutParams) mainContainer.getLayoutParams())
                    .setMargins(0, 0, 0, EvStyleCommon.defaultStyle().itemSizeHintSmall);
            // --- 消息框背景
            mainContainer.setBackgroundResource(R.drawable.ev_style_processing_hint_view_bg);
            // --- 消息框到背景的边缘宽度
            int mainContainerPadding = EvStyleCommon.defaultStyle().widgetSpace;
            mainContainer.setPadding(mainContainerPadding, mainContainerPadding,
                    mainContainerPadding, mainContainerPadding);

            // ---- 消息框内容容器及内容：圆形进度条、文字
            LinearLayout containerLayout = new LinearLayout(context);
            // --- 加入内容容器，相当于消息框背景
            params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            mainContainer.addView(containerLayout, params);
            // -- 内容容器配置
            ((FrameLayout.LayoutParams) containerLayout.getLayoutParams()).gravity = Gravity.CENTER;
            containerLayout.setOrientation(LinearLayout.VERTICAL);
            // 这里设置宽度及高度作为简易的尺寸控制
            containerLayout.setMinimumWidth(EvStyleCommon.defaultStyle().itemSizeHintBig);
            containerLayout.setMinimumHeight(EvStyleCommon.defaultStyle().itemSizeHintBig);

            // ---- 圆形进度条
            _progressBar = new android.widget.ProgressBar(context);
            containerLayout.addView(_progressBar, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams) _progressBar.getLayoutParams()).gravity = Gravity.CENTER;
            // ---- 文字
            _textView = new TextView(context);
            containerLayout.addView(_textView, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams) _textView.getLayoutParams()).topMargin = EvStyleCommon
                    .defaultStyle().widgetSpace;
            ((LinearLayout.LayoutParams) _textView.getLayoutParams()).gravity = Gravity.CENTER;
            // With one argument, setTextSize reads the value as scaled pixels (sp).
            _textView.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
            _textView.setTextColor(0xFFFFFFFF);
            _textView.setGravity(Gravity.CENTER);
        }

        /**
         * 设置显示文字
         *
         * @param text 显示文字
         */
        public void setText(String text)
        {
            _textView.setText(text);
        }

        /**
         * 处理提示的圆形进度条
         */
        private android.widget.ProgressBar _progressBar = null;

        /**
         * 处理提示的文字
         */
        private TextView _textView = null;

    }; // End _ProcessingHintView

    // Top view Functions

    public static Class<? extends AppTopView> topViewClass = AppTopView.class;

    /**
     * When true, measure and layout give the content and the hint the full height from y=0, and
     * the top view is drawn over them.
     */
    private boolean _topViewFloating = false;

    public void setTopViewFloating(boolean value)
    {
        _topViewFloating = value;
        // The new value takes effect in the next measure and layout pass; m_mainView must already
        // exist, i.e. after onCreate.
        m_mainView.requestLayout();
    }

    protected AppTopView onCreateTopView()
    {
        AppTopView topView = null;
        try
        {
            // The class must declare a public constructor taking only a Context; on any failure
            // the problem is logged through EvLog.assertMsg and null is returned.
            topView = topViewClass.getConstructor(Context.class).newInstance(getContext());
        }
        catch (Exception e)
        {
            EvLog.assertMsg(AppPage.class.getSimpleName(), "create topView failed");
        }

        return topView;
    }

    /**
     * Hook called from onCreate after the top view's ownerPage is set and before the view is added
     * to the container.
     */
    protected void onUpdateTopView(AppTopView topView)
    {
        // do nothing
    }

    // Main View Implementation

    private AppPageMainView m_mainView = null;

    protected AppTopView m_topView = null;

    private View m_contentView = null;

    protected AppBottomView m_bottomView = null;

    private _ProcessingHintView m_processingHintView = null;

    // AppPageMainView

    /**
     * Page的View主容器，消耗所有到达的触摸事件
     *
     */
    private static class AppPageMainView extends ViewGroup
    {
        /**
         * 拥有者的引用
         */
        private WeakReference<AppPage> owner = null;

        /**
         * 构造函数
         *
         * @param context Context
         * @param owner AppPage对象
         */
        public AppPageMainView(Context context, AppPage owner)
        {
            super(context);
            // Held weakly so the view tree does not keep the page alive; every measure and layout
            // call dereferences it.
            this.owner = new WeakReference<AppPage>(owner);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            final int width = View.MeasureSpec.getSize(widthMeasureSpec);
            final int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // The container always takes the full size its parent offers, whatever the measure
            // mode.
            setMeasuredDimension(width, height);

            // 计算计算TopView尺寸
            int topViewHeight = 0;
            if (owner.get().m_topView.getVisibility() != View.GONE)
            {
                // The top view gets the exact container width and chooses its own height.
                owner.get().m_topView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                topViewHeight = owner.get().m_topView.getMeasuredHeight();
            }

            if (owner.get()._topViewFloating)
            {
                topViewHeight = 0;
            }

            // 尽量确定计算ContentView的尺寸，以便实际的界面文件，在onLayout时可以正确刷到fill_parent
            if (owner.get().m_contentView != null)
            {
                // Example: a 1000-pixel-tall container with a 120-pixel top view measures the
                // content at exactly 880; with the top view floating, the content gets 1000.
                owner.get().m_contentView
                        .measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(height - topViewHeight,
                                        MeasureSpec.EXACTLY));
            }

            // 计算处理提示口的尺寸
            if (owner.get().m_processingHintView != null
                    && owner.get().m_processingHintView.getVisibility() != View.GONE)
            {
                // The hint is measured to the same area as the content, below the top view unless
                // it floats.
                owner.get().m_processingHintView.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height - topViewHeight,
                                MeasureSpec.EXACTLY));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b)
        {
            final int width = r - l;
            final int height = b - t;

            // 布局定位TopView
            int topViewHeight = 0;
            if (owner.get().m_topView.getVisibility() != View.GONE)
            {
                topViewHeight = owner.get().m_topView.getMeasuredHeight();

                // The top view is pinned to the top edge at full width.
                owner.get().m_topView.layout(0, 0, width, topViewHeight);
            }

            if (owner.get()._topViewFloating)
            {
                topViewHeight = 0;
            }

            // 布局定位ContentView
            if (owner.get().m_contentView != null)
            {
                // The content spans from the bottom of the top view, or from 0 when floating, to
                // the container bottom.
                owner.get().m_contentView.layout(0, topViewHeight, width, height);
            }

            // 处理提示口的尺寸，不使用测量宽高
            if (owner.get().m_processingHintView != null
                    && owner.get().m_processingHintView.getVisibility() != View.GONE)
            {
                owner.get().m_processingHintView.layout(0, topViewHeight, width, height);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // Consumes every touch that reaches the container itself, so touches no child handles
            // never pass to views behind the page.
            return true;
        }
    }; // End AppPageMainView

    @Override
    public View onGetMainView()
    {
        // The main view and the view to animate are the same container, so page animations move
        // the top view, content and hint together.
        return m_mainView;
    }

    @Override
    public View onGetViewToAnimate()
    {
        return m_mainView;
    }

    /*
     * Protected EvPage Members
     */
    @Override
    protected void setContentView(View view)
    {
        // The previous content is detached first; passing null just removes it and leaves the top
        // view and hint in place.
        if (m_contentView != null)
        {
            m_mainView.removeView(m_contentView);
        }
        m_contentView = view;

        if (m_contentView != null)
        {
            // Later children draw above earlier ones, so the top view and hint are raised after
            // each add, leaving the order content, top view, hint.
            m_mainView.addView(m_contentView);
            // 置顶标题栏，防止被ContentView的内容覆盖
            m_mainView.bringChildToFront(m_topView);

            // 置前处理提示口
            m_mainView.bringChildToFront(m_processingHintView);
        }
    }

    @Override
    protected void setContentView(int resId)
    {
        // Inflated with a null parent, so layout attributes on the layout's root are not applied;
        // the container measures it to an exact size anyway.
        setContentView(View.inflate(getContext(), resId, null));
    }

    @Override
    protected View getContentView()
    {
        return m_contentView;
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        super.onCreate(param);

        // 界面主布局
        m_mainView = new AppPageMainView(getContext(), this);

        // 添加工具栏
        m_topView = onCreateTopView();
        // The top view gets a weak back-reference to this page before onUpdateTopView runs, so the
        // hook can already use it.
        m_topView.ownerPage = new WeakReference<AppPage>(this);
        onUpdateTopView(m_topView);
        m_mainView.addView(m_topView);
        m_topView.setPadding(0, 0, 0, 0);
        
        // 添加处理提示口
        m_processingHintView = new _ProcessingHintView(getContext());
        m_mainView.addView(m_processingHintView);
        // The hint starts GONE, so measure and layout skip it until the show delay fires.
        m_processingHintView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy()
    {
        // Runs before the fields are cleared, while m_mainView still exists to remove the content
        // from.
        setContentView(null);

        // A hide on a visible hint schedules the hide task; the cancels below stop it along with
        // any pending show.
        hideProcessingHintView();
        // 相关的延迟show controller释放
        if (null != _processingHintViewShowDelay)
            _processingHintViewShowDelay.cancel();
        if (null != _processingHintViewHideDelay)
            _processingHintViewHideDelay.cancel();
        // 清空相关引用，提供给GC以便提前回收
        _processingHintViewText = null;
        _processingHintViewShowDelay = null;
        _processingHintViewHideDelay = null;

        m_mainView = null;
        m_topView = null;
        m_contentView = null;
        m_bottomView = null;
        m_processingHintView = null;

        // AppBasePage.onDestroy calls setContentView(null) again, and with m_contentView already
        // null that call changes nothing, so the null m_mainView is never touched.
        super.onDestroy();
    }
}
