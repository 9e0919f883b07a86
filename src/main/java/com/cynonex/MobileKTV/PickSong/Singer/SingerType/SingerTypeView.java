/*
 * Builds and drives the singer-category screen. The screen has a search bar, a table of category
 * names whose section 0 header is a paged hot-singer block, and an overlay for loading and errors.
 * The constructor binds two finish listeners on the model, builds every view, then attaches the
 * table's data source and selection listener. update() requests whichever of the category list and
 * hot-singer list is still missing. The model's callbacks then reload the table or rebuild the
 * header pages from mData. Taps on a category, a hot singer or the search field are forwarded
 * through the jump listener, and nothing navigates while it is null.
 */
package com.cynonex.MobileKTV.PickSong.Singer.SingerType;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.pagerindicator.ImagePageIndicator;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewCellStatus;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewDataSource;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewType;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnSelectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.MobileKTV.PickSong.Search.SearchPage;
import com.cynonex.MobileKTV.PickSong.Singer.SingerListPage;
import com.cynonex.MobileKTV.PickSong.Singer.SingerListPage.SingerPageParam;
import com.cynonex.MobileKTV.PickSong.Singer.SingerSong.SingerSongPage;
import com.cynonex.MobileKTV.PickSong.Singer.SingerUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.CustomListeners.IJumpToPageListener;
import com.cynonex.MobileKTV.utils.CustomListeners.IUpdateFinishListener;
import com.cynonex.MobileKTV.utils.CustomListeners.ModelResultType;
import com.cynonex.MobileKTV.utils.CustomListeners.ModelUpdateType;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.data.SingerInfo;

import java.lang.ref.WeakReference;

/**
 * The owner drives the lifecycle: update() loads or refreshes, pause() hides the overlay, and
 * finish() drops the hot-singer pages.
 */
public class SingerTypeView
{
	//==========================================================================================
	// 成员变量
	//==========================================================================================
	private View 			mContentView 	= null;							// 整个页面容器
	/**
	 * Supplies both the category list and the hot singers; both of its finish callbacks are bound
	 * in the constructor.
	 */
	private SingerTypeModel mModel			= null;							// 歌手分类的Model
	/**
	 * Read by every table callback and by the hot-singer rebuild, after the model reports a
	 * result.
	 */
	private SingerTypeData  mData			= null;							// 需要显示的数据

	private DragUpdateTableView  mTableView = null;							// 显示歌手分类数据列表

	/**
	 * Every view creation, resource lookup and statistic call goes through get() on this
	 * reference.
	 */
	private WeakReference<Context> mContextReference = null;				// 弱引用Context
	
	/**
	 * Spacer returned as the footer of the last section, FOOTER_VIEW_HEIGHT dp tall.
	 */
	private View mTableViewFooterView 		= null;	
	/**
	 * Section 0 header: hot-singer pager, its dot indicator, and a notice strip that shows a
	 * spinner while loading or tappable text after a failure.
	 */
	private View mHeaderLayout              = null;
	private HotSingerViewPager mHeaderPager = null;
	private ImagePageIndicator  mHeaderPagerIndicator = null;
	private View mHeaderNoticeLayout          = null;
	private TextView    mHeaderNoticeView     = null;
	private ProgressBar mHeaderNoticeProgressBar = null;
    /**
     * One HotSingerPagerView per pager page, rebuilt by updateHotSingerList(); while null the
     * pager reports zero pages.
     */
    private View[] mViews                   = null;
    /**
     * Cleared only by a successful hot-singer load, so each update() asks again until one
     * succeeds.
     */
    private boolean mNeedToGetSingers       = true;
	/**
	 * Stays -1 until the constructor scales MIN_CELL_HEIGHT; cells are only created after that.
	 */
	private int     mCellMinHeight			= -1;

	// 信息归纳区
	private LinearLayout mNoticeLayout 		= null;					// 告知信息显示区
	/**
	 * Overlay label and refresh button; the button stays hidden unless an error enables it.
	 */
	private TextView  mNoticeTxtView 		= null;					// 告知信息显示区中的文本View				
	private ImageView mNoticeBtnView 		= null;					// 告知信息显示区中的刷新按钮		
	private ProgressBar mNoticeProgressBar	= null;							

	// 跳转页面接口
	private IJumpToPageListener mJumpToPageListener = null;					// 跳转到其它Page的接口
	
	/**
	 * In dp; multiplied by screen density before use.
	 */
	private static final int MIN_CELL_HEIGHT = 48;

	//==========================================================================================
	private static final int FOOTER_VIEW_HEIGHT = 32;
	//==========================================================================================
	// 处理接口
	//==========================================================================================
	// TableViewDataSource
	private EvTableViewDataSource  mTableViewDataSource  = new EvTableViewDataSource()
	{
		@Override
		public int numberOfSection(EvTableView tableView)
		{
			// Section and row counts come straight from mData; getIndex(section, row) maps to a
			// flat index used for names and IDs.
			return mData.getSection();
		}

		@Override
		public int numberOfRow(EvTableView tableView, int nSection)
		{
			return mData.getRow(nSection);
		}

		@Override
        public EvTableViewCell cellForRow(EvTableView tableView, int nSection, int nPos)
		{
			// 取出重用Cell
			EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier(SingerTypePage.class.hashCode());
			// All cells share one reuse id, the hash code of the SingerTypePage class, so a
			// dequeued cell is already styled and only its label text is set afterwards.
			if (null == cell)
			{
				// 建立新的Cell
				cell = new EvTableViewCell(mContextReference.get(), SingerTypePage.class.hashCode());
				
				// 设置超出边界区域
				cell.setExpandViewLeft(null);
				// Clears all four expand views and their margin so nothing extends past the cell.
				cell.setExpandViewTop(null);
				cell.setExpandViewRight(null);
				cell.setExpandViewBottom(null);
				cell.setExpandViewMargin(EvMargin.Zero);

				// Pixel height scaled in the constructor, e.g. 48 dp at density 2.0 gives 96 px.
				cell.setMinimumHeight(mCellMinHeight);
				
				// 设置Cell内容边距
				EvMargin margin = new EvMargin();
				// The new EvMargin is replaced by the cell's own content margin; its left grows by
				// 4 dp (8 px at density 2.0) and is applied through setContentMargin below.
				margin = cell.getContentMargin();
				margin.left += (int)(4*EvUIKit.getScreenDensity());
				// Both the main and sub labels get an 8 dp left margin on their FrameLayout
				// params.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cell.getCenterMainLabel().getLayoutParams();
				params.leftMargin = (int)(8*EvUIKit.getScreenDensity());
				params = (FrameLayout.LayoutParams) cell.getCenterSubLabel().getLayoutParams();
				params.leftMargin = (int)(8*EvUIKit.getScreenDensity());
				cell.setContentMargin(margin);
				
				// 设置该Cell可以高亮
				cell.setHighlightable(true);

				// 设置Cell的IconView属性
				cell.setIconMaskWithRoundedRect(false);
				// Long category names are kept to one line.
				cell.getCenterMainLabel().setSingleLine(true);
				cell.getCenterSubLabel().setSingleLine(true);
				// Icon and accessory are set non-clickable so they do not consume taps meant for
				// the cell.
				cell.getIconView().setClickable(false);
				cell.getAccessoryView().setClickable(false);
				// Right-arrow accessory marks each row as leading to another page.
				cell.getAccessoryView().setIcon(mContextReference.get().getResources().getDrawable(R.drawable.arrow_right_darkgray));
				cell.getAccessoryView().setVisibility(View.VISIBLE);
				cell.getAccessoryView().setBackgroundColor(Color.TRANSPARENT);
                
			}
			
			// 取出对应位置上的数据
			cell.getCenterMainLabel().setText(mData.getTypeName(mData.getIndex(nSection, nPos)));
			
			// 返回Cell View
			return cell;
		}

		@Override
		public View headerViewForSection(EvTableView tableView, int nSection)
		{
			// Only section 0 carries a header, the hot-singer block.
			return nSection == 0 ? mHeaderLayout : null;
		}

		@Override
		public View footerViewForSection(EvTableView tableView, int nSection)
		{		
			TextView v = null;  
			// With N sections, sections 0 to N-2 each get a new transparent TextView as a spacer,
			// and section N-1 gets the shared footer. For example, with 3 sections, sections 0 and
			// 1 get spacers and section 2 gets the footer.
			if (nSection + 1 < mData.getSection())
			{
				// 非最后一个Section后面的填充Section
				v = new TextView(mContextReference.get());
				v.setBackgroundColor(Color.TRANSPARENT);
				return v;
			}
			else if (nSection == mData.getSection() - 1)
			{
				return mTableViewFooterView;
			}
			
			// Reached only when nSection is past the last section.
			return null;
		}
	};
	
	// OnSelectCellListener
	private OnSelectCellListener mTableViewSelectCellListener = new OnSelectCellListener()
	{
		@Override
		public void onSelectCell(EvTableView tableView, int nSection, int nRow, EvTableViewCellStatus cellStatus)
		{
			// 统计点击
			StatisticLog.onSingerTypePageClickEvent(mContextReference.get(), StatisticLog.SINGER_TYPE_PAGE_SINGERTYPE);
			
			// The flat index picks both the type ID and title passed to SingerListPage; the jump
			// is skipped when no listener is set.
			int index = mData.getIndex(nSection, nRow);
			
			SingerPageParam param = new SingerPageParam(0);
			param.singerType = mData.getTypeID(index);
			param.title = mData.getTypeName(index);
			if (null != mJumpToPageListener)
			{
				mJumpToPageListener.onJump(SingerListPage.class, param);
			}
		}
	};
	
	// Model更新完成接口
	private IUpdateFinishListener mUpdateFinishListener = new IUpdateFinishListener() 
    {
        @Override
        public void onFinish(ModelResultType nResultType, Object object) 
        {
            // The overlay is hidden first, and only the failure-with-no-rows branch shows it
            // again.
            showNoticeView(false, false);

            // 更新page界面
            boolean bSuccess = nResultType == ModelResultType.Result_Success ;
            if (bSuccess)
            {
            	// On success the empty-result text is preset on the still-hidden overlay, without
            	// a refresh button, and the table reloads.
            	resetNoticeView(mContextReference.get().getResources().getString(R.string.em_result_none), false);
                mTableView.reloadData();
            }
            else if (mData.getDataCount() <= 0)
            {
            	// A failure with no rows shows the network error with the refresh button, which
            	// calls requestTypeList() again; a failure with rows already present only flags
            	// the table footer.
            	resetNoticeView(mContextReference.get().getResources().getString(R.string.em_network_error), true);
            	showNoticeView(true, false);
            }
            else
            {
            	// 失败情况,翻页读取
            	mTableView.footerNotifyLoadFailed();
            }
        }
    };
    
	// Model更新完成接口
	private IUpdateFinishListener mUpdateSingerInfoFinishListener = new IUpdateFinishListener() 
    {
        @Override
        public void onFinish(ModelResultType nResultType, Object object) 
        {
            boolean bSuccess = nResultType == ModelResultType.Result_Success ;
            if (bSuccess)
            {
            	// Cleared even when the list comes back empty, so later update() calls skip the
            	// request; the empty case still shows the retry strip.
            	mNeedToGetSingers = false;
            	updateHotSingerList();
            	
                if (mData.singerInfos.size() == 0)
                {
                	showHotSingerLoadErrorView();
                }
                else
                {
                	hideHotSingerLoadView();
                }
            }
            else
            {
            	showHotSingerLoadErrorView();
            	// On failure the retry strip appears and a toast shows the model's message when it
            	// passed a String; otherwise strError stays null.
            	String strError = null;
                    if (object != null && object instanceof String)
                    {
                        strError = (String) object;
                    }
                    EvToast.show(mContextReference.get(), strError);
            }
        }
    };
	
	//==========================================================================================
	// 初始化函数
	//==========================================================================================
	public SingerTypeView(Context context, SingerTypeModel model, SingerTypeData data)
	{
		// Listeners are bound before any request can start; a null model skips binding.
		mModel = model;
		if (null != mModel)
		{
			mModel.setFinishListener(mUpdateFinishListener);
			mModel.setUpdateSingerInfoFinishListener(mUpdateSingerInfoFinishListener);
		}

		mData = data;
		mContextReference = new WeakReference<Context>(context);
		
		
		// Scaled once here so every cell created later uses the same pixel height.
		mCellMinHeight = (int)(MIN_CELL_HEIGHT * EvUIKit.getScreenDensity());
		
		// initView builds the header and footer before setViewListener attaches the data source
		// that returns them.
		initView(context);

		setViewListener();
	}

	//==========================================================================================
	// 私有函数
	//==========================================================================================
	private void initView(Context context)
	{
		// The RelativeLayout root stacks the notice overlay above a vertical container that holds
		// the search bar and the table.
		RelativeLayout relativeLayout = new RelativeLayout(context);
		mContentView = relativeLayout;

		LinearLayout container = new LinearLayout(context);
		container.setBackgroundColor(KTVTool.getDefaultPageBgColor());
		container.setOrientation(LinearLayout.VERTICAL);
		relativeLayout.addView(container,  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		RelativeLayout searchLayout = (RelativeLayout) View.inflate(context, R.layout.singer_list_search_layout, null);
		container.addView(searchLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// Tapping the search field logs a statistic and jumps to SearchPage with withBottom false.
		searchLayout.findViewById(R.id.searchbar_editview).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				StatisticLog.onDiangePageSearchClickEvent(mContextReference.get(), "歌手");
				
				SearchPage.SearchPageParam params = new SearchPage.SearchPageParam(0);
				params.withBottom = false;
                if (mJumpToPageListener != null)
                {
                    mJumpToPageListener.onJump(SearchPage.class, params);
                }
			}
		});
		
		// The header must exist before the data source is asked for section 0's header.
		initHeaderView(context);

		// Footer
	    mTableViewFooterView = new View(context);
	    // Minimum width 1 px and a density-scaled height keep the footer spacer from collapsing.
	    mTableViewFooterView.setMinimumWidth(1);
	    mTableViewFooterView.setMinimumHeight((int)(FOOTER_VIEW_HEIGHT*EvUIKit.getScreenDensity()));
	    mTableViewFooterView.setVisibility(View.VISIBLE);
		
		// TableView
		mTableView = new DragUpdateTableView(context, EvTableViewType.Plain);
		// Zero height with weight 1 makes the table fill the space below the search bar.
		container.addView(mTableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

		// 初始化Notice View
		initNoticeView();
		// The overlay fills the root and is added after the container, so it draws on top; it
		// starts hidden.
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativeLayout.addView(mNoticeLayout, rp);
		showNoticeView(false, false);
	}

	private void initHeaderView(Context context)
	{
	    mHeaderLayout = View.inflate(context, R.layout.view_singer_type_header, null);
	    mHeaderPager  = (HotSingerViewPager) mHeaderLayout.findViewById(R.id.pager);
	    ((RelativeLayout.LayoutParams) mHeaderPager.getLayoutParams()).height = SingerUtil.getHotSingerViewHeight();
	    // The adapter serves the prebuilt pages in mViews directly and reports 0 pages while
	    // mViews is null.
	    mHeaderPager.setAdapter(new PagerAdapter()
        {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1)
            {
                return arg0 == arg1;
            }

            @Override
            public int getCount()
            {
                return mViews != null ? mViews.length : 0;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                // Removes the page and calls destroyView on it when it is a HotSingerPagerView.
                container.removeView((View) object);
                if (object != null && object instanceof HotSingerPagerView)
                {
					((HotSingerPagerView)object).destroyView();
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                View view = null;
                if (mViews != null)
                {
                    // Returns the page prebuilt for this position and calls refreshView on it each
                    // time the pager instantiates it.
                    view = mViews[position];
                }
                if (view != null)
                {
                    container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
				((HotSingerPagerView)view).refreshView();
                return view;
            }
        });
	    mHeaderPagerIndicator = (ImagePageIndicator) mHeaderLayout.findViewById(R.id.indicator);
	    mHeaderPagerIndicator.setViewPager(mHeaderPager);
	    // Dot spacing of 10 dp scaled to pixels.
	    mHeaderPagerIndicator.setSpacing(10 * EvUIKit.getScreenDensity());
	    mHeaderPagerIndicator.setActiveImageRes(R.drawable.ev_style_horizontalpagerwithdot_dot_highlight);
	    mHeaderPagerIndicator.setInActiveImageRes(R.drawable.ev_style_horizontalpagerwithdot_dot_normal);
	    
	    mHeaderNoticeLayout = mHeaderLayout.findViewById(R.id.notice_layout);
	    mHeaderNoticeView = (TextView) mHeaderLayout.findViewById(R.id.notice_view);
	    mHeaderNoticeProgressBar = (ProgressBar) mHeaderLayout.findViewById(R.id.progressBar);
	    // Retry strip: a tap shows the spinner and requests the newest first page of singers.
	    // Loading turns clickable off, so taps are ignored until an error view turns it back on.
	    mHeaderNoticeLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	showHotSingerLoadingView();
            	mModel.updateSinger(ModelUpdateType.Update_FirstPageNewest);
            }
        });
	}
	
	/**
	 * Hides the whole strip once hot singers are shown.
	 */
	private void hideHotSingerLoadView()
    {
		mHeaderNoticeLayout.setVisibility(View.GONE);
    }
	
	/**
	 * Spinner only, with no text and no tap, while a hot-singer request is running.
	 */
	private void showHotSingerLoadingView()
    {
        mHeaderNoticeProgressBar.setVisibility(View.VISIBLE);
        mHeaderNoticeView.setVisibility(View.GONE);
        mHeaderNoticeLayout.setClickable(false);
        mHeaderNoticeLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Text and a tappable strip after a failed or empty hot-singer load.
     */
    private void showHotSingerLoadErrorView()
    {
        mHeaderNoticeProgressBar.setVisibility(View.GONE);
        mHeaderNoticeView.setVisibility(View.VISIBLE);
        mHeaderNoticeLayout.setClickable(true);
        mHeaderNoticeLayout.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Drag-to-load is turned off at both the header and footer ends of the table.
	 */
	private void setViewListener()
	{
		mTableView.setDataSource(mTableViewDataSource);
		mTableView.setOnSelectCellListener(mTableViewSelectCellListener);
		mTableView.setHeaderLoadEnabled(false);
		mTableView.setFooterLoadEnabled(false);
	}

	//==========================================================================================
	// 外部接口
	//==========================================================================================
	
	public View getContentView()
	{
		// Root view the caller must attach to its own layout.
		return mContentView;
	}	
	
	/**
	 * When showing, sets the text and refresh button before making the overlay visible; when
	 * hiding, the text is ignored.
	 */
	private void showNoticeView(boolean showNotice, String strnotice, boolean bRefreshEnable, boolean bWaiting)
    {
        if (showNotice)
        {
            resetNoticeView(strnotice, bRefreshEnable);
            showNoticeView(true, bWaiting);
        }
        else
        {
            showNoticeView(false, false);
        }
    }
	
	/**
	 * While shown, table interaction is disabled so the overlay blocks the list; hiding re-enables
	 * it and always hides the spinner.
	 */
	private void showNoticeView(boolean showNotice, boolean bWaiting)
	{
		if (showNotice)
		{
		    if (bWaiting)
		    {
			mNoticeProgressBar.setVisibility(View.VISIBLE);
		    }
		    else
		    {
			mNoticeProgressBar.setVisibility(View.GONE);
		    }
			mNoticeLayout.setVisibility(View.VISIBLE);
			mTableView.setAllowUserInteraction(false);
		}
		else
		{
			mNoticeLayout.setVisibility(View.GONE);
			mNoticeProgressBar.setVisibility(View.GONE);
			mTableView.setAllowUserInteraction(true);
		}
	}

	// 重新设置已经存在的Notice文字,不改变显示状态
	private void resetNoticeView(String strNotice, boolean bRefreshEnable)
	{
		// Builds the overlay lazily if it is absent; initView normally builds it first.
		if (mNoticeLayout == null)
		{
			initNoticeView();
		}
		
		mNoticeTxtView.setText(strNotice);
		
		if (bRefreshEnable)
		{
			mNoticeBtnView.setVisibility(View.VISIBLE);
		}
		else 
		{
			mNoticeBtnView.setVisibility(View.GONE);
		}
	}

	private void initNoticeView()
	{
		// Inflated from the context reference, so initView must have stored mContextReference
		// first, which the constructor does.
		mNoticeLayout = (LinearLayout)View.inflate(mContextReference.get(), R.layout.page_noticeview_layout, null);
		mNoticeTxtView = (TextView)mNoticeLayout.findViewById(R.id.notice_label);
		mNoticeBtnView = (ImageView)mNoticeLayout.findViewById(R.id.notice_image);
		mNoticeProgressBar = (ProgressBar)mNoticeLayout.findViewById(R.id.notice_progressBar);
		//屏蔽NoticeLayout点击事件
		mNoticeLayout.setOnClickListener(new OnClickListener() {
			
			// An empty handler makes the overlay consume taps so they do not reach the table
			// beneath.
			@Override
			public void onClick(View v)
			{

			}
		});
		
		mNoticeBtnView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Re-requests the category list without showing the spinner; the finish listener
				// updates the overlay.
				mModel.requestTypeList();
			}
		});
		
		// Hidden until an error explicitly enables it.
		mNoticeBtnView.setVisibility(View.GONE);
	}
	
	private void updateHotSingerList()
	{
        int nSize = mData.singerInfos.size();
        // Ceiling division by the per-page count: with n per page, 2n+1 singers give 3 pages and
        // the last page holds one; 0 singers give 0 pages.
        int nPages = (nSize + SingerUtil.SINGER_ITEM_COUNT_PER_PAGE - 1) / SingerUtil.SINGER_ITEM_COUNT_PER_PAGE;
        mViews = new View[nPages];
        for (int i = 0; i < nPages; i++)
        {
            HotSingerPagerView view = new HotSingerPagerView(mContextReference.get());
            for (int j = 0; j < SingerUtil.SINGER_ITEM_COUNT_PER_PAGE; j++)
            {
                int nPos = i * SingerUtil.SINGER_ITEM_COUNT_PER_PAGE + j;
                // Stops filling the last page at the list end, leaving its remaining slots
                // untouched.
                if (nPos >= nSize)
                {
                    break;
                }
                final SingerInfo info = mData.singerInfos.get(nPos);
                view.getSingerView(j).setItemID(info.singerId);
				String itemUrl;
				// The image URL is picUrlHead plus "?fileid=" plus bfId, and only when
				// isPicUrlValid accepts the pair; otherwise null is passed.
				if (KTVTool.isPicUrlValid(mData.picUrlHead, info.bfId))
				{
					itemUrl = mData.picUrlHead + "?fileid=" + info.bfId;
				}
				else
				{
					itemUrl = null;
				}
                String itemName = info.singerName;
                view.getSingerView(j).setItem(itemUrl, itemName);
                // The tag carries the slot's SingerInfo so the click handler can tell which singer
                // was tapped.
                view.getSingerView(j).setTag(info);
                view.getSingerView(j).setVisibility(View.VISIBLE);
                view.setOnItemClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    	StatisticLog.onSingerTypePageClickEvent(mContextReference.get(), StatisticLog.SINGER_TYPE_PAGE_HOTSINGER);
                    	
                    	// Prefers the SingerInfo tagged on the clicked view v and falls back to
                    	// the captured info when v carries none.
                    	SingerInfo singerInfo = info;
                        if (v.getTag() != null && v.getTag() instanceof SingerInfo)
                        {                            
                            singerInfo = (SingerInfo)v.getTag();
                        }

                        CommonSongPage.CommonSongPageParam param = new CommonSongPage.CommonSongPageParam(0);

                        param.title = singerInfo.singerName;
                        param.singerName = singerInfo.singerName;
                        param.singerId = singerInfo.singerId;

						// Icon URL rebuilt with the same rule as the slot image.
						if (KTVTool.isPicUrlValid(mData.picUrlHead, singerInfo.bfId))
						{
							param.singerIconUrl = mData.picUrlHead + "?fileid=" + singerInfo.bfId;
						}
						else
						{
							param.singerIconUrl = null;
						}

                        if (mJumpToPageListener != null)
                        {
                            mJumpToPageListener.onJump(SingerSongPage.class, param);
                        }
                    }
                });
            }
            
            mViews[i] = view;
        }
        // The pager rereads mViews, and the indicator relays out for the new page count.
        mHeaderPager.getAdapter().notifyDataSetChanged();
        mHeaderPagerIndicator.requestLayout();
	}

	public void refresh()
	{
		// Redraws the table from mData without asking the model for anything.
		mTableView.reloadData();		
	}
	
	public void update()
	{
		// Only refreshes when both lists are loaded; otherwise each missing one gets its own
		// indicator: the full overlay with spinner for categories, the header strip for singers.
		if (! mModel.getNeedToGetData() && ! mNeedToGetSingers)
		{
			refresh();
		}
		else
		{
			if (mModel.getNeedToGetData())
			{
				showNoticeView(true, "正在加载...", false, true);
				mModel.requestTypeList();
			}
                if (mNeedToGetSingers)
                {
            		showHotSingerLoadingView();
                	mModel.updateSinger(ModelUpdateType.Update_FirstPageNewest);
                }
		}
	}

	public void finish()
	{
        mViews = null;
        // With mViews null, the adapter's getCount reports zero pages after this notification.
        mHeaderPager.getAdapter().notifyDataSetChanged();
	}
	
	public void pause()
	{
		// Hides the overlay and re-enables table interaction.
		showNoticeView(false, false);
	}
	
	// 跳转到其它视图的监听器
	public void setJumpToPageListener(IJumpToPageListener l)
	{
		// A null listener disables all navigation from this view.
		mJumpToPageListener = l;
	}
}
