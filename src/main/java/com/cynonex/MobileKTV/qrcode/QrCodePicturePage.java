/*
 * Page that displays a QR code built from the bound room's bind code and offers two actions:
 * unbinding from the room and opening the scanner. onCreate wires the title-bar unbind button and
 * the scan button. onResume closes the page when no room is bound; otherwise it encodes the code
 * URL into a bitmap through encodeAsBitmap and shows it. onPause detaches and recycles that
 * bitmap, so every resume builds a fresh one.
 */
package com.cynonex.MobileKTV.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.utils.UserBehaviourUtil;
import com.cynonex.common.utils.EvAppState;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码界面
 */

public class QrCodePicturePage extends AppPage {

    private View mScanQrcode;
    private ImageView mQrcodeImage;
    private Context mContext = null;
    /**
     * Bitmap owned by this page: created in onResume, then recycled and cleared in onPause.
     */
    private Bitmap mQrcodeBm;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        mContext = getContext();
        setContentView(R.layout.page_qrcode_picture);

        m_topView.getRightButton().setIcon(
                mContext.getResources().getDrawable(R.drawable.title_unbind_icon));
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMessageBox mb = new AppMessageBox(getContext());
                mb.setTitleText("提示");
                mb.setContentText("是否与包厢断开连接？（断开连接将不能体验点歌互动）");
                mb.addButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // Confirming stops the bind timer, clears the stored bind status, shows a toast
                // and closes this page; the cancel button's listener does nothing.
                mb.addButton("断开", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserBehaviourUtil.stopBindTimer();
                        KTVTool.clearBindStatus();
                        EvToast.show(mContext, "已断开连接");
                        QrCodePicturePage.this.finish();
                    }
                });
                mb.show();
            }
        });

        setBottomViewVisible(false);

        mQrcodeImage = (ImageView) this.findViewById(R.id.qrcode_image);

        mScanQrcode = this.findViewById(R.id.scan_qrcode);
        mScanQrcode.setBackgroundDrawable(Utils.getStateListDrawableForScanQrcodeBg());
        mScanQrcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                KTVTool.JumpToQrcodeScanPage(getOwnerController(), CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL, null);
            }
        });
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        // Checked on every resume, so if the bind was cleared while the page was paused, the page
        // closes instead of showing an outdated code.
        if (EvAppState.getInstance().getStbState().isBindRoom() == false) {
            this.finish();
        } else {
            WindowManager manager = (WindowManager) getOwnerController().getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            // Sizes come from the shorter screen side. On a 720x1280 display that side is 720,
            // giving a first attempt of 540 pixels (3/4) and a fallback of 240 (1/3).
            int smallerDimension = screenWidth < screenHeight ? screenWidth : screenHeight;
            int dimension = smallerDimension * 3 / 4;
            smallerDimension /= 3;

            // The encoded text is a URL whose barcode query parameter carries the room bind code,
            // the same key that getParamFromQrCode reads into bindCode.
            String qrurl = "http://www.qrsong.example/g?barcode=" + EvAppState.getInstance().getStbState().getRoomBindCode();
            try {

                mQrcodeBm = encodeAsBitmap(qrurl, dimension);
                mQrcodeImage.setImageBitmap(mQrcodeBm);

            } catch (OutOfMemoryError e) {
                // A 540x540 ARGB_8888 bitmap needs about 1.17 MB, plus an int pixel array of the
                // same size. After an OutOfMemoryError the page therefore requests a collection
                // and retries at the smaller size, and it shows a toast if that attempt fails too.
                System.gc();
                try {
                    mQrcodeBm = encodeAsBitmap(qrurl, smallerDimension);
                    mQrcodeImage.setImageBitmap(mQrcodeBm);
                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                    EvToast.show(getContext(), "无法生成二维码图片");
                }
            }
        }
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        // The ImageView is detached before recycle so it never draws a recycled bitmap, which
        // would throw during drawing.
        mQrcodeImage.setImageBitmap(null);
        if (null != mQrcodeBm) {
            mQrcodeBm.recycle();
            mQrcodeBm = null;
        }
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected String getTitleText() {
        return "手机点歌二维码";
    }

    /*********************************************************************
     * Two-dimensional code
     ********************************************************************/

    /**
     * 最后生成二维码Bitmap
     *
     * @param contents
     * @param dimension 生成图片的大小
     * @return 成功返回二维码Bitmap, fail return null
     */
    Bitmap encodeAsBitmap(String contents, int dimension) {
        // Null contents return null; an empty string is passed on to the encoder, whose exception
        // is caught below.
        String contentsToEncode = contents;
        if (contentsToEncode == null) {
            return null;
        }

        String encoding = "UTF-8";
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, encoding);

        BitMatrix result;
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // Either encoder exception is printed and becomes a null return, so callers must
            // accept null; setImageBitmap(null) then simply shows no image.
            result = writer.encode(contentsToEncode, BarcodeFormat.QR_CODE, dimension, dimension, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            iae.printStackTrace();
            return null;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // Size is read back from the matrix instead of assumed to be dimension, since the encoder
        // may return a matrix larger than requested.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Row-major packing: pixel (x, y) lands at y * width + x, so on a 540-wide matrix (3,
            // 2) is index 1083; set cells become black and the rest white.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
