package com.cynonex.MobileKTV;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.binding.RoomBindUtil;
import com.cynonex.common.net.EvTcp.TcpSyncCommu;
import com.cynonex.common.net.RoomBind.EvRoomBindManager;
import com.cynonex.common.net.RoomBind.EvRoomBindUtil;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvFilePath;

import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Method;

/** Reading and tapping the foreground page of the app, for the tests of singing, records, sharing and matches. */
public final class SingScreen {
    private SingScreen() {
    }

    /**
     * AppStarter, then the data cache where the application puts it when the SD card is there at its
     * start (Robolectric builds the application before a test can mount the card).
     */
    public static HomeActivity start() {
        // a phone nobody has used: the app's singletons outlive a test in this JVM, its files do not
        if (EvAppState.getInstance().getCustomerState().isLogin())
            EvAppState.getInstance().getCustomerState().setLogin(false);
        if (EvAppState.getInstance().getStbState().isBindRoom()) {
            EvAppState.getInstance().getStbState().clearRoomBindCode();
            TcpSyncCommu.getInstance().setReconnectFlag();
        }
        HomeActivity home = AppStarter.start();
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
        while (!v.isClickable()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                AppStarter.idle(500);
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        AppStarter.idle(500);
    }

    /** The foreground page's list, once it holds a row: the first row is tapped. */
    public static void tapFirstRow(HomeActivity home) {
        AppStarter.waitUntil(() -> list(top(home).onGetMainView()) != null);
        ListView list = list(top(home).onGetMainView());
        int pos = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
        AppStarter.idle(500);
    }

    private static ListView list(View v) {
        if (v instanceof ListView && ((ListView) v).getCount() > ((ListView) v).getHeaderViewsCount() + ((ListView) v).getFooterViewsCount())
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }

    /** Binds the room as the app's box discovery hands a code to the bind manager. */
    public static void bind(HomeActivity home, String code) {
        boolean[] done = {false};
        EvRoomBindManager.getInstance().addOnBindFinishListener(new EvRoomBindUtil.EvRoomBindFinishListener() {
            @Override
            public void onBindFinish(EvRoomBindUtil.BindResultType type, Object reserve) {
                EvRoomBindManager.getInstance().removeOnBindFinishListener(this);
                RoomBindUtil.processBindSuccess(home);
                done[0] = true;
            }
        });
        EvRoomBindManager.getInstance().startBind(code);
        AppStarter.waitUntil(() -> done[0] && EvAppState.getInstance().getStbState().isBindRoom());
    }

    /** What the foreground web page's script does: a command to the app through the JS bridge. */
    public static void js(HomeActivity home, String command) throws Exception {
        WebView web = webView(top(home).onGetMainView());
        Object bridge = shadowOf(web).getJavascriptInterface("__JavascriptBridge__");
        Method require = bridge.getClass().getMethod("require", String.class, String.class, String.class);
        require.setAccessible(true);
        require.invoke(bridge, "WebToLocalAppCallback", "1", command);
        AppStarter.idle(500);
    }

    private static WebView webView(View v) {
        if (v instanceof WebView)
            return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null)
                    return w;
            }
        return null;
    }

    /** Logs in through the app's login page (the member of the records: 13800000002, who holds record 7001). */
    public static void login(HomeActivity home) {
        String phone = "13800000002", password = "654321";
        if (EvAppState.getInstance().getCustomerState().isLogin()) // signed in by an earlier test's member
            EvAppState.getInstance().getCustomerState().setLogin(false);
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
