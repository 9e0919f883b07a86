/*
 * Covers the friend flows on the Mykme tab: a request accepted and both friends then listed, a
 * request sent to a suggested person, and members found from the phone's address book and from
 * weibo friends. It also covers edge cases: an empty address book and a weibo friend list that is
 * refused or empty. Each test logs in, by phone and password or by weibo sign-in answers set on
 * Platform, and opens pages through AppStarter. It checks results either as text on screen or as
 * rows in StandIns.dcTable, which it matches by JSON substrings such as "from":"1002". AddressBook
 * serves the contacts the app reads; only addressBookMatchedToMembers registers it.
 */
package com.cynonex.MobileKTV.MyKme;

import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Discover.AddFriendPage;
import com.cynonex.MobileKTV.Discover.ContactsPage;
import com.cynonex.MobileKTV.Discover.SinaWeiboPage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.MyKme.MyFriend.FriendValidPage;
import com.cynonex.MobileKTV.MyKme.MyFriend.MyFriendListPage;
import com.cynonex.MobileKTV.MyKme.MyFriend.NewFriendListPage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.view.RightCharacterListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import standin.StandIns;

/** Friend requests: a request accepted (P102, P104) and the friends' names in the list (P100, P010); people to add (P108);
 * the address book and the weibo friends matched to members (D856). */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {
    /**
     * Every page param takes this tab index, so each page opens on the Mykme tab.
     */
    static final int TAB = HomeActivity.TabIndex.Mykme.ordinal();

    /** The member state outlives a test in this JVM: the next test starts logged out. */
    @After
    public void logOut() {
        AppStarter.logout();
    }

    @Test
    @Config(qualifiers = "h1200dp") // a tall phone: the rows below the header are on screen
    public void acceptARequestThenTheListNamesBothFriends() {
        HomeActivity home = AppStarter.start();
        AppStarter.loginAs(home, TAB, "13800000001", "123456");
        NewFriendListPage.NewFriendListPageParam requests = new NewFriendListPage.NewFriendListPageParam(TAB);
        requests.memberId = "1001";
        NewFriendListPage page = AppStarter.open(home, NewFriendListPage.class, requests); // P102, P010
        AppStarter.waitText(page.onGetMainView(), "阿强");
        AppStarter.tapText(page.onGetMainView(), "同意"); // P104 type 1
        // Member 1003 appearing in the friends rows shows the accept reached the data centre.
        AppStarter.waitUntil(() -> StandIns.dcTable("friends").stream().anyMatch(f -> f.contains("1003")));
        // The button's text turns to 已添加 once the reply is handled.
        AppStarter.waitText(page.onGetMainView(), "已添加");

        MyFriendListPage.FriendListPageParam list = new MyFriendListPage.FriendListPageParam(TAB);
        list.memberId = "1001";
        // The friend list is opened after the accept, so it must name both the old friend and the
        // one just added.
        MyFriendListPage friends = AppStarter.open(home, MyFriendListPage.class, list); // P100, P010
        AppStarter.waitText(friends.onGetMainView(), "小红");
        AppStarter.waitText(friends.onGetMainView(), "阿强");
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void addAFriendFromThePeopleSuggested() {
        HomeActivity home = AppStarter.start();
        // A different member logs in here; the request below must carry this member as
        // "from":"1002".
        AppStarter.loginAs(home, TAB, "13800000002", "654321");
        AddFriendPage add = AppStarter.open(home, AddFriendPage.class, new AppPage.AppPageParam(TAB)); // P108, P010
        AppStarter.waitText(add.onGetMainView(), "阿强");
        AppStarter.tapText(add.onGetMainView(), "加为好友");
        // front returns the validation page the tap pushed; its submit button sends the request.
        FriendValidPage valid = AppStarter.front(home, FriendValidPage.class);
        AppStarter.view(valid, R.id.friend_valid_sumbit).performClick(); // P104, a request to 阿强
        // Both ends are checked so a request in the other direction would not pass.
        AppStarter.waitUntil(() -> StandIns.dcTable("friendrequests").stream()
                .anyMatch(f -> f.contains("\"from\":\"1002\"") && f.contains("\"to\":\"1003\"")));
    }

    /** The phone's address book: 阿强 (a member), 老王 (two numbers, no member) and 小红 (a friend already). */
    public static class AddressBook extends ContentProvider {
        /**
         * Each row holds the contact id, display name, sort key, then one or more phone numbers
         * from index 3 on; the third contact has two.
         */
        static final String[][] PEOPLE = {{"1", "小红", "xiao hong", "13800000002"}, {"2", "阿强", "a qiang", "13800000003"},
                {"3", "老王", "lao wang", "139 0000 0009", "0592-1234567"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI prefix chooses which table to answer: phone numbers or the contacts
            // themselves.
            boolean phones = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
            MatrixCursor c = new MatrixCursor(phones ? new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.SORT_KEY_PRIMARY});
            for (String[] p : PEOPLE) {
                // Contacts rows carry only id, name and sort key; numbers are never mixed in.
                if (!phones) {
                    c.addRow(new Object[] {p[0], p[1], p[2]});
                }
                // Numbers are given only for the contact whose id ends the selection: a selection
                // ending "=3" yields "139 0000 0009" and "0592-1234567", one ending "=2" yields
                // "13800000003", and any other gives an empty cursor.
                for (int i = 3; phones && selection.endsWith("=" + p[0]) && i < p.length; i++) {
                    c.addRow(new Object[] {p[i]});
                }
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The write methods store nothing; insert returns null and delete and update report zero
         * rows, as the app only reads contacts.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void addressBookMatchedToMembers() {
        // Registered under the contacts authority before the app starts, so the page's contact
        // queries reach AddressBook.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        HomeActivity home = AppStarter.start();
        AppStarter.loginAs(home, TAB, "13800000001", "123456");
        ContactsPage page = AppStarter.open(home, ContactsPage.class, new AppPage.AppPageParam(TAB));
        // The confirm lets the page read the address book and send the numbers for matching.
        AppStarter.clickText("确定"); // the user lets the app read the address book; D856
        AppStarter.waitText(page.onGetMainView(), "未添加的联系人");
        AppStarter.waitText(page.onGetMainView(), "已添加的联系人");
        // The invite button appears for the contact no member matched.
        AppStarter.waitText(page.onGetMainView(), "邀    请"); // 老王 is no member
        // The first add button belongs to the one matched member who is not yet a friend.
        AppStarter.tapText(page.onGetMainView(), "加为好友"); // 阿强
        FriendValidPage valid = AppStarter.front(home, FriendValidPage.class);
        AppStarter.view(valid, R.id.friend_valid_sumbit).performClick();
        // The request must go from the logged-in member 1001 to member 1003.
        AppStarter.waitUntil(() -> StandIns.dcTable("friendrequests").stream()
                .anyMatch(f -> f.contains("\"from\":\"1001\"") && f.contains("\"to\":\"1003\"")));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void emptyAddressBookThenTheLetterStripTouched() {
        // No AddressBook is registered here, so the page finds no numbers and shows 没有数据.
        HomeActivity home = AppStarter.start();
        AppStarter.loginAs(home, TAB, "13800000001", "123456");
        ContactsPage page = AppStarter.open(home, ContactsPage.class, new AppPage.AppPageParam(TAB));
        AppStarter.clickText("确定"); // an address book without numbers: no letters for the strip
        AppStarter.waitText(page.onGetMainView(), "没有数据");
        View strip = AppStarter.find(page.onGetMainView(), v -> v instanceof RightCharacterListView).get(0);
        // A down and up at (5, 5) make a tap on a strip with no letters; the page must stay in
        // front.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        AppStarter.idle(500);
        assertTrue(home.getForegroundPage() instanceof ContactsPage);
        // The idle after finish lets queued work run with the page gone.
        page.finish(); // its D856 listener goes with it
        AppStarter.idle(500);
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void weiboFriendsMatchedToMembers() {
        HomeActivity home = AppStarter.start();
        UserLoginPage login = AppStarter.open(home, UserLoginPage.class, new UserLoginPage.UserLoginPageParam(TAB));
        // The weibo sign-in answers with this user id and name; the friend list holds one weibo
        // account linked to a member and one that is not.
        Platform.setSignInAnswer(SinaWeibo.NAME, "88001", "微博歌手");
        Platform.setFriendListAnswer(SinaWeibo.NAME, new String[][] {{"88003", "强哥微博"}, {"88009", "老王微博"}}); // 88003 is 阿强's weibo
        try {
            // Tapping the weibo button signs in through Platform and then logs the member in.
            AppStarter.view(login, R.id.sina_weibo).performClick(); // ShareSDK login, then P016
            AppStarter.waitUntil(AppStarter::loggedIn);
            AddFriendPage add = AppStarter.open(home, AddFriendPage.class, new AppPage.AppPageParam(TAB));
            // The weibo entry opens the weibo friends page, which fetches the list and then asks
            // which accounts are members.
            AppStarter.tap(AppStarter.view(add, R.id.sina_layout));
            SinaWeiboPage page = AppStarter.front(home, SinaWeiboPage.class); // the friend list, then D856 type 1
            AppStarter.waitText(page.onGetMainView(), "阿强");
            // The member matched gets an add button, the other an invite button.
            AppStarter.waitText(page.onGetMainView(), "加为好友");
            AppStarter.waitText(page.onGetMainView(), "邀    请"); // 老王 is no member
        } finally {
            // Reset in finally so the answers do not carry into later tests, even when a wait
            // fails.
            Platform.setSignInAnswer(SinaWeibo.NAME, null, null);
            Platform.setFriendListAnswer(SinaWeibo.NAME, null);
        }
    }

    @Test
    public void aWeiboFriendListRefusedOrEmptyEndsTheLoading() {
        HomeActivity home = AppStarter.start();
        UserLoginPage login = AppStarter.open(home, UserLoginPage.class, new UserLoginPage.UserLoginPageParam(TAB));
        // No friend list answer is set, so the fetch is refused.
        Platform.setSignInAnswer(SinaWeibo.NAME, "88001", "微博歌手"); // and no friend list: the fetch is refused
        try {
            AppStarter.view(login, R.id.sina_weibo).performClick(); // ShareSDK login, then P016
            AppStarter.waitUntil(AppStarter::loggedIn);
            AddFriendPage add = AppStarter.open(home, AddFriendPage.class, new AppPage.AppPageParam(TAB));
            AppStarter.tap(AppStarter.view(add, R.id.sina_layout));
            SinaWeiboPage page = AppStarter.front(home, SinaWeiboPage.class);
            AppStarter.waitText(page.onGetMainView(), "获取微博好友错误!");
            // The notice image is shown on error and serves as the retry control.
            assertTrue(AppStarter.view(page, R.id.notice_image).getVisibility() == View.VISIBLE); // retry
            // The loading text must go away; the error alone does not prove loading ended.
            AppStarter.waitUntil(() -> AppStarter.findText(page.onGetMainView(), "正在加载...") == null);
            page.finish(); // its D856 listener goes with it
            AppStarter.idle(500);

            // An empty array, unlike null, answers with a list that has no friends.
            Platform.setFriendListAnswer(SinaWeibo.NAME, new String[0][]); // a weibo account with no friends
            AppStarter.tap(AppStarter.view(add, R.id.sina_layout));
            SinaWeiboPage empty = AppStarter.front(home, SinaWeiboPage.class);
            // With no friends, loading must still end.
            AppStarter.waitUntil(() -> AppStarter.findText(empty.onGetMainView(), "正在加载...") == null);
            empty.finish();
            AppStarter.idle(500);
        } finally {
            Platform.setSignInAnswer(SinaWeibo.NAME, null, null);
            Platform.setFriendListAnswer(SinaWeibo.NAME, null);
        }
    }
}
