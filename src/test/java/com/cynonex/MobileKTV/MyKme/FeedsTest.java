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
        MemberSteps.logout();
    }

    @Test
    @Config(qualifiers = "h1200dp") // a tall phone: the rows below the header are on screen
    public void friendsFeedsCommentAndPost() {
        HomeActivity home = AppStarter.start();
        MemberSteps.loginAs(home, "13800000001", "123456");
        FriendDynamicPage.FriendDynamicPageParam param = new FriendDynamicPage.FriendDynamicPageParam(TAB);
        param.entrance = 1;
        param.type = "0";
        param.customerid = "1001";
        FriendDynamicPage feeds = MemberSteps.open(home, FriendDynamicPage.class, param); // D838 type 3
        MemberSteps.waitText(feeds.onGetMainView(), "十年 93分");

        DynamicDetailPage.DynamicDetailPageParams one = new DynamicDetailPage.DynamicDetailPageParams(TAB);
        one.dynamicID = "5001";
        one.entranceType = DynamicDetailPage.EDEntranceType.PushMsg; // as a message opens it, with only the id
        DynamicDetailPage detail = MemberSteps.open(home, DynamicDetailPage.class, one); // D844, D840
        MemberSteps.waitText(detail.onGetMainView(), "唱得真好");
        MyTabTest.firstEditText(detail.onGetMainView()).setText("再来一首");
        MemberSteps.clickIn(detail, "发送"); // D842
        AppStarter.waitUntil(() -> StandIns.dcTable("comments").stream().anyMatch(c -> c.contains("再来一首")));
        detail.finish();

        MemberSteps.front(home, FriendDynamicPage.class);
        ReleaseDynamicPage.ReleaseDynamicParam release = new ReleaseDynamicPage.ReleaseDynamicParam(TAB);
        ReleaseDynamicPage post = MemberSteps.open(home, ReleaseDynamicPage.class, release);
        ((android.widget.EditText) MemberSteps.view(post, R.id.msg_edit_text)).setText("今天嗓子不错");
        MemberSteps.clickIn(post, "发布"); // D854
        AppStarter.waitUntil(() -> StandIns.dcTable("feeds").stream().anyMatch(f -> f.contains("今天嗓子不错")));
    }
}
