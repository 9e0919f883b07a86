/*
 * Drives a DragUpdateTableView with synthetic touch drags to check paging through its footer. Each
 * pull past the footer calls the load listener, which appends rows, reloads the table and reports
 * the load finished. Once the list is full, the listener switches the footer off, so later pulls
 * do nothing. The row list and the load counter are test fields shared by the data source and the
 * listener.
 */
package com.cynonex.CommonUI.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DragUpdateTableViewTest {
    /**
     * With 2 starting rows and pages of 2, the first load brings the list to 4 rows and the second
     * to 5, because the cap cuts the second page to one row.
     */
    private static final int TOTAL = 5;
    private static final int PAGE = 2;

    private final List<String> rows = new ArrayList<String>();
    private int loads = 0;

    /** pulls the table's footer up past its label and lets the table react */
    private static void pullUp(View table) {
        long t = SystemClock.uptimeMillis();
        float x = table.getWidth() / 2f;
        // The drag starts at 80% of the height, near the bottom, then moves up 60 px per step, 300
        // px in all, over 120 ms.
        float y = table.getHeight() * 0.8f;
        table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            table.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        table.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 300, 0));
        // Lets the table's posted reactions to the gesture run, so the load count can be checked
        // right after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void loadsTheNextPageThroughItsFooterAndStopsAtNoMoreData() {
        // an app activity: the table styles read the app context it sets
        Activity activity = Robolectric.buildActivity(AppTopViewTest.TestController.class).setup().get();
        final DragUpdateTableView table = new DragUpdateTableView(activity, EvTableView.EvTableViewType.Plain);
        activity.addContentView(table, new android.view.ViewGroup.LayoutParams(-1, -1));
        table.setDataSource(new EvTableView.EvTableViewDataSource() {
            public int numberOfSection(EvTableView tableView) {
                return 1;
            }

            public int numberOfRow(EvTableView tableView, int section) {
                // Reads the shared list on every reload, so rows appended by the listener appear
                // in the table.
                return rows.size();
            }

            public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
                return new EvTableViewCell(tableView.getContext());
            }

            public View headerViewForSection(EvTableView tableView, int section) {
                return null;
            }

            public View footerViewForSection(EvTableView tableView, int section) {
                return null;
            }
        });
        rows.add("song 0");
        rows.add("song 1");
        table.reloadData();
        table.setFooterLoadEnabled(true);
        // like the selected-songs list: each load appends the next page; the last page turns the footer off
        table.setFooterOnLoadListener(new EvAutoUpdateTableViewBase.OnLoadListener() {
            public void onLoad(EvAutoUpdateTableViewBase view) {
                loads++;
                // Stops at TOTAL even in the middle of a page, so the second load adds only one
                // row.
                for (int i = 0; i < PAGE && rows.size() < TOTAL; i++) {
                    rows.add("song " + rows.size());
                }
                table.reloadData();
                // Tells the footer the load is done, so a later pull can start another load.
                table.footerNotifyLoadFinish();
                if (rows.size() >= TOTAL) {
                    table.setFooterLoadEnabled(false);
                }
            }
        });
        // Runs the pending layout, so the table has a size before pullUp reads its width and
        // height.
        shadowOf(Looper.getMainLooper()).idle();

        pullUp(table);
        assertEquals(1, loads);
        assertEquals(4, rows.size());

        pullUp(table);
        assertEquals(2, loads);
        assertEquals(TOTAL, rows.size());

        // The footer was disabled once the fifth row arrived, so this pull must not call onLoad
        // again.
        pullUp(table);
        assertEquals(2, loads);
    }
}
