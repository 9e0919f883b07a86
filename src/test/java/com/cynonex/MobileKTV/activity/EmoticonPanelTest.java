/*
 * Logs in, binds a room by typed code, then opens the remote from the home activity's button and
 * builds it from the recorded intent. An emoticon from the bundled pack is tapped and its image
 * path checked in StandIns.boxState under magicface; the second pack is then bought on its detail
 * page, downloaded, and one of its emoticons sent the same way. The @After method clears the bind
 * status and logs out, so later tests start unbound.
 */
package com.cynonex.MobileKTV.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.RoomScreens;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.emoticon.EmoticonManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/** The remote's emoticon panel: the room's packs (P300) as tabs, a tapped emoticon goes to the box (E434). */
@RunWith(RobolectricTestRunner.class)
public class EmoticonPanelTest {

    @After
    public void unbind() {
        KTVTool.clearBindStatus();
        KTVTool.loginOut(RuntimeEnvironment.getApplication());
    }

    @Test
    public void panelSendsEmoticonsAndTakesInAPackBoughtFromIt() {
        HomeActivity home = AppStarter.start();
        RoomScreens.logIn(new Intent(home, UserLoginActivity.class), "13800000001", "123456");
        RoomScreens.bindByTypedCode(home, StandIns.BIND_CODE);
        home.findViewById(R.id.remote_control_btn).performClick();
        // Robolectric records the started intent instead of opening the activity, so the remote is
        // built from it and taken through setup to the resumed state.
        RemoteControlActivity remote = Robolectric.buildActivity(RemoteControlActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        ViewGroup tabs = remote.findViewById(R.id.horizontal_listview);
        AppStarter.waitUntil(() -> tabs.getChildCount() == 2); // the free default pack and the 100-coin one
        AppStarter.clickText("=鼓掌"); // from the pack bundled with the app
        // magicface holds the image path of the last emoticon the box received.
        AppStarter.waitUntil(() -> "classic/clap.png".equals(StandIns.boxState().get("magicface")));

        // the 100-coin pack shows its preview; bought on its page and downloaded, its emoticons join the panel
        tabs.getChildAt(1).performClick();
        AppStarter.clickText("=详情");
        // Same pattern: the detail page is built from the intent the remote recorded.
        ActivityController<MagicBrowDetailActivity> page = Robolectric.buildActivity(MagicBrowDetailActivity.class,
                shadowOf(remote).getNextStartedActivity()).setup();
        TextView buy = page.get().findViewById(R.id.buy_btn);
        AppStarter.waitUntil(() -> "购买".contentEquals(buy.getText()));
        buy.performClick();
        AppStarter.clickText("=确定");
        // The download is awaited through EmoticonManager's state for package 2.
        AppStarter.waitUntil(() -> EmoticonManager.getInstance().getEmoticonPackageState("2") == EmoticonManager.STATE_COMPLETE);
        // The detail page is taken through its remaining lifecycle before the next tap, which then
        // goes to the remote's panel.
        page.pause().stop().destroy();
        AppStarter.clickText("=烟花");
        AppStarter.waitUntil(() -> "lux/1.png".equals(StandIns.boxState().get("magicface")));
    }
}
