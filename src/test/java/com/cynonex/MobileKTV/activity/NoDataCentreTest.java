package com.cynonex.MobileKTV.activity;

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

    @After
    public void serversBack() {
        StandIns.start();
    }

    @Test
    public void startReachesHomeAndShowsTheNetworkFailureToast() {
        StandIns.stop(); // the data centre's port is closed now (started again after the test)
        HomeActivity home = AppStarter.launch();
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof AppHomePage);
        String failed = RuntimeEnvironment.getApplication().getString(R.string.em_network_init_failed);
        AppStarter.waitUntil(() -> ShadowToast.showedToast(failed));
    }
}
