/*
 * Passes each candidate point that zxing reports while locating a code straight to the viewfinder
 * view, unfiltered.
 */
package com.cynonex.MobileKTV.qrcode;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 解码过程中找到的定位点交给扫描框显示。
 */
final class ViewfinderResultPointCallback implements ResultPointCallback {

	private final ViewfinderView mViewfinderView;

	ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
		mViewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		mViewfinderView.addPossibleResultPoint(point);
	}
}
