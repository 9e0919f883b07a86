package com.cynonex.MobileKTV.MyKme;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.common.utils.EvAppState;

/** Steps the tests of venues, booking and the member share: open a page as the app's buttons do, find texts, log in. */
public final class MemberSteps {
    private MemberSteps() {
    }

    /** Puts the page on the page stack as the app's own buttons do and waits until it is in front. */
    @SuppressWarnings("unchecked")
    public static <T extends EvPageBase> T open(HomeActivity home, Class<T> cls, EvPageBase.EvPageParamBase param) {
        home.requestCreate(cls, param);
        AppStarter.waitUntil(() -> cls.isInstance(home.getForegroundPage()));
        AppStarter.idle(500);
        return (T) home.getForegroundPage();
    }

    /** Waits until the page in front is of the class. */
    @SuppressWarnings("unchecked")
    public static <T extends EvPageBase> T front(HomeActivity home, Class<T> cls) {
        AppStarter.waitUntil(() -> cls.isInstance(home.getForegroundPage()));
        AppStarter.idle(500);
        return (T) home.getForegroundPage();
    }

    /** The first shown TextView under root whose text contains the given text, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Waits until a view showing the text is under root and returns it. */
    public static TextView waitText(View root, String text) {
        AppStarter.waitUntil(() -> findText(root, text) != null);
        return findText(root, text);
    }

    /** The shown text in the topmost window that has it (a dialog's before the pages'), or null. */
    public static TextView textOnScreen(String text) {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            TextView t = findText(WindowManagerGlobal.getInstance().getRootView(names[i]), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Clicks the text (or the nearest clickable view around it) on the page, its top bar included. */
    public static void clickIn(EvPageBase page, String text) {
        click(waitText(page.onGetMainView(), text));
    }

    /** Clicks the shown text (or the nearest clickable view around it), as a finger does. */
    public static void clickText(String text) {
        AppStarter.waitUntil(() -> textOnScreen(text) != null);
        click(textOnScreen(text));
    }

    static void click(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppStarter.idle(300);
    }

    /** The view with the id in any window on screen (the activity's, or a floating dialog's or menu's), or null. */
    public static View onScreen(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View v = windows.getRootView(name).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** Clicks the shown view with the id (pages, dialogs and menus). */
    public static void clickId(int id) {
        AppStarter.waitUntil(() -> onScreen(id) != null);
        onScreen(id).performClick();
        AppStarter.idle(300);
    }

    /** The view of the page with the id. */
    public static View view(EvPageBase page, int id) {
        return page.onGetMainView().findViewById(id);
    }

    public static boolean loggedIn() {
        return EvAppState.getInstance().getCustomerState().isLogin();
    }

    /** Logs in through the login page (D102) with a phone number and password. */
    public static UserLoginPage login(HomeActivity home, String phone, String password) {
        logout();
        UserLoginPage page = open(home, UserLoginPage.class, new UserLoginPage.UserLoginPageParam(HomeActivity.TabIndex.Mykme.ordinal()));
        ((EditText) view(page, R.id.login_username)).setText(phone);
        ((EditText) view(page, R.id.login_password)).setText(password);
        view(page, R.id.login).performClick();
        return page;
    }

    /** Logs in and waits until the member is logged in. */
    public static void loginAs(HomeActivity home, String phone, String password) {
        login(home, phone, password);
        AppStarter.waitUntil(MemberSteps::loggedIn);
        AppStarter.idle(500);
    }

    public static void logout() {
        if (loggedIn()) {
            EvAppState.getInstance().getCustomerState().setLogin(false);
        }
        EvAppState.getInstance().getCustomerState().setCustomID(null);
    }
}
