/*
 * Shows a full-screen black dialog where the user previews image filters on a source bitmap, then
 * confirms or cancels. The constructor stores the bitmap and listener, then init builds a vertical
 * layout: a preview image with a centered progress bar, a horizontal strip with one FilterButton
 * per filter from the ImageFilter singleton, and a cancel/confirm bar. Tapping a filter button
 * marks it checked, runs its filter in the background and swaps the preview when the result
 * arrives. Confirm stores the current result as the dialog result, and any hide hands
 * getDialogResult() to the listener and cancels background filtering.
 */
package com.cynonex.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.common.ImageFilter;
import com.cynonex.common.ImageFilter.FilterData;
import com.cynonex.common.ImageFilter.ImageFilterListener;
import com.cynonex.common.R;
import com.cynonex.common.StatisticLog.StatisticLog;

import java.util.ArrayList;
import java.util.List;

public class ImageFilterPickDialog extends EvDialog {
	private Bitmap							_bmSource = null;
	private boolean							_bmSourceNeedRecycle = false;
	/**
	 * Latest finished output: a filtered bitmap, or _bmSource itself when the original is chosen
	 * or filtering fails; it stays null until the first selection completes.
	 */
	private Bitmap							_bmResult = null;
	private OnFilterImageListener			_listener = null;
	
	private ImageView						_resultPreviewView = null;
	private ProgressBar						_resultProgressBar = null;
	
	/**
	 * Button whose result is shown; it is compared by identity, so tapping the already checked
	 * button does nothing.
	 */
	private FilterButton					_checkedBtn = null;
	private List<FilterButton>				_filterButtons = new ArrayList<FilterButton>();
	private Button							_confirmBtn = null;
	private Button							_cancelBtn = null;
	
	//参数:   src:  等待进行滤镜处理的原图
	//needRecycle : 传入的原图是否需要在本Dialog销毁时执行Recycle操作, 如果有永久保存的需要,则设置false,否则设置true
	public ImageFilterPickDialog(Context context, Bitmap src, boolean needRecycle, OnFilterImageListener listener) {
		super(context);
		_bmSource = src;
		_bmSourceNeedRecycle = needRecycle;
		_listener = listener;
		// Instance field initializers run before this line, so _filterButtons and
		// _onClickFilterBtnListener already exist when init wires up and triggers the filter
		// buttons.
		init(context);
	}

	/**
	 * Releases bitmap and view references; every view field is null afterwards, so no click
	 * handler or filter callback may run after this. Only the source is recycled, and only when
	 * needRecycle was true.
	 */
	public void destroy() {
		if (_bmSourceNeedRecycle && _bmSource != null && !_bmSource.isRecycled()) {
			_bmSource.recycle();
		}
		_bmSource = null;
		_bmResult = null;
		_listener = null;
		
		// Clearing the drawable drops the ImageView's reference to whichever bitmap it was
		// showing.
		_resultPreviewView.setImageResource(0);
		_resultPreviewView = null;
		_resultProgressBar = null;
		
		_checkedBtn = null;
		for (int i = 0; i < _filterButtons.size(); i++) {
			_filterButtons.get(i).destroy();
		}
		_filterButtons.clear();
		_filterButtons = null;
		_confirmBtn = null;
		_cancelBtn = null;
		_onClickFilterBtnListener = null;
	}
	
	private void init(Context context) {
		setAniShow(null);
		setAniHide(null);
		setHideWhenTouchOutside(false);
		setAutoHideWhenClickBack(true);
		setDialogMargin(EvMargin.Zero);
		setDialogContentMargin(EvMargin.Zero);
		setDialogWidth(LayoutParams.MATCH_PARENT);
		setDialogHeight(LayoutParams.MATCH_PARENT);
		setDialogBackgroundDrawable(new ColorDrawable(Color.BLACK));
		
		LinearLayout contentLayout = new LinearLayout(context);
		{
			setContentView(contentLayout);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
		}
		
		//选择滤镜之后生成的图片预览区域
		{
			RelativeLayout previewLayout = new RelativeLayout(context);
			// Height 0 with weight 1 gives the preview all the vertical space the filter strip and
			// button bar leave over.
			contentLayout.addView(previewLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			_resultPreviewView = new ImageView(context);
			previewLayout.addView(_resultPreviewView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			_resultPreviewView.setImageBitmap(_bmSource);
			
			_resultProgressBar = new ProgressBar(context);
			previewLayout.addView(_resultProgressBar, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			((RelativeLayout.LayoutParams)(_resultProgressBar.getLayoutParams())).addRule(RelativeLayout.CENTER_IN_PARENT);
			// The progress bar shows only while a filter runs; beforeFilter and afterFilter toggle
			// it.
			_resultProgressBar.setVisibility(View.GONE);
		}
		
		//滤镜预览区域
		LinearLayout previewListLayout;
		{
			HorizontalScrollView scrollView = new HorizontalScrollView(context);
			contentLayout.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			previewListLayout = new LinearLayout(context);
			scrollView.addView(previewListLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			previewListLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			// One button per filter, in the singleton's order; all share one click listener, which
			// tells them apart by each button's FilterData.
			for (int i = 0; i < ImageFilter.getInstance().getFilterCount(); i++) {
				final FilterData data = ImageFilter.getInstance().getFilter(i);
				FilterButton filterBtn = new FilterButton(context, data);
				_filterButtons.add(filterBtn);
				
				previewListLayout.addView(filterBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				filterBtn.setOnClickListener(_onClickFilterBtnListener);
			}
		}
		
		//选择确定,取消
		{
			LinearLayout btnLayout = new LinearLayout(context);
			contentLayout.addView(btnLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams)(btnLayout.getLayoutParams())).topMargin = EvStyleCommon.defaultStyle().widgetSpace;
			btnLayout.setBackgroundResource(R.drawable.image_filter_pick_dialog_bottom_bg);
			
			// Fixed-width spacers at both ends and a weight-1 spacer in the middle push cancel to
			// the left edge and confirm to the right.
			btnLayout.addView(new View(context), new LinearLayout.LayoutParams(EvStyleCommon.defaultStyle().widgetSpace, 1)); //leading Space
			
			//取消按钮
			_cancelBtn = new EvButton(context);
			btnLayout.addView(_cancelBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			_cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only hides; the dialog result is left unset here, and the hide
					// listener still reports whatever it holds.
					hide();
				}
			});
			_cancelBtn.setBackgroundResource(R.drawable.image_filter_pick_dialog_cancel_bg);
			_cancelBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.image_filter_pick_dialog_cancel, 0, 0, 0);
			_cancelBtn.setMinimumWidth(EvStyleCommon.defaultStyle().itemSizeHintNormal);
			((LinearLayout.LayoutParams)(_cancelBtn.getLayoutParams())).gravity = Gravity.CENTER;
			
			btnLayout.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1)); //弹性间隔
			
			//确定按钮
			_confirmBtn = new EvButton(context);
			btnLayout.addView(_confirmBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			_confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// _checkedBtn is null here only if no button was ever selected, as when the
					// filter list is empty; that case is logged as the original image unless a
					// demo is showing.
					if (_checkedBtn == null
							&& !EvAppState.getInstance().getStbState().isDemoShowing()) {
						StatisticLog.onInteractionFilterEvent(null, "原图");
					}
					
					// Confirm is disabled while a filter runs, so _bmResult is a finished result
					// here; with no selection it is still null.
					setDialogResult(_bmResult);
					hide();
				}
			});
			_confirmBtn.setBackgroundResource(R.drawable.image_filter_pick_dialog_confirm_bg);
			_confirmBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.image_filter_pick_dialog_confirm, 0, 0, 0);
			_confirmBtn.setMinimumWidth(EvStyleCommon.defaultStyle().itemSizeHintNormal);
			((LinearLayout.LayoutParams)(_confirmBtn.getLayoutParams())).gravity = Gravity.CENTER;

			btnLayout.addView(new View(context), new LinearLayout.LayoutParams(EvStyleCommon.defaultStyle().widgetSpace, 1)); //trailing Space
		}
		
		//隐藏时回调滤镜结果并取消后台滤镜
		setOnHideListener(new OnHideListener() {
			@Override
			public void onHide(EvDialog dialog) {
				// Runs on every hide, whether from confirm, cancel or back, so the listener is
				// called even when nothing was confirmed.
				if (_listener != null) {
					_listener.onFilterImage((Bitmap) getDialogResult());
				}
				// Stops any filter job that is still running once the dialog is gone.
				ImageFilter.getInstance().cancelFilterImageInBackground();
			}
		});
		
		_checkedBtn = null;
		// Simulates a tap on the first strip button so a selection and preview exist from the
		// start. With zero filters getChildAt(0) is null, _checkedBtn equals v, and nothing
		// happens: the source stays shown and _bmResult stays null.
		_onClickFilterBtnListener.onClick(previewListLayout.getChildAt(0));
	}
	
	/**
	 * Moves the highlight from the old button to the tapped one, shows the progress state, logs
	 * the choice outside demo mode, then uses the source directly for null FilterData or filters
	 * it in the background.
	 */
	private View.OnClickListener			_onClickFilterBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_checkedBtn != v) {
				if (_checkedBtn != null) {
					_checkedBtn.setChecked(false);
				}
				_checkedBtn = (FilterButton)v;
				_checkedBtn.setChecked(true);
				
				beforeFilter();
				// 非demo环节下访问才统计
				if (_checkedBtn.filterData != null && !EvAppState.getInstance().getStbState().isDemoShowing())
				{
					StatisticLog.onInteractionFilterEvent(null,_checkedBtn.filterData.filterName);
				}
				// Null FilterData stands for the original: the result is the source bitmap itself,
				// and afterFilter runs at once without background work.
				if (_checkedBtn.filterData == null) {	//原图无需滤镜
					_bmResult = _bmSource;
					afterFilter();
				} else {
					// The callbacks store the result and restore the preview; on error the message
					// is toasted and the source is used, so confirm is enabled again.
					ImageFilter.getInstance().filterImageInBackground(_bmSource, false, _checkedBtn.filterData.filterId, new ImageFilterListener() {
						@Override
						public void onComplete(Bitmap bmResult) {
							_bmResult = bmResult;
							afterFilter();
						}
						@Override
						public void onError(int errCode, String errMessage) {
							EvToast.show(getContext(), errMessage);
							_bmResult = _bmSource;
							afterFilter();
						}
						@Override
						public void onCancel() {
							//do nothing
						}
					});
				}
			}
		}
	};
	/**
	 * Hides the preview behind the progress bar and disables confirm so no result can be confirmed
	 * mid-filter.
	 */
	private void beforeFilter() {
		_resultProgressBar.setVisibility(View.VISIBLE);
		_resultPreviewView.setVisibility(View.GONE);
		_confirmBtn.setEnabled(false);
	}
	/**
	 * Reverses beforeFilter and shows _bmResult, so callers must set _bmResult first.
	 */
	private void afterFilter() {
		_resultProgressBar.setVisibility(View.GONE);
		_resultPreviewView.setVisibility(View.VISIBLE);
		_resultPreviewView.setImageBitmap(_bmResult);
		_confirmBtn.setEnabled(true);
	}
	
	/**
	 * Strip item: a preview image above a white name label; null filterData stands for the
	 * unfiltered original.
	 */
	private static class FilterButton extends RelativeLayout {
		public FilterData					filterData = null;
		private ImageView					_preview = null;
		
		public FilterButton(Context context, FilterData fd) {
			super(context);
			filterData = fd;
			init(context);
		}
		
		public void destroy() {
			_preview.setImageResource(0);
		}
		
		public void setChecked(boolean checked) {
			// The checked state is shown only by swapping the preview's background between
			// highlighted and normal drawables.
			_preview.setBackgroundResource(checked ? R.drawable.image_filter_pick_dialog_preview_bg_hl : R.drawable.image_filter_pick_dialog_preview_bg_n);
		}
		
		private void init(Context context) {
			setClickable(true);
			
			_preview = new ImageView(context);
			RelativeLayout.LayoutParams lpPreview = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(_preview, lpPreview);
			((RelativeLayout.LayoutParams)(_preview.getLayoutParams())).addRule(RelativeLayout.CENTER_HORIZONTAL);
			((RelativeLayout.LayoutParams)(_preview.getLayoutParams())).addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// RelativeLayout.BELOW needs an id on the anchor view, so the preview gets its hash
			// code as id for the label rule below.
			_preview.setId(_preview.hashCode());
			// Not clickable, so taps fall through to this button and reach the dialog's click
			// listener.
			_preview.setClickable(false);
			if (filterData != null) {
				_preview.setImageResource(filterData.filterPreviewResId);
			} else {
				_preview.setImageResource(ImageFilter.getInstance().getOriginalPreviewResId());
			}
			
			TextView filterName = new TextView(context);
			RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(filterName, lpText);
			((RelativeLayout.LayoutParams)(filterName.getLayoutParams())).addRule(RelativeLayout.CENTER_HORIZONTAL);
			((RelativeLayout.LayoutParams)(filterName.getLayoutParams())).addRule(RelativeLayout.BELOW, _preview.getId());
			filterName.setTextColor(Color.WHITE);

			// Sets the image again and the label; null data shows the original preview resource
			// and the label 原始.
			if (filterData != null) {
				_preview.setImageResource(filterData.filterPreviewResId);
				filterName.setText(filterData.filterName);
			} else { //原图
				_preview.setImageResource(ImageFilter.getInstance().getOriginalPreviewResId());
				filterName.setText("原始");
			}

			// Starts unhighlighted; the dialog's click listener highlights the selected one.
			setChecked(false);
		}
	}
	
	/**
	 * Receives the bitmap from getDialogResult each time the dialog hides.
	 */
	public interface OnFilterImageListener {
		public void onFilterImage(Bitmap bmp);	
	}
}
