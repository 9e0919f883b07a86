/*
 * Checks city location end to end. A fixed AMap position in Xiamen is set before the app starts.
 * The KTV prompt shown at start is declined, which should lead to the KTV home page. LocateCity is
 * then called directly to check the city the data centre returned. The position set here stays in
 * effect after the test, so noPlace clears it and a later test starts with no location.
 */
package com.cynonex.MobileKTV.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.Company.CityInfo;
import com.cynonex.MobileKTV.Company.page.KtvHomePage;
import com.cynonex.MobileKTV.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/** Locating the city: the AMap position, then the data centre's city for it (D568) and the KTV there (D608). */
@RunWith(RobolectricTestRunner.class)
public class EvLocationManagerTest {

    @After
    public void noPlace() {
        LocationManagerProxy.setLocation(null);
    }

    @Test
    public void locatesTheCityThroughTheDataCentreAndOffersTheKtvThere() {
        AMapLocation here = new AMapLocation("lbs");
        here.setLatitude(24.48);
        here.setLongitude(118.09);
        here.setProvince("福建省");
        here.setCity("厦门市");
        LocationManagerProxy.setLocation(here);
        HomeActivity home = AppStarter.start();
        // located at start: the nearest KTV of the city (D608) is offered
        AppStarter.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("我猜你是在 【欢乐颂KTV】", ((ShadowAlertDialog) Shadow.extract(prompt)).getMessage().toString());
        // Pressing the negative button is expected to open the KTV home page, which the next wait
        // checks.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof KtvHomePage);

        // The listener writes into this array whenever onFinish runs. Slot 0 stays null until
        // then, which is what the wait below polls, and slot 1 receives the CityInfo.
        final Object[] result = new Object[2];
        EvLocationManager.getInstance().LocateCity(new EvLocationManager.IOnLocationFinishListener() {
            @Override
            public void onFinish(boolean isSuccess, CityInfo cityInfo) {
                result[0] = isSuccess;
                result[1] = cityInfo;
            }
        });
        AppStarter.waitUntil(() -> result[0] != null);
        assertTrue((Boolean) result[0]);
        assertEquals("1", ((CityInfo) result[1]).cityId);
        // The located city is also kept on the manager itself, so getLocationCityInfo reports the
        // same id 1 after the callback.
        assertEquals("1", EvLocationManager.getInstance().getLocationCityInfo().cityId);
    }
}
