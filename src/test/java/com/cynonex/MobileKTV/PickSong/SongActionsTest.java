package com.cynonex.MobileKTV.PickSong;

import static com.cynonex.MobileKTV.AppStarter.*;
import static com.cynonex.MobileKTV.PickSong.SongsKit.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.PickSong.Private.PrivateSongPage;
import com.cynonex.MobileKTV.PickSong.Singer.SingerSong.SingerSongPage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStbMsg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import standin.StandIns;

/** A song's actions on a list (CommonSongPage): order on the box, top, collect (login first), history. */
@RunWith(RobolectricTestRunner.class)
public class SongActionsTest {
    /**
     * The control requests go out before the bind code is cleared, while the room is still bound.
     */
    @After
    public void unbind() {
        // Sends one request for each id the tests may have queued, whether or not that song is
        // still in the queue.
        for (String id : new String[] {"101", "102", "103"})     // leave the room's queue as it was
            EvStbMsg.sendStbCtrlSyncRequest("E400", "42", id);
        EvAppState.getInstance().getStbState().clearRoomBindCode();
    }

    /**
     * Title and singer name share one string, and the page opens on tab index 0.
     */
    static SingerSongPage jayChouSongs(HomeActivity home) {
        CommonSongPage.CommonSongPageParam param = new CommonSongPage.CommonSongPageParam(0);
        param.title = param.singerName = "周杰伦";
        param.singerId = "1";
        return open(home, SingerSongPage.class, param);
    }

    /**
     * The 300 ms idle lets each order request run before the next tap, so the orders reach the box
     * in the order they were tapped.
     */
    static void order(View root, String song) {
        cell(root, song).findViewById(R.id.right_center_imageview).performClick();
        AppStarter.idle(300);
    }

    static List<String> queue() {
        AppStarter.idle(300);
        return StandIns.boxQueue();
    }

    /** Logs in on the login page the app has just opened (member 13800000001), unless a member is logged in already. */
    static void logInOnLoginPage(HomeActivity home) {
        // The check lets callers use this step whether or not the app asked for a login, and the
        // wait holds until the member is logged in and the login page has gone.
        if (!loggedIn()) {
            typeLogin(front(home, UserLoginPage.class).onGetMainView(), "13800000001", "123456");
            waitUntil(() -> loggedIn() && !(home.getForegroundPage() instanceof UserLoginPage));
            idle(1000);
        }
    }

    @Test
    public void ordersTopsCollectsAndKeepsTheHistory() {
        HomeActivity home = startOnWifi();
        bind(home, StandIns.BIND_CODE_LOOPBACK);
        View root = root(jayChouSongs(home));
        order(root, "晴天");                               // plays at once on an idle box
        order(root, "七里香");
        order(root, "稻香");
        // The first song plays at once, so it may be missing from the queue; only the two later
        // ids are waited for.
        AppStarter.waitUntil(() -> queue().containsAll(List.of("103", "102")));
        // The last ordered song sits behind the one before it: a queue of [103, 102] gives 1,
        // which the assert below requires to be above 0.
        int before = queue().indexOf("102");

        // The first menu button tops the song.
        menu(root, "稻香").get(0).performClick();          // the row's menu: top, collect
        AppStarter.waitUntil(() -> queue().indexOf("102") == 0);
        assertTrue(before > 0);

        // The second menu button collects the song.
        menu(root, "七里香").get(1).performClick();
        logInOnLoginPage(home);                            // collecting asks for the login first
        AppStarter.waitUntil(() -> StandIns.dcTable("favourites").toString().contains("103"));

        CommonSongPage.CommonSongPageParam mp = new CommonSongPage.CommonSongPageParam(0);
        mp.collectionTypeID = "0";                         // as the home's collection entry opens it
        mp.title = "收藏";
        PrivateSongPage mine = open(home, PrivateSongPage.class, mp);
        waitText(root(mine), "七里香");                   // the collection (D312)
        mine.finish();
        AppStarter.idle(500);
        OrderedHistoryPage.OrderedHistoryPageParam hp = new OrderedHistoryPage.OrderedHistoryPageParam(0);
        waitText(root(open(home, OrderedHistoryPage.class, hp)), "稻香");   // the local order history
    }

    @Test
    public void aSongAlreadyOrderedCountsAsOrdered() {
        HomeActivity home = startOnWifi();
        bind(home, StandIns.BIND_CODE_LOOPBACK);
        View root = root(jayChouSongs(home));
        order(root, "晴天");
        order(root, "七里香");
        AppStarter.waitUntil(() -> queue().contains("103"));
        // Clears earlier toasts so that only a toast from the repeated order would count.
        ShadowToast.reset();
        order(root, "七里香");                              // the box answers 118: already ordered
        AppStarter.idle(1000);
        assertNull(ShadowToast.getLatestToast());          // no failure shown
        // The repeated order must not add a second copy of the song.
        assertEquals(1, Collections.frequency(queue(), "103"));
    }
}
