/*
 * Shows a friend activity feed in a pull-to-refresh grouped table, topped by a header with the
 * current user's name, gender icon and round portrait. The constructor registers the model's
 * finish listener, builds the views, loads the fallback bitmaps and turns the stored new-event
 * count into mHasNewDynamic. doOnResume, a header pull, a footer pull and the notice button each
 * show a loading notice and call mModel.update with their own update type. The model answers
 * through mUpdateFinishListener, which reloads the table, sets footer paging and hides the notice.
 * The data source binds one of three cell kinds per item, and image loads are routed through
 * mLoadViewMap so a late result only reaches a view still showing that item.
 */
package com.cynonex.MobileKTV.MyKme.friendDynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewDataSource;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewType;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.IndexPath;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnVisibleItemChangedListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.res.style.EvStyleTableView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicCell;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicCell.PersonalEventCellParams;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicCell.ShareMusicCell;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicCell.ShowImgCell;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicCell.SignInCell;
import com.cynonex.MobileKTV.MyKme.Dynamic.MemberDynamicUtil;
import com.cynonex.MobileKTV.MyKme.Dynamic.MemberDynamicUtil.MemberDynamicData;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil.CallBackType;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil.DynamicCellCallbackData;
import com.cynonex.MobileKTV.MyKme.friendDynamic.FriendDynamicData.FriendDynamicOtherData;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil;
import com.cynonex.MobileKTV.utils.CustomListeners.IUpdateFinishListener;
import com.cynonex.MobileKTV.utils.CustomListeners.ModelResultType;
import com.cynonex.MobileKTV.utils.CustomListeners.ModelUpdateType;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Load.ImageLoad.ImageCacheManager;
import com.cynonex.common.display.CircleBitmapDisplayer;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvTimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendDynamicView {
	
	/**
	 * The context is held weakly, so every use through get() assumes the owning context is still
	 * alive while this view is in use.
	 */
	private WeakReference<Context> mContextReference = null;
	private FrameLayout mMainLayout = null;
	private DragUpdateTableView mTableView = null;
	/**
	 * Built once in initView and returned as the header of the only section, so the user info
	 * rides at the top of the list.
	 */
	private RelativeLayout headerView = null;
	private EvImageView mTopImageView = null;
	/**
	 * Returned as the section footer only when the list has no rows but data was reported, giving
	 * the empty feed a placeholder.
	 */
	private RelativeLayout emptyLayout = null;
	private EvImageView userHead = null;
	private TextView userName = null;
	private EvImageView sexTag = null;
	//无网络不给力
	private LinearLayout mNoticeLayout = null;
	private TextView mNoticeTxtView = null;
	private ImageView mNoticeBtnView = null;
	private ProgressBar mNoticeProgressBar = null;

	private FriendDynamicData mData = null;
	private FriendDynamicModel mModel = null;
	
	/**
	 * True when the stored friend activity count is present and not "0"; it is passed to the model
	 * on resume, footer paging and retry, and cleared after any successful update.
	 */
	private boolean mHasNewDynamic = false;
	
	private ImageCacheManager mImageCacheManager = null;
	/**
	 * Maps an image load id (dynamic id plus "_icon" or "_image") to the view that should receive
	 * the finished bitmap; entries are replaced or removed when a reused view is rebound.
	 */
	private Map<String, View> mLoadViewMap = null;
	
	/**
	 * Tag key under which each image view stores its current load id, separate from the plain tag
	 * that holds the image URL.
	 */
	private static final int VIEW_TAG_KEY = R.id.image_load_view_tag;
	private static final int DEFAULT_PORTRAIT_RESID = R.drawable.portrait_default;
	private static final int DEFAULT_DYNAMIC_IMAGE_RESID = R.drawable.event_image_default;
	
	private Bitmap mUserIconBitmap = null;
	private Bitmap mDefaultIconBitmap = null;
	private Bitmap mDefaultDynamicImageBitmap = null;
	
	/**
	 * Guard for the loading notice: showHintView sets it false and hideHintView sets it true, so a
	 * second request while the notice is up does not rebuild it.
	 */
	private boolean mShowWaitDialogEnable = true;
	
	private IOnEventListener mJumpToKmeHomePageListener = null;
	
	/**
	 * Reuse ids for first and last rows of items with an unlisted dynamic type, kept apart from
	 * the ids of the other cell kinds.
	 */
	private final static int FIRST_CELL_REUSE_ID = 100;
	private final static int LAST_CELL_REUSE_ID = 101;
	
	public FriendDynamicView(Context context,
			FriendDynamicData data, FriendDynamicModel model) {
		mContextReference = new WeakReference<Context>(context);
		mData = data;
		mModel = model;
		// Registered before any request is made, so every update result, including the first from
		// doOnResume, reaches mUpdateFinishListener.
		model.setFinishListener(mUpdateFinishListener);
		
		mImageCacheManager = new ImageCacheManager();
		mLoadViewMap = new HashMap<String, View>();
		
		// initView must run before setViewListener and setUserInfoView, because both use the table
		// and header views it creates.
		initView(context);
		setViewListener(context);
		
		// 用户默认头像
		mDefaultIconBitmap = KTVTool.getBitmapFromResource(context,R.drawable.portrait_default);
		mDefaultDynamicImageBitmap =KTVTool.getBitmapFromResource(context,R.drawable.event_image_default);
		
		AppSyncUtil.EvNewEventData newEventData = AppSyncUtil.getNewEventData(mContextReference.get());
		if (newEventData != null) {
			if (newEventData.friendDynamicNum != null && !"0".equals(newEventData.friendDynamicNum)) {
				mHasNewDynamic = true;
			}
		}
		// Runs after the default portrait bitmap is loaded above, so the header can show it while
		// the real portrait downloads.
		setUserInfoView();
	}

	// 更新所有数据
	public void doOnResume() {
		//请求数据
		if (mShowWaitDialogEnable) {
			// The notice is shown only if it is not already up; mShowWaitDialogEnable is false
			// while a previous request is still pending.
			showHintView(this.mContextReference.get().getResources().getString(R.string.xlistview_header_hint_loading));
		}
		boolean requestStatus = mModel.update(ModelUpdateType.Update_FirstRequest, true,
				mHasNewDynamic);
		// 请求成功时不做操作
		if(!requestStatus) {
			// 请求失败 隐藏loaging
			hideHintView();
		}
	}
	
	public void doOnPause() {
		hideHintView();
	}
	
	/**
	 * Clears views and cell images before recycling the bitmaps, so no view is left drawing a
	 * recycled bitmap.
	 */
	public void doOnDestroy() {
		if (mLoadViewMap != null) {
			mLoadViewMap.clear();
		}
		if (mImageCacheManager != null) {
			mImageCacheManager.recycledBitmaps();
		}
		if (userHead != null) {
			userHead.setImageResource(0);
		}
		if (sexTag != null) {
			sexTag.setImageResource(0);
		}
		// Failures while clearing the top image and the visible cells are ignored so the bitmap
		// release below still runs.
		try {
			if (mTopImageView != null) {
				mTopImageView.setImageResource(0);
			}
			checkAndReleasePicWhenPause(true);
		} catch (Exception exp) {
			
		}
		
		if (mUserIconBitmap != null) {
			if (!mUserIconBitmap.isRecycled()) {
				mUserIconBitmap.recycle();
			}
		}
		mUserIconBitmap = null;
		
		if (mDefaultDynamicImageBitmap != null) {
			if (!mDefaultDynamicImageBitmap.isRecycled()) {
				mDefaultDynamicImageBitmap.recycle();
			}
		}
		mDefaultDynamicImageBitmap = null;
		
		if (mDefaultIconBitmap != null) {
			if (!mDefaultIconBitmap.isRecycled()) {
				mDefaultIconBitmap.recycle();
			}
		}
		mDefaultIconBitmap = null;
	}
	
	/**
	 * With bFinished true, clears the portrait and event images of every visible image-bearing
	 * cell; with false, gathers the distinct URLs in those views' plain tags and asks the cache to
	 * recycle every bitmap except them. Cells of other kinds are skipped.
	 */
	private void checkAndReleasePicWhenPause(boolean bFinished) {
		List<IndexPath> indexPaths = mTableView.getVisibleItem();
		List<String> picurls = new ArrayList<String>();
		for (int i = 0; i < indexPaths.size(); i++) {
			IndexPath path = indexPaths.get(i);
			int section = path.section;
			int row = path.row;
			EvTableViewCell cell = mTableView.getCell(section, row);
			if (cell == null) {
				EvLog.w("cell null:section=" + section + ",row=" + row);
			}
			else {
				boolean showimg = false;
				// ShareMusicCell and ShowImgCell are passed to the SignInCell and ShowImgCell
				// binders below, so the SignInCell casts in this loop hold for all three kinds.
				if (cell instanceof DynamicCell.ShowImgCell || cell instanceof DynamicCell.ShareMusicCell) {
					EvLog.i("ShowImgCell or ShareMusicCell");
					showimg = true;
				}
				else if (cell instanceof DynamicCell.SignInCell) {
					EvLog.i("SignInCell");			
					showimg = false;
				}
				else {
					continue;
				}
				if (bFinished) {
					((DynamicCell.SignInCell) cell).getPortraitView().setImageResource(0);
					if (showimg) {
						((DynamicCell.ShowImgCell) cell).getEventImageView().setImageResource(0);
					}
					continue;
				}
				else {
					// The plain tag holds the image URL set by setUrlImage, or null after the
					// portrait was reset to the default.
					Object obj = ((DynamicCell.SignInCell)cell).getPortraitView().getTag();
					if (obj != null && obj instanceof String) {
						if (!EvStringUtil.isEmpty((String)obj)) {
							String picurl = (String) obj;
							if (!picurls.contains(picurl)) {
								picurls.add(picurl);
							}
						}
					}
					if (showimg) {
						obj = ((DynamicCell.ShowImgCell) cell).getEventImageView().getTag();
						if (obj != null && obj instanceof String) {
							if (!EvStringUtil.isEmpty((String)obj)) {
								String picurl = (String) obj;
								if (!picurls.contains(picurl)) {
									picurls.add(picurl);
								}
							}
						}
					}
				}
			}			
		}
		// Recycling happens only when at least one URL is still in view, so an empty visible list
		// leaves the cache untouched.
		if (!bFinished) {
			if (picurls.size() > 0) {
				mImageCacheManager.recycleBitmapsWithExceptlist(picurls);
			}
		}
	}
	
	public void setOnJumpToKmeHomePageListener(IOnEventListener listener) {
		mJumpToKmeHomePageListener = listener;
	}
	
	/**
	 * Gender 0 shows the man icon, 1 the woman icon and 2 hides the tag; any other value leaves
	 * the tag as the layout set it.
	 */
	private void setUserInfoView() {
		userName.setText(EvAppState.getInstance().getCustomerState().getCustomName());
		int sex = EvAppState.getInstance().getCustomerState().getGender();
		if (sex == 2) {
			sexTag.setVisibility(View.GONE);
		}
		else if (sex == 0) {
			sexTag.setVisibility(View.VISIBLE);
			sexTag.setImageResource(R.drawable.man_sex_icon);
		}
		else if (sex == 1) {
			sexTag.setVisibility(View.VISIBLE);
			sexTag.setImageResource(R.drawable.woman_sex_icon);
		}
		// 默认头像
		userHead.setDefaultResId(DEFAULT_PORTRAIT_RESID);
		userHead.setDefaultBgResId(R.drawable.personal_home_portrait_bg);
		// The fallback bitmap is shown first, and loadHeadImg then replaces it once the customer
		// icon URL loads.
		if (mDefaultIconBitmap != null) {
			userHead.setImageBitmap(mDefaultIconBitmap);
		}
		else {
			userHead.setImageResource(R.drawable.portrait_default);
		}

		loadHeadImg(userHead, EvAppState.getInstance().getCustomerState().getIconUrl());
	}
	
	private void initView(Context context) {
		headerView = (RelativeLayout)View.inflate(context, R.layout.friend_dynamic_page, null);
		mTopImageView = (EvImageView)headerView.findViewById(R.id.friend_dynamic_bg);
		userHead = (EvImageView)headerView.findViewById(R.id.user_head);
		// Tapping the portrait forwards to the listener set by setOnJumpToKmeHomePageListener, and
		// does nothing if none is set.
		userHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mJumpToKmeHomePageListener != null) {
					mJumpToKmeHomePageListener.onEvent(null);
				}
			}
		});
		userName = (TextView)headerView.findViewById(R.id.user_name);
		sexTag = (EvImageView)headerView.findViewById(R.id.sex);
		emptyLayout = (RelativeLayout)View.inflate(context, R.layout.friend_dynamic_empty_view,null);
		// An empty click handler makes the placeholder consume taps so they do not reach the views
		// behind it.
		emptyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		mTableView = new DragUpdateTableView(context, EvTableViewType.Grouped);
		mMainLayout = new FrameLayout(context);
		FrameLayout.LayoutParams tableViewParams
		        = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mMainLayout.addView(mTableView, tableViewParams);
		mTableView.setBackgroundColor(Color.parseColor("#fffcfcfc"));
		mTableView.setupWithStyle(CreateStyleTable(context));
		mTableView.setDataSource(mTableViewDataSource);
		mTableView.setHeaderLoadEnabled(true);
		// Builds the notice layout now, so mNoticeBtnView and mNoticeProgressBar exist before
		// showHintView or hideHintView touch them.
		getNoticeView(null);
		mTableView.setOnVisibleItemChangedListener(new OnVisibleItemChangedListener() {
			
			@Override
			public void onVisibleItemChanged(EvTableView tableView) {
			}
		});
	}

	
	/**
	 * Uses the Universal Image Loader singleton with memory and disk caching, drawing the result
	 * through a circle displayer to give a round portrait.
	 */
	private void loadHeadImg(ImageView imgView, String Url) {
		DisplayImageOptions options = 
				new DisplayImageOptions.Builder()  
		        .cacheInMemory(true)  
		        .cacheOnDisk(true) 
		        .displayer(new CircleBitmapDisplayer())
		        .build();
		ImageLoader.getInstance().displayImage(Url, imgView,  options);
	}
	
	
	private void setViewListener(Context context) {
		mTableView.setHeaderOnLoadListener(mTableViewHeaderOnLoadListener);		
		mTableView.setFooterOnLoadListener(mTableViewFooterOnLoadListener);
	}
	
	public View getContentView() {
		return mMainLayout;
	}

	/**
	 * Pull-down refresh asks the model for the newest first page, always passing true for both
	 * flags regardless of mHasNewDynamic.
	 */
	private final EvAutoUpdateTableViewBase.OnLoadListener mTableViewHeaderOnLoadListener
			= new EvAutoUpdateTableViewBase.OnLoadListener() {

		@Override
		public void onLoad(EvAutoUpdateTableViewBase tableView) {
			if (mShowWaitDialogEnable) {
				showHintView(FriendDynamicView.this.mContextReference.get().getResources().getString(R.string.xlistview_header_hint_loading));
			}
			mModel.update(ModelUpdateType.Update_FirstPageNewest, true, true);
		}
	};
	
	/**
	 * Pull-up paging asks for the next page; the model's finish callback stops the footer spinner
	 * and recomputes whether paging stays enabled.
	 */
	private final EvAutoUpdateTableViewBase.OnLoadListener mTableViewFooterOnLoadListener
			= new EvAutoUpdateTableViewBase.OnLoadListener() {

		@Override
		public void onLoad(EvAutoUpdateTableViewBase tableView) {
			if (mShowWaitDialogEnable) {
				showHintView(FriendDynamicView.this.mContextReference.get().getResources().getString(R.string.xlistview_header_hint_loading));
			}
			mModel.update(ModelUpdateType.Update_NextPage, false, mHasNewDynamic);
		}
	};

	private EvStyleTableView CreateStyleTable(Context context) {
		EvStyleTableView blankstyle = new EvStyleTableView(context);
		blankstyle.setCellBackgroundMargin(new EvMargin(0, 0, 0, 0));
		blankstyle.setCellBgTop(R.drawable.personal_home_cell_bg_center_n);
		blankstyle.setCellBgCenter(R.drawable.personal_home_cell_bg_center_n);
		blankstyle.setCellBgBottom(R.drawable.personal_home_cell_bg_bottom_n);
		blankstyle.setCellBgOne(R.drawable.personal_event_cell_bg_single_n);
		return blankstyle;
	}
	
	/**
	 * Locks the table, installs the notice as its empty view and swaps the retry button for the
	 * spinner; the guard flag drops so no second notice is built.
	 */
	private void showHintView(String text) {
		mShowWaitDialogEnable = false;
		mTableView.setAllowUserInteraction(false);
		mTableView.setEmptyView(this.getNoticeView(text));
		mNoticeBtnView.setVisibility(View.GONE);
		mNoticeProgressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Restores interaction and the retry button; the notice stays as the empty view unless data
	 * was reported, and an empty list gets fixed network-trouble text.
	 */
	private void hideHintView() {
		mShowWaitDialogEnable = true;
		mTableView.setAllowUserInteraction(true);
		mNoticeProgressBar.setVisibility(View.GONE);
		mNoticeBtnView.setVisibility(View.VISIBLE);
		
		if (mData.isHasData()) {
			mTableView.setEmptyView(null);
		}
		if (mData.getmAllData().size() == 0) {
			mNoticeTxtView.setText("网络不给力");
		}
	}
	
	private View getNoticeView(String text) {
		if (mNoticeLayout == null) {
			initNoticeView();
		}
		mNoticeTxtView.setText(text);
		return mNoticeLayout;
	}
	
	private void initNoticeView() {
		mNoticeLayout = (LinearLayout)LayoutInflater.from(mContextReference.get()).inflate(R.layout.page_noticeview_layout,null,false);
		mNoticeTxtView = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
		mNoticeBtnView = (ImageView) mNoticeLayout.findViewById(R.id.notice_image);
		mNoticeProgressBar = (ProgressBar) mNoticeLayout.findViewById(R.id.notice_progressBar);

		// Retry requests the newest first page, showing the loading notice only when one is not
		// already up.
		mNoticeBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mShowWaitDialogEnable) {
					showHintView(FriendDynamicView.this.mContextReference.get().getResources().getString(R.string.xlistview_header_hint_loading));
				}

				mModel.update(ModelUpdateType.Update_FirstPageNewest, true, mHasNewDynamic);
			}
		});
		
		mNoticeBtnView.setVisibility(View.VISIBLE);
	}
	
	private int getDataCount() {
		return mData.getmAllData().size();
	}
	
	/**
	 * Every cell gets the page and entrance of the feed data; the entrance also decides the name
	 * text and button visibility in initSingInCell.
	 */
	private PersonalEventCellParams CreateDynamicCellParams() {
		PersonalEventCellParams cellParams = new PersonalEventCellParams();
		cellParams.appPage = mData.getAppPage();
		cellParams.entrance = mData.getEntrance();
		return cellParams;
	}
	
	private EvTableViewDataSource mTableViewDataSource = new EvTableViewDataSource() {

		@Override
		public int numberOfSection(EvTableView tableView) {
			// One section when the data reports content, otherwise none, so the table then shows
			// only its empty view.
			return (getDataCount() >= 0 && mData.isHasData()) ? 1 : 0;
		}

		@Override
		public int numberOfRow(EvTableView tableView, int section) {
			return getDataCount();
		}

		@Override
		public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
			// First and last rows take their own reuse ids, keeping first-row cells, whose top
			// line initSingInCell removes, out of the middle-row pool.
			boolean bFirstRow = (row == 0) ? true : false;
			boolean bLastRow = (row == getDataCount() - 1) ? true : false;
			
			MemberDynamicData item = mData.getmAllData().get(row);
			int index = item.dynamicType;
			EvTableViewCell cell = null;
			// Types 0, 2 and 6 and unknown types use a text-only SignInCell, types 1, 3, 5, 7 and
			// 8 a ShareMusicCell, and type 4 a ShowImgCell.
			switch (index) {
			case 0:// 登录
			case 2:// 演唱
			case 6:// 加入合唱
			{
				int init_reuseId;
				if (bFirstRow) {
					init_reuseId = 0;
				}
				else if (bLastRow) {
					init_reuseId = 0;
				}
				else {
					init_reuseId =  SignInCell.class.hashCode();
				}

				cell = tableView.dequeueReusableCellWithIdentifier(init_reuseId);
				boolean init_new_cell_isgrouped_enable = true;
				PersonalEventCellParams cellParams = CreateDynamicCellParams();
				if (cell == null) {
					cell = new SignInCell(mContextReference.get(),init_reuseId,
							init_new_cell_isgrouped_enable,
							cellParams);
				}
				
				initSingInCell((SignInCell) cell, item, bFirstRow, bLastRow);
				break;
			}
			case 1:// 分享演唱
			case 3:// 歌单
			case 5:// 上传
			case 7: // 张贴本地视频
			case 8:// 分享视频
				
			{
				boolean bCommonDynamicType = false;
				int init_reuseId ;
				if (bFirstRow) {
					// For example, row 0 gets id 3, the last row -3, and any middle row the class
					// hash, so the three positions never share recycled cells.
					init_reuseId = 3;
				}
				else if (bLastRow) {
					init_reuseId = -3;
				}
				else {
					init_reuseId =  ShareMusicCell.class.hashCode();
				}
				
				cell = tableView.dequeueReusableCellWithIdentifier(init_reuseId);
				
				boolean init_new_cell_isgrouped_enable = true;
				PersonalEventCellParams cellParams = CreateDynamicCellParams();
				if (cell == null) {
					cell = new ShareMusicCell(mContextReference.get(),init_reuseId,
							init_new_cell_isgrouped_enable,cellParams);
				}
				// Only the common dynamic type may hide the event image when there is no picture
				// and hide the play button when there is no record.
				if (index == MemberDynamicUtil.DYNAMIC_TYPE_COMMON) {
					bCommonDynamicType = true;
				}
				initShareMusicCell((ShareMusicCell) cell, item, bFirstRow, bLastRow, bCommonDynamicType);
				break;
			}
					
			case 4:// 发图片
			{
				// Stays false for picture items, so a type 4 row without picUrl keeps its default
				// image visible instead of hiding it.
				boolean bCommonDynamicType = false;
				int init_reuseId;
				if (bFirstRow) {
					init_reuseId = 4;
				}
				else if (bLastRow) {
					init_reuseId = -4;
				}
				else {
					init_reuseId =  ShowImgCell.class.hashCode();
				}

				cell = tableView.dequeueReusableCellWithIdentifier(init_reuseId);
				boolean init_new_cell_isgrouped_enable = true;
				PersonalEventCellParams cellParams = CreateDynamicCellParams();
				if (cell == null) {
					cell = new ShowImgCell(mContextReference.get(),init_reuseId,
							init_new_cell_isgrouped_enable,
							cellParams);
				}
				
				initShowImgCell((ShowImgCell) cell, item, bFirstRow, bLastRow, bCommonDynamicType);
				break;
			}

			default:// default方式显示，只显示动态说明
			{
				int init_reuseId;
				if (bFirstRow) {
					init_reuseId = FIRST_CELL_REUSE_ID;
				}
				else if (bLastRow) {
					init_reuseId = LAST_CELL_REUSE_ID;
				}
				else {
					init_reuseId =  SignInCell.class.hashCode();
				}

				cell = tableView.dequeueReusableCellWithIdentifier(init_reuseId);
				boolean init_new_cell_isgrouped_enable = true;
				PersonalEventCellParams cellParams = CreateDynamicCellParams();
				if (cell == null) {
					cell = new SignInCell(mContextReference.get(),init_reuseId,
							init_new_cell_isgrouped_enable,
							cellParams);
				}
				
				initSingInCell((SignInCell) cell, item, bFirstRow, bLastRow);
				break;
			}
			
			}
			return cell;
		}

		@Override
		public View headerViewForSection(EvTableView tableView, int section) {
			return headerView;
		}

		@Override
		public View footerViewForSection(EvTableView tableView, int section) {
			// The placeholder appears only when data was reported but the list is empty, such as
			// after every row was deleted.
			return (getDataCount() == 0 && mData.isHasData()) ? emptyLayout : null;
		}
	};

	private IUpdateFinishListener mUpdateFinishListener = new IUpdateFinishListener() {

		@Override
		public void onFinish(ModelResultType resultType, Object obj) {
			// Both spinners are stopped because the same listener serves first requests, header
			// refreshes, footer paging and retries.
			mTableView.headerNotifyLoadFinish();		
			mTableView.footerNotifyLoadFinish();
			if (resultType == ModelResultType.Result_Success) {
				// 强制刷新成功， 清除新动态数量
				AppSyncUtil.setFriendDynamicNum(mContextReference.get(), null);
				mHasNewDynamic = false;
				System.out.println("mData.mDynamicDatas.size()---"+mData.getmAllData().size());
				loadHeadImg(userHead, EvAppState.getInstance().getCustomerState().getIconUrl());
				mTableView.reloadData();
				// Without paging info the method returns before hideHintView, leaving the loading
				// notice and its interaction lock as they were.
				if (obj instanceof FriendDynamicData.FriendDynamicOtherData) {
					FriendDynamicData.FriendDynamicOtherData otherData = (FriendDynamicOtherData) obj;
					SetTableViewStatus(otherData.total, otherData.returns);
				} else {
					return;
				}
			} else {
				// On failure obj is shown as a toast through toString(), so the model must pass a
				// non-null message object.
				EvToast.show(mContextReference.get(), obj.toString());
				mNoticeTxtView.setText(mContextReference.get().getResources().getString(R.string.em_network_error));
			}
			hideHintView();
		}
	};
	
	/**
	 * Binds fields shared by all three cell kinds; since cells are reused, every field is set or
	 * reset on each call so nothing from the previous item remains.
	 */
	private void initSingInCell(SignInCell cell, MemberDynamicData data, 
			boolean firstRow, boolean lastRow) {		
		cell.setHighlightable(false);
		cell.setCellClickable(false);
		if (firstRow) {
			cell.removeHorizontalLine();
		}	
		cell.setCallBackListener(cellCallBack);	
		
		// 头像
		if (!EvStringUtil.isEmpty(data.customerIconPicUrlHead)
				&& !EvStringUtil.isEmpty(data.customerIconPicId)) {
			// The portrait is loaded only when both the url head and the file id are present.
			// Otherwise the default portrait is shown.
			String PicUrl = data.customerIconPicUrlHead + "?fileid=" + data.customerIconPicId;
			cell.getPortraitView().setDefaultResId(R.drawable.portrait_default);
			if(mDefaultIconBitmap != null){
				cell.getPortraitView().setImageBitmap(mDefaultIconBitmap);
			}else{
				cell.getPortraitView().setImageResource(R.drawable.portrait_default);
			}
			// For example, an icon head H and id 42 load "H?fileid=42" under the key dynamicId
			// plus "_icon", with rounding on and resizing off.
			setUrlImage(PicUrl, data.dynamicId + "_icon", cell.getPortraitView(),true,false);
		}
		else {
			// Without a portrait, the old load id is dropped from mLoadViewMap and both tags are
			// cleared, so a pending download finds no view and cannot overwrite the default.
			Object oldId = cell.getPortraitView().getTag(VIEW_TAG_KEY);
			if (oldId instanceof String) {
				removeLoadViewMap((String) oldId);
			}
			cell.getPortraitView().setTag(null);
			cell.getPortraitView().setTag(VIEW_TAG_KEY, null);
			if (mDefaultIconBitmap != null) {
				cell.getPortraitView().setImageBitmap(mDefaultIconBitmap);
			} else {
				cell.getPortraitView().setImageResource(R.drawable.portrait_default);
			}
		}
		
		//名字
		String locOrName = null;
		// Personal entrance prefixes the name with a fixed label and shows location and share;
		// company hides both; discover shows share only. Any other entrance leaves locOrName null.
		if (mData.getEntrance() == MyKmeUtil.EntranceType.personal.ordinal()) {
			locOrName = "来自" + data.name;
			cell.getLocationLogo().setVisibility(View.VISIBLE);
			cell.getShareButtonLayout().setVisibility(View.VISIBLE);
		}
		else if (mData.getEntrance() == MyKmeUtil.EntranceType.company.ordinal()) {
			locOrName = data.name;
			cell.getShareButtonLayout().setVisibility(View.GONE);
			cell.getLocationLogo().setVisibility(View.GONE);
		}
		else if (mData.getEntrance() == MyKmeUtil.EntranceType.discover.ordinal()) {
			locOrName = data.name;
			cell.getShareButtonLayout().setVisibility(View.VISIBLE);
			cell.getLocationLogo().setVisibility(View.GONE);
		}
		
		//编辑信
		if (!EvStringUtil.isEmpty(data.say)) {
			cell.getSayView().setText(data.say);
			cell.getSayView().setVisibility(View.VISIBLE);
		}
		else {
			// The say view is hidden for a row without text and shown again for a row with text.
			cell.getSayView().setVisibility(View.GONE);
		}
		
		//动态消息
		cell.setPariseCount(data.praisenum);
		cell.setCommentCount(data.reviewnum);

		cell.getNameOrLocationView().setText(locOrName);
		cell.getEventTimeView().setText(EvTimeUtil.formatToGapTime(data.dynamicTime));
		cell.getContentView().setText(data.dynamicDesc);
		// The item is stored on the cell so the cell can reach its data.
		cell.setTag(data);
	}
	
	/**
	 * The play button and image are made visible first because a reused cell may have had them
	 * hidden by an earlier item.
	 */
	private void initShareMusicCell(ShareMusicCell cell, MemberDynamicData data, 
			boolean firstRow, boolean lastRow, boolean isCommonDynamicType) {
		cell.getImageButton().setVisibility(View.VISIBLE);
		cell.getEventImageView().setVisibility(View.VISIBLE);	
		initShowImgCell(cell,data,firstRow,lastRow,isCommonDynamicType);
		// For the common type, the button is hidden when recordId is empty or numeric and at most
		// zero: "0" hides it, "15" shows it, and a non-numeric id shows it.
		if (isCommonDynamicType) {
			//此处判断是否为点歌类型的动态
			if (EvStringUtil.isEmpty(data.recordId) || (EvStringUtil.isNumeric(data.recordId) && Integer.parseInt(data.recordId) <= 0)) {
				cell.getImageButton().setVisibility(View.GONE);
			} else {
				cell.getImageButton().setVisibility(View.VISIBLE);
			}
		}
	
	}
		
	/**
	 * Resets the image to the default before the shared bind, so a reused cell never shows the
	 * previous item's picture while the new one loads.
	 */
	private void initShowImgCell(ShowImgCell cell, MemberDynamicData data, 
			boolean firstRow, boolean lastRow, boolean isCommonDynamicType) {
		cell.resetEventImageSetting();			
		cell.getEventImageView().setImageResource(DEFAULT_DYNAMIC_IMAGE_RESID);
		cell.getEventImageView().setVisibility(View.VISIBLE);
		initSingInCell(cell, data, firstRow, lastRow);
		
		// Event images load under dynamicId plus "_image" without rounding, with resizing on so
		// the view width follows the picture's aspect ratio.
		if (!EvStringUtil.isEmpty(data.picUrl)) {
			setUrlImage(data.picUrl, data.dynamicId + "_image", cell.getEventImageView(),false,true);
		}
		else if (isCommonDynamicType) {
			cell.getEventImageView().setVisibility(View.GONE);
		}
	}
	
	/**
	 * Binds a view to a load id, serves the image from cache if a live bitmap is there, otherwise
	 * starts a download whose result is applied only if the view is still bound to the same id.
	 */
	private void setUrlImage(String url, String id, View view, boolean RoundEnable, boolean resizeViewEnable) {
		String oldid = null;
		if (view.getTag(VIEW_TAG_KEY) != null 
				&& (view.getTag(VIEW_TAG_KEY) instanceof String)) {
			oldid = (String) view.getTag(VIEW_TAG_KEY);
		}
		// For example, a cell that showed "A_image" and is rebound to "B_image" loses its
		// "A_image" entry, so A's late result finds no view and is dropped.
		if (oldid != null && !oldid.equals(id)) {
			//该view的内容需要变化
			removeLoadViewMap(oldid);
		}
		//先更新，再下载
		addLoadViewMap(id, view);
		// The plain tag holds the URL read by checkAndReleasePicWhenPause; the keyed tag holds the
		// load id checked when a download finishes.
		view.setTag(url);
		view.setTag(VIEW_TAG_KEY, id);
		
		if (mImageCacheManager.isExistInCache(url)) {
			//从cache中取出缓存图片返回
			Bitmap bitmap = null;
			bitmap = mImageCacheManager.getBitmapFromCache(url);
			// A cached bitmap that was already recycled is evicted and the image is downloaded
			// again below instead of being drawn.
			if (bitmap != null && !bitmap.isRecycled()) {
				mImageCacheManager.addPicUrl(url,false);
				if (view instanceof ImageView) {
					ImageView imgView = (ImageView) view;
					// Resizing needs a laid-out view and a non-zero bitmap height, because both
					// are divisors in checkImageViewSetting.
					if (resizeViewEnable && imgView.getHeight() > 0 && bitmap.getHeight() > 0) {
						checkImageViewSetting(imgView, bitmap);
					}
					imgView.setImageBitmap(bitmap);
				}
				return;
			}
			else {
				mImageCacheManager.removeBitmap(url);
			}
		}

		ImageLoadParam param = new ImageLoadParam();
		param.exObject = url;
		param.url = url;
		param.mRoundEnable = RoundEnable;	
		param.mRoundRadius = -1;
		param.mUsingCacheEnable = true;	
		param.mResizeEnable = false;
		param.mUsingSoftRef = true;
		param.listener = new IOnImageLoadListener() {
			@Override
			public void onLoad(ImageLoadResult result) {
				if (result != null) {	
					if (result.status == ImageLoadStatus.ImageLoadStatus_Success) {
						// Looked up through mLoadViewMap at finish time, so a view rebound to
						// another id in the meantime is not found under this id.
						View refView = getLoadViewMapView(id);
						if (refView != null) {
							String cur_url = (String) refView.getTag(VIEW_TAG_KEY);
							//有可能已经是新的URL，则不再设置图片
							if ((cur_url == null || id.equals(cur_url)) && refView instanceof ImageView) {
								if (resizeViewEnable && ((ImageView) refView).getHeight() > 0 && result.bitmap.getHeight() > 0) {
									checkImageViewSetting(((ImageView) refView),result.bitmap);
								}
								((ImageView) refView).setImageBitmap(result.bitmap);
							}
						}
					}
				}
			}
		};
		// The URL is recorded with the cache manager before the download starts, then the shared
		// loader fetches it.
		mImageCacheManager.addPagePicUrl(url);
		EvImageLoader.getInstance().DisplayImage(param);
	}
	
	private void removeLoadViewMap(String url) {
		if (mLoadViewMap.containsKey(url)) {
			mLoadViewMap.remove(url);
		}
	}
	
	/**
	 * A second view with the same id replaces the first, so only the most recently bound view
	 * receives that load's result.
	 */
	private void addLoadViewMap(String url,View view) {
		mLoadViewMap.put(url, view);		
	}
	
	/**
	 * Keeps the view height and sets width to height times the bitmap's aspect ratio, with at
	 * least 60 dp; the view's layout params must be LinearLayout params.
	 */
	private void checkImageViewSetting(ImageView view, Bitmap bitmap) {
		int minWidth = (int) (60 * EvUIKit.getScreenDensity());
		// For example, a view 200 px high with a 400 by 800 bitmap gives 200 * 400 / 800 = 100; at
		// density 2 the minimum is 120, so width becomes 200 with center crop.
		int width = view.getHeight() * bitmap.getWidth() / bitmap.getHeight();
		if (width < minWidth) {
			width = view.getHeight();
			view.setScaleType(ScaleType.CENTER_CROP);
		}
		((LinearLayout.LayoutParams) view.getLayoutParams()).width = width;
	}
	
	private View getLoadViewMapView(String url) {
		return mLoadViewMap.get(url);
	}
		
	private final IOnEventListener cellCallBack = new IOnEventListener() {

		@Override
		public void onEvent(Object obj) {
			// Handles cell callbacks by changing the shared item list; the table is not reloaded
			// here.
			if (obj != null && obj instanceof MyKmeUtil.DynamicCellCallbackData) {
				MyKmeUtil.DynamicCellCallbackData callbackdata = (DynamicCellCallbackData) obj;
				if (callbackdata.data != null) {
					if (callbackdata.type == CallBackType.DeleteTableViewCell 
							&& callbackdata.data.dynamicId != null) {
						//删除
						for (int i = 0; i < mData.getmAllData().size(); i++) {
							MemberDynamicData temp = mData.getmAllData().get(i);
							if (temp.dynamicId.equals(callbackdata.data.dynamicId)) {
								//数据删除
								mData.getmAllData().remove(i);
								break;
							}
						}
					}
					else if (callbackdata.type == CallBackType.UpdateTableViewCell) {	
						// An update copies only the praise and review counts onto the first item
						// with the same dynamic id.
						for (int i = 0, size = mData.getmAllData().size(); i < size ; i++) {
							MemberDynamicData temp = mData.getmAllData().get(i);
							if (temp != null) {
								if (EvStringUtil.isEqual(temp.dynamicId, callbackdata.data.dynamicId, false)) {
									String praisenum = callbackdata.data.praisenum;
									String reviewnum = callbackdata.data.reviewnum;
									temp.praisenum = praisenum;
									temp.reviewnum = reviewnum;
									break;
								}
							}
						}									
					}
				}
			}
		}
	};

	
	/**
	 * Enables footer paging while rows remain: 20 loaded of 35 with 10 returned keeps it on, 0
	 * returned turns it off, 35 of 35 turns it off, and more than total keeps it on.
	 */
	protected void SetTableViewStatus(int total, int returns) {
		int mCurNumOfData = getDataCount();
		if (mCurNumOfData < total && returns <= 0) {
			mTableView.setFooterLoadEnabled(false);
		} else if (mCurNumOfData < total){
			mTableView.setFooterLoadEnabled(true);
		}else if (mCurNumOfData == total){
			mTableView.setFooterLoadEnabled(false);
		}else{
			mTableView.setFooterLoadEnabled(true);
		}
	}	
}
