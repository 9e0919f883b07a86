package com.cynonex.MobileKTV;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.cynonex.MobileKTV.activity.HomeActivity;

import java.lang.reflect.Method;
import java.util.function.Predicate;

/** Steps of the tests of singing, records, sharing and matches on the foreground page: a text field by its hint, a list's first row, the web page's script. */
public final class SingScreen {
    private SingScreen() {
    }

    /** The shown text field of the foreground page whose hint holds s, or null. */
    public static EditText field(HomeActivity home, String hint) {
        // String.valueOf turns a missing hint into "null", so fields without a hint never throw,
        // but a search for "null" matches them.
        return (EditText) AppStarter.find(AppStarter.top(home).onGetMainView(),
                v -> v instanceof EditText && String.valueOf(((EditText) v).getHint()).contains(hint)).stream().findFirst().orElse(null);
    }

    /** The foreground page's list, once it holds a row: the first row is tapped. */
    public static void tapFirstRow(HomeActivity home) {
        // A list counts as filled only when it holds more rows than its headers and footers.
        Predicate<View> filled = v -> v instanceof ListView
                && ((ListView) v).getCount() > ((ListView) v).getHeaderViewsCount() + ((ListView) v).getFooterViewsCount();
        AppStarter.waitUntil(() -> !AppStarter.find(AppStarter.top(home).onGetMainView(), filled).isEmpty());
        ListView list = (ListView) AppStarter.find(AppStarter.top(home).onGetMainView(), filled).get(0);
        int pos = list.getHeaderViewsCount();
        // The first data row comes after the headers. getChildAt(pos) assumes the list is not
        // scrolled, so child index equals position.
        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
        AppStarter.idle(500);
    }

    /** What the foreground web page's script does: a command to the app through the JS bridge. */
    public static void js(HomeActivity home, String command) throws Exception {
        WebView web = (WebView) AppStarter.find(AppStarter.top(home).onGetMainView(), v -> v instanceof WebView).get(0);
        // The bridge object the page's script reaches under this name.
        Object bridge = shadowOf(web).getJavascriptInterface("__JavascriptBridge__");
        Method require = bridge.getClass().getMethod("require", String.class, String.class, String.class);
        // The bridge's class need not be public. Without this, invoke can throw
        // IllegalAccessException.
        require.setAccessible(true);
        // The same three arguments the page's script passes: callback name, call id and the
        // command.
        require.invoke(bridge, "WebToLocalAppCallback", "1", command);
        AppStarter.idle(500);
    }
}
