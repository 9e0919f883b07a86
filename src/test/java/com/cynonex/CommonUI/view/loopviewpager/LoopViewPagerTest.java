/*
 * Checks that a LoopViewPager asked to go from its last page to index 0 scrolls forward across the
 * wrap, not back through the middle page. A listener records the selected page, the scroll state
 * and each position that scrolled with a non-zero offset. The test then steps the clock frame by
 * frame until the pager reports that it is idle.
 */
package com.cynonex.CommonUI.view.loopviewpager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.CommonUI.view.ViewPagerAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoopViewPagerTest {

    @Test
    public void wrapsFromTheLastPageToTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoopViewPager pager = new LoopViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new ViewPagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public View getView(ViewGroup container, int position) {
                TextView view = new TextView(container.getContext());
                view.setText("page " + position);
                return view;
            }

            @Override
            public void destroyView(ViewGroup container, int position, View view) {
            }
        });
        final int[] selected = { -1 };
        final int[] state = { -1 };
        // A TreeSet keeps each position once and in ascending order, so the check can compare it
        // with a fixed string.
        final java.util.Set<Integer> passed = new java.util.TreeSet<Integer>();
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Only positions with a partial offset are counted, so resting exactly on a page
                // adds nothing.
                if (offset > 0) {
                    passed.add(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selected[0] = position;
            }

            @Override
            public void onPageScrollStateChanged(int s) {
                state[0] = s;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The jump without animation sets the starting page, and the positions it reports are
        // cleared just after.
        pager.setCurrentItem(2, false);
        assertEquals(2, pager.getCurrentItem());
        passed.clear();

        // the next page after the last one, as the auto-scrolling banner asks: (2 + 1) % 3
        pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount(), true);
        // The state starts at -1, so the loop runs until the listener reports idle, for at most
        // 200 frames of 16 ms each, 3.2 s of clock time.
        for (int i = 0; i < 200 && state[0] != ViewPager.SCROLL_STATE_IDLE; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            pager.computeScroll();
        }
        // Runs anything the scroll posted to the looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, selected[0]);
        assertEquals(0, pager.getCurrentItem());
        // it went forward from the last page onto the first, not back through the middle one
        assertEquals("[2]", passed.toString());
    }
}
