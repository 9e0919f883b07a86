/*
 * Builds the dice page's button background: solid colours chosen by the view's checked, enabled
 * and pressed states.
 */
package com.cynonex.MobileKTV.game.DiceGame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

public class GameUtil {
    public static StateListDrawable getStateListDrawableForGameOpen() {
        int colorNormal = Color.rgb(255, 85, 0);
        int colorHighlight = Color.rgb(219, 84, 2);
        int colorDisable = Color.rgb(128, 128, 128);

        StateListDrawable sld = new StateListDrawable();
        // A negative attribute requires that state to be off, and the first matching entry wins,
        // so an unchecked enabled button is orange and turns darker while pressed.
        sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, -android.R.attr.state_pressed }, new ColorDrawable(colorNormal));
        sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_pressed }, new ColorDrawable(colorHighlight));

        // Unchecked and disabled shows gray; checked and enabled reuses the pressed colour.
        sld.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled }, new ColorDrawable(colorDisable));
        sld.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, new ColorDrawable(colorHighlight));

        return sld;
    }
}
