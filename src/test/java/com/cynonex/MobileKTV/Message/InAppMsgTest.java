/*
 * Sends a hint message and a web message through the data-centre reply and checks that they are
 * handled one after the other. The hint shows as a toast; then the web message's page loads into
 * its WebView, and the dialog shows it once loading finishes. Private state of InAppMsg is read by
 * reflection through field().
 */
package com.cynonex.MobileKTV.Message;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.WebPage.AppWebPageTest;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import standin.StandIns;

/** In-app messages that ride on a data-centre reply: the hint and web types, loaded by name. */
@RunWith(RobolectricTestRunner.class)
public class InAppMsgTest {

    private static WebView shownWebView() {
        // Windows held by the Robolectric window manager, searched newest first so the topmost
        // WebView is returned; null if there is none.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            WebView w = AppWebPageTest.shownWebView(windows.get(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<InAppMsgData> queue() {
        // The pending-message list, read from InAppMsg's private field; the cast is unchecked.
        return (List<InAppMsgData>) field(InAppMsg.getInstance(), "mInAppMsgTypes");
    }

    private static Object field(Object o, String name) {
        // Reads only a field declared on the object's own class, not an inherited one; a missing
        // field fails the test as an AssertionError.
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void hintAndWebMessagesAreShownInTurn() {
        AppStarter.start();
        String url = "http://127.0.0.1:8100/files/ad2.html";
        StandIns.sendInAppMsg("{\"type\":\"hint\",\"data\":{\"text\":\"今晚8点K歌赛开始\"}}");
        StandIns.sendInAppMsg("{\"type\":\"web\",\"data\":{\"url\":\"" + url + "\",\"width\":300,\"height\":400}}");
        AppSyncUtil.requestNewEventPacket();
        AppStarter.waitUntil(() -> "今晚8点K歌赛开始".equals(ShadowToast.getTextOfLatestToast()));
        AppSyncUtil.requestNewEventPacket();
        // the web message comes in turn, once the hint's 3 s are over
        AppStarter.idle(3000);
        // Waits until the hint has left the queue and only the web message remains.
        AppStarter.waitUntil(() -> queue().size() == 1 && queue().get(0).msg instanceof InAppMsgType_web);
        // the web view loads the page (the engine's part here): then the dialog shows it
        WebView web = (WebView) field(field(queue().get(0).msg, "mProcess"), "mWebView");
        // Robolectric loads nothing, so after checking the URL the test ends the load itself
        // through the client's onPageFinished.
        assertEquals(url, ((ShadowWebView) Shadow.extract(web)).getLastLoadedUrl());
        ((ShadowWebView) Shadow.extract(web)).getWebViewClient().onPageFinished(web, url);
        AppStarter.waitUntil(() -> shownWebView() == web);
    }
}
