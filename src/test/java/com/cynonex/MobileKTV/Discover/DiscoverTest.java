package com.cynonex.MobileKTV.Discover;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.loopviewpager.LoopViewPager;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Company.CityInfo;
import com.cynonex.MobileKTV.Company.data.DataHelper;
import com.cynonex.MobileKTV.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Discover tab for the chosen city: ads in the loop pager (D634), activities (D700), talents (D846). */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @Test
    public void discoverShowsTheCitysAdsActivitiesAndTalents() {
        HomeActivity home = AppStarter.start();
        CityInfo xiamen = new CityInfo();
        xiamen.cityId = "1";
        xiamen.cityName = "厦门";
        DataHelper.addRecentlyVisitedCity(home, xiamen); // chosen before on the city page
        // Opened after the city is stored, because the page takes its city from the recent cities,
        // here Xiamen with id 1.
        DiscoverPage discover = AppStarter.open(home, DiscoverPage.class, new AppPage.AppPageParam(HomeActivity.TabIndex.Discover.ordinal()));
        AppStarter.waitText(AppStarter.view(discover, R.id.activity_gridview), "进行中"); // the city's activity, D700
        AppStarter.waitText(AppStarter.view(discover, R.id.daren_gridview), "小红"); // the city's talent, D846
        LoopViewPager ads = (LoopViewPager) AppStarter.view(discover, R.id.view_pager);
        // The adapter stays null until the ads arrive, so it is checked before it is counted.
        AppStarter.waitUntil(() -> ads.getAdapter() != null && ads.getAdapter().getCount() >= 2);
    }
}
