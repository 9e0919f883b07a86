package com.cynonex.MobileKTV.KTVmeRoom;

import static org.junit.Assert.assertNull;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The KTVme room as a web page's gotopage opens it: song types (D500) and scored songs (D502), by type. */
@RunWith(RobolectricTestRunner.class)
public class KTVmeRoomTest {

    @Test
    public void showsSongTypesAndSongsAndASongTypesSongs() {
        HomeActivity home = AppStarter.start();
        home.requestCreate(KTVmeRoomPage.class, new KTVmeRoomPage.KTVmeRoomPageParam(HomeActivity.TabIndex.PickSong.ordinal()));
        // the types over the list of songs with a score file (the most sung first)
        AppStarter.waitUntil(() -> AppStarter.findText("=国语") != null && AppStarter.findText("=粤语") != null
                && AppStarter.findText("=海阔天空") != null);

        // Tapping a type opens its SubSongPage.
        AppStarter.clickText("=国语"); // the type's picture opens its songs
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof SubSongPage && AppStarter.findText("=晴天") != null);
        // 海阔天空 is shown on the room page but is not among the 国语 songs.
        assertNull(AppStarter.findText("=海阔天空"));
    }
}
