/*
 * Adds animated page transitions and tab-index lookups on top of EvPageControllerBase. Each time
 * the base reports a resume through afterPageResume, the previously resumed page becomes the
 * sibling. Requests are blocked, both pages get animations (their own, a one-shot pair from
 * setAnimationForOnce, or dummy placeholders), and the pause and resume animations start. Their
 * stop listeners read shared parameter lists and clear two flags: the resume side calls the base
 * onPageResume, possibly after a delay, and the pause side schedules removal of the sibling's
 * view. When both flags are clear, finish listeners run and requests are unblocked; tab requests
 * posted by requestResumeOfTabIndex move matching pages to the top.
 */
package com.cynonex.EvFramework.util;

import java.util.ArrayList;
import java.util.List;

import android.view.View;

public abstract class EvPageController extends EvPageControllerBase {

    public static boolean resumePageAfterAnimation = true;
    /**
     * Wait handed to the delayed resume task after each resume animation stops, before the base
     * onPageResume runs; zero or less runs it at once from the stop listener. Static, so every
     * controller shares it.
     */
    public static long pageResumeDelayAfterAnimation = 50l;
    /**
     * When true, page animations are not read: dummy animations that finish immediately are used,
     * and the resume page is brought to front.
     */
    public static boolean disablePageAnimation = false;

    /**
     * Chooses which main view goes in front during a transition: the resume page, the pause
     * (sibling) page, or neither with CustomPriority. Unspecified means no choice and is always
     * replaced before the switch in afterPageResume.
     */
    public static enum CustomPageAniType {
        Unspecified, ResumePageHasHigherPriority, PausePageHasHigherPriority, CustomPriority
    }

    /**
     * Page data type this controller requires; onUpdatePageDataBeforePageCreate asserts it, and
     * afterPageResume and the listeners cast to it.
     */
    public static class EvPageData extends EvPageBaseData {
        protected EvPageData() {
            super();
        }
    }

    public static interface OnPageAnimationFinishedListener {
        public void onPageAnimationFinished(Object extraData);
    }

    /**
     * Registered finish listeners, kept in the order they were added.
     */
    private List<_OnPageAnimationFinishedListenerData> _onPageAnimationFinishedListenerDatas = new ArrayList<_OnPageAnimationFinishedListenerData>();
    /**
     * Snapshot reused by _onPageAnimationFinishedCheckNotify, so callbacks can change the main
     * list while notification runs.
     */
    private List<_OnPageAnimationFinishedListenerData> _onPageAnimationFinishedNotifyArrayCache = new ArrayList<_OnPageAnimationFinishedListenerData>();
    /**
     * True while the sibling's pause animation is pending; the next flag covers the resume
     * animation. Listeners and requests wait until both are false.
     */
    private boolean _onPageAnimationFinishedPagePauseAnimatingFlag = false;
    private boolean _onPageAnimationFinishedPageResumeAnimatingFlag = false;

    /**
     * How many upcoming resumes use the one-shot pair; each of them takes the most recently set
     * pair, which is cleared when the count reaches zero.
     */
    private int _aniForOnceSetCount = 0;
    private EvAnimation _aniForOncePause = null;
    private EvAnimation _aniForOnceResume = null;
    private boolean _aniForOncePausePageHasHigherPriority = false;
    /**
     * Number of upcoming resumes whose animations are prepared reversed; each afterPageResume uses
     * up one.
     */
    private int _revertAnimationCount = 0;

    /**
     * Page resumed by the previous afterPageResume; it becomes the sibling of the next one.
     */
    private EvPage _lastResumePage = null;
    /**
     * Animations of the transition in progress, stopped if a new resume begins before they finish.
     */
    private EvAnimation _lastPauseAni = null;
    private EvAnimation _lastResumeAni = null;

    /**
     * Entry in the listener list; autoRemoveAfterActivated entries are dropped the first time they
     * are notified.
     */
    private static class _OnPageAnimationFinishedListenerData {
        public OnPageAnimationFinishedListener listener = null;
        public Object extraData = null;
        public boolean autoRemoveAfterActivated = true;
    }

    /**
     * Request posted by requestResumeOfTabIndex and handled in onResolveRequest.
     */
    private static class RequestResumeOfTabIndex extends Request {
        public int tabIndex;

        public RequestResumeOfTabIndex(int tabIndex) {
            super();
            this.tabIndex = tabIndex;
        }
    }

    public int findPageOfTabIndex(int tabIndex) {
        return findPageOfTabIndex(tabIndex, 0);
    }

    /**
     * Scans forward from indexStart and returns the first position whose page has the tab index,
     * or -1. A negative start returns -1 at once, and a start at or past the page count finds
     * nothing. Every page must be an EvPage, or the cast throws ClassCastException.
     */
    public int findPageOfTabIndex(int tabIndex, int indexStart) {
        do {
            if (indexStart < 0) {
                break;
            }

            for (int i = indexStart; i < getPageCount(); ++i) {

                EvPage page = (EvPage) getPage(i);
                if (page.getTabIndex() == tabIndex) {
                    return i;
                }
            }

        } while (false);
        return -1;
    }

    public int findPageOfTabIndexRevert(int tabIndex) {
        return findPageOfTabIndexRevert(tabIndex, getPageCount() - 1);
    }

    /**
     * Scans backward from indexEnd, clamped to the last position: with 5 pages and indexEnd 9, the
     * scan starts at 4. A negative indexEnd skips the loop and gives -1.
     */
    public int findPageOfTabIndexRevert(int tabIndex, int indexEnd) {

        if (indexEnd >= getPageCount()) {
            indexEnd = getPageCount() - 1;
        }
        for (int i = indexEnd; i >= 0; --i) {
            EvPage page = (EvPage) getPage(i);
            if (page.getTabIndex() == tabIndex) {
                return i;
            }
        }
        return -1;
    }

    public void requestResumeOfTabIndex(int tabIndex) {
        this.postRequest(new RequestResumeOfTabIndex(tabIndex));
    }

    /**
     * Every page gets EvPageData, the type the casts in this class depend on.
     */
    @Override
    protected EvPageBaseData onCreatePageData(EvPageBase page) {
        return new EvPageData();
    }

    @Override
    protected void onUpdatePageDataBeforePageCreate(EvPageBaseData pageData) {
        super.onUpdatePageDataBeforePageCreate(pageData);

        // A subclass overriding onCreatePageData must still return an EvPageData.
        if (!(pageData instanceof EvPageData)) {
            EvLog.assertMsg(EvPageController.class.getSimpleName(), "pageData must be typeof PageData");
        }
    }

    /**
     * Runs only after both the pause and resume sides have finished. Entries are first copied into
     * the snapshot, and auto-removed ones are taken out of the main list during the copy, with i
     * stepped back so the next entry is not skipped. Callbacks then run from the snapshot: with A
     * (auto), B (keep) and C (auto), all three are notified and only B stays registered. Requests
     * are unblocked even when no listener is registered.
     */
    private void _onPageAnimationFinishedCheckNotify() {
        do {
            if (_onPageAnimationFinishedPagePauseAnimatingFlag || _onPageAnimationFinishedPageResumeAnimatingFlag) {
                break;
            }

            if (_onPageAnimationFinishedListenerDatas.size() > 0) {
                _onPageAnimationFinishedNotifyArrayCache.clear();

                int i;
                for (i = 0; i < _onPageAnimationFinishedListenerDatas.size(); ++i) {
                    _onPageAnimationFinishedNotifyArrayCache.add(_onPageAnimationFinishedListenerDatas.get(i));
                    if (_onPageAnimationFinishedListenerDatas.get(i).autoRemoveAfterActivated) {
                        _onPageAnimationFinishedListenerDatas.remove(i);
                        --i;
                    }
                }

                for (i = 0; i < _onPageAnimationFinishedNotifyArrayCache.size(); ++i) {
                    _OnPageAnimationFinishedListenerData data = _onPageAnimationFinishedNotifyArrayCache.get(i);
                    data.listener.onPageAnimationFinished(data.extraData);
                }
                _onPageAnimationFinishedNotifyArrayCache.clear();
            }
            blockRequest(false);
        } while (false);

    }

    /**
     * No extra data; the listener is dropped after its first notification.
     */
    public void addOnPageAnimationFinishedListener(OnPageAnimationFinishedListener listener) {
        addOnPageAnimationFinishedListener(listener, null, true);
    }

    public void addOnPageAnimationFinishedListener(OnPageAnimationFinishedListener listener, Object extraData, boolean autoRemoveAfterActivated) {
        _OnPageAnimationFinishedListenerData data = new _OnPageAnimationFinishedListenerData();
        data.listener = listener;
        data.extraData = extraData;
        data.autoRemoveAfterActivated = autoRemoveAfterActivated;
        _onPageAnimationFinishedListenerDatas.add(data);
    }

    /**
     * Removes only the first entry holding the same listener instance, so one registered twice
     * stays registered once.
     */
    public void removeOnPageAnimationFinishedListener(OnPageAnimationFinishedListener listener) {
        for (int i = 0; i < _onPageAnimationFinishedListenerDatas.size(); ++i) {
            _OnPageAnimationFinishedListenerData data = _onPageAnimationFinishedListenerDatas.get(i);
            if (data.listener == listener) {
                _onPageAnimationFinishedListenerDatas.remove(i);
                --i;
                break;
            }
        }
    }

    public void setAnimationForOnce(EvAnimation pauseAni, EvAnimation resumeAni) {
        setAnimationForOnce(pauseAni, resumeAni, false);
    }

    /**
     * Each call adds one to the count but overwrites the pair, so after two calls the next two
     * resumes both use the second pair. pausePageHasHigherPriority decides which page goes in
     * front, unless both animations are null.
     */
    public void setAnimationForOnce(EvAnimation pauseAni, EvAnimation resumeAni, boolean pausePageHasHigherPriority) {
        ++_aniForOnceSetCount;
        _aniForOncePause = pauseAni;
        _aniForOnceResume = resumeAni;
        _aniForOncePausePageHasHigherPriority = pausePageHasHigherPriority;
    }

    /**
     * Undoes one setAnimationForOnce and drops the pair at zero; does nothing when no call is
     * outstanding.
     */
    public void cancelSetAnimationForOnce() {
        if (_aniForOnceSetCount > 0) {
            --_aniForOnceSetCount;
            if (_aniForOnceSetCount == 0) {
                _aniForOncePause = null;
                _aniForOnceResume = null;
            }
        }
    }

    /**
     * The next resume passes revert=true to the pages' onPrepareAnimation methods; calls
     * accumulate, one per resume.
     */
    public void revertAnimationForOnce() {
        ++_revertAnimationCount;
    }

    public void cancelRevertAnimationForOnce() {
        if (_revertAnimationCount > 0) {
            --_revertAnimationCount;
        }
    }

    // return CustomPageAniType.Unspecified: will use default checkup logical
    protected CustomPageAniType onCheckCustomPageAni(EvPage page, EvPage siblingPageOrNull) {
        // Called after the page's own preference and any one-shot pair are applied, so any other
        // value overrides both; disablePageAnimation still forces the resume page to front
        // afterwards.
        return CustomPageAniType.Unspecified;
    }

    /**
     * Left empty so the base resume is deferred: afterPageResume starts the transition, and
     * _notifyPageResumeAniFinish reaches the base onPageResume through superOnPageResume after the
     * resume animation stops.
     */
    @Override
    protected void onPageResume(EvPageBaseData pageData, EvPageBase.ResumeReason reason) {
        // if not use animation, will call super implement auto

        // do nothing
    }

    /**
     * Gives the anonymous listeners and the delayed task a path to the base onPageResume, past
     * this class's empty override.
     */
    private void superOnPageResume(EvPageBaseData pageData, EvPageBase.ResumeReason reason) {
        super.onPageResume(pageData, reason);
    }

    /**
     * Runs the transition from the previously resumed page (the sibling) to pageData.page. It
     * blocks requests, stops any transition still running, and picks the animations and which view
     * goes in front. It then starts the sibling's pause animation and the page's resume animation;
     * their stop listeners clear the flags set here and finally unblock requests.
     */
    @Override
    protected void afterPageResume(EvPageBaseData pageData, EvPageBase.ResumeReason reason) {
        super.afterPageResume(pageData, reason);

        blockRequest(true);

        boolean revertAnimation;
        EvPageData pd = (EvPageData) pageData;
        EvPage p = (EvPage) pageData.page;
        EvPage siblingPage = _lastResumePage;
        revertAnimation = _revertAnimationCount > 0;

        _lastResumePage = p;
        // A page resumed right after itself has no sibling, so no pause animation runs.
        if (siblingPage == p) {
            siblingPage = null;
        }

        // One revert request is used up per resume, whether or not there is a sibling.
        if (_revertAnimationCount > 0) {
            --_revertAnimationCount;
        }

        // Running transition animations are stopped and detached from both pages, so the choices
        // below start from nothing set.
        if (_lastPauseAni != null) {
            _lastPauseAni.stopAnimation();
            _lastPauseAni = null;
        }

        if (_lastResumeAni != null) {
            _lastResumeAni.stopAnimation();
            _lastResumeAni = null;
        }

        if (siblingPage != null && siblingPage.getAnimation() != null) {
            siblingPage.getAnimation().stopAnimation();
            siblingPage.setAnimation(null);
        }
        if (p.getAnimation() != null) {
            p.getAnimation().stopAnimation();
            p.setAnimation(null);
        }

        // The pending sibling removal and the delayed resume share fields and parameter lists with
        // this transition, so both go through notifyAndCancel before those are reused.
        _pageRemoveViewTask.notifyAndCancel();
        _pageResumeDelayAfterAniTask.notifyAndCancel();

        boolean siblingPageNeedHigherPriority = false;
        if (siblingPage != null) {
            // The sibling may ask for front priority; that answer and the revert flag go to the
            // page's onPrepareAnimation, which returns true when the resume page should be in
            // front.
            siblingPageNeedHigherPriority = siblingPage.onPrepareAnimationOnSiblingPageResume(reason, p, revertAnimation);
        }

        // custom priority
        CustomPageAniType customPageAniType = CustomPageAniType.Unspecified;
        customPageAniType = (p.onPrepareAnimation(reason, siblingPage, revertAnimation, siblingPageNeedHigherPriority) ? CustomPageAniType.ResumePageHasHigherPriority : CustomPageAniType.PausePageHasHigherPriority);

        // A pending one-shot pair replaces whatever onPrepareAnimation set on both pages, null
        // animations included.
        if (_aniForOnceSetCount > 0) {
            if (siblingPage != null) {
                siblingPage.setAnimation(_aniForOncePause);
            }
            p.setAnimation(_aniForOnceResume);

            // if both ani empty, treat do not have
            // higher priority
            if (_aniForOncePause == null && _aniForOnceResume == null) {
                customPageAniType = CustomPageAniType.ResumePageHasHigherPriority;
            } else {
                customPageAniType = (_aniForOncePausePageHasHigherPriority ? CustomPageAniType.PausePageHasHigherPriority : CustomPageAniType.ResumePageHasHigherPriority);
            }

            // Uses up one count; the pair survives while the count stays above zero.
            --_aniForOnceSetCount;
            if (_aniForOnceSetCount == 0) {
                _aniForOncePause = null;
                _aniForOnceResume = null;
            }
        }

        CustomPageAniType customPageAniTypeTmp = onCheckCustomPageAni(p, siblingPage);
        if (customPageAniTypeTmp != CustomPageAniType.Unspecified) {
            customPageAniType = customPageAniTypeTmp;
        }
        EvAnimation aniPause = null;
        boolean aniPauseIsDummy = false;
        EvAnimation aniResume = null;
        boolean aniResumeIsDummy = false;
        // With animations disabled, the page animations stay null here and both sides fall back to
        // dummies below.
        if (disablePageAnimation) {
            customPageAniType = CustomPageAniType.ResumePageHasHigherPriority;
        } else {
            if (siblingPage != null) {
                aniPause = siblingPage.getAnimation();
            }
            aniResume = p.getAnimation();
        }

        // A missing animation is replaced by a dummy whose stop listener is called directly
        // instead of being started, so the same completion path runs with or without animation.
        if (aniPause == null) {
            aniPause = _pagePauseDummyAniCache;
            _pagePauseDummyAniCache.setDummyAnimation(true);
            aniPauseIsDummy = true;
        }

        if (aniResume == null) {
            aniResume = _pageResumeDummyAniCache;
            _pageResumeDummyAniCache.setDummyAnimation(true);
            aniResumeIsDummy = true;
        }

        // PausePageHasHigherPriority brings the resume page to front when no sibling page exists;
        // CustomPriority leaves view order to the onCheckCustomPageAni override.
        switch (customPageAniType) {
        // Unreachable: every branch above assigns ResumePageHasHigherPriority or
        // PausePageHasHigherPriority, and the override only replaces that with another value.
        case Unspecified: {
            EvLog.shouldNotGoHere();
            break;
        }
        case ResumePageHasHigherPriority: {
            p.onGetMainView().bringToFront();
            break;
        }
        case PausePageHasHigherPriority: {
            if (siblingPage != null) {
                siblingPage.onGetMainView().bringToFront();
            } else {
                p.onGetMainView().bringToFront();
            }
            break;
        }
        case CustomPriority:
            // do nothing, user will custom process in onCheckCustomPageAni
            break;
        default:
            EvLog.shouldNotGoHere();
            break;
        }

        // Set before the pause side starts. A dummy pause animation finishes synchronously and
        // calls _onPageAnimationFinishedCheckNotify, which without this flag would notify
        // listeners and unblock requests before the resume side ran.
        _onPageAnimationFinishedPageResumeAnimatingFlag = true;

        // pause
        do {
            // Only a sibling gets a pause animation; without one the pause flag stays false.
            if (siblingPage != null) {
                _onPageAnimationFinishedPagePauseAnimatingFlag = true;

                EvPageData siblingPageData = (EvPageData) getPageDataForPage(siblingPage);
                EvPageBase.PauseReason siblingPagePauseReason = null;
                // A resume by request sends the sibling to the background. A resume from
                // background pauses the sibling BeforeDestroy, and its later removal reports
                // notifyPagePauseBeforeDestroyFinished.
                switch (reason) {
                case ByActivityResume:
                case ByActivityRotate:
                    EvLog.shouldNotGoHere();
                    break;
                case ByRequest: {
                    siblingPagePauseReason = EvPageBase.PauseReason.SentToBackground;
                    break;
                }
                case FromBackground: {
                    siblingPagePauseReason = EvPageBase.PauseReason.BeforeDestroy;
                    break;
                }
                default:
                    EvLog.shouldNotGoHere();
                    break;
                }

                // Layout read back by _pagePauseAniFinishListener in this order: page data, pause
                // reason, then a Boolean for the destroy notification.
                _pagePauseAniParamsCache.clear();
                _pagePauseAniParamsCache.add(siblingPageData);
                _pagePauseAniParamsCache.add(siblingPagePauseReason);
                boolean needNotifyPauseBeforeDestroy = false;
                if (siblingPagePauseReason == EvPageBase.PauseReason.BeforeDestroy) {
                    needNotifyPauseBeforeDestroy = true;
                }
                _pagePauseAniParamsCache.add(needNotifyPauseBeforeDestroy);
                aniPause.setExtraData(_pagePauseAniParamsCache);
                // Interaction stays off until the matching stop listener turns it back on.
                setEnableUserInteraction(false);
                _lastPauseAni = aniPause;
                if (aniPauseIsDummy) {
                    _pagePauseAniFinishListener.onAnimationStop(aniPause);
                } else {
                    // Removed first so the listener is not registered twice on an animation object
                    // used across several transitions.
                    aniPause.removeOnStopListener(_pagePauseAniFinishListener);
                    aniPause.addOnStopListener(_pagePauseAniFinishListener, true);
                    aniPause.startAnimation();
                }
            }

            // resume
            do {
                // Layout read back by _notifyPageResumeAniFinish: page data, then resume reason.
                _pageResumeAniParamsCache.clear();
                _pageResumeAniParamsCache.add(pd);
                _pageResumeAniParamsCache.add(reason);
                aniResume.setExtraData(_pageResumeAniParamsCache);
                setEnableUserInteraction(false);
                _lastResumeAni = aniResume;
                if (aniResumeIsDummy) {
                    _pageResumeAniFinishListener.onAnimationStop(aniResume);
                } else {
                    aniResume.removeOnStopListener(_pageResumeAniFinishListener);
                    aniResume.addOnStopListener(_pageResumeAniFinishListener, true);
                    aniResume.startAnimation();
                }
            } while (false);

        } while (false);

    }

    // resume page animation, call page.onResume, and enable it's interact
    private void _notifyPageResumeAniFinish(EvAnimation animation) {
        // Reads the shared resume list filled by afterPageResume, then clears it so the next
        // transition can refill it.
        List<Object> aniParams = (List<Object>) animation.getExtraData();
        int index = 0;
        EvPageData pd = (EvPageData) aniParams.get(index++);
        EvPage p = (EvPage) pd.page;
        EvPageBase.ResumeReason reason = (EvPageBase.ResumeReason) aniParams.get(index++);
        superOnPageResume(pd, reason);

        setEnableUserInteraction(true);
        p.setAnimation(null);
        animation.setExtraData(null);
        aniParams.clear();

        // The resume side is done; notification happens only if the pause side has also finished.
        _onPageAnimationFinishedPageResumeAnimatingFlag = false;
        _onPageAnimationFinishedCheckNotify();
    }

    /**
     * Stop listener for resume animations, also called directly for dummies. With
     * pageResumeDelayAfterAnimation at its default of 50, the base resume runs from the delayed
     * task even when no animation ran; at 0 it runs immediately.
     */
    private EvAnimation.OnAnimationStopListener _pageResumeAniFinishListener = new EvAnimation.OnAnimationStopListener() {
        @Override
        public void onAnimationStop(EvAnimation animation) {

            if (pageResumeDelayAfterAnimation > 0) {
                _pageResumeDelayAfterAniTask.start(animation, pageResumeDelayAfterAnimation);
            } else {
                _notifyPageResumeAniFinish(animation);
            }

            // Cleared so a later afterPageResume does not stop an animation that has already
            // finished.
            _lastResumeAni = null;
        }

    };

    /**
     * One dummy and one parameter list, reused by every transition for the resume side.
     */
    private EvAnimation _pageResumeDummyAniCache = new EvAnimation();
    private List<Object> _pageResumeAniParamsCache = new ArrayList<Object>();

    // make page can display Animation after this delay;
    private EvDelayedTask _pageResumeDelayAfterAniTask = new EvDelayedTask(new EvDelayedTask.OnDelayTimeoutListener() {

        @Override
        public void onDelayTimeout(EvDelayedTask task, Object param) {
            // The param is the animation passed to start, whose extra data still holds the resume
            // parameters.
            _notifyPageResumeAniFinish((EvAnimation) param);
        }
    });

    /**
     * Returns true for every page and reason; this class removes views itself through
     * notifyRemovePageView in _pageRemoveViewTask after the pause animation.
     */
    @Override
    protected boolean isNeedDelayRemovePageView(EvPageBase page, EvPageBase.PauseReason reason) {
        return true;
    }

    private EvAnimation _pagePauseDummyAniCache = new EvAnimation();
    private List<Object> _pagePauseAniParamsCache = new ArrayList<Object>();

    // will delay remove page main view, to make previous animation been showed;
    private EvAnimation.OnAnimationStopListener _pagePauseAniFinishListener = new EvAnimation.OnAnimationStopListener() {

        // Hides the sibling's view when a real animation ran, stores the removal parameters in
        // fields and starts the removal task; a dummy leaves the view as it was.
        @SuppressWarnings("unchecked")
        @Override
        public void onAnimationStop(EvAnimation animation) {
            List<Object> aniParams = (List<Object>) animation.getExtraData();
            int index = 0;
            EvPageData pd = (EvPageData) aniParams.get(index++);
            EvPageBase.PauseReason reason = (EvPageBase.PauseReason) aniParams.get(index++);
            boolean needNotifyPauseBeforeDestroy = (Boolean) aniParams.get(index++);

            EvPage p = (EvPage) pd.page;

            if (!animation.isDummyAnimation()) {
                p.onGetMainView().setVisibility(View.GONE);
            }

            // A removal still pending from an earlier transition is settled first, since the
            // fields below are overwritten.
            _pageRemoveViewTask.notifyAndCancel();

            _pageRemoveViewTaskNeedNotifyPauseBeforeDestroy = needNotifyPauseBeforeDestroy;
            _pageRemoveViewTaskPD = pd;
            _pageRemoveViewTaskReason = reason;
            _pageRemoveViewTask.start();

            setEnableUserInteraction(true);
            p.setAnimation(null);
            animation.setExtraData(null);
            aniParams.clear();

            _lastPauseAni = null;

            _onPageAnimationFinishedPagePauseAnimatingFlag = false;
            _onPageAnimationFinishedCheckNotify();
        }
    };

    /**
     * Parameters of the pending removal, set by the pause listener and read when the removal task
     * fires.
     */
    private boolean _pageRemoveViewTaskNeedNotifyPauseBeforeDestroy = false;
    private EvPageData _pageRemoveViewTaskPD = null;
    private EvPageBase.PauseReason _pageRemoveViewTaskReason = null;

    /**
     * Sets the view back to VISIBLE, undoing the GONE from the pause listener, then asks the base
     * to remove it. For a BeforeDestroy pause it also reports that the pause before destroy has
     * finished. Skipped when the data, page or view is null.
     */
    private EvDelayedTask _pageRemoveViewTask = new EvDelayedTask(new EvDelayedTask.OnDelayTimeoutListener() {

        @Override
        public void onDelayTimeout(EvDelayedTask task, Object param) {

            if (_pageRemoveViewTaskPD != null && _pageRemoveViewTaskPD.page != null && _pageRemoveViewTaskPD.page.onGetMainView() != null) {
                _pageRemoveViewTaskPD.page.onGetMainView().setVisibility(View.VISIBLE);
                notifyRemovePageView(_pageRemoveViewTaskPD.page, _pageRemoveViewTaskReason);
                if (_pageRemoveViewTaskNeedNotifyPauseBeforeDestroy) {
                    notifyPagePauseBeforeDestroyFinished(_pageRemoveViewTaskPD.page);
                }
            }

            // Cleared so a second run finds no page and removes nothing.
            _pageRemoveViewTaskPD = null;
        }
    }, 1, 0);

    @Override
    protected void beforePageDestroy(EvPageBaseData pageData) {
        super.beforePageDestroy(pageData);

        do {
            // Forgetting the destroyed page keeps it from becoming the sibling of the next resume.
            if (pageData.page == _lastResumePage) {
                _lastResumePage = null;
            }

            // stop animation of destroyed page
            if (pageData.page instanceof EvPage) {
                EvPage page = (EvPage) pageData.page;
                if (page.getAnimation() != null) {
                    page.getAnimation().stopAnimation();
                }
            }
        } while (false);
    }

    @Override
    protected void onDestroy() {
        // A running transition is stopped first; the pending removal and delayed resume, also
        // those its stop listeners start, are then cancelled before their fields are cleared below.
        if (_lastPauseAni != null) {
            _lastPauseAni.stopAnimation();
        }
        if (_lastResumeAni != null) {
            _lastResumeAni.stopAnimation();
        }
        if (_pageRemoveViewTask != null) {
            _pageRemoveViewTask.cancel();
        }
        if (_pageResumeDelayAfterAniTask != null) {
            _pageResumeDelayAfterAniTask.cancel();
        }

        // Releases caches, listeners and tasks; super.onDestroy runs last.
        do {
            _lastResumePage = null;

            _pageResumeDummyAniCache = null;
            _pageResumeAniParamsCache = null;
            _pageResumeAniFinishListener = null;
            _pageResumeDelayAfterAniTask = null;

            _pagePauseDummyAniCache = null;
            _pagePauseAniParamsCache = null;
            _pagePauseAniFinishListener = null;
            _pageRemoveViewTaskPD = null;
            _pageRemoveViewTask = null;
        } while (false);

        super.onDestroy();
    }

    /**
     * Base handlers run first. A tab request is handled only when the base did not resolve it, and
     * false is returned for requests neither one recognises.
     */
    @Override
    protected boolean onResolveRequest(Request request) {
        boolean resolveResult = true;

        do {
            if (super.onResolveRequest(request)) {
                break;
            }

            if (request instanceof RequestResumeOfTabIndex) {
                RequestResumeOfTabIndex requestTmp = (RequestResumeOfTabIndex) request;
                onResolveRequestResumeOfTabIndex(requestTmp.tabIndex);
                break;
            }

            resolveResult = false;
        } while (false);

        return resolveResult;
    }

    /**
     * Runs between movePageBegin and movePageEnd. The first page with the tab index is remembered.
     * After each movePageToTop, the scan continues from the same index and either moves the next
     * matching page or stops when it reaches the remembered page again or the end of the list.
     * With no match, index stays -1 and nothing moves.
     */
    protected void onResolveRequestResumeOfTabIndex(int tabIndex) {
        movePageBegin();

        int index = -1;
        EvPage page = null;
        int i;
        for (i = 0; i < getPageCount(); ++i) {
            page = (EvPage) getPage(i);
            if (page.getTabIndex() == tabIndex) {
                index = i;
                break;
            }
        }

        while (index >= 0) {
            movePageToTop(index);

            for (i = index; i < getPageCount(); ++i) {
                EvPage pageTmp = (EvPage) getPage(i);
                if (pageTmp == page) {
                    index = -1;
                    break;
                }

                if (pageTmp.getTabIndex() == tabIndex) {
                    index = i;
                    break;
                }
            }
        }

        movePageEnd();
    }

}
