/*
 * Picker that draws adapter items in a vertical strip centred on the selected item, with a
 * highlight over the middle slot. Its position is mCurrentItem plus mScrollingOffset. Drags,
 * flings and animated selection all feed pixel deltas into doScroll, which moves whole items into
 * mCurrentItem and keeps the remainder in the offset. Flings and animations run through mScroller,
 * which computeScroll reads each frame. When the scroller stops, justify snaps to the nearest
 * item, and once the offset is 0, finishScrolling ends the scroll that startScrolling began.
 */
package com.cynonex.CommonUI.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.cynonex.CommonUI.view.wheel.adapters.AbstractWheelTextAdapter;
import com.cynonex.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或甩动，停下时对齐到最近的一项，中间一项为选中项。
 * 选中项改变时通知 OnWheelChangedListener，滚动开始和停止时通知 OnWheelScrollListener。
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private static final int SCROLL_DURATION = 400;

    private AbstractWheelTextAdapter mViewAdapter;
    private int mCurrentItem = 0;
    private boolean mCyclic = false;
    // 内容相对选中位置向下偏移的像素，|偏移| < 项高
    private int mScrollingOffset = 0;
    private boolean mScrolling = false;
    private int mLastScrollY = 0;
    private int mItemHeight = 0;

    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final LinearLayout mItemsParent;
    /**
     * Views are kept by drawing slot, not by item index, and are handed back to the adapter to
     * refill. Clearing them together with mItemHeight forces the height to be measured again.
     */
    private final List<View> mCachedViews = new ArrayList<View>();
    private final Drawable mCenterDrawable;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mItemsParent = new LinearLayout(context);
        mCenterDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
        setBackgroundResource(R.drawable.wheel_bg);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling or snap, so the wheel stays under the finger.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is positive when the finger moves up, so its negation moves the
                // content with the finger.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                // The Scroller counts from 0, so resetting mLastScrollY makes computeScroll apply
                // only the fling's own movement. The wide y bounds leave stopping at the ends to
                // doScroll.
                mLastScrollY = 0;
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mItemHeight > 0 && !mScrolling) {
                    // Converts the tap to an index relative to the centre: with item height 40,
                    // view height 200 and offset 0, a tap at y 150 gives dy 50, which rounds to 1,
                    // the item below the selected one.
                    float dy = e.getY() - getHeight() / 2f - mScrollingOffset;
                    int index = mCurrentItem + Math.round(dy / mItemHeight);
                    if (isValidItemIndex(index)) {
                        // Listeners are called on a copy of the list, so one may remove itself
                        // during its callback. The same holds for the other two listener lists.
                        for (OnWheelClickedListener l : new ArrayList<OnWheelClickedListener>(mClickingListeners)) {
                            l.onItemClicked(WheelView.this, wrapIndex(index));
                        }
                    }
                }
                return true;
            }
        });
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        mViewAdapter = adapter;
        // Drops views from the old adapter and the old item height, so both are rebuilt from the
        // new adapter.
        mCachedViews.clear();
        mItemHeight = 0;
        requestLayout();
        invalidate();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return mViewAdapter;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * 选中某项；animated 为 true 时滚动过去，停下后通知滚动结束
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (mCyclic) {
            // In cyclic mode any index wraps, so -1 with 10 items becomes 9. Otherwise
            // out-of-range indices are ignored.
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        // Nothing to do when the item is already selected and at rest.
        if (index == mCurrentItem && mScrollingOffset == 0) {
            return;
        }
        if (animated && getItemHeight() > 0) {
            int distance = index - mCurrentItem;
            // A cyclic wheel takes the shorter way round: with 10 items, going from 1 to 9 is
            // distance 8, which becomes -2.
            if (mCyclic && Math.abs(distance) > count / 2) {
                distance += distance > 0 ? -count : count;
            }
            startScrolling();
            mScroller.forceFinished(true);
            mLastScrollY = 0;
            // A negative y advances to later items. Subtracting the current offset makes the
            // scroll end exactly on the target, and doScroll updates the selection along the way.
            mScroller.startScroll(0, 0, 0, -distance * getItemHeight() - mScrollingOffset, SCROLL_DURATION);
            invalidate();
        } else {
            mScrollingOffset = 0;
            int old = mCurrentItem;
            mCurrentItem = index;
            if (old != index) {
                for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
                    l.onChanged(this, old, index);
                }
            }
            invalidate();
        }
    }

    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            mCachedViews.clear();
            mItemHeight = 0;
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.remove(listener);
    }

    private int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    private boolean isValidItemIndex(int index) {
        int count = getItemsCount();
        return count > 0 && (mCyclic || (index >= 0 && index < count));
    }

    /**
     * Also wraps negatives, so -1 with 5 items gives 4. Every caller has already checked that the
     * count is not 0.
     */
    private int wrapIndex(int index) {
        int count = getItemsCount();
        return (index % count + count) % count;
    }

    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
    }

    /**
     * 内容向下移动 delta 像素；越过整项时改变选中项（非循环时在两端停住）
     */
    private void doScroll(int delta) {
        int height = getItemHeight();
        int count = getItemsCount();
        if (height == 0 || count == 0) {
            return;
        }
        mScrollingOffset += delta;
        // Integer division truncates toward zero, so the offset left after whole steps stays
        // within one item height either way. For example, with height 40 and current item 5, an
        // offset of 90 gives 2 steps, item 3 and offset 10.
        int steps = mScrollingOffset / height;
        int pos = mCurrentItem - steps;
        if (mCyclic) {
            pos = wrapIndex(pos);
        } else if (pos < 0 || pos >= count) {
            // A non-cyclic wheel stops at the first or last item, and steps shrinks to what can
            // still be passed. Zero steps means the drag is pushing past an end.
            pos = pos < 0 ? 0 : count - 1;
            steps = mCurrentItem - pos;
            if (steps == 0) {
                mScrollingOffset = 0;
            }
        }
        mScrollingOffset -= steps * height;
        // Clears the pull beyond an end: from item 1 with height 40, an offset of 90 stops at item
        // 0 with offset 50, which is cleared here.
        if (!mCyclic && ((pos == 0 && mScrollingOffset > 0) || (pos == count - 1 && mScrollingOffset < 0))) {
            mScrollingOffset = 0;
        }
        if (pos != mCurrentItem) {
            // setCurrentItem(pos, false) resets the offset to 0 and notifies change listeners, so
            // the remainder is saved around the call.
            int offset = mScrollingOffset;
            setCurrentItem(pos, false);
            mScrollingOffset = offset;
        }
        invalidate();
    }

    /** 松手后对齐到最近的一项，对齐完成后通知滚动结束 */
    private void justify() {
        int height = getItemHeight();
        int offset = mScrollingOffset;
        if (offset == 0 || height == 0) {
            finishScrolling();
            return;
        }
        int delta = -offset;
        // Past half an item, the snap continues to the neighbour if that item exists. With height
        // 40, an offset of 25 scrolls 15 more and selects the previous item, while an offset of 15
        // scrolls back by 15.
        if (offset > height / 2 && isValidItemIndex(mCurrentItem - 1)) {
            delta = height - offset;
        } else if (offset < -height / 2 && isValidItemIndex(mCurrentItem + 1)) {
            delta = -height - offset;
        }
        mLastScrollY = 0;
        // When this snap ends, computeScroll calls justify again, which then sees offset 0 and
        // finishes the scroll.
        mScroller.startScroll(0, 0, 0, delta, SCROLL_DURATION / 2);
        invalidate();
    }

    private void finishScrolling() {
        if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // getCurrY is measured from the start of the scroll, so only the change since the last
            // frame is applied.
            int delta = y - mLastScrollY;
            mLastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (mScroller.isFinished()) {
                justify();
            } else {
                postInvalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but ignored when the view is disabled or has no items.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // A release after a plain drag snaps here. After a fling the Scroller is still running, so
        // computeScroll snaps when it ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            justify();
        }
        return true;
    }

    private View getItemView(int index, int slot) {
        // The adapter gets the view last drawn in this slot to refill, and its result replaces
        // that view.
        View cached = slot < mCachedViews.size() ? mCachedViews.get(slot) : null;
        View view = mViewAdapter.getItem(index, cached, mItemsParent);
        if (slot < mCachedViews.size()) {
            mCachedViews.set(slot, view);
        } else {
            mCachedViews.add(view);
        }
        return view;
    }

    private int getItemHeight() {
        if (mItemHeight == 0 && getItemsCount() > 0) {
            View view = getItemView(0, 0);
            // Item 0 sets the height of every item. It is measured with unbounded height and a
            // width of at most the view's width, but at least 1.
            view.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mItemHeight = view.getMeasuredHeight();
        }
        return mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for VISIBLE_ITEMS rows, for example 5 * 40 = 200px, unless the background's minimum
        // height is larger.
        int height = getItemHeight() * VISIBLE_ITEMS;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        if (itemHeight == 0) {
            return;
        }
        int width = getWidth();
        int centerTop = (getHeight() - itemHeight) / 2;
        // Covers the view while it is partly scrolled: a 200px view with 40px items draws 3 rows
        // above and 3 below the selected one.
        int range = getHeight() / itemHeight / 2 + 1;
        int slot = 0;
        for (int i = -range; i <= range; i++) {
            int index = mCurrentItem + i;
            // A non-cyclic wheel leaves blank rows before the first item and after the last.
            if (!isValidItemIndex(index)) {
                continue;
            }
            // slot counts only the rows actually drawn, so each slot keeps reusing the same cached
            // view.
            View view = getItemView(wrapIndex(index), slot++);
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, itemHeight);
            canvas.save();
            canvas.translate(0, centerTop + i * itemHeight + mScrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // The highlight stays fixed on the centre slot and is drawn over the items.
        mCenterDrawable.setBounds(0, centerTop, width, centerTop + itemHeight);
        mCenterDrawable.draw(canvas);
    }
}
