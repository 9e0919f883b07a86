package com.cynonex.MobileKTV;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvHorizontalPager;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.Home.AppHomePage;
import com.cynonex.MobileKTV.MyKme.KmeHome.MyHomePage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.activity.SplashActivity;
import com.cynonex.MobileKTV.binding.RoomBindUtil;
import com.cynonex.MobileKTV.jmdns.SelectKmBoxPage;
import com.cynonex.MobileKTV.utils.NoticeMsgboxManager;
import com.cynonex.MobileKTV.view.KTVAppBottomView;
import com.cynonex.MobileKTV.view.KTVAppHomeMenuView;
import com.cynonex.common.net.EvNetworkChecker;
import com.cynonex.common.net.EvNetworkProxy;
import com.cynonex.common.net.EvTcp.TcpSyncCommu;
import com.cynonex.common.net.RoomBind.EvRoomBindManager;
import com.cynonex.common.net.RoomBind.EvRoomBindUtil;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.StandIns;

/**
 * Starts the app as a phone does, against the replacement servers on this machine: the manifest's
 * application (MobileKTVApplication, on a mounted SD card: MountedCardApplication) runs, SplashActivity shows (the first-run
 * pages are tapped through; the card has free space), checks the network and starts HomeActivity, which puts AppHomePage on the PickSong tab.
 * Then the steps the tests share: the network, pages, finding and tapping texts, login, binding a room.
 */
public final class AppStarter {
    /**
     * Holds only static steps and is never instantiated.
     */
    private AppStarter() {
    }

    /** Starts the replacement servers and the app; returns HomeActivity once it holds AppHomePage. */
    public static HomeActivity start() {
        StandIns.start();
        return launch();
    }

    /** Starts the app without touching the replacement servers (they may or may not run). */
    public static HomeActivity launch() {
        // An app started before in this JVM is gone, as HomeActivity.onDestroy ends its process: a new process
        // holds no notices or home menu of an earlier activity.
        NoticeMsgboxManager.getInstance().onAppClosed();
        KTVAppHomeMenuView.finish();
        // The external storage reports 1,048,576 blocks, with 524,288 free and available, so the
        // splash's card check finds free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View content = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // The intro pager is shown only on a first run, and clicking its last page ends it.
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildAt(0) instanceof EvHorizontalPager) {
            EvHorizontalPager intro = (EvHorizontalPager) ((ViewGroup) content).getChildAt(0);
            intro.getPage(intro.getPageCount() - 1).performClick();
        }
        // Robolectric records the intent the splash starts instead of launching it, and
        // HomeActivity is built from that intent.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // with a launch ad up, AppHomePage comes to the front when the ad goes (3 s, or skip)
        waitUntil(() -> activity.findPage(AppHomePage.class) >= 0);
        idle(1000);
        return activity;
    }

    /** start() as a phone nobody has used: nobody logged in, no room bound (the app's singletons outlive a test in this JVM). */
    public static HomeActivity startAfresh() {
        if (loggedIn()) // not logout(): before the app starts, the saved member id has no context to be cleared in
            EvAppState.getInstance().getCustomerState().setLogin(false);
        if (EvAppState.getInstance().getStbState().isBindRoom()) {
            EvAppState.getInstance().getStbState().clearRoomBindCode();
            TcpSyncCommu.getInstance().setReconnectFlag();
        }
        return start();
    }

    /** start() on a phone that keeps the member's id from an earlier login: the app logs the member in again (D104). */
    public static HomeActivity startAsSavedMember(String id) {
        EvCustomerState.setSavedCustomerId(RuntimeEnvironment.getApplication(), id);
        HomeActivity home = start();
        // Logging in again happens without the test's help. The wait ends only when this very id
        // is logged in.
        waitUntil(() -> loggedIn() && id.equals(EvAppState.getInstance().getCustomerState().getCustomID()));
        return home;
    }

    /** start() with the phone on the room's Wi-Fi, where box discovery hands out bind codes. */
    public static HomeActivity startOnWifi() {
        setNetwork(true);
        return start();
    }

    /** The phone joins Wi-Fi (true) or goes back to mobile data (false), as the system announces it. */
    public static void network(boolean wifi) {
        NetworkInfo on = setNetwork(wifi);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, on));
        // Lets the receiver run and start its check before isNetworkChecking is polled. Polling at
        // once could find no check running yet.
        idle(200);
        waitUntil(() -> !EvNetworkChecker.getInstance().isNetworkChecking());
    }

    private static NetworkInfo setNetwork(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        int type = wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        // The active network is always connected: Wi-Fi when wifi is true, else mobile data. The
        // Wi-Fi slot is set connected or disconnected to match.
        NetworkInfo on = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi ? on : off);
        shadowOf(cm).setActiveNetworkInfo(on);
        WifiInfo info = ShadowWifiInfo.newInstance(); // on Wi-Fi the phone has an address on the room's network, where the box is
        if (wifi)
            shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        return on;
    }

    /** The page in front. */
    public static EvPageBase top(HomeActivity home) {
        return home.getForegroundPage();
    }

    /** The tab of the page in front. */
    public static int tab(HomeActivity home) {
        return ((AppPage) home.getForegroundPage()).getTabIndex();
    }

    /** The page's own view. */
    public static View root(EvPageBase page) {
        return page.onGetMainView();
    }

    /** The view of the page with the id. */
    public static View view(EvPageBase page, int id) {
        return page.onGetMainView().findViewById(id);
    }

    /** Puts the page on the page stack as the app's own buttons do and waits until it is in front. */
    public static <T extends EvPageBase> T open(HomeActivity home, Class<T> cls, EvPageBase.EvPageParamBase param) {
        home.requestCreate(cls, param);
        return front(home, cls);
    }

    /** Waits until the page in front is of the class. */
    public static <T extends EvPageBase> T front(HomeActivity home, Class<T> cls) {
        waitUntil(() -> cls.isInstance(home.getForegroundPage()));
        idle(500);
        return cls.cast(home.getForegroundPage());
    }

    /** The shown views under root that match. */
    public static List<View> find(View root, Predicate<View> p) {
        List<View> out = new ArrayList<>();
        collect(root, p, out);
        return out;
    }

    private static void collect(View v, Predicate<View> p, List<View> out) {
        // A view that is INVISIBLE or GONE is skipped with all its children, so text inside a
        // hidden container never matches.
        if (v == null || v.getVisibility() != View.VISIBLE)
            return;
        if (p.test(v))
            out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), p, out);
    }

    /** The first shown view that matches in the app's windows, from the top one down (a dialog's before the pages'); null if none. */
    public static View onScreen(Predicate<View> p) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Window roots are walked from the last registered, taken as the top window, so a dialog's
        // view is found before that of a page under it.
        for (int i = names.length - 1; i >= 0; i--) {
            List<View> found = find(windows.getRootView(names[i]), p);
            if (!found.isEmpty())
                return found.get(0);
        }
        return null;
    }

    /** Whether v is a TextView showing the text: its whole text (trimmed) when text starts with '=', else a part of it. */
    private static boolean shows(View v, String text) {
        // For example, "=完成" matches only a view whose trimmed text is 完成, while "完成" also matches
        // 完成订单.
        return v instanceof TextView && (text.startsWith("=") ? ((TextView) v).getText().toString().trim().equals(text.substring(1))
                : ((TextView) v).getText().toString().contains(text));
    }

    /** The first shown TextView under root that shows the text (see shows), or null. */
    public static TextView findText(View root, String text) {
        List<View> found = find(root, v -> shows(v, text));
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    /** The shown TextView that shows the text in the app's windows (a dialog's before the pages'), or null. */
    public static TextView findText(String text) {
        return (TextView) onScreen(v -> shows(v, text));
    }

    /** Waits until a view showing the text is under root and returns it. */
    public static TextView waitText(View root, String text) {
        try {
            waitUntil(() -> findText(root, text) != null);
        } catch (AssertionError e) {
            List<String> texts = new ArrayList<>();
            for (View v : find(root, v -> v instanceof TextView))
                texts.add(((TextView) v).getText().toString());
            throw new AssertionError("\"" + text + "\" not on screen: " + texts);
        }
        // Looked up again, as the wait does not keep the view it found.
        return findText(root, text);
    }

    /** Taps the text under root (see tap), once it shows. */
    public static void tapText(View root, String text) {
        tap(waitText(root, text));
    }

    /** Taps the shown text in the app's windows (see tap), once it shows. */
    public static void clickText(String text) {
        waitUntil(() -> findText(text) != null);
        tap(findText(text));
    }

    /** Clicks the shown view with the id in the app's windows (pages, dialogs and menus). */
    public static void clickId(int id) {
        waitUntil(() -> onScreen(v -> v.getId() == id) != null);
        onScreen(v -> v.getId() == id).performClick();
        idle(500);
    }

    /** Taps as a finger does: the nearest view with a click listener, a table cell on its toggle background, or its row in a list. */
    public static void tap(View v) {
        // Climbs to the parent until a view has a click listener. The loop also stops at the
        // window's root, whose parent is not a View.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            // A cell takes its tap through its toggle: the first CompoundButton child is clicked
            // instead of the cell.
            if (v instanceof EvTableViewCell) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                    if (((ViewGroup) v).getChildAt(i) instanceof CompoundButton) {
                        ((ViewGroup) v).getChildAt(i).performClick();
                        idle(500);
                        return;
                    }
            }
            // A list row takes its tap through the AdapterView's item click, with the row's
            // position and id.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                idle(500);
                return;
            }
            v = (View) v.getParent();
        }
        // Either the view with a listener or the root it climbed to. A root with no listener does
        // nothing on click.
        v.performClick();
        idle(500);
    }

    /** The list cell (EvTableViewCell) that shows the text under root. */
    public static ViewGroup cell(View root, String text) {
        View v = waitText(root, text);
        // The text has to be inside an EvTableViewCell, as the walk has no other stop.
        while (!(v instanceof EvTableViewCell))
            v = (View) v.getParent();
        return (ViewGroup) v;
    }

    public static boolean loggedIn() {
        return EvAppState.getInstance().getCustomerState().isLogin();
    }

    public static void logout() {
        if (loggedIn()) {
            EvAppState.getInstance().getCustomerState().setLogin(false);
        }
        // The member id is cleared even when nobody was logged in.
        EvAppState.getInstance().getCustomerState().setCustomID(null);
    }

    /** Types the phone number and password on a login screen (the page's or UserLoginActivity's) and taps login (D102). */
    public static void typeLogin(View screen, String phone, String password) {
        ((EditText) screen.findViewById(R.id.login_username)).setText(phone);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        screen.findViewById(R.id.login).performClick();
    }

    /** Logs out, then logs in through the login page opened on the tab as the app's buttons do; returns the page. */
    public static UserLoginPage login(HomeActivity home, int tab, String phone, String password) {
        logout();
        UserLoginPage page = open(home, UserLoginPage.class, new UserLoginPage.UserLoginPageParam(tab));
        typeLogin(page.onGetMainView(), phone, password);
        return page;
    }

    /** Logs in and waits until the member is logged in and the login page gone. */
    public static void loginAs(HomeActivity home, int tab, String phone, String password) {
        login(home, tab, phone, password);
        waitUntil(() -> loggedIn() && !(home.getForegroundPage() instanceof UserLoginPage));
        idle(500);
    }

    /** Binds the room as the app's box discovery hands a code to the bind manager; an offline box is bound through pickBox. */
    public static void bind(HomeActivity home, String code) {
        // An array, so the anonymous listener can set the flag the wait reads.
        boolean[] done = {false};
        EvRoomBindManager.getInstance().addOnBindFinishListener(new EvRoomBindUtil.EvRoomBindFinishListener() {
            @Override
            public void onBindFinish(EvRoomBindUtil.BindResultType type, Object reserve) {
                // Removes itself at the first call, whatever the result, so a later bind does not
                // run it again. Whether the room is bound is checked after the wait.
                EvRoomBindManager.getInstance().removeOnBindFinishListener(this);
                RoomBindUtil.processBindSuccess(home);
                done[0] = true;
            }
        });
        EvNetworkProxy.getInstance().setReconnectFlags(); // no connection of an earlier room is reused
        EvRoomBindManager.getInstance().startBind(code);
        waitUntil(() -> done[0]);
        if (!EvAppState.getInstance().getStbState().isBindRoom())
            throw new AssertionError("room not bound with " + code);
        idle(1000);
    }

    /**
     * Binds the room as a user does on the room's Wi-Fi: the phone joins it, the box there announces itself with the
     * code, 我的 → 连接K米盒子 lists the boxes that the app's discovery (MDNSService) finds; the user taps the box and,
     * once it is checked, 完成, and goes back to 点歌.
     */
    public static void pickBox(HomeActivity home, String code) {
        network(true);
        StandIns.announceBox(code);
        // The bottom tab bar is looked up among the window's views, and the first one found is
        // used.
        KTVAppBottomView bar = (KTVAppBottomView) find(home.getWindow().getDecorView(), v -> v instanceof KTVAppBottomView).get(0);
        bar.getTabView(HomeActivity.TabIndex.Mykme.ordinal()).performClick();
        tapText(root(front(home, MyHomePage.class)), "连接K米盒子");
        SelectKmBoxPage page = front(home, SelectKmBoxPage.class);
        EvTableViewCell box = (EvTableViewCell) cell(root(page), "K米盒子 A08");
        tap(box);
        // The cell's accessory view shows once the app has checked the box.
        waitUntil(() -> box.getAccessoryView().getVisibility() == View.VISIBLE);
        tapText(root(page), "=完成");
        bar.getTabView(HomeActivity.TabIndex.PickSong.ordinal()).performClick();
        front(home, AppHomePage.class);
    }

    /** Runs the main looper until the condition holds (at most 10 s); fails otherwise. */
    public static void waitUntil(BooleanSupplier condition) {
        // The 10 s are wall-clock time, so a slow reply from another thread can still arrive.
        // Looper time moves 50 ms each round.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the app");
            }
            idle(50);
        }
    }

    /** Lets the app's handlers, timers and animations run for the given time. */
    public static void idle(long millis) {
        // The looper's clock moves the full time at once, while the real sleep is at most 50 ms.
        // For example, idle(1000) runs 1 s of posted work and sleeps 50 ms, giving other threads
        // time to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(Math.min(millis, 50));
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }
}
