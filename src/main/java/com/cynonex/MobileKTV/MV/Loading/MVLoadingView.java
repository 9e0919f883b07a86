/*
 * Builds and drives the download-list screen: a table over the shared MVPageData with a notice
 * overlay on top. update() reloads the table, arms a delayed loading notice and asks the model to
 * refetch. The model's finish listener hides the notice, reloads the rows and shows an empty-list
 * message when there are none. Each bound row registers its status label in mLoadViewMap by
 * dbResId and may request its download with mOnDownloadListener. Download callbacks then rewrite
 * those labels in place, or refetch the whole list when a download completes. Deleting goes
 * through a confirm dialog that cancels the download, deletes the record and refetches.
 */
package com.cynonex.MobileKTV.MV.Loading;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.MV.Loaded.MVLoadedCell;
import com.cynonex.MobileKTV.MV.MVPageData;
import com.cynonex.MobileKTV.MV.MVUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.MVDownload.MVDownloadManager;
import com.cynonex.common.data.MV.MVData;
import com.cynonex.common.data.MV.MVStatus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MVLoadingView {
	private static final String TAG = MVLoadingView.class.getSimpleName();
	/**
	 * Decoded once into mDefaultIconBitmap, which every bound cell shows as its album image.
	 */
	private static final int DEFAULT_ICON_ID = R.drawable.default_mv_album;

	/** 内容View */
	private View mContentView = null;
	/** 列表 */
	private DragUpdateTableView mTableView = null;
	/** 头部占位图 */
	private View mGapViewHead = null;
	/** 尾部占位图 */
	private View mGapViewTail = null;

	/** 提示界面View */
	private LinearLayout mNoticeLayout = null;
	/** 提示文字 */
	private TextView mNoticeTxtView = null;
	/** 刷新按钮 */
	private ImageView mNoticeBtnView = null;
	/** 加载进度条 */
	private ProgressBar mNoticeProgressBar = null;

	private MVPageData mData = null;
	/** 默认图标 */
	private Bitmap mDefaultIconBitmap = null;
	/** Model层 */
	private MVLoadingModel mModel = null;

	/** 上下文 */
	private WeakReference<Context> mContextReference = null;
	/**
	 * Maps dbResId to the status label of the cell currently bound to it, so a download callback
	 * can rewrite one row without reloading the table. initCell drops a recycled cell's old id
	 * before adding the new one.
	 */
	private Map<Integer, TextView> mLoadViewMap = null;
	/** 弹窗 */
	private AppMessageBox mMsgBox = null;

	/**
	 * -1 means none; when it equals the id of a download that completes, the delete dialog is
	 * hidden.
	 */
	private int mNoticeDeleteResId = -1;

	/**
	 * Bound to the thread that builds the view; the delayed notice runnable runs there.
	 */
	protected Handler mHandler = new Handler();
	/** 长时间加载未完成出现正在加载界面 */
	private Runnable mShowNoticeViewRunnable = new Runnable() {
		@Override
		public void run() {
			showNoticeView(true, true);
		}
	};

	/** 右侧删除监听 */
	private View.OnClickListener mOnClickDeleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The delete icon's tag is the row's dbResId set in initCell; any other tag is
			// ignored.
			if ((view.getTag() != null) && (view.getTag() instanceof Integer)) {
				int resId = (Integer) view.getTag();
				showDeleteNoticeBox(resId);
			}
		}
	};

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public MVLoadingView(Context context, MVLoadingModel model, MVPageData data) {
		this.mModel = model;
		// Registering here makes every model result reach mUpdateFinishListener.
		if (this.mModel != null) {
			this.mModel.setFinishListener(mUpdateFinishListener);
		}

		this.mData = data;

		mContextReference = new WeakReference<Context>(context);
		mLoadViewMap = new HashMap<Integer, TextView>();
		// Order matters: initView creates the table and gap views that the data source installed
		// by setViewListener reads.
		initDefaultIconBitmap();
		initView(context);
		setViewListener();
	}

	/** 返回页面内容 */
	public View getContentView() {
		return mContentView;
	}

	/**
	 * 页面销毁时释放资源
	 */
	public void finish() {
		// Tears down on page destroy: stops the delayed notice, clears visible album images, then
		// recycles the shared default bitmap.
		mNoticeDeleteResId = -1;
		if (mMsgBox != null) {
			mMsgBox.hide();
		}
		if (mHandler != null) {
			mHandler.removeCallbacks(mShowNoticeViewRunnable);
		}
		// An exception while clearing images is swallowed so the bitmap is still recycled.
		try {
			checkAndReleasePicWhenPause();
		} catch (Exception e) {

		}

		if (mDefaultIconBitmap != null) {
			if (!mDefaultIconBitmap.isRecycled()) {
				mDefaultIconBitmap.recycle();
			}
		}
		// Nulled so that a later bind passes null rather than a recycled bitmap.
		mDefaultIconBitmap = null;
	}

	/**
	 * 刷新列表
	 */
	public void refresh() {
		mTableView.reloadData();
	}

	/**
	 * 重新加载数据
	 */
	public void update() {
		// Redraws the current rows at once, arms the delayed loading notice, then starts the async
		// fetch whose result arrives in mUpdateFinishListener.
		refresh();
		showLoadingNoticeView(true);
		mModel.update();
	}

	/**
	 * 页面跳转此时调用
	 */
	public void pause() {
		// Hiding the notice also cancels a pending delayed notice.
		showNoticeView(false, false);
		checkAndReleasePicWhenPause();
	}

	/**
	 * Clears the album image of each visible MVLoadedCell, which includes MVLoadingCell; a row
	 * that is bound again gets the default bitmap back from initCell. A null cell at a visible
	 * index is logged and skipped.
	 */
	private void checkAndReleasePicWhenPause() {
		List<EvTableView.IndexPath> list = mTableView.getVisibleItem();
		for (int i = 0; i < list.size(); i++) {
			EvTableView.IndexPath item = list.get(i);
			int section = item.section;
			int row = item.row;
			EvTableViewCell cell = mTableView.getCell(section, row);
			if (cell == null) {
				EvLog.w("cell null:section=" + section + ",row=" + row);
				continue;
			}

			if (cell instanceof MVLoadedCell) {
				((MVLoadedCell) cell).getAlbumImageView().setImageResource(0);
			}
		}
	}

	/**
	 * The table is added first and the notice layout second, so the notice draws over the list; it
	 * starts hidden.
	 */
	private void initView(Context context) {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
		mContentView = layout;

		mGapViewHead = new View(mContextReference.get());
		// The gap constant is scaled by screen density and truncated to whole pixels.
		mGapViewHead.setMinimumHeight((int) (MVUtil.TABLEVIEW_HEAD_TAIL_GAP_HEIGHT * EvUIKit.getScreenDensity()));
		mGapViewTail = new View(mContextReference.get());
		mGapViewTail.setMinimumHeight((int) (MVUtil.TABLEVIEW_HEAD_TAIL_GAP_HEIGHT * EvUIKit.getScreenDensity()));

		mTableView = new DragUpdateTableView(context,
				EvTableView.EvTableViewType.Plain);
		// Pull-to-load is off at both ends, so the list reloads only through update().
		mTableView.setFooterLoadEnabled(false);
		mTableView.setHeaderLoadEnabled(false);
		layout.addView(mTableView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		initNoticeView();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(mNoticeLayout, params);
		showNoticeView(false, false);
	}

	private void setViewListener() {
		mTableView.setDataSource(mTableViewDataSource);
		mTableView.setOnSelectCellListener(mTableViewSelectCellListener);
	}

	private void initDefaultIconBitmap() {
		mDefaultIconBitmap = KTVTool.getBitmapFromResource(
				mContextReference.get(), DEFAULT_ICON_ID);
	}

	/**
	 * Removing before posting keeps a single pending runnable when update() is called repeatedly.
	 * If the model finishes within 500 ms, onFinish hides the notice and cancels the runnable, so
	 * the progress notice never appears.
	 */
	private void delayShowNoticeView() {
		// 500ms后还未更新则显示正在加载界面
		mHandler.removeCallbacks(mShowNoticeViewRunnable);
		mHandler.postDelayed(mShowNoticeViewRunnable, 500);
	}

	/**
	 * Showing only sets the text and hides the refresh button; the layout itself becomes visible
	 * after the 500 ms delay.
	 */
	private void showLoadingNoticeView(boolean visible) {
		if (visible == true) {
			resetNoticeView("正在加载...", false);
			delayShowNoticeView();
		} else {
			showNoticeView(false, false);
		}
	}

	/**
	 * A visible notice blocks touches on the table. Hiding also cancels the delayed runnable, so a
	 * hide always wins over a pending show.
	 */
	private void showNoticeView(boolean visible, boolean withProgressBar) {
		if (visible == true) {
			if (withProgressBar) {
				mNoticeProgressBar.setVisibility(View.VISIBLE);
			} else {
				mNoticeProgressBar.setVisibility(View.GONE);
			}
			mNoticeLayout.setVisibility(View.VISIBLE);
			mTableView.setAllowUserInteraction(false);
		}

		else {
			mHandler.removeCallbacks(mShowNoticeViewRunnable);
			mNoticeLayout.setVisibility(View.GONE);
			mNoticeProgressBar.setVisibility(View.GONE);
			mTableView.setAllowUserInteraction(true);
		}
	}

	/**
	 * Changes only the text and the refresh-button visibility; showNoticeView decides whether the
	 * layout shows.
	 */
	private void resetNoticeView(String text, boolean bRefreshEnable) {
		if (mNoticeLayout == null) {
			initNoticeView();
		}

		mNoticeTxtView.setText(text);

		if (bRefreshEnable) {
			mNoticeBtnView.setVisibility(View.VISIBLE);
		} else {
			mNoticeBtnView.setVisibility(View.GONE);
		}
	}

	private void initNoticeView() {
		// Inflated without a parent; initView adds it to the content layout.
		mNoticeLayout = (LinearLayout) View.inflate(mContextReference.get(),
				R.layout.page_noticeview_layout, null);

		mNoticeTxtView = (TextView) mNoticeLayout
				.findViewById(R.id.notice_label);
		mNoticeBtnView = (ImageView) mNoticeLayout
				.findViewById(R.id.notice_image);
		mNoticeProgressBar = (ProgressBar) mNoticeLayout
				.findViewById(R.id.notice_progressBar);
		// 拦截点击，避免穿透到下层列表
		mNoticeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mNoticeBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the model directly, so unlike update() no loading notice is armed.
				mModel.update();
			}
		});

		mNoticeBtnView.setVisibility(View.GONE);
	}

	/** 初始化Cell */
	private void initCell(MVLoadingCell cell, int index) {
		// Binds row data to a possibly recycled cell. Example: a cell tagged 7 and rebound to row
		// id 9 removes map entry 7, takes tag 9, and maps 9 to its label if 9 is waiting, loading
		// or failed.
		MVData data = mData.datas.get(index);
		cell.setMVName(data.name);
		// -1 marks a new cell with no earlier id.
		int oldResId = -1;
		if ((cell.getTag() != null) && (cell.getTag() instanceof Integer)) {
			oldResId = (Integer) cell.getTag();
		}
		if (oldResId >= 0) {
			mLoadViewMap.remove(oldResId);
		}

		cell.setTag(Integer.valueOf(data.dbResId));
		// Waiting and loading rows also request the download with mOnDownloadListener so later
		// progress reaches this label. Failed rows get a map entry but no request, and any other
		// status gets neither.
		if (data.status == MVStatus.MV_STATUS_WAIT_LOADING) {
			cell.setSubLabelLeftIcon(mContextReference.get().getResources()
					.getDrawable(R.drawable.icon_download_lightblue));
			cell.setSubLabelText("等待中", 0xFF969696);
			mLoadViewMap.put(data.dbResId, cell.getSubLabel());
			MVDownloadManager.getInstance().download(data.dbResId,
					mOnDownloadListener);
		} else if (data.status == MVStatus.MV_STATUS_LOADING) {
			cell.setSubLabelLeftIcon(mContextReference.get().getResources()
					.getDrawable(R.drawable.icon_download_lightblue));
			cell.setSubLabelText("正在下载", MVUtil.COLOR_LOADING_TEXT);
			mLoadViewMap.put(data.dbResId, cell.getSubLabel());
			MVDownloadManager.getInstance().download(data.dbResId,
					mOnDownloadListener);
		} else if (data.status == MVStatus.MV_STATUS_ERROR) {
			cell.setSubLabelLeftIcon(mContextReference.get().getResources()
					.getDrawable(R.drawable.icon_excalmatory_mark));
			cell.setSubLabelText("下载失败", MVUtil.COLOR_ERROR_TEXT);
			mLoadViewMap.put(data.dbResId, cell.getSubLabel());
		}

		cell.setCompanyName(data.companyName);
		cell.setDurationLabelText(MVUtil.formatMVDuration(data.duration));
		cell.setTime(MVUtil.formatMVLoadTime(data.time));
		// Each bind resets the album image to the shared default bitmap.
		cell.getAlbumImageView().setImageBitmap(mDefaultIconBitmap);

		// Autoboxed to Integer, matching the instanceof check in mOnClickDeleteListener.
		cell.setDeleteViewTag(data.dbResId);
		cell.setOnClickDeleteListener(mOnClickDeleteListener);

	}

	/** 显示删除对话框 */
	private void showDeleteNoticeBox(final int resId) {
		// A new dialog replaces mMsgBox on each call.
		mMsgBox = new AppMessageBox(mContextReference.get());
		mMsgBox.setContentText("是否删除该MV");
		mMsgBox.addButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mNoticeDeleteResId = -1;
			}
		});
		mMsgBox.addButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirm cancels the download, deletes the record, then refetches the list.
				MVDownloadManager.getInstance().cancelDownload(resId);
				ResManager.getInstance().deleteMVData(resId);
				mNoticeDeleteResId = -1;
				update();
			}
		});
		mMsgBox.show();
	}

	/**
	 * 更新下载进度
	 * 
	 * @param dbResId
	 *            资源ID
	 * @param curSize
	 *            当前下载MV大小
	 * @param totalSize
	 *            MV总大小
	 */
	private void updateLoadingProgress(int dbResId, long curSize, long totalSize) {
		// Only ids bound to a label are updated; all others are ignored.
		if ((mLoadViewMap != null) && (mLoadViewMap.containsKey(dbResId))) {
			TextView textView = mLoadViewMap.get(dbResId);
			textView.setTextColor(MVUtil.COLOR_LOADING_TEXT);
			// The last shown percent is kept as the label's tag. A null tag counts as 0, so a
			// first 0% callback only recolors the label.
			int prePercent = 0;
			if ((textView.getTag() != null)
					&& (textView.getTag() instanceof Integer)) {
				prePercent = (Integer) textView.getTag();
			}

			// Example: 3,500,000 of 10,000,000 gives 35. If totalSize is 0, the float division
			// gives NaN, cast to 0, when curSize is 0, and otherwise Infinity, cast to
			// Integer.MAX_VALUE.
			int percent = (int) (((float) curSize / (float) totalSize) * 100);
			// Icon and text are rewritten only when the percent changes, so 35 followed by 35
			// again changes nothing.
			if ((prePercent < 0) || (prePercent != percent)) {
				textView.setCompoundDrawablesWithIntrinsicBounds(
						mContextReference.get().getResources()
								.getDrawable(R.drawable.icon_download_lightblue),
						null, null, null);
				textView.setText(" " + percent + "% 正在下载");
				textView.setTag(Integer.valueOf(percent));
			}

		}

	}

	/**
	 * 下载等待状态
	 * @param resId
	 */
	private void updateWaitStatus(int resId) {
		if ((mLoadViewMap != null) && (mLoadViewMap.containsKey(resId))) {
			TextView textView = mLoadViewMap.get(resId);
			textView.setCompoundDrawablesWithIntrinsicBounds(mContextReference
					.get().getResources()
					.getDrawable(R.drawable.icon_download_lightblue), null,
					null, null);
			textView.setTextColor(0xFF969696);
			textView.setText("等待中");
			// Clearing the tag makes the next progress comparison start from 0.
			textView.setTag(null);
		}
	}
	/**
	 * 错误状态
	 * @param resId
	 */
	private void updateErrorStatus(int resId) {
		if ((mLoadViewMap != null) && (mLoadViewMap.containsKey(resId))) {
			TextView textView = mLoadViewMap.get(resId);
			textView.setCompoundDrawablesWithIntrinsicBounds(mContextReference
					.get().getResources()
					.getDrawable(R.drawable.icon_excalmatory_mark), null,
					null, null);
			textView.setTextColor(MVUtil.COLOR_ERROR_TEXT);
			textView.setText("下载失败");
			// Clearing the tag makes the next progress comparison start from 0.
			textView.setTag(null);
		}
	}

	private EvTableView.EvTableViewDataSource mTableViewDataSource = new EvTableView.EvTableViewDataSource() {
		public int numberOfSection(EvTableView tableView) {
			// A single section holds every row of mData; the gap header and footer appear only
			// when the list is not empty.
			return 1;
		}

		public int numberOfRow(EvTableView tableView, int section) {
			return mData.size();
		}

		public EvTableViewCell cellForRow(EvTableView tableView, int section,
				int row) {
			// Cells are reused under this view's hashCode, the same identifier given to new cells,
			// so the cast expects only MVLoadingCell there.
			MVLoadingCell cell = (MVLoadingCell) tableView
					.dequeueReusableCellWithIdentifier(MVLoadingView.this
							.hashCode());
			if (cell == null) {
				cell = new MVLoadingCell(mContextReference.get(),
						MVLoadingView.this.hashCode());
			}

			initCell(cell, row);
			return cell;
		}

		public View headerViewForSection(EvTableView tableView, int section) {
			return mData.size() > 0 ? mGapViewHead : null;
		}

		public View footerViewForSection(EvTableView tableView, int section) {
			return mData.size() > 0 ? mGapViewTail : null;
		}
	};

	private EvTableView.OnSelectCellListener mTableViewSelectCellListener = new EvTableView.OnSelectCellListener() {
		public void onSelectCell(EvTableView tableView, int section, int row,
				EvTableView.EvTableViewCellStatus cellStatus) {
			// Tapping any row requests its download with the shared listener, whatever its status.
			MVData data = mData.datas.get(row);
			MVDownloadManager.getInstance().download(data.dbResId,
					mOnDownloadListener);
		}
	};

	private CustomListeners.IUpdateFinishListener mUpdateFinishListener = new CustomListeners.IUpdateFinishListener() {
		@Override
		public void onFinish(CustomListeners.ModelResultType type, Object arg) {
			// Hides the notice first, which also cancels the delayed loading notice; a non-success
			// result stops here.
			showNoticeView(false, false);
			if (type == CustomListeners.ModelResultType.Result_Success) {
				// The text is set before visibility is decided, so a shown notice reads as the
				// empty-list message.
				resetNoticeView(mContextReference.get().getResources()
						.getString(R.string.em_result_none_local_mv), false);
				mTableView.reloadData();
				// 无数据时显示提示界面
				if (mData.size() == 0) {
					showNoticeView(true, false);
				} else {
					showNoticeView(false, false);
				}
				mTableView.footerNotifyLoadFinish();
			}
		}
	};

	private IOnLoadListener mOnDownloadListener = new IOnLoadListener() {

		@Override
		public void onLoad(BaseLoadResult result) {
			// Every callback is dropped while the model is fetching, so a completed download
			// cannot start another reload and labels of replaced rows are left alone.
			if ((mModel != null) && (mModel.isLoading())) { // 加载本地数据时，不刷新
			} else {
				// exParam is read as the dbResId.
				int dbResId = (Integer) result.exParam;
				if (result.status == LoadStatus.LoadStatus_Complete) {
					// Closes the delete dialog if it belongs to the finished item, then refetches
					// the list.
					if ((dbResId == mNoticeDeleteResId) && (mMsgBox != null)) {
						mNoticeDeleteResId = -1;
						mMsgBox.hide();
					}
					update();
				} else if (result.status == LoadStatus.LoadStatus_Loading) {
					updateLoadingProgress(dbResId, result.curSize,
							result.totalSize);
				} else if ((result.status == LoadStatus.LoadStatus_Waiting)
						|| (result.status == LoadStatus.LoadStatus_Ready)) {
					updateWaitStatus(dbResId);
				} else if ((result.status == LoadStatus.LoadStatus_Cancel)
						|| (result.status == LoadStatus.LoadStatus_Error)) {
					updateErrorStatus(dbResId);
				}
			}
		}

	};
}
