/*
 * Covers member account flows against the server's members table. They are a refused and an
 * accepted login, quick register then phone binding, finding and changing a password, and weibo
 * sign-in followed by binding a Kme account. Each test drives pages by typing into fields and
 * tapping buttons or labelled views. It then waits on a toast, the login state or a row in the
 * members table. logOut() runs after every test so member state doesn't carry into the next test
 * in the same JVM.
 */
package com.cynonex.MobileKTV.MyKme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.MyKme.Member.UserBindPhoneNumberPage;
import com.cynonex.MobileKTV.MyKme.Member.UserBindPhoneNumberValidatePage;
import com.cynonex.MobileKTV.MyKme.Member.UserFindPasswordPage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.MyKme.Member.UserModifyPasswdPage;
import com.cynonex.MobileKTV.MyKme.Member.UserQuickRegisterPage;
import com.cynonex.MobileKTV.MyKme.Member.UserRegisterBasePage;
import com.cynonex.MobileKTV.MyKme.Member.UserResetPasswordPage;
import com.cynonex.MobileKTV.MyKme.Member.WeiboBindKmePage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.common.utils.EvAppState;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The member's account: login, quick register, bind a phone, find/reset and change the password, weibo login and bind. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The Mykme tab index; every page param in these tests is built with it.
     */
    static final int TAB = HomeActivity.TabIndex.Mykme.ordinal();

    /**
     * Casts without a check: the view must be an EditText, or ClassCastException fails the test.
     */
    static void type(android.view.View field, String text) {
        ((EditText) field).setText(text);
    }

    /**
     * True when any single member row contains every given fragment, compared as raw text, so the
     * fragments carry their JSON quotes. With no fragments any row matches, and an empty table
     * gives false.
     */
    static boolean member(String... fields) {
        return StandIns.dcTable("members").stream().anyMatch(m -> {
            for (String f : fields) {
                if (!m.contains(f)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The member state outlives a test in this JVM: the next test starts logged out. */
    @After
    public void logOut() {
        AppStarter.logout();
    }

    @Test
    public void loginRefusesAWrongPasswordAndTakesTheRightOne() {
        HomeActivity home = AppStarter.start();
        // The refusal shows only as a toast, so the test waits for its text before checking the
        // login state.
        AppStarter.login(home, TAB, "13800000001", "000000"); // D102
        AppStarter.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppStarter.loggedIn());

        AppStarter.loginAs(home, TAB, "13800000001", "123456");
        assertEquals("1001", EvAppState.getInstance().getCustomerState().getCustomID());
    }

    @Test
    public void quickRegisterThenBindAPhone() {
        HomeActivity home = AppStarter.start();
        AppStarter.logout();
        UserLoginPage login = AppStarter.open(home, UserLoginPage.class, new UserLoginPage.UserLoginPageParam(TAB));
        AppStarter.tapText(login.onGetMainView(), "注册");
        UserQuickRegisterPage register = AppStarter.front(home, UserQuickRegisterPage.class);
        type(AppStarter.view(register, R.id.register_user_nickname), "新人");
        type(AppStarter.view(register, R.id.register_username), "13800000002"); // 小红's phone, which logs her in
        type(AppStarter.view(register, R.id.register_password), "abcdef");
        // The first username already belongs to a member, so registration is refused with a toast
        // before the new name is tried.
        AppStarter.view(register, R.id.register).performClick(); // D100 refuses it
        AppStarter.waitUntil(() -> "该账号已注册".equals(ShadowToast.getTextOfLatestToast()));
        type(AppStarter.view(register, R.id.register_username), "newsinger");
        AppStarter.view(register, R.id.register).performClick(); // D100, then logged in
        // Waits on both the server row and the app's login state, because registering also logs
        // the new member in.
        AppStarter.waitUntil(() -> member("\"loginname\":\"newsinger\"") && AppStarter.loggedIn());

        UserBindPhoneNumberPage bind = AppStarter.open(home, UserBindPhoneNumberPage.class,
                new UserBindPhoneNumberPage.UserBindPhoneNumberPageParam(TAB));
        type(AppStarter.view(bind, R.id.phone), "13911112222");
        AppStarter.tapText(bind.onGetMainView(), "下一步"); // D004 sends a code
        UserBindPhoneNumberValidatePage validate = AppStarter.front(home, UserBindPhoneNumberValidatePage.class);
        // The code the server recorded for this phone is typed back in, as the member would type
        // it from the SMS.
        type(AppStarter.view(validate, R.id.valid_code), StandIns.smsCode("13911112222"));
        AppStarter.tapText(validate.onGetMainView(), "下一步"); // D110
        AppStarter.waitUntil(() -> member("\"loginname\":\"newsinger\"", "\"phoneno\":\"13911112222\""));
    }

    @Test
    public void findResetAndChangeThePassword() {
        HomeActivity home = AppStarter.start();
        AppStarter.logout();
        UserLoginPage login = AppStarter.open(home, UserLoginPage.class, new UserLoginPage.UserLoginPageParam(TAB));
        AppStarter.view(login, R.id.find_password_btn).performClick();
        UserFindPasswordPage find = AppStarter.front(home, UserFindPasswordPage.class);
        type(AppStarter.view(find, R.id.find_phonenumber), "13800000003");
        AppStarter.view(find, R.id.find_get_validate).performClick(); // D120
        // Polls until the code exists, since it is created only once the request is handled.
        AppStarter.waitUntil(() -> StandIns.smsCode("13800000003") != null);
        type(AppStarter.view(find, R.id.find_validate), StandIns.smsCode("13800000003"));
        AppStarter.tapText(find.onGetMainView(), "下一步"); // D122
        UserResetPasswordPage reset = AppStarter.front(home, UserResetPasswordPage.class);
        type(AppStarter.view(reset, R.id.reset_change_password_edit), "777777");
        type(AppStarter.view(reset, R.id.reset_password_edit), "777777");
        AppStarter.tapText(reset.onGetMainView(), "提交"); // D124
        // A fixed pause lets the reset finish, as nothing on screen is awaited after it.
        AppStarter.idle(1000);

        AppStarter.loginAs(home, TAB, "13800000003", "777777");
        // The change-password page takes the register pages' param type.
        UserModifyPasswdPage change = AppStarter.open(home, UserModifyPasswdPage.class, new UserRegisterBasePage.UserRegisterPageParam(TAB));
        type(AppStarter.view(change, R.id.user_modify_passwd_old_edit), "777777");
        type(AppStarter.view(change, R.id.user_modify_passwd_first_edit), "888888");
        AppStarter.tapText(change.onGetMainView(), "确定"); // D106, back to the data set's password
        AppStarter.waitUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        AppStarter.loginAs(home, TAB, "13800000003", "888888");
    }

    @Test
    public void weiboLoginThenBindAKmeAccount() {
        HomeActivity home = AppStarter.start();
        AppStarter.logout();
        UserLoginPage login = AppStarter.open(home, UserLoginPage.class, new UserLoginPage.UserLoginPageParam(TAB));
        Platform.setSignInAnswer(SinaWeibo.NAME, "88001", "微博歌手"); // the user signs in at Sina
        // The sign-in answer is cleared in finally, so a failed wait doesn't leave a signed-in
        // weibo account for later tests.
        try {
            AppStarter.view(login, R.id.sina_weibo).performClick(); // ShareSDK login, then P016
            AppStarter.waitUntil(AppStarter::loggedIn);
        } finally {
            Platform.setSignInAnswer(SinaWeibo.NAME, null, null);
        }
        // The id given to the weibo member; the bind must land on that same member row.
        String id = EvAppState.getInstance().getCustomerState().getCustomID();

        WeiboBindKmePage bind = AppStarter.open(home, WeiboBindKmePage.class, new WeiboBindKmePage.WeiboBindKmePageParam(TAB));
        type(AppStarter.view(bind, R.id.bind_username), "weibosinger");
        type(AppStarter.view(bind, R.id.bind_password), "abcdef");
        AppStarter.view(bind, R.id.bind).performClick(); // P014
        // Both fragments must sit in one row: the weibo member's id together with the new login
        // name.
        AppStarter.waitUntil(() -> member("\"id\":\"" + id + "\"", "\"loginname\":\"weibosinger\""));
    }
}
