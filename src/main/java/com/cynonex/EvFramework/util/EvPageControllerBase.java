/*
 * Keeps a stack of EvPageBase pages inside an Activity and changes that stack only through
 * requests, which a Handler queue resolves one at a time. Callers post create, resume, destroy,
 * group or custom requests. _RequestHandler passes each one to onResolveRequest, which rearranges
 * m_pageDataArray (its last element is the foreground page) and runs the pages' create, resume,
 * pause and destroy hooks through the do*Page methods. The Activity lifecycle and screen rotation
 * are forwarded to the top page, while pairing counters gate user input, page changes and request
 * blocking. A controller can also be embedded in an owner page, which then drives it through the
 * _embeded* methods instead of the system.
 */
package com.cynonex.EvFramework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.cynonex.EvFramework.util.EvPageBase.DelayedDestroyOnFinishListener;
import com.cynonex.EvFramework.util.EvPageBase.EvPageParamBase;
import com.cynonex.EvFramework.util.EvPageBase.PauseReason;
import com.cynonex.EvFramework.util.EvPageBase.ResumeReason;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the main view and attach or detach page views in onPageAddView and
 * onPageRemoveView, which this class calls as pages are resumed and paused.
 */
public abstract class EvPageControllerBase extends Activity {
    private static final String LOG_TAG = EvPageControllerBase.class.getSimpleName();

    /**
     * Static switches shared by every controller; each one turns on verbose logging of lifecycle
     * calls, interaction counter changes, or request posting and resolving.
     */
    public static boolean LogLifeCycle = false;
    public static boolean LogUIEnabled = false;
    public static boolean LogRequest = false;

    /**
     * Set in onResume and cleared in onPause only if it still points at this controller, so a
     * controller resumed later is not cleared by an earlier one's pause.
     */
    private static EvPageControllerBase s_foregroundPageController = null;

    /**
     * @brief 获取最顶层的Activity，可以是PageController内嵌在FragmentActivity中
     * @return 最顶层的branch，不一定是Activity
     */
    @SuppressWarnings("unused")
    public static final EvPageControllerBase getForegroundPageController() {
        return s_foregroundPageController;
    }

    // PageController被创建完成后的通知
    public interface OnCreateFinishListener {
        void onPageControllerCreateFinished(EvPageControllerBase controller);
    }
    /**
     * @brief 添加PageController被创建完成后的通知
     * @param listener 通知的回调
     * @param cls 监听的pageController的类
     */
    @SuppressWarnings("unused")
    public static void addOnPageControllerCreateFinishListener(OnCreateFinishListener listener, Class<? extends EvPageControllerBase> cls) {
        // Registrations are one-shot: _notifyControllerCreateFinish removes each entry right after
        // calling its listener.
        _OnCreateFinishListenerData data = new _OnCreateFinishListenerData();
        data.listener = listener;
        data.cls = cls;

        _arrayOnCreateFinishListenerData.add(data);
    }
    private static class _OnCreateFinishListenerData {
        public OnCreateFinishListener listener = null;
        public Class<?> cls = null;
    }
    /**
     * Static and shared by all controllers; an entry stays until a controller of exactly that
     * class finishes onCreate.
     */
    private static List<_OnCreateFinishListenerData> _arrayOnCreateFinishListenerData = new ArrayList<_OnCreateFinishListenerData>();
    private static void _notifyControllerCreateFinish(final EvPageControllerBase controller) {
        // new Handler() binds to the calling thread's Looper, so the listeners run on that thread
        // after the current onCreate has returned, not inside it.
        Handler handler = new Handler();

        handler.post(new Runnable() {

            @Override
            public void run() {
                int i=0;
                while (i < _arrayOnCreateFinishListenerData.size()) {
                    // Compared by exact class, so a listener registered for a base class is not
                    // fired by a subclass controller.
                    if (controller.getClass() == _arrayOnCreateFinishListenerData.get(i).cls) {
                        _arrayOnCreateFinishListenerData.get(i).listener.onPageControllerCreateFinished(controller);

                        _arrayOnCreateFinishListenerData.remove(i);
                        // Stepping back after a removal makes sure the entry that shifted into
                        // slot i is not skipped. Example: with matches at 0 and 1, removing 0
                        // moves the second match to 0, and i goes to -1 and then back to 0.
                        i--;
                    }

                    i++;
                }

            }
        });
    }


    // 当前pageController被内嵌到fragmentParentPage中则需要一个pagecontroller的fragment来运行
    private WeakReference<EvPageBase> _embededOwnerPage = new WeakReference<EvPageBase>(null);  // 拥有自己的EvPageBaseFragment 可能为null
    // 当多层套嵌时，有可能套两个内嵌模式，记录顶层的PageController
    private WeakReference<EvPageControllerBase> _embededRootController = new WeakReference<EvPageControllerBase>(this);
    /**
     * Both flags make the _embededNotify* calls act on transitions only. Create and resume each
     * run once, until the matching destroy or pause clears the flag; a repeated call is logged as
     * unreachable and does not run the lifecycle again.
     */
    private boolean _embededCreateFlag = false;          // 只有当Embeded模式时，onCreate需要此标记
    private boolean _embededResumeFlag = false;          // 只有当Embeded模式时，onResume需要此标记

    /**
     * A non-null owner page puts this controller into embedded mode. In that mode setContentView,
     * setRequestedOrientation and the Activity super lifecycle calls are skipped, and the
     * application context comes from the owner page.
     */
    public void _embededSetOwnerPage(EvPageBase page) {
        _embededOwnerPage = new WeakReference<EvPageBase>(page);
    }
    /**
     * Passing null resets the root to this controller, which is the same default used when not
     * embedded.
     */
    public void _embededSetRootController(EvPageControllerBase pageController) {
        if (pageController == null) {
            _embededRootController = new WeakReference<EvPageControllerBase>(this);
        }
        else {
            _embededRootController = new WeakReference<EvPageControllerBase>(pageController);
        }
    }
    public boolean _embededIsCreated() {
        return _embededCreateFlag;
    }
    public boolean _embededIsResumed() {
        return _embededResumeFlag;
    }
    /**
     * Called by the owner page in place of the system; onCreate receives null because embedded
     * mode has no saved state.
     */
    public void _embededNotifyCreate() {
        if (!_embededCreateFlag) {
            _embededCreateFlag = true;
            onCreate(null);
        }
        else {
            EvLog.shouldNotGoHere();
        }
    }
    public void _embededNotifyResume() {
        if (!_embededResumeFlag) {
            _embededResumeFlag = true;
            onResume();
        }
        else {
            EvLog.shouldNotGoHere();
        }
    }
    public void _embededNotifyPause() {
        if (_embededResumeFlag) {
            _embededResumeFlag = false;
            onPause();
        }
        else {
            EvLog.shouldNotGoHere();
        }
    }
    public void _embededNotifyDestroy() {
        if (_embededCreateFlag) {
            _embededCreateFlag = false;
            onDestroy();
        }
        else {
            EvLog.shouldNotGoHere();
        }
    }
    /**
     * onConfigurationChanged also goes through this method, so embedded and standalone rotations
     * share one path.
     */
    public void _embededNotifyRotate(EvActivityOrientation newOrientation)
    {
        onOrientationChanged(newOrientation);
    }
    /**
     * @brief 获取owner page（子pagecontroller时)<br>
     * 详细介绍 @ref EvPageControllerBase::_embededSetOwnerPage()
     * @return 返回子pageController的拥有者page
     */
    public EvPageBase getEmbededOwnerPage() {
        return _embededOwnerPage.get();
    }
    /**
     * @brief 内嵌或者多层嵌套pageController时，往往需要多次往上追根，正对这个需要，直接获取。
     * @return 返回内嵌的根节点
     * @note 非内嵌时，返回的是自己本身
     */
    protected EvPageControllerBase getRootController() {
        return _embededRootController.get();
    }

    /**
     * When embedded the call is dropped, because the owner page hosts the views; all three
     * overloads have the same guard.
     */
    @Override public void setContentView(int layoutResID) {
        if (getEmbededOwnerPage() == null) {
            super.setContentView(layoutResID);
        }
    }

    @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (getEmbededOwnerPage() == null) {
            super.setContentView(view, params);
        }
    }

    @Override public void setContentView(View view) {
        if (getEmbededOwnerPage() == null) {
            super.setContentView(view);
        }
    }

    /**
     * Returns the top controller of the embedding chain, which is this controller itself when not
     * embedded.
     */
    public Context getContext() {
        return getRootController();
    }

    @Override
    public Context getApplicationContext() {
        // In embedded mode the application context is taken from the owner page's context.
        return getEmbededOwnerPage() != null ? getEmbededOwnerPage().getContext().getApplicationContext() : super.getApplicationContext();
    }


    /**
     * Holds the last value passed to setActivityOrientation; it stays Unknown until onCreate sets
     * Sensor.
     */
    private EvActivityOrientation _activityOrientation = EvActivityOrientation.Unknown;
    /**
     * Derived in onOrientationChanged: Landscape only when the activity orientation is Landscape,
     * Portrait otherwise.
     */
    private EvUIOrientation _uiOrientation = EvUIOrientation.Portrait;

    @SuppressWarnings("unused") public EvActivityOrientation getActivityOrientation() {
        return _activityOrientation;
    }
    public EvUIOrientation getUIOrientation() {
        return _uiOrientation;
    }

    public enum EvActivityOrientation {
        Unknown,
        Sensor,         // activity orientation auto
        Portrait,       // activity orientation portrait
        Landscape       // activity orientation landscape
    }
    public enum EvUIOrientation {
        Portrait,       // current ui is portrait
        Landscape       // current ui is landscape
    }

    static class StartActivityForResultData {
        public int requestCode = 0;
        public Intent intent = null;
        public OnPageControllerResultListener listener = null;
    }
    /**
     * Keyed by request code. Posting a second request with the same code replaces the earlier
     * entry, so only the later listener is called.
     */
    private final SparseArray<StartActivityForResultData> _startActivityForResultTaskMap = new SparseArray<StartActivityForResultData>();
    /**
     * @brief 监听本PageController的startActivityForResult()的回调
     */
    public interface OnPageControllerResultListener {
        /**
         * @param requestCode startActivityForResult()时传入的requestCode
         * @param resultCode 执行startActivityForResult()的Activity的setActivityResult时，传入的resultCode
         */
        void onPageControllerResult(int requestCode, int resultCode, Intent data);
    }
    /**
     * The entry is stored before the activity starts, so onActivityResult can find it by request
     * code.
     */
    void startActivityForResult(StartActivityForResultData requestData) {
        _startActivityForResultTaskMap.put(requestData.requestCode, requestData);
        startActivityForResult(requestData.intent, requestData.requestCode);
    }
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each entry is dispatched at most once and is removed before its listener runs. Results
        // for request codes that were not posted through this class go only to super.
        StartActivityForResultData requestData = _startActivityForResultTaskMap.get(requestCode);
        if (requestData != null) {
            _startActivityForResultTaskMap.remove(requestCode);

            if (requestData.listener != null) {
                requestData.listener.onPageControllerResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * @brief 显示首页，这里可以在第一个页面显示前显示一个splash page
     * @param drawable 指定的图片
     */
    protected void setSplashScreenImage(Drawable drawable) {
        // Marks that the splash image is the current content; onAllRequstResolved replaces it with
        // onGetMainView() after the first full drain of the request queue.
        _splashScreenImageSet = true;

        ImageView wrappedContent = new ImageView(this);
        wrappedContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
        wrappedContent.setImageDrawable(drawable);

        setContentView(wrappedContent);
    }
    private boolean _splashScreenImageSet = false;


    /**
     * @brief 设置是否允许重复的页面。如果不允许，那么当requestPage()时如果发现需要loading的page已经被加载且在Stack中，新的page被忽略
     * @param value true允许，false不允许
     * @note 默认允许
     */
    public void setEnableDuplicatePage(boolean value) {
        _enableDuplicatePage = value;
    }
    @SuppressWarnings("unused")
    public boolean isEnableDuplicatePage() {
        return _enableDuplicatePage;
    }
    /**
     * When false, onResolvePageCreateRequest drops any create request whose page class already has
     * an instance in the stack.
     */
    private boolean _enableDuplicatePage = true;

    /**
     * Pages collected by addToResumeGroup and addToDestroyGroup. The no-argument
     * requestResumeGroup and requestDestroyGroup copy them into a request and then clear them.
     */
    private final List<EvPageBase> _pageGroupToResume = new ArrayList<EvPageBase>();
    private final List<EvPageBase> _pageGroupToDestroy = new ArrayList<EvPageBase>();
    /**
     * True between movePageBegin and movePageEnd; the move methods refuse to run outside that
     * window.
     */
    private boolean _movePageFlag = false;
    /**
     * Foreground page captured by movePageBegin, so that movePageEnd can pause it if it was moved
     * off the top.
     */
    private EvPageBase _movePageLastActivatedPage = null;
    /**
     * Pairing counters that start at 0: a disable decrements and an enable increments, and the
     * feature counts as enabled only while the value is >= 0. Example: two disables and then one
     * enable leave -1, which is still disabled.
     */
    private int _enableUserInteractionCount = 0;
    private int _enableChangePageCount = 0;

    /**
     * Destroys a page whose pause before destruction has finished, either right away or when a
     * page with delayed destroy calls it back. A page not found in m_pageDataArrayToDestroy is
     * ignored, so a second callback for the same page does nothing.
     */
    private DelayedDestroyOnFinishListener _onPageDelayedDestroyFinishListener = new DelayedDestroyOnFinishListener() {
        @Override
        public void onDelayedDestroyFinish(EvPageBase page) {
            int index = -1;
            for (int i=0; i<m_pageDataArrayToDestroy.size(); i++) {
                if (page == m_pageDataArrayToDestroy.get(i).page) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                // The delay fields are cleared before doDestroyPage, so the page cannot register
                // for another delayed callback.
                page.delayedDestroyOnFinishListener = null;
                page.delayedDestroyIsEnabled = false;
                doDestroyPage(m_pageDataArrayToDestroy.get(index));
                m_pageDataArrayToDestroy.remove(index);
            }
        }
    };

    /**
     * @brief 缓存销毁的页面 默认false 打开后在一些特定的场合需要注意
     * @see EvPageBase::allowCacheAfterDestroy()
     * @note 请特别小心处理这个
     */
    protected boolean cacheDestroyedPage = false;

    /**
     * @brief 缓存的页面数量 默认10个
     *
     */
    protected int cacheDestroyedPageMaxSize = 10;
    /**
     * Cached pages in insertion order. onPageDestroy evicts from index 0, and requestCreate takes
     * the first entry of the requested class out of the list for reuse.
     */
    private List<EvPageBase> _cachedPages = new ArrayList<EvPageBase>();


    /**
     * Called in registration order at the end of onOrientationChanged; a listener added twice is
     * called twice.
     */
    private List<OnOrientationChangedListener> _onOrientationChangedListeners = new ArrayList<OnOrientationChangedListener>();
    /**
     * @brief 监听Activity的orientation改变
     */
    public interface OnOrientationChangedListener {
        /**
         * @brief orientation变化后立即回调
         * @param newOrientation 返回变化的方向
         */
        void onOrientationChanged(EvActivityOrientation newOrientation);
    }
    /**
     * @brief 添加orientation监听器（监听所有Activity的orientation改动）
     * @param listener 监听器的回调
     */
    @SuppressWarnings("unused")
    public void addOnOrientationChangedListener(OnOrientationChangedListener listener) {
        _onOrientationChangedListeners.add(listener);
    }
    /**
     * @brief 移除orientation监听器
     * @param listener 监听器的回调
     */
    @SuppressWarnings("unused")
    public void removeOnOrientationChangedListener(OnOrientationChangedListener listener) {
        _onOrientationChangedListeners.remove(listener);
    }
    /**
     * @brief 移除全部orientation监听器
     */
    @SuppressWarnings("unused")
    public void removeAllOnOrientationChangedListener() {
        _onOrientationChangedListeners.clear();
    }

    /**
     * Last orientation handled; because it starts as Unknown, the first configuration change
     * always counts as a rotation.
     */
    private EvActivityOrientation _oldOrientation = EvActivityOrientation.Unknown;
    /**
     * Updates the stored orientations, cycles the top page through a pause and a resume with
     * rotate reasons so it can lay itself out again, then notifies listeners. A top page that is
     * not resumed is first resumed with ByActivityResume, because doPausePage reports an error
     * when pausing a page that is not resumed.
     */
    protected void onOrientationChanged(EvActivityOrientation newOrientation) {
        _oldOrientation = newOrientation;

        if (newOrientation == EvActivityOrientation.Landscape) {
            _uiOrientation = EvUIOrientation.Landscape;
        }
        else {
            _uiOrientation = EvUIOrientation.Portrait;
        }

        if (!m_pageDataArray.isEmpty()) {
            EvPageBaseData pd = m_pageDataArray.get(m_pageDataArray.size() - 1);

            if (!pd.page.isResume()) {
                doResumePage(pd, ResumeReason.ByActivityResume);
            }

            // ByActivityRotate keeps the page view attached on both sides, since
            // isNeedRemovePageView and isNeedAddPageView both return false for it.
            doPausePage(pd, PauseReason.ByActivityRotate);
            doResumePage(pd, ResumeReason.ByActivityRotate);
        }

        for (int i=0; i<_onOrientationChangedListeners.size(); i++) {
            _onOrientationChangedListeners.get(i).onOrientationChanged(newOrientation);
        }
    }

    /**
     * Runs when the handler finds both request queues empty. It replaces the splash content with
     * the main view and requests garbage collection after the page changes.
     */
    protected void onAllRequstResolved() {
        if (LogRequest) {
            EvLog.vTrim(LOG_TAG, "all request resolved");
        }

        if (_splashScreenImageSet) {
            _splashScreenImageSet = false;

            setContentView(onGetMainView());
        }

        System.gc();
    }

    public interface OnResolveCustomRequestListener {
        void onResolveCustomRequest(Object param);
    }
    /**
     * Custom requests share the queue with page requests, so the listener runs in order with them,
     * after all earlier requests are resolved. Unlike single-page requests, they do not disable
     * user interaction.
     */
    public final void postCustomRequest(Object param, OnResolveCustomRequestListener listener) {
        _RequestCustom request = new _RequestCustom();
        request.customRequestParam = param;
        request.customRequestListener = listener;
        postRequest(request);
    }

    /**
     * When false, postRequest ignores the block counter and queues every request directly.
     */
    private boolean _blockRequestEnabled = true;
    /**
     * @brief 设置是否开启Request阻塞功能（开启后，阻塞期间的request需要排队）
     */
    public void setBlockRequestEnabled(boolean value) {
        _blockRequestEnabled = value;
    }
    /**
     * @brief 查看是否开启Request阻塞功能
     * @return 开启 true，没开启false
     */
    @SuppressWarnings("unused")
    public boolean isBlockRequestEnabled() {
        return _blockRequestEnabled;
    }
    /**
     * Negative while blocked; blockRequest explains the pairing.
     */
    private int _requestBlockedCount = 0;

    public final EvPageBase getPage(int index) {
        return m_pageDataArray.get(index).page;
    }
    public final EvPageBase getForegroundPage() {
        // The foreground page is the last element of the stack; null when the stack is empty.
        return m_pageDataArray.isEmpty() ? null : m_pageDataArray.get(m_pageDataArray.size()-1).page;
    }
    /**
     * Per-page record kept in the stack. Subclasses can return their own subtype from
     * onCreatePageData to store extra data for each page.
     */
    public static class EvPageBaseData {
        public EvPageBase page = null;

        /**
         * Set after the page is created and read in doDestroyPage, which hands the page's result
         * to this listener.
         */
        private EvPageCreateParam.OnPageResultListener _pageResultListener = null;

        protected EvPageBaseData() {
        }
    }
    public static class EvPageCreateParam {
        /**
         * @brief 监听的page的结果
         */
        public interface OnPageResultListener {
            /**
             * @brief page结束的结果回调
             * @param pageResult page结束传递给PageController的结果对象
             */
            void onPageResult(Object pageResult);
        }

        public Class<? extends EvPageBase> pageClass = null;
        public EvPageBase.EvPageParamBase pageParam = null;
        /**
         * When true, the create resolver also posts a resume request for the page. When false, the
         * page is created at the bottom of the stack and stays paused.
         */
        public boolean resumePageAfterCreate = true;

        /**
         * @brief page销毁时接收page结果的回调
         */
        public OnPageResultListener pageResultListener = null;
    }
    /**
     * Page stack: the bottom is at index 0 and the foreground page is at the end.
     */
    private final List<EvPageBaseData> m_pageDataArray = new ArrayList<EvPageBaseData>();
    /**
     * Pages already removed from the stack whose pause before destruction has not finished yet.
     * They are destroyed by the delayed-destroy listener or in onDestroy.
     */
    private final List<EvPageBaseData> m_pageDataArrayToDestroy = new ArrayList<EvPageBaseData>();

    public final int findPage(EvPageBase page) {
        return findPage(page, 0);
    }
    /**
     * Matches by identity from indexStart upward and returns the first matching index, or -1.
     */
    public final int findPage(EvPageBase page, int indexStart) {
        for (int i=indexStart; i<m_pageDataArray.size(); i++) {
            if (m_pageDataArray.get(i).page == page) {
                return i;
            }
        }

        return -1;
    }
    public final int findPage(Class<? extends EvPageBase> cls) {
        return findPage(cls, 0);
    }
    /**
     * Compares exact classes, so a subclass instance does not match its base class.
     */
    public final int findPage(Class<? extends EvPageBase> cls, int indexStart) {
        for (int i=indexStart; i<m_pageDataArray.size(); i++) {
            if (cls == m_pageDataArray.get(i).page.getClass()) {
                return i;
            }
        }

        return -1;
    }
    public final int findPageRevert(EvPageBase page) {
        return findPageRevert(page, m_pageDataArray.size()-1);
    }
    /**
     * Searches downward from indexEnd and returns the match nearest the top; indexEnd must lie
     * inside the stack.
     */
    public final int findPageRevert(EvPageBase page, int indexEnd) {
        for (int i=indexEnd; i>=0; i--) {
            if (m_pageDataArray.get(i).page == page) {
                return i;
            }
        }

        return -1;
    }
    public final int findPageRevert(Class<? extends EvPageBase> cls) {
        return findPageRevert(cls, m_pageDataArray.size()-1);
    }
    public final int findPageRevert(Class<? extends EvPageBase> cls, int indexEnd) {
        for (int i=indexEnd; i>=0; i--) {
            if (cls == m_pageDataArray.get(i).page.getClass()) {
                return i;
            }
        }

        return -1;
    }
    public final int getPageCount() {
        return m_pageDataArray.size();
    }
    protected final EvPageBaseData getPageDataAtIndex(int index) {
        return m_pageDataArray.get(index);
    }
    protected final EvPageBaseData getPageDataForPage(EvPageBase page) {
        // Pages that have left the stack but are still waiting for delayed destruction are found
        // through the second list. Returns null when neither list holds the page.
        int index = findPage(page);

        if (index < 0) {
            index = -1;
            for (int i=0; i<m_pageDataArrayToDestroy.size(); i++) {
                if (m_pageDataArrayToDestroy.get(i).page == page) {
                    index = i;
                    break;
                }
            }

            return index >= 0 ? m_pageDataArrayToDestroy.get(index) : null;
        }
        else {
            return m_pageDataArray.get(index);
        }
    }

    /**
     * doCreatePage runs these hooks in this order: beforePageCreate,
     * onUpdatePageDataBeforePageCreate, onPageCreate, onUpdatePageDataAfterPageCreate,
     * afterPageCreate.
     */
    protected EvPageBaseData onCreatePageData(EvPageBase page) {
        return new EvPageBaseData();
    }
    protected void onUpdatePageDataBeforePageCreate(EvPageBaseData pageData) {
    }
    protected void onUpdatePageDataAfterPageCreate(EvPageBaseData pageData) {
    }

    protected void beforePageCreate(EvPageBase page) {
    }
    protected void onPageCreate(EvPageBaseData pageData, EvPageParamBase param) {
        EvPageBase page = pageData.page;
        // The flag is cleared before the call and checked after it; if it is still false, an
        // assertion message names the page class. Resume, pause and destroy use the same check.
        page._onCreateCalled = false;
        page.onCreate(param);
        if (!page._onCreateCalled) {
            EvLog.assertMsg(LOG_TAG, "super onCreate not called, page: " + page.getClass().getSimpleName());
        }
    }
    protected void afterPageCreate(EvPageBaseData pageData) {
    }

    protected void beforePageResume(EvPageBaseData pageData, ResumeReason reason) {
        // Unless a subclass delays it, the page view is added before the page's onResume runs, as
        // far as isNeedAddPageView allows.
        if (!isNeedDelayAddPageView(pageData.page, reason)) {
            notifyAddPageView(pageData.page, reason);
        }
    }

    protected void onPageResume(EvPageBaseData pageData, ResumeReason reason) {
        pageData.page._onResumeCalled = false;
        pageData.page.onResume(reason);
        if (!pageData.page._onResumeCalled) {
            EvLog.assertMsg(LOG_TAG, "super onResume not called, page: " + pageData.page.getClass().getSimpleName());
        }
    }

    protected void afterPageResume(EvPageBaseData pageData, ResumeReason reason) {
    }

    protected void beforePagePause(EvPageBaseData pageData, PauseReason reason) {
    }

    protected void onPagePause(EvPageBaseData pageData, PauseReason reason) {
        pageData.page._onPauseCalled = false;
        pageData.page.onPause(reason);
        if (!pageData.page._onPauseCalled) {
            EvLog.assertMsg(LOG_TAG, "super onPause not called, page: " + pageData.page.getClass().getSimpleName());
        }
    }

    /**
     * Returns true when removal of the view is delayed. The view is then removed, and a pending
     * destroy finished, only when notifyRemovePageView is called later.
     */
    protected boolean afterPagePause(EvPageBaseData pageData, PauseReason reason) {
        boolean delay = false;
        if (!isNeedDelayRemovePageView(pageData.page, reason))
        {
            notifyRemovePageView(pageData.page, reason);
        }
        else
        {
            delay = true;
        }

        return delay;
    }

    /**
     * Acts only on a page paused with BeforeDestroy, and clears that flag, so a second call for
     * the same page does nothing. A page with delayed destroy enabled receives the listener and
     * calls it when it finishes; any other page is destroyed at once.
     */
    protected final void notifyPagePauseBeforeDestroyFinished(EvPageBase page) {
        if (page.pageNeedDestroyFlag) {
            page.pageNeedDestroyFlag = false;
            if (page.delayedDestroyIsEnabled) {
                page.delayedDestroyOnFinishListener = _onPageDelayedDestroyFinishListener;
            } else {
                _onPageDelayedDestroyFinishListener.onDelayedDestroyFinish(page);
            }
        }
    }

    protected void beforePageDestroy(EvPageBaseData pageData) {
    }

    protected void onPageDestroy(EvPageBaseData pageData) {
        pageData.page._onDestroyCalled = false;
        pageData.page.onDestroy();
        if (!pageData.page._onDestroyCalled) {
            EvLog.assertMsg(LOG_TAG, "super onDestroy not called, page: " + pageData.page.getClass().getSimpleName());
        }

        // Caching keeps the destroyed instance so requestCreate can reuse it. Example with a
        // maximum of 10: adding the eleventh cached page evicts the oldest one at index 0.
        if(cacheDestroyedPage && pageData.page.allowCacheAfterDestroy()){
            _cachedPages.add(pageData.page);
            if(_cachedPages.size() > cacheDestroyedPageMaxSize){
                _cachedPages.remove(0);
            }
        }
    }
    protected void afterPageDestroy(EvPageBaseData pageData) {
    }

    /**
     * @brief 当要创建page时，调用这里
     * @param pageClass 要创建的page的类
     * @param param 新创建的page所需要的参数
     */
    public final void requestCreate(Class<? extends EvPageBase> pageClass, EvPageParamBase param) {
        EvPageCreateParam pageCreateParam = new EvPageCreateParam();
        pageCreateParam.pageClass = pageClass;
        pageCreateParam.pageParam = param;
        requestCreate(pageCreateParam);
    }
    public final void requestCreate(Class<? extends EvPageBase> pageClass, EvPageParamBase param, boolean resumeAfterCreate) {
        EvPageCreateParam pageCreateParam = new EvPageCreateParam();
        pageCreateParam.pageClass = pageClass;
        pageCreateParam.pageParam = param;
        pageCreateParam.resumePageAfterCreate = resumeAfterCreate;
        requestCreate(pageCreateParam);
    }
    public final void requestCreate(Class<? extends EvPageBase> pageClass, EvPageParamBase param, EvPageCreateParam.OnPageResultListener pageResultListener) {
        EvPageCreateParam pageCreateParam = new EvPageCreateParam();
        pageCreateParam.pageClass = pageClass;
        pageCreateParam.pageParam = param;
        pageCreateParam.pageResultListener = pageResultListener;
        requestCreate(pageCreateParam);
    }
    /**
     * A cached page of the exact requested class is reused before a new instance is made.
     * Class.newInstance needs an accessible no-argument constructor; if creation fails, the
     * failure is logged and nothing is posted.
     */
    public final void requestCreate(EvPageCreateParam pageCreateParam) {
        _RequestPageCreate request = new _RequestPageCreate();
        if(cacheDestroyedPage) {
            for (int i = 0; i < _cachedPages.size(); i++) {
                if (_cachedPages.get(i).getClass() == pageCreateParam.pageClass) {
                    request.page = _cachedPages.get(i);
                    _cachedPages.remove(i);
                    break;
                }
            }
        }
        if(request.page == null) {
            try {
                request.page = pageCreateParam.pageClass.newInstance();
            } catch (Exception e) {
                EvLog.assertMsg(LOG_TAG, "create page failed");
                e.printStackTrace();
                return;
            }
        }
        request.param = pageCreateParam.pageParam;
        request.resumeAfterCreate = pageCreateParam.resumePageAfterCreate;
        request.pageResultListener = pageCreateParam.pageResultListener;

        postRequest(request);
    }

    /**
     * @brief 所有的要resume的page，都调用这里。<br>
     * 如果需要预先resume才需要resume的page群，请先调用 @ref EvPageControllerBase::addToResumeGroup（）函数后，再调用这个函数
     */
    public final void requestResume(EvPageBase page) {
        // The resume is queued, so it runs after all earlier requests, and the page must be in the
        // stack by then.
        _RequestPageResume request = new _RequestPageResume();
        request.page = page;

        postRequest(request);
    }
    /**
     * @brief 添加当前page到自定义的resume queue中<br>
     * 添加后特定条件下可以直接 @ref EvPageControllerBase::requestResumeGroup() 函数resume
     */
    public final void addToResumeGroup(EvPageBase page) {
        _pageGroupToResume.add(page);
    }
    /**
     * @brief 将自定义的resume queue中的page全部resume
     */
    public final void requestResumeGroup() {
        // The list is copied into the request before it is cleared, so clearing it does not empty
        // the queued request.
        requestResumeGroup(_pageGroupToResume);
        _pageGroupToResume.clear();
    }
    public final void requestResumeGroup(List<EvPageBase> pages) {
        _RequestPageGroupResume request = new _RequestPageGroupResume();
        request.pages.addAll(pages);

        postRequest(request);
    }
    /**
     * @brief 添加当前page到自定义的destroy queue中<br>
     * 添加后特定条件下可以直接 @ref EvPageControllerBase::requestDestroyGroup() 函数destroy
     */
    @SuppressWarnings("unused") public final void addToDestroyGroup(EvPageBase page) {
        _pageGroupToDestroy.add(page);
    }
    /**
     * @brief 将自定义的destroy queue中的page全部destroy
     */
    @SuppressWarnings("unused") public final void requestDestroyGroup() {
        requestDestroyGroup(_pageGroupToDestroy);
        _pageGroupToDestroy.clear();
    }
    @SuppressWarnings("unused") public final void requestDestroyGroup(List<EvPageBase> pages) {
        _RequestPageGroupDestroy request = new _RequestPageGroupDestroy();
        request.pages.addAll(pages);

        postRequest(request);
    }

    public void requestDestroy(EvPageBase page) {
        _RequestPageDestroy request = new _RequestPageDestroy();
        request.page = page;

        postRequest(request);
    }
    /**
     * Destroys the stack slice from indexStart to indexEnd. An indexEnd before indexStart or past
     * the top is clamped to the top, and an out-of-range indexStart does nothing.
     */
    protected final void destroyPage(int indexStart, int indexEnd) {
        if (indexStart >= 0 && indexStart < m_pageDataArray.size()) {
            if (indexEnd < indexStart || indexEnd >= m_pageDataArray.size()) {
                indexEnd = m_pageDataArray.size() - 1;
            }

            // When the slice reaches the top, the foreground page is paused and the page under it
            // is resumed; lower pages are destroyed without a pause. Example: stack [A,B,C,D] with
            // destroyPage(1,3) collects C and B and removes them, giving [A,D]. D then moves to
            // the pending list and is paused, which destroys it unless its view removal or destroy
            // is delayed. After that A is resumed, and C and B are destroyed.
            if (indexEnd == m_pageDataArray.size() - 1) {
                List<EvPageBaseData> arrayToDestroy = new ArrayList<EvPageBaseData>();
                if (indexStart <= indexEnd-1) {
                    for (int i=indexEnd-1; i>=indexStart; i--) {
                        arrayToDestroy.add(m_pageDataArray.get(i));
                    }

                    // Removing at indexStart repeatedly works because each removal shifts the next
                    // slice element into that slot; the loop runs once per collected page.
                    for (int i=indexStart; i<=indexEnd-1; i++) {
                        m_pageDataArray.remove(indexStart);
                    }
                }

                EvPageBaseData pd = m_pageDataArray.get(m_pageDataArray.size() - 1);
                // The top page moves to the pending list before it is paused, so the
                // delayed-destroy listener can find it there.
                m_pageDataArrayToDestroy.add(pd);
                m_pageDataArray.remove(m_pageDataArray.size() - 1);

                boolean bDelayed = doPausePage(pd, PauseReason.BeforeDestroy);

                if (!m_pageDataArray.isEmpty()) {
                    doResumePage(m_pageDataArray.get(m_pageDataArray.size() - 1), ResumeReason.FromBackground);
                }

                // Covers an afterPagePause override that returns false without calling
                // notifyRemovePageView. Otherwise the destroy has already run during the pause,
                // and the cleared destroy flag makes this call do nothing.
                if (!bDelayed) {
                    notifyPagePauseBeforeDestroyFinished(pd.page);
                }

                for (int i=0; i<arrayToDestroy.size(); i++) {
                    doDestroyPage(arrayToDestroy.get(i));
                }
            }
            else {
                // A slice below the top holds only paused pages, so they are removed and destroyed
                // top-down, with no pause or resume.
                List<EvPageBaseData> arrayToDestroy = new ArrayList<EvPageBaseData>();
                for (int i=indexEnd; i>=indexStart; i--) {
                    arrayToDestroy.add(m_pageDataArray.get(i));
                }

                for (int i=indexStart; i<=indexEnd; i++) {
                    m_pageDataArray.remove(indexStart);
                }

                for (int i=0; i<arrayToDestroy.size(); i++) {
                    doDestroyPage(arrayToDestroy.get(i));
                }
            }
        }
    }

    /**
     * @brief 开始移动页面<br>
     * 用法：
     *  movePageBegin();
     *  // movePageToTop(), movePageToBottom(), getPage()
     *  movePageEnd();
     */
    public final void movePageBegin() {
        // Moving is refused while page changes are disabled or while a move is already open; each
        // refusal logs and leaves the state unchanged.
        if (!isEnableChangePage()) {
            EvLog.assertMsg(LOG_TAG, "ChangePage is disabled");
            EvLog.printStackTrace();

            return;
        }

        if (_movePageFlag) {
            EvLog.assertMsg(LOG_TAG, "already moving page, are you forgot movePageEnd()?");
            EvLog.printStackTrace();

            return;
        }

        _movePageFlag = true;
        _movePageLastActivatedPage = getForegroundPage();
    }
    /**
     * @brief 移动page到Top（主要用于PageGroup 配合 @ref EvPageControllerBase::movePageBegin()和 @ref EvPageControllerBase::movePageEnd()）
     * @param index page在页面栈里面的索引
     */
    @SuppressWarnings("unused") public final void movePageToTop(int index) {
        if (!_movePageFlag) {
            EvLog.assertMsg(LOG_TAG, "must after movePageBegin");
            EvLog.printStackTrace();

            return;
        }

        // Nothing moves if the page is already on top or the index is out of range. Only the order
        // changes here; pausing and resuming happen in movePageEnd.
        if (index == m_pageDataArray.size() - 1) {
            return;
        }
        if (index < 0 || index > m_pageDataArray.size() - 1) {
            return;
        }

        EvPageBaseData pd = m_pageDataArray.get(index);
        m_pageDataArray.remove(index);
        m_pageDataArray.add(pd);
    }
    /**
     * @brief 移动page到bottom（主要用于PageGroup 配合 @ref EvPageControllerBase::movePageBegin()和 @ref EvPageControllerBase::movePageEnd()）
     * @param index page在页面栈里面的索引
     */
    public final void movePageToBottom(int index) {
        if (!_movePageFlag) {
            EvLog.assertMsg(LOG_TAG, "must after movePageBegin");
            EvLog.printStackTrace();

            return;
        }

        // Index 0 is already the bottom.
        if (index == 0) {
            return;
        }
        if (index < 0 || index > m_pageDataArray.size() - 1) {
            return;
        }

        EvPageBaseData pd = m_pageDataArray.get(index);
        m_pageDataArray.remove(index);
        m_pageDataArray.add(0, pd);
    }
    /**
     * @brief 移动结束（主要用于PageGroup 配合 @ref EvPageControllerBase::movePageBegin()和 @ref EvPageControllerBase::movePageEnd()）
     */
    public final void movePageEnd() {
        if (!_movePageFlag) {
            EvLog.assertMsg(LOG_TAG, "must after movePageBegin");
            EvLog.printStackTrace();
            return;
        }

        _movePageFlag = false;

        // Example: stack [A,B,C] with C resumed, then movePageToTop(0) gives [B,C,A]. Here C, no
        // longer on top but still resumed, is paused with SentToBackground, and A is resumed with
        // ByRequest.
        if (!m_pageDataArray.isEmpty()) {
            if (_movePageLastActivatedPage != null) {
                int index = findPage(_movePageLastActivatedPage);
                if (index >= 0) {
                    if (index < m_pageDataArray.size() - 1) {
                        if (_movePageLastActivatedPage.isResume()) {
                            doPausePage(m_pageDataArray.get(index), PauseReason.SentToBackground);
                        }
                    }
                }
            }

            EvPageBaseData pd = m_pageDataArray.get(m_pageDataArray.size() - 1);
            if (!pd.page.isResume()) {
                doResumePage(pd, ResumeReason.ByRequest);
            }
        }

        _movePageLastActivatedPage = null;
    }
    /**
     * @brief 设置页面可交互性 默认可以交互，<b>注意：</b>enable和disable必须成对使用。
     * @param bEnable false不可交互 true可交互
     */
    public final void setEnableUserInteraction(boolean bEnable) {
        // Each posted single-page request (create, resume, destroy) disables interaction and its
        // resolution enables it again, so interaction stays off while any of them is pending. A
        // value above 0 means more enables than disables, and that is reported.
        if (bEnable) {
            _enableUserInteractionCount++;
        }
        else {
            _enableUserInteractionCount--;
        }

        if (_enableUserInteractionCount > 0) {
            EvLog.assertMsg(LOG_TAG, "must be paired");
            EvLog.printStackTrace();
        }

        if (LogUIEnabled) {
            EvLog.vTrim(LOG_TAG, (bEnable ?"enable ":"disable ") + "UserInteraction" + ", after: " + _enableUserInteractionCount + ", caller: " + EvLog.getCallerInfo());
        }

    }
    public final boolean isEnableUserInteraction() {
        // Starting from 0, enabled means no disable is outstanding.
        return _enableUserInteractionCount >= 0;
    }
    /**
     * @brief 设置页面能否改变（变化功能有move page，resume，destroy），默认可以变化，enable和disable必须成对使用。
     * @param bEnable false不可改变 true可变
     */
    public final void setEnableChangePage(boolean bEnable) {
        // Uses the same pairing as user interaction. While the counter is negative, movePageBegin,
        // resume requests and group requests are refused, and a single destroy request is refused
        // for the top page.
        if (bEnable) {
            _enableChangePageCount++;
        }
        else {
            _enableChangePageCount--;
        }

        if (_enableChangePageCount > 0) {
            EvLog.assertMsg(LOG_TAG, "must be paired");
            EvLog.printStackTrace();
        }

        if (LogUIEnabled) {
            EvLog.vTrim(LOG_TAG, (bEnable ?"enable ":"disable ") + "ChangePage" + ", after: " + _enableChangePageCount + ", caller: " + EvLog.getCallerInfo());
        }
    }
    public final boolean isEnableChangePage() {
        return _enableChangePageCount >= 0;
    }

    /**
     * @brief 显示PageController的Page栈
     */
    public final void printPageStack() {
        printPageStack(LOG_TAG);
    }

    public final void printPageStack(String sTag) {
        Log.e(sTag, "====================  printPageStack   ====================");

        // Printed from the top of the stack down, showing each page's stack index and resume
        // state.
        for (int i=m_pageDataArray.size()-1; i>=0; i--) {
            EvPageBaseData pd = m_pageDataArray.get(i);
            Log.e(sTag, String.format("|%02d %s, resume: %s", i, pd.page.getClass().getSimpleName(), pd.page.isResume() ? "true" : "false"));
        }

        Log.e(sTag, "====================  printPageStack   ====================");
    }

    public final void printPageViewTree() {
        printPageViewTree(LOG_TAG);
    }

    public final void printPageViewTree(String sTag) {
        EvLog.printViewTree(sTag, onGetMainView());
    }

    public final void hideInputMethod(){
        // Uses the root controller, which owns the window when embedded. The keyboard is hidden,
        // and focus cleared, only when some view has focus.
        final InputMethodManager imm = (InputMethodManager) getRootController().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getRootController().getCurrentFocus();
        if(focusView != null){
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
            focusView.clearFocus();
        }
    }

    /**
     * If a subclass returns true, beforePageResume does not add the view; it is then added only
     * when notifyAddPageView is called.
     */
    protected boolean isNeedDelayAddPageView(EvPageBase page, ResumeReason reason) {
        return false;
    }

    protected final void notifyAddPageView(EvPageBase page, ResumeReason reason) {
        if (isNeedAddPageView(page, reason)) {
            onPageAddView(page);
        }
    }

    protected boolean isNeedAddPageView(EvPageBase page, ResumeReason reason) {
        boolean needAdd = false;

        // Rotation and activity resume reuse the view that is already attached; a resume by
        // request, from the background or for any other reason attaches it.
        switch (reason) {
            case ByActivityRotate: {
                needAdd = false;
                break;
            }
            case ByActivityResume: {
                needAdd = false;
                break;
            }
            case ByRequest: {
                needAdd = true;
                break;
            }
            case FromBackground:{
                needAdd = true;
                break;
            }
            default:
                needAdd = true;
            	break;
        }

        return needAdd;
    }

    protected boolean isNeedDelayRemovePageView(EvPageBase page, PauseReason reason) {
        return false;
    }

    protected final void notifyRemovePageView(EvPageBase page, PauseReason reason) {
        if (isNeedRemovePageView(page, reason)) {
            onPageRemoveView(page);
        }

        notifyPagePauseBeforeDestroyFinished(page);
    }

    protected boolean isNeedRemovePageView(EvPageBase page, PauseReason reason) {
        boolean needRemove = false;
        // Activity pause and rotation keep the view attached; destruction, sending to the
        // background and any other reason detach it.
        switch (reason) {
            case ByActivityPause: {
                needRemove = false;
                break;
            }
            case ByActivityRotate: {
                needRemove = false;
                break;
            }
            case BeforeDestroy: {
                needRemove = true;
                break;
            }
            case SentToBackground: {
                needRemove = true;
                break;
            }
            default:
                needRemove = true;
                break;
        }

        return needRemove;
    }

    /**
     * When false, onCreate turns off the activity open transition.
     */
    protected boolean enableActivityAnimation() {
        return false;
    }

    /**
     * Each request type carries the data for one queued operation, and onResolveRequest dispatches
     * on its runtime type. Subclasses can add their own Request types by overriding
     * onResolveRequest and posting them with postRequest.
     */
    protected abstract static class Request {
    }
    private abstract static class _RequestPage extends Request {
        public EvPageBase page = null;
    }
    private static class _RequestPageCreate extends _RequestPage {
        public EvPageParamBase param = null;
        /**
         * Copied from EvPageCreateParam.resumePageAfterCreate, which defaults to true there.
         */
        public boolean resumeAfterCreate = false;
        public EvPageCreateParam.OnPageResultListener pageResultListener = null;
    }
    private static class _RequestPageResume extends _RequestPage {
    }
    private static class _RequestPageDestroy extends _RequestPage {
    }
    private static class _RequestPageGroup extends Request {
        public final List<EvPageBase> pages = new ArrayList<EvPageBase>();
    }
    private static class _RequestPageGroupResume extends _RequestPageGroup {
    }
    private static class _RequestPageGroupDestroy extends _RequestPageGroup {
    }
    private static class _RequestCustom extends Request {
        public Object customRequestParam = null;
        public OnResolveCustomRequestListener customRequestListener = null;
    }

    /**
     * Requests posted while blocked wait here and are moved to _requestQueue one at a time.
     */
    private final List<Request> _requestQueueBlocked = new ArrayList<Request>();
    /**
     * Each request here has its own pending handler message, and each message resolves the request
     * at the head.
     */
    private final List<Request> _requestQueue = new ArrayList<Request>();
    private _RequestHandler _requestHandler = new _RequestHandler(this);
    /**
     * Holds the controller weakly, so queued messages do not keep a destroyed Activity alive.
     * onDestroy clears the reference, which turns leftover messages into no-ops.
     */
    private static class _RequestHandler extends Handler {
        private WeakReference<EvPageControllerBase> _owner = null;
        public _RequestHandler(EvPageControllerBase owner) {
            _owner = new WeakReference<EvPageControllerBase>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            EvPageControllerBase owner = _owner.get();
            if(owner != null) {
                if (!owner._requestQueue.isEmpty()) {
                    // Only one request is resolved per message. Requests posted while resolving go
                    // to the end of the queue and get their own message.
                    Request request = owner._requestQueue.remove(0);
                    owner.doResolveRequest(request);

                    // When the queue drains and the activity is resumed, the foreground page is
                    // resumed if nothing else did so. Example: a create with resumeAfterCreate
                    // false on an empty stack leaves that page on top, and it is resumed here.
                    if (owner._requestQueue.isEmpty()) {
                        if (owner._bActivityResumeFlag && !owner.m_pageDataArray.isEmpty()) {
                            EvPageBaseData pd = owner.m_pageDataArray.get(owner.m_pageDataArray.size() - 1);
                            if (!pd.page.isResume()) {
                                owner.doResumePage(pd, ResumeReason.FromBackground);
                            }
                        }

                        // One blocked request is released per drain, and only while not blocked.
                        // Releasing it posts a new message, so the remaining blocked requests
                        // follow in order. onAllRequstResolved runs only when both queues are
                        // empty.
                        if (!_owner.get()._requestQueueBlocked.isEmpty()) {
                            if (_owner.get()._requestBlockedCount >= 0) {
                                Request requestTmp = _owner.get()._requestQueueBlocked.get(0);
                                _owner.get()._requestQueueBlocked.remove(0);
                                _owner.get()._doPostRequest(requestTmp);
                            }
                        }
                        else {
                            owner.onAllRequstResolved();
                        }
                    }
                }

                super.handleMessage(msg);
            }
        }
    }

    /**
     * The resume request is posted before the page is created but is only queued. By the time it
     * is resolved, the page sits at the bottom of the stack and is then moved to the top.
     */
    protected void onResolvePageCreateRequest(EvPageBase page, EvPageParamBase param, boolean resumeAfterCreate, EvPageCreateParam.OnPageResultListener pageResultListener) {
        if (!isEnableDuplicatePage() && findPage(page.getClass()) >= 0){
            EvLog.d("found duplicate page: %s, discard it", page.getClass().getSimpleName());
        }
        else {
            if (resumeAfterCreate) {
                requestResume(page);
            }

            EvPageBaseData pageData = doCreatePage(page, param);
            pageData._pageResultListener = pageResultListener;
        }
    }
    protected void onResolvePageResumeRequest(EvPageBase page) {
        if (!isEnableChangePage()) {
            EvLog.w(LOG_TAG, "ChangePage disabled when received resume request, ignore request");

            return;
        }

        // Resuming a page that is already resumed does nothing. Otherwise the current top is
        // captured first, the page is moved to the end, the old top is paused with
        // SentToBackground and the page is resumed with ByRequest. The page must be in the stack.
        if (!page.isResume()) {
            EvPageBaseData pdTmp = m_pageDataArray.get(m_pageDataArray.size() - 1);

            int index = findPage(page);
            EvPageBaseData pd = m_pageDataArray.get(index);

            m_pageDataArray.add(m_pageDataArray.remove(index));

            if (pdTmp.page.isResume()) {
                doPausePage(pdTmp, PauseReason.SentToBackground);
            }

            doResumePage(pd, ResumeReason.ByRequest);
        }
    }
    protected void onResolvePageDestroyRequest(EvPageBase page) {
        int index = findPage(page);
        // With page changes disabled, only pages below the top can be destroyed. A page that is
        // not in the stack gives index -1, which destroyPage ignores.
        if (!isEnableChangePage() && index == m_pageDataArray.size() - 1) {
            EvLog.w(LOG_TAG, "ChangePage disabled when received destroy request, ignore request");
        }
        else {
            destroyPage(index, index);
        }
    }
    protected void onResolvePageGroupResumeRequest(List<EvPageBase> pages) {
        if (!isEnableChangePage()) {
            EvLog.w(LOG_TAG, "ChangePage disabled when received destroy request, ignore request");

            return;
        }

        // Pages are moved to the top in list order, so the last listed page that is found in the
        // stack ends up in the foreground; pages not in the stack are skipped.
        movePageBegin();
        for (int i=0; i<pages.size(); i++) {
            int index = findPage(pages.get(i));
            if (index >= 0) {
                movePageToTop(findPage(pages.get(i)));
            }
        }
        movePageEnd();
    }
    protected void onResolvePageGroupDestroyRequest(List<EvPageBase> pages) {
        if (!isEnableChangePage()) {
            EvLog.w(LOG_TAG, "ChangePage disabled when received destroy request, ignore request");

            return;
        }

        // Each page is looked up again, because every destroy shifts the indices of the pages
        // above it.
        for (int i=0; i<pages.size(); i++) {
            int index = findPage(pages.get(i));
            if (index >= 0) {
                destroyPage(index, index);
            }
        }
    }
    protected void onResolveCustomRequest(Object param, OnResolveCustomRequestListener customRequestListener) {
        if (customRequestListener != null) {
            customRequestListener.onResolveCustomRequest(param);
        }
    }
    /**
     * Returns false for an unknown request type, which doResolveRequest reports. Overrides can
     * handle their own types and pass the rest to this method.
     */
    protected boolean onResolveRequest(Request request) {
        boolean bResolved = true;
        if (request instanceof _RequestPageCreate) {
            _RequestPageCreate requestTmp = (_RequestPageCreate)request;
            onResolvePageCreateRequest(requestTmp.page, requestTmp.param, requestTmp.resumeAfterCreate, requestTmp.pageResultListener);
        }
        else if (request instanceof _RequestPageResume) {
            _RequestPageResume requestTmp = (_RequestPageResume)request;
            onResolvePageResumeRequest(requestTmp.page);
        }
        else if (request instanceof _RequestPageDestroy) {
            _RequestPageDestroy requestTmp = (_RequestPageDestroy)request;
            onResolvePageDestroyRequest(requestTmp.page);
        }
        else if (request instanceof _RequestPageGroupResume) {
            _RequestPageGroupResume requestTmp = (_RequestPageGroupResume)request;
            onResolvePageGroupResumeRequest(requestTmp.pages);
        }
        else if (request instanceof _RequestPageGroupDestroy) {
            _RequestPageGroupDestroy requestTmp = (_RequestPageGroupDestroy)request;
            onResolvePageGroupDestroyRequest(requestTmp.pages);
        }
        else if (request instanceof _RequestCustom) {
            _RequestCustom requestTmp = (_RequestCustom)request;
            onResolveCustomRequest(requestTmp.customRequestParam, requestTmp.customRequestListener);
        }
        else {
            bResolved = false;
        }

        return bResolved;
    }
    /**
     * block(true) decrements and block(false) increments, so the counter is negative while
     * blocked. Example: two block(true) calls give -2. The first block(false) gives -1 and
     * releases nothing; the second gives 0 and posts the first blocked request. The handler then
     * releases the rest as the queue drains.
     */
    protected final void blockRequest(boolean block) {
        if (!block) {
            _requestBlockedCount++;
        }
        else {
            _requestBlockedCount--;
        }

        if (_requestBlockedCount > 0) {
            EvLog.assertMsg(LOG_TAG, "enable and disable blockRequest must be paired");
        }

        if (!block && _requestBlockedCount >= 0) {
            if (_requestQueueBlocked.size() > 0) {
                Request request = _requestQueueBlocked.get(0);
                _requestQueueBlocked.remove(0);
                _doPostRequest(request);
            }
        }
    }
    protected final void postRequest(Request request) {
        if (request != null) {
            // A negative counter diverts requests to the blocked queue, but only while blocking is
            // enabled.
            if (_blockRequestEnabled && _requestBlockedCount < 0) {
                _requestQueueBlocked.add(request);
            }
            else {
                _doPostRequest(request);
            }
        }
    }
    private void _doPostRequest(Request request) {
        if (request != null) {
            if (LogRequest) {
                // Builds a log line naming the request kind and the page classes involved; any
                // other request type is shown by class name and hash code.
                String sRequestDetail = null;

                if (request instanceof _RequestPage) {
                    if (request instanceof _RequestPageCreate) {
                        sRequestDetail = "requestCreate: ";
                    }
                    else if (request instanceof _RequestPageResume) {
                        sRequestDetail = "requestResume: ";
                    }
                    else if (request instanceof _RequestPageDestroy) {
                        sRequestDetail = "requestDestroy: ";
                    }

                    sRequestDetail += ((_RequestPage)request).page.getClass().getSimpleName();
                }
                else if (request instanceof _RequestPageGroup) {
                    if (request instanceof _RequestPageGroupResume) {
                        sRequestDetail = "requestGroupResume: ";
                    }
                    else if (request instanceof _RequestPageGroupDestroy) {
                        sRequestDetail = "requestGroupDestroy: ";
                    }

                    List<EvPageBase> pages = ((_RequestPageGroup)request).pages;
                    if (pages.size() > 0) {
                        sRequestDetail += pages.get(0).getClass().getSimpleName();
                        for (int i=1; i<pages.size(); i++) {
                            sRequestDetail += ", ";
                            sRequestDetail += pages.get(i).getClass().getSimpleName();
                        }
                    }
                }
                else if (request instanceof _RequestCustom) {
                    _RequestCustom requestTmp = (_RequestCustom)request;
                    sRequestDetail = "requestCustom, param: ";
                    sRequestDetail += requestTmp.customRequestParam;
                }
                else {
                    sRequestDetail = String.format("<%s %08X>", request.getClass().getSimpleName(), request.hashCode());
                }

                EvLog.vTrim(LOG_TAG, sRequestDetail);
            }

            // Page requests disable user interaction until doResolveRequest enables it again after
            // resolving them.
            if (request instanceof _RequestPage) {
                setEnableUserInteraction(false);
            }

            _requestQueue.add(request);
            // A delay of 0 still defers resolution to a later turn of the message loop, so the
            // caller returns before the request runs.
            _requestHandler.sendEmptyMessageDelayed(0, 0);
        }
    }
    private void doResolveRequest(Request request) {
        if (LogRequest) {
            String sRequestDetail = null;

            if (request instanceof _RequestPage) {
                if (request instanceof _RequestPageCreate) {
                    sRequestDetail = "resolveCreate: ";
                }
                else if (request instanceof _RequestPageResume) {
                    sRequestDetail = "resolveResume: ";
                }
                else if (request instanceof _RequestPageDestroy) {
                    sRequestDetail = "resolveDestroy: ";
                }

                sRequestDetail += ((_RequestPage)request).page.getClass().getSimpleName();
            }
            else if (request instanceof _RequestPageGroup) {
                if (request instanceof _RequestPageGroupResume) {
                    sRequestDetail = "resolveGroupResume: ";
                }
                else if (request instanceof _RequestPageGroupDestroy) {
                    sRequestDetail = "resolveGroupDestroy: ";
                }

                List<EvPageBase> pages = ((_RequestPageGroup)request).pages;
                if (pages.size() > 0) {
                    sRequestDetail += pages.get(0).getClass().getSimpleName();
                    for (int i=1; i<pages.size(); i++) {
                        sRequestDetail += ", ";
                        sRequestDetail += pages.get(i).getClass().getSimpleName();
                    }
                }
            }
            else if (request instanceof _RequestCustom) {
                _RequestCustom requestTmp = (_RequestCustom)request;
                sRequestDetail = "resolveCustom, param: ";
                sRequestDetail += requestTmp.customRequestParam;
            }
            else {
                sRequestDetail = String.format("resolve <%s %08X>", request.getClass().getSimpleName(), request.hashCode());
            }

            EvLog.vTrim(LOG_TAG, sRequestDetail);
        }

        // An unresolved request is reported, but it still re-enables interaction below like a
        // resolved one.
        if (!onResolveRequest(request)) {
            EvLog.assertMsg(LOG_TAG, "unresolved request: " + request.getClass().getSimpleName());
        }

        if (request instanceof _RequestPage) {
            setEnableUserInteraction(true);
        }
    }

    /**
     * Tracks whether the activity itself is resumed; the request handler uses it to decide whether
     * to resume the foreground page.
     */
    private boolean _bActivityResumeFlag = false;
    public boolean isResume() {
        return _bActivityResumeFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (LogLifeCycle) {
            EvLog.vTrim(LOG_TAG, String.format("onCreate:  %s", getClass().getSimpleName()));
        }

        // In embedded mode the owner page drives this call, so the Activity super implementation
        // and the window setup are skipped.
        if (getEmbededOwnerPage() == null) {
            super.onCreate(savedInstanceState);
        }

        // The first controller to be created stores the application context in EvAppContext; later
        // controllers leave it unchanged.
        if (EvAppContext.getAppContext() == null) {
            EvAppContext.setAppContext(getApplicationContext());
        }

        if (getEmbededOwnerPage() == null) {
            // Turns off window animations and, unless enabled, the pending transition, and starts
            // with a sensor-driven orientation until a page picks its own. Android requires
            // requestWindowFeature to be called before any content is added, which is why the
            // title bar is removed here in onCreate.
            getWindow().setWindowAnimations(0);

            if (!enableActivityAnimation()) {
                overridePendingTransition(0, 0);
            }

            setActivityOrientation(EvActivityOrientation.Sensor);

            //屏蔽标题和标题下面的空行
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Pans the window instead of resizing it when the soft keyboard opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // Listeners registered for this exact class run after onCreate returns.
        _notifyControllerCreateFinish(this);
    }


    @Override
    protected void onResume() {
        if (LogLifeCycle) {
            EvLog.vTrim(LOG_TAG, String.format("onResume:  %s", getClass().getSimpleName()));
        }
        if (getEmbededOwnerPage() == null) {
            super.onResume();
        }

        // The flag and the static foreground pointer are set before the top page is resumed, so
        // page code running in onResume already sees this controller as resumed and in the
        // foreground.
        _bActivityResumeFlag = true;

        s_foregroundPageController = this;

        if (!m_pageDataArray.isEmpty()) {
            EvPageBaseData pd = m_pageDataArray.get(m_pageDataArray.size() - 1);
            if (!pd.page.isResume()) {
                doResumePage(pd, ResumeReason.ByActivityResume);
            }
        }
    }

    @Override
    protected void onPause() {
        if (LogLifeCycle) {
            EvLog.vTrim(LOG_TAG, String.format("onPause:   %s", getClass().getSimpleName()));
        }

        // Cleared first, so requests resolved later do not resume pages while the activity is
        // paused.
        _bActivityResumeFlag = false;

        if (!m_pageDataArray.isEmpty()) {
            EvPageBaseData pd = m_pageDataArray.get(m_pageDataArray.size() - 1);
            if (pd.page.isResume()) {
                doPausePage(pd, PauseReason.ByActivityPause);
            }
        }

        if (s_foregroundPageController == this) {
            s_foregroundPageController = null;
        }

        if (getEmbededOwnerPage() == null) {
            super.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (LogLifeCycle) {
            EvLog.vTrim(LOG_TAG, String.format("onDestroy: %s", getClass().getSimpleName()));
        }

        // The top page is paused with ByActivityPause, which keeps its view attached, before all
        // pages are destroyed.
        if (!m_pageDataArray.isEmpty()) {
            EvPageBaseData pd = m_pageDataArray.get(m_pageDataArray.size() - 1);
            if (pd.page.isResume()) {
                doPausePage(pd, PauseReason.ByActivityPause);
            }
        }

        // Pending destroys are completed now regardless of any delay. Their flags and listener are
        // cleared, so no page can call back into the listener that is nulled below.
        while (!m_pageDataArrayToDestroy.isEmpty()) {
            EvPageBaseData pdToDestroy = m_pageDataArrayToDestroy.remove(m_pageDataArrayToDestroy.size()-1);
            pdToDestroy.page.pageNeedDestroyFlag = false;
            pdToDestroy.page.delayedDestroyOnFinishListener = null;
            pdToDestroy.page.delayedDestroyIsEnabled = false;
            doDestroyPage(pdToDestroy);
        }

        // The remaining stack pages are destroyed from the top down.
        while (!m_pageDataArray.isEmpty()) {
            doDestroyPage(m_pageDataArray.remove(m_pageDataArray.size()-1));
        }

        _activityOrientation = null;
        _uiOrientation = null;
        _startActivityForResultTaskMap.clear();
        _pageGroupToResume.clear();
        _pageGroupToDestroy.clear();
        _movePageLastActivatedPage = null;
        _onPageDelayedDestroyFinishListener = null;
        _onOrientationChangedListeners.clear();
        _onOrientationChangedListeners = null;
        _oldOrientation = null;
        m_pageDataArray.clear();
        m_pageDataArrayToDestroy.clear();
        _requestQueue.clear();
        // Clearing the handler's weak reference makes any message still queued do nothing.
        _requestHandler._owner.clear();
        _requestHandler = null;

        if (getEmbededOwnerPage() == null) {
            super.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any orientation other than landscape maps to Portrait. A rotation is handled only when
        // the result differs from the last handled value, so configuration changes that keep the
        // orientation do nothing here.
        EvActivityOrientation newOrientation = EvActivityOrientation.Portrait;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newOrientation = EvActivityOrientation.Landscape;
        }

        if (_oldOrientation != newOrientation) {
            _embededNotifyRotate(newOrientation);
        }

        super.onConfigurationChanged(newConfig);
    }

    private boolean _filteredKeyDown = false;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Events are consumed (true is returned) while interaction is disabled.
        boolean handled = true;

        if (!isEnableUserInteraction()) {
            // The flag records whether the last key event dropped while disabled was a DOWN. If
            // so, once interaction is enabled again, events up to the next DOWN are swallowed, so
            // the release of that press never arrives on its own.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                _filteredKeyDown = true;
            }
            else {
                _filteredKeyDown = false;
            }

            EvLog.vTrim(LOG_TAG, "UI disabled, ignoring KeyEvent: " + event.toString());
        }
        else {
            if (_filteredKeyDown) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return handled;
                }
                else {
                    _filteredKeyDown = false;
                }
            }

            // The foreground page gets the event first; the Activity's default dispatch runs only
            // when there is no page or the page does not handle it.
            EvPageBase page = getForegroundPage();
            if (page == null || !page.dispatchKeyEvent(event)) {
                handled = super.dispatchKeyEvent(event);
            }
        }

        return handled;
    }

    private boolean _filteredTouchDown = false;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch events are filtered the same way as key events: a gesture whose DOWN was dropped
        // is swallowed until the next DOWN.
        boolean handled = true;

        if (!isEnableUserInteraction()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                _filteredTouchDown = true;
            }
            else {
                _filteredTouchDown = false;
            }

            EvLog.vTrim(LOG_TAG, "UI disabled, ignoring MotionEvent: " + event.toString());
        }
        else {
            if (_filteredTouchDown) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return handled;
                }
                else {
                    _filteredTouchDown = false;
                }
            }

            EvPageBase page = getForegroundPage();
            if (page == null || !page.dispatchTouchEvent(event)) {
                handled = super.dispatchTouchEvent(event);
            }
        }

        return handled;
    }

    private EvPageBaseData doCreatePage(EvPageBase page, EvPageParamBase param) {
        // The page holds its controller weakly; doDestroyPage clears this link.
        page._ownerController = new WeakReference<EvPageControllerBase>(this);
        EvPageBaseData pageData = onCreatePageData(page);
        pageData.page = page;
        // New pages go to the bottom of the stack (index 0), so creating a page never changes the
        // foreground; a resume request brings it to the top.
        m_pageDataArray.add(0, pageData);

        page.pageNeedDestroyFlag = false;

        beforePageCreate(page);
        onUpdatePageDataBeforePageCreate(pageData);
        onPageCreate(pageData, param);
        onUpdatePageDataAfterPageCreate(pageData);
        afterPageCreate(pageData);

        return pageData;
    }

    private void doResumePage(EvPageBaseData pd, ResumeReason reason) {
        if (pd.page.isResume()) {
            EvLog.assertMsg(LOG_TAG, "page already resume");
        }

        // The resumed flag is set before the hooks run, so isResume() is already true inside the
        // page's onResume.
        pd.page._isResume = true;

        hideInputMethod();

        beforePageResume(pd, reason);
        onPageResume(pd, reason);
        afterPageResume(pd, reason);

        // After every resume, the activity orientation follows the page that was just resumed.
        checkPageOrientation(pd.page);
    }

    private boolean doPausePage(EvPageBaseData pd, PauseReason reason) {
        if (!pd.page.isResume()) {
            EvLog.assertMsg(LOG_TAG, "page already pause");
        }

        pd.page._isResume = false;

        hideInputMethod();

        // Marks the page so that, once its view removal finishes,
        // notifyPagePauseBeforeDestroyFinished destroys it.
        if (reason == PauseReason.BeforeDestroy) {
            pd.page.pageNeedDestroyFlag = true;
        }

        beforePagePause(pd, reason);
        onPagePause(pd, reason);
        boolean bRet = afterPagePause(pd, reason);     // 只有删除时才考虑延迟删除
        // A delay is reported only for a pause before destruction; for any other reason the caller
        // does not wait.
        if (reason != PauseReason.BeforeDestroy) {
            bRet = false;
        }

        return bRet;
    }

    private void doDestroyPage(EvPageBaseData pd) {
        // The listener and the result are read before the destroy hooks run. The listener is
        // called last, after the page has dropped its controller link.
        EvPageCreateParam.OnPageResultListener pageResultListener = pd._pageResultListener;
        Object pageResult = pd.page.getPageResult();

        beforePageDestroy(pd);
        onPageDestroy(pd);
        afterPageDestroy(pd);

        // 尽快清空上层指针
        pd.page._ownerController = null;

        if (pageResultListener != null) {
            pageResultListener.onPageResult(pageResult);
        }
    }

    private void checkPageOrientation(EvPageBase page) {
        // The first orientation the page allows is chosen, in the order Sensor, Portrait,
        // Landscape; a page that allows none of them gets Portrait.
        if (page.allowOrientation(EvActivityOrientation.Sensor)) {
            setActivityOrientation(EvActivityOrientation.Sensor);
        }
        else if (page.allowOrientation(EvActivityOrientation.Portrait)) {
            setActivityOrientation(EvActivityOrientation.Portrait);
        }
        else if (page.allowOrientation(EvActivityOrientation.Landscape)) {
            setActivityOrientation(EvActivityOrientation.Landscape);
        }
        else {
            setActivityOrientation(EvActivityOrientation.Portrait);
        }
    }

    /**
     * @brief 设置Activity的Orientation
     */
    public void setActivityOrientation(EvActivityOrientation orientation) {
        // Unknown is stored but requests no change from the system.
        _activityOrientation = orientation;

        switch (orientation) {
            case Sensor: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            }
            case Portrait: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
            case Landscape: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            }
            default: {
                break;
            }
        }
    }

    protected abstract View onGetMainView();
    /**
     * Ignored when embedded, so orientation requests do not reach the system through this object.
     */
    @Override public void setRequestedOrientation(int requestedOrientation) {
        if (getEmbededOwnerPage() == null) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }
    /**
     * @brief 页面需要添加视图时回调
     */
    protected abstract void onPageAddView(EvPageBase page);
    /**
     * Called when a paused page's view should be detached, as decided by isNeedRemovePageView.
     */
    protected abstract void onPageRemoveView(EvPageBase page);
}
