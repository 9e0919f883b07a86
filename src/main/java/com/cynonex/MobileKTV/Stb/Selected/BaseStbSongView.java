/*
 * Abstract base for song pages that holds the page's root layout and whether the page is resumed,
 * and builds on demand a single notice panel (a label plus an image button) that subclasses can
 * use as their content. Most lifecycle, scroll, filter and list hooks are empty here and are meant
 * to be overridden. The notice panel needs the subclass's getContext() when it is first built. Its
 * button calls getResultList() unless a caller passes its own click listener. The hint and refresh
 * listeners are only stored here for subclasses to use.
 */
package com.cynonex.MobileKTV.Stb.Selected;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.Interfaces.IOnEventListener;

/**
 * 基类父view
 */
public abstract class BaseStbSongView {
	/**
	 * Root view returned by getViewLayout and toggled by show; subclasses assign it, so it stays
	 * null until they do.
	 */
	protected LinearLayout mViewLayout = null;
	/**
	 * Created once by initNoticeView and reused by every getNoticeView call, so repeated calls
	 * update the same panel instead of making a new one.
	 */
	private LinearLayout mNoticeLayout = null;
	protected TextView mNoticeLabel = null;
	protected ImageView mNoticeBtnView = null;

	/**
	 * Lets doOnResume set the flag only once between pauses; doOnPause clears it again.
	 */
	protected boolean mIsResume = false;

	/* 显示悬浮提示listener */
	protected CustomListeners.IShowHintViewListener m_onShowHintViewListener = null;
	protected IOnEventListener m_onRefreshListener = null;

	protected boolean checkLogOut() {
		return true;
	}

	public void setCurTab(boolean isSelected, boolean reloadEnableIfChanged) {
	}

	/**
	 * A second resume without a doOnPause in between only logs; bIsPresent is not read at this
	 * level.
	 */
	public void doOnResume(boolean bIsPresent) {
		if (mIsResume) {
			EvLog.i("is already resume");
		} else {
			mIsResume = true;
		}
	}

	public void doOnPause() {
		mIsResume = false;
	}

	public void doOnDestroy() {
	}

	public void onMstbUpdate(Context context, Intent intent) {
	}

	public View getViewLayout() {
		return mViewLayout;
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden page also gives up its layout space; does nothing
	 * while mViewLayout is null.
	 */
	public void show(boolean isVisible) {
		if (null != mViewLayout) {
			mViewLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	public void reloadView() {
	}

	protected void scrollToPosition(int position) {
	}
	protected void scrollToPosition() {
	}
	protected void resetScrollFlag() {
	}
	public void doOnClickToTop() {
    }
	public void doOnClickRefresh() {
		
    }
    public void doOnClickToBottom() {
    }

	public void doOnFilterChanged(StbUtil.FilterType filterType, Object value) {
	}

	public void getResultList() {
	}
	public void clearList() {
	}
	
	protected View getNoticeView(final String noticeString) {
		return getNoticeView(noticeString, null);
	}

	protected View getNoticeView(final String noticeString, final View.OnClickListener onNoticeClickListener) {
		return getNoticeView(noticeString, true, onNoticeClickListener);
	}

	/**
	 * Builds the panel on first use, sets the text, then shows or hides the image button. When the
	 * button is shown and a listener is given, that listener replaces the current one; with a null
	 * listener the earlier handler stays. The same panel instance is returned every time.
	 */
	protected View getNoticeView(final String noticeString, final boolean refreshButtonVisible, final View.OnClickListener onNoticeClickListener) {
		initNoticeView();
		mNoticeLabel.setText(noticeString);
		if (refreshButtonVisible) {
			mNoticeBtnView.setVisibility(View.VISIBLE);
			if ((null != mNoticeBtnView) && (null != onNoticeClickListener)) {
				mNoticeBtnView.setOnClickListener(onNoticeClickListener);
			}
		} else {
			mNoticeBtnView.setVisibility(View.GONE);
		}
		return mNoticeLayout;
	}

	/**
	 * mNoticeLabel is only assigned by initNoticeView, so getNoticeView must have been called
	 * before this.
	 */
	protected void setNoticeLabelText(final String text) {
		mNoticeLabel.setText(text);
	}

	private void initNoticeView() {
		if (null == mNoticeLayout) {
			// Inflated without a parent, so the caller decides where the panel is attached;
			// getContext() must return a live context at this point.
			mNoticeLayout = (LinearLayout) View.inflate(getContext(), R.layout.page_noticeview_layout, null);
			mNoticeLabel = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
			mNoticeBtnView = (ImageView) mNoticeLayout.findViewById(R.id.notice_image);
			// Default action: clicking the image reloads the list through the subclass's
			// getResultList.
			mNoticeBtnView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BaseStbSongView.this.getResultList();
				}
			});
		}
	}

	/**
	 * A positive id sets the image; zero or a negative id clears it. Like setNoticeLabelText, this
	 * needs the notice panel to exist already.
	 */
	public void setNoticeImage(int resID) {
		if (resID > 0) {
			mNoticeBtnView.setImageResource(resID);
		} else {
			mNoticeBtnView.setImageDrawable(null);
		}
	}

	protected void checkFloatViewState() {
	}

	// 设置悬浮提示监听
	public void setIOnShowHintViewListener(CustomListeners.IShowHintViewListener listener) {
		m_onShowHintViewListener = listener;
	}

	// 设置刷新监听
	public void setOnRefreshListener(IOnEventListener listener) {
		m_onRefreshListener = listener;
	}

	/**
	 * Transparent RelativeLayout with an image pinned to the left edge and a text pinned to the
	 * right edge, both sized to their content.
	 */
	public static class CustomIconView extends RelativeLayout {
		private ImageView mLeftImageView = null;
		private TextView mCenterTextView = null;

		public CustomIconView(Context context) {
			super(context);
			init(context);
		}

		private void init(Context context) {
			this.setBackgroundColor(Color.TRANSPARENT);
			mLeftImageView = new ImageView(context);
			mCenterTextView = new TextView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			addView(mLeftImageView, params);

			// A fresh params object for the text, so the rules added for it do not also apply to
			// the image.
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// Only the text is centred vertically; the image keeps RelativeLayout's default top
			// alignment.
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(mCenterTextView, params);
		}

		public void setCenterText(String text) {
			mCenterTextView.setText(text);
		}
		
		public void setLeftImage(Drawable drawable){
			mLeftImageView.setBackgroundDrawable(drawable);
		}

		public TextView getCenterTextView() {
			return mCenterTextView;
		}

		public ImageView getLeftImageView() {
			return mLeftImageView;
		}
	}
	/**
	 * Supplies the context used to inflate the notice panel; each subclass decides how it holds
	 * that context.
	 */
	protected abstract Context getContext();
}
