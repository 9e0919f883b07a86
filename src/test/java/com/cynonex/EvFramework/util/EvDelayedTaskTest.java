/*
 * Checks EvDelayedTask's timing on the main looper: it fires once, exactly at its delay, with the
 * given parameter; cancel drops a pending run; and notifyAndCancel runs it at once with no later
 * repeat.
 */
package com.cynonex.EvFramework.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EvDelayedTaskTest {

    private int _fired = 0;
    private Object _param = null;

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void firesOnceAfterItsDelayAndNotAfterCancel() {
        EvDelayedTask task = new EvDelayedTask(new EvDelayedTask.OnDelayTimeoutListener() {
            @Override
            public void onDelayTimeout(EvDelayedTask t, Object param) {
                _fired++;
                _param = param;
            }
        }, 300);

        task.start("p");
        // One millisecond short of the 300 ms delay, so nothing may have fired yet.
        idle(299);
        assertEquals(0, _fired);
        idle(1);
        assertEquals(1, _fired);
        assertEquals("p", _param);
        // A further second of time shows that the task does not repeat.
        idle(1000);
        assertEquals(1, _fired);

        task.start();
        idle(100);
        task.cancel();
        idle(1000);
        assertEquals(1, _fired);

        // a pending task fires at once on notifyAndCancel, and not again at its time
        task.start();
        task.notifyAndCancel();
        // Checked without idling, because notifyAndCancel calls the listener synchronously.
        assertEquals(2, _fired);
        idle(1000);
        assertEquals(2, _fired);
    }
}
