/*
 * Decodes QR codes from camera preview frames on a thread with its own Looper. The Handler is
 * created inside run(), and other threads block in getHandler() on a latch until it exists. Each
 * decode message carries the frame in obj and its width and height in arg1 and arg2; the frame is
 * rotated, cropped to the framing rectangle and decoded with one reader that is reused across
 * frames. The result goes back to the activity's handler. Hints are fixed in the constructor.
 */
package com.cynonex.MobileKTV.qrcode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：收到 R.id.decode（一帧预览）后用 zxing 解扫描框内的二维码，
 * 结果以 R.id.decode_succeeded / R.id.decode_failed 发回扫码界面的 Handler；R.id.quit 结束线程。
 */
final class DecodeQrCodeThread extends Thread {
	private static final String TAG = DecodeQrCodeThread.class.getSimpleName();

	private final CaptureQrCodeActivity mActivity;
	private final Map<DecodeHintType, Object> mHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	/**
	 * Counted down once, right after the handler is created.
	 */
	private final CountDownLatch mHandlerInitLatch = new CountDownLatch(1);
	private Handler mHandler;

	DecodeQrCodeThread(CaptureQrCodeActivity activity, Collection<BarcodeFormat> decodeFormats,
			String characterSet, ResultPointCallback resultPointCallback) {
		mActivity = activity;
		mHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			mHints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		mHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	Handler getHandler() {
		try {
			// An interrupt is swallowed, so if it comes before the handler exists this can return
			// null.
			mHandlerInitLatch.await();
		} catch (InterruptedException e) {
			// continue
		}
		return mHandler;
	}

	@Override
	public void run() {
		// Must precede the handler, because the no-argument Handler binds to the current thread's
		// Looper.
		Looper.prepare();
		final MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(mHints);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == R.id.quit) {
					// Quitting makes Looper.loop() return, which ends run() and the thread.
					Looper.myLooper().quit();
				}
			}
		};
		mHandlerInitLatch.countDown();
		Looper.loop();
	}

	/**
	 * data 为横向的 YUV 预览帧，先转 90 度成竖向再取扫描框部分解码。
	 */
	private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Rotates the luminance plane 90 degrees clockwise: pixel (x, y) goes to row x,
				// column height-1-y of an image that is height wide; with width 4 and height 3,
				// pixel (0,0) lands at index 2.
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		Result result = null;
		Rect rect = mActivity.getCameraManager().getFramingRectInPreview();
		if (rect != null) {
			// Width and height are swapped after rotation, and the crop is clamped so it stays
			// inside the rotated frame.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width,
					rect.left, rect.top, Math.min(rect.width(), height - rect.left),
					Math.min(rect.height(), width - rect.top), false);
			try {
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException re) {
				// 没有二维码，继续下一帧
			} finally {
				// Clears the reader's state between frames whether or not decoding succeeded.
				reader.reset();
			}
		}
		Handler handler = mActivity.getHandler();
		if (handler == null) {
			EvLog.w(TAG, "no capture handler");
			return;
		}
		// Each frame gets exactly one reply when a capture handler exists, including a failure
		// when no framing rectangle is available.
		if (result != null) {
			Message.obtain(handler, R.id.decode_succeeded, result).sendToTarget();
		} else {
			Message.obtain(handler, R.id.decode_failed).sendToTarget();
		}
	}
}
