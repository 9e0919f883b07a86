package com.cynonex.MobileKTV.PickSong;

import static com.cynonex.MobileKTV.AppStarter.*;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.PickSong.Search.SearchPage;
import com.cynonex.MobileKTV.PickSong.Singer.SingerSong.SingerSongPage;
import com.cynonex.MobileKTV.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searching songs and singers from the pick-song home. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Test
    public void suggestsSearchesAndKeepsHistory() {
        HomeActivity home = startOnWifi();
        SearchPage page = open(home, SearchPage.class, new SearchPage.SearchPageParam(0));
        View root = root(page);
        // The first EditText on the search page is the search input.
        EditText input = (EditText) find(root, v -> v instanceof EditText).get(0);

        input.setText("周");                     // D316 suggestions while typing
        waitText(root, "周杰伦");
        tapText(root, "周杰伦");                  // a singer suggestion (datatype 1) opens the singer's songs
        // Closes the singer's songs and lets the search page come back before typing again.
        front(home, SingerSongPage.class).finish();
        AppStarter.idle(500);

        input.setText("晴天");
        tapText(root, "搜索");                    // D302 singers + D544 songs
        waitUntil(() -> !find(root, v -> v instanceof TextView && !(v instanceof EditText)   // a result, not the typed text
                && ((TextView) v).getText().toString().contains("晴天")).isEmpty());
        page.finish();
        AppStarter.idle(500);

        // This is a new page, so 晴天 can only come from the history stored on the phone, not from
        // the old page's views.
        SearchPage again = open(home, SearchPage.class, new SearchPage.SearchPageParam(0));
        waitText(root(again), "晴天");          // the search history kept on the phone
    }

    @Test
    public void keyboardSearchKeySearches() {
        HomeActivity home = startOnWifi();
        SearchPage page = open(home, SearchPage.class, new SearchPage.SearchPageParam(0));
        View root = root(page);
        EditText input = (EditText) find(root, v -> v instanceof EditText).get(0);

        input.setText("晴天");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);   // the soft keyboard's search key, sent with no key event
        waitUntil(() -> findText(root, "=搜索") == null);    // the search ran: the search button gives way to the results
        waitUntil(() -> !find(root, v -> v instanceof TextView && !(v instanceof EditText)
                && ((TextView) v).getText().toString().contains("晴天")).isEmpty());
    }
    }
