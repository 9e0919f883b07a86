package com.cynonex.MobileKTV.Setting;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** Settings: feedback (D624), the software details and logging out (D130). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Tab index given to every page opened here.
     */
    private static final int ME = HomeActivity.TabIndex.Mykme.ordinal();

    @After
    public void logOut() {
        EvAppState.getInstance().getCustomerState().setLogin(false);
    }

    @Test
    public void feedbackIsSentWithD624() {
        HomeActivity home = AppStarter.start();
        home.requestCreate(UserFeedbackPage.class, new EvPage.EvPageParam(ME));
        // requestCreate does not bring the page to the front on its own, so the wait holds until
        // it is in front.
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof UserFeedbackPage);
        ((EditText) home.findViewById(R.id.feedback_contact)).setText("13800000009");
        ((EditText) home.findViewById(R.id.feedback_content)).setText("点歌列表希望能按拼音排序");
        AppStarter.findText("=提交").performClick();
        // The report must hold both the typed content and the contact number.
        AppStarter.waitUntil(() -> StandIns.dcTable("reports").stream().anyMatch(r -> r.contains("点歌列表希望能按拼音排序")
                && r.contains("13800000009")));
        AppStarter.waitUntil(() -> !(home.getForegroundPage() instanceof UserFeedbackPage));
    }

    @Test
    public void aboutOpensTheSoftwareDetails() {
        HomeActivity home = AppStarter.start();
        SettingsPage settings = AppStarter.open(home, SettingsPage.class, new EvPage.EvPageParam(ME));
        // The leading "=" form is the same one findText is given for whole labels.
        AppStarter.tap(AppStarter.cell(AppStarter.root(settings), "=关于我们"));
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof SoftWareDetailShowPage);
        AppStarter.waitUntil(() -> AppStarter.findText("=客服邮箱：service@vendor.example") != null);
        // Only the label's prefix is checked, so the test does not depend on the app's version
        // number.
        assertTrue(((TextView) home.findViewById(R.id.appversion)).getText().toString().startsWith("Version:"));
    }

    @Test
    public void logOutEndsTheMembersSession() {
        HomeActivity home = AppStarter.startAsSavedMember("1001");
        home.requestCreate(SettingsPage.class, new EvPage.EvPageParam(ME));
        AppStarter.waitUntil(() -> AppStarter.findText("=退出帐号") != null);
        AppStarter.findText("=退出帐号").performClick();
        AppStarter.waitUntil(() -> AppStarter.findText("=确认") != null);
        // Logging out asks for confirmation first, so the confirm button must be pressed too.
        AppStarter.findText("=确认").performClick();
        AppStarter.waitUntil(() -> !EvAppState.getInstance().getCustomerState().isLogin());
        // A saved id that is either null or empty counts as cleared.
        assertTrue(EvCustomerState.getSavedCustomerId(home) == null || EvCustomerState.getSavedCustomerId(home).isEmpty());
        // The login entry that returns shows that the page now treats the user as logged out.
        AppStarter.waitUntil(() -> AppStarter.findText("=登录帐号") != null);
    }
}
