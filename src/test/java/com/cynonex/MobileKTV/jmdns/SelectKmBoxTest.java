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

import standin.StandIns;

/** Picking the K米 box that the app's discovery (mDNS) finds on the room's Wi-Fi, and binding it. */
@RunWith(RobolectricTestRunner.class)
public class SelectKmBoxTest {

    /**
     * Undoes the binding and AppStarter.network so later tests start from a clean state.
     */
    @After
    public void leave() {
        KTVTool.clearBindStatus();
        AppStarter.network(false);
    }

    @Test
    public void pickedBoxIsBoundOverWifi() {
        HomeActivity home = AppStarter.start();
        AppStarter.pickBox(home, StandIns.BIND_CODE_LOOPBACK);
        // A box picked on the Wi-Fi puts the app in internal mode.
        assertEquals(NetState.InternalMode.IM_INTERNAL, NetState.getInstance().getInternalMode());
        assertEquals("A08", EvAppState.getInstance().getStbState().getRoomName());
        // Discovery keeps the bind code of the box it found.
        assertEquals(StandIns.BIND_CODE_LOOPBACK, MDNSService.getInstance(home).getKmBoxInfo().get("bindCode"));
    }
}
