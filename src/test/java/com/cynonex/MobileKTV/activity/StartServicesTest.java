package com.cynonex.MobileKTV.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynonex.MobileKTV.AppAd.AppAdUtil;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.Home.AppHomePage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil;
import com.cynonex.common.utils.EvAppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/** What HomeActivity starts beside the home screen: launch ad, auto-login, heartbeat and sync (version prompt and upgrade: AppUpgradeTest). */
@RunWith(RobolectricTestRunner.class)
public class StartServicesTest {

    @After
    public void restore() {
        EvAppState.getInstance().getCustomerState().setLogin(false);
    }

    private static View adLayer(HomeActivity home) {
        WindowManager wm = (WindowManager) home.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.ignore_btn) != null) {
                return v;
            }
        }
        return null;
    }

    private static long count(String table, String cmd) {
        return StandIns.dcTable(table).stream().filter(r -> r.contains("\"" + cmd + "\"")).count();
    }

    @Test
    public void launchAdFromD024ShowsOnTheNextStartAndSkips() {
        AppStarter.start();
        // D024 named the picture; it is loaded for the next start
        AppStarter.waitUntil(() -> AppAdUtil.getAppAdInfo() != null);

        HomeActivity home = AppStarter.start();
        View layer = adLayer(home);
        assertNotNull(layer);
        assertTrue(AppAdUtil.isAppAdShowing());
        assertTrue(((TextView) layer.findViewById(R.id.show_time)).getText().toString().endsWith("秒"));
        layer.findViewById(R.id.ignore_btn).performClick();
        AppStarter.idle(500);
        assertFalse(AppAdUtil.isAppAdShowing());
        assertEquals(null, adLayer(home));
        assertTrue(home.getForegroundPage() instanceof AppHomePage);
    }

    @Test
    public void savedMemberLogsInAutomaticallyWithD104() {
        AppStarter.startAsSavedMember("1001");
        AppStarter.waitUntil(() -> "小明".equals(EvAppState.getInstance().getCustomerState().getCustomName()));
        // D002 reported the device as the member's
        assertTrue(StandIns.dcTable("devices").stream().anyMatch(d -> d.contains("\"customerid\":\"1001\"")));
    }

    @Test
    public void syncD630MarksTheMeTabAndHeartbeatD018Repeats() {
        HomeActivity home = AppStarter.startAsSavedMember("1001");
        // member 1001 has an unread message: the next sync shows it on the Me tab
        AppSyncUtil.requestNewEventPacket();
        AppStarter.waitUntil(() -> "1".equals(AppSyncUtil.getNewEventData(home).unreadMsgNum));
        AppStarter.waitUntil(() -> HomeTabsTest.bottomView(home.getWindow().getDecorView())
                .getTabTipVisible(HomeActivity.TabIndex.Mykme.ordinal()));

        long beats = count("reports", "D018");
        assertTrue(beats > 0);
        AppStarter.idle(30 * 60 * 1000);
        AppStarter.waitUntil(() -> count("reports", "D018") > beats);
    }

    @Test
    public void networkStatisticsDA40NameWifiOutsideARoomAsExternal() {
        AppStarter.startOnWifi();                               // bound to no room: the outer network
        // each request leaves a record; DA40 sends the oldest 100 (DA38's max) once that many are kept,
        // in rs as a JSON text: net 3 is Wi-Fi on the outer network
        BooleanSupplier external = () -> StandIns.dcTable("netstat").stream().anyMatch(r -> r.contains("\\\"net\\\":\\\"3\\\""));
        for (int i = 0; i < 400 && !external.getAsBoolean(); i++) {
            AppSyncUtil.requestNewEventPacket();
            AppStarter.idle(50);
        }
        AppStarter.waitUntil(external);
    }
}
