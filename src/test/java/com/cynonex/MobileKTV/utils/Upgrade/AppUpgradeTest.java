/*
 * Follows an upgrade from a published version to the installer. StandIns publishes version 9.9,
 * the start shows an update dialog, and its positive button makes the app enqueue a download whose
 * id AppUpgradeManager stores. The test then does the system's part itself: it fetches the file
 * into the request's destination, registers package info for it, marks the download successful and
 * broadcasts completion. After that, an intent carrying the package archive type must be started.
 * The SystemDownloads shadow swaps query results for a two-column cursor the receiver can read.
 */
package com.cynonex.MobileKTV.utils.Upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.cynonex.MobileKTV.AppStarter;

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

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.StandIns;

/** A newer version from D008 is offered at start; its APK comes from the data centre and goes to the installer. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {

    /** The system's download manager as the receiver reads it: Robolectric's cursor can't list its columns. */
    @Implements(DownloadManager.class)
    public static class SystemDownloads extends ShadowDownloadManager {
        /**
         * query copies each row of the shadow's own cursor into a MatrixCursor holding only the
         * local URI and the status, in that order. An empty result gives an empty cursor.
         */
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            Cursor c = super.query(query);
            MatrixCursor rows = new MatrixCursor(new String[] {DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_STATUS});
            // A fresh cursor sits before its first row, so moveToNext visits each row exactly
            // once.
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
        // StandIns is started and 9.9 published before AppStarter.start, so the version check made
        // during start already sees the newer version.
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
        // This throwaway enqueue takes the manager's first id, so the app's own request receives a
        // later one, as on a phone. That keeps the stored id above zero for the wait below.
        system.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:8100/files/other"))); // a phone's ids start at 1
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStarter.waitUntil(() -> AppUpgradeManager.getLoadId(app) > 0);
        long id = AppUpgradeManager.getLoadId(app);
        // The request is looked up by the id the app stored, so the host check shows the app
        // pointed the download at the data centre on 127.0.0.1.
        ShadowDownloadManager.ShadowRequest download = Shadow.extract(((ShadowDownloadManager) Shadow.extract(system)).getRequest(id));
        assertEquals("127.0.0.1", download.getUri().getHost());
        String apk = download.getDestination().getPath();
        // The file is copied from the request's URI into its destination path, doing the fetch the
        // download manager would. REPLACE_EXISTING lets it overwrite a file already there.
        try (InputStream in = new URL(download.getUri().toString()).openStream()) {
            Files.copy(in, new File(apk).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PackageInfo newer = new PackageInfo();  // what the system reads from the downloaded package
        newer.packageName = app.getPackageName();
        newer.versionName = "9.9";
        // Archive info naming this package and version 9.9 is registered for the downloaded path,
        // so a package check on that file sees the newer version.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, newer);
        // The status is set before the broadcast so that a query made on receipt already reports
        // success.
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // DownloadCompleteReceiver checks the package and hands it to the installer
        AppStarter.waitUntil(() -> {
            // peekNextStartedActivity leaves the intent queued, so the wait can poll repeatedly.
            // Only an intent typed as an Android package archive ends it.
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return install != null && "application/vnd.android.package-archive".equals(install.getType());
        });
    }
}
