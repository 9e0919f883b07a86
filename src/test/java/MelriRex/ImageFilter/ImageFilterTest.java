/*
 * Checks that the "Pixelate.jpg" filter replaces each block of pixels with its mean colour and
 * leaves the input bitmap unchanged.
 */
package MelriRex.ImageFilter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.cynonex.common.ImageFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A filter that the photo picker offers, run through the app's filter list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageFilterTest {

    @Test
    public void pixelateGivesEachBlockItsMeanColour() {
        Bitmap src = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 10; y++) {
                // The left 10×10 half is a black and white checkerboard, 50 pixels of each, so its
                // mean channel is 255*50/100 = 127.5, which the asserts expect as 127; the right
                // half is plain red.
                src.setPixel(x, y, x < 10 ? ((x + y) % 2 == 0 ? Color.BLACK : Color.WHITE) : Color.RED);
            }
        }
        Bitmap out = ImageFilter.getInstance().filterImage(src, "Pixelate.jpg");
        assertEquals(Color.rgb(127, 127, 127), out.getPixel(0, 0));
        assertEquals(Color.rgb(127, 127, 127), out.getPixel(9, 9));
        assertEquals(Color.RED, out.getPixel(15, 5));
        assertEquals(Color.WHITE, src.getPixel(1, 0));   // the source stays as it was
    }
}
