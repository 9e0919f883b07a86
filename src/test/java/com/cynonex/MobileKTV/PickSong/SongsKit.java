package com.cynonex.MobileKTV.PickSong;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.binding.LoadStbDBProcessor;
import com.cynonex.MobileKTV.binding.RoomBindUtil;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.net.RoomBind.EvRoomBindManager;
import com.cynonex.common.net.RoomBind.EvRoomBindUtil;
import com.cynonex.common.net.EvNetworkProxy;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvFilePath;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** What the song tests share: open a page as the app's buttons do, read and tap the screen. */
public final class SongsKit {
    private SongsKit() {
    }

    /**
     * Starts the app (AppStarter) with the phone on the room's Wi-Fi, where box discovery hands out bind codes. The SD card is only mounted once the application already made its
     * data cache under "null/...", so the cache is opened again where a phone has it, on the card.
     */
    public static HomeActivity start() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
        HomeActivity home = AppStarter.start();
        ShadowStatFs.registerStats(EvFilePath.getSDCardDir(), 1 << 20, 1 << 19, 1 << 19);   // a card with room on it
        return home;
    }

    /** Creates the page on the foreground page's controller (as the entry buttons do) and waits until it shows. */
    public static <T extends EvPageBase> T open(HomeActivity home, Class<T> cls, EvPageBase.EvPageParamBase param) {
        EvPageControllerBase ctrl = home.getForegroundPage().getOwnerController();
        ctrl.requestCreate(cls, param);
        AppStarter.waitUntil(() -> cls.isInstance(ctrl.getForegroundPage()));
        AppStarter.idle(500);
        return cls.cast(ctrl.getForegroundPage());
    }

    public static <T extends EvPageBase> T waitPage(HomeActivity home, Class<T> cls) {
        EvPageControllerBase ctrl = home.getForegroundPage().getOwnerController();
        AppStarter.waitUntil(() -> cls.isInstance(ctrl.getForegroundPage()));
        AppStarter.idle(500);
        return cls.cast(ctrl.getForegroundPage());
    }

    public static View root(EvPageBase page) {
        return page.onGetMainView();
    }

    /** The shown views under root that match. */
    public static List<View> find(View root, Predicate<View> p) {
        List<View> out = new ArrayList<>();
        collect(root, p, out);
        return out;
    }

    private static void collect(View v, Predicate<View> p, List<View> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (p.test(v))
            out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), p, out);
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : find(root, v -> v instanceof TextView))
            out.add(((TextView) v).getText().toString());
        return out;
    }

    public static boolean shows(View root, String text) {
        return !find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)).isEmpty();
    }

    public static void waitShows(View root, String text) {
        try {
            AppStarter.waitUntil(() -> shows(root, text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not on screen: " + texts(root));
        }
    }

    /** Taps the shown view with this text: its nearest parent with a click listener, or its row in a list. */
    public static void tapText(View root, String text) {
        waitShows(root, text);
        tap(find(root, x -> x instanceof TextView && ((TextView) x).getText().toString().contains(text)).get(0));
    }

    public static void tap(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            if (v instanceof EvTableViewCell) {         // a cell is tapped on its toggle background
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                    if (((ViewGroup) v).getChildAt(i) instanceof CompoundButton) {
                        ((ViewGroup) v).getChildAt(i).performClick();
                        AppStarter.idle(300);
                        return;
                    }
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                AppStarter.idle(300);
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        AppStarter.idle(300);
    }

    /** The list cell (EvTableViewCell) that shows the text. */
    public static ViewGroup cell(View root, String text) {
        waitShows(root, text);
        View v = find(root, x -> x instanceof TextView && ((TextView) x).getText().toString().contains(text)).get(0);
        while (!(v instanceof EvTableViewCell))
            v = (View) v.getParent();
        return (ViewGroup) v;
    }

    /** Taps the row with the text until its menu (the buttons under it) shows; returns the buttons. */
    public static List<View> menu(View root, String text) {
        for (int i = 0; i < 6; i++) {
            tap(cell(root, text));
            AppStarter.idle(700);
            List<View> buttons = find(cell(root, text), v -> v instanceof ImageButton);
            if (!buttons.isEmpty())
                return buttons;
        }
        throw new AssertionError("no menu under " + text);
    }

    /** Logs in on the login page the app has just opened (member 13800000001), unless a member is logged in already. */
    public static void logInOnLoginPage(HomeActivity home) {
        if (EvAppState.getInstance().getCustomerState().isLogin())
            return;
        EvPageBase login = waitPage(home, com.cynonex.MobileKTV.MyKme.Member.UserLoginPage.class);
        ((TextView) root(login).findViewById(com.cynonex.MobileKTV.R.id.login_username)).setText("13800000001");
        ((TextView) root(login).findViewById(com.cynonex.MobileKTV.R.id.login_password)).setText("123456");
        root(login).findViewById(com.cynonex.MobileKTV.R.id.login).performClick();
        AppStarter.waitUntil(() -> EvAppState.getInstance().getCustomerState().isLogin());
        AppStarter.idle(1000);
    }

    /** Binds the room as the app's box discovery does: bind, then for an offline box load its song.db. */
    public static void bind(HomeActivity home, String code) {
        boolean[] done = {false};
        EvRoomBindManager.getInstance().addOnBindFinishListener(new EvRoomBindUtil.EvRoomBindFinishListener() {
            @Override
            public void onBindFinish(EvRoomBindUtil.BindResultType type, Object reserve) {
                EvRoomBindManager.getInstance().removeOnBindFinishListener(this);
                if (type == EvRoomBindUtil.BindResultType.RESULT_SUCCESS && EvAppState.getInstance().getStbState().isOfflineStb()) {
                    LoadStbDBProcessor.getInstance().updateOfflineDB(home, (ok, rebind) -> {
                                                RoomBindUtil.processBindSuccess(home);
                        OfflineDBManager.initOfflineDBManager(home.getApplicationContext());
                        android.os.Message refresh = new android.os.Message();   // the home page reloads (as after discovery)
                        refresh.what = 240;
                        refresh.obj = com.cynonex.MobileKTV.Home.AppHomePage.class.getSimpleName();
                        com.cynonex.MobileKTV.utils.EvPageMsgHandler.getInstance().sendMessage(refresh);
                        done[0] = true;
                    }, false);
                } else {
                    RoomBindUtil.processBindSuccess(home);
                    done[0] = true;
                }
            }
        });
        EvNetworkProxy.getInstance().setReconnectFlags();     // on the room's Wi-Fi: no connection of an earlier room is reused
        EvRoomBindManager.getInstance().startBind(code);
        AppStarter.waitUntil(() -> done[0]);
        if (!EvAppState.getInstance().getStbState().isBindRoom())
            throw new AssertionError("room not bound with " + code);
        AppStarter.idle(1000);
    }
}
