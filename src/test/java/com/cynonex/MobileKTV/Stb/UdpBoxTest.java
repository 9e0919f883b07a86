/*
 * Binds a box through StandIns.BIND_CODE_UDP and talks to it over UDPService, whose binding is
 * supplied by Robolectric. Four songs are ordered one after another through StbSongOptOperation,
 * each waiting for its finish callback, before the queued page is opened and its top and delete
 * actions are checked against StandIns.boxQueue and the page's rows. The @After method clears the
 * room bind code.
 */
package com.cynonex.MobileKTV.Stb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.View;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.PickSong.SongsKit;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.Selected.SelectedSongPage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.common.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;
import com.cynonex.common.mstb.service.UDPService;
import com.cynonex.common.utils.EvAppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import standin.StandIns;

/** A box that speaks UDP (bind code net type 1): the app registers over UDPService, orders songs, and the queued page lists the room's queue, tops and deletes. */
@RunWith(RobolectricTestRunner.class)
public class UdpBoxTest {
    @After
    public void unbind() {
        EvAppState.getInstance().getStbState().clearRoomBindCode();
    }

    @Test
    public void queuedPageShowsTheUdpBoxsQueue() {
        HomeActivity home = AppStarter.start();
        // the system binds the app's UDPService as a phone does: created when bound, then connected
        ServiceController<UDPService> service = Robolectric.buildService(UDPService.class);
        // bindService for UDPService then hands out this LocalBinder; creation is deferred into
        // getService, so the service's onCreate runs when the app first asks for the service, not
        // when the controller is built.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UDPService.class), service.get().new LocalBinder() {
                    @Override
                    public UDPService getService() {
                        service.create();
                        return super.getService();
                    }
                });
        AppStarter.pickBox(home, StandIns.BIND_CODE_UDP);
        // order blocks until each request finishes, so the box receives the songs in exactly this
        // order.
        for (String id : new String[] {"110", "109", "105", "108"})
            order(id);
        AppStarter.waitUntil(() -> StandIns.boxQueue().contains("108"));
        // Once the last order is queued, the first song ordered, 110, is expected to be playing
        // rather than in the queue.
        assertEquals("110", StandIns.boxState().get("current"));

        EvPageBase page = AppStarter.open(home, SelectedSongPage.class, new AppPage.AppPageParam(0));
        View root = AppStarter.root(page);
        AppStarter.waitText(root, "十年");
        AppStarter.waitText(root, "光年之外");

        AppStarter.cell(root, "泡沫").findViewById(R.id.right_center_imageview).performClick();   // top
        AppStarter.waitUntil(() -> "108".equals(StandIns.boxQueue().get(0)));
        // The page must follow the box: the topped row's top button leaves the VISIBLE state.
        AppStarter.waitUntil(() -> AppStarter.cell(root, "泡沫").findViewById(R.id.right_center_imageview).getVisibility() != View.VISIBLE);
        List<View> menu = SongsKit.menu(root, "传奇");                 // the row's menu: delete is last
        menu.get(menu.size() - 1).performClick();
        // Both sides must drop the song: id 105 leaves boxQueue and its title is gone from the
        // page root.
        AppStarter.waitUntil(() -> !StandIns.boxQueue().contains("105") && AppStarter.findText(root, "传奇") == null);
    }

    /** What a song list's order button does: StbSongOptOperation, here the UDP one. */
    private void order(String id) {
        StbSongOptOperation.StbSongOptOperationParam p = new StbSongOptOperation.StbSongOptOperationParam();
        p.type = StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Add;
        p.ctrlValue = id;
        // A one-element array lets the lambda set the flag, since captured locals must be
        // effectively final.
        boolean[] done = {false};
        EvOperation.EvOperationObserver o = new EvOperation.EvOperationObserver();
        o.setOwner(this);
        o.onFinishListener = d -> done[0] = true;
        StbSongOptOperation.getInstance().start(p, o);
        // Blocks until onFinishListener fires, whatever result it is given.
        AppStarter.waitUntil(() -> done[0]);
    }
}
