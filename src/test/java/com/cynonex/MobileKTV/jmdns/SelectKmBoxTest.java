/*
 * Drives MDNSService against JmDNS services registered on the loopback address, one per box, each
 * with its own device id and bind code. The tests cover binding a box picked from the list,
 * updating the list of found boxes only on the main thread, binding a saved box that answers after
 * another box, and binding that saved box once per search even when a second box appears. The
 * saved box is set with saveKmBoxInfo before the search starts. The @After step clears the bind
 * status and turns the network off, so each test starts unbound.
 */
package com.cynonex.MobileKTV.jmdns;

import static org.junit.Assert.assertEquals;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.RoomBind.EvRoomBindManager;
import com.cynonex.common.net.RoomBind.EvRoomBindUtil;
import com.cynonex.common.utils.EvAppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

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
        // The info MDNSService keeps for the picked box must carry the same bind code the app
        // bound with.
        assertEquals(StandIns.BIND_CODE_LOOPBACK, MDNSService.getInstance(home).getKmBoxInfo().get("bindCode"));
    }

    @Test
    public void foundBoxesChangeOnlyOnTheMainThread() throws Exception {
        HomeActivity home = AppStarter.start();
        AppStarter.network(true);
        StandIns.announceBox(StandIns.BIND_CODE_LOOPBACK);
        List<List<Map<String, String>>> results = new ArrayList<>();
        // Each list the service delivers is appended, so results.get(0) is the first list the
        // selection page would show.
        MDNSService.getInstance(home).startMDNSService(1, datas -> results.add(datas));
        AppStarter.waitUntil(() -> !results.isEmpty() && results.get(0).toString().contains(StandIns.BIND_CODE_LOOPBACK));
        // The reference to that first list object is kept, and the later checks watch this same
        // object change.
        List<Map<String, String>> shown = results.get(0);            // what the selection page lists
        String before = shown.toString();

        StandIns.announceBox(StandIns.BIND_CODE);                      // the box announces itself anew
        // For five seconds the test thread only sleeps, which runs none of the main looper's
        // queued tasks, so any change to shown seen here would have come from a discovery thread.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20))
            assertEquals(before, shown.toString());                    // untouched while the main thread is busy
        // waitUntil lets the main thread run, and the new announcement then reaches the same list
        // object.
        AppStarter.waitUntil(() -> shown.toString().contains(StandIns.BIND_CODE));

        // Announcing the first code again checks that the list keeps following announcements after
        // its first update.
        StandIns.announceBox(StandIns.BIND_CODE_LOOPBACK);
        AppStarter.waitUntil(() -> shown.toString().contains(StandIns.BIND_CODE_LOOPBACK));
        MDNSService.getInstance(home).closeMDNSService();
    }

    @Test
    public void savedBoxAnsweringAfterAnotherIsStillBound() throws Exception {
        HomeActivity home = AppStarter.start();
        AppStarter.network(true);
        MDNSService mdns = MDNSService.getInstance(home);
        Map<String, String> saved = new HashMap<>();                  // the box bound in an earlier session
        saved.put("deviceId", "kmbox-c10");
        saved.put("name", "K米盒子 C10");
        saved.put("ip", "127.0.0.1");
        // The saved entry has an empty bind code, so the bind code must come from the box's own
        // announcement.
        saved.put("bindCode", "");
        mdns.saveKmBoxInfo(saved);
        // The other box is registered before the search starts so it answers first. savedBox
        // starts null so the finally block closes it only if it was created.
        JmDNS other = box("kmbox-b09", "K米盒子 B09", StandIns.BIND_CODE), savedBox = null;
        try {
            mdns.startMDNSService(0, null);
            AppStarter.front(home, SelectKmBoxPage.class);             // another box answers first: the list shows
            // The saved box appears only after the list page is in front, with a different bind
            // code, so the assert below shows which box was bound.
            savedBox = box("kmbox-c10", "K米盒子 C10", StandIns.BIND_CODE_LOOPBACK);
            AppStarter.waitUntil(() -> EvAppState.getInstance().getStbState().isBindRoom());
            assertEquals(StandIns.BIND_CODE_LOOPBACK, EvAppState.getInstance().getStbState().getRoomBindCode());
        } finally {
            mdns.closeMDNSService();
            other.close();
            if (savedBox != null)
                savedBox.close();
        }
    }

    @Test
    public void savedBoxIsBoundOncePerSearch() throws Exception {
        HomeActivity home = AppStarter.start();
        AppStarter.network(true);
        MDNSService mdns = MDNSService.getInstance(home);
        Map<String, String> saved = new HashMap<>();                  // the box bound in an earlier session
        saved.put("deviceId", "kmbox-c10");
        saved.put("name", "K米盒子 C10");
        saved.put("ip", "127.0.0.1");
        saved.put("bindCode", "");
        mdns.saveKmBoxInfo(saved);
        int[] bound = {0};
        // Only RESULT_SUCCESS counts, so a failed or repeated attempt that does not succeed leaves
        // the count alone.
        EvRoomBindUtil.EvRoomBindFinishListener count = (type, reserve) -> {
            if (type == EvRoomBindUtil.BindResultType.RESULT_SUCCESS)
                bound[0]++;
        };
        // The listener is added to the singleton manager and removed in finally so it cannot count
        // binds from later tests.
        EvRoomBindManager.getInstance().addOnBindFinishListener(count);
        JmDNS savedBox = box("kmbox-c10", "K米盒子 C10", StandIns.BIND_CODE_LOOPBACK), other = null;
        try {
            mdns.startMDNSService(0, null);
            AppStarter.waitUntil(() -> bound[0] == 1);
            // The second box registers only after the first bind has been counted, so it answers
            // within the same search.
            other = box("kmbox-b09", "K米盒子 B09", StandIns.BIND_CODE); // another box answers in the same search
            // Unlike the sleep loop above, idle(50) lets queued work run between checks, so a
            // second bind during these five seconds would raise the count.
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; AppStarter.idle(50))
                assertEquals(1, bound[0]);
        } finally {
            EvRoomBindManager.getInstance().removeOnBindFinishListener(count);
            mdns.closeMDNSService();
            savedBox.close();
            if (other != null)
                other.close();
        }
    }

    /** Another box on the room's network (127.0.0.1), with its own device id, name and bind code. */
    private static JmDNS box(String deviceId, String name, String code) throws IOException {
        // Each box gets its own JmDNS instance on the loopback address, named by its device id,
        // and the caller must close it.
        JmDNS mdns = JmDNS.create(InetAddress.getLoopbackAddress(), deviceId);
        Map<String, String> txt = new HashMap<>();
        txt.put("deviceid", deviceId);
        txt.put("roombindingcode", code);
        // The service is announced under "_kmbox._tcp.local." on StandIns.BOX_PORT with weight and
        // priority 0, and its TXT record carries the device id and bind code.
        mdns.registerService(ServiceInfo.create("_kmbox._tcp.local.", name, StandIns.BOX_PORT, 0, 0, txt));
        return mdns;
    }
}
