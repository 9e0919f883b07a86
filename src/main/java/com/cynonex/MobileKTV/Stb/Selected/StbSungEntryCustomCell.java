/*
 * Table cell for a single entry row with a title and a sung-count label, built from its own layout
 * in place of the base cell's built-in parts. The centre area carries both the state-dependent
 * background and the click listener, so taps are handled there and not on the cell itself.
 */
package com.cynonex.MobileKTV.Stb.Selected;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;

public class StbSungEntryCustomCell extends EvTableViewCell {

	private View mCenterLayout = null;
	private TextView mCenterMainLable = null;
	private TextView mSungNumLabel = null;

	public StbSungEntryCustomCell(Context context, int reuseId) {
		super(context, reuseId);
		init(context);
	}

	public StbSungEntryCustomCell(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Sets all content margins to zero, so the custom layout fills the whole cell.
		EvMargin margin = new EvMargin(0);
		this.setContentMargin(margin);
		this.setPadding(0, 0, 0, 0);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.sung_entry_custom_cell, null);
		mCenterLayout = view.findViewById(R.id.center_layout);
		// Background built by KTVTool from three colours: near-white, then a light grey of 230,
		// then near-white again.
		mCenterLayout.setBackgroundDrawable(KTVTool.getStateListDrawable(Color.rgb(252, 252, 252), Color.rgb(230, 230, 230), Color.rgb(252, 252, 252)));
		// A minimum row height of 60 dp; at density 2.0 this is 120 pixels.
		mCenterLayout.setMinimumHeight((int) (60 * EvUIKit.getScreenDensity()));
		mCenterMainLable = (TextView) view.findViewById(R.id.mainlabel);
		mSungNumLabel = (TextView) view.findViewById(R.id.sungnum_view);

		mCenterMainLable.setTextColor(Color.BLACK);
		mCenterMainLable.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
		mSungNumLabel.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
		this.getIconView().setVisibility(View.GONE);
		this.getAccessoryView().setVisibility(View.GONE);
		this.getCenterMainLabel().setVisibility(View.GONE);
		this.getCenterSubLabel().setVisibility(View.GONE);
		// Transparent cell background, so only the centre layout's state colours show.
		setCellBackgroundImage(new ColorDrawable(Color.TRANSPARENT));
		this.setCustomContentView(view);
	}

	public void setSungNum(String sungNum) {
		// Appends the measure word 首 to the count, so "12" becomes "12首"; a null argument gives
		// "null首".
		mSungNumLabel.setText(sungNum + "首");
	}

	public void setOnClickCellListener(View.OnClickListener onClickListener) {
		mCenterLayout.setOnClickListener(onClickListener);
	}
}
