package com.cynonex.MobileKTV.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynonex.MobileKTV.AppAd.AppAdUtil;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.Home.AppHomePage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil;
import com.cynonex.MobileKTV.utils.Upgrade.AppUpgradeManager;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import standin.StandIns;

/** What HomeActivity starts beside the home screen: launch ad, version prompt and upgrade, auto-login, heartbeat and sync. */
@RunWith(RobolectricTestRunner.class)
public class StartServicesTest {

    @After
    public void restore() {
        StandIns.publishAppVersion("1.0");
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

    /** The system's download manager as the receiver reads it: Robolectric's cursor can't list its columns. */
    @Implements(DownloadManager.class)
    public static class SystemDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            Cursor c = super.query(query);
            MatrixCursor rows = new MatrixCursor(new String[] {DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_STATUS});
            while (c.moveToNext()) {
                rows.addRow(new Object[] {c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)),
                        c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))});
            }
            return rows;
        }
    }

    @Test
    @Config(shadows = SystemDownloads.class)
    public void newerVersionFromD008IsOfferedAndDownloaded() throws Exception {
        StandIns.start();
        StandIns.publishAppVersion("9.9");
        AppStarter.start();
        AppStarter.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("软件更新", ((ShadowAlertDialog) Shadow.extract(dialog)).getTitle().toString());
        assertTrue(((ShadowAlertDialog) Shadow.extract(dialog)).getMessage().toString().contains("9.9"));

        // update: the system's download manager takes the APK from the data centre, then reports it done
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager system = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        system.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:8100/files/other"))); // a phone's ids start at 1
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStarter.waitUntil(() -> AppUpgradeManager.getLoadId(app) > 0);
        long id = AppUpgradeManager.getLoadId(app);
        ShadowDownloadManager.ShadowRequest download = Shadow.extract(((ShadowDownloadManager) Shadow.extract(system)).getRequest(id));
        assertEquals("127.0.0.1", download.getUri().getHost());
        String apk = download.getDestination().getPath();
        try (InputStream in = new URL(download.getUri().toString()).openStream()) {
            Files.copy(in, new File(apk).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PackageInfo newer = new PackageInfo();  // what the system reads from the downloaded package
        newer.packageName = app.getPackageName();
        newer.versionName = "9.9";
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, newer);
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // DownloadCompleteReceiver checks the package and hands it to the installer
        AppStarter.waitUntil(() -> {
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return install != null && "application/vnd.android.package-archive".equals(install.getType());
        });
    }

    @Test
    public void savedMemberLogsInAutomaticallyWithD104() {
        EvCustomerState.setSavedCustomerId(RuntimeEnvironment.getApplication(), "1001");
        AppStarter.start();
        AppStarter.waitUntil(() -> EvAppState.getInstance().getCustomerState().isLogin()
                && "1001".equals(EvAppState.getInstance().getCustomerState().getCustomID()));
        AppStarter.waitUntil(() -> "小明".equals(EvAppState.getInstance().getCustomerState().getCustomName()));
        // D002 reported the device as the member's
        assertTrue(StandIns.dcTable("devices").stream().anyMatch(d -> d.contains("\"customerid\":\"1001\"")));
    }

    @Test
    public void syncD630MarksTheMeTabAndHeartbeatD018Repeats() {
        EvCustomerState.setSavedCustomerId(RuntimeEnvironment.getApplication(), "1001");
        HomeActivity home = AppStarter.start();
        AppStarter.waitUntil(() -> EvAppState.getInstance().getCustomerState().isLogin()
                && "1001".equals(EvAppState.getInstance().getCustomerState().getCustomID()));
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
}
