package com.cynonex.MobileKTV.Push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.Push.Notification.CommentMsgListPage;
import com.cynonex.MobileKTV.Push.Notification.MsgListPage;
import com.cynonex.MobileKTV.R;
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

import standin.StandIns;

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
        // The page address the notice should open is served on the loopback interface.
        String url = "http://127.0.0.1:8100/files/ad2.html";
        // The intent is limited to the app's package. The custom extra carries type, msgid, s and
        // u, where u is the address of the page the notice opens.
        Intent push = new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).setPackage(home.getPackageName())
                .putExtra(FrontiaPushMessageReceiver.EXTRA_MESSAGE, "周末欢唱节")
                .putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM, "{\"type\":\"1\",\"msgid\":\"9001\",\"s\":\"星光KTV\",\"u\":\"" + url + "\"}");
        // The broadcast goes through the application so that the registered receiver gets it, and
        // the wait below lets it be delivered.
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        AppStarter.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // Title and message are read through the dialog's shadow, because the dialog itself gives
        // no getter for them.
        assertEquals("公告", ((ShadowAlertDialog) Shadow.extract(notice)).getTitle().toString());
        assertEquals("周末欢唱节", ((ShadowAlertDialog) Shadow.extract(notice)).getMessage().toString());

        // The positive button marks the message read at the data centre and opens the page named
        // in u; both effects are waited for in turn.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the message is marked read at the data centre (P200)
        AppStarter.waitUntil(() -> StandIns.dcTable("messages").stream().anyMatch(m -> m.contains("\"msgid\":\"9001\"")
                && m.contains("\"readflag\":\"1\"")));
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof CommonWebPage);
        // Finds the WebView shown in the window, and its last loaded address must equal the u
        // field.
        android.webkit.WebView web = com.cynonex.MobileKTV.WebPage.AppWebPageTest.shownWebView(home.getWindow().getDecorView());
        assertEquals(url, ((ShadowWebView) Shadow.extract(web)).getLastLoadedUrl());
    }

    @Test
    public void pushedMessageWithANumericMsgidBecomesANotice() {
        HomeActivity home = AppStarter.start();
        // Here msgid is a JSON number instead of a string, and the notice must still show its
        // message.
        Intent push = new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).setPackage(home.getPackageName())
                .putExtra(FrontiaPushMessageReceiver.EXTRA_MESSAGE, "周末欢唱节")
                .putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM, "{\"type\":\"1\",\"msgid\":9001,\"s\":\"星光KTV\"}"); // the id as a number
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        AppStarter.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("周末欢唱节", ((ShadowAlertDialog) Shadow.extract(ShadowAlertDialog.getLatestAlertDialog())).getMessage().toString());
    }

    @Test
    public void commentListFromD834DeletesWithD836() {
        HomeActivity home = AppStarter.startAsSavedMember("1001");
        // Opens the message centre on the Mykme tab; the saved member's messages are fetched once
        // it is created.
        home.requestCreate(MsgListPage.class, new EvPage.EvPageParam(HomeActivity.TabIndex.Mykme.ordinal()));
        AppStarter.waitUntil(() -> AppStarter.findText("=欢迎使用") != null); // the member's messages (D830)
        home.findViewById(R.id.comment_layout).performClick();
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof CommentMsgListPage);
        AppStarter.waitUntil(() -> AppStarter.findText("=唱得真好") != null);
        // The comment list replaces the member's general messages, so their text must be gone.
        assertNull(AppStarter.findText("=欢迎使用"));

        View row = AppStarter.findText("=唱得真好");
        // Walks up the parents from the matched text until it reaches the table cell that holds
        // it.
        while (!(row instanceof EvTableViewCell)) {
            row = (View) row.getParent();
        }
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            // Long-presses every toggle child of the cell, which brings up the delete option for
            // the thread.
            if (((ViewGroup) row).getChildAt(i) instanceof CompoundButton) {   // the cell's toggle background
                ((ViewGroup) row).getChildAt(i).performLongClick();
            }
        }
        AppStarter.waitUntil(() -> AppStarter.findText("=删除此会话") != null);
        ((View) AppStarter.findText("=删除此会话").getParent()).performClick();
        AppStarter.waitUntil(() -> StandIns.dcTable("messages").stream().noneMatch(m -> m.contains("\"msgid\":\"9002\"")));
        AppStarter.waitUntil(() -> AppStarter.findText("=唱得真好") == null);
    }
}
