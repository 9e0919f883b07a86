package com.cynonex.MobileKTV.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.RoomScreens;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.utils.EvAppState;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/**
 * Binding a room by a code typed on the scan page (the phone is on mobile data, so the bind goes
 * through the gateway the DC names), the room's QR picture, unbinding.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomBindTest {

    /**
     * Runs even when an assertion fails, so a bind left by this test cannot reach the next one.
     */
    @After
    public void unbind() {
        KTVTool.clearBindStatus();
    }

    @Test
    public void typedCodeBindsShowsTheRoomAndItsQrCodeThenUnbinds() throws Exception {
        HomeActivity home = AppStarter.start();
        RoomScreens.bindByTypedCode(home, StandIns.BIND_CODE);
        // the pick-song home names the venue and the box's room (E406 roomname)
        AppStarter.waitUntil(() -> RoomScreens.topView(home).getCenterButton().getText().toString().endsWith("-A08"));

        // the title's left button opens the room's QR picture
        RoomScreens.topView(home).getLeftButton().performClick();
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof QrCodePicturePage);
        ImageView image = home.findViewById(R.id.qrcode_image);
        AppStarter.waitUntil(() -> image.getDrawable() != null);
        // The cast holds only while the page shows the QR as a BitmapDrawable; any other drawable
        // fails here with a ClassCastException.
        Bitmap bm = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // With the stride equal to the width, px holds the rows back to back, which is the layout
        // RGBLuminanceSource reads.
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        // HybridBinarizer copes with uneven contrast. If no code is found, decode throws instead
        // of returning null, so the test fails at this line.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
        // The picture must carry the code that was typed, placed after barcode=.
        assertEquals("http://www.qrsong.example/g?barcode=" + StandIns.BIND_CODE, text);

        // unbind: the title's right button, then confirm
        RoomScreens.topView(home).getRightButton().performClick();
        AppStarter.clickText("=断开");
        // This is checked right after the confirm click, so unbinding must clear the state at
        // once. Only the page change is waited for.
        assertFalse(EvAppState.getInstance().getStbState().isBindRoom());
        AppStarter.waitUntil(() -> !(home.getForegroundPage() instanceof QrCodePicturePage));
    }

    @Test
    public void refusedCodeShowsItsErrorAndDoesNotBind() {
        HomeActivity home = AppStarter.start();
        CaptureQrCodeActivity capture = RoomScreens.openScanPage(home);
        RoomScreens.type(capture, "3001000112700000000100"); // the box's loopback address: isValid refuses 127.x
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        AppStarter.waitUntil(() -> capture.getString(R.string.em_bindcode_format_error).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused code must leave the scan page open.
        assertFalse(capture.isFinishing());
        assertFalse(EvAppState.getInstance().getStbState().isBindRoom());
    }
}
