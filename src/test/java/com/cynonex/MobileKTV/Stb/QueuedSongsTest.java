package com.cynonex.MobileKTV.Stb;

import android.view.View;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.PickSong.SongsKit;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.Selected.SelectedSongPage;
import com.cynonex.MobileKTV.Stb.Selected.StbSungEntryCustomCell;
import com.cynonex.MobileKTV.Stb.Selected.SungSongPage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStbMsg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** The songs queued in the room (E402) with top and delete, the sung songs (E412), and the page when no room is bound. */
@RunWith(RobolectricTestRunner.class)
public class QueuedSongsTest {
    @After
    public void unbind() {
        EvAppState.getInstance().getStbState().clearRoomBindCode();
    }

    @Test
    public void listsTopsAndDeletesQueuedSongsAndShowsSungOnes() throws Exception {
        HomeActivity home = AppStarter.startOnWifi();
        AppStarter.bind(home, StandIns.BIND_CODE_LOOPBACK);
        for (String id : new String[] {"110", "112", "105", "108", "109"})
            EvStbMsg.sendStbCtrlSyncRequest("E400", "40", id);
        String playing = StandIns.boxState().get("current");
        EvStbMsg.sendStbCtrlSyncRequest("E400", "10", "2");          // the playing song ends: it is sung
        String sung = new org.json.JSONObject(StandIns.dcTable("songs").stream()
                .filter(s -> s.contains("\"id\":\"" + playing + "\"")).findFirst().get()).optString("s");

        EvPageBase page = AppStarter.open(home, SelectedSongPage.class, new AppPage.AppPageParam(0));
        View root = AppStarter.root(page);
        AppStarter.cell(root, "光年之外").findViewById(R.id.right_center_imageview).performClick();   // top
        AppStarter.waitUntil(() -> "109".equals(StandIns.boxQueue().get(0)));

        SongsKit.menu(root, "传奇").get(0).performClick();            // the row's menu: delete
        AppStarter.waitUntil(() -> !StandIns.boxQueue().contains("105"));

        AppStarter.find(root, v -> v instanceof StbSungEntryCustomCell).get(0).findViewById(R.id.center_layout).performClick();
        EvPageBase sungPage = AppStarter.front(home, SungSongPage.class);
        AppStarter.waitText(AppStarter.root(sungPage), sung);
    }

    @Test
    public void withoutARoomAsksToBindOne() {
        HomeActivity home = AppStarter.startOnWifi();
        EvPageBase page = AppStarter.open(home, SelectedSongPage.class, new AppPage.AppPageParam(0));
        AppStarter.waitText(AppStarter.root(page), "请先绑定包厢");
    }
}
