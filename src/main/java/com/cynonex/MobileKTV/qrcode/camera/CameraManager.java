/*
 * Manages the single Camera used for scanning. openDriver opens and configures it, startPreview
 * and stopPreview toggle the preview, and requestPreviewFrame arms a one-shot callback that passes
 * the next frame's bytes to a Handler. The on-screen framing rect is computed from display metrics
 * and then mapped into rotated preview coordinates. Public methods lock on the manager, so the
 * camera, preview flag and pending handler change together. openDriver must come first; while no
 * camera is open, most other methods do nothing or return null or false.
 */
package com.cynonex.MobileKTV.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.cynonex.EvFramework.util.EvLog;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机：打开/关闭、预览、取一帧预览数据交给解码线程、手电筒。
 * 界面竖屏，预览画面旋转 90 度显示；扫描框是屏幕中间的正方形。
 */
public final class CameraManager {
	private static final String TAG = CameraManager.class.getSimpleName();

	private final Context mContext;
	private Camera mCamera = null;
	private Point mPreviewSize = null;   // 相机的预览尺寸（横向）
	/**
	 * Cached by getFramingRect and dropped by closeDriver, so it is recomputed after a reopen.
	 */
	private Rect mFramingRect = null;
	private boolean mPreviewing = false;
	private Handler mPreviewHandler = null;
	private int mPreviewMessage = 0;

	public CameraManager(Context context) {
		mContext = context;
	}

	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (mCamera == null) {
			// Camera.open() with no id returns null when the device has no back-facing camera.
			// That case is turned into an IOException for the caller.
			mCamera = Camera.open();
			if (mCamera == null) {
				throw new IOException("no camera");
			}
		}
		mCamera.setPreviewDisplay(holder);
		mCamera.setDisplayOrientation(90);
		Camera.Parameters params = mCamera.getParameters();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Target is the screen area, so orientation does not matter, e.g. 1080x1920 wants 2073600
		// px.
		int want = Math.max(dm.widthPixels, dm.heightPixels) * Math.min(dm.widthPixels, dm.heightPixels);
		Camera.Size best = null;
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		if (sizes != null) {
			for (Camera.Size s : sizes) {
				// Keeps the supported size whose area is nearest the target. On a tie the earlier
				// size in the list stays.
				if (best == null || Math.abs(s.width * s.height - want) < Math.abs(best.width * best.height - want)) {
					best = s;
				}
			}
		}
		if (best != null) {
			params.setPreviewSize(best.width, best.height);
		}
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		mCamera.setParameters(params);
		// Reads back the size the parameters now hold, so mPreviewSize matches the frames even
		// when no size was chosen above.
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		mPreviewSize = new Point(size.width, size.height);
	}

	public synchronized boolean isOpen() {
		return mCamera != null;
	}

	public synchronized void closeDriver() {
		if (mCamera != null) {
			// The preview is stopped, and its callback cleared, before the camera is released.
			stopPreview();
			mCamera.release();
			mCamera = null;
			mFramingRect = null;
		}
	}

	public synchronized void startPreview() {
		if (mCamera != null && !mPreviewing) {
			mCamera.startPreview();
			mPreviewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mPreviewing = false;
		}
		// Cleared even when no preview was running, so a stale handler never receives a later
		// frame.
		mPreviewHandler = null;
	}

	/**
	 * 取下一帧预览：handler 收到 what 消息，obj 为 YUV 数据，arg1/arg2 为预览宽高。
	 */
	public synchronized void requestPreviewFrame(Handler handler, int what) {
		// Ignored while not previewing; the handler then gets no message at all.
		if (mCamera != null && mPreviewing) {
			mPreviewHandler = handler;
			mPreviewMessage = what;
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
		}
	}

	private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Reads the handler once and clears it after sending, so one request yields at most
			// one message. arg1 and arg2 carry the landscape camera size, width first.
			Handler handler = mPreviewHandler;
			if (handler != null && mPreviewSize != null) {
				handler.obtainMessage(mPreviewMessage, mPreviewSize.x, mPreviewSize.y, data).sendToTarget();
				mPreviewHandler = null;
			} else {
				EvLog.d(TAG, "preview frame dropped");
			}
		}
	};

	/**
	 * 屏幕上的扫描框（屏幕中间，边长为屏幕宽度的 5/8）；相机没打开时为 null。
	 */
	public synchronized Rect getFramingRect() {
		if (mCamera == null) {
			return null;
		}
		if (mFramingRect == null) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			// E.g. a 1080x1920 screen gives side 675, left 202 and top 622, so the rect is (202,
			// 622, 877, 1297).
			int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
			int left = (dm.widthPixels - side) / 2;
			int top = (dm.heightPixels - side) / 2;
			mFramingRect = new Rect(left, top, left + side, top + side);
		}
		return mFramingRect;
	}

	/**
	 * 扫描框换算到竖向（已转 90 度）预览图上的位置。
	 */
	public synchronized Rect getFramingRectInPreview() {
		Rect rect = getFramingRect();
		if (rect == null || mPreviewSize == null) {
			return null;
		}
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// 旋转后预览宽 = 相机预览高
		int pw = mPreviewSize.y;
		// With a 1280x720 preview, pw = 720 and ph = 1280, so the rect above maps to (134, 414,
		// 584, 864) after integer division.
		int ph = mPreviewSize.x;
		return new Rect(rect.left * pw / dm.widthPixels, rect.top * ph / dm.heightPixels,
				rect.right * pw / dm.widthPixels, rect.bottom * ph / dm.heightPixels);
	}

	public synchronized boolean isFalshLightEnable() {
		if (mCamera == null) {
			return false;
		}
		List<String> modes = mCamera.getParameters().getSupportedFlashModes();
		return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public synchronized void openFlashLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public synchronized void closeFlashLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		// Does nothing unless the camera lists torch among its flash modes.
		if (mCamera != null && isFalshLightEnable()) {
			Camera.Parameters params = mCamera.getParameters();
			params.setFlashMode(mode);
			mCamera.setParameters(params);
		}
	}
}
