/*
 * A vertical view showing a picture above an optional name caption, with a background chosen by
 * rank position. The image takes all the height left after the caption, which stays hidden until
 * setName is called. setPictrue keeps the bitmap it is given so that recycle can release it, while
 * setPicture only sets a resource image.
 */
package com.cynonex.MobileKTV.Company.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.R;

class DaRenPictrue extends LinearLayout{

	private final EvImageView mDaRenPic;
	private final TextView mDaRenName;
	private Bitmap mBitmap;

	public DaRenPictrue(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int padding = Utils.dipToPixelOffset(context, 4);
		setPadding(padding, 0, padding, 0);
		mDaRenPic = new EvImageView(context);
		mDaRenPic.setAdjustViewBounds(true);
		mDaRenPic.setBackgroundResource(DAREN_BG[0]);
		
		// Zero height with weight 1 makes the image fill whatever space the name row leaves.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0, 1);
		addView(mDaRenPic, lp);

		mDaRenName = new TextView(context);
		mDaRenName.setSingleLine();
		mDaRenName.setEllipsize(TextUtils.TruncateAt.END);
		mDaRenName.setGravity(Gravity.CENTER_HORIZONTAL);
		mDaRenName.setTextSize(12);
		mDaRenName.setTextColor(Color.rgb(150, 150, 150));
		mDaRenName.setVisibility(View.GONE);

		addView(mDaRenName, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setPictrue(Bitmap bitmap, int position) {
		mBitmap = bitmap;
		mDaRenPic.setImageBitmap(bitmap);
		// Positions 0 to 2 pick a background from DAREN_BG; any other position keeps the current
		// background.
		if(position >= 0 && position < DAREN_BG.length){
			mDaRenPic.setBackgroundResource(DAREN_BG[position]);
		}
	}
	
	public void setPicture(int resId, int position) {
		// A resId of 0 or less leaves the current image in place.
		if (resId > 0) {
			mDaRenPic.setImageResource(resId);
		}
		if(position >= 0 && position < DAREN_BG.length){
			mDaRenPic.setBackgroundResource(DAREN_BG[position]);
		}
	}

	/**
	 * Clears the image before recycling so the view no longer draws the bitmap; only bitmaps
	 * passed through setPictrue are recycled.
	 */
	public void recycle() {
		mDaRenPic.setImageBitmap(null);
		if (mBitmap != null) {
			mBitmap.recycle();
			EvLog.i("KtvHomePage", "DaRenPicture bitmap recycle");
			mBitmap = null;
		}
	}

	public void setName(String name) {
		mDaRenName.setText(name);
		mDaRenName.setVisibility(View.VISIBLE);
	}
	/**
	 * Indexed by position; the constructor uses entry 0 as the default background.
	 */
	private static  int [] DAREN_BG = {R.drawable.darenbang_champion,
		R.drawable.darenbang_second,R.drawable.darenbang_third
	};
}
