package com.cynonex.MobileKTV.MyKme;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Discover.ReleaseDynamicPage;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicDetailPage;
import com.cynonex.MobileKTV.MyKme.friendDynamic.FriendDynamicPage;
import com.cynonex.MobileKTV.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;

/** Feeds: friends' feeds (D838), one item with a comment (D844, D840, D842), and posting one (ReleaseDynamicPage). */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    static final int TAB = HomeActivity.TabIndex.Mykme.ordinal();

    /** The member state outlives a test in this JVM: the next test starts logged out. */
    @After
    public void logOut() {
        AppStarter.logout();
    }

    @Test
    @Config(qualifiers = "h1200dp") // a tall phone: the rows below the header are on screen
    public void friendsFeedsCommentAndPost() {
        HomeActivity home = AppStarter.start();
        AppStarter.loginAs(home, TAB, "13800000001", "123456");
        FriendDynamicPage.FriendDynamicPageParam param = new FriendDynamicPage.FriendDynamicPageParam(TAB);
        param.entrance = 1;
        param.type = "0";
        param.customerid = "1001";
        FriendDynamicPage feeds = AppStarter.open(home, FriendDynamicPage.class, param); // D838 type 3
        AppStarter.waitText(feeds.onGetMainView(), "十年 93分");

        DynamicDetailPage.DynamicDetailPageParams one = new DynamicDetailPage.DynamicDetailPageParams(TAB);
        one.dynamicID = "5001";
        one.entranceType = DynamicDetailPage.EDEntranceType.PushMsg; // as a message opens it, with only the id
        DynamicDetailPage detail = AppStarter.open(home, DynamicDetailPage.class, one); // D844, D840
        AppStarter.waitText(detail.onGetMainView(), "唱得真好");
        MyTabTest.firstEditText(detail.onGetMainView()).setText("再来一首");
        AppStarter.tapText(detail.onGetMainView(), "发送"); // D842
        AppStarter.waitUntil(() -> StandIns.dcTable("comments").stream().anyMatch(c -> c.contains("再来一首")));
        detail.finish();

        AppStarter.front(home, FriendDynamicPage.class);
        ReleaseDynamicPage.ReleaseDynamicParam release = new ReleaseDynamicPage.ReleaseDynamicParam(TAB);
        ReleaseDynamicPage post = AppStarter.open(home, ReleaseDynamicPage.class, release);
        ((android.widget.EditText) AppStarter.view(post, R.id.msg_edit_text)).setText("今天嗓子不错");
        AppStarter.tapText(post.onGetMainView(), "发布"); // D854
        AppStarter.waitUntil(() -> StandIns.dcTable("feeds").stream().anyMatch(f -> f.contains("今天嗓子不错")));
    }
}
