/*
 * Exercises the match and talent pages on a HomeActivity: the match list to its detail page, the
 * page's joinmatch call through the phone-number confirm to the match's songs, the talent list,
 * board and a scanned talent code. Page changes are checked by polling AppStarter.top(home) for
 * the expected page class, and web page calls are fed in as JSON through SingScreen.js. The last
 * two tests step the main looper one task at a time so the activity is paused right after the
 * page's first resume. They then check that the WebView still loads its address once the activity
 * resumes.
 */
package com.cynonex.MobileKTV.Match;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.Company.page.SelectCityPage;
import com.cynonex.MobileKTV.Record.RecordPlayPage;
import com.cynonex.MobileKTV.SingScreen;
import com.cynonex.MobileKTV.activity.ActivityUtil;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.Match.MatchOnline.BindedPhoneNumberConfirmPage;
import com.cynonex.MobileKTV.Match.MatchOnline.MatchDetailPage;
import com.cynonex.MobileKTV.Match.MatchOnline.MatchListPage;
import com.cynonex.MobileKTV.Match.MatchOnline.MatchSong.MatchSongPage;
import com.cynonex.MobileKTV.Match.Talent.TalentListPage;
import com.cynonex.MobileKTV.Match.Talent.TalentPage;
import com.cynonex.MobileKTV.Match.Talent.TalentSong.TalentSongPage;
import com.cynonex.MobileKTV.Match.Talent.TalentWebviewPage;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.common.utils.EvAppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandIns;

/** Matches (D700, D622, the page's joinmatch, D702) and talents (D846, the 达人榜's jointalent, a scanned talent code). */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    @Test
    public void joinsAMatchFromTheListAndPicksItsSong() throws Exception {
        // A fresh start, then a logged-in member and a bound box, both of which the join flow
        // below needs.
        HomeActivity home = AppStarter.startAfresh();
        AppStarter.loginAs(home, AppStarter.tab(home), "13800000002", "654321");
        AppStarter.bind(home, StandIns.BIND_CODE_LOOPBACK);

        home.requestCreate(MatchListPage.class, new AppPage.AppPageParam(AppStarter.tab(home)));
        // Gives the list page a second to settle before the test checks whether a city page was
        // pushed over it.
        AppStarter.idle(1000);
        // Without a known city the city page is in front; picking one lets the match list show its
        // rows.
        if (AppStarter.top(home) instanceof SelectCityPage)
            AppStarter.tapText(AppStarter.top(home).onGetMainView(), "厦门"); // no city known yet: the city page asks first
        SingScreen.tapFirstRow(home); // the city's match (D700)
        AppStarter.waitUntil(() -> AppStarter.top(home) instanceof MatchDetailPage);
        // The JSON a match page's script would send to join match 8001.
        SingScreen.js(home, "{\"cmd\":\"joinmatch\",\"data\":{\"matchid\":\"8001\"}}");
        AppStarter.waitUntil(() -> AppStarter.top(home) instanceof BindedPhoneNumberConfirmPage);
        AppStarter.tapText(AppStarter.top(home).onGetMainView(), "=下一步");
        // Waits for both the page and one of its song rows, since the rows arrive after the page
        // opens.
        AppStarter.waitUntil(() -> AppStarter.top(home) instanceof MatchSongPage && AppStarter.findText(AppStarter.top(home).onGetMainView(), "十年") != null);
        // The absence of a song the member could otherwise see shows the list holds only the
        // match's own songs.
        assertNull(AppStarter.findText(AppStarter.top(home).onGetMainView(), "晴天")); // only the match's songs (D702)
    }

    @Test
    public void talentsListBoardAndScannedCode() throws Exception {
        HomeActivity home = AppStarter.startAfresh();
        // Every data source reports a 60000 ms duration with no prepare delay, so the record play
        // page can prepare a player under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppStarter.loginAs(home, AppStarter.tab(home), "13800000002", "654321");
        AppStarter.bind(home, StandIns.BIND_CODE_LOOPBACK);

        AppStarter.open(home, TalentListPage.class, new TalentListPage.TalentListPageParam(AppStarter.tab(home)));
        AppStarter.tapText(AppStarter.top(home).onGetMainView(), "十年");
        AppStarter.waitUntil(() -> AppStarter.top(home) instanceof RecordPlayPage);
        // The record page is closed so the board opens over the talent list.
        AppStarter.top(home).finish();

        TalentWebviewPage.TalentWebviewPageParam board = new TalentWebviewPage.TalentWebviewPageParam(AppStarter.tab(home));
        // The board is opened with the bound box's company code.
        board.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
        home.requestCreate(TalentWebviewPage.class, board);
        AppStarter.waitUntil(() -> AppStarter.top(home) instanceof TalentWebviewPage);
        // jointalent carries an empty data object; the page reached must list the member's songs.
        SingScreen.js(home, "{\"cmd\":\"jointalent\",\"data\":{}}");
        AppStarter.waitUntil(() -> AppStarter.top(home) instanceof TalentSongPage && AppStarter.findText(AppStarter.top(home).onGetMainView(), "十年") != null);

        Intent scanned = new Intent();
        scanned.putExtra(CaptureQrCodeUtil.QRCODE_KEY_URL, "http://127.0.0.1:8100/files/daren.html");
        scanned.putExtra(CaptureQrCodeUtil.QRCODE_KEY_NICK_NAME, "小红");
        // Hands the intent to the same handler a scan result goes through, with the page URL and
        // nickname as extras.
        ActivityUtil.processTalentPage(home, scanned);
        AppStarter.waitUntil(() -> AppStarter.top(home) instanceof TalentPage && AppStarter.findText(AppStarter.top(home).onGetMainView(), "达人主页") != null);
    }

    @Test
    public void talentBoardLeftBeforeItsAddressCameLoadsWhenBack() {
        // A plain start with no login or bind: the board has no address yet and must request it.
        HomeActivity home = AppStarter.start();
        TalentWebviewPage.TalentWebviewPageParam board = new TalentWebviewPage.TalentWebviewPageParam(AppStarter.tab(home));
        board.companyCode = "10001";
        home.requestCreate(TalentWebviewPage.class, board);
        // A 10000 ms deadline so a page that never resumes ends the loop; the cast and lookups
        // below then fail the test.
        long end = System.currentTimeMillis() + 10000;
        // Also waits for user interaction to be enabled, so the pause below falls after the page's
        // first resume has fully run.
        while (!(AppStarter.top(home) instanceof TalentWebviewPage && AppStarter.top(home).isResume() && home.isEnableUserInteraction())
                && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).runOneTask(); // up to the page's first resume, which asks for its address (D622)
        TalentWebviewPage page = (TalentWebviewPage) AppStarter.top(home);
        // The pause goes straight through instrumentation, between the address request and its
        // reply.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home); // the user leaves the app at once
        AppStarter.idle(1000);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home); // and comes back
        // The WebView is looked up after the pause and resume; the page object itself was taken
        // before them.
        WebView web = (WebView) AppStarter.find(page.onGetMainView(), v -> v instanceof WebView).get(0);
        // String.valueOf turns a null last URL into "null", so contains is safe before the first
        // load; code=10001 is the company code set above.
        AppStarter.waitUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("/files/daren.html?code=10001"));
    }

    @Test
    public void matchPageLeftBeforeItsAddressCameLoadsWhenBack() {
        HomeActivity home = AppStarter.start();
        MatchDetailPage.MatchDetailPageParam match = new MatchDetailPage.MatchDetailPageParam(AppStarter.tab(home));
        match.matchId = "8001";
        // The page is created with only a match id.
        home.requestCreate(MatchDetailPage.class, match); // no address known yet: it asks for it (D622)
        long end = System.currentTimeMillis() + 10000;
        // Unlike the board test, this loop waits only for the page to be on top and resumed.
        while (!(AppStarter.top(home) instanceof MatchDetailPage && AppStarter.top(home).isResume()) && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).runOneTask();
        MatchDetailPage page = (MatchDetailPage) AppStarter.top(home);
        // The WebView is taken before the pause; the same view must receive the load after the
        // resume.
        WebView web = (WebView) AppStarter.find(page.onGetMainView(), v -> v instanceof WebView).get(0);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home); // the user leaves the app at once
        AppStarter.idle(1000);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home); // and comes back
        // matchid=8001 is the id given in the page's param.
        AppStarter.waitUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("/files/event1.html?matchid=8001"));
    }
}
