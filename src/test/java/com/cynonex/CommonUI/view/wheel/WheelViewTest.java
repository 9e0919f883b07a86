/*
 * Drags a WheelView of ten text items with hand-built touch events. It checks that once the finger
 * lifts and the scroll runs out, the wheel rests on the nearest item and reports that item through
 * both its changing listener and its scrolling-finished listener. The clock is advanced explicitly
 * between events, so the wheel sees real time pass between moves.
 */
package com.cynonex.CommonUI.view.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cynonex.CommonUI.view.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

    @Test
    public void reportsTheItemItSettlesOnAfterADrag() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setViewAdapter(new AbstractWheelTextAdapter(RuntimeEnvironment.getApplication(),
                AbstractWheelTextAdapter.NO_RESOURCE, AbstractWheelTextAdapter.NO_RESOURCE) {
            @Override
            public int getItemsCount() {
                return 10;
            }

            @Override
            protected CharSequence getItemText(int index) {
                return "item " + index;
            }
        });
        // Collects each new value the wheel reports while it moves; only the last one is checked.
        final List<Integer> changes = new ArrayList<Integer>();
        // Stays -1 until onScrollingFinished runs, which also ends the settling loop below.
        final int[] finished = { -1 };
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(newValue);
            }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                finished[0] = w.getCurrentItem();
            }
        });
        // The height is left unspecified, so the wheel chooses its own height from its visible
        // items.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 200, wheel.getMeasuredHeight());
        // Assumes five visible rows, so one fifth of the measured height is one item.
        int itemHeight = wheel.getMeasuredHeight() / 5;
        assertTrue(itemHeight > 0);

        // drag up by 2.7 items: the wheel passes items 1 and 2, then settles on 3
        long down = SystemClock.uptimeMillis();
        float y = wheel.getMeasuredHeight() / 2f;
        // Moving 2.7 items up from item 0 rounds to item 3, the expected resting item.
        float endY = y - 2.7f * itemHeight;
        wheel.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Ten equal steps of 0.27 item each, 100 ms apart.
        for (int i = 1; i <= 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            wheel.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    100, y + (endY - y) * i / 10, 0));
        }
        // Holds the finger still for half a second before lifting, so the last movement is well in
        // the past when ACTION_UP arrives.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        wheel.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, endY, 0));
        // Steps the wheel's scroller 16 ms at a time, for at most 100 frames, until it reports
        // that scrolling finished.
        for (int i = 0; i < 100 && finished[0] < 0; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            wheel.computeScroll();
        }

        assertEquals(3, finished[0]);
        assertEquals(3, wheel.getCurrentItem());
        assertEquals(Integer.valueOf(3), changes.get(changes.size() - 1));
    }
}
