package com.cynonex.MobileKTV.MyKme;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.Discover.AddFriendPage;
import com.cynonex.MobileKTV.MyKme.MyFriend.MyFriendListPage;
import com.cynonex.MobileKTV.MyKme.MyFriend.NewFriendListPage;
import com.cynonex.MobileKTV.MyKme.SearchFriend.SearchFriendResultPage;
import com.cynonex.MobileKTV.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** Friends: the list (P100, P010), a request accepted (P102, P104), recommended people (P108), member search (D128). */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    static final int TAB = HomeActivity.TabIndex.Mykme.ordinal();

    @Test
    public void friendListNewRequestRecommendAndSearch() {
        HomeActivity home = MemberSteps.start();
        MemberSteps.loginAs(home, "13800000001", "123456");
        com.cynonex.common.net.DataProxy.getInstance().addDataEventListener((code, pkt) -> System.out.println("DBG reply " + (pkt == null ? null : pkt.mMsgID) + " code=" + code + " " + (pkt == null ? "" : pkt.mErrorMsg)));

        MyFriendListPage.FriendListPageParam list = new MyFriendListPage.FriendListPageParam(TAB);
        list.memberId = "1001";
        MyFriendListPage friends = MemberSteps.open(home, MyFriendListPage.class, list); // P100, P106, P010
        MemberSteps.waitText(friends.onGetMainView(), "1"); // one new friend request (P106)

        NewFriendListPage.NewFriendListPageParam requests = new NewFriendListPage.NewFriendListPageParam(TAB);
        requests.memberId = "1001";
        NewFriendListPage fresh = MemberSteps.open(home, NewFriendListPage.class, requests); // P102: 阿强 asks
        MemberSteps.waitText(fresh.onGetMainView(), "阿强");
        MemberSteps.clickIn(fresh, "同意"); // P104
        AppStarter.waitUntil(() -> StandIns.dcTable("friends").stream()
                .anyMatch(f -> f.contains("1003") && f.contains("1001")));

        AddFriendPage add = MemberSteps.open(home, AddFriendPage.class, new AppPage.AppPageParam(TAB)); // P108
        AppStarter.idle(1000);

        SearchFriendResultPage.SearchFriendResultPageParam search = new SearchFriendResultPage.SearchFriendResultPageParam(TAB);
        search.searchText = "xiaohong";
        SearchFriendResultPage found = MemberSteps.open(home, SearchFriendResultPage.class, search); // D128
        MemberSteps.waitText(found.onGetMainView(), "小红");
    }
}
