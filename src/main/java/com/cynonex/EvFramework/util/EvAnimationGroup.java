/*
 * Runs a list of child animations as one animation, either one after another or all at once, and
 * reports a single start, repeat and stop for the whole set. Starting reloads the remaining repeat
 * count and calls _restartAnimationGroup. In serial mode that method chains the children through
 * one shared stop listener; in parallel mode it starts every child and counts their stops. When
 * the last serial child or the final parallel child stops, onAnimationGroupFinished stops all
 * children, then either notifies stop or counts down a repeat, notifies it and starts another
 * pass. onUpdateAnimation pushes the group's duration and curve down to the children.
 */
package com.cynonex.EvFramework.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画组
 *
 */
public class EvAnimationGroup extends EvAnimation
{
    /**
     * 是否将子动画事件打印到日志
     */
    public static boolean logChildAnimationEvent = false;

    /**
     * Children in run order. In serial mode the list position decides which child follows which,
     * and findAnimation locates a child through indexOf, which compares with equals.
     */
    private List<EvAnimation> _animationList = new ArrayList<EvAnimation>();
    /**
     * True chains the children one at a time; false starts them together. It is read at each pass
     * start and in onUpdateAnimation.
     */
    private boolean _serial = true;
    private long _delayTimeBetweenEachAnimation = 0;
    /**
     * When true, onUpdateAnimation overwrites every child's duration with the group's value, or
     * with the serial share of it.
     */
    private boolean _autoUpdateChildAnimationDuration = true;
    /**
     * When true, onUpdateAnimation gives every child the group's curve.
     */
    private boolean _autoUpdateChildAnimationCurve = true;
    /**
     * Repeats still owed in the current run. It is set from getRepeatCount on start and cleared by
     * doStopAnimation, so a repeat count of 2 gives three passes; a negative value never reaches
     * zero, and the group repeats until stopped.
     */
    private int _repeatCountLeft = 0;

    /**
     * 添加动画
     * @param animation
     */
    public void addAnimation(EvAnimation animation)
    {
        _animationList.add(animation);
    }

    /**
     * 获取动画个数
     * @return
     */
    public int getAnimationCount()
    {
        return _animationList.size();
    }

    /**
     * 取得动画
     * @param index
     * @return
     */
    public EvAnimation getAnimation(int index)
    {
        return _animationList.get(index);
    }

    /**
     * 查找动画
     * @param animation
     * @return
     */
    public int findAnimation(EvAnimation animation)
    {
        // Returns -1 when the animation is not in the list.
        return _animationList.indexOf(animation);
    }

    /**
     * 删除动画
     * @param index
     */
    public void removeAnimation(int index)
    {
        // Removes by position, not by object.
        _animationList.remove(index);
    }

    /**
     * 删除所有动画
     */
    public void removeAllAnimation()
    {
        _animationList.clear();
    }

    /**
     * 设置串行、并行标志
     * @param value
     */
    public void setSerial(boolean value)
    {
        _serial = value;
    }

    /**
     * 是否串行
     * @return
     */
    public boolean isSerial()
    {
        return _serial;
    }

    /**
     * 设置每个动画的间隔
     * @param value
     */
    public void setDelayTimeBetweenEachAnimation(long value)
    {
        _delayTimeBetweenEachAnimation = value;
    }

    /**
     * 取得动画间隔
     * @return
     */
    public long getDelayTimeBetweenEachAnimation()
    {
        return _delayTimeBetweenEachAnimation;
    }

    /**
     * 设置是否自动修改子动画的时长
     * @param value
     */
    public void setAutoUpdateChildAnimationDuration(boolean value)
    {
        _autoUpdateChildAnimationDuration = value;
    }

    /**
     * 是否自动修改子动画的时长
     * @return
     */
    public boolean isAutoUpdateChildAnimationDuration()
    {
        return _autoUpdateChildAnimationDuration;
    }

    /**
     * 设置是否自动修改子动画的曲线
     * @param value
     */
    public void setAutoUpdateChildAnimationCurve(boolean value)
    {
        _autoUpdateChildAnimationCurve = value;
    }

    /**
     * 是否自动修改子动画的曲线
     * @return
     */
    public boolean isAutoUpdateChildAnimationCurve()
    {
        return _autoUpdateChildAnimationCurve;
    }

    /**
     * 开始动画
     */
    @Override
    final protected void doStartAnimation()
    {
        // An empty group still reports a start followed at once by a stop, so listeners see a
        // complete run.
        if (getAnimationCount() == 0)
        {
            notifyStart();
            notifyStop();
        }
        else
        {
            // Reloads the repeat budget before the first pass, so every start gets the full count.
            _repeatCountLeft = getRepeatCount();

            // The group announces its start before any child starts, so the group's start comes
            // before child events.
            notifyStart();
            _restartAnimationGroup();
        }
    }

    /**
     * 停止动画
     */
    @Override
    final protected void doStopAnimation()
    {
        // With the budget at zero, any call into onAnimationGroupFinished that follows while the
        // children stop takes the stop branch instead of starting another pass.
        _repeatCountLeft = 0;

        for (int i = 0; i < getAnimationCount(); i++)
        {
            getAnimation(i).stopAnimation();
        }
    }

    /**
     * 子类响应该函数设置动画
     * @return 返回true表示已成功设置动画；返回false表示当前不能开始动画
     */
    @Override
    protected boolean onUpdateAnimation()
    {
        // The base class decides whether an update may happen; when it refuses, the children are
        // left untouched.
        if (!super.onUpdateAnimation())
        {
            return false;
        }

        long duration = getDuration();
        if (isSerial())
        {
            // The serial chain has to fill the group's time, so the duration is split evenly: a
            // 900 ms group with 3 children gives 300 ms each, and integer division drops the
            // remainder (1000 / 3 gives 333 each).
            duration = getDuration() / getAnimationCount();
        }

        for (int i = 0; i < getAnimationCount(); i++)
        {
            EvAnimation ani = getAnimation(i);
            if (isAutoUpdateChildAnimationDuration())
            {
                ani.setDuration(duration);
            }
            if (isAutoUpdateChildAnimationCurve())
            {
                ani.setCurve(getCurve());
            }
        }

        return true;
    }

    /**
     * 一组动画中的某一个动画完成后调用
     * @param child
     */
    protected void onChildAniStop(EvAnimation child)
    {
        if (logChildAnimationEvent)
        {
            EvLog.vTrim(EvAnimationGroup.class.getSimpleName(), String.format("child animation finished (%s %08X)",
                    child.getClass().getSimpleName(),
                    child.hashCode()));
        }
    }

    @Override
    protected void setTargetVisible(boolean visible)
    {
        // Visibility goes to the group's own target first, then to every child.
        super.setTargetVisible(visible);

        for (int i=0; i<getAnimationCount(); ++i)
        {
            getAnimation(i).setTargetVisible(visible);
        }
    }

    /**
     * Serial driver. A call with null starts the first child; after that, each child's stop starts
     * the next one. The listener removes itself from the finished child before going on.
     */
    private OnAnimationStopListener _onSerialAnimationStopListener = new OnAnimationStopListener()
    {
        @Override
        public void onAnimationStop(EvAnimation animation /* @nullable */)
        {
            EvAnimation next = null;
            if (animation == null)
            {
                // Null means a fresh pass, so the chain begins at index 0; doStartAnimation calls
                // this only when there is at least one child.
                next = getAnimation(0);
            }
            else
            {
                animation.removeOnStopListener(_onSerialAnimationStopListener);
                onChildAniStop(animation);

                // Finds where the stopped child sits, so the child after it can be chosen.
                int index = findAnimation(animation);
                if (index == -1)
                {
                    EvLog.shouldNotGoHere();
                }

                // The last child's stop ends the pass; with 3 children, index 2 finishes the group
                // instead of starting another child.
                if (index == getAnimationCount() - 1)
                {
                    onAnimationGroupFinished();
                    return;
                }

                next = getAnimation(index + 1);
            }

            // The listener is attached before startAnimation, so a child that stops at once inside
            // its own start call still advances the chain.
            next.addOnStopListener(_onSerialAnimationStopListener, true);
            next.startAnimation();
        }
    };

    /**
     * Number of parallel children that have stopped in the current pass; _restartAnimationGroup
     * sets it back to zero.
     */
    private int _nonserialAnimationFinishedCount = 0;
    /**
     * Parallel driver: each child's stop detaches this listener from that child and bumps the
     * counter. The pass ends when the counter equals the child count, for example on the third
     * stop of three children.
     */
    private OnAnimationStopListener _onNonserialAnimationStopListener = new OnAnimationStopListener()
    {
        @Override
        public void onAnimationStop(EvAnimation animation)
        {
            animation.removeOnStopListener(_onNonserialAnimationStopListener);
            onChildAniStop(animation);

            ++_nonserialAnimationFinishedCount;
            if (_nonserialAnimationFinishedCount == getAnimationCount())
            {
                onAnimationGroupFinished();
            }
        }
    };

    /**
     * Starts one pass over the children; it serves both the first run and every repeat.
     */
    private void _restartAnimationGroup()
    {
        if (isSerial())
        {
            _onSerialAnimationStopListener.onAnimationStop(null);
        }
        else
        {
            // Reset so that each repeat counts its stops afresh.
            _nonserialAnimationFinishedCount = 0;

            for (int i = 0; i < getAnimationCount(); i++)
            {
                EvAnimation ani = getAnimation(i);

                // Removing the listener before adding it keeps a registration left from an earlier
                // pass from being added a second time.
                ani.removeOnStopListener(_onNonserialAnimationStopListener);
                ani.addOnStopListener(_onNonserialAnimationStopListener, true);

                if (logChildAnimationEvent)
                {
                    EvLog.vTrim(EvAnimationGroup.class.getSimpleName(), String.format("startChildAtIndex %d (%s %08X)",
                            i,
                            ani.getClass().getSimpleName(),
                            ani.hashCode()));
                }

                // Each child starts only after its listener is in place, so an immediate stop is
                // still counted.
                ani.startAnimation();
            }
        }
    }

    /**
     * Ends one pass: detaches both drivers from every child and stops them, then either finishes
     * the group or starts the next repeat.
     */
    private void onAnimationGroupFinished()
    {
        for (int i = 0; i < getAnimationCount(); i++)
        {
            EvAnimation ani = getAnimation(i);

            // Both listeners are removed whatever the mode, so this cleanup works whichever driver
            // is attached.
            ani.removeOnStopListener(_onSerialAnimationStopListener);

            ani.removeOnStopListener(_onNonserialAnimationStopListener);
            // The children are stopped after their listeners are gone, so these stops do not
            // re-enter the drivers.
            ani.stopAnimation();
        }

        if (_repeatCountLeft == 0)
        {
            if (logChildAnimationEvent)
            {
                EvLog.vTrim(EvAnimationGroup.class.getSimpleName(), "animation group stop");
            }

            //动画组完成
            notifyStop();
        }
        else
        {
            // Only a positive budget counts down; a negative one stays negative and keeps the
            // group repeating.
            if (_repeatCountLeft > 0)
            {
                _repeatCountLeft--;
            }

            if (logChildAnimationEvent)
            {
                EvLog.vTrim(EvAnimationGroup.class.getSimpleName(), "animation group repeat");
            }

            // The repeat is announced before the next pass starts its children.
            notifyRepeat();
            _restartAnimationGroup();
        }
    }
}
