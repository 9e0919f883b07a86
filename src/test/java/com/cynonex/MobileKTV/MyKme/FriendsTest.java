package com.cynonex.MobileKTV.MyKme;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.MyKme.MyFriend.MyFriendListPage;
import com.cynonex.MobileKTV.MyKme.MyFriend.FriendValidPage;
import com.cynonex.MobileKTV.MyKme.SearchFriend.SearchFriendResultPage;
import com.cynonex.MobileKTV.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;

/** Friends: the list with its new-request count (P100, P106), member search (D128), asking a member (P104). */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * Every page in this test is opened with the My tab's index, so it lands on that tab.
     */
    static final int TAB = HomeActivity.TabIndex.Mykme.ordinal();

    /** The member state outlives a test in this JVM: the next test starts logged out. */
    @After
    public void logOut() {
        AppStarter.logout();
    }

    @Test
    @Config(qualifiers = "h1200dp") // a tall phone: the rows below the header are on screen
    public void friendListSearchAndAsk() {
        // Friend pages need a logged-in member, so the login comes first.
        HomeActivity home = AppStarter.start();
        AppStarter.loginAs(home, TAB, "13800000001", "123456");

        MyFriendListPage.FriendListPageParam list = new MyFriendListPage.FriendListPageParam(TAB);
        list.memberId = "1001";
        MyFriendListPage friends = AppStarter.open(home, MyFriendListPage.class, list); // P100, P106, P010
        AppStarter.waitText(AppStarter.view(friends, R.id.friend_notice_num), "=1"); // one new friend request (P106)

        SearchFriendResultPage.SearchFriendResultPageParam search = new SearchFriendResultPage.SearchFriendResultPageParam(TAB);
        search.searchText = "xiaohong";
        SearchFriendResultPage found = AppStarter.open(home, SearchFriendResultPage.class, search); // D128
        AppStarter.waitText(found.onGetMainView(), "小红");
        AppStarter.waitText(found.onGetMainView(), "已添加"); // 小红 is a friend already

        FriendValidPage.FriendValidPageParam ask = new FriendValidPage.FriendValidPageParam(TAB);
        // The request goes to member 1003, not to 小红, who is a friend already.
        ask.friendId = "1003";
        FriendValidPage valid = AppStarter.open(home, FriendValidPage.class, ask);
        ((android.widget.EditText) AppStarter.view(valid, R.id.friend_valid_content)).setText("一起唱歌吧");
        AppStarter.view(valid, R.id.friend_valid_sumbit).performClick(); // P104, a request to 阿强
        // The request is checked at the data centre's friendrequests table, not in the UI, so a
        // row holding the typed text shows the submit reached the server.
        AppStarter.waitUntil(() -> StandIns.dcTable("friendrequests").stream().anyMatch(f -> f.contains("一起唱歌吧")));
    }
}
