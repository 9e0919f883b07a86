/*
 * Tests the queued-songs page with a room bound by StandIns.BIND_CODE_LOOPBACK. Songs are queued
 * and ended through EvStbMsg E400 requests, and each check reads back what StandIns reports
 * through boxQueue, boxState and dcTable. Each test starts the app afresh on Wi-Fi; the @After
 * method then drains the room and clears the bind code, so the next test sees an empty queue and
 * no room. The counter test idles for 61 seconds to reach the next periodic sync.
 */
package com.cynonex.MobileKTV.Stb;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.PickSong.SongsKit;
import com.cynonex.MobileKTV.PickSong.CustomTitleSubView;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Share.SungSharePage;
import com.cynonex.MobileKTV.Stb.Selected.SelectedSongPage;
import com.cynonex.MobileKTV.Stb.Selected.StbSungEntryCustomCell;
import com.cynonex.MobileKTV.Stb.Selected.SungSongPage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStbMsg;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The songs queued in the room (E402) with top and delete, the sung songs (E412), and the page when no room is bound. */
@RunWith(RobolectricTestRunner.class)
public class QueuedSongsTest {
    @After
    public void unbind() {
        // Each E400 10 2 request ends the current song; the loop repeats while a room is bound and
        // something is playing, capped at 30 rounds so a box that never empties cannot hang the
        // teardown.
        for (int i = 0; i < 30 && EvAppState.getInstance().getStbState().isBindRoom() && !StandIns.boxState().get("current").isEmpty(); i++)
            EvStbMsg.sendStbCtrlSyncRequest("E400", "10", "2");       // the room is left empty for the next test
        // Cleared unconditionally, also when no room was bound, as in withoutARoomAsksToBindOne.
        EvAppState.getInstance().getStbState().clearRoomBindCode();
    }

    @Test
    public void listsTopsAndDeletesQueuedSongsAndShowsSungOnes() throws Exception {
        HomeActivity home = AppStarter.startOnWifi();
        AppStarter.bind(home, StandIns.BIND_CODE_LOOPBACK);
        // E400 with 40 and a song id queues that song; five ids are queued in this order.
        for (String id : new String[] {"110", "112", "105", "108", "109"})
            EvStbMsg.sendStbCtrlSyncRequest("E400", "40", id);
        // Captured before the E400 10 2 request below ends this song, so its id is still known
        // after the box moves on.
        String playing = StandIns.boxState().get("current");
        EvStbMsg.sendStbCtrlSyncRequest("E400", "10", "2");          // the playing song ends: it is sung
        // The songs row holding this id is parsed as JSON and its s field is read; that text is
        // awaited later on the sung-songs page. get() throws NoSuchElementException if no row
        // matches.
        String sung = new org.json.JSONObject(StandIns.dcTable("songs").stream()
                .filter(s -> s.contains("\"id\":\"" + playing + "\"")).findFirst().get()).optString("s");

        EvPageBase page = AppStarter.open(home, SelectedSongPage.class, new AppPage.AppPageParam(0));
        View root = AppStarter.root(page);
        AppStarter.waitText(root, "(在播)海阔天空");                   // E402 starts with the playing song
        // The check below expects this song's id, 109, at the head of boxQueue once the top button
        // is pressed.
        AppStarter.cell(root, "光年之外").findViewById(R.id.right_center_imageview).performClick();   // top
        AppStarter.waitUntil(() -> "109".equals(StandIns.boxQueue().get(0)));

        SongsKit.menu(root, "传奇").get(0).performClick();            // the row's menu: delete
        // The delete is checked on the box side, by id 105 leaving the queue, not on the page's
        // list.
        AppStarter.waitUntil(() -> !StandIns.boxQueue().contains("105"));

        // The first StbSungEntryCustomCell is the way into the sung songs; its center_layout takes
        // the tap and SungSongPage must come to the front.
        AppStarter.find(root, v -> v instanceof StbSungEntryCustomCell).get(0).findViewById(R.id.center_layout).performClick();
        EvPageBase sungPage = AppStarter.front(home, SungSongPage.class);
        AppStarter.waitText(AppStarter.root(sungPage), sung);
    }

    @Test
    public void savesAndSharesASungRecording() {
        HomeActivity home = AppStarter.startOnWifi();
        AppStarter.bind(home, StandIns.BIND_CODE_LOOPBACK);
        // Song 113 is queued and then ended at once, so it is the one that lands among the sung
        // songs.
        EvStbMsg.sendStbCtrlSyncRequest("E400", "40", "113");
        EvStbMsg.sendStbCtrlSyncRequest("E400", "10", "2");          // 光辉岁月 is sung, recorded by the box
        View root = AppStarter.root(AppStarter.open(home, SelectedSongPage.class, new AppPage.AppPageParam(0)));
        AppStarter.find(root, v -> v instanceof StbSungEntryCustomCell).get(0).findViewById(R.id.center_layout).performClick();
        root = AppStarter.root(AppStarter.front(home, SungSongPage.class));
        // The first ListView under the page root is taken as the sung list.
        ListView sungList = (ListView) AppStarter.find(root, v -> v instanceof ListView).get(0);
        AppStarter.waitUntil(() -> {                                  // the song just sung is the last row: scroll down to it
            // setSelection runs inside the wait, so each round scrolls to whatever row is last at
            // that moment while rows are still arriving.
            sungList.setSelection(sungList.getCount() - 1);
            return AppStarter.findText(sungList, "光辉岁月") != null;
        });

        AppStarter.cell(root, "光辉岁月").findViewById(R.id.right_center_imageview).performClick();   // save: login first
        AppStarter.typeLogin(AppStarter.front(home, UserLoginPage.class).onGetMainView(), "13800000001", "123456");
        AppStarter.waitUntil(AppStarter::loggedIn);
        // Read only after loggedIn is true, so the id matched in the records table is the
        // logged-in customer's.
        String me = EvAppState.getInstance().getCustomerState().getCustomID();
        AppStarter.waitUntil(() -> StandIns.dcTable("records").stream().anyMatch(r -> r.contains("光辉岁月") && r.contains("\"customerid\":\"" + me + "\"")));
        AppStarter.waitUntil(() -> "已保存到我的作品".equals(ShadowToast.getTextOfLatestToast()));

        Platform.setSignInAnswer(TencentWeibo.NAME, "77001", "腾讯歌手");   // the user signs in at the weibo
        SongsKit.menu(root, "光辉岁月").get(1).performClick();       // share: pick the weibo, then publish
        // The platform's label is found by its text; the first child of its parent is the view
        // that gets the tap.
        View tencent = AppStarter.findText("=腾讯微博");
        ((ViewGroup) tencent.getParent()).getChildAt(0).performClick();
        AppStarter.front(home, SungSharePage.class);
        AppStarter.waitUntil(() -> AppStarter.findText(AppStarter.top(home).onGetMainView(), "快来听听我唱的《光辉岁月》") != null);   // the text to share (D538)
        AppStarter.idle(1000);                                        // its loading hint goes
        AppStarter.tapText(AppStarter.top(home).onGetMainView(), "=发布");
        AppStarter.waitUntil(() -> "分享到腾讯微博成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theCounterFollowsTheBoxQueue() {
        HomeActivity home = AppStarter.startOnWifi();
        AppStarter.bind(home, StandIns.BIND_CODE_LOOPBACK);            // the bind starts StbSyncUtil's timer
        // The up text view of the first CustomTitleSubView in the window is the counter under
        // test.
        TextView counter = ((CustomTitleSubView) AppStarter.find(home.getWindow().getDecorView(), v -> v instanceof CustomTitleSubView).get(0)).getUpTextView();
        // The first wait matches the count already in the room right after binding, before the new
        // orders.
        AppStarter.waitUntil(() -> roomCount().equals(counter.getText().toString()));
        EvStbMsg.sendStbCtrlSyncRequest("E400", "40", "106");         // another phone orders two songs
        EvStbMsg.sendStbCtrlSyncRequest("E400", "40", "107");
        // Taken after both orders, so the expected value already includes them.
        String count = roomCount();
        AppStarter.idle(61000);                                       // the next sync (E424)
        AppStarter.waitUntil(() -> count.equals(counter.getText().toString()));
    }

    /** The songs in the room: the playing one and the queue. */
    private static String roomCount() {
        // With two queued songs and a non-empty current, this gives 2 + 1 = "3"; an empty current
        // adds nothing.
        return String.valueOf(StandIns.boxQueue().size() + (StandIns.boxState().get("current").isEmpty() ? 0 : 1));
    }

    @Test
    public void withoutARoomAsksToBindOne() {
        HomeActivity home = AppStarter.startOnWifi();
        EvPageBase page = AppStarter.open(home, SelectedSongPage.class, new AppPage.AppPageParam(0));
        // No bind happens in this test, so the page must show its bind prompt.
        AppStarter.waitText(AppStarter.root(page), "请先绑定包厢");
    }
}
