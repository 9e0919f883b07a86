/*
 * Opens a CommonWebPage on a local URL and checks, through Robolectric's ShadowWebView, which URL
 * and extra HTTP headers it loaded. It then calls the web view's registered JavaScript interface
 * by reflection, as a page script would, with a gotopage command, and expects a second
 * CommonWebPage loading the given URL. shownWebView finds the web view to inspect in each step.
 */
package com.cynonex.MobileKTV.WebPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Map;

/** The app's web pages: the URL with the app's headers, and the page's JS commands through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class AppWebPageTest {

    /**
     * Returns the first shown WebView in depth-first order, or null; a hidden WebView is skipped
     * while its siblings are still searched. The loop condition tests instanceof ViewGroup before
     * casting, so a leaf view ends the loop at once.
     */
    public static WebView shownWebView(View v) {
        if (v instanceof WebView && v.isShown()) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = shownWebView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void pageLoadsWithTheAppHeadersAndItsGotopageOpensAPage() throws Exception {
        HomeActivity home = AppStarter.start();
        CommonWebPage.CommonWebPageParam param = new CommonWebPage.CommonWebPageParam(HomeActivity.TabIndex.PickSong.ordinal());
        param.url = "http://127.0.0.1:8100/files/ad2.html";
        home.requestCreate(CommonWebPage.class, param);
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof CommonWebPage);
        // Kept by identity, so the later wait can tell a newly created CommonWebPage from this
        // one.
        Object first = home.getForegroundPage();
        ShadowWebView web = Shadow.extract(shownWebView(home.getWindow().getDecorView()));
        assertEquals(param.url, web.getLastLoadedUrl());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        EvCustomerState me = EvAppState.getInstance().getCustomerState();
        // A logged-out app must send -1 as customerid; a logged-in one its customer id.
        assertEquals(me.isLogin() ? me.getCustomID() : "-1", headers.get("customerid"));
        assertTrue(headers.containsKey("version") && headers.containsKey("devicetag"));

        // the page's script: JavascriptBridge.require('WebToLocalAppCallback', {cmd:'gotopage', ...})
        Object bridge = web.getJavascriptInterface("__JavascriptBridge__");
        // require is looked up on the runtime class and made accessible, so a non-public bridge
        // class does not block the reflective call.
        Method require = bridge.getClass().getMethod("require", String.class, String.class, String.class);
        require.setAccessible(true);
        require.invoke(bridge, "WebToLocalAppCallback", "cb1",
                "{\"cmd\":\"gotopage\",\"data\":{\"type\":\"9\",\"url\":\"http://127.0.0.1:8100/files/act1.html\"}}");
        // Both conditions are needed: the foreground stays a CommonWebPage, so only a different
        // instance shows that gotopage opened a new page.
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof CommonWebPage && home.getForegroundPage() != first);
        ShadowWebView next = Shadow.extract(shownWebView(home.getWindow().getDecorView()));
        assertEquals("http://127.0.0.1:8100/files/act1.html", next.getLastLoadedUrl());
    }
}
