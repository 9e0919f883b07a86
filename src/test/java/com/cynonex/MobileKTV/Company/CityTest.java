/*
 * Checks choosing a city and looking up a city under Robolectric against the data centre. One test
 * drives SelectCityPage, reading its result through onResultListener and through the recent city
 * DataHelper stores. Another fills the recent-city list directly. A third calls
 * CityInfo.requestCityInfo on a worker thread through runOffMain.
 */
package com.cynonex.MobileKTV.Company;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Company.data.DataHelper;
import com.cynonex.MobileKTV.Company.page.SelectCityPage;
import com.cynonex.MobileKTV.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Choosing a city (D570, the recent cities in book_database) and the city of a location (D568). */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

    @Test
    public void selectCityListsSectionsAndKeepsTheChoice() {
        HomeActivity home = AppStarter.start();
        List<CityInfo> chosen = new ArrayList<>();
        SelectCityPage.SelectCityPageParam param = new SelectCityPage.SelectCityPageParam(HomeActivity.TabIndex.Discover.ordinal());
        // chosen::add collects what the page reports, so the test can poll for it instead of
        // blocking.
        param.onResultListener = chosen::add;
        SelectCityPage page = AppStarter.open(home, SelectCityPage.class, param);

        ListView list = (ListView) AppStarter.view(page, R.id.city_list);
        // The adapter fills asynchronously, and the test waits until it holds more than five rows.
        AppStarter.waitUntil(() -> list.getAdapter().getCount() > 5);
        // located, hot cities, then one section a pinyin initial (beijing, quanzhou, xiamen)
        assertArrayEquals(new Object[] {"@", "#", "B", "Q", "X"}, ((SectionIndexer) list.getAdapter()).getSections());

        TextView row = null;
        // With convertView null, getView builds each row afresh, so rows off screen are searched
        // too. The loop stops at the first row holding the text. If none holds it, row stays null
        // and the test fails at performClick.
        for (int i = 0; row == null && i < list.getAdapter().getCount(); i++) {
            row = AppStarter.findText(list.getAdapter().getView(i, null, list), "泉州");
        }
        row.performClick();
        AppStarter.waitUntil(() -> !chosen.isEmpty());
        assertEquals("3", chosen.get(0).cityId);
        // The pick is also stored as the most recently visited city.
        assertEquals("泉州", DataHelper.getRecentlyVisitedCity(home).cityName);
    }

    @Test
    public void recentCitiesKeepAtMostFive() {
        HomeActivity home = AppStarter.start();
        // Six adds against a limit of five: the newest lands first and city 1, the oldest, is
        // dropped, so index 4 holds city 2.
        for (int i = 1; i <= 6; i++) {
            CityInfo c = new CityInfo();
            c.cityId = String.valueOf(i);
            c.cityName = "城" + i;
            DataHelper.addRecentlyVisitedCity(home, c);
        }
        List<CityInfo> recent = DataHelper.getRecentlyVisitedCities(home);
        assertEquals(5, recent.size());
        assertEquals("城6", recent.get(0).cityName);
        assertEquals("城2", recent.get(4).cityName);
    }

    @Test
    public void cityOfALocationComesFromTheDataCentre() throws Exception {
        AppStarter.start();
        AMapLocation here = new AMapLocation("gps");
        here.setProvince("福建省");
        here.setCity("厦门市");
        here.setLatitude(24.45);
        here.setLongitude(118.08);
        CityInfo city = runOffMain(() -> CityInfo.requestCityInfo(here));
        assertEquals("1", city.cityId);
        assertTrue(city.bookSupported);

        here.setCity("拉萨市");
        here.setProvince("西藏");
        // A city the data centre does not know yields null rather than an exception.
        assertNull(runOffMain(() -> CityInfo.requestCityInfo(here)));
    }

    /** requestCityInfo waits for the reply, so it runs off the main thread as EvLocationManager calls it. */
    static <T> T runOffMain(java.util.concurrent.Callable<T> call) throws Exception {
        // The FutureTask runs the call on its own thread while waitUntil keeps the main thread
        // going until the call is done. get rethrows any failure of the call wrapped in an
        // ExecutionException.
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(call);
        new Thread(task).start();
        AppStarter.waitUntil(task::isDone);
        return task.get();
    }
}
