package com.cynonex.MobileKTV.PickSong;

import static com.cynonex.MobileKTV.PickSong.SongsKit.*;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypePage;
import com.cynonex.MobileKTV.PickSong.Rank.RankSong.RankSongPage;
import com.cynonex.MobileKTV.PickSong.Rank.RankTypePage;
import com.cynonex.MobileKTV.PickSong.Singer.SingerListPage;
import com.cynonex.MobileKTV.PickSong.Singer.SingerSong.SingerSongPage;
import com.cynonex.MobileKTV.PickSong.Singer.SingerType.SingerTypePage;
import com.cynonex.MobileKTV.PickSong.Special.SpecialTypePage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.EvFramework.util.EvPageBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Songs by singer, rank lists and special topics, opened from the pick-song home's entries. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @org.junit.Before
    public void log() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @Test
    public void singerTypesListSingersAndTheirSongs() {
        HomeActivity home = start();
        SingerTypePage.SingerTypePageParam param = new SingerTypePage.SingerTypePageParam(0);
        param.title = "歌手";
        SingerTypePage types = open(home, SingerTypePage.class, param);
        tapText(root(types), "男歌手");              // singer types (D338)

        SingerListPage singers = waitPage(home, SingerListPage.class);
        waitShows(root(singers), "陈奕迅");
        tapText(root(singers), "周杰伦");

        SingerSongPage songs = waitPage(home, SingerSongPage.class);
        waitShows(root(songs), "七里香");            // the singer's songs (D544 by singer id)
    }

    @Test
    public void ranksAndSpecialTopicsListTheirSongs() {
        HomeActivity home = start();
        CommonSongTypePage.CommonSongTypePageParam param = new CommonSongTypePage.CommonSongTypePageParam(0);
        param.title = "排行榜";
        RankTypePage ranks = open(home, RankTypePage.class, param);
        tapText(root(ranks), "热唱榜");
        waitShows(root(waitPage(home, RankSongPage.class)), "晴天");

        home.getForegroundPage().finish();
        home.getForegroundPage().finish();
        AppStarter.idle(500);
        param = new CommonSongTypePage.CommonSongTypePageParam(0);
        param.title = "精选集";
        SpecialTypePage topics = open(home, SpecialTypePage.class, param);
        tapText(root(topics), "经典怀旧");
        EvPageBase next = home.getForegroundPage();
        AppStarter.waitUntil(() -> home.getForegroundPage() != topics);
        System.out.println("special -> " + home.getForegroundPage().getClass() + " " + texts(root(home.getForegroundPage())));
    }
}
