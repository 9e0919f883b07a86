package com.cynonex.MobileKTV.PickSong;

import static com.cynonex.MobileKTV.AppStarter.*;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Home.AppHomePage;
import com.cynonex.MobileKTV.PickSong.Offline.SearchOfflinePage;
import com.cynonex.MobileKTV.PickSong.Offline.SingerListOfflinePage;
import com.cynonex.MobileKTV.PickSong.Offline.SongListPage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.utils.EvAppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** An offline box ("31..." code): the song types, songs, singers and search read from the box's song.db. */
@RunWith(RobolectricTestRunner.class)
public class OfflineBoxTest {
    /** The loopback bind code with system type 1: an offline box. */
    public static final String OFFLINE_CODE = "31" + StandIns.BIND_CODE_LOOPBACK.substring(2);

    @After
    public void unbind() {
        // The room bind lives in the app state singleton, so it is cleared here to stop the next
        // test from starting bound to the box.
        EvAppState.getInstance().getStbState().clearRoomBindCode();
    }

    /**
     * A type row is an ImageCell with exactly two children, the first a Button. It is matched by
     * simple class name, so a subclass with another name does not count.
     */
    private static boolean isTypeRow(View v) {
        return v.getClass().getSimpleName().equals("ImageCell") && ((ViewGroup) v).getChildCount() == 2
                && ((ViewGroup) v).getChildAt(0) instanceof Button;
    }

    @Test
    public void typesSongsSingersAndSearchComeFromTheBoxDatabase() {
        HomeActivity home = start();
        // Binding with the offline code leaves the box's LAN view in front.
        pickBox(home, OFFLINE_CODE);
        EvPageBase lan = home.getForegroundPage();
        assertTrue(lan instanceof AppHomePage);             // its LAN view: pick songs and the remote
        View root = root(lan);
        // the type rows come after the singer rows once the types are read from the box's songtype
        // table: the last row of two pictures holds its first two types (3 types: rows of 2 and 1)
        AppStarter.waitUntil(() -> find(root, v -> isTypeRow(v)).size() > 2);
        List<View> rows = find(root, v -> isTypeRow(v));
        ((ViewGroup) rows.get(rows.size() - 1)).getChildAt(0).performClick();
        EvPageBase songs = front(home, SongListPage.class);
        waitText(root(songs), "国语");                      // the type's name as the list's title
        waitText(root(songs), "晴天");                      // its songs from the type's table
        songs.finish();
        // Lets the song list finish closing before the singer page is opened.
        AppStarter.idle(500);

        EvPageBase singers = open(home, SingerListOfflinePage.class,
                new SingerListOfflinePage.SingerPageParam(0, "华语男星", "1", true));
        tapText(root(singers), "陈奕迅");
        waitText(root(front(home, SongListPage.class)), "十年");

        EvPageBase search = open(home, SearchOfflinePage.class,
                new SearchOfflinePage.SearchOfflinePageParam(0, "hk", 0, true));
        waitText(root(search), "海阔天空");
    }

    @Test
    public void aSearchedSongPickedGoesToTheOrderHistory() {
        HomeActivity home = start();
        pickBox(home, OFFLINE_CODE);
        EvPageBase search = open(home, SearchOfflinePage.class,
                new SearchOfflinePage.SearchOfflinePageParam(0, "hk", 0, true));
        waitText(root(search), "海阔天空");
        cell(root(search), "海阔天空").findViewById(R.id.right_center_imageview).performClick();   // its pick button
        // The order history is kept per company, so it is read with the bound box's company UUID
        // and type.
        AppStarter.waitUntil(() -> ResManager.getInstance().getOrderedSongDatasWithCompany(
                EvAppState.getInstance().getStbState().getCompanyUUID(), EvAppState.getInstance().getStbState().getCompanyType())
                .stream().anyMatch(d -> "海阔天空".equals(d.m_songName)));
    }
}
