/*
 * Base page that records the tab index it was opened for and keeps four preset slide animations
 * plus the one currently chosen. onCreate reads the tab index from an EvPageParam and builds the
 * presets. When a sibling page comes in or goes back, the setup methods choose a matching pair of
 * presets for this page and the sibling, and bind each one to the view that page returns from
 * onGetViewToAnimate. The back key finishes the page only when the controller reports a page for
 * its tab at a lower index.
 */
package com.cynonex.EvFramework.util;

import android.view.View;

import com.cynonex.EvFramework.util.animation.EvBasicAnimation;

/**
 * 所有页面的基类
 */
public abstract class EvPage extends EvPageBase
{
    private static final String LOG_TAG = EvPage.class.getSimpleName();

    /**
     * TabIndex没有赋值
     */
    public static final int TabIndexInvalid = -9999;

    /**
     * TabIndex是个未定义Tab的特定值
     */
    public static final int TabIndexUndefined = -1;

    /**
     * The constructor always overwrites the TabIndexInvalid default, so a caller can still pass
     * TabIndexInvalid; onCreate reports that value and maps it to TabIndexUndefined.
     */
    public static class EvPageParam extends EvPageParamBase
    {
		/*
         * page应该所属的tabIndex
		 */

        public int tabIndex = TabIndexInvalid;

        public EvPageParam(int tabIndex)
        {
            this.tabIndex = tabIndex;
        }
    }

    private EvAnimation _aniShowByRequest = null;
    private EvAnimation _aniShowFromBackground = null;
    private EvAnimation _aniHideSentToBackground = null;
    private EvAnimation _aniHideBeforeDestroy = null;
    /**
     * The animation currently chosen for this page: one of the presets, possibly a sibling's
     * preset object, or null.
     */
    private EvAnimation _animation = null;

    /**
     * Set in onCreate; it stays TabIndexUndefined when no param is given.
     */
    private int _tabIndex = TabIndexUndefined;

    /**
     * Each setup method binds the chosen animation to the view this returns, so it should not
     * return a different view for each call.
     */
    public abstract View onGetViewToAnimate();

    public void setAniShowByRequest(EvAnimation animation)
    {
        this._aniShowByRequest = animation;
    }

    public EvAnimation getAniShowByRequest()
    {
        return this._aniShowByRequest;
    }

    public void setAniShowFromBackground(EvAnimation animation)
    {
        this._aniShowFromBackground = animation;
    }

    public EvAnimation getAniShowFromBackground()
    {
        return this._aniShowFromBackground;
    }

    public void setAniHideSentToBackground(EvAnimation animation)
    {
        this._aniHideSentToBackground = animation;
    }

    public EvAnimation getAniHideSentToBackground()
    {
        return this._aniHideSentToBackground;
    }

    public void setAniHideBeforeDestroy(EvAnimation animation)
    {
        this._aniHideBeforeDestroy = animation;
    }

    public EvAnimation getAniHideBeforeDestroy()
    {
        return this._aniHideBeforeDestroy;
    }

    public void setAnimation(EvAnimation animation)
    {
        this._animation = animation;
    }

    public EvAnimation getAnimation()
    {
        return this._animation;
    }

    public int getTabIndex()
    {
        return _tabIndex;
    }

    @Override
    protected void onCreate(EvPageParamBase param)
    {
        super.onCreate(param);

        // Reset first, so that a missing or wrong param leaves the tab undefined instead of
        // keeping an older value.
        _tabIndex = TabIndexUndefined;

        if (param != null)
        {
            if (!(param instanceof EvPageParam))
            {
                EvLog.assertMsg(LOG_TAG, "param must be subclass of EvPageParam");
            }
            else
            {
                EvPageParam pageParam = (EvPageParam) param;

                // TabIndexInvalid means the caller never chose a tab; this is reported and the tab
                // is treated as undefined.
                if (pageParam.tabIndex == TabIndexInvalid)
                {
                    EvLog.assertMsg(getClass().getSimpleName(), "tabIndex not set");
                    _tabIndex = TabIndexUndefined;
                }
                else
                {
                    _tabIndex = pageParam.tabIndex;
                }
            }
        }

        // 被请求打开时的动画

        EvBasicAnimation showByRequestAnim = new EvBasicAnimation();
        // Creating the presets here replaces any animation set through the setters before
        // onCreate.
        this._aniShowByRequest = showByRequestAnim;
        // Show-by-request and hide-before-destroy use +1, the other two use -1, so a forward
        // transition and its back transition run in opposite directions.
        showByRequestAnim.translateXFrom = 1;

        // 从后台切回来动画(后退动画)

        EvBasicAnimation showFromBackgroundAnim = new EvBasicAnimation();
        this._aniShowFromBackground = showFromBackgroundAnim;
        showFromBackgroundAnim.translateXFrom = -1;

        // 由外部页面打开后，被加入到后台动画

        EvBasicAnimation hideSentToBackgroundAnim = new EvBasicAnimation();
        this._aniHideSentToBackground = hideSentToBackgroundAnim;
        hideSentToBackgroundAnim.translateXTo = -1;

        // 本页面准备被销毁而要退出时的动画

        EvBasicAnimation hideBeforeDestroyAnim = new EvBasicAnimation();
        this._aniHideBeforeDestroy = hideBeforeDestroyAnim;
        hideBeforeDestroyAnim.translateXTo = 1;
    }

    @Override
    protected void onResume(ResumeReason reason)
    {
        super.onResume(reason);
    }

    @Override
    protected void onPause(PauseReason reason)
    {
        super.onPause(reason);
    }

    @Override
    protected void onDestroy()
    {
        this._aniShowByRequest = null;
        this._aniShowFromBackground = null;
        this._aniHideSentToBackground = null;
        this._aniHideBeforeDestroy = null;
        this._animation = null;

        super.onDestroy();
    }

    @Override
    protected boolean onBackKeyClick()
    {
        EvPage pageSelf = this;
        // Example: with this page at index 3 and the controller reporting index 1 for its tab, the
        // page finishes. If either index is not found, or the tab's index is 3 or more, the page
        // stays. The key counts as handled in every case.
        int indexSelf = getOwnerController().findPage(pageSelf);

        // The cast requires the owner controller to be an EvPageController.
        EvPageController parentController = (EvPageController) getOwnerController();
        int indexPrev = parentController.findPageOfTabIndex(getTabIndex());

        if (indexSelf >= 0)
        {
            if (indexPrev >= 0)
            {
                if (indexPrev < indexSelf)
                {
                    finish();

                }
            }
        }

        return true;
    }

    /**
     * 当兄弟关系的Page进入时，重新设置自己的动画
     *
     * @param revertAnimation 是否相对于正常进入需要是反向动画
     */
    protected void setupDefaultAnimationOnSiblingPageResume(ResumeReason siblingPageResumeReason,
                                                            EvPage siblingPage, boolean revertAnimation)
    {
        // Pairs here are chosen from the view of this page being covered by the sibling. A sibling
        // opened by request normally shows by request while this page hides to the background, and
        // revertAnimation swaps in the back-navigation pair. The sibling receives this page's
        // preset objects, not its own.
        switch (siblingPageResumeReason)
        {
            case ByRequest:

                if (!revertAnimation)
                {
                    setAnimation(getAniHideSentToBackground());
                    siblingPage.setAnimation(getAniShowByRequest());
                }
                else
                {
                    setAnimation(getAniHideBeforeDestroy());
                    siblingPage.setAnimation(getAniShowFromBackground());
                }

                break;
            case FromBackground:

                if (!revertAnimation)
                {
                    setAnimation(getAniHideBeforeDestroy());
                    siblingPage.setAnimation(getAniShowFromBackground());
                }
                else
                {
                    setAnimation(getAniHideSentToBackground());
                    siblingPage.setAnimation(getAniShowByRequest());
                }

                break;
            // Activity resume or rotation keeps whatever animations were already set, but the
            // views below are still rebound.
            case ByActivityResume:
            case ByActivityRotate:
                break;
            default:
                EvLog.assertMsg(EvPage.class.getSimpleName(), "should not go here");
                break;
        }

        // Binding happens after the choice, so each page's current animation targets that page's
        // own view.
        if (getAnimation() != null)
        {
            getAnimation().setViewToAnimate(onGetViewToAnimate());
        }

        if (siblingPage.getAnimation() != null)
        {
            siblingPage.getAnimation().setViewToAnimate(siblingPage.onGetViewToAnimate());
        }

    }

    /**
     * 当兄弟关系的Page切换时，重新设置自己的动画；没有兄弟Page时不使用动画
     */
    protected final void setupDefaultAnimation(ResumeReason selfResumeReason,
                                               EvPage siblingPageOrNull, boolean revertAnimation)
    {
        // With no sibling there is nothing to transition against, so the page gets no animation
        // and no view is bound.
        if (siblingPageOrNull == null)
        {
            setAnimation(null);
        }
        else
        {

            // This mirrors the sibling-resume version: here this page is the one coming in, so it
            // takes the show preset and the sibling takes the matching hide preset.
            switch (selfResumeReason)
            {
                case ByRequest:
                    if (!revertAnimation)
                    {
                        setAnimation(getAniShowByRequest());
                        if (null != siblingPageOrNull)
                        {
                            siblingPageOrNull.setAnimation(getAniHideSentToBackground());
                        }
                    }
                    else
                    {
                        setAnimation(getAniShowFromBackground());
                        if (null != siblingPageOrNull)
                        {
                            siblingPageOrNull.setAnimation(getAniHideBeforeDestroy());
                        }
                    }

                    break;
                case FromBackground:
                    if (!revertAnimation)
                    {
                        setAnimation(getAniShowFromBackground());
                        if (null != siblingPageOrNull)
                        {
                            siblingPageOrNull.setAnimation(getAniHideBeforeDestroy());
                        }
                    }
                    else
                    {
                        setAnimation(getAniShowByRequest());
                        if (null != siblingPageOrNull)
                        {
                            siblingPageOrNull.setAnimation(getAniHideSentToBackground());
                        }
                    }

                    break;
                case ByActivityResume:
                case ByActivityRotate:
                    break;
                default:
                    EvLog.assertMsg(EvPage.class.getSimpleName(), "should not go here");
                    break;
            }

            if (getAnimation() != null)
            {
                getAnimation().setViewToAnimate(onGetViewToAnimate());
            }

            if (siblingPageOrNull != null && siblingPageOrNull.getAnimation() != null)
            {
                siblingPageOrNull.getAnimation().setViewToAnimate(
                        siblingPageOrNull.onGetViewToAnimate());
            }
        }

    }

    /**
     * 供子类重载。当兄弟关系的Page进入时，仅在Resume原因为FromBackground时设置默认动画
     *
     * @param revertAnimation 是否相对于正常进入需要是反向动画
     */
    protected boolean onPrepareAnimationOnSiblingPageResume(ResumeReason siblingPageResumeReason,
                                                            EvPage siblingPage, boolean revertAnimation)
    {
        // Returns true only when it has set the animations; for any other reason it changes
        // nothing.
        if (ResumeReason.FromBackground == siblingPageResumeReason)
        {
            setupDefaultAnimationOnSiblingPageResume(siblingPageResumeReason, siblingPage,
                                                     revertAnimation);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 当兄弟关系的Page进入或者出现返回时，重新设置自己的动画
     */
    protected boolean onPrepareAnimation(ResumeReason selfResumeReason, EvPage siblingPageOrNull,
                                         boolean revertAnimation, boolean siblingPageNeedHigherPriority)
    {
        // When the sibling needs higher priority, this page changes nothing and returns false.
        if (!siblingPageNeedHigherPriority)
        {
            setupDefaultAnimation(selfResumeReason, siblingPageOrNull, revertAnimation);
            return true;
        }
        else
        {
            return false;
        }
    }
}
