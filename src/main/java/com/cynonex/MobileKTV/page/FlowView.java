/*
 * Image view that scales its bitmap with center crop, adjusts its bounds to the image's aspect
 * ratio and stores a fixed width value given at construction. It keeps its own reference to the
 * bitmap it shows.
 */
package com.cynonex.MobileKTV.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

class FlowView extends ImageView {
	private int mFixWidth;
	private Bitmap mBitmap;
	public FlowView(Context context, int aFixWidth) {
		super(context);
		mFixWidth=aFixWidth;
		this.setAdjustViewBounds(true);
		this.setScaleType(ScaleType.CENTER_CROP);
	}
	public int getFixWidth() {
		return mFixWidth;
	}
	/**
	 * 回收掉引用的大图. 
	 */
	public void recycle(){
		//先将Image中的对Bitmap的引用去除，再找机会回收图片
		this.setImageBitmap(null);
		// Only the field is cleared, and only when it holds a bitmap not yet recycled;
		// Bitmap.recycle() is not called here.
		if (mBitmap!=null&&!mBitmap.isRecycled()) {
			mBitmap=null;
		}
	}
	public void setBitmap(Bitmap aBitmap){
		mBitmap=aBitmap;
		this.setImageBitmap(mBitmap);
	}
}
