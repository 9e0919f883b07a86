/*
 * Table cell for one song row. It inflates a custom layout with a left area (corner image,
 * animated GIF, text), a centre area (main song label and a grey sub-label) and a right tap image,
 * and hides the cell's built-in icon, accessory and labels so that only this layout shows. Each
 * show* method switches one piece on or off and fills it only when it is shown, so a reused cell
 * has to be set again through them for every row. The left pieces and the right image are hidden
 * with GONE, while the sub-label uses INVISIBLE so its space is kept. Sizes given in dp are
 * multiplied by the screen density.
 */
package com.cynonex.MobileKTV.Stb.Selected;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvGifView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.MobileKTV.PickSong.CustomSongLabel;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.utils.EvStringUtil;

/**
 * 已点界面 歌曲项 自定义cell
 */
public class StbSongCustomCell extends EvTableViewCell {
	private FrameLayout mLeftLayout = null;
	private ImageView mLeftUpImageView = null; // 左侧上显示图片
	private EvGifView mLeftCenterImageView = null; // 左侧居中显示图片
	private TextView mLeftCenterTextView = null; // 左侧居中显示文字

	private RelativeLayout mCenterLayout = null;
	private CustomSongLabel mCenterMainLable = null;
	private TextView mCenterSubLeftView = null;

	private LinearLayout mRightLayout = null;
	private ImageView mRightCenterImageView = null;

	public StbSongCustomCell(Context context, int reuseId) {
		super(context, reuseId);
		init(context);
	}

	public StbSongCustomCell(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Top margin of 1 and zero on the other sides; enableBottomPadding later rebuilds these
		// same values.
		EvMargin margin = this.getContentMargin();
		margin.left = 0;
		margin.right = 0;
		margin.top = 1;
		margin.bottom = 0;
		this.setContentMargin(margin);
		this.setPadding(0, 0, 0, 0);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent and passed to setCustomContentView only at the end, after
		// every child has been looked up and styled.
		View view = inflater.inflate(R.layout.stb_song_custom_cell_layout, null);

		// Converts dp to pixels; for example, at density 2.0 a value of N dp becomes 2N pixels,
		// with any fraction dropped by the int cast.
		view.setMinimumHeight((int) (StbUtil.STB_SONG_CELL_MIN_HEIGHT_DP * EvUIKit.getScreenDensity()));
		mLeftLayout = (FrameLayout) view.findViewById(R.id.left_layout);
		mLeftUpImageView = (ImageView) view.findViewById(R.id.left_up_image);
		mLeftCenterImageView = (EvGifView) view.findViewById(R.id.left_center_imageview);
		mLeftCenterTextView = (TextView) view.findViewById(R.id.left_center_textview);

		mCenterLayout = (RelativeLayout) view.findViewById(R.id.center_layout);
		mCenterMainLable = (CustomSongLabel) view.findViewById(R.id.stbmainlabel);
		mCenterSubLeftView = (TextView) view.findViewById(R.id.subleftlabel);

		mRightLayout = (LinearLayout) view.findViewById(R.id.right_layout);
		mRightCenterImageView = (ImageView) view.findViewById(R.id.right_center_imageview);
		// A minimum width of 60 dp for the right tap image; at density 1.5 this is 90 pixels.
		mRightCenterImageView.setMinimumWidth((int) (60 * EvUIKit.getScreenDensity()));

		mCenterMainLable.setTextColor(Color.BLACK);
		mCenterMainLable.setLabelGravity(Gravity.CENTER_VERTICAL);
		mCenterMainLable.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
		mCenterMainLable.setMinimumWidth((int) (30 * EvUIKit.getScreenDensity()));
		mCenterSubLeftView.setTextColor(0xffa6a6a6);
		mCenterSubLeftView.setTextSize(EvStyleCommon.defaultStyle().textSizeVerySmall);
		mCenterSubLeftView.setMinimumWidth((int) (30 * EvUIKit.getScreenDensity()));

		// Hides the base cell's own parts so that only the custom layout is visible.
		this.getIconView().setVisibility(View.GONE);
		this.getAccessoryView().setVisibility(View.GONE);
		this.getCenterMainLabel().setVisibility(View.GONE);
		this.getCenterSubLabel().setVisibility(View.GONE);

		this.setCustomContentView(view);
	}

	/**
	 * The bottom margin becomes 1 only while a floating view is shown. A new margin object is
	 * built on each call, so any other change to the content margin is overwritten.
	 */
	public void enableBottomPadding(boolean floatViewVisible) {
		EvMargin margin = new EvMargin();
		margin.left = 0;
		margin.right = 0;
		margin.top = 1;
		margin.bottom = 0;
		if (floatViewVisible) {
			margin.bottom = 1;
		}
		setContentMargin(margin);
	}

	public void showLeftUpView(boolean isVisible, int resID) {
		mLeftUpImageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		if (isVisible) {
			mLeftUpImageView.setImageResource(resID);
		}
	}

	/**
	 * When hidden, the animation is stopped as well as the view; when shown, the GIF is loaded
	 * again and restarted on every call.
	 */
	public void showLeftCenterImageView(boolean isVisible, int gifResID) {
		mLeftCenterImageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		if (isVisible) {
			mLeftCenterImageView.loadGif(gifResID);
			mLeftCenterImageView.startAnimating();
		} else {
			mLeftCenterImageView.stopAnimating();
		}
	}

	public void showLeftCenterTextView(boolean isVisible, String text) {
		mLeftCenterTextView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		if (isVisible) {
			mLeftCenterTextView.setText(text);
		}
	}

	// 修改左侧区域显示宽度
	public void setLeftLayoutWidth(int change2Dp) {
		// Zero or negative values leave the width unchanged. Otherwise the width is written into
		// the existing params object; for example, 50 dp at density 3.0 gives 150 pixels.
		if (change2Dp > 0) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLeftLayout.getLayoutParams();
			layoutParams.width = (int) (change2Dp * EvUIKit.getScreenDensity());
		}
	}

	/**
	 * Sets the whole left area in one call: a zero resource id or an empty string hides that
	 * piece, and any other value shows and fills it.
	 */
	public void showLeftView(int leftUpImageResId, int leftCenterGifResId, String leftCenterString) {
		if (leftUpImageResId != 0) {
			mLeftUpImageView.setVisibility(View.VISIBLE);
			mLeftUpImageView.setImageResource(leftUpImageResId);
		} else {
			mLeftUpImageView.setVisibility(View.GONE);
		}
		if (leftCenterGifResId != 0) {
			mLeftCenterImageView.setVisibility(View.VISIBLE);
			mLeftCenterImageView.loadGif(leftCenterGifResId);
			mLeftCenterImageView.startAnimating();
		} else {
			mLeftCenterImageView.setVisibility(View.GONE);
			mLeftCenterImageView.stopAnimating();
		}
		if (!EvStringUtil.isEmpty(leftCenterString)) {
			mLeftCenterTextView.setVisibility(View.VISIBLE);
			mLeftCenterTextView.setText(leftCenterString);
		} else {
			mLeftCenterTextView.setVisibility(View.GONE);
		}
	}

	private void showCenterMainLabel(String text, Drawable rightImage) {
		mCenterMainLable.setText(text + " ");
	}

	public void setMainLabelText(CharSequence text) {
		mCenterMainLable.setText(text);
	}

	public void addMainLabelRightImage(int resId) {
		mCenterMainLable.addRightImage(resId);
	}

	public void resetMainLabel() {
		mCenterMainLable.reset();
	}

	public void showCenterSubLeftView(boolean isVisible, String text) {
		// INVISIBLE keeps the sub-label's space, so the row keeps the same shape whether or not
		// the sub-label is shown.
		mCenterSubLeftView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		if (isVisible) {
			mCenterSubLeftView.setText(text);
		}
	}

	public void showCenterSubView(String leftText, String rightText) {
		// A null or empty leftText, as judged by EvStringUtil, hides the sub-label while keeping
		// its space.
		if (!EvStringUtil.isEmpty(leftText)) {
			mCenterSubLeftView.setVisibility(View.VISIBLE);
			mCenterSubLeftView.setText(leftText);
		} else {
			mCenterSubLeftView.setVisibility(View.INVISIBLE);
		}
	}

	public TextView getCenterSubLeftView() {
		return mCenterSubLeftView;
	}

	public EvGifView getLeftCenterImageView() {
		return mLeftCenterImageView;
	}

	/**
	 * When isResID is false, the image is hidden and its tag and listener are left as they were.
	 * When it is true, a zero resID keeps the current image but still replaces the tag and
	 * listener, so the listener can read the row's tag from the clicked view.
	 */
	public void showRightView(boolean isResID, int resID, Object viewTag, View.OnClickListener listener) {
		mRightCenterImageView.setVisibility(isResID ? View.VISIBLE : View.GONE);
		if (isResID) {
			if (resID != 0) {
				mRightCenterImageView.setImageResource(resID);
			}
		}
		if (isResID) {
			mRightCenterImageView.setTag(viewTag);
			mRightCenterImageView.setOnClickListener(listener);
		}
	}
}
