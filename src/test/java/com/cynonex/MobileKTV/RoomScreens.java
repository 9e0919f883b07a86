package com.cynonex.MobileKTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.cynonex.CommonUI.view.DividedEditText;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.activity.UserLoginActivity;
import com.cynonex.MobileKTV.qrcode.CaptureQrCodeActivity;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.utils.EvAppState;

import org.robolectric.Robolectric;

import com.cynonex.CommonUI.view.AppTopView;

import java.util.List;

/** The room tests' steps on activities: the scan page's typed bind code, the login activity, an activity's title bar. */
public final class RoomScreens {
    private RoomScreens() {
    }

    /** The title bar of the page in front. */
    public static AppTopView topView(Activity activity) {
        List<android.view.View> bars = AppStarter.find(activity.getWindow().getDecorView(), AppTopView.class::isInstance);
        // Nested pages each carry a bar, so the last one found is taken. Null when the window has
        // none.
        return bars.isEmpty() ? null : (AppTopView) bars.get(bars.size() - 1);
    }

    /** Opens the scan page as the app's bind entries do, types the code, confirms, hands the result to HomeActivity. */
    public static void bindByTypedCode(HomeActivity home, String code) {
        CaptureQrCodeActivity capture = openScanPage(home);
        type(capture, code);
        // The scan page finishes only after the bind request has been answered.
        AppStarter.waitUntil(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertTrue(result.getBooleanExtra("ROOM_IS_BINDED", false));
        assertTrue(EvAppState.getInstance().getStbState().isBindRoom());
        // The scan activity was built on its own, so its result reaches HomeActivity only through
        // this call.
        shadowOf(home).receiveResult(capture.getIntent(), Activity.RESULT_OK, result);
        AppStarter.idle(1000);
    }

    public static CaptureQrCodeActivity openScanPage(HomeActivity home) {
        KTVTool.JumpToQrcodeScanPage(home, CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL, null);
        // This consumes the intent the jump started for result. If the jump started nothing for
        // result, the chained .intent throws.
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CaptureQrCodeActivity.class, scan).setup().get();
    }

    public static void type(CaptureQrCodeActivity capture, String code) {
        // The shortcut keyboard button brings up the typed-code input.
        capture.findViewById(R.id.shortcut_keyboard).performClick();
        ViewGroup input = capture.findViewById(R.id.edit_layout);
        // Tied to the layout: the edit is the second child of the input's first child, and confirm
        // is the input's second child.
        DividedEditText edit = (DividedEditText) ((ViewGroup) input.getChildAt(0)).getChildAt(1);
        edit.setText(code);
        input.getChildAt(1).performClick();
    }

    /** Logs in on the login screen that the intent opens (UserLoginActivity); it closes with RESULT_OK. */
    public static void logIn(Intent login, String phone, String password) {
        UserLoginActivity page = Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
        // Lets the login screen finish its setup before the fields are typed into.
        AppStarter.idle(500);
        AppStarter.typeLogin(page.getWindow().getDecorView(), phone, password);
        AppStarter.waitUntil(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
