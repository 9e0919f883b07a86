package com.cynonex.MobileKTV.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.Company.CityInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Locating the city: the AMap position, then the data centre's city for it (D568). */
@RunWith(RobolectricTestRunner.class)
public class EvLocationManagerTest {

    @After
    public void noPlace() {
        LocationManagerProxy.setLocation(null);
    }

    @Test
    public void locatesTheCityThroughTheDataCentre() {
        AMapLocation here = new AMapLocation("lbs");
        here.setLatitude(24.48);
        here.setLongitude(118.09);
        here.setProvince("福建省");
        here.setCity("厦门市");
        LocationManagerProxy.setLocation(here);
        AppStarter.start();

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
        assertEquals("1", EvLocationManager.getInstance().getLocationCityInfo().cityId);
    }
}
