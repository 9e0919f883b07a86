/*
 * Shows one customer's feed of dynamic posts as a paged table with pull-to-refresh at the top and
 * load-more at the bottom. onResume and the two load listeners call requestData, which starts
 * MemberDynamicOperation with this page as owner. mOnGetPersonalEventsListener merges the returned
 * items into mDynamicDatas and mIdList without duplicates, updates mCurNumOfData and the footer
 * state, and reloads the table. The data source then picks one of three cell classes by
 * dynamicType and fills it, loading images through setUrlImage and mLoadViewMap so a late load
 * cannot land on a reused view. Cell callbacks remove or update entries, and pausing or destroying
 * the page releases bitmaps that are not visible.
 */
package com.cynonex.MobileKTV.MyKme.Dynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.res.style.EvStyleTableView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Load.ImageLoad.ImageCacheManager;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicListPage extends AppPage {
	private static final String TAG = DynamicListPage.class.getSimpleName();
	/**
	 * Page size sent with every request; start positions are 1-based, so the next page always
	 * starts at mCurNumOfData + 1.
	 */
	protected static final int DEFAULT_REQUEST_NUM = 20;

	/**
	 * First and last sign-in rows get their own reuse ids because the first row has its top
	 * divider removed, and such a cell must not be reused for a middle row.
	 */
	private static final int FIRST_CELL_REUSE_ID = 100;
	private static final int LAST_CELL_REUSE_ID = 101;
	/**
	 * Key of a second view tag that holds the control id (dynamicId plus "_icon" or "_image") last
	 * bound to the view; the plain tag holds the image URL.
	 */
	private static final int VIEW_TAG_KEY = R.id.image_load_view_tag;
	
	private static final String DYNAMIC_TYPE_PERSONAL_DYNAMIC = "1";
	private Context mContext = null;
	protected FrameLayout mMainLayout = null;
	
	private DynamicListPageParam params = null;
	
	protected String mCompanyCode = null;

	protected DragUpdateTableView mTableView = null;

	private LinearLayout mNoticeLayout = null;
	private TextView mNoticeTxtView = null;
	private ImageView mNoticeBtnView = null;

	/**
	 * Cleared while the loading hint is up so that another request does not show it again; set
	 * back when the hint is hidden.
	 */
	private boolean mShowWaitDialogEnable = true;
	/**
	 * onResume requests data only while this is true; the first successful load clears it, and
	 * onResume first replaces it with params.skipReadedItemsEnable.
	 */
	protected boolean mRequestEnable = true;
	/**
	 * Set by the header pull, so the next successful result replaces the list instead of extending
	 * it.
	 */
	protected boolean mIsRefresh = false;
	private DynamicOperation.DynamicOperationResult mResultData = null;

	// 个人相关动态数据
	protected List<String> mIdList = null;
	/**
	 * Rows in display order; mIdList holds their ids and is what isExist searches.
	 */
	protected List<MemberDynamicUtil.MemberDynamicData> mDynamicDatas=null;
	protected String mCustomerIconPicUrlHead = null;
	
	/**
	 * Number of items held, used as the offset for the next page and for the footer state.
	 */
	protected int mCurNumOfData = 0;
	
	protected ImageCacheManager mImageCacheManager = null;
    /**
     * Control id to the view that last asked for that image; load callbacks look up their target
     * here.
     */
    protected Map<String, View> mLoadViewMap = null;
    
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);
		if (param instanceof DynamicListPageParam) {
			this.params = (DynamicListPageParam) param;
		}
		// The owner controller serves as the Context for cells, toasts and the image views.
		mContext = getOwnerController();
		
		mImageCacheManager = new ImageCacheManager();
		mLoadViewMap = new HashMap<String, View>();
		
		this.m_topView.getRightButton().setVisibility(View.GONE);

        setBottomViewVisible(false);

		// companyCode stays null when the page was opened with some other param type.
		if(params != null){
			mCompanyCode = params.companyCode;
		}
		// The lists are created before initView because the data source counts rows from
		// mDynamicDatas.
		mDynamicDatas = new ArrayList<MemberDynamicUtil.MemberDynamicData>();
		mIdList = new ArrayList<String>();
		
		initView(mContext);
	}

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
		// The empty view is removed before reloading so "no data" does not flash while the request
		// is running; hideHintView puts it back.
		mTableView.setEmptyView(null);
		mTableView.reloadData();
        if(mRequestEnable){
            if(params != null){
                // Example: with skipReadedItemsEnable true, a failed first load leaves this flag
                // true and the next resume requests again; with false, only this one resume
                // requests.
                mRequestEnable = params.skipReadedItemsEnable;
            }
            requestData(mCurNumOfData + 1);
        }
    }
    
	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		// Pending request is stopped before bitmaps are released, so a late result does not reload
		// rows that are being torn down.
		cancelOperation();
		checkAndReleasePicWhenPause(false);
		super.onPause(reason);
	}

	protected void cancelOperation() {
		MemberDynamicOperation.getInstance().stop(this);
	}
	
	@Override
	protected void onDestroy() {
		cancelOperation();

		// Nulling the map makes addLoadViewMap, getLoadViewMapView and removeLoadViewMap no-ops,
		// so image callbacks that arrive after destroy find no view.
		if(mLoadViewMap!=null){
			mLoadViewMap.clear();
			mLoadViewMap = null;
		}
		
		if(mImageCacheManager!=null){
			mImageCacheManager.recycledBitmaps();
		}
		// Any exception in the final release is ignored so that super.onDestroy always runs.
		try{
			checkAndReleasePicWhenPause(true);
		}catch(Exception e){
			//do nothing
		}
		
		super.onDestroy();
	}

	/**
	 * Collects the image URLs (plain view tags) of visible cells and asks the cache to recycle
	 * every other bitmap; with isFinish true it clears image resources instead and recycles
	 * nothing.
	 */
	private void checkAndReleasePicWhenPause(boolean isFinish){
		List<EvTableView.IndexPath> list = mTableView.getVisibleItem();
		if (list != null && list.size() != 0){
			List<String> urls = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				EvTableView.IndexPath item = list.get(i);
				int section = item.section;
				int row = item.row;
				EvTableViewCell cell = mTableView.getCell(section, row);
				if (cell == null) {
					EvLog.w("cell null:section=" + section + ",row=" + row);
				} else {
					boolean withPic = false;
					// ShareMusicCell is filled through fillShowImgCell and ShowImgCell through
					// fillSingInCell, so every handled cell is also a SignInCell and the casts
					// below hold.
					if (cell instanceof DynamicCell.ShowImgCell||cell instanceof DynamicCell.ShareMusicCell) {
						withPic = true;
						EvLog.i("ShowImgCell or ShareMusicCell");
					} else if (cell instanceof DynamicCell.SignInCell) {
						EvLog.i("SignInCell");
						withPic = false;
					} else {
						continue;
					}
					if(isFinish){
						((DynamicCell.SignInCell) cell).getPortraitView().setImageResource(0);
						if(withPic)((DynamicCell.ShowImgCell) cell).getEventImageView().setImageResource(0);						
						break;
					}
					
					// The plain tag is the URL set by setUrlImage, or null when the cell has no
					// portrait.
					Object tag = ((DynamicCell.SignInCell) cell).getPortraitView().getTag();
					String key = null;
					if (tag != null && tag instanceof String
							&& !EvStringUtil.isEmpty((String) tag)) {
						key = (String) tag;
						// Duplicates are skipped; two visible rows by the same customer add their
						// portrait URL once.
						if (!urls.contains(key)) {
							urls.add(key);
						}
					}
					if (withPic) {
						tag = ((DynamicCell.ShowImgCell) cell).getEventImageView().getTag();
						if (tag != null && tag instanceof String
								&& !EvStringUtil.isEmpty((String) tag)) {
							key = (String) tag;
							if (!urls.contains(key)) {
								urls.add(key);
							}
						}
					}
				}
			}
			// When no visible cell has a URL, nothing is recycled.
			if(!isFinish && urls.size()>0) mImageCacheManager.recycleBitmapsWithExceptlist(urls);
		}
		
	}
	
	@Override
	protected String getTitleText() {
		return "动态";
	}

	@Override
	protected String getPageName() {
		return "个人动态";
	}

	protected void showHintView(String text) {
		mShowWaitDialogEnable = false;
		// The hint is shown only while the page is resumed, but the flag is cleared either way.
		if (isResume()) {
			mTableView.setEmptyView(null);
			showProcessingHintView(text);
		}
	}

	protected void hideHintView() {
		mShowWaitDialogEnable = true;
		if (!isDestoryed()) {
			hideProcessingHintView();
		}
		// Set after every load, success or failure, so an empty list shows the notice with its
		// retry button.
		mTableView.setEmptyView(getNoticeView("暂无数据"));
	}

	private View getNoticeView(String text) {
		// Created lazily; initView normally builds it first.
		if (mNoticeLayout == null) {
			initNoticeView();
		}
		mNoticeTxtView.setText(text);
		return mNoticeLayout;
	}

	private void initNoticeView() {
		mNoticeLayout = (LinearLayout) inflate(R.layout.page_noticeview_layout);
		mNoticeTxtView = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
		mNoticeBtnView = (ImageView) mNoticeLayout
				.findViewById(R.id.notice_image);
		mNoticeBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry continues from the current count, e.g. with 0 items held it requests from
				// position 1.
				requestData(mCurNumOfData + 1);
			}
		});
		mNoticeBtnView.setVisibility(View.VISIBLE);
	}

	protected void initView(Context context) {
		mMainLayout = new FrameLayout(context);
		// The table fills this frame; the notice view is only attached as the table's empty view.
		setContentView(mMainLayout);
		mMainLayout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
		
		initNoticeView();

		mTableView = new DragUpdateTableView(getContext(),
				EvTableView.EvTableViewType.Plain);
		FrameLayout.LayoutParams tableViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mMainLayout.addView(mTableView, tableViewParams);
		mTableView.setBackgroundColor(KTVTool.getDefaultPageBgColor());
		
		EvStyleTableView style = CreateStyleTable(context);
		mTableView.setupWithStyle(style);

		mTableView.setDataSource(m_TableViewDataSource);
		// Header pull-to-refresh is always on; footer loading is switched by SetTableViewStatus
		// after each result.
		mTableView.setHeaderLoadEnabled(true);
		mTableView.setHeaderOnLoadListener(m_TableViewHeaderOnLoadListener);
		mTableView.setFooterOnLoadListener(m_TableViewFooterOnLoadListener);
	}
	
    private EvStyleTableView CreateStyleTable(Context context) {
        EvStyleTableView blankStyle = new EvStyleTableView(context);
        blankStyle.setCellBackgroundMargin(new EvMargin(0, 0, 0, 0));
        blankStyle.setCellBgTop(R.drawable.personal_home_cell_bg_center_n);
        blankStyle.setCellBgCenter(R.drawable.personal_home_cell_bg_center_n);
        blankStyle.setCellBgBottom(R.drawable.personal_home_cell_bg_bottom_n);
        blankStyle.setCellBgOne(R.drawable.personal_event_cell_bg_single_n);
        return blankStyle;
    }
	
	/**
	 * 请求动态列表
	 * 
	 * @param startPos
	 */
	protected void requestData(int startPos) {

		// The observer owner is this page, which is what lets cancelOperation stop it by page.
		DynamicOperation.DynamicOperationParam param = new DynamicOperation.DynamicOperationParam();
		param.customId = this.params.customerid;
		param.companycode = this.params.companyCode;
		param.type = DYNAMIC_TYPE_PERSONAL_DYNAMIC;
		param.startPos = startPos;
		param.requestNum = DynamicListPage.DEFAULT_REQUEST_NUM;
		EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
		observer.setOwner(this);
		observer.onFinishListener = mOnGetPersonalEventsListener;

		MemberDynamicOperation.getInstance().start(param, observer);

		// On a retry after failure the hint may already be hidden, so it is shown again here.
		if (mShowWaitDialogEnable) {
			showHintView("加载中...");
		}
	}

	protected void scrollToUnReadIndex() {
		// The index is checked against the list, so with five or fewer items nothing scrolls.
		int index = 5;

		if (index < 0 || index >= mDynamicDatas.size()) {
			return;
		}
		int topDis = mTableView.getTop();
		mTableView.scrollItemToPosition(0, index, topDis);

	}

	/**
	 * total is the server's item count, returns the count in this response; the footer stays
	 * enabled only while more may remain. Example: total 45, held 40 after a page returning 20,
	 * footer on; next page returns 5, held 45 equals total, footer off; held 40 with returns 0
	 * turns it off to stop paging.
	 */
	protected void SetTableViewStatus(int total, int returns) {
		if (mCurNumOfData < total && returns <= 0) {
			mTableView.headerNotifyLoadFinish();
			mTableView.footerNotifyLoadFinish();
			mTableView.setFooterLoadEnabled(false);
		} else if (mCurNumOfData < total) {
			mTableView.headerNotifyLoadFinish();
			mTableView.footerNotifyLoadFinish();
			mTableView.setFooterLoadEnabled(true);
		} else if (mCurNumOfData == total) {
			mTableView.headerNotifyLoadFinish();
			mTableView.footerNotifyLoadFinish();
			mTableView.setFooterLoadEnabled(false);
		} else {
			mTableView.headerNotifyLoadFinish();
			mTableView.footerNotifyLoadFinish();
			mTableView.setFooterLoadEnabled(true);
		}
	}

	/**
	 * 创建cell参数
	 * 
	 * @return
	 */
	private DynamicCell.PersonalEventCellParams CreatePersonalEventCellParams(){
		// Each newly created cell gets this page and the entrance type, which it uses for its own
		// actions.
		DynamicCell.PersonalEventCellParams CellParams = new DynamicCell.PersonalEventCellParams();
		CellParams.appPage   = this;
		CellParams.entrance = this.params.Entrance;
		return CellParams;
	}

	/**
	 * 填充通用签到cell，包括：签到，指定位置签到，特定位置签到
	 * 
	 * @param cell
	 * @param data
	 * @param isFirst
	 * @param isLast
	 */
	private void fillSingInCell(DynamicCell.SignInCell cell, MemberDynamicUtil.MemberDynamicData data, boolean isFirst,
			boolean isLast) {
		// Rows are not selectable; interaction goes through the cell's own buttons and
		// cellCallBack.
		cell.setHighlightable(false);
		cell.setCellClickable(false);
		if (isFirst) {
			cell.removeHorizontalLine();
		}
		cell.setCallBackListener(cellCallBack);
		
		//头像
		if (!EvStringUtil.isEmpty(data.customerIconPicUrlHead) && !EvStringUtil.isEmpty(data.customerIconPicId)) {
            // The portrait URL is the head plus the file id as a query parameter; the default
            // portrait is set first so a reused cell does not show the previous row's face while
            // loading.
            String PicUrl = data.customerIconPicUrlHead + "?fileid=" + data.customerIconPicId;	
            cell.getPortraitView().setImageResource(R.drawable.portrait_default);
            setUrlImage(PicUrl, data.dynamicId + "_icon", cell.getPortraitView(), true, false);
        }
        else {
            // Without a portrait, the old control id is removed from the map so its pending load
            // finds no view, and both tags are cleared so pause release ignores this cell.
            Object oldId = cell.getPortraitView().getTag(VIEW_TAG_KEY);
            if (oldId instanceof String) {
                removeLoadViewMap((String) oldId);
            }
            cell.getPortraitView().setTag(null);
            cell.getPortraitView().setTag(VIEW_TAG_KEY, null);
            cell.getPortraitView().setImageResource(R.drawable.portrait_default);
        }
		
		String locOrName = null;
		// 包厢或城市信息
		if (this.params.Entrance == MyKmeUtil.EntranceType.personal.ordinal()) 
		{
			locOrName = "来自" + data.name;
			cell.getLocationLogo().setVisibility(View.VISIBLE);
			// The share button appears only when the logged-in customer is viewing their own feed.
			if(EvStringUtil.isEqual(EvAppState.getInstance().getCustomerState().getCustomID(), this.params.customerid, false))
			{
				cell.getShareButtonLayout().setVisibility(View.VISIBLE);
			}
			else
			{
				cell.getShareButtonLayout().setVisibility(View.GONE);
			}
		} 
		else if(this.params.Entrance == MyKmeUtil.EntranceType.company.ordinal()) 
		{
			locOrName = data.name;
			cell.getShareButtonLayout().setVisibility(View.GONE);
			cell.getLocationLogo().setVisibility(View.GONE);
		}

		// 描述
		if(!EvStringUtil.isEmpty(data.say))
		{
			cell.getSayView().setText(data.say);
			cell.getSayView().setVisibility(View.VISIBLE);
		}
		else
		{
			cell.getSayView().setVisibility(View.GONE);
		}

		// 点赞、评论次数
		cell.setPariseCount(data.praisenum);
		cell.setCommentCount(data.reviewnum);

		// 用户名或包厢信息
		cell.getNameOrLocationView().setText(locOrName);

		// 时间
		cell.getEventTimeView().setText(EvTimeUtil.formatToGapTime(data.dynamicTime));

		// 内容
		cell.getContentView().setText(data.dynamicDesc);
		
		// 保存标示信息
        cell.setTag(data);
	}

	/**
	 * 填充带图片的cell
	 * 
	 * @param cell
	 * @param data
	 * @param isFirst
	 * @param isLast
	 */
	private void fillShowImgCell(DynamicCell.ShowImgCell cell, MemberDynamicUtil.MemberDynamicData data, boolean isFirst,
			boolean isLast,boolean isCommonDynamicType) {
		// Placeholder and visibility are reset first because the cell may have shown another row's
		// picture.
		cell.resetEventImageSetting();
		cell.getEventImageView().setImageResource(R.drawable.event_image_default);
		cell.getEventImageView().setVisibility(View.VISIBLE);

		fillSingInCell(cell, data, isFirst, isLast);
		
		if(!EvStringUtil.isEmpty(data.picUrl))
		{
			// Resize is enabled here, so the image width follows the picture's aspect ratio (see
			// checkImageViewSetting).
			setUrlImage(data.picUrl, data.dynamicId+"_image", cell.getEventImageView(), false,true);
	        
		}
		else if(isCommonDynamicType){
			cell.getEventImageView().setVisibility(View.GONE);
		}
	}

	/**
	 * 填充分享音乐cell
	 * 
	 * @param cell
	 * @param data
	 * @param isFirst
	 * @param isLast
	 */
	private void fillShareMusicCell(DynamicCell.ShareMusicCell cell, MemberDynamicUtil.MemberDynamicData data, boolean isFirst,
			boolean isLast,boolean isCommonDynamicType) {
		// Both views are made visible first because a reused cell may have hidden them.
		cell.getImageButton().setVisibility(View.VISIBLE);
		cell.getEventImageView().setVisibility(View.VISIBLE);
		fillShowImgCell(cell, data, isFirst, isLast,isCommonDynamicType);
		if(isCommonDynamicType){
		    // Example: recordId "" or "0" hides the button, "12" shows it, and a non-numeric value
		    // such as "abc" shows it.
		    if(EvStringUtil.isEmpty(data.recordId)||(EvStringUtil.isNumeric(data.recordId)&&Integer.parseInt(data.recordId)<=0)){
		        cell.getImageButton().setVisibility(View.GONE);
		    }else{
		        cell.getImageButton().setVisibility(View.VISIBLE);
		    }
		}
	}

	private final EvAutoUpdateTableViewBase.OnLoadListener m_TableViewHeaderOnLoadListener = new EvAutoUpdateTableViewBase.OnLoadListener() {
		@Override
		public void onLoad(EvAutoUpdateTableViewBase tableView) {
			mIsRefresh = true;
			// A refresh always restarts from position 1.
			DynamicListPage.this.requestData(1);
		}
	};

	private final EvAutoUpdateTableViewBase.OnLoadListener m_TableViewFooterOnLoadListener = new EvAutoUpdateTableViewBase.OnLoadListener() {

		@Override
		public void onLoad(EvAutoUpdateTableViewBase tableView) {
			mIsRefresh = false;
			DynamicListPage.this.requestData(mCurNumOfData + 1);
		}
	};

	private final EvOperation.EvOperationEventListener mOnGetPersonalEventsListener = new EvOperation.EvOperationEventListener() {

		@Override
		public void onEvent(EvOperation.EvOperationData operationData) {
			// The error message is taken from the result even when it failed, for the toast below.
			String msg = null;
			if (operationData.result != null) {
				mResultData = (DynamicOperation.DynamicOperationResult) operationData.result;
				msg = mResultData.mErrorMsg;
			}
			if ((operationData.result != null)
					&& (operationData.result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success)) {

				// Captured before clearing so the scroll happens only after the first successful
				// load.
				boolean scrollToUnReadIndexEnable = mRequestEnable;
				mRequestEnable = false;
				
				if (mIsRefresh ) {
					mDynamicDatas.clear();
					mIdList.clear();
				}
				int size = mResultData.dynamicDatas.size();
				for (int i = 0; i < size; i++) {
					String id = mResultData.dynamicDatas.get(i).dynamicId;
					// Items with an empty id or an id already held are dropped; kept items are
					// stamped with the page's customer id.
					if (!EvStringUtil.isEmpty(id) && !isExist(id)) {
						mResultData.dynamicDatas.get(i).customerId=DynamicListPage.this.params.customerid;
						mDynamicDatas.add(mResultData.dynamicDatas.get(i));
						mIdList.add(id);
					}
				}
				// Counted after deduplication. Example: 20 held, a page of 20 with 2 duplicates
				// gives 38, and the next request starts at 39.
				mCurNumOfData = getDataCount();

				hideHintView();
				// total and returns arrive as strings and are parsed to ints here.
				SetTableViewStatus(Integer.parseInt(mResultData.total),
						Integer.parseInt(mResultData.returns));
				mTableView.reloadData();

				if (scrollToUnReadIndexEnable) {
					scrollToUnReadIndex();
				}
			} else {
				mTableView.setAllowUserInteraction(true);
				hideHintView();
				
				// The notice shows the load-failed text with its retry button; the table keeps
				// whatever rows it already had.
				mNoticeTxtView.setText(getString(R.string.em_load_failed));
				mNoticeBtnView.setVisibility(View.VISIBLE);
				
				mTableView.headerNotifyLoadFinish();
				mTableView.headerNotifyLoadFinish();
				mTableView.footerNotifyLoadFinish();
				mTableView.setFooterLoadEnabled(true);
				mTableView.reloadData();//添加加载失败数据
				if (msg != null) {
					EvToast.show(mContext, msg, Toast.LENGTH_SHORT);
				}
			}
		}
	};

	private final EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {

		@Override
		public int numberOfSection(EvTableView tableView) {
			// One section only when there is data; with none the table has no sections and shows
			// its empty view.
			return (DynamicListPage.this.getDataCount() > 0 ? 1 : 0);
		}

		@Override
		public int numberOfRow(EvTableView tableView, int section) {
			return DynamicListPage.this.getDataCount();
		}

		@Override
		public EvTableViewCell cellForRow(EvTableView tableView, int section,
				int row) {
			boolean isFirst = false;
			boolean isLast = false;
			int reuseId = 0;

			if (row == 0) {
				isFirst = true;
			}

			if (row == DynamicListPage.this.getDataCount() - 1) {
				isLast = true;
			}

			MemberDynamicUtil.MemberDynamicData data = mDynamicDatas.get(row);

			// 拿到动态数据
			int eventType = data.dynamicType;

			EvTableViewCell cell = null;

			// Types 0, 2 and 6 and any unknown type use the sign-in cell; 1, 3, 5, 7 and 8 the
			// share-music cell; 4 the image cell.
			switch (eventType) {
			case 0:
			case 2:
			case 6:
				if (isFirst) {
					reuseId = FIRST_CELL_REUSE_ID;
				} else if (isLast) {
					reuseId = LAST_CELL_REUSE_ID;
				} else {
					// Middle rows of one cell class share a reuse id taken from the class hash.
					reuseId = DynamicCell.SignInCell.class.hashCode();
				}
				// cell获取并填充数据
				cell = tableView.dequeueReusableCellWithIdentifier(reuseId);
				if (cell == null) {
					cell = new DynamicCell.SignInCell(mContext, reuseId, true, CreatePersonalEventCellParams());
				}

				fillSingInCell((DynamicCell.SignInCell) cell, data, isFirst, isLast);
				break;
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			    {
	                if (isFirst) {
	                    // First and last ids are 3/-3 here and 4/-4 for image cells, distinct from
	                    // 100/101, so each reuse id maps to a single cell class.
	                    reuseId = 3;
	                } else if (isLast) {
	                    reuseId = -3;
	                } else {
	                	reuseId = DynamicCell.ShareMusicCell.class.hashCode();
	                }
	                // cell获取并填充数据
	                cell = tableView.dequeueReusableCellWithIdentifier(reuseId);
	                if (cell == null) {
	                    cell = new DynamicCell.ShareMusicCell(mContext, reuseId, true, CreatePersonalEventCellParams());
	                }
	                // Only the common type hides an empty image and checks the record id.
	                boolean isCommonDynamicType = (MemberDynamicUtil.DYNAMIC_TYPE_COMMON == eventType);
	                fillShareMusicCell((DynamicCell.ShareMusicCell) cell, data, isFirst, isLast,isCommonDynamicType);
	                break;
			    }
			case 4:
				if (isFirst) {
					reuseId = 4;
				} else if (isLast) {
					reuseId = -4;
				} else {
					reuseId = DynamicCell.ShowImgCell.class.hashCode();
				}

				// cell获取并填充数据
				cell = tableView.dequeueReusableCellWithIdentifier(reuseId);
				if (cell == null) {
					cell = new DynamicCell.ShowImgCell(mContext, reuseId, true, CreatePersonalEventCellParams());
				}
				// Passing false keeps the placeholder visible when type 4 has no picture.
				fillShowImgCell((DynamicCell.ShowImgCell) cell, data, isFirst, isLast,false);
				break;
			default:
				// 不在已有动态范围内，默认为签到
				if (isFirst) {
					reuseId = FIRST_CELL_REUSE_ID;
				} else if (isLast) {
					reuseId = LAST_CELL_REUSE_ID;
				} else {
					reuseId = DynamicCell.SignInCell.class.hashCode();
				}
				// cell获取并填充数据
				cell = tableView.dequeueReusableCellWithIdentifier(reuseId);
				if (cell == null) {
					cell = new DynamicCell.SignInCell(mContext, reuseId, true, CreatePersonalEventCellParams());
				}

				fillSingInCell((DynamicCell.SignInCell) cell, data, isFirst, isLast);
				break;
			}
			return cell;
		}

		@Override
		public View headerViewForSection(EvTableView tableView, int section) {
			return null;
		}

		@Override
		public View footerViewForSection(EvTableView tableView, int section) {
			return null;
		}
	};

	/**
	 * 获取数据量
	 * 
	 * @return
	 */
	protected int getDataCount() {
		return mDynamicDatas.size();
	}

	/**
	 * 是否存在重复数据
	 * 
	 * @param dynamicId
	 * @return
	 */
	protected boolean isExist(String dynamicId) {
		// A linear search of mIdList; an empty id never counts as existing.
		if (!EvStringUtil.isEmpty(dynamicId) && mIdList.contains(dynamicId)) {
			return true;
		}
		return false;
	}
 	
    private void addLoadViewMap(String url,View view){
        if(mLoadViewMap!=null) mLoadViewMap.put(url, view);
    }
    
    private View getLoadViewMapView(String url){
        return mLoadViewMap!=null?mLoadViewMap.get(url):null;
    }
    
    private void removeLoadViewMap(String url){
        if(mLoadViewMap!=null&&mLoadViewMap.containsKey(url)){
            mLoadViewMap.remove(url);
        }
    }

	private void setUrlImage(final String url, final String id, final View view, boolean RoundEnable,final boolean resizeViewEnable) {
        // If the view was bound to a different control id before, that id's map entry is removed
        // so its pending load will not find this view.
        if((view.getTag(VIEW_TAG_KEY))!=null&&(view.getTag(VIEW_TAG_KEY)instanceof String)){
            String tempStr = (String) view.getTag(VIEW_TAG_KEY);//暂存临时id
            if(tempStr!=null&&!tempStr.equals(id)){
                removeLoadViewMap(tempStr);
            }
        }
        addLoadViewMap(id, view);
        
        
        view.setTag(url);
        // Both tags are set before any load starts, so a callback can compare against the latest
        // binding.
        view.setTag(VIEW_TAG_KEY, id);
        // A cached bitmap that is still live is shown at once; a recycled one is dropped from the
        // cache and loaded again.
        if (mImageCacheManager.isExistInCache(url)) {
            {
                Bitmap bitmap = null;

                bitmap = mImageCacheManager.getBitmapFromCache(url);
                if (bitmap != null && !bitmap.isRecycled()) {
                    EvLog.i(TAG, "get bitmap from cache:" + url + "," + id);
                    mImageCacheManager.addPicUrl(url, false);
                    if (view instanceof ImageView) {
                        ImageView imgView = (ImageView) view;
                        if (resizeViewEnable&&imgView.getHeight() > 0 && bitmap.getHeight() > 0) {
                            checkImageViewSetting(imgView,bitmap);
                        }
                        imgView.setImageBitmap(bitmap);
                    }

                    return;
                }

                mImageCacheManager.removeBitmap(url); // remove from pool
            }
        }

        // The control id captured here is what the callback uses to find its view.
        final String ControlId = id;
        ImageLoadParam data = new ImageLoadParam();
        data.exObject = url;
        data.url = url;
        data.mRoundEnable = RoundEnable;
        data.mRoundRadius = -1;
        data.mUsingCacheEnable = true;
        data.mResizeEnable = false;
        data.mUsingSoftRef = true;
        data.listener = new IOnImageLoadListener() {
            @Override
            public void onLoad(ImageLoadResult result) {
                if (result != null && result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                    // The view is looked up by control id; if its current control id differs, it
                    // has been rebound and the bitmap is discarded.
                    View ref = getLoadViewMapView(ControlId);
                    if (ref != null) {
                        String savedControlId = (String) ref.getTag(VIEW_TAG_KEY);
                        String curControlId = ControlId;
                        if (savedControlId != null && !curControlId.equals(savedControlId)) {
                            EvLog.i(TAG, "saved=" + savedControlId + ",cur=" + curControlId);
                        } else {
                            if (ref instanceof ImageView) {
                                if (resizeViewEnable&&((ImageView) ref).getHeight() > 0 && result.bitmap.getHeight() > 0) {
                                    checkImageViewSetting((ImageView) ref,result.bitmap);
                                }
                                
                                ((ImageView) ref).setImageBitmap(result.bitmap);

                            }
                        }
                    }
                }
            }
        };
        // The URL is registered with the page cache before the load starts.
        mImageCacheManager.addPagePicUrl(url);
        EvImageLoader.getInstance().DisplayImage(data);
	}
	
	/**
	 * Sets the view width to keep the bitmap's aspect at the current height, falling back to a
	 * square center-crop when that would be under 60 dp. Example at density 2: minimum 120 px;
	 * height 200 with a 300x600 bitmap gives 100, so width 200 and crop; an 800x400 bitmap gives
	 * 400.
	 */
	private void checkImageViewSetting(ImageView view, Bitmap bitmap) {
		int minWidth = (int) (60.0f * EvUIKit.getScreenDensity());
        int realWidth = view.getHeight() * bitmap.getWidth() / bitmap.getHeight();
        if (realWidth < minWidth) {
            realWidth = view.getHeight();
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ((LinearLayout.LayoutParams) view.getLayoutParams()).width = realWidth;
    }
	
	public static class DynamicListPageParam extends EvPage.EvPageParam {
		public String customerid = null; // 创作者id
		public IOnEventListener eventListener = null;
		/**
		 * Compared with MyKmeUtil.EntranceType ordinals to choose the personal or company layout.
		 */
		public int Entrance;
		/**
		 * 企业ID
		 */
		public String companyCode = null;
		/**
		 * 是否跳过已读消息，即游标指定在未读之前的消息
		 */
		public boolean skipReadedItemsEnable = true;
		public DynamicListPageParam(int tabIndex) {
			super(tabIndex);
		}
	}
	
	/**
	 * Every event is passed to params.eventListener first; the page then handles delete and update
	 * events for its own rows.
	 */
	private final IOnEventListener cellCallBack = new IOnEventListener() {
		   @Override
		   public void onEvent(Object arg){
		       if(params.eventListener!=null) params.eventListener.onEvent(arg);
			   if(arg !=null&&arg instanceof MyKmeUtil.DynamicCellCallbackData){
	               MyKmeUtil.DynamicCellCallbackData msg = (MyKmeUtil.DynamicCellCallbackData) arg;
	               if(msg.data==null) return;
	               // Delete removes only the first matching row from mDynamicDatas; mIdList and
	               // mCurNumOfData are left as they are.
	               if(msg.type == MyKmeUtil.CallBackType.DeleteTableViewCell&&msg.data.dynamicId!=null){
	            	   for(int i = 0;i<mDynamicDatas.size();i++){
	            		   MemberDynamicUtil.MemberDynamicData temp = mDynamicDatas.get(i);
	            		   if(temp.dynamicId.equals(msg.data.dynamicId)){
	            			   mDynamicDatas.remove(i);
	            			   mTableView.reloadData();
	            			   return;
	            		   }
	            	   }
	               }else if(msg.type == MyKmeUtil.CallBackType.UpdateTableViewCell){
	            	   MemberDynamicUtil.MemberDynamicData tempData;
	            	   int TalbeViewSize = mDynamicDatas.size();
	        			for(int i=0;i<TalbeViewSize;i++){
	        				
	        				tempData = mDynamicDatas.get(i);
	        				
	        				// Update copies the praise and comment counts into the first row with
	        				// the same id; the table is reloaded even when no row matches.
	        				if(null != tempData&& EvStringUtil.isEqual(tempData.dynamicId, msg.data.dynamicId, false))
	        				{
	        					String praiseNum = msg.data.praisenum;
	        					String commentNum = msg.data.reviewnum;
	        					tempData.praisenum = praiseNum;
	        					tempData.reviewnum = commentNum;
	        					break;
	        				}
	        			}
	        			mTableView.reloadData();
	               }
			   }
		   }
	    };

}
