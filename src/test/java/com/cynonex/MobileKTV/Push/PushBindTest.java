package com.cynonex.MobileKTV.Push;

import static org.junit.Assert.assertFalse;

import com.baidu.android.pushservice.PushManager;
import com.cynonex.MobileKTV.AppStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** The Baidu push bind at start: its ids reach the data centre (D002 type 3), and a failed bind is retried by the timer. */
@RunWith(RobolectricTestRunner.class)
public class PushBindTest {

    private static boolean pushIdsAtDc() {
        // The device row must be of type 3 and carry the user and channel ids, each ending in the
        // app's package name.
        return StandIns.dcTable("devices").stream().anyMatch(d -> d.contains("\"type\":\"3\"")
                && d.contains("\"userid\":\"user-com.cynonex.MobileKTV\"") && d.contains("\"channelid\":\"channel-com.cynonex.MobileKTV\""));
    }

    @Test
    public void failedBindIsRetriedAndItsIdsReachTheDataCentre() {
        // Only the first bind fails, so right after start the ids are not at the data centre.
        PushManager.failNextBinds(1);
        AppStarter.start();
        assertFalse(pushIdsAtDc());
        // the bind timer retries after 3 s
        AppStarter.idle(3000);
        // The retried bind has to reach the data centre, so this waits beyond the timer's 3 s.
        AppStarter.waitUntil(PushBindTest::pushIdsAtDc);
    }
}
