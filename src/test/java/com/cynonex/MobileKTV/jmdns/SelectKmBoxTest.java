package com.cynonex.MobileKTV.jmdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.net.NetState;
import com.cynonex.common.utils.EvAppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandIns;

/**
 * Picking a K米 box that mDNS found on the room's Wi-Fi and binding it. The stand-in box does not
 * announce itself over mDNS: the page gets the found boxes as MDNSService hands them over.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectKmBoxTest {

    @After
    public void leave() {
        KTVTool.clearBindStatus();
        AppStarter.network(false);
    }

    @Test
    public void pickedBoxIsBoundOverWifi() {
        HomeActivity home = pickBox(StandIns.BIND_CODE_LOOPBACK);
        AppStarter.waitUntil(() -> EvAppState.getInstance().getStbState().isBindRoom());
        assertEquals(NetState.InternalMode.IM_INTERNAL, NetState.getInstance().getInternalMode());
        assertEquals("A08", EvAppState.getInstance().getStbState().getRoomName());
        assertEquals(StandIns.BIND_CODE_LOOPBACK, MDNSService.getInstance(home).getKmBoxInfo().get("bindCode"));
    }

    @Test
    public void pickedOfflineBoxLoadsItsSongDatabase() {
        pickBox("31" + StandIns.BIND_CODE_LOOPBACK.substring(2)); // system type 1: an offline box
        AppStarter.waitUntil(() -> OfflineDBManager.getInstance() != null && OfflineDBManager.getInstance().getDBMd5() != null);
        assertTrue(EvAppState.getInstance().getStbState().isOfflineStb());
        assertNotNull(OfflineDBManager.getInstance().getSongInfoWithSongId("101"));
    }

    private static HomeActivity pickBox(String code) {
        HomeActivity home = AppStarter.start();
        AppStarter.network(true);
        List<Map<String, String>> boxes = new ArrayList<Map<String, String>>();
        Map<String, String> box = new HashMap<String, String>();
        box.put("name", "K米盒子 A08");
        box.put("isSelect", "0");
        box.put("deviceId", "kmbox-a08");
        box.put("roombindingcode", code);
        box.put("ip", "127.0.0.1");
        boxes.add(box);
        SelectKmBoxPage.SelectKmBoxPageParam param = new SelectKmBoxPage.SelectKmBoxPageParam(HomeActivity.TabIndex.PickSong.ordinal());
        param.datas = boxes;
        home.requestCreate(SelectKmBoxPage.class, param);
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof SelectKmBoxPage);
        AppStarter.tap(AppStarter.cell(AppStarter.top(home).onGetMainView(), "K米盒子 A08"));
        return home;
    }
}
