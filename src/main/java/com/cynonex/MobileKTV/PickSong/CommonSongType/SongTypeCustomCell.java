/*
 * Table cell that hides the base cell's icon, accessory and labels and shows an inflated layout
 * instead, with a left image in a frame, a main label, a sub label and a right image. Its content
 * margin is always 1 px at the top, plus 1 px at the bottom for rows where
 * enableBottomPadding(true) is called. The public setters change the text and visibility of the
 * custom views.
 */
package com.cynonex.MobileKTV.PickSong.CommonSongType;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.utils.EvStringUtil;

public class SongTypeCustomCell extends EvTableViewCell{

	public static final int LEFT_LAYOUT_WIDTH_DP = 40;
	
	private FrameLayout mLeftLayout = null;
	private EvImageView mLeftImageView = null;
	private TextView mCenterMainLabel = null;
	private TextView mCenterSubLabel = null;
	private ImageView mRightCenterImageView = null;
	
	public SongTypeCustomCell(Context context) {
		super(context);
		init(context);
	}

	public SongTypeCustomCell(Context context, int nReuseId) {
		super(context, nReuseId);
		init(context);
	}
	
	
	/**
	 * The base margin object is changed and set back. The minimum height is 60 dp in pixels, e.g.
	 * density 3 gives 180 px. The base views are hidden so only the custom content shows.
	 */
	private void init(Context context) {
		EvMargin margin = getContentMargin();
		margin.left = 0;
		margin.right = 0;
		margin.top = 1;
		margin.bottom = 0;
		setContentMargin(margin);
		setPadding(0, 0, 0, 0);
		View view = LayoutInflater.from(context).inflate(R.layout.song_type_custom_cell, null);
		view.setMinimumHeight((int)(60 * EvUIKit.getScreenDensity())) ;		
		mLeftLayout  = (FrameLayout)view.findViewById(R.id.left_layout);
		mLeftImageView  = (EvImageView)view.findViewById(R.id.left_image);
		mCenterMainLabel = (TextView)view.findViewById(R.id.centermainlabel);
		mCenterSubLabel = (TextView)view.findViewById(R.id.centersublabel);
		mRightCenterImageView = (ImageView)view.findViewById(R.id.right_center_imageview);
		mCenterMainLabel.setTextColor(0xff000000);
		mCenterMainLabel.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
		mCenterSubLabel.setTextColor(0xffa6a6a6);
		mCenterSubLabel.setTextSize(EvStyleCommon.defaultStyle().textSizeVerySmall);
		getIconView().setVisibility(View.GONE);
		getAccessoryView().setVisibility(View.GONE);
		getCenterMainLabel().setVisibility(View.GONE);
		getCenterSubLabel().setVisibility(View.GONE);
		setCustomContentView(view);
	}
	
	/**
	 * Builds a new margin on each call, so the top stays 1 and the bottom is 1 only when the flag
	 * is true.
	 */
	public void enableBottomPadding (boolean bPadding) {
		EvMargin margin = new EvMargin();
		margin.left = 0;
		margin.right = 0;
		margin.top = 1;
		margin.bottom = 0;
		if (bPadding) {
			margin.bottom = 1;
		}
		setContentMargin(margin);
	}
	
	public ImageView getLeftImageView() {
		return mLeftImageView;
	}
	
	/**
	 * Takes the width in dp and converts it to pixels, e.g. 40 at density 2 gives 80 px; zero or
	 * less keeps the current width.
	 */
	public void setLeftLayoutWidth(int nWidth) {
		if (nWidth > 0) {
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mLeftLayout.getLayoutParams();
			rlp.width = (int)(nWidth * EvUIKit.getScreenDensity());;
		}
	}
	
	/**
	 * A trailing space is added so the text does not touch the right-hand drawable; a null
	 * drawable removes it.
	 */
	public void showCenterMainLabel(String str, Drawable drawable) {
		mCenterMainLabel.setText(str+ " ");
		mCenterMainLabel.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
	}
	
	public void showCenterMainLabel(SpannableString str, Drawable drawable) {
		mCenterMainLabel.setText(str);
		mCenterMainLabel.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
	}
	
	/**
	 * Null or empty text makes the label INVISIBLE rather than GONE, keeping its space, and leaves
	 * the old text in place.
	 */
	public void showCenterSubLabel(String str) {
		if (!EvStringUtil.isEmpty(str)) {
			mCenterSubLabel.setVisibility(View.VISIBLE);
			mCenterSubLabel.setText(str);
		} else {
			mCenterSubLabel.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showCenterSubLabel(SpannableString str) {
		if (str != null && str.length() > 0) {
			mCenterSubLabel.setVisibility(View.VISIBLE);
			mCenterSubLabel.setText(str);
		} else {
			mCenterSubLabel.setVisibility(View.INVISIBLE);
		}
	}

	public void showRightView(boolean bShow) {
		if (bShow) {
			mRightCenterImageView.setVisibility(View.VISIBLE);
		} else {
			mRightCenterImageView.setVisibility(View.GONE);
		}
	}

	
}
