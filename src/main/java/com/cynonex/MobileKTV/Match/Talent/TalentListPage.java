/*
 * Shows a pull-to-refresh list of ranked singers for a city, fetched through DaRenOperation 30
 * records at a time. onCreate builds the image options and the list, and the first onResume starts
 * the initial load with a loading hint. Pulling down reloads from the first record, and pulling up
 * appends the next batch. Every load goes through requestDaRenInfo, which stops the running
 * request before starting a new one. Its finish callback merges results into mDaRenInfoList, the
 * list the adapter reads by position.
 */
package com.cynonex.MobileKTV.Match.Talent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.CityInfo;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Record.RecordPlayPage;
import com.cynonex.common.Operation.DaRenOperation;
import com.cynonex.common.data.DaRenInfo;
import com.cynonex.common.display.CircleBitmapDisplayer;
import com.cynonex.common.utils.EvStringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TalentListPage extends AppPage {
	
    public static class TalentListPageParam extends AppPage.AppPageParam 
    {
        public CityInfo cityInfo;
        
        public TalentListPageParam(int tabIndex)
        {
            super(tabIndex);
        }
    }
    
    private  ListView mTalentListView;
    /**
     * Used as cacheTime in place of DAREN_CACHE_TIME for the request that follows a pull-down.
     */
    private static final long GETNEWEST_CACHE_TIME = -1;
    private BaseAdapter mAdapter;
    /**
     * One-shot flag: a pull-down sets it, and requestDaRenInfo reads it and then resets it, so
     * only that one request uses GETNEWEST_CACHE_TIME.
     */
    private boolean mGetNewestEnable = false;
    /**
     * Makes only the first resume start a load; later resumes keep the data already shown.
     */
    private boolean mFirstPageIn = true;
    private TalentListPageParam mParam;
    /**
     * 5 * 60 = 300, the cacheTime sent for ordinary loads.
     */
    private final static long DAREN_CACHE_TIME = 5 * 60;
    /**
     * Page size, and also the test for whether more pages remain: a result shorter than this turns
     * pull-up off.
     */
    private static final int REQUEST_NUM_DAREN_INFO = 30;
    /**
     * Backing data for the adapter. It is cleared only after a successful refresh and appended to
     * on each successful load.
     */
    private List<DaRenInfo> mDaRenInfoList = new ArrayList<DaRenInfo>( REQUEST_NUM_DAREN_INFO );
    /**
     * Id of the most recently started request, kept so it can be stopped before the next request
     * and in onDestroy.
     */
    private long mDaRenOperationId;
    private PullToRefreshListView mPullToRefreshListView;
    private DisplayImageOptions mOptions;

    /**
     * The param is cast without a type check, so a param of another type throws ClassCastException
     * here. The options are built before initView because getView passes them to the image loader.
     */
    protected void onCreate( EvPageBase.EvPageParamBase param )
    {
        super.onCreate( param );
        mParam = (TalentListPageParam)param;
        // 本地图片处理的选项
        mOptions = new DisplayImageOptions.Builder()
            .showStubImage( R.drawable.portrait_default ) // 加载 图片的时候显示的图片
            .cacheInMemory( true ) // 是否 加载在 内存中
            .cacheOnDisc( true ) // 是否 缓存在 硬盘上
            .displayer( new CircleBitmapDisplayer() ) 
            .build(); // 创建配置过得DisplayImageOption对象
        
        initView();
    }
    
    /**
     * Starts the first load with the loading hint shown; mParam.cityInfo may be null, which
     * requestDaRenInfo sends as an empty city id.
     */
    protected void onResume( EvPageBase.ResumeReason resumeReason )
    {
        super.onResume( resumeReason );
        if ( mFirstPageIn ) 
        {
            mFirstPageIn = false;
            requestDaRenInfo( mParam.cityInfo, true, true );
        }   
    }

    @Override
    protected void onDestroy()
    {
        // Stops the request still running, if any, before the page is torn down.
        DaRenOperation.getInstance().stop( mDaRenOperationId );
        super.onDestroy();
    }
    
    private void initView()
    {
    	m_topView.getRightButton().setVisibility( View.GONE );
    	setBottomViewVisible( false );
    	// Must come before initListView, which looks up its views in this layout.
    	setContentView( R.layout.page_talent_list );
    	initListView();
    }
    
    protected String getTitleText()
    {
        return "同城K歌达人";
    }
    
    private void initListView()
    {
		mPullToRefreshListView = (PullToRefreshListView)findViewById( R.id.pull_refresh_listview );
		mTalentListView = mPullToRefreshListView.getRefreshableView();
		mTalentListView.setEmptyView( findViewById( android.R.id.empty ) );
		// Hidden until a request finishes; every outcome except a cancel makes it visible again.
		mPullToRefreshListView.setVisibility( View.INVISIBLE );
    	
        mPullToRefreshListView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh( PullToRefreshBase<ListView> refreshView )
            {
                // Makes the next request use GETNEWEST_CACHE_TIME and reload from record 1, with
                // no loading hint.
                mGetNewestEnable = true;
                requestDaRenInfo( mParam.cityInfo, true, false );
            }

            @Override
            public void onPullUpToRefresh( PullToRefreshBase<ListView> refreshView )
            {
                // Appends the next page: with records already loaded, isRefresh false makes the
                // start position follow the last loaded record.
                requestDaRenInfo( mParam.cityInfo, false, false );
            }
        } );
    	
    	// Rows are looked up by position only; getItem returns null and getItemId returns 0 for
    	// every row.
    	mAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return (mDaRenInfoList == null) ? 0 : mDaRenInfoList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				TalentListItem talentItem;
				// Reuses convertView only when it is already a TalentListItem; anything else gets
				// a new row.
				if( convertView == null || !(convertView instanceof TalentListItem) )
				{
					talentItem = new TalentListItem( getContext() );
				}
				else
				{
					talentItem = (TalentListItem)convertView;
				}
				
				final DaRenInfo daRenInfo = mDaRenInfoList.get(position);
				// 设置名次
				talentItem.setPosition(position);
				// 设置达人姓名
				talentItem.setTalentName(daRenInfo.nick);
				// 设置歌曲名
				talentItem.setSongName(daRenInfo.songName);
				// 设置地点
				talentItem.setLocation(daRenInfo.location);
				// 设置评分
				if (!EvStringUtil.isEmpty(daRenInfo.score))
				{
					// A score of "95" shows as "95分". Otherwise the text is set to empty, so a
					// reused row keeps no old score.
					talentItem.setScore(daRenInfo.score + "分");
				}
				else
				{
					talentItem.setScore("");
				}
				
				// 设置达人头像
				talentItem.setTalentPicOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A new listener is made on each bind and holds this row's daRenInfo, so a
						// reused row opens the home page of the user it now shows.
						KmeHomePage.KmeHomePageParams param = new KmeHomePage.KmeHomePageParams( getTabIndex() );
						param.customerid = daRenInfo.id;
						getOwnerController().requestCreate( KmeHomePage.class, param );
					}
				});
        		// Draws through mOptions: the stub portrait while loading, memory and disc
        		// caching, and a circular crop.
        		ImageLoader.getInstance().displayImage(daRenInfo.picUrl, talentItem.getTalentImageView(), mOptions);
				return talentItem;
			}
    		
    	};
		
		mTalentListView.setAdapter(mAdapter);
		mTalentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
		    {
		        // ListView positions count header views, so they are subtracted to index the list;
		        // with one header, position 1 maps to index 0.
		        final DaRenInfo daRenInfo = mDaRenInfoList.get( position - mTalentListView.getHeaderViewsCount() );
                
		        // Skips entries that are null; get itself throws for an index out of range.
		        if ( daRenInfo != null )
		        {
		            RecordPlayPage.RecordPlayPageParam param = new RecordPlayPage.RecordPlayPageParam( getTabIndex() );
		            param.recordId = daRenInfo.recordId;
		            getOwnerController().requestCreate( RecordPlayPage.class, param );
		        }
		    }
		});

		
    }

    /**
     * isRefresh asks for the first page and replaces the list on success. showHint shows a loading
     * overlay only for a first-page request; the first resume is the only caller that passes true.
     */
    private void requestDaRenInfo( CityInfo cityInfo, final boolean isRefresh, final boolean showHint )
    {
        // Stopping the previous request first leaves a single request in flight.
        DaRenOperation.getInstance().stop( mDaRenOperationId );
        DaRenOperation.DaRenOperationParam param = new DaRenOperation.DaRenOperationParam();
        if ( cityInfo != null )
        {
            param.cityId = cityInfo.cityId;
        }
        else
        {
            param.cityId = "";
        }
        
        // Start positions are one-based: with 30 records loaded, the next request starts at 31. A
        // refresh or an empty list starts at 1.
        if ( mDaRenInfoList != null && mDaRenInfoList.size() > 0 && !isRefresh )
        {
            // 第二页，下一页 
            param.requestStartPos = mDaRenInfoList.size() + 1;
        }
        else
        {
            // 请求第一页
            param.requestStartPos = 1;
            if ( showHint )
            {
                showProcessingHintView( getContext().getResources().getString( R.string.loading ) );
            }
        }
        
        param.requestNum = REQUEST_NUM_DAREN_INFO;
        // The flag is consumed here, so later requests go back to DAREN_CACHE_TIME.
        param.cacheTime = mGetNewestEnable ? GETNEWEST_CACHE_TIME : DAREN_CACHE_TIME;
        mGetNewestEnable = false;
        
        EvOperation.EvOperationObserver operationObserver = new EvOperation.EvOperationObserver();
        operationObserver.onFinishListener = new EvOperation.EvOperationEventListener()
        {
            @Override
            public void onEvent( EvOperation.EvOperationData operationData )
            {
                // Only the request that asked for the hint hides it.
                if ( showHint && isProcessingHintViewShowing() )
                {
                    hideProcessingHintView();
                }
                
                // A canceled request only ends the refresh animation; the list, the adapter and
                // the visibility stay as they were.
                if ( operationData.result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Canceled )
                {
                    mPullToRefreshListView.onRefreshComplete();
                }
                else
                {
                    DaRenOperation.DaRenOperationResult result = (DaRenOperation.DaRenOperationResult)operationData.result;
                    
                    if ( result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Failed )
                    {
                        // The error toast shows only when rows are already on screen; with an
                        // empty list, the list is just made visible.
                        if ( mDaRenInfoList != null && mDaRenInfoList.size() != 0 )
                        {
                            EvToast.show( getContext(), result.errorMsg );
                        }
                        mPullToRefreshListView.onRefreshComplete();
                        mPullToRefreshListView.setVisibility( View.VISIBLE );
                    }
                    else
                    {
                        // A result type other than Success skips the merge but still notifies the
                        // adapter and shows the list.
                        if ( result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success )
                        {
                            // 清除数据
                            if ( isRefresh )
                            {
                                // Clearing happens only after a success, so a failed refresh keeps
                                // the old rows.
                                mDaRenInfoList.clear();
                            }
                            // 设置模式（上啦，下拉，上拉下拉）
                            mPullToRefreshListView.onRefreshComplete();
                            // A short page means nothing is left to load: 12 results allow only
                            // pull-down, while a full page of 30 allows both directions.
                            if ( result.daRenInfoList.size() < REQUEST_NUM_DAREN_INFO )
                            {
                                mPullToRefreshListView.setMode( PullToRefreshBase.Mode.PULL_FROM_START );
                            }
                            else
                            {
                                mPullToRefreshListView.setMode( PullToRefreshBase.Mode.BOTH );
                            }
                            // 添加新的达人记录
                            mDaRenInfoList.addAll( result.daRenInfoList );
                            
                        }
                        
                        mAdapter.notifyDataSetChanged();
                        mPullToRefreshListView.setVisibility( View.VISIBLE );
                    }
                }
            }
        };
        
        // 请求达人列表
        mDaRenOperationId = DaRenOperation.getInstance().start( param, operationObserver );
     }
}
