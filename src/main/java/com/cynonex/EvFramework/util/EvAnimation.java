/*
 * Base class for animating a view: a start request runs onCreateAnimation once, lets
 * onUpdateAnimation veto the start, waits the delay through an EvDelayedTask, and then calls the
 * subclass's doStartAnimation. Subclasses report progress through notifyStart, notifyRepeat and
 * notifyStop, which run the matching hook and then the registered listeners. When dummy mode or
 * the global disable switch is on, no subclass animation runs; a chain of delayed-task callbacks
 * fires start, repeat and stop events on a schedule set by the duration and repeat count. Two
 * flags, start requested and animation actually begun, decide whether a stop goes to
 * doStopAnimation or only fires the listener pair. The target view is held weakly and can be
 * hidden before the start or after the stop.
 */
package com.cynonex.EvFramework.util;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EvAnimation {
    /**
     * Global switches shared by every instance; each one turns on EvLog output for one category of
     * event.
     */
    public static boolean logAnimationEvent = false;
    public static boolean logListenerEvent = false;
    public static boolean logTargetVisibility = false;

    /**
     * When true, every instance takes the dummy path in checkStartDummyAnimation, so no subclass
     * animation runs while listeners still receive their events.
     */
    public static boolean disableAllAnimation = false;

    public enum RepeatMode {
        Restart,
        Reverse
    }

    public enum EvAnimationCurve {
        Linear,
        EaseIn,
        EaseOut,
        EaseInEaseOut
    }

    /**
     * In dummy mode the doStartAnimation/doStopAnimation calls are replaced by timed listener
     * callbacks.
     */
    private boolean _dummyAnimation = false;
    private boolean _dummyAnimationUseDelay = true;        // dummy animation waits the duration before each repeat/stop instead of firing at once

    public void setDummyAnimation(boolean b) {
        // The running dummy cycle is stopped while the old mode still applies, so switching modes
        // does not leave pending delayed tasks behind.
        checkStopDummyAnimation();
        _dummyAnimation = b;
    }

    public boolean isDummyAnimation() {
        return _dummyAnimation;
    }

    public void setDummyAnimationUseDelay(boolean b) {
        _dummyAnimationUseDelay = b;
    }

    public boolean isDummyAnimationUseDelay() {
        return _dummyAnimationUseDelay;
    }

    /**
     * The view to animate. should be called before start animation
     */
    private WeakReference<View> _viewToAnimate = null;

    /**
     * Held through a WeakReference, so getViewToAnimate returns null once the view has been
     * collected, as well as when none was set.
     */
    public void setViewToAnimate(View t) {
        _viewToAnimate = new WeakReference<>(t);
    }

    public View getViewToAnimate() {
        return (_viewToAnimate == null) ? null : _viewToAnimate.get();
    }

    /*
     * extra user data
     */
    private Object _extraData = null;

    public void setExtraData(Object data) {
        _extraData = data;
    }

    public Object getExtraData() {
        return _extraData;
    }

    /**
     * True from notifyStart until notifyStop.
     */
    private boolean _animating = false;

    public boolean isAnimating() {
        return _animating;
    }

    /**
     * When a start is cancelled before its delay elapses, this decides whether the start and stop
     * listeners still fire as a pair.
     */
    private boolean _activateListenerEvenIfNotStarted = true;

    public void setActivateListenerEvenIfNotStarted(boolean b) {
        _activateListenerEvenIfNotStarted = b;
    }

    public boolean isActivateListenerEvenIfNotStarted() {
        return _activateListenerEvenIfNotStarted;
    }

    private int _repeatCount = 0;   // 0 means no repeat.. -1 means repeat forever

    public void setRepeatCount(int count) {
        // Values below -1 are ignored and the previous count is kept.
        if (count < -1) return;

        _repeatCount = count;
    }

    public int getRepeatCount() {
        return _repeatCount;
    }

    private RepeatMode _repeatMode = RepeatMode.Restart;

    public void setRepeatMode(RepeatMode mode) {
        _repeatMode = mode;
    }

    public RepeatMode getRepeatMode() {
        return _repeatMode;
    }

    private long _delayTime = 0; // the time to wait before the animation begins

    public void setDelayTime(long msec) {
        _delayTime = msec;
    }

    public long getDelayTime() {
        return _delayTime;
    }

    public static long DefaultDuration = 300; // milliseconds

    private long _duration = DefaultDuration;

    public void setDuration(long msec) {
        _duration = msec;
    }

    public long getDuration() {
        return _duration;
    }

    /**
     * Returns one cycle's duration for an endless repeat. Otherwise it multiplies by the number of
     * cycles: 300 ms with a repeat count of 2 gives 300 * 3 = 900 ms.
     */
    public long getDurationWithRepeat() {
        if (getRepeatCount() < 0)
            return getDuration();
        else
            return getDuration() * (getRepeatCount() + 1);
    }

    private EvAnimationCurve _curve = EvAnimationCurve.EaseInEaseOut;

    public void setCurve(EvAnimationCurve curve) {
        _curve = curve;
    }

    public EvAnimationCurve getCurve() {
        return _curve;
    }

    private boolean _hideTargetUntilStart = false;

    public void setHideTargetUntilStart(boolean b) {
        _hideTargetUntilStart = b;
    }

    public boolean isHideTargetUntilStart() {
        return _hideTargetUntilStart;
    }

    private boolean _hideTargetAfterStop = false;

    public void setHideTargetAfterStop(boolean b) {
        _hideTargetAfterStop = b;
    }

    public boolean isHideTargetAfterStop() {
        return _hideTargetAfterStop;
    }

    public interface OnAnimationStartListener {
        void onAnimationStart(EvAnimation me);
    }

    /**
     * Pairs a listener with a flag that takes it off the list once it has fired; the stop and
     * repeat variants below follow the same pattern.
     */
    private static class _OnAnimationStartListenerData {
        public OnAnimationStartListener listener = null;
        public boolean bAutoRemoveAfterActivated = false;

        public _OnAnimationStartListenerData(OnAnimationStartListener l, boolean b) {
            listener = l;
            bAutoRemoveAfterActivated = b;
        }
    }

    public interface OnAnimationStopListener {
        void onAnimationStop(EvAnimation me);
    }

    private static class _OnAnimationStopListenerData {
        public OnAnimationStopListener listener = null;
        public boolean bAutoRemoveAfterActivated = false;

        public _OnAnimationStopListenerData(OnAnimationStopListener l, boolean b) {
            listener = l;
            bAutoRemoveAfterActivated = b;
        }
    }

    public interface OnAnimationRepeatListener {
        void onAnimationRepeat(EvAnimation me);
    }

    private static class _OnAnimationRepeatListenerData {
        public OnAnimationRepeatListener listener = null;
        public boolean bAutoRemoveAfterActivated = false;

        public _OnAnimationRepeatListenerData(OnAnimationRepeatListener l, boolean b) {
            listener = l;
            bAutoRemoveAfterActivated = b;
        }
    }

    private List<_OnAnimationStartListenerData> _onAnimationStartListener = new ArrayList<_OnAnimationStartListenerData>();
    /**
     * Snapshot of the listeners to call, reused on every activation to avoid allocating.
     */
    private final List<OnAnimationStartListener> _activateOnStartListenerTmpList = new ArrayList<OnAnimationStartListener>(); // tmp list for activateListener

    public void addOnStartListener(OnAnimationStartListener listener) {
        addOnStartListener(listener, false);
    }

    public synchronized void addOnStartListener(OnAnimationStartListener listener, boolean bAutoRemoveAfterActivated) {
        _onAnimationStartListener.add(new _OnAnimationStartListenerData(listener, bAutoRemoveAfterActivated));
    }

    /**
     * Compares by identity and removes every matching entry; stepping i back keeps the loop from
     * skipping the element that shifts into slot i.
     */
    public synchronized void removeOnStartListener(OnAnimationStartListener listener) {
        for (int i = 0; i < _onAnimationStartListener.size(); i++) {
            if (_onAnimationStartListener.get(i).listener == listener) {
                _onAnimationStartListener.remove(i);
                i--;
            }
        }
    }

    /**
     * The subclass hook runs first. The registrations are then copied into the snapshot, with
     * auto-remove entries dropped from the registered list in the same pass, and only then are the
     * listeners called, so a callback that adds or removes listeners does not change the loop over
     * registrations.
     */
    private synchronized void activateOnStartListener() {
        onStartAnimation();

        _activateOnStartListenerTmpList.clear();

        for (int i = 0; i < _onAnimationStartListener.size(); i++) {
            _OnAnimationStartListenerData d = _onAnimationStartListener.get(i);
            if (d.bAutoRemoveAfterActivated) {
                _onAnimationStartListener.remove(i);
                i--;
            }
            // Auto-removed entries are still added to this pass's snapshot, so they fire once
            // before disappearing.
            _activateOnStartListenerTmpList.add(d.listener);
        }

        for (int i = 0; i < _activateOnStartListenerTmpList.size(); i++) {
            _activateOnStartListenerTmpList.get(i).onAnimationStart(EvAnimation.this);
        }
    }

    private List<_OnAnimationStopListenerData> _onAnimationStopListener = new ArrayList<_OnAnimationStopListenerData>();
    private final List<OnAnimationStopListener> _activateOnStopListenerTmpList = new ArrayList<OnAnimationStopListener>(); // tmp list for activateListener

    public void addOnStopListener(OnAnimationStopListener listener) {
        addOnStopListener(listener, false);
    }

    public synchronized void addOnStopListener(OnAnimationStopListener listener, boolean bAutoRemoveAfterActivated) {
        _onAnimationStopListener.add(new _OnAnimationStopListenerData(listener, bAutoRemoveAfterActivated));
    }

    public synchronized void removeOnStopListener(OnAnimationStopListener listener) {
        for (int i = 0; i < _onAnimationStopListener.size(); i++) {
            if (_onAnimationStopListener.get(i).listener == listener) {
                _onAnimationStopListener.remove(i);
                i--;
            }
        }
    }

    /**
     * Works like activateOnStartListener, with onStopAnimation as the hook.
     */
    private synchronized void activateOnStopListener() {
        onStopAnimation();

        _activateOnStopListenerTmpList.clear();

        for (int i = 0; i < _onAnimationStopListener.size(); i++) {
            _OnAnimationStopListenerData d = _onAnimationStopListener.get(i);
            if (d.bAutoRemoveAfterActivated) {
                _onAnimationStopListener.remove(i);
                i--;
            }
            _activateOnStopListenerTmpList.add(d.listener);
        }

        for (int i = 0; i < _activateOnStopListenerTmpList.size(); i++) {
            _activateOnStopListenerTmpList.get(i).onAnimationStop(EvAnimation.this);
        }
    }

    private List<_OnAnimationRepeatListenerData> _onAnimationRepeatListener = new ArrayList<_OnAnimationRepeatListenerData>();
    private final List<OnAnimationRepeatListener> _activateOnRepeatListenerTmpList = new ArrayList<OnAnimationRepeatListener>(); // tmp list for activateListener

    public void addOnRepeatListener(OnAnimationRepeatListener listener) {
        addOnRepeatListener(listener, false);
    }

    /**
     * The flag on a repeat listener does not remove it after one repeat: it fires on every repeat
     * and is dropped only in notifyStop through checkRemoveOnRepeatListener.
     */
    public synchronized void addOnRepeatListener(OnAnimationRepeatListener listener, boolean bAutoRemoveAfterAnimationStop) {
        _onAnimationRepeatListener.add(new _OnAnimationRepeatListenerData(listener, bAutoRemoveAfterAnimationStop));
    }

    public synchronized void removeOnRepeatListener(OnAnimationRepeatListener listener) {
        for (int i = 0; i < _onAnimationRepeatListener.size(); i++) {
            if (_onAnimationRepeatListener.get(i).listener == listener) {
                _onAnimationRepeatListener.remove(i);
                i--;
            }
        }
    }

    /**
     * Unlike start and stop, no registration is removed here, because repeats can fire many times
     * per run.
     */
    private synchronized void activateOnRepeatListener() {
        onRepeatAnimation();

        _activateOnRepeatListenerTmpList.clear();

        for (int i = 0; i < _onAnimationRepeatListener.size(); i++) {
            _OnAnimationRepeatListenerData d = _onAnimationRepeatListener.get(i);
            _activateOnRepeatListenerTmpList.add(d.listener);
        }

        for (int i = 0; i < _activateOnRepeatListenerTmpList.size(); i++) {
            _activateOnRepeatListenerTmpList.get(i).onAnimationRepeat(EvAnimation.this);
        }
    }

    /**
     * Drops the auto-remove repeat listeners; notifyStop calls it before the stop listeners run.
     */
    private synchronized void checkRemoveOnRepeatListener() {
        for (int i = 0; i < _onAnimationRepeatListener.size(); i++) {
            if (_onAnimationRepeatListener.get(i).bAutoRemoveAfterActivated) {
                _onAnimationRepeatListener.remove(i);
                i--;
            }
        }
    }

    /**
     * Ensures onCreateAnimation runs only on the first start of this instance.
     */
    private boolean _needCreateAnimation = true;
    /**
     * Set when a start has been requested, and cleared only by notifyStop.
     */
    private boolean _startAnimationFlag = false;
    /**
     * Set once the delay has elapsed and the animation has really begun; it decides whether
     * stopping needs doStopAnimation.
     */
    private boolean _doStartAnimationFlag = false;
    private boolean _targetVisible = true;
    /**
     * The pending start delay. In dummy mode the same slot also times the first cycle.
     */
    private EvDelayedTask _aniStartDelayTask = null;

    /**
     * Uses the configured delay; startAnimationAfterDelay overrides it for one call.
     */
    public void startAnimation()    // the start will delay and update the animation when calling
    {
        startAnimationAfterDelay(getDelayTime());
    }

    public void startAnimationAfterDelay(long msec) // start the animation after the given delay
    {
        if (_needCreateAnimation) {
            _needCreateAnimation = false;

            onCreateAnimation();
        }

        // Delays under 10 ms count as zero, so the start runs synchronously inside this call
        // instead of through a delayed task.
        if (msec < 10)
            msec = 0;

        // Dummy or globally disabled animations take the timed-callback path and skip everything
        // below.
        if (checkStartDummyAnimation(msec))
            return;

        // Any earlier run is stopped first, firing its stop (or its start and stop) events, so a
        // restart reports the end of the previous run before the new one begins.
        stopAnimation();

        // A false from the subclass cancels the start after the previous run has already been
        // stopped, so nothing is left running.
        if (onUpdateAnimation() == false)
            return;

        if (logAnimationEvent)
            EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("startAnimationAfterDelay(%d), (%s %08X)", msec, this.getClass().getSimpleName(), this.hashCode()));

        _startAnimationFlag = true;
        _doStartAnimationFlag = false;
        if (isHideTargetUntilStart())
            setTargetVisible(false);

        // With a zero delay, onAniDelayTimeout and therefore doStartAnimation run before this
        // method returns.
        _aniStartDelayStart(_aniStartDelayTimeoutListener, msec);
    }

    public void stopAnimation() {
        if (checkStopDummyAnimation())
            return;

        // Cancelling the pending delay first means doStartAnimation never runs for a request that
        // has already been stopped.
        _aniStartDelayStop();

        // Without a start request there are no events to fire.
        if (_startAnimationFlag == false)
            return;

        if (logAnimationEvent)
            EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("stopAnimation, (%s %08X)", this.getClass().getSimpleName(), this.hashCode()));

        // If the delay had not elapsed, the subclass never started anything, so only the listener
        // pair is fired; notifyStop then clears the flags.
        if (_doStartAnimationFlag == false) {
            if (isActivateListenerEvenIfNotStarted()) {
                notifyStart();
                notifyStop();
            }

            return;
        }


        // Here stopAnimation leaves the flags set; they are cleared when notifyStop is called.
        doStopAnimation();
    }

    /**
     * Also sets the begun flag, so a later stopAnimation routes to doStopAnimation.
     */
    protected final void notifyStart() {
        if (logListenerEvent)
            EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("notifyStart, (%s %08X)", this.getClass().getSimpleName(), this.hashCode()));
        _animating = true;
        _doStartAnimationFlag = true;
        activateOnStartListener();
    }

    /**
     * Resets all three flags, so a following stopAnimation fires nothing until the next start.
     * Repeat auto-remove entries are dropped before the stop listeners run.
     */
    protected final void notifyStop() {
        if (logListenerEvent)
            EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("notifyStop, (%s %08X)", this.getClass().getSimpleName(), this.hashCode()));
        _animating = false;
        _startAnimationFlag = false;
        _doStartAnimationFlag = false;
        if (isHideTargetAfterStop())
            setTargetVisible(false);

        checkRemoveOnRepeatListener();
        activateOnStopListener();
    }

    protected final void notifyRepeat() {
        if (logListenerEvent)
            EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("notifyRepeat, (%s %08X)", this.getClass().getSimpleName(), this.hashCode()));
        activateOnRepeatListener();
    }

    /**
     * The defaults only log an assertion message; a real animation supplies both methods and
     * reports back through the notify methods.
     */
    protected void doStartAnimation() {
        EvLog.assertMsg(EvAnimation.class.getSimpleName(), "subclass must override this");
    }

    protected void doStopAnimation() {
        EvLog.assertMsg(EvAnimation.class.getSimpleName(), "subclass must override this");
    }

    protected void onCreateAnimation()  // called once before update any animation
    {

    }

    /**
     * Called on every start that is not dummy, after the previous run has been stopped.
     */
    protected boolean onUpdateAnimation()   // called by start   // return false means don't start the animation
    {
        return true;
    }

    protected void onStartAnimation()  // called when animation start
    {

    }

    protected void onRepeatAnimation()  // called when animation repeat
    {

    }


    protected void onStopAnimation()   // called when animation stop
    {

    }

    /**
     * Uses INVISIBLE rather than GONE, so the view keeps its layout space. The flag is recorded
     * even when the view has been collected.
     */
    protected void setTargetVisible(boolean b) {
        if (logTargetVisibility)
            EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("setTargetVisible(%s), (%s %08X)", b ? "true" : "false", this.getClass().getSimpleName(), this.hashCode()));
        _targetVisible = b;

        if (getViewToAnimate() != null)
            getViewToAnimate().setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    protected boolean isTargetVisible() {
        return _targetVisible;
    }

    /**
     * Static and shared by all instances; each instance is passed as the task parameter and cast
     * back here.
     */
    private static EvDelayedTask.OnDelayTimeoutListener _aniStartDelayTimeoutListener = new EvDelayedTask.OnDelayTimeoutListener() {
        @Override
        public void onDelayTimeout(EvDelayedTask task, Object param) {
            EvAnimation a = (EvAnimation) param;
            a.onAniDelayTimeout();
        }
    };

    /**
     * Replaces any pending start task. A delay of zero or less calls the listener synchronously
     * with a null task.
     */
    private void _aniStartDelayStart(EvDelayedTask.OnDelayTimeoutListener listener, long msec) {
        _aniStartDelayStop();

        if (msec > 0) {
            _aniStartDelayTask = new EvDelayedTask(listener, msec);
            _aniStartDelayTask.start(this);
        } else {
            listener.onDelayTimeout(null, this);
        }
    }

    private void _aniStartDelayStop() {
        if (_aniStartDelayTask != null) {
            _aniStartDelayTask.cancel();
            _aniStartDelayTask = null;
        }
    }

    private void onAniDelayTimeout() {
        // The flag is set before doStartAnimation, so a stop issued from inside it, or a later
        // stop, goes to doStopAnimation.
        _doStartAnimationFlag = true;
        if (logAnimationEvent)
            EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("doStartAnimation, (%s %08X)", this.getClass().getSimpleName(), this.hashCode()));
        if (isHideTargetUntilStart())
            setTargetVisible(true);
        doStartAnimation();
    }

    /**
     * After the start delay, this reveals the target and fires the start events. It then either
     * waits one duration, reusing the start-delay slot, or goes straight to repeat and stop
     * handling.
     */
    private static EvDelayedTask.OnDelayTimeoutListener _dummyAniStartDelayTimeoutListener = new EvDelayedTask.OnDelayTimeoutListener() {
        @Override
        public void onDelayTimeout(EvDelayedTask task, Object param) {
            EvAnimation a = (EvAnimation) param;

            if (logAnimationEvent)
                EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("doStartDummyAnimation, (%s %08X)", a.getClass().getSimpleName(), a.hashCode()));
            if (a.isHideTargetUntilStart())
                a.setTargetVisible(true);
            a._doStartAnimationFlag = true;
            a.notifyStart();

            if (a.isDummyAnimationUseDelay()) {
                a._aniStartDelayStart(_dummyAniOnDurationDelayTimeoutListener, a.getDuration());
            } else
                a.checkRepeatDummyAnimation();
        }
    };

    /**
     * Fires after the first cycle's duration.
     */
    private static EvDelayedTask.OnDelayTimeoutListener _dummyAniOnDurationDelayTimeoutListener = new EvDelayedTask.OnDelayTimeoutListener() {
        @Override
        public void onDelayTimeout(EvDelayedTask task, Object param) {
            EvAnimation a = (EvAnimation) param;
            a.checkRepeatDummyAnimation();
        }
    };

    /**
     * Fires after each later cycle; both routes lead to checkRepeatDummyAnimation.
     */
    private static EvDelayedTask.OnDelayTimeoutListener _dummyAniRepeatDelayTimeoutListener = new EvDelayedTask.OnDelayTimeoutListener() {
        @Override
        public void onDelayTimeout(EvDelayedTask task, Object param) {
            EvAnimation a = (EvAnimation) param;
            a.checkRepeatDummyAnimation();
        }
    };

    /**
     * Returns false so the real path runs. Otherwise it stops the previous dummy cycle, marks a
     * new request and loads the remaining-repeat counter from the repeat count.
     */
    private boolean checkStartDummyAnimation(long msec) {
        if ((isDummyAnimation() == false) && !disableAllAnimation)
            return false;

        checkStopDummyAnimation();

        if (logAnimationEvent)
            EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("startDummyAnimationAfterDelay(%d), (%s %08X)", msec, this.getClass().getSimpleName(), this.hashCode()));

        _startAnimationFlag = true;
        _doStartAnimationFlag = false;
        _dummyAniRepeatLeftCount = getRepeatCount();
        if (isHideTargetUntilStart())
            setTargetVisible(false);

        _aniStartDelayStart(_dummyAniStartDelayTimeoutListener, msec);

        return true;
    }

    /**
     * Remaining repeats of a dummy run. A count of -1 stays negative because it is decremented
     * only while positive, which makes the repeat endless.
     */
    private int _dummyAniRepeatLeftCount = 0;
    private EvDelayedTask _dummyAniRepeatDelayTask = null;

    private void _dummyAniRepeatDelayStart(EvDelayedTask.OnDelayTimeoutListener listener, long msec) {
        _dummyAniRepeatDelayStop();

        if (msec > 0L) {
            _dummyAniRepeatDelayTask = new EvDelayedTask(listener, msec);
            _dummyAniRepeatDelayTask.start(this);
        } else {
            listener.onDelayTimeout(null, this);
        }
    }

    private void _dummyAniRepeatDelayStop() {
        if (_dummyAniRepeatDelayTask != null) {
            _dummyAniRepeatDelayTask.cancel();
            _dummyAniRepeatDelayTask = null;
        }
    }

    /**
     * Traced with a repeat count of 2 and the delay on: after the first duration the counter goes
     * 2→1 with a repeat event, then 1→0 with another, and at 0 the stop fires. That gives two
     * repeats over three durations, matching getDurationWithRepeat.
     */
    private boolean checkRepeatDummyAnimation() {
        if (isDummyAnimation() == false && !disableAllAnimation)
            return false;

        while (true) {
            if (_dummyAniRepeatLeftCount == 0) {
                if (logAnimationEvent)
                    EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("onStopDummyAnimation, (%s %08X)", this.getClass().getSimpleName(), this.hashCode()));
                notifyStop();
                break;
            }

            // A negative (endless) counter is left unchanged here.
            if (_dummyAniRepeatLeftCount > 0)
                _dummyAniRepeatLeftCount--;

            notifyRepeat();

            // With the delay on, each repeat waits one duration on its own task, and the loop
            // exits to let that task continue the cycle.
            if (isDummyAnimationUseDelay()) {
                _dummyAniRepeatDelayStart(_dummyAniRepeatDelayTimeoutListener, getDuration());
                break;
            }

            // Without delay this loops once per repeat; with an endless count it runs until a
            // listener stops the animation.
            if (_startAnimationFlag == false)
                break;
        }

        return true;
    }

    /**
     * Both delayed tasks are cancelled and the counter cleared before deciding on events. It then
     * follows the same three cases as stopAnimation but calls notifyStop itself, since no subclass
     * animation exists.
     */
    private boolean checkStopDummyAnimation() {
        if (isDummyAnimation() == false && !disableAllAnimation)
            return false;

        _aniStartDelayStop();
        _dummyAniRepeatDelayStop();
        _dummyAniRepeatLeftCount = 0;

        if (_startAnimationFlag == false)
            return true;

        if (logAnimationEvent)
            EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("stopDummyAnimation, (%s %08X)", this.getClass().getSimpleName(), this.hashCode()));

        if (_doStartAnimationFlag == false) {
            if (isActivateListenerEvenIfNotStarted()) {
                notifyStart();
                notifyStop();
            }

            return true;
        }

        notifyStop();

        return true;
    }
}
