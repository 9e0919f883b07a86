/*
 * Starts the app with AppStarter.start, prints the class name of the foreground page and every
 * non-empty text of the shown views, then draws the window's decor view into a bitmap and writes
 * it as a PNG. printTexts walks the view tree depth first, so the texts come out in tree order.
 */
package com.cynonex.MobileKTV;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.MobileKTV.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the app against the replacement servers, prints the texts on
 * the first screen and saves it to target/start.png.
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        HomeActivity home = AppStarter.start();
        View decor = home.getWindow().getDecorView();
        System.out.println("=== " + home.getForegroundPage().getClass().getSimpleName() + " ===");
        printTexts(decor);

        // The size is clamped to at least 1 by 1 because Bitmap.createBitmap rejects a zero width
        // or height, which a decor view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for PNG, which is lossless; try-with-resources
            // closes the stream even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View v) {
        // A hidden view ends its whole subtree, since isShown is false for every descendant of a
        // hidden ancestor as well.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
