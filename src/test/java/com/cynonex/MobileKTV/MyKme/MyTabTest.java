/*
 * Robolectric tests of the My tab's pages, each starting the home activity, logging a member in
 * through AppStarter and then opening a page on the Mykme tab. A page is reached in one of two
 * ways: by clicking a row and taking the page AppStarter.front reports, or by AppStarter.open with
 * a param that carries the tab index and any member id. Results are checked on screen with
 * waitText, or by polling the members table in StandIns until a row shows the saved value. The
 * member stays logged in across tests in the same JVM, so logOut runs after each test.
 */
package com.cynonex.MobileKTV.MyKme;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.RoomScreens;
import com.cynonex.MobileKTV.MyKme.Detail.CommonTaskPage;
import com.cynonex.MobileKTV.MyKme.Detail.MedalPage;
import com.cynonex.MobileKTV.MyKme.Detail.MemberDetailData;
import com.cynonex.MobileKTV.MyKme.Detail.MemberDetailModifyPage;
import com.cynonex.MobileKTV.MyKme.Detail.MemberDetailShowPage;
import com.cynonex.MobileKTV.MyKme.Detail.MemberPrivacySettingPage;
import com.cynonex.MobileKTV.MyKme.Detail.MyExperiencePage;
import com.cynonex.MobileKTV.MyKme.Detail.PrivacySettingPage;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage;
import com.cynonex.MobileKTV.MyKme.KmeHome.MyHomePage;
import com.cynonex.MobileKTV.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import standin.StandIns;

/** The My tab: the member's summary (D818), own home, medals (D808), tasks (D806), profile show and edit (D800, D822), privacy (P018, D820). */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    /**
     * The ordinal of the Mykme tab, passed to every page param here so each page opens on the My
     * tab's stack.
     */
    static final int TAB = HomeActivity.TabIndex.Mykme.ordinal();

    /** The member state outlives a test in this JVM: the next test starts logged out. */
    @After
    public void logOut() {
        AppStarter.logout();
    }

    @Test
    @Config(qualifiers = "h1200dp") // a tall phone: the rows below the header are on screen
    public void myTabShowsTheMemberAndOpensHomeMedalsAndTasks() {
        HomeActivity home = AppStarter.start();
        AppStarter.loginAs(home, TAB, "13800000001", "123456");
        // Opened with a plain param holding only the tab index, so the page has to find the
        // logged-in member by itself; the name and the coin count of 500 are then waited for, not
        // read at once.
        MyHomePage my = AppStarter.open(home, MyHomePage.class, new AppPage.AppPageParam(TAB)); // as the tab does
        AppStarter.waitText(my.onGetMainView(), "小明");
        AppStarter.waitText(AppStarter.view(my, R.id.gold_coin_num), "500");

        AppStarter.view(my, R.id.medal_layout).performClick();
        MedalPage medals = AppStarter.front(home, MedalPage.class); // D808
        AppStarter.waitText(medals.onGetMainView(), "初次登台");
        // Finishing the medal page leaves MyHomePage at the front again, which the next line
        // confirms before the same page's brief row is clicked.
        medals.finish();

        AppStarter.front(home, MyHomePage.class);
        AppStarter.view(my, R.id.my_brief_layout).performClick();
        KmeHomePage own = AppStarter.front(home, KmeHomePage.class); // D818, D838 type 1
        AppStarter.waitText(own.onGetMainView(), "今晚唱得好开心");

        // A page opened directly gets no member from a caller, so the customer id is set on the
        // param by hand.
        CommonTaskPage.CommonTaskPageParam tasks = new CommonTaskPage.CommonTaskPageParam(TAB);
        tasks.customerId = "1001";
        MyExperiencePage experience = AppStarter.open(home, MyExperiencePage.class, tasks); // D806 type 1
        AppStarter.waitText(experience.onGetMainView(), "首次演唱");
    }

    @Test
    @Config(qualifiers = "h1200dp") // a tall phone: every cell of the profile form is on screen
    public void profileShowsAndSavesANewNickname() {
        HomeActivity home = AppStarter.start();
        AppStarter.loginAs(home, TAB, "13800000002", "654321");
        MemberDetailShowPage.MemberDetailShowPageParam param = new MemberDetailShowPage.MemberDetailShowPageParam(TAB);
        param.customerId = "1002";
        MemberDetailShowPage show = AppStarter.open(home, MemberDetailShowPage.class, param); // D800
        AppStarter.waitText(show.onGetMainView(), "xiaohong");
        AppStarter.tapText(show.onGetMainView(), "编辑");
        MemberDetailModifyPage modify = AppStarter.front(home, MemberDetailModifyPage.class);
        // waitText hands back the view that shows the text, here the nickname field, so it can be
        // cast to EditText and retyped.
        EditText nickname = (EditText) AppStarter.waitText(modify.onGetMainView(), "小红");
        nickname.setText("小红红");
        AppStarter.tapText(modify.onGetMainView(), "完成"); // D822
        // The save is proved on the members table, not on screen: some row's JSON must now hold
        // the name 小红红.
        AppStarter.waitUntil(() -> StandIns.dcTable("members").stream().anyMatch(m -> m.contains("\"name\":\"小红红\"")));
        // Logging in again with the same phone and password after the rename shows that the
        // nickname change has not touched the login.
        AppStarter.loginAs(home, TAB, "13800000002", "654321"); // the phone still logs her in
    }

    @Test
    public void privacySettingsShowAndSaveAnItem() {
        HomeActivity home = AppStarter.start();
        AppStarter.loginAs(home, TAB, "13800000001", "123456");
        PrivacySettingPage privacy = AppStarter.open(home, PrivacySettingPage.class, new AppPage.AppPageParam(TAB)); // P018, as Settings opens it
        AppStarter.waitText(privacy.onGetMainView(), "公开我的动态");
        // The tap is made on whatever page is at the top of the home, not on the privacy reference
        // held above.
        AppStarter.tapText(AppStarter.top(home).onGetMainView(), "公开我的录音"); // D820: the records are hidden from others
        // The escaped quotes match 2\":\"1 inside a JSON string nested in a member row, that is,
        // item 2 set to 1.
        AppStarter.waitUntil(() -> StandIns.dcTable("members").stream().anyMatch(m -> m.contains("_privacy") && m.contains("2\\\":\\\"1")));
    }

    @Test
    public void aPrivacyChangeConfirmedWhileTheAppIsAwayIsKept() {
        HomeActivity home = AppStarter.start();
        AppStarter.loginAs(home, TAB, "13800000002", "654321");
        // Both items start with v at 0, so a 1 at the end can only come from the tap below; t is
        // the item's type and n its label.
        MemberDetailData data = new MemberDetailData(); // as the member's detail page hands it on
        data.memberID = "1002";
        data.privacySetings = new ArrayList<>();
        String[][] items = {{"1", "公开我的动态"}, {"2", "公开我的录音"}};
        for (String[] item : items) {
            Map<String, String> m = new HashMap<>();
            m.put("t", item[0]);
            m.put("n", item[1]);
            m.put("v", "0");
            data.privacySetings.add(m);
        }
        MemberPrivacySettingPage.MemberPrivacySettingPageParam param = new MemberPrivacySettingPage.MemberPrivacySettingPageParam(TAB);
        param.data = data;
        // A one-element array lets the lambda store the page's finish argument; it stays null
        // until the page finishes.
        Object[] result = {null};
        param.onFinishListener = arg -> result[0] = arg;
        MemberPrivacySettingPage page = AppStarter.open(home, MemberPrivacySettingPage.class, param);
        // AppStarter.cell finds the row labelled 公开我的录音, and every CompoundButton in that row is
        // clicked directly, so the pause below comes before the reply is handled.
        ViewGroup row = AppStarter.cell(page.onGetMainView(), "公开我的录音");
        for (int i = 0; i < row.getChildCount(); i++)
            if (row.getChildAt(i) instanceof CompoundButton)
                row.getChildAt(i).performClick(); // D820, as AppStarter.tap does, but with no wait for the reply
        // The activity's own Instrumentation is read by reflection, so onPause and onResume can be
        // called on it as the system would.
        Instrumentation system = ReflectionHelpers.getField(home, "mInstrumentation");
        system.callActivityOnPause(home); // the user leaves the app before the reply
        // The wait ends only once the row of member 1002 holds item 2 at 1, so the reply is known
        // to have been sent while the activity is paused; the idle then gives the paused page time
        // to take it.
        AppStarter.waitUntil(() -> StandIns.dcTable("members").stream().anyMatch(m -> m.contains("\"id\":\"1002\"") && m.contains("2\\\":\\\"1")));
        AppStarter.idle(1000);
        system.callActivityOnResume(home); // and comes back
        AppStarter.idle(500);
        RoomScreens.topView(home).getLeftButton().performClick(); // back: the page hands its data on
        AppStarter.waitUntil(() -> result[0] != null);
        // Index 1 is the second item built above, type 2; v of 1 means the change confirmed during
        // the pause reached the data the page hands back.
        assertEquals("1", ((MemberDetailData) result[0]).privacySetings.get(1).get("v"));
    }

    /**
     * Depth-first search that tests the view itself first and then each child in order, returning
     * the first EditText found, or null when there is none (including for any leaf that is not an
     * EditText).
     */
    static EditText firstEditText(android.view.View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
