/*
 * Opens the detail page of emoticon package 2 directly by intent, logs in when the buy button asks
 * for it, and confirms the purchase dialog. openPackAndLogIn does everything up to the second buy
 * tap, so each test begins at the confirm dialog; the two users differ only in their coin balance.
 * flipper climbs from the buy button to the ViewFlipper whose displayed child tells buy,
 * downloading and owned apart. The @After method logs out.
 */
package com.cynonex.MobileKTV.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** An emoticon pack's page (P302): log in when needed, buy with coins (D818, P304), download. */
@RunWith(RobolectricTestRunner.class)
public class MagicBrowDetailTest {

    @After
    public void logout() {
        KTVTool.loginOut(RuntimeEnvironment.getApplication());
    }

    @Test
    public void buyingThePackLogsInPaysAndDownloadsIt() {
        View buy = openPackAndLogIn("13800000001", "123456");
        ViewFlipper status = flipper(buy);
        AppStarter.clickText("=确定"); // 购买将花费您100金币 您的余额：500金币
        AppStarter.waitUntil(() -> status.getDisplayedChild() == MagicBrowDetailActivity.OWNED_VIEW); // paid, downloaded
        assertEquals(EmoticonManager.STATE_COMPLETE, EmoticonManager.getInstance().getEmoticonPackageState("2")); // unpacked
        // The members row of this phone must now list package 2, matched as ,2, inside the row
        // text.
        assertTrue(StandIns.dcTable("members").stream().anyMatch(m -> m.contains("\"13800000001\"") && m.contains(",2,")));
    }

    @Test
    public void tooFewCoinsRefuseThePurchase() {
        View buy = openPackAndLogIn("13800000002", "654321");
        AppStarter.clickText("=确定"); // 余额：20金币
        AppStarter.waitUntil(() -> "金币不足".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Child 0 is the buy view: a refused purchase leaves the header there.
        assertEquals(0, flipper(buy).getDisplayedChild());
    }

    /** The buy / downloading / owned pages of the pack's header. */
    private static ViewFlipper flipper(View buy) {
        // Precondition: the button must sit inside a ViewFlipper, since the climb stops only
        // there.
        View v = buy;
        while (!(v instanceof ViewFlipper)) {
            v = (View) v.getParent();
        }
        return (ViewFlipper) v;
    }

    /** The 100-coin pack's page as the emoticon panel opens it; buying first asks for a login. */
    private static View openPackAndLogIn(String phone, String password) {
        // The returned activity is not needed; the call is made for the app state it sets up.
        AppStarter.start();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MagicBrowDetailActivity.class)
                .putExtra(MagicBrowDetailActivity.INTENT_KEY_PACKAGE_ID, "2")
                .putExtra(MagicBrowDetailActivity.INTENT_KEY_PACKAGE_NAME, "豪华表情");
        MagicBrowDetailActivity detail = Robolectric.buildActivity(MagicBrowDetailActivity.class, open).setup().get();
        // The button may be absent until the page's layout is in place, so the null check comes
        // before the text check.
        AppStarter.waitUntil(() -> detail.findViewById(R.id.buy_btn) != null
                && "购买".contentEquals(((TextView) detail.findViewById(R.id.buy_btn)).getText()));
        TextView buy = detail.findViewById(R.id.buy_btn);
        // The introduction text shows the pack's price.
        assertEquals("100金币", ((TextView) detail.findViewById(R.id.introduction)).getText().toString());

        buy.performClick();
        // The first buy tap, made while logged out, starts UserLoginActivity for a result.
        Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        RoomScreens.logIn(login, phone, password);
        // Robolectric does not run the login activity's return, so its OK result is delivered to
        // the page by hand before the second buy tap.
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        // Gives the page time to handle the result before the buy button is tapped again.
        AppStarter.idle(1000);
        buy.performClick();
        return buy;
    }
}
