/*
 * Stand-in for PullToRefreshBase of the handmark (Chris Banes) Android-PullToRefresh library,
 * which no registry serves as a jar. Written from this project's callers, with only what they use:
 * a vertical container whose header (pull from start) or footer (pull from end) is pulled into view
 * over the refreshable view; a pull past the label's height calls the OnRefreshListener2 and keeps
 * the label shown until onRefreshComplete(). Uses no resources.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean canPullStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** How the label animates; the stand-in draws every style the same way. */
	public enum AnimationStyle {
		FLIP
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface ILoadingLayout {
		void setPullLabel(CharSequence label);

		void setReleaseLabel(CharSequence label);

		void setRefreshingLabel(CharSequence label);
	}

	/** A pulled label: its three texts and the one shown for the pull state. */
	private static class Label extends TextView implements ILoadingLayout {
		CharSequence pull, release, refreshing;

		Label(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
			super(context);
			this.pull = pull;
			this.release = release;
			this.refreshing = refreshing;
			setGravity(Gravity.CENTER);
			setText(pull);
		}

		public void setPullLabel(CharSequence label) {
			pull = label;
			setText(label);
		}

		public void setReleaseLabel(CharSequence label) {
			release = label;
		}

		public void setRefreshingLabel(CharSequence label) {
			refreshing = label;
		}
	}

	private static final float FRICTION = 2f;

	private Mode mMode = Mode.PULL_FROM_START;
	private final T mRefreshableView;
	protected final FrameLayout mRefreshableViewWrapper;
	private final Label mHeader;
	private final Label mFooter;
	private final int mLabelHeight;
	private final int mTouchSlop;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private boolean mRefreshing = false;
	private int mPullDirection = 0; // -1 pulling the header down, 1 pulling the footer up, 0 none
	private float mInitialY;

	public PullToRefreshBase(Context context) {
		this(context, null, Mode.PULL_FROM_START);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		// The layout's mode attribute is not read here, so a view built from XML always starts as
		// PULL_FROM_START; the library takes its ptrMode attribute.
		this(context, attrs, Mode.PULL_FROM_START);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		this(context, null, mode);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		this(context, null, mode);
	}

	private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mMode = mode;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLabelHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		mHeader = new Label(context, "下拉刷新", "松开刷新", "正在刷新...");
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mLabelHeight);
		lp.topMargin = -mLabelHeight;
		addView(mHeader, lp);

		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		mFooter = new Label(context, "上拉加载更多", "松开加载", "正在加载...");
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, mLabelHeight);
		lp.bottomMargin = -mLabelHeight;
		addView(mFooter, lp);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** The refreshable view shows its first item: a pull from start may begin. */
	protected boolean isReadyForPullStart() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	/** The refreshable view shows its last item: a pull from end may begin. */
	protected boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollVertically(1);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			public void setPullLabel(CharSequence label) {
				if (includeStart) mHeader.setPullLabel(label);
				if (includeEnd) mFooter.setPullLabel(label);
			}

			public void setReleaseLabel(CharSequence label) {
				if (includeStart) mHeader.setReleaseLabel(label);
				if (includeEnd) mFooter.setReleaseLabel(label);
			}

			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) mHeader.setRefreshingLabel(label);
				if (includeEnd) mFooter.setRefreshingLabel(label);
			}
		};
	}

	/**
	 * Shows the refreshing label of the end that the mode allows (the start when both do);
	 * the listener is not called.
	 */
	public final void setRefreshing(boolean doScroll) {
		// doScroll is ignored here; the library also calls the refresh listener when refreshing is
		// set this way.
		if (mRefreshing || mMode == Mode.DISABLED) {
			return;
		}
		showRefreshing(mMode.canPullStart() ? -1 : 1);
	}

	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			mPullDirection = 0;
			mHeader.setText(mHeader.pull);
			mFooter.setText(mFooter.pull);
			scrollTo(0, 0);
		}
	}

	private void showRefreshing(int direction) {
		mRefreshing = true;
		mPullDirection = direction;
		Label label = direction < 0 ? mHeader : mFooter;
		label.setText(label.refreshing);
		scrollTo(0, direction * mLabelHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing || mMode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mPullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mInitialY;
			if (dy > mTouchSlop && mMode.canPullStart() && isReadyForPullStart()) {
				mPullDirection = -1;
			} else if (dy < -mTouchSlop && mMode.canPullEnd() && isReadyForPullEnd()) {
				mPullDirection = 1;
			}
			break;
		}
		return mPullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing || mPullDirection == 0) {
			return false;
		}
		Label label = mPullDirection < 0 ? mHeader : mFooter;
		int offset = (int) ((mInitialY - ev.getY()) / FRICTION);
		offset = mPullDirection < 0 ? Math.min(offset, 0) : Math.max(offset, 0);
		boolean pastLabel = Math.abs(offset) >= mLabelHeight;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			scrollTo(0, offset);
			label.setText(pastLabel ? label.release : label.pull);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pastLabel && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showRefreshing(mPullDirection);
				if (mOnRefreshListener2 != null) {
					if (mPullDirection < 0) {
						mOnRefreshListener2.onPullDownToRefresh(this);
					} else {
						mOnRefreshListener2.onPullUpToRefresh(this);
					}
				}
			} else {
				mPullDirection = 0;
				label.setText(label.pull);
				scrollTo(0, 0);
			}
			return true;
		}
		return true;
	}
}
