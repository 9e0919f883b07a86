package com.cynonex.MobileKTV;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.common.net.DataCache;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvFilePath;

import org.robolectric.shadows.ShadowStatFs;

/** Reading and tapping the foreground page of the app, for the tests of singing, records, sharing and matches. */
public final class SingScreen {
    private SingScreen() {
    }

    /**
     * AppStarter, then the data cache where the application puts it when the SD card is there at its
     * start (Robolectric builds the application before a test can mount the card).
     */
    public static HomeActivity start() {
        HomeActivity home = AppStarter.start();
        DataCache.init(home.getApplication(), EvFilePath.getBufferFileDir() + "data_cache.db");
        ShadowStatFs.registerStats(EvFilePath.getSDCardDir(), 1 << 20, 1 << 19, 1 << 19); // room on the card
        return home;
    }

    public static EvPageBase top(HomeActivity home) {
        return home.getForegroundPage();
    }

    public static int tab(HomeActivity home) {
        return ((AppPage) home.getForegroundPage()).getTabIndex();
    }

    /** The shown view of the foreground page whose text holds s, or null. */
    public static TextView text(HomeActivity home, String s) {
        return find(top(home).onGetMainView(), s);
    }

    /** The shown text field of the foreground page whose hint holds s, or null. */
    public static EditText field(HomeActivity home, String hint) {
        return (EditText) find(top(home).onGetMainView(), "\0" + hint);
    }

    private static TextView find(View v, String s) {
        if (v == null || !v.isShown())
            return null;
        if (s.startsWith("\0") ? v instanceof EditText && String.valueOf(((EditText) v).getHint()).contains(s.substring(1))
                : v instanceof TextView && (s.startsWith("=") ? ((TextView) v).getText().toString().trim().equals(s.substring(1))
                        : ((TextView) v).getText().toString().contains(s)))
            return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), s);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** Waits for a text (the whole text when s starts with '=') on the foreground page and taps it (a table cell through its toggle, else the nearest clickable). */
    public static void tap(HomeActivity home, String s) {
        AppStarter.waitUntil(() -> text(home, s) != null);
        View v = text(home, s);
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p instanceof EvTableViewCell) {
                ((ViewGroup) p).getChildAt(0).performClick();
                return;
            }
        }
        while (!v.isClickable())
            v = (View) v.getParent();
        v.performClick();
        AppStarter.idle(500);
    }

    /** Logs in through the app's login page. */
    public static void login(HomeActivity home, String phone, String password) {
        home.requestCreate(UserLoginPage.class, new UserLoginPage.UserLoginPageParam(tab(home)));
        AppStarter.waitUntil(() -> top(home) instanceof UserLoginPage);
        AppStarter.idle(500);
        View page = top(home).onGetMainView();
        ((EditText) page.findViewById(R.id.login_username)).setText(phone);
        ((EditText) page.findViewById(R.id.login_password)).setText(password);
        page.findViewById(R.id.login).performClick();
        AppStarter.waitUntil(() -> EvAppState.getInstance().getCustomerState().isLogin() && !(top(home) instanceof UserLoginPage));
        AppStarter.idle(500);
    }
}
