/*
 * Exercises a venue's home page and the pages it opens, under Robolectric, against the data centre
 * and the map, location and sharing libraries. Each test opens a venue with openVenue, waits for
 * its name, and then follows one path. The paths cover pictures and offers, a member's follow and
 * feedback, sharing, the guest follow limit, and the map. Tests that set static answers on
 * Platform or LocationManagerProxy reset them in finally, and the @After logout clears the
 * member's sign-in before the next test.
 */
package com.cynonex.MobileKTV.Company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Company.activity.KtvMapViewActivity;
import com.cynonex.MobileKTV.Company.data.DataHelper;
import com.cynonex.MobileKTV.Company.page.KtvDetailsPage;
import com.cynonex.MobileKTV.Company.page.KtvFeedbackPage;
import com.cynonex.MobileKTV.Company.page.KtvHomePage;
import com.cynonex.MobileKTV.Company.page.KtvPicturePage;
import com.cynonex.MobileKTV.Company.page.PreferentialActivityPage;
import com.cynonex.MobileKTV.WebPage.AppWebPageTest;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.common.EvShare.EvShare;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import standin.StandIns;

/** A venue's home page (joined from the older copy) and what opens from it: details, pictures, offers, follow, feedback, share, the map. */
@RunWith(RobolectricTestRunner.class)
public class KtvHomeTest {

    /**
     * Asks the page in front to create the venue page, so this works from the home tab or from
     * another page. It returns the KtvHomePage that front then finds.
     */
    static KtvHomePage openVenue(HomeActivity home, String id) {
        KtvHomePage.KtvHomePageParam param = new KtvHomePage.KtvHomePageParam();
        param.id = id;
        KtvHomePage.requestCreatePage((AppPage) home.getForegroundPage(), param, null);
        return AppStarter.front(home, KtvHomePage.class);
    }

    /** The member state outlives a test in this JVM: the next test starts logged out. */
    @After
    public void logOut() {
        AppStarter.logout();
    }

    @Test
    public void venueHomeShowsDetailsOffersAndPictures() {
        HomeActivity home = AppStarter.start();
        KtvHomePage page = openVenue(home, "1");
        AppStarter.waitText(page.onGetMainView(), "星光KTV(中山店)");
        ViewPager flow = (ViewPager) AppStarter.view(page, R.id.ktv_pic_flow);
        AppStarter.waitUntil(() -> flow.getAdapter().getCount() == 2); // D576

        AppStarter.clickText("下午场五折"); // an offer of D574
        PreferentialActivityPage offer = AppStarter.front(home, PreferentialActivityPage.class);
        // Only the prefix is compared, because the loaded URL continues with further query
        // parameters.
        assertTrue(shadowOf(AppWebPageTest.shownWebView(AppStarter.root(offer))).getLastLoadedUrl()
                .startsWith("http://127.0.0.1:8100/files/offer.html?id=o1&")); // D574's adurl, the offer's page
        // Finishing the offer returns to the venue page, which must be in front again before its
        // views are used.
        offer.finish();
        AppStarter.front(home, KtvHomePage.class);

        AppStarter.view(page, R.id.enter_ktv_details).performClick();
        KtvDetailsPage details = AppStarter.front(home, KtvDetailsPage.class);
        AppStarter.waitText(details.onGetMainView(), "0592-1234567");
        // The first row of the picture grid. Its children appear only once the pictures load.
        ViewGroup row = (ViewGroup) ((ViewGroup) AppStarter.view(details, R.id.gridview)).getChildAt(0);
        AppStarter.waitUntil(() -> row.getChildCount() > 2);
        row.getChildAt(2).performClick(); // the second picture (a padding view comes first)
        KtvPicturePage pictures = AppStarter.front(home, KtvPicturePage.class);
        // The counter reads position over total, so the second of two pictures shows 2/2.
        assertEquals("2/2", ((TextView) AppStarter.view(pictures, R.id.pictur_count)).getText().toString());
        AppStarter.view(pictures, R.id.back).performClick();
        AppStarter.front(home, KtvDetailsPage.class);
        row.getChildAt(1).performClick(); // the first picture
        pictures = AppStarter.front(home, KtvPicturePage.class);
        assertEquals("1/2", ((TextView) AppStarter.view(pictures, R.id.pictur_count)).getText().toString());
        assertEquals("大堂", ((TextView) AppStarter.view(pictures, R.id.picture_info)).getText().toString());
    }

    @Test
    public void memberFollowsAVenueAndSendsFeedback() {
        HomeActivity home = AppStarter.start();
        AppStarter.loginAs(home, HomeActivity.TabIndex.Mykme.ordinal(), "13800000001", "123456");
        KtvHomePage page = openVenue(home, "2");
        AppStarter.waitText(page.onGetMainView(), "欢乐颂KTV");

        AppStarter.view(page, R.id.image_more).performClick();
        AppStarter.clickId(R.id.follow_switch); // D620
        // The follow is confirmed by a row in the follows table naming both venue 2 and member
        // 1001, matched as raw JSON text.
        AppStarter.waitUntil(() -> StandIns.dcTable("follows").stream()
                .anyMatch(f -> f.contains("\"companyid\":\"2\"") && f.contains("\"customerid\":\"1001\"")));

        AppStarter.view(page, R.id.image_more).performClick();
        AppStarter.clickId(R.id.feedback_btn);
        KtvFeedbackPage feedback = AppStarter.front(home, KtvFeedbackPage.class);
        ((EditText) AppStarter.view(feedback, R.id.feedback_edit_text)).setText("音响很好");
        AppStarter.clickText("提交"); // D582
        AppStarter.waitUntil(() -> StandIns.dcTable("feedback").stream()
                .anyMatch(f -> f.contains("音响很好") && f.contains("\"companyid\":\"2\"")));
    }

    @Test
    public void shareAVenue() {
        HomeActivity home = AppStarter.start();
        KtvHomePage page = openVenue(home, "1");
        AppStarter.waitText(page.onGetMainView(), "星光KTV(中山店)");
        // Sets the account the sharing platform reports on sign-in. The finally clears it so later
        // tests see no signed-in account.
        Platform.setSignInAnswer(TencentWeibo.NAME, "t1001", "小明"); // the user signs in at Tencent weibo
        try {
            AppStarter.view(page, R.id.image_more).performClick();
            AppStarter.clickId(R.id.share_btn);
            // The share icons use the weibo type's enum ordinal as their view id.
            AppStarter.clickId(EvShare.EvWeiboType.WEIBO_TYPE_TENCENT.ordinal()); // its icon; D614 gives the text, then it is shared
            // String.valueOf turns a missing toast into the text "null", so the poll keeps waiting
            // instead of throwing.
            AppStarter.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享到腾讯微博成功"));
        } finally {
            Platform.setSignInAnswer(TencentWeibo.NAME, null, null);
        }
    }

    @Test
    public void guestFollowsLocallyAtMostTenVenues() {
        HomeActivity home = AppStarter.start();
        // Logging out makes the follow a guest's, which DataHelper keeps on the device.
        AppStarter.logout();
        KtvHomePage page = openVenue(home, "1");
        AppStarter.waitText(page.onGetMainView(), "星光KTV(中山店)");
        AppStarter.view(page, R.id.image_more).performClick();
        AppStarter.clickId(R.id.follow_switch);
        assertTrue(DataHelper.isFollowedCompany(home, "1"));

        // Nine more venues, 100 to 108, bring the total with venue 1 to ten, and each add
        // succeeds.
        for (int i = 100; i < 109; i++) {
            FollowedCompanyInfo c = new FollowedCompanyInfo();
            c.companyId = String.valueOf(i);
            c.name = "店" + i;
            assertTrue(DataHelper.addFollowedCompany(home, c));
        }
        FollowedCompanyInfo eleventh = new FollowedCompanyInfo();
        eleventh.companyId = "200";
        // An eleventh venue is refused with false, and the list stays at ten.
        assertFalse(DataHelper.addFollowedCompany(home, eleventh));
        assertEquals(10, DataHelper.getFollowedCompanies(home).size());
    }

    @Test
    public void mapShowsTheVenueAndSearchesARoute() {
        HomeActivity home = AppStarter.start();
        KtvHomePage page = openVenue(home, "1");
        AppStarter.waitText(page.onGetMainView(), "星光KTV(中山店)");
        AppStarter.view(page, R.id.map_address).performClick();
        // Tapping the address starts the map activity for a result. The test builds that activity
        // itself from the captured intent.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(KtvMapViewActivity.class.getName(), intent.getComponent().getClassName());

        AMapLocation here = new AMapLocation("lbs");
        here.setLatitude(24.40);
        here.setLongitude(118.00);
        // This fixed location is the place LocationManagerProxy gives the map activity, and the
        // finally clears it afterwards.
        LocationManagerProxy.setLocation(here);
        try {
            KtvMapViewActivity map = Robolectric.buildActivity(KtvMapViewActivity.class, intent).setup().get();
            AMap amap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_view)).getMap();
            List<Marker> markers = amap.getMapScreenMarkers();
            // A single marker, the venue's, is placed at its latitude.
            assertEquals(1, markers.size());
            assertEquals(24.4555, markers.get(0).getPosition().latitude, 1e-6);

            map.findViewById(R.id.path).performClick(); // no map app installed: the app's own route search
            // The route search adds a second marker, and index 0 must then sit at the set
            // location's latitude, 24.40.
            AppStarter.waitUntil(() -> amap.getMapScreenMarkers().size() == 2
                    && amap.getMapScreenMarkers().get(0).getPosition().latitude == 24.40);
        } finally {
            LocationManagerProxy.setLocation(null);
        }
    }
}
