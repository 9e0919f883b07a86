/*
 * Wraps an Android view Animation in the EvAnimation lifecycle. The subclass creates the system
 * animation at construction. Each start copies duration, curve, repeat count and repeat mode into
 * it, lets the subclass adjust it, raises an id and starts it on the target view with a listener
 * tagged by that id. Listener callbacks and the timed stop check act only while their id still
 * matches, so events from a superseded run do nothing. A static map from running system animation
 * to owner lets a new start on the same view stop the animation that was there.
 */
package com.cynonex.EvFramework.util;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class EvAnimationUsingSysAnimation extends EvAnimation
{
    /**
     * One shared interpolator per curve, reused by every instance.
     */
    private static Interpolator _interpolatorLinear = new LinearInterpolator();
    private static Interpolator _interpolatorEaseIn = new AccelerateInterpolator();
    private static Interpolator _interpolatorEaseOut = new DecelerateInterpolator();
    private static Interpolator _interpolatorEaseInEaseOut = new AccelerateDecelerateInterpolator();

    /**
     * Maps a curve to its shared interpolator; a curve not handled here is logged and yields null.
     */
    public static Interpolator getInterpolatorFromEvAnimationCurve(EvAnimationCurve curve)
    {
        Interpolator interpolator = null;

        switch (curve)
        {
            case Linear: interpolator = _interpolatorLinear; break;
            case EaseIn: interpolator = _interpolatorEaseIn; break;
            case EaseOut: interpolator = _interpolatorEaseOut; break;
            case EaseInEaseOut: interpolator = _interpolatorEaseInEaseOut; break;
            default: EvLog.assertMsg(EvAnimationUsingSysAnimation.class.getSimpleName(), "should not go here"); break;
        }

        return interpolator;
    }
    
    protected final Interpolator getInterpolator()
    {
        // Reads the current curve on every call, so changing the curve before a start takes
        // effect.
        return getInterpolatorFromEvAnimationCurve(getCurve());
    }
    
    /**
     * 取动画用的系统动画
     */
    private Animation _sysAnimation = null;

    /**
     * Run id, raised on every start and stop. A listener keeps the value it was created with and
     * ignores callbacks once the two differ.
     */
    private int _sysAnimationId = 0;

    public EvAnimationUsingSysAnimation()
    {
        // The factory runs inside the base constructor, so a subclass's onCreateSysAnimation
        // executes before that subclass's own field initializers.
        init();
    }

    /**
     * Static map shared by all instances: the key is a running system Animation and the value is
     * its owner. Entries are added when a run starts and removed when it stops or is taken over.
     */
    private static Map<Animation, EvAnimation> _animatingMap = new HashMap<Animation, EvAnimation>();

    /**
     * 由子类实现：创建系统动画
     */
    protected abstract Animation onCreateSysAnimation();

    /**
     * 开始动画
     */
    @Override
    final protected void doStartAnimation()
    {
        boolean bFailed = false;

        // Without a target view, start and stop are both announced, so listeners still see a full
        // run.
        if (getViewToAnimate() == null)
        {
            EvLog.d(EvAnimationUsingSysAnimation.class.getSimpleName(), "viewToAnimation is null");
            bFailed = true;
        }

        if (bFailed)
        {
            notifyStart();
            notifyStop();
        }
        else
        {
            // Parameters are refreshed first. Then the id is raised, so the listener made in
            // _startSysAnimation carries the new value and any older listener goes stale.
            _updateSysAnimation();
            ++_sysAnimationId;
            _startSysAnimation();
        }
    }

    /**
     * 停止动画
     */
    @Override
    final protected void doStopAnimation()
    {
        // Only a running animation is stopped; raising the id first turns any callback still
        // pending from this run into a no-op.
        if (isAnimating())
        {
            ++_sysAnimationId;
            _stopSysAnimation();
        }
    }

    /**
     * A static nested class holding only a weak reference, so a pending callback or delayed check
     * does not keep the owner reachable.
     */
    private static class _AnimationListener implements Animation.AnimationListener
    {
        private WeakReference<EvAnimationUsingSysAnimation> owner = null;

        private int _oldAnimationId = 0;

        public _AnimationListener(int oldAnimationId, EvAnimationUsingSysAnimation owner)
        {
            _oldAnimationId = oldAnimationId;
            this.owner = new WeakReference<EvAnimationUsingSysAnimation>(owner);
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            // A matching id means this callback belongs to the current run.
            if (owner.get() != null && _oldAnimationId == owner.get()._sysAnimationId)
            {
                //在预计结束的时刻再检查一次动画是否结束，不只依赖onAnimationEnd
                if (owner.get().getRepeatCount() >= 0)
                {
                    // The Handler binds to the calling thread's Looper. It is scheduled only for a
                    // finite repeat count and fires after duration × (repeats + 1): 300 ms with 2
                    // repeats gives 900 ms.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            checkStop();
                        }
                    }, owner.get().getDuration() * (owner.get().getRepeatCount() + 1));
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
            if (owner.get() != null && _oldAnimationId == owner.get()._sysAnimationId)
            {
                owner.get().notifyRepeat();
            }
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // The end callback and the timed check both go through checkStop, so whichever comes
            // first stops the run and the other finds the id already changed.
            checkStop();
        }

        private void checkStop()
        {
            // The id is raised before stopping, so a second call for the same run does nothing.
            if (owner.get() != null && _oldAnimationId == owner.get()._sysAnimationId)
            {
                //动画停止
                ++owner.get()._sysAnimationId;
                owner.get()._stopSysAnimation();
            }
        }
    }

    /**
     * 设置系统动画
     */
    public final void setSysAnimation(Animation sysAnimation)
    {
        // Stops any current run first, so the old system animation is released through
        // _stopSysAnimation before the replacement is stored.
        stopAnimation();
        _sysAnimation = sysAnimation;
    }

    /**
     * 取系统动画
     */
    public final Animation getSysAnimation()
    {
        return _sysAnimation;
    }

    private void init()
    {
        _sysAnimation = onCreateSysAnimation();
    }

    private void _startSysAnimation()
    {
        // Looks up the system animation now on the view; if another EvAnimation owns it, that one
        // is stopped and unmapped before this one takes over.
        EvAnimation aniOld = _animatingMap.get(getViewToAnimate().getAnimation());
        if (aniOld != null)
        {
            aniOld.stopAnimation();
            _animatingMap.remove(getViewToAnimate().getAnimation());
        }
        _animatingMap.put(getSysAnimation(), this);

        // Clears the view's animation before starting the new one.
        getViewToAnimate().clearAnimation();
        getViewToAnimate().setAnimation(null);
        // The new listener captures the current run id.
        _sysAnimation.setAnimationListener(new _AnimationListener(_sysAnimationId, this));
        getViewToAnimate().startAnimation(_sysAnimation);
        notifyStart();
    }

    private void _updateSysAnimation()
    {
        _sysAnimation.setDuration(getDuration());
        _sysAnimation.setInterpolator(getInterpolator());
        // A negative repeat count is passed on as Animation.INFINITE.
        if (getRepeatCount() >= 0)
        {
            _sysAnimation.setRepeatCount(getRepeatCount());
        }
        else
        {
            _sysAnimation.setRepeatCount(Animation.INFINITE);
        }
        switch (getRepeatMode())
        {
            case Restart: _sysAnimation.setRepeatMode(Animation.RESTART); break;
            case Reverse: _sysAnimation.setRepeatMode(Animation.REVERSE); break;
            default: EvLog.shouldNotGoHere(); break;
        }
        // The subclass hook runs last, so it sees the generic settings and can override them.
        onUpdateSysAnimation(_sysAnimation);
    }

    /**
     * 系统动画参数被修改后由动画内部调用，子类可在该函数中对系统动画的其他属性进行设置
     */
    protected abstract void onUpdateSysAnimation(Animation sysAnimation);

    private void _stopSysAnimation()
    {
        _animatingMap.remove(getSysAnimation());
        _sysAnimation.setAnimationListener(null);
        // A fill-after animation that ran only once keeps its final frame on the view; every other
        // case clears the animation, so the view returns to its unanimated state.
        if (_sysAnimation.getFillAfter() && _sysAnimation.getRepeatCount() == 0)
        {
            //do nothing
        }
        else
        {
            getViewToAnimate().clearAnimation();
            getViewToAnimate().setAnimation(null);
        }
        // Redraws the view so the final state shows.
        getViewToAnimate().invalidate();
        notifyStop();
    }
}
