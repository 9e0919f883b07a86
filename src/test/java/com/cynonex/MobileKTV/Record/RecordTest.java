package com.cynonex.MobileKTV.Record;

import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.SingScreen;
import com.cynonex.MobileKTV.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandIns;

/** Recordings in the cloud: the list (D508), playing one (D510), commenting (D342) and feedback (D346). */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    @Test
    public void listPlayCommentAndFeedBack() {
        HomeActivity home = SingScreen.start();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        SingScreen.login(home);

        home.requestCreate(RecordListPage.class, new RecordListPage.RecordListPageParam(SingScreen.tab(home)));
        SingScreen.tap(home, "十年");
        AppStarter.waitUntil(() -> SingScreen.top(home) instanceof RecordPlayPage
                && "小红".equals(((TextView) SingScreen.top(home).onGetMainView().findViewById(R.id.customer_name)).getText().toString()));
        RecordPlayPage play = (RecordPlayPage) SingScreen.top(home);
        AppStarter.waitUntil(() -> play.onGetMainView().findViewById(R.id.pause_btn).isShown());

        play.onGetMainView().findViewById(R.id.comment_layout).performClick();
        AppStarter.waitUntil(() -> SingScreen.top(home) instanceof RecordCommentPage && SingScreen.field(home, "写回复") != null);
        SingScreen.field(home, "写回复").setText("唱得真好");
        SingScreen.tap(home, "发送");
        AppStarter.waitUntil(() -> StandIns.dcTable("comments").stream().anyMatch(c -> c.contains("唱得真好")));

        SingScreen.top(home).finish();
        AppStarter.waitUntil(() -> SingScreen.top(home) == play);
        SingScreen.tap(home, "反馈");
        AppStarter.waitUntil(() -> SingScreen.top(home) instanceof RecordFeedbackPage);
        AppStarter.idle(500);
        ((EditText) SingScreen.top(home).onGetMainView().findViewById(R.id.custom_input_view)).setText("音质不好");
        SingScreen.tap(home, "提交");
        AppStarter.waitUntil(() -> StandIns.dcTable("feedback").stream().anyMatch(f -> f.contains("7001") && f.contains("音质不好")));
    }
}
