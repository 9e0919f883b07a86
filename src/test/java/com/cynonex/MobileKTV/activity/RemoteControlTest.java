/*
 * Logs in, binds by typed code and opens RemoteControlActivity from the home button; each control
 * is then checked by a change it makes in StandIns.boxState. The remote's more and send-text
 * buttons start CtrlActivity and StbSendTextActivity, each built by Robolectric from the recorded
 * intent. The test ends by pressing back and checking the remote's result code; the @After method
 * clears the bind and the login.
 */
package com.cynonex.MobileKTV.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.RoomScreens;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.net.EvNetworkProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.Supplier;

import standin.StandIns;

/** The remote: the pick-song home's floating button opens it; its controls, "more" and "send text" reach the box. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    @After
    public void unbind() {
        KTVTool.clearBindStatus();
        KTVTool.loginOut(RuntimeEnvironment.getApplication());
    }

    @Test
    public void remoteDrivesTheBoxAndOpensMoreAndSendText() {
        HomeActivity home = AppStarter.start();
        // stand-ins restarted by an earlier test leave the app's box socket stale: reconnect as after a network change
        EvNetworkProxy.getInstance().setReconnectFlags();
        RoomScreens.logIn(new Intent(home, UserLoginActivity.class), "13800000001", "123456");
        RoomScreens.bindByTypedCode(home, StandIns.BIND_CODE);
        home.findViewById(R.id.remote_control_btn).performClick();
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RemoteControlActivity.class.getName(), open.getComponent().getClassName());
        RemoteControlActivity remote = Robolectric.buildActivity(RemoteControlActivity.class, open).setup().get();

        Supplier<Map<String, String>> box = StandIns::boxState;
        // The old values are captured first and the wait compares against them, so the test holds
        // whatever state the box starts in.
        String play = box.get().get("playstatus"), ori = box.get().get("ori");
        remote.findViewById(R.id.pause_play).performClick();
        remote.findViewById(R.id.ori_acc).performClick();
        // Both controls must have changed before going on; one toggle alone does not satisfy the
        // wait.
        AppStarter.waitUntil(() -> !play.equals(box.get().get("playstatus")) && !ori.equals(box.get().get("ori")));

        // 更多: call the waiter (E000), change the lights
        remote.findViewById(R.id.send_more).performClick();
        CtrlActivity more = Robolectric.buildActivity(CtrlActivity.class, shadowOf(remote).getNextStartedActivity()).setup().get();
        more.findViewById(R.id.service_view).performClick();
        // Accepts the confirm dialog that the service button opens.
        AppStarter.clickText("=确定");
        AppStarter.waitUntil(() -> "呼叫成功，服务员马上就来".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // String.valueOf turns a missing light entry into the text null, so the comparison still
        // works when the box has no light value yet.
        String light = String.valueOf(box.get().get("light"));
        more.findViewById(R.id.light_view).performClick();
        AppStarter.waitUntil(() -> !light.equals(String.valueOf(box.get().get("light"))));

        // 发文字: the text shows on the room's screen and becomes the member's dynamic (D854)
        remote.findViewById(R.id.send_text).performClick();
        StbSendTextActivity text = Robolectric.buildActivity(StbSendTextActivity.class, shadowOf(remote).getNextStartedActivity()).setup().get();
        ((EditText) text.findViewById(R.id.msg_edit_text)).setText("生日快乐");
        // The top bar's right button sends the typed text.
        RoomScreens.topView(text).getRightButton().performClick();
        AppStarter.waitUntil(() -> "生日快乐".equals(box.get().get("interact")));
        // The send page must finish itself after sending.
        AppStarter.waitUntil(text::isFinishing);
        // The new dynamic is expected as the first row of the feeds table.
        AppStarter.waitUntil(() -> StandIns.dcTable("feeds").get(0).contains("生日快乐"));

        // back: the remote closes and returns to the page that opened it
        remote.onBackPressed();
        AppStarter.waitUntil(remote::isFinishing);
        // The remote must set RESULT_OK for the page that opened it when closed by back.
        assertEquals(Activity.RESULT_OK, shadowOf(remote).getResultCode());
    }
}
