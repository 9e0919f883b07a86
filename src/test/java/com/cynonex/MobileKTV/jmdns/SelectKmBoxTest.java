package com.cynonex.MobileKTV.jmdns;

import static org.junit.Assert.assertEquals;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.net.NetState;
import com.cynonex.common.utils.EvAppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandIns;

/** Picking the K米 box that the app's discovery (mDNS) finds on the room's Wi-Fi, and binding it. */
@RunWith(RobolectricTestRunner.class)
public class SelectKmBoxTest {

    @After
    public void leave() {
        KTVTool.clearBindStatus();
        AppStarter.network(false);
    }

    @Test
    public void pickedBoxIsBoundOverWifi() {
        HomeActivity home = AppStarter.start();
        AppStarter.pickBox(home, StandIns.BIND_CODE_LOOPBACK);
        assertEquals(NetState.InternalMode.IM_INTERNAL, NetState.getInstance().getInternalMode());
        assertEquals("A08", EvAppState.getInstance().getStbState().getRoomName());
        assertEquals(StandIns.BIND_CODE_LOOPBACK, MDNSService.getInstance(home).getKmBoxInfo().get("bindCode"));
    }

    @Test
    public void foundBoxesChangeOnlyOnTheMainThread() throws Exception {
        HomeActivity home = AppStarter.start();
        AppStarter.network(true);
        StandIns.announceBox(StandIns.BIND_CODE_LOOPBACK);
        List<List<Map<String, String>>> results = new ArrayList<>();
        MDNSService.getInstance(home).startMDNSService(1, datas -> results.add(datas));
        AppStarter.waitUntil(() -> !results.isEmpty() && results.get(0).toString().contains(StandIns.BIND_CODE_LOOPBACK));
        List<Map<String, String>> shown = results.get(0);            // what the selection page lists
        String before = shown.toString();

        StandIns.announceBox(StandIns.BIND_CODE);                      // the box announces itself anew
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20))
            assertEquals(before, shown.toString());                    // untouched while the main thread is busy
        AppStarter.waitUntil(() -> shown.toString().contains(StandIns.BIND_CODE));

        StandIns.announceBox(StandIns.BIND_CODE_LOOPBACK);
        AppStarter.waitUntil(() -> shown.toString().contains(StandIns.BIND_CODE_LOOPBACK));
        MDNSService.getInstance(home).closeMDNSService();
    }
}
