package com.cynonex.MobileKTV.Share;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.common.EvShare.EvShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sharing a recording through the ShareSDK stand-in: the edit page and the direct pre-processor
 * (a song just sung: SungSharePage, in Stb/QueuedSongsTest). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static ShareEditUtil.ShareRecordParam record() {
        ShareEditUtil.ShareRecordParam r = new ShareEditUtil.ShareRecordParam();
        r.recordId = "7001";
        r.songId = "110";
        r.songName = "十年";
        r.score = "93";
        r.shareCode = "SC7001";
        return r;
    }

    private static ShareEditPage.ShareEditPageParam edit(HomeActivity home, EvShare.EvWeiboType type) {
        ShareEditPage.ShareEditPageParam p = new ShareEditPage.ShareEditPageParam(AppStarter.tab(home));
        p.shareRecordParam = record();
        // Marks the shared item as a recording, so the record param is the one used.
        p.shareSrcType = EvShare.ShareDataType.SRC_TYPE_RECORD;
        p.weiboType = type;
        return p;
    }


    @Test
    public void sharesARecordByEditPageAndPreProcessor() {
        HomeActivity home = AppStarter.startAfresh();
        AppStarter.loginAs(home, AppStarter.tab(home), "13800000002", "654321");

        // Tencent weibo: the edit page fetches the text (D532), the user sends it
        home.requestCreate(ShareEditPage.class, edit(home, EvShare.EvWeiboType.WEIBO_TYPE_TENCENT));
        AppStarter.waitUntil(() -> AppStarter.top(home) instanceof ShareEditPage);
        // Gives the edit page time to load the share text (D532) before 分享 is tapped.
        AppStarter.idle(1000);
        AppStarter.tapText(AppStarter.top(home).onGetMainView(), "=分享");
        // Only the platform's success toast ends the wait. Any other text keeps it waiting.
        AppStarter.waitUntil(() -> "分享到腾讯微博成功！".equals(ShadowToast.getTextOfLatestToast()));

        // WeChat friends: shared at once after the content is fetched
        SharePreProcessor.getInstance().preProcessShare(edit(home, EvShare.EvWeiboType.WEIBO_TYPE_WX_FRIEND));
        AppStarter.waitUntil(() -> "分享到微信好友成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
