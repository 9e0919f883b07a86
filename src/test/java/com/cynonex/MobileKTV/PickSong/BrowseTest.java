/*
 * Tests of the song-browsing pages and of paging in two list sources. The first two tests walk a
 * chain of pages: they open a type page with AppStarter.open, tap an entry, take the next page
 * with front and wait for a known song. The last two call CommonSongOperation and KtvActivityModel
 * directly and count what each successive page returns.
 */
package com.cynonex.MobileKTV.PickSong;

import static com.cynonex.MobileKTV.AppStarter.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.Home.EmbededPage.subPage.KtvActivityPage.KtvActivityData;
import com.cynonex.MobileKTV.Home.EmbededPage.subPage.KtvActivityPage.KtvActivityModel;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypePage;
import com.cynonex.MobileKTV.PickSong.Rank.RankSong.RankSongPage;
import com.cynonex.MobileKTV.PickSong.Rank.RankTypePage;
import com.cynonex.MobileKTV.PickSong.Singer.SingerListPage;
import com.cynonex.MobileKTV.PickSong.Singer.SingerSong.SingerSongPage;
import com.cynonex.MobileKTV.PickSong.Singer.SingerType.SingerTypePage;
import com.cynonex.MobileKTV.PickSong.Special.SpecialTypePage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.PickSong.Special.SpecialSong.SpecialSongPage;
import com.cynonex.common.Operation.SongOperation.CommonSong.CommonSongOperation;
import com.cynonex.common.Operation.SongOperation.CommonSong.CommonSongOperationObserver;
import com.cynonex.common.Operation.SongOperation.CommonSong.CommonSongOperationParam;
import com.cynonex.common.Operation.SongOperation.CommonSong.CommonSongOperationResult;
import com.cynonex.common.data.AppData;
import com.cynonex.common.data.SongInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Songs by singer, rank lists and special topics, opened from the pick-song home's entries. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Test
    public void singerTypesListSingersAndTheirSongs() {
        HomeActivity home = startOnWifi();
        SingerTypePage.SingerTypePageParam param = new SingerTypePage.SingerTypePageParam(0);
        param.title = "歌手";
        SingerTypePage types = open(home, SingerTypePage.class, param);
        // The tapped type opens SingerListPage, and the wait for 陈奕迅 makes sure that list has
        // loaded before a singer is tapped.
        tapText(root(types), "男歌手");              // singer types (D338)

        SingerListPage singers = front(home, SingerListPage.class);
        waitText(root(singers), "陈奕迅");
        tapText(root(singers), "周杰伦");

        SingerSongPage songs = front(home, SingerSongPage.class);
        waitText(root(songs), "七里香");            // the singer's songs (D544 by singer id)
    }

    @Test
    public void ranksAndSpecialTopicsListTheirSongs() {
        HomeActivity home = startOnWifi();
        CommonSongTypePage.CommonSongTypePageParam param = new CommonSongTypePage.CommonSongTypePageParam(0);
        param.title = "排行榜";
        RankTypePage ranks = open(home, RankTypePage.class, param);
        tapText(root(ranks), "热唱榜");
        RankSongPage rank = front(home, RankSongPage.class);
        waitText(root(rank), "海阔天空");                 // the rank's songs (D544 by its typecode), not those of song type 1
        // findText returns null when no view shows the text, so this checks that 红豆 is absent and
        // not merely still loading.
        assertNull(findText(root(rank), "红豆"));

        // Two finishes close the rank song page and the rank type page; the idle lets them go
        // before the special type page is opened.
        home.getForegroundPage().finish();
        home.getForegroundPage().finish();
        AppStarter.idle(500);
        // A fresh param is made for the second chain rather than reusing the one given to
        // RankTypePage.
        param = new CommonSongTypePage.CommonSongTypePageParam(0);
        param.title = "精选集";
        SpecialTypePage topics = open(home, SpecialTypePage.class, param);
        tapText(root(topics), "经典怀旧");
        waitText(root(front(home, SpecialSongPage.class)), "晴天");
    }

    /** Paging: each page starts where the songs held end, and a short page is the last (14 songs, pages of 5). */
    @Test
    public void aListPagesOnFromTheSongsItHolds() {
        startOnWifi();
        Set<String> ids = new HashSet<>();
        List<Integer> sizes = new ArrayList<>();
        // With 14 songs and pages of 5: startPos 0 gives 5, startPos 5 gives 5, and startPos 10
        // gives the last 4. Because startPos comes from the set of ids, a repeated song would
        // lower the next start and leave fewer than 14 distinct ids.
        for (int page = 0; page < 3; page++) {
            AppData.RequestSongParam request = new AppData.RequestSongParam();
            request.startPos = ids.size();                        // as Update_NextPage does
            request.requestNum = 5;
            CommonSongOperationParam param = new CommonSongOperationParam();
            param.mType = CommonSongOperationParam.SongRequestType.SongRequestType_D544;
            param.mRequestParam = request;
            // The finish listener writes the result into this array, and waitUntil polls it until
            // it is no longer null.
            CommonSongOperationResult[] result = {null};
            CommonSongOperationObserver observer = new CommonSongOperationObserver();
            observer.setOwner(this);
            observer.onFinishListener = data -> result[0] = (CommonSongOperationResult) data.result;
            CommonSongOperation.getInstance().start(param, observer);
            AppStarter.waitUntil(() -> result[0] != null);
            sizes.add(result[0].mSongInfos.size());
            for (SongInfo s : result[0].mSongInfos)
                ids.add(s.songId);
        }
        // List.of compares element by element in order, so the sizes must come out as 5, 5, 4 in
        // exactly that sequence.
        assertEquals(List.of(5, 5, 4), sizes);
        assertEquals(14, ids.size());
    }

    /** The KTV's events (D326) page on the same way: the next page starts after the events held, so none comes twice. */
    @Test
    public void eventsPageOnFromTheEventsTheyHold() {
        start();
        KtvActivityData data = new KtvActivityData();
        KtvActivityModel model = new KtvActivityModel(data);
        int[] replies = {0};
        // The counter rises on every finish, whatever the result, so each wait needs exactly one
        // more reply.
        model.setFinishListener((result, message) -> replies[0]++);
        model.update(CustomListeners.ModelUpdateType.Update_FirstRequest);
        AppStarter.waitUntil(() -> replies[0] == 1);
        assertEquals(2, data.size());
        model.update(CustomListeners.ModelUpdateType.Update_NextPage); // as the list's footer asks
        AppStarter.waitUntil(() -> replies[0] == 2);
        // The size is still 2 after the next page, so that page has added nothing to the events
        // already held.
        assertEquals(2, data.size());
    }
}
