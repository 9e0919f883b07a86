package com.cynonex.MobileKTV.Match;

import static org.junit.Assert.assertNull;

import android.content.Intent;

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
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandIns;

/** Matches (D700, D622, the page's joinmatch, D702) and talents (D846, the 达人榜's jointalent, a scanned talent code). */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    @Test
    public void joinsAMatchFromTheListAndPicksItsSong() throws Exception {
        HomeActivity home = SingScreen.start();
        SingScreen.login(home);
        SingScreen.bind(home, StandIns.BIND_CODE_LOOPBACK);

        home.requestCreate(MatchListPage.class, new AppPage.AppPageParam(SingScreen.tab(home)));
        AppStarter.idle(1000);
        if (SingScreen.top(home) instanceof SelectCityPage)
            SingScreen.tap(home, "厦门"); // no city known yet: the city page asks first
        SingScreen.tapFirstRow(home); // the city's match (D700)
        AppStarter.waitUntil(() -> SingScreen.top(home) instanceof MatchDetailPage);
        SingScreen.js(home, "{\"cmd\":\"joinmatch\",\"data\":{\"matchid\":\"8001\"}}");
        AppStarter.waitUntil(() -> SingScreen.top(home) instanceof BindedPhoneNumberConfirmPage);
        SingScreen.tap(home, "=下一步");
        AppStarter.waitUntil(() -> SingScreen.top(home) instanceof MatchSongPage && SingScreen.text(home, "十年") != null);
        assertNull(SingScreen.text(home, "晴天")); // only the match's songs (D702)
    }

    @Test
    public void talentsListBoardAndScannedCode() throws Exception {
        HomeActivity home = SingScreen.start();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        SingScreen.login(home);
        SingScreen.bind(home, StandIns.BIND_CODE_LOOPBACK);

        home.requestCreate(TalentListPage.class, new TalentListPage.TalentListPageParam(SingScreen.tab(home)));
        SingScreen.tap(home, "十年");
        AppStarter.waitUntil(() -> SingScreen.top(home) instanceof RecordPlayPage);
        SingScreen.top(home).finish();

        TalentWebviewPage.TalentWebviewPageParam board = new TalentWebviewPage.TalentWebviewPageParam(SingScreen.tab(home));
        board.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
        home.requestCreate(TalentWebviewPage.class, board);
        AppStarter.waitUntil(() -> SingScreen.top(home) instanceof TalentWebviewPage);
        SingScreen.js(home, "{\"cmd\":\"jointalent\",\"data\":{}}");
        AppStarter.waitUntil(() -> SingScreen.top(home) instanceof TalentSongPage && SingScreen.text(home, "十年") != null);

        Intent scanned = new Intent();
        scanned.putExtra(CaptureQrCodeUtil.QRCODE_KEY_URL, "http://127.0.0.1:8100/files/daren.html");
        scanned.putExtra(CaptureQrCodeUtil.QRCODE_KEY_NICK_NAME, "小红");
        ActivityUtil.processTalentPage(home, scanned);
        AppStarter.waitUntil(() -> SingScreen.top(home) instanceof TalentPage && SingScreen.text(home, "达人主页") != null);
    }
}
