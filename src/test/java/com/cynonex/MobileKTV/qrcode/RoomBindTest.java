package com.cynonex.MobileKTV.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynonex.CommonUI.view.DividedEditText;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.RoomScreens;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.utils.EvAppState;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/**
 * Binding a room by a code typed on the scan page (the phone is on mobile data, so the bind goes
 * through the gateway the DC names), the room's QR picture, unbinding.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomBindTest {

    @After
    public void unbind() {
        KTVTool.clearBindStatus();
    }

    @Test
    public void typedCodeBindsShowsTheRoomAndItsQrCodeThenUnbinds() throws Exception {
        HomeActivity home = AppStarter.start();
        bindByTypedCode(home, StandIns.BIND_CODE);
        // the pick-song home names the venue and the box's room (E406 roomname)
        AppStarter.waitUntil(() -> RoomScreens.topView(home).getCenterButton().getText().toString().endsWith("-A08"));

        // the title's left button opens the room's QR picture
        RoomScreens.topView(home).getLeftButton().performClick();
        AppStarter.waitUntil(() -> home.getForegroundPage() instanceof QrCodePicturePage);
        ImageView image = home.findViewById(R.id.qrcode_image);
        AppStarter.waitUntil(() -> image.getDrawable() != null);
        Bitmap bm = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
        assertEquals("http://www.qrsong.example/g?barcode=" + StandIns.BIND_CODE, text);

        // unbind: the title's right button, then confirm
        RoomScreens.topView(home).getRightButton().performClick();
        RoomScreens.click("断开");
        assertFalse(EvAppState.getInstance().getStbState().isBindRoom());
        AppStarter.waitUntil(() -> !(home.getForegroundPage() instanceof QrCodePicturePage));
    }

    @Test
    public void refusedCodeShowsItsErrorAndDoesNotBind() {
        HomeActivity home = AppStarter.start();
        CaptureQrCodeActivity capture = openScanPage(home);
        type(capture, "3001000112700000000100"); // the box's loopback address: isValid refuses 127.x
        AppStarter.waitUntil(() -> capture.getString(R.string.em_bindcode_format_error).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(capture.isFinishing());
        assertFalse(EvAppState.getInstance().getStbState().isBindRoom());
    }

    /** Opens the scan page as the app's bind entries do, types the code, confirms, hands the result to HomeActivity. */
    static void bindByTypedCode(HomeActivity home, String code) {
        CaptureQrCodeActivity capture = openScanPage(home);
        type(capture, code);
        AppStarter.waitUntil(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertTrue(result.getBooleanExtra("ROOM_IS_BINDED", false));
        assertTrue(EvAppState.getInstance().getStbState().isBindRoom());
        shadowOf(home).receiveResult(capture.getIntent(), Activity.RESULT_OK, result);
        AppStarter.idle(1000);
    }

    static CaptureQrCodeActivity openScanPage(HomeActivity home) {
        KTVTool.JumpToQrcodeScanPage(home, CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL, null);
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CaptureQrCodeActivity.class, scan).setup().get();
    }

    static void type(CaptureQrCodeActivity capture, String code) {
        capture.findViewById(R.id.shortcut_keyboard).performClick();
        ViewGroup input = capture.findViewById(R.id.edit_layout);
        DividedEditText edit = (DividedEditText) ((ViewGroup) input.getChildAt(0)).getChildAt(1);
        edit.setText(code);
        input.getChildAt(1).performClick();
    }
}
