package com.cynonex.MobileKTV.MyKme;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.Discover.AddFriendPage;
import com.cynonex.MobileKTV.MyKme.MyFriend.FriendValidPage;
import com.cynonex.MobileKTV.MyKme.MyFriend.MyFriendListPage;
import com.cynonex.MobileKTV.MyKme.MyFriend.NewFriendListPage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.CommonUI.view.AppPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;

/** Friend requests: a request accepted (P102, P104) and the friends' names in the list (P100, P010); people to add (P108). */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {
    static final int TAB = HomeActivity.TabIndex.Mykme.ordinal();

    /** The member state outlives a test in this JVM: the next test starts logged out. */
    @After
    public void logOut() {
        MemberSteps.logout();
    }

    @Test
    @Config(qualifiers = "h1200dp") // a tall phone: the rows below the header are on screen
    public void acceptARequestThenTheListNamesBothFriends() {
        HomeActivity home = AppStarter.start();
        MemberSteps.loginAs(home, "13800000001", "123456");
        NewFriendListPage.NewFriendListPageParam requests = new NewFriendListPage.NewFriendListPageParam(TAB);
        requests.memberId = "1001";
        NewFriendListPage page = MemberSteps.open(home, NewFriendListPage.class, requests); // P102, P010
        MemberSteps.waitText(page.onGetMainView(), "阿强");
        MemberSteps.clickIn(page, "同意"); // P104 type 1
        AppStarter.waitUntil(() -> StandIns.dcTable("friends").stream().anyMatch(f -> f.contains("1003")));
        MemberSteps.waitText(page.onGetMainView(), "已添加");

        MyFriendListPage.FriendListPageParam list = new MyFriendListPage.FriendListPageParam(TAB);
        list.memberId = "1001";
        MyFriendListPage friends = MemberSteps.open(home, MyFriendListPage.class, list); // P100, P010
        MemberSteps.waitText(friends.onGetMainView(), "小红");
        MemberSteps.waitText(friends.onGetMainView(), "阿强");
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void addAFriendFromThePeopleSuggested() {
        HomeActivity home = AppStarter.start();
        MemberSteps.loginAs(home, "13800000002", "654321");
        AddFriendPage add = MemberSteps.open(home, AddFriendPage.class, new AppPage.AppPageParam(TAB)); // P108, P010
        MemberSteps.waitText(add.onGetMainView(), "阿强");
        MemberSteps.clickIn(add, "加为好友");
        FriendValidPage valid = MemberSteps.front(home, FriendValidPage.class);
        MemberSteps.view(valid, com.cynonex.MobileKTV.R.id.friend_valid_sumbit).performClick(); // P104, a request to 阿强
        AppStarter.waitUntil(() -> StandIns.dcTable("friendrequests").stream()
                .anyMatch(f -> f.contains("\"from\":\"1002\"") && f.contains("\"to\":\"1003\"")));
    }
}
