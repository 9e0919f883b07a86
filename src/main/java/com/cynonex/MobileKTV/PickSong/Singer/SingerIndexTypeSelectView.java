/*
 * Builds, entirely in code, a popup with a wheel picker over the 28 singer index entries and two
 * buttons below it. Cancel only hides the popup. Done hides it and passes the entry at the wheel's
 * current position to the listener set through setOnSelectIndexTypeListener. The wheel adapter and
 * the confirm handler both index SINGER_INDEXS, so a wheel position maps directly to an entry in
 * that array.
 */
package com.cynonex.MobileKTV.PickSong.Singer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.PopupMenu;
import com.cynonex.CommonUI.view.wheel.WheelView;
import com.cynonex.CommonUI.view.wheel.adapters.AbstractWheelTextAdapter;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;

/**
 * 歌手分类与索引选择视图
 */
public class SingerIndexTypeSelectView {
	/**
	 * Base margin in density-independent units, scaled in init; at density 3.0 it becomes 15
	 * pixels, and most edges use twice that.
	 */
	private static final int MARGIN_X_5 = 5;

	public interface IOnSelectIndexTypeListener {
		void onSelected(String singerIndexType);
	}

	private static final String[] SINGER_INDEXS = new String[] {"热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z", "其他"};

	private PopupMenu mPopupMenu = null;
	private WheelView mIndexView;

	private IOnSelectIndexTypeListener mOnSelectIndexTypeListener = null;

	public SingerIndexTypeSelectView(Context context) {
		this.init(context);
	}

	/**
	 * Called by the constructor; each call creates a new popup and wheel and replaces the ones in
	 * the fields.
	 */
	public void init(Context context) {
		mPopupMenu = new PopupMenu(context);
		mPopupMenu.hide();

		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		contentLayout.setBackgroundColor(KTVTool.getDefaultPageBgColor());

		LinearLayout tmpView = new LinearLayout(context);
		tmpView.setBackgroundColor(Color.rgb(245, 20, 80));
		contentLayout.addView(tmpView);

		// The layout params exist only after addView, which is why each child is added first and
		// its params changed afterwards.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tmpView.getLayoutParams();

		// A raw 2-pixel height that is not scaled by density, giving a thin coloured strip above
		// the wheel.
		layoutParams.height = 2;

		mIndexView = new WheelView(context);
		mIndexView.setViewAdapter(new SingerIndexWheelAdapter(context));
		contentLayout.addView(mIndexView);
		int margin = (int) (MARGIN_X_5 * EvUIKit.getScreenDensity());
		// The wheel gets double margins at the sides and top and a single margin at the bottom.
		layoutParams = (LinearLayout.LayoutParams) mIndexView.getLayoutParams();
		layoutParams.leftMargin = margin * 2;
		layoutParams.rightMargin = margin * 2;
		layoutParams.topMargin = margin * 2;
		layoutParams.bottomMargin = margin;

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		Button btn = new Button(context);
		btn.setText("取消");
		btn.setTextColor(Color.rgb(100, 100, 100));
		btn.setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
		// The minimum height is ten base margins, e.g. 50 dp scaled by density.
		btn.setMinimumHeight(margin * 10);
		btn.setBackgroundResource(R.drawable.btn_bg_cancel);
		btn.setOnClickListener(mOnClickCancelBtnListener);

		// Both buttons use weight 1 in a horizontal row, so they share its width equally.
		buttonLayout.addView(btn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		layoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
		layoutParams.leftMargin = margin * 2;
		// The inner edges of the two buttons use a single margin each, so the gap between them is
		// two margins, while the outer edges get double margins.
		layoutParams.rightMargin = margin;

		btn = new Button(context);
		btn.setText("完成");
		btn.setTextColor(Color.WHITE);
		btn.setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
		btn.setMinimumHeight(margin * 10);
		btn.setBackgroundResource(R.drawable.btn_bg_confirm);
		btn.setOnClickListener(mOnClickConfirmBtnListener);

		buttonLayout.addView(btn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
		layoutParams.leftMargin = margin;
		layoutParams.rightMargin = margin * 2;

		contentLayout.addView(buttonLayout);

		layoutParams = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
		layoutParams.topMargin = margin;
		layoutParams.bottomMargin = margin * 2;

		mPopupMenu.setContentView(contentLayout);
		mPopupMenu.setHideWhenTouchOutside(false); // 触摸外部时不取消Popup
		mPopupMenu.setDimBackground(true); // 设置弹出背景阴影
	}

	public void show() {
		mPopupMenu.show();
	}

	public void hide() {
		mPopupMenu.hide();
	}

	public void setOnSelectIndexTypeListener(IOnSelectIndexTypeListener listener) {
		mOnSelectIndexTypeListener = listener;
	}

	private View.OnClickListener mOnClickCancelBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cancel never notifies the listener, so the caller keeps its previous index type.
			hide();
		}

	};

	private View.OnClickListener mOnClickConfirmBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hide();
			// The wheel position indexes SINGER_INDEXS directly, the same array the adapter uses
			// to draw the rows.
			String singerIndexType = SINGER_INDEXS[mIndexView.getCurrentItem()];

			if (mOnSelectIndexTypeListener != null) {
				mOnSelectIndexTypeListener.onSelected(singerIndexType);
			}
		}
	};

	/**
	 * Each row is inflated from singer_index_picker_wheel_text_item, and its text is set in
	 * getItem rather than taken from getItemText.
	 */
	private class SingerIndexWheelAdapter extends AbstractWheelTextAdapter {

		/**
		 * Constructor
		 */
		protected SingerIndexWheelAdapter(Context context) {
			super(context, R.layout.singer_index_picker_wheel_text_item, 0);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			// The item layout must contain a TextView with id text, or this lookup fails.
			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(SINGER_INDEXS[index]);

			return view;
		}

		@Override
		public int getItemsCount() {
			return SINGER_INDEXS.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Returns empty text because getItem has already written the real entry into the row.
			return "";
		}
	}

}
