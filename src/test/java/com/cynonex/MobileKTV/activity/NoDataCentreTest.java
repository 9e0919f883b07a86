package com.cynonex.MobileKTV.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.Home.AppHomePage;
import com.cynonex.MobileKTV.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** With no reachable data centre the start still reaches the home screen and tells of the failure. */
@RunWith(RobolectricTestRunner.class)
public class NoDataCentreTest {

    /**
     * Runs even when the test fails, so later tests still find the servers up.
     */
    @After
    public void serversBack() {
        StandIns.start();
    }

    @Test
    public void startReachesHomeAndShowsTheNetworkFailureToast() {
        // Stopped before the launch, so the app's very first contact with the data centre already
        // fails.
        StandIns.stop(); // the data centre's port is closed now (started again after the test)
        HomeActivity home = AppStarter.launch();
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof AppHomePage);
        String failed = RuntimeEnvironment.getApplication().getString(R.string.em_network_init_failed);
        AppStarter.waitUntil(() -> ShadowToast.showedToast(failed));
    }

    @Test
    public void tabletWithoutMobileDataStartsWithWifiOffAndTellsOfTheFailure() {
        // a Wi-Fi-only tablet has no mobile network at all; its Wi-Fi is off
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network info at all, the start must cope with a null for TYPE_MOBILE.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        HomeActivity home = AppStarter.launch();
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof AppHomePage);
        String failed = RuntimeEnvironment.getApplication().getString(R.string.em_network_init_failed);
        AppStarter.waitUntil(() -> ShadowToast.showedToast(failed));
    }
}
