package com.cynonex.MobileKTV.Push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.Push.Notification.MsgListPage;
import com.cynonex.MobileKTV.WebPage.CommonWebPage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.common.utils.EvAppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Push messages through the Baidu receiver, and the message centre. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @After
    public void logOut() {
        EvAppState.getInstance().getCustomerState().setLogin(false);
    }

    @Test
    public void pushedMessageBecomesANoticeWhoseClickOpensThePageItNames() {
        HomeActivity home = AppStarter.start();
        String url = "http://127.0.0.1:8100/files/ad2.html";
        Intent push = new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).setPackage(home.getPackageName())
                .putExtra(FrontiaPushMessageReceiver.EXTRA_MESSAGE, "周末欢唱节")
                .putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM, "{\"type\":\"1\",\"s\":\"星光KTV\",\"u\":\"" + url + "\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        AppStarter.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("公告", ((ShadowAlertDialog) Shadow.extract(notice)).getTitle().toString());
        assertEquals("周末欢唱节", ((ShadowAlertDialog) Shadow.extract(notice)).getMessage().toString());

        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof CommonWebPage);
        android.webkit.WebView web = com.cynonex.MobileKTV.WebPage.AppWebPageTest.shownWebView(home.getWindow().getDecorView());
        assertEquals(url, ((ShadowWebView) Shadow.extract(web)).getLastLoadedUrl());
    }

    @Test
    public void messageCentreListsTheMembersMessagesFromD830() {
        HomeActivity home = AppStarter.startAsSavedMember("1001");
        home.requestCreate(MsgListPage.class, new EvPage.EvPageParam(HomeActivity.TabIndex.Mykme.ordinal()));
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof MsgListPage);
        AppStarter.waitUntil(() -> AppStarter.findText("=欢迎使用") != null);
        assertNotNull(AppStarter.findText("=欢迎使用"));
    }
}
