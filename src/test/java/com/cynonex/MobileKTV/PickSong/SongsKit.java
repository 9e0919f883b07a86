package com.cynonex.MobileKTV.PickSong;

import android.view.View;
import android.widget.ImageButton;

import com.cynonex.MobileKTV.AppStarter;

import java.util.List;

/** A step of the song tests: the menu under a song's row. */
public final class SongsKit {
    private SongsKit() {
    }

    /** Taps the row with the text until its menu (the buttons under it) shows; returns the buttons. */
    public static List<View> menu(View root, String text) {
        // At most 6 taps, 700 ms apart (about 4.2 s), before failing. The cell is looked up again
        // each round instead of keeping the view from the last tap.
        for (int i = 0; i < 6; i++) {
            AppStarter.tap(AppStarter.cell(root, text));
            AppStarter.idle(700);
            List<View> buttons = AppStarter.find(AppStarter.cell(root, text), v -> v instanceof ImageButton);
            if (!buttons.isEmpty())
                return buttons;
        }
        throw new AssertionError("no menu under " + text);
    }
}
