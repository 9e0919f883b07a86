/*
 * Tests of the app's start and of HomeActivity's bottom tabs. SplashActivity is built with
 * Robolectric twice: the first run shows a three-page intro, and a later start goes on to
 * HomeActivity without it. Other tests start the home with AppStarter, find the KTVAppBottomView
 * by searching the decor view, and address tabs by their TabIndex ordinal to check labels, root
 * pages, retaps, tab removal and the menu's exit.
 */
package com.cynonex.MobileKTV.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.view.widget.EvHorizontalPager;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.Discover.DiscoverPage;
import com.cynonex.MobileKTV.Home.AppHomePage;
import com.cynonex.MobileKTV.MyKme.KmeHome.MyHomePage;
import com.cynonex.MobileKTV.Setting.SettingsPage;
import com.cynonex.MobileKTV.WebPage.CompanyListWebPage;
import com.cynonex.MobileKTV.view.KTVAppBottomView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start (first-run pages, network check, home screen) and the bottom tabs of HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * Depth-first search returning the first KTVAppBottomView in child order, the view itself
     * first, or null when there is none.
     */
    static KTVAppBottomView bottomView(View v) {
        if (v instanceof KTVAppBottomView) {
            return (KTVAppBottomView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                KTVAppBottomView b = bottomView(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Takes the first child of the content view's first child; when that first child is not a
     * ViewGroup the result is null, which the instanceof checks treat as no intro.
     */
    private static View introPager(SplashActivity splash) {
        View content = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        return content instanceof ViewGroup ? ((ViewGroup) content).getChildAt(0) : null;
    }

    @Test
    public void firstRunShowsIntroOnceThenHomeWithTabs() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(introPager(first) instanceof EvHorizontalPager);
        assertEquals(3, ((EvHorizontalPager) introPager(first)).getPageCount());

        HomeActivity home = AppStarter.start();
        assertTrue(home.getForegroundPage() instanceof AppHomePage);
        KTVAppBottomView bar = bottomView(home.getWindow().getDecorView());
        assertEquals(HomeActivity.TabIndex.PickSong.ordinal(), bar.getCheckedTabIndex());
        for (HomeActivity.TabIndex t : new HomeActivity.TabIndex[] {HomeActivity.TabIndex.PickSong,
                HomeActivity.TabIndex.Company, HomeActivity.TabIndex.Discover, HomeActivity.TabIndex.Mykme}) {
            assertTrue(t.name(), bar.getTabView(t.ordinal()).isShown());
        }
        assertNull(bar.getTabView(HomeActivity.TabIndex.CustomActivityTab.ordinal()));

        // the next start goes to the network check without the intro
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(introPager(again) instanceof EvHorizontalPager);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
        // afterwards.
        AppStarter.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachTabOpensItsRootAndRetapClosesPagesAbove() {
        HomeActivity home = AppStarter.start();
        KTVAppBottomView bar = bottomView(home.getWindow().getDecorView());
        // Each row holds a tab, its root page class and its label; PickSong comes last, so that
        // tab is the one checked when the Settings steps below run.
        Object[][] roots = {{HomeActivity.TabIndex.Company, CompanyListWebPage.class, "商家"},
                {HomeActivity.TabIndex.Discover, DiscoverPage.class, "发现"}, {HomeActivity.TabIndex.Mykme, MyHomePage.class, "我的"},
                {HomeActivity.TabIndex.PickSong, AppHomePage.class, "点歌"}};
        for (Object[] r : roots) {
            int tab = ((HomeActivity.TabIndex) r[0]).ordinal();
            // each tab carries its word
            assertEquals(r[2], ((TextView) bar.getTabView(tab)).getText().toString());
            bar.getTabView(tab).performClick();
            // the tab's root page (the Company root may open the city choice above itself on a first run)
            AppStarter.waitUntil(() -> home.findPageOfTabIndex(tab) >= 0
                    && ((Class<?>) r[1]).isInstance(home.getPage(home.findPageOfTabIndex(tab))));
            assertEquals(tab, bar.getCheckedTabIndex());
        }

        int pick = HomeActivity.TabIndex.PickSong.ordinal();
        home.requestCreate(SettingsPage.class, new EvPage.EvPageParam(pick));
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof SettingsPage);
        bar.getTabView(pick).performClick();
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof AppHomePage);
        // The search starts one past the PickSong root; a negative result means no page of that
        // tab is left above the root, so the retap closed SettingsPage.
        assertTrue(home.findPageOfTabIndex(pick, home.findPageOfTabIndex(pick) + 1) < 0);
    }

    @Test
    public void aTabRemovedBeforeTheCheckedOneLeavesItChecked() {
        HomeActivity home = AppStarter.start();
        KTVAppBottomView bar = bottomView(home.getWindow().getDecorView());
        int mine = HomeActivity.TabIndex.Mykme.ordinal();
        bar.getTabView(mine).performClick();
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof MyHomePage);
        // Before removal the hidden tab's index is lower than Mykme's; the checked index must
        // still read as Mykme's ordinal afterwards.
        bar.removeTab(HomeActivity.TabIndex.CustomActivityTab.ordinal()); // the hidden tab, placed before it
        assertEquals(mine, bar.getCheckedTabIndex());
    }

    @Test
    public void menuKeyOffersExitWhichClosesTheApp() {
        HomeActivity home = AppStarter.start();
        // A down and an up event together make one full key press.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        AppStarter.waitUntil(() -> AppStarter.findText("=退出") != null);
        AppStarter.findText("=退出").performClick();
        // The idle gives the exit time to run before isFinishing is read.
        AppStarter.idle(500);
        assertTrue(home.isFinishing());
    }
}
