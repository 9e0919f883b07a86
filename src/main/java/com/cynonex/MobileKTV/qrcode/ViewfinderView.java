/*
 * Draws the scan overlay on top of the camera preview, using the framing rect from CameraManager:
 * a dimmed mask around the rect, a border, corner marks, a laser line stepping down through it,
 * and the candidate points collected since the last draw. While a result bitmap is set, it is
 * drawn inside the rect in place of the marks and laser. With no rect (no manager, or camera
 * closed), only the bitmap is drawn over the whole view. Each animated draw schedules the next
 * redraw of the rect area alone.
 */
package com.cynonex.MobileKTV.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.qrcode.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 盖在相机预览上的扫描框：框外半透明遮罩、四角、上下移动的扫描线、找到的定位点；
 * 有结果图时在框内显示结果图（扫到的画面或相机不可用的提示图）。
 */
public final class ViewfinderView extends View {

	/**
	 * Delay in ms before the next redraw of the rect. With LASER_STEP the laser moves 6 px per
	 * draw, so a 675 px frame takes about 112 draws, at least 2.2 s, per sweep.
	 */
	private static final long ANIMATION_DELAY = 20L;
	private static final int LASER_STEP = 6;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager mCameraManager;
	private Bitmap mResultBitmap = null;
	/**
	 * Laser y in view pixels. -1 lies above any frame, so the first animated draw resets it to
	 * frame.top.
	 */
	private int mLaserTop = -1;
	/**
	 * Filled by addPossibleResultPoint and handed off in onDraw by swapping in a fresh list under
	 * the same lock, so each point is drawn only once.
	 */
	private List<ResultPoint> mPossibleResultPoints = new ArrayList<ResultPoint>();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		mCameraManager = cameraManager;
	}

	/**
	 * recycleOld 为 true 时回收原来的结果图。
	 */
	public void setResultBitmap(Bitmap bitmap, boolean recycleOld) {
		Bitmap old = mResultBitmap;
		mResultBitmap = bitmap;
		// old != bitmap keeps the bitmap just set from being recycled when the same one is passed
		// in again.
		if (recycleOld && old != null && old != bitmap && !old.isRecycled()) {
			old.recycle();
		}
		invalidate();
	}

	public void drawViewfinder() {
		// Clearing the result brings back the mask, marks and laser animation on the next draw.
		setResultBitmap(null, true);
	}

	void addPossibleResultPoint(ResultPoint point) {
		synchronized (this) {
			mPossibleResultPoints.add(point);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = (mCameraManager == null) ? null : mCameraManager.getFramingRect();
		if (frame == null) {
			if (mResultBitmap != null) {
				// Nothing here schedules another draw, so the view stays still until something
				// invalidates it.
				canvas.drawBitmap(mResultBitmap, null, new Rect(0, 0, getWidth(), getHeight()), mPaint);
			}
			return;
		}
		int width = getWidth();
		int height = getHeight();
		mPaint.setColor(getResources().getColor(R.color.viewfinder_mask));
		// Four mask bars: full width above and below the frame, and the strips to its left and
		// right.
		canvas.drawRect(0, 0, width, frame.top, mPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
		canvas.drawRect(0, frame.bottom, width, height, mPaint);

		if (mResultBitmap != null) {
			canvas.drawBitmap(mResultBitmap, null, frame, mPaint);
			return;
		}

		mPaint.setColor(getResources().getColor(R.color.viewfinder_frame));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		canvas.drawRect(frame, mPaint);
		mPaint.setStyle(Paint.Style.FILL);

		// 四角
		int len = frame.width() / 10;
		// Corner arms are w = 8 px thick and a tenth of the frame width long, e.g. a 675 px frame
		// gives 67 px arms.
		int w = 8;
		mPaint.setColor(getResources().getColor(R.color.viewfinder_rect_corner));
		canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + w, mPaint);
		canvas.drawRect(frame.left, frame.top, frame.left + w, frame.top + len, mPaint);
		canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + w, mPaint);
		canvas.drawRect(frame.right - w, frame.top, frame.right, frame.top + len, mPaint);
		canvas.drawRect(frame.left, frame.bottom - w, frame.left + len, frame.bottom, mPaint);
		canvas.drawRect(frame.left, frame.bottom - len, frame.left + w, frame.bottom, mPaint);
		canvas.drawRect(frame.right - len, frame.bottom - w, frame.right, frame.bottom, mPaint);
		canvas.drawRect(frame.right - w, frame.bottom - len, frame.right, frame.bottom, mPaint);

		// 扫描线
		if (mLaserTop < frame.top || mLaserTop >= frame.bottom - 2) {
			// Wraps to frame.top once the 2 px line would reach the bottom edge. Any stale value
			// from an earlier frame size is also pulled back inside.
			mLaserTop = frame.top;
		}
		mLaserTop += LASER_STEP;
		mPaint.setColor(getResources().getColor(R.color.viewfinder_laser));
		canvas.drawRect(frame.left + w, mLaserTop, frame.right - w, mLaserTop + 2, mPaint);

		// 定位点（预览坐标按扫描框比例换算）
		Rect preview = mCameraManager.getFramingRectInPreview();
		List<ResultPoint> points;
		// Taking the list and replacing it in one locked step means a point added meanwhile lands
		// in the new list for the next draw.
		synchronized (this) {
			points = mPossibleResultPoints;
			mPossibleResultPoints = new ArrayList<ResultPoint>();
		}
		if (preview != null && preview.width() > 0 && preview.height() > 0) {
			mPaint.setColor(getResources().getColor(R.color.possible_result_points));
			// Each point is treated as an offset inside the preview-space rect, e.g. frame 675 px
			// wide over preview 450 px gives sx = 1.5, so x = 100 draws at frame.left + 150.
			float sx = frame.width() / (float) preview.width();
			float sy = frame.height() / (float) preview.height();
			for (ResultPoint p : points) {
				canvas.drawCircle(frame.left + p.getX() * sx, frame.top + p.getY() * sy, 6, mPaint);
			}
		}

		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
