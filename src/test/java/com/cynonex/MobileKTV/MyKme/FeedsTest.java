package com.cynonex.MobileKTV.MyKme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynonex.CommonUI.view.AppTopView;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Discover.ReleaseDynamicPage;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicCell;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicDetailPage;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage;
import com.cynonex.MobileKTV.MyKme.friendDynamic.FriendDynamicPage;
import com.cynonex.MobileKTV.activity.ActivityUtil;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.common.ImagePicker.ImagePickerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import standin.StandIns;

/** Feeds: friends' feeds (D838), one item with a comment (D844, D840, D842), posting one with a photo (ReleaseDynamicPage); an own item liked (D842),
 * its picture shown large, a comment deleted (D848) and the item deleted (D828). */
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
    public void friendsFeedsCommentAndPost() throws Exception {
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
        AppStarter.view(post, R.id.add_picture).performClick(); // the image picker, which hands back a photo
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(ImagePickerActivity.RESULT_OR_NULL, photo.toByteArray()));
        AppStarter.tapText(post.onGetMainView(), "发布"); // the photo uploaded, then D854 with its fileid
        AppStarter.waitUntil(() -> StandIns.dcTable("feeds").stream().anyMatch(f -> f.contains("今天嗓子不错")));
        one.dynamicID = new org.json.JSONObject(StandIns.dcTable("feeds").get(0)).getString("id"); // the new feed, as a message opens it
        AppStarter.open(home, DynamicDetailPage.class, one); // D844, its picture loaded from picurl
        AppStarter.waitUntil(() -> AppStarter.onScreen(v -> v.getId() == R.id.event_detail_contextImage
                && ((ImageView) v).getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() == 40) != null);
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void ownFeedLikedPictureShownCommentAndFeedDeleted() {
        HomeActivity home = AppStarter.start();
        AppStarter.loginAs(home, TAB, "13800000001", "123456");
        DynamicDetailPage.DynamicDetailPageParams one = new DynamicDetailPage.DynamicDetailPageParams(TAB);
        one.dynamicID = "5001";
        one.entranceType = DynamicDetailPage.EDEntranceType.PushMsg;
        DynamicDetailPage detail = AppStarter.open(home, DynamicDetailPage.class, one); // D844, D840
        View send = AppStarter.waitText(detail.onGetMainView(), "发送");
        ((ViewGroup) send.getParent()).getChildAt(0).performClick(); // the like button beside the input: D842 type 0
        AppStarter.waitUntil(() -> StandIns.dcTable("comments").stream()
                .anyMatch(c -> c.contains("\"feed\":\"5001\"") && c.contains("\"customerid\":\"1001\"") && c.contains("\"type\":\"0\"")));

        AppStarter.waitUntil(() -> AppStarter.onScreen(v -> v.getId() == R.id.event_detail_contextImage) != null);
        AppStarter.onScreen(v -> v.getId() == R.id.event_detail_contextImage).performClick(); // the picture, large (photoview)
        AppStarter.waitUntil(() -> AppStarter.onScreen(v -> v.getId() == R.id.save_large_imgview) != null); // loaded from picurlbig
        ((ViewGroup) AppStarter.onScreen(v -> v.getId() == R.id.large_iamge_parent_layout)).getChildAt(0).performClick(); // a tap closes it
        AppStarter.waitUntil(() -> AppStarter.onScreen(v -> v.getId() == R.id.save_large_imgview) == null);

        AppStarter.tapText(detail.onGetMainView(), "谢谢大家"); // the member's own comment
        AppStarter.clickText("删除评论"); // D848
        AppStarter.waitUntil(() -> StandIns.dcTable("comments").stream().noneMatch(c -> c.contains("谢谢大家")));

        topBar(detail.onGetMainView()).getRightButton().performClick();
        AppStarter.clickText("删除动态"); // D828
        AppStarter.waitUntil(() -> StandIns.dcTable("feeds").stream().noneMatch(f -> f.contains("\"id\":\"5001\"")));
        AppStarter.waitUntil(() -> !(home.getForegroundPage() instanceof DynamicDetailPage));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void aRefusedSecondLikeKeepsTheItemShown() {
        HomeActivity home = AppStarter.start();
        AppStarter.loginAs(home, TAB, "13800000001", "123456");
        DynamicDetailPage.DynamicDetailPageParams one = new DynamicDetailPage.DynamicDetailPageParams(TAB);
        one.dynamicID = "5002"; // 小红's item
        one.entranceType = DynamicDetailPage.EDEntranceType.PushMsg;
        DynamicDetailPage detail = AppStarter.open(home, DynamicDetailPage.class, one); // D844, D840
        View send = AppStarter.waitText(detail.onGetMainView(), "发送");
        AppStarter.waitText(detail.onGetMainView(), "十年 93分");
        View like = ((ViewGroup) send.getParent()).getChildAt(0);
        like.performClick(); // D842 type 0
        AppStarter.waitUntil(() -> StandIns.dcTable("comments").stream()
                .anyMatch(c -> c.contains("\"feed\":\"5002\"") && c.contains("\"customerid\":\"1001\"") && c.contains("\"type\":\"0\"")));
        AppStarter.idle(1000);
        like.performClick(); // refused by the data centre
        AppStarter.waitUntil(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));

        KmeHomePage.KmeHomePageParams her = new KmeHomePage.KmeHomePageParams(TAB); // her home, as her portrait opens it, then back
        her.customerid = "1002";
        AppStarter.open(home, KmeHomePage.class, her).finish();
        AppStarter.front(home, DynamicDetailPage.class);
        AppStarter.waitText(detail.onGetMainView(), "十年 93分");
    }

    /** A like on a friend's item in the feeds while the heartbeat's reply (D018) comes back first: the like's own reply still frees the button. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void aLikeIsAnsweredThoughAnotherReplyComesFirst() throws Exception {
        HomeActivity home = AppStarter.start();
        AppStarter.loginAs(home, TAB, "13800000001", "123456");
        FriendDynamicPage.FriendDynamicPageParam param = new FriendDynamicPage.FriendDynamicPageParam(TAB);
        param.entrance = 1;
        param.type = "0";
        param.customerid = "1001";
        FriendDynamicPage feeds = AppStarter.open(home, FriendDynamicPage.class, param); // D838 type 3
        View like = ((DynamicCell.SignInCell) AppStarter.cell(feeds.onGetMainView(), "十年 93分")).getPraiseButtonLayout();
        ActivityUtil.sendHeartBeatPacket();
        Thread.sleep(500); // its reply waits for the main thread
        like.performClick(); // D842 type 0
        AppStarter.waitUntil(() -> StandIns.dcTable("comments").stream()
                .anyMatch(c -> c.contains("\"feed\":\"5002\"") && c.contains("\"customerid\":\"1001\"") && c.contains("\"type\":\"0\"")));
        AppStarter.idle(1000);
        like.performClick(); // a second like, refused by the data centre
        AppStarter.waitUntil(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
    }

    static AppTopView topBar(View v) {
        if (v instanceof AppTopView) {
            return (AppTopView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AppTopView t = topBar(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
