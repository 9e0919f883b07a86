package com.cynonex.MobileKTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.CommonUI.view.DividedEditText;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.activity.UserLoginActivity;
import com.cynonex.MobileKTV.qrcode.CaptureQrCodeActivity;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.net.EvNetworkChecker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.cynonex.CommonUI.view.AppTopView;

/** Finds views on every window of the app (activities, floating dialogs), for the room tests. */
public final class RoomScreens {
    private RoomScreens() {
    }

    /** The phone joins Wi-Fi (true) or goes back to mobile data (false), as the system announces it. */
    public static void network(boolean wifi) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        int type = wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        NetworkInfo on = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi ? on : off);
        shadowOf(cm).setActiveNetworkInfo(on);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, on));
        AppStarter.idle(200);
        AppStarter.waitUntil(() -> !EvNetworkChecker.getInstance().isNetworkChecking());
    }

    /** Clicks the table cell that shows the given text. */
    public static void clickCell(String text) {
        AppStarter.waitUntil(() -> withText(text) != null);
        View v = withText(text);
        while (!(v instanceof EvTableViewCell)) {
            v = (View) v.getParent();
        }
        last(v, CompoundButton.class).performClick();
        AppStarter.idle(500);
    }

    /** The shown view whose text is exactly the given one, or null. */
    public static View withText(String text) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View v = find(wm.getRootView(names[i]), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Clicks the shown view with the given text (or the nearest parent that takes clicks), waiting for it to appear. */
    public static void click(String text) {
        AppStarter.waitUntil(() -> withText(text) != null);
        View v = withText(text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppStarter.idle(500);
    }

    /** The title bar of the page in front. */
    public static AppTopView topView(Activity activity) {
        return last(activity.getWindow().getDecorView(), AppTopView.class);
    }

    private static <T extends View> T last(View v, Class<T> type) {
        if (!v.isShown()) {
            return null;
        }
        T found = type.isInstance(v) ? type.cast(v) : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = last(((ViewGroup) v).getChildAt(i), type);
                found = f != null ? f : found;
            }
        }
        return found;
    }

    private static View find(View v, String text) {
        if (v == null || !v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Opens the scan page as the app's bind entries do, types the code, confirms, hands the result to HomeActivity. */
    public static void bindByTypedCode(HomeActivity home, String code) {
        CaptureQrCodeActivity capture = openScanPage(home);
        type(capture, code);
        AppStarter.waitUntil(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertTrue(result.getBooleanExtra("ROOM_IS_BINDED", false));
        assertTrue(EvAppState.getInstance().getStbState().isBindRoom());
        shadowOf(home).receiveResult(capture.getIntent(), Activity.RESULT_OK, result);
        AppStarter.idle(1000);
    }

    public static CaptureQrCodeActivity openScanPage(HomeActivity home) {
        KTVTool.JumpToQrcodeScanPage(home, CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL, null);
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CaptureQrCodeActivity.class, scan).setup().get();
    }

    public static void type(CaptureQrCodeActivity capture, String code) {
        capture.findViewById(R.id.shortcut_keyboard).performClick();
        ViewGroup input = capture.findViewById(R.id.edit_layout);
        DividedEditText edit = (DividedEditText) ((ViewGroup) input.getChildAt(0)).getChildAt(1);
        edit.setText(code);
        input.getChildAt(1).performClick();
    }

    /** Logs in on the login screen that the intent opens (UserLoginActivity); it closes with RESULT_OK. */
    public static void logIn(Intent login, String phone, String password) {
        UserLoginActivity page = Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
        AppStarter.idle(500);
        ((EditText) page.findViewById(R.id.login_username)).setText(phone);
        ((EditText) page.findViewById(R.id.login_password)).setText(password);
        page.findViewById(R.id.login).performClick();
        AppStarter.waitUntil(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
