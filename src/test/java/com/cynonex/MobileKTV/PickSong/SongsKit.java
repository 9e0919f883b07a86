package com.cynonex.MobileKTV.PickSong;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** What the song tests share: open a page as the app's buttons do, read and tap the screen. */
final class SongsKit {
    private SongsKit() {
    }

    /** Creates the page on the foreground page's controller (as the entry buttons do) and waits until it shows. */
    static <T extends EvPageBase> T open(HomeActivity home, Class<T> cls, EvPageBase.EvPageParamBase param) {
        EvPageControllerBase ctrl = home.getForegroundPage().getOwnerController();
        ctrl.requestCreate(cls, param);
        AppStarter.waitUntil(() -> cls.isInstance(ctrl.getForegroundPage()));
        AppStarter.idle(500);
        return cls.cast(ctrl.getForegroundPage());
    }

    static <T extends EvPageBase> T waitPage(HomeActivity home, Class<T> cls) {
        EvPageControllerBase ctrl = home.getForegroundPage().getOwnerController();
        AppStarter.waitUntil(() -> cls.isInstance(ctrl.getForegroundPage()));
        AppStarter.idle(500);
        return cls.cast(ctrl.getForegroundPage());
    }

    static View root(EvPageBase page) {
        return page.onGetMainView();
    }

    /** The shown views under root that match. */
    static List<View> find(View root, Predicate<View> p) {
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

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : find(root, v -> v instanceof TextView))
            out.add(((TextView) v).getText().toString());
        return out;
    }

    static boolean shows(View root, String text) {
        return !find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)).isEmpty();
    }

    static void waitShows(View root, String text) {
        try {
            AppStarter.waitUntil(() -> shows(root, text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not on screen: " + texts(root));
        }
    }

    /** Taps the shown view with this text (or its nearest clickable parent). */
    static void tapText(View root, String text) {
        waitShows(root, text);
        View v = find(root, x -> x instanceof TextView && ((TextView) x).getText().toString().equals(text)).get(0);
        while (!v.isClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
        AppStarter.idle(300);
    }
}
