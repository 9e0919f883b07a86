/*
 * Adapts the header and footer load states of EvAutoUpdateTableViewBase to a handmark
 * pull-to-refresh list that wraps the table's internal ListView. The base class drives the header
 * and footer hooks; each hook sets or clears a no-more-data flag, ends the library's refresh
 * animation and, where availability may change, recomputes which drag directions the library
 * allows. User drags travel the other way: the library's refresh listener starts an EvDelayedTask,
 * whose timeout calls headerNotifyLoading or footerNotifyLoading back into the base. The library
 * view is created once, by onPrepareInternalListView or init, whichever runs first.
 */
package com.cynonex.EvFramework.EvUIKit.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.res.style.EvStyleTableView;
import com.cynonex.EvFramework.util.EvDelayedTask;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class EvDragUpdateTableView extends EvAutoUpdateTableViewBase {

	/**
	 * Built by onCreatePullToRefreshView; its refreshable view is what onPrepareInternalListView
	 * hands to the base as the table's ListView.
	 */
	private PullToRefreshAdapterViewBase<ListView> _pullToRefreshView;
	
	// local for convenience
	private boolean _headerNoMoreData = false;
	/**
	 * Each flag is set only by its no-more-data hook and cleared by every other hook of that side;
	 * while true that drag direction is left out of the mode.
	 */
	private boolean _footerNoMoreData = false;
	
	/**
	 * Pull callbacks do not notify the base directly; the notification runs from this task's
	 * timeout instead.
	 */
	private EvDelayedTask _topRefreshDelay = new EvDelayedTask(new EvDelayedTask.OnDelayTimeoutListener() {
		
		@Override
		public void onDelayTimeout(EvDelayedTask task, Object param) {
			headerNotifyLoading();
		}
	}, 10 , 0);
	
	private EvDelayedTask _bottomRefreshDelay = new EvDelayedTask(new EvDelayedTask.OnDelayTimeoutListener() {
		
		@Override
		public void onDelayTimeout(EvDelayedTask task, Object param) {
			footerNotifyLoading();
		}
	}, 10 , 0);
	
	
	
	
	@Override
	protected void headerOnEnableStateChanged(boolean enable) {
		// reset
		_headerNoMoreData = false;
		
		// Changing enablement clears no-more-data first, so a re-enabled header can be dragged
		// again.
		updateDragViewEnableState();
	}

	@Override
	protected void headerOnLoading() {
		// reset finish or nomoredata
		_headerNoMoreData = false;
	}
	

	@Override
	protected void headerOnManuallyStartLoading() {
		// imply reset nomoredata
		_headerNoMoreData = false;
		
		// The mode is forced to the start side only around setRefreshing(true), so the header is
		// the side shown refreshing, then put back so the drag directions chosen by
		// updateDragViewEnableState stay in force.
		PullToRefreshBase.Mode currentMode = _pullToRefreshView.getMode();
		_pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		_pullToRefreshView.setRefreshing(true);
		_pullToRefreshView.setMode(currentMode);	// do not forget to recover
	}
	
	@Override
	protected void headerOnLoadFinish() {
		_headerNoMoreData = false;
		
		// Only ends the refresh animation; the mode is not recomputed because availability has not
		// changed.
		_pullToRefreshView.onRefreshComplete();
	}

	@Override
	protected void headerOnLoadFailed() {
		// explicitly stop loading
		_headerNoMoreData = false;
		
		_pullToRefreshView.onRefreshComplete();
	}
	
	@Override
	protected void headerOnLoadNoMoreData() {
		// explicitly stop loading
		_headerNoMoreData = true;
		
		// Recomputing after setting the flag drops the header from the drag mode, e.g. BOTH
		// becomes PULL_FROM_END.
		_pullToRefreshView.onRefreshComplete();
		updateDragViewEnableState();
	}

	@Override
	protected void headerOnLoadReset() {
		// explicitly stop loading
		_headerNoMoreData = false;
		
		_pullToRefreshView.onRefreshComplete();
		// Clearing the flag and recomputing restores the header drag if the header is enabled.
		updateDragViewEnableState();
	}

	
	public void setHeaderTextDragToLoad(String pullLabel) {
		// getLoadingLayoutProxy(true, false) selects only the start-side loading layout, so these
		// labels change the header and not the footer.
		_pullToRefreshView.getLoadingLayoutProxy(true, false).setPullLabel(pullLabel);
	}
	public void setHeaderTextReleaseToLoad(String releaseLabel) {
		_pullToRefreshView.getLoadingLayoutProxy(true, false).setReleaseLabel(releaseLabel);
	}
	public void setHeaderTextLoading(String refreshingLabel) {
		_pullToRefreshView.getLoadingLayoutProxy(true, false).setRefreshingLabel(refreshingLabel);
	}
	
	//////////////////////////////////////////
	// footer
	//////////////////////////////////////////
	@Override
	protected void footerOnEnableStateChanged(boolean enable) {
		// reset
		_footerNoMoreData = false;
		
		updateDragViewEnableState();
	}
	
	@Override
	protected void footerOnLoading() {
		// reset nomoredata
		_footerNoMoreData = false;
	}

	@Override
	protected void footerOnManuallyStartLoading() {
		// imply reset nomoredata
		_footerNoMoreData = false;
		
		PullToRefreshBase.Mode currentMode = _pullToRefreshView.getMode();
		// Same temporary mode swap as the header, on the end side.
		_pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		_pullToRefreshView.setRefreshing(true);
		_pullToRefreshView.setMode(currentMode);
	}

	@Override
	protected void footerOnLoadFinish() {		
		_footerNoMoreData = false;
		
		_pullToRefreshView.onRefreshComplete();
	}

	@Override
	protected void footerOnLoadFailed() {
		// explicitly stop loading
		_footerNoMoreData = false;
		
		_pullToRefreshView.onRefreshComplete();
	}

	@Override
	protected void footerOnLoadNoMoreData() {
		// explicitly stop loading
		_footerNoMoreData = true;
		
		_pullToRefreshView.onRefreshComplete();
		updateDragViewEnableState();
	}

	@Override
	protected void footerOnLoadReset() {		
		// explicitly stop loading
		_footerNoMoreData = false;
		
		_pullToRefreshView.onRefreshComplete();
		updateDragViewEnableState();
	}
	
	public void setFooterTextDragToLoad(String pullLabel) {
		// (false, true) selects only the end-side loading layout.
		_pullToRefreshView.getLoadingLayoutProxy(false, true).setPullLabel(pullLabel);
	}
	public void setFooterTextReleaseToLoad(String releaseLabel) {
		_pullToRefreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(releaseLabel);
	}
	public void setFooterTextLoading(String refreshingLabel) {
		_pullToRefreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(refreshingLabel);
	}
	
	
	/**
	 * Overridable factory; the default list starts DISABLED, and init plus
	 * updateDragViewEnableState set the real mode later.
	 */
	protected PullToRefreshAdapterViewBase<ListView> onCreatePullToRefreshView(Context context) {
		return new PullToRefreshListView(context, PullToRefreshBase.Mode.DISABLED, PullToRefreshBase.AnimationStyle.FLIP);
	}
	
	
	
	public EvDragUpdateTableView(Context context) {
		super(context);
		
		init(context);
	}

	public EvDragUpdateTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}

	public EvDragUpdateTableView(Context context, EvTableView.EvTableViewType tableType) {
		super(context, tableType);
		
		init(context);
	}

	public EvDragUpdateTableView(Context context, EvStyleTableView tableViewStyle) {
		super(context, tableViewStyle);
		
		init(context);
	}

	

	@Override
	protected ListView onPrepareInternalListView(Context context) {
		// listview. (no dependency on header and footer)
		if (_pullToRefreshView == null) {
			// This can run before init; the null checks here and in init keep a single library
			// view, and this path attaches it through internalListViewAdd rather than addView.
			_pullToRefreshView = onCreatePullToRefreshView(context);
			internalListViewAdd(_pullToRefreshView);
		}
		
		return _pullToRefreshView.getRefreshableView();
	}
	
	private void init(Context context) {
		if (_pullToRefreshView == null) {
			_pullToRefreshView = onCreatePullToRefreshView(context);
			
			// add container
			addView(_pullToRefreshView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		
		// Pull-down and pull-up go to separate delayed tasks, so each side notifies only its own
		// loading state.
		_pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				_topRefreshDelay.start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				_bottomRefreshDelay.start();
			}
		});
	
		// Dragging stays off until an enable-state hook calls updateDragViewEnableState.
		_pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		
	}
	
	private void updateDragViewEnableState() {
		// must handle finish before change state
		if (!isHeaderLoadEnabled() && isHeaderLoading()) {
			// A side disabled while loading is finished first, so the base sees its load end
			// before the mode stops offering that direction.
			headerNotifyLoadFinish();
		}
		if (!isFooterLoadEnabled() && isFooterLoading()) {
			footerNotifyLoadFinish();
		}
		
		// A side is draggable only when enabled and not out of data; e.g. header enabled with the
		// footer out of data gives PULL_FROM_START.
		boolean isHeaderAvailable = isHeaderLoadEnabled() && !_headerNoMoreData;
		boolean isFooterAvailable = isFooterLoadEnabled() && !_footerNoMoreData;
		
		if (isHeaderAvailable) {
			if (isFooterAvailable) {	// header + footer
				_pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {				// header only
				_pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else {
			if (isFooterAvailable) {// footer only
				_pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			} else {				// disable
				_pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}
}
