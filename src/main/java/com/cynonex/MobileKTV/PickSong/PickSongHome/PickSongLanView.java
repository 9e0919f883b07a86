/*
 * Builds the LAN-mode song-picking panel: a search row with a hidden collection button above a
 * scrolling list of image-button rows. init creates the views, wires the listeners and adds three
 * fixed singer-category rows. onResume decides, from the stored company code and a need-data flag,
 * whether to request the song type list through SongTypeOperation. That request's finish callback
 * stores the picture URL head, replaces mSongTypes and calls onLoadSongType, which appends
 * optional entry rows and then song type rows in pairs. Every button's listener asks the owner
 * page's controller to create a page; ImageCell rows record remote icon URLs in the view's shared
 * mLoadUrls list, which onDestory cancels and recycles.
 */
package com.cynonex.MobileKTV.PickSong.PickSongHome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvSearchView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.MobileKTV.Match.Talent.TalentWebviewPage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.MobileKTV.PickSong.LocalSong.LocalSongPage;
import com.cynonex.MobileKTV.PickSong.Offline.SearchOfflinePage;
import com.cynonex.MobileKTV.PickSong.Offline.SingerListOfflinePage;
import com.cynonex.MobileKTV.PickSong.Offline.SongListPage;
import com.cynonex.MobileKTV.PickSong.Private.PrivateSongPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Operation.SongTypeOperation.SongTypeOperation;
import com.cynonex.common.Operation.SongTypeOperation.SongTypeOperationObserver;
import com.cynonex.common.Operation.SongTypeOperation.SongTypeOperationParam;
import com.cynonex.common.Operation.SongTypeOperation.SongTypeOperationResult;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.data.AppData;
import com.cynonex.common.data.SongTypeInfo;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.ViewImageLoadManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The owner page and its context are held through weak references, and every click handler calls
 * mOwnerPageReference.get() directly, so handlers assume the owner page is still reachable when
 * they run.
 */
public class PickSongLanView extends PickSongView{
	
	private static String TAG = PickSongLanView.class.getSimpleName();
	
	private WeakReference<Context>   mContextReference = null;
	private WeakReference<AppPage>	 mOwnerPageReference = null;
	
	private ScrollView mScrollView = null;
	private LinearLayout mListLayout = null;
	/**
	 * Size constants here are in dp; each use multiplies them by EvUIKit.getScreenDensity() to get
	 * pixels.
	 */
	private static final int SEARCHVIEW_HEIGHT = 40;
	private static final int COLLECT_WIDTH = 60;
	private static final int TYPE_SINGER = 1;
	private static final int TYPE_SONG = 2;
	private static final int TYPE_DARENBANG = 3;
	private EvSearchView mSearchView = null;
	private Button mCollectBtn = null;
	
	private List<String> mLoadUrls = null;
	private String mUrlHead = null;
	/**
	 * Stays true until a request returns at least one song type, so an empty or failed response
	 * makes the next onResume request again.
	 */
	private boolean mNeedToGetDataEnable = true;
	
	private static final int MIDDLE_MARAGIN = 4;
	private static final int Y_MARAGIN = 5;
	private static final int X_MARGIN = 10;
	private static final int NUM_OF_LOCAL_ITEM = 3;
	
	/**
	 * Company code the current list belongs to; checkNeedToGetData compares it with the set-top
	 * box's current code and overwrites it whenever it returns true.
	 */
	private String mCompanyCode = null;
	
	private ArrayList<SongTypeInfo> mSongTypes = null;
    /**
     * Records whether the last onLoadSongType added the Darenbang row, so onResume can rebuild the
     * rows when that support flag changes.
     */
    private boolean mDarenbangEnable = false;

	/**
	 * Guard pairing init and unInit: init runs only while it is true, unInit only while it is
	 * false, so repeated calls of either do nothing.
	 */
	private boolean mInitEnable = true;
	/**
	 * A null owner only logs a warning and leaves every reference and view null, so no other
	 * method may be called on such an instance.
	 */
	public PickSongLanView(AppPage owner) {
		if(owner == null)
		{
			EvLog.w(TAG, "param error!!!");
		}
		else
		{
			mOwnerPageReference = new WeakReference<AppPage>(owner);
			mContextReference = new WeakReference<Context>(owner.getContext());
			init();
		}
	}

	/**
	 * The order matters: setViewListeners needs mSearchView and mCollectBtn from initViews, and
	 * initSingerType needs mListLayout to exist before it adds the three fixed rows.
	 */
	public void init()
	{
		if(mInitEnable)
		{
			mInitEnable = false;
			if(mSongTypes == null)
			{
				mSongTypes = new ArrayList<SongTypeInfo>();
			}
			// mLoadUrls belongs to this instance. onDestory sets it to null, which
			// is why it is recreated here.
			if(mLoadUrls == null)
			{
				mLoadUrls = new ArrayList<String>();
			}
			
			// Forces the next onResume to request the song type list, whatever company code is
			// stored.
			mNeedToGetDataEnable = true;
			initViews();
			setViewListeners();
			initSingerType();
		}
		
	}
	
	/**
	 * Reverses init so that a later init rebuilds everything: onDestory cancels requests and image
	 * loads and sets mLoadUrls to null, then the layout is emptied and the cached types cleared.
	 */
	public void unInit()
	{
		if(mInitEnable == false)
		{
			mInitEnable = true;
			onDestory();
			if(mViewLayout != null)
			{
				mViewLayout.removeAllViews();
			}
			if(mSongTypes != null)
			{
				mSongTypes.clear();
			}
			
			// On this path onDestory has already set mLoadUrls to null, so this branch is skipped.
			if(mLoadUrls != null)
			{
				mLoadUrls.clear();
			}
		}
	}
	
	@Override 
	public void onCreate()
	{
	}
	
	/**
	 * A fresh resume drops the song type rows and forces a new request; otherwise the cached list
	 * is redrawn only when Darenbang support has changed since it was drawn.
	 */
	@Override public void onResume(boolean needToFresh)
	{
		super.onResume(needToFresh);
		StatisticLog.onPageStart("点歌->点歌(局域网)");
		// Clears any search text left over from the previous visit.
		mSearchView.setSearchText("");
		if(needToFresh)
		{
			removeOnlineData();
			mNeedToGetDataEnable = true;
		}
		// checkNeedToGetData also updates mCompanyCode, so it runs once per resume and before the
		// Darenbang check.
		if(checkNeedToGetData())
		{
			EvLog.w(TAG, "to get list ");
			requestSongTypeList();
		}
		else if(checkNeedToRefreshSongType())
		{
			removeOnlineData();
			onLoadSongType(mSongTypes);
		}
	}
	
	/**
	 * Hides the keyboard and stops song type requests registered with this view as owner; the
	 * page-end statistic is logged only when the base class marks the page as resumed, matching
	 * the onPageStart in onResume.
	 */
	@Override public void onPause()
	{
		if(mSearchView != null)
		{
			mSearchView.hideSoftKeyBoard();
		}
		
		cancelAllOperation();
		if(mIsResume)
		{
			StatisticLog.onPageEnd("点歌->点歌(局域网)");
		}
		
		super.onPause();
	}
	
	@Override 
	public void onDestory()
	{
		cancelAllOperation();
		
		// Every image URL this view started is cancelled and its bitmap recycled before the
		// list is dropped.
		if(mLoadUrls != null)
		{
			// Each recorded URL is cancelled one by one, then the whole list is handed to
			// recycleBitmap at once.
			for(int i = 0; i < mLoadUrls.size(); i ++){
				EvImageLoader.getInstance().CancelImageLoad(mLoadUrls.get(i));
			}
			EvImageLoader.getInstance().recycleBitmap(mLoadUrls);
			mLoadUrls.clear();
			mLoadUrls = null;
		}
		
	}
	
	/**
	 * mViewLayout comes from the base class and is reused when present; after unInit it has no
	 * children. The scroll view and list are recreated on every init and added below a 6dp spacer,
	 * the search row and a 3dp spacer, taking the remaining height through weight 1.
	 */
	private void initViews() {
		if (mViewLayout == null) {
			mViewLayout = new LinearLayout(mContextReference.get());
			mViewLayout.setOrientation(LinearLayout.VERTICAL);
			mViewLayout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
		}
		mScrollView = new ScrollView(mContextReference.get());
		mListLayout = new LinearLayout(mContextReference.get());
		mListLayout.setClipChildren(false);
		mListLayout.setOrientation(LinearLayout.VERTICAL);
		
		mScrollView.addView(mListLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		mViewLayout.addView(new TextView(mContextReference.get()),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (6 * EvUIKit.getScreenDensity())));
		
		mViewLayout.addView(initSearchViewAndCollectView(),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		
		mViewLayout.addView(new TextView(mContextReference.get()),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (3 * EvUIKit.getScreenDensity())));
		
		mViewLayout.addView(mScrollView,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}
	
	/**
	 * The search view's wrapper has weight 1 so it fills the width the collection button leaves;
	 * the button has a 60dp minimum width and a 2dp top margin and starts hidden.
	 */
	private View initSearchViewAndCollectView() {
		LinearLayout layout = new LinearLayout(mContextReference.get());
		
		LinearLayout tmpLayout = new LinearLayout(mContextReference.get());
		layout.setPadding(0, (int) (MIDDLE_MARAGIN * EvUIKit.getScreenDensity()),
				(int) (8 * EvUIKit.getScreenDensity()), (int) (MIDDLE_MARAGIN * EvUIKit.getScreenDensity()));
		
		mSearchView = new EvSearchView(mContextReference.get());
		tmpLayout.addView(mSearchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				(int) (SEARCHVIEW_HEIGHT * EvUIKit.getScreenDensity()), 1));
		layout.addView(tmpLayout,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,1));
		((LinearLayout.LayoutParams)tmpLayout.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		LinearLayout tmpLayout1 = new LinearLayout(mContextReference.get());
		mCollectBtn = new Button(mContextReference.get());
		mCollectBtn.setBackgroundResource(R.drawable.btn_collect);
		mCollectBtn.setMinWidth((int)(EvUIKit.getScreenDensity() * COLLECT_WIDTH));
		tmpLayout1.addView(mCollectBtn);
		// The cast works because addView at the previous line gave the button default LinearLayout
		// parameters.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mCollectBtn.getLayoutParams();
		params.topMargin = (int)(EvUIKit.getScreenDensity() * 2);
		mCollectBtn.setVisibility(View.GONE);
		layout.addView(tmpLayout1);
		
		return layout;
	}
	
	/**
	 * The search button opens SearchOfflinePage with the current text and search type; the
	 * collection button first makes sure a user is logged in.
	 */
	private void setViewListeners() {
		mSearchView.setOnClickSearchBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOwnerPageReference.get().getOwnerController().requestCreate(SearchOfflinePage.class, 
						new SearchOfflinePage.SearchOfflinePageParam(mOwnerPageReference.get().getTabIndex(), mSearchView.getSearchText(), mSearchView.getSearchType(), true));
			}
		});
		
		mCollectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When not logged in, the login page is opened with a callback that continues to
				// the collection only on a successful result; a null or failed result does
				// nothing.
				if(!EvAppState.getInstance().getCustomerState().isLogin())
				{
					UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(mOwnerPageReference.get().getTabIndex());
					param.onLoginResultListener = new UserLoginPage.OnLoginResultListener()
					{
						public void onLoginResult (UserLoginPage.OnLoginResultListener.LoginResult loginResult)
						{
							if(loginResult == null || !loginResult.isLoginSuccess)
							{
								return;
							}
							else
							{
								jumpToCollectionPage();
							}
						}
					};						
					mOwnerPageReference.get().getOwnerController().requestCreate(UserLoginPage.class, param);
				}
				else
				{
					jumpToCollectionPage();
				}
			}
		});
	}
	
	/**
	 * Opens PrivateSongPage as the user's collection: collection type "0", adding songs disabled,
	 * bottom bar shown.
	 */
	private void jumpToCollectionPage()
	{
		CommonSongPage.CommonSongPageParam param = new CommonSongPage.CommonSongPageParam(mOwnerPageReference.get().getTabIndex());
		param.collectionTypeID = "0";
		param.addSongEnable = false;
		param.withBottom = true;
		param.title = "我的收藏";
		mOwnerPageReference.get().getOwnerController().requestCreate(PrivateSongPage.class, param);
	}
	
	/**
	 * Requests the song type list for the current company code; the callback below runs when
	 * SongTypeOperation finishes.
	 */
	private void requestSongTypeList(){
		
		AppData.RequestSongTypeParam param = new AppData.RequestSongTypeParam();
		param.companyCode = EvAppState.getInstance().getStbState()
				.getCompanyCode();
		param.startPos = 0;
		param.requestNum = -1;

		SongTypeOperationParam params = new SongTypeOperationParam();
		params.mRequestParam = param;

		SongTypeOperationObserver observer = new SongTypeOperationObserver();
		observer.setOwner(this);

		observer.onFinishListener = new EvOperation.EvOperationEventListener() {

			@Override
			public void onEvent(EvOperation.EvOperationData operationData) {
				// A failed result only logs, leaving the rows and mNeedToGetDataEnable as they
				// were, so the next resume tries again.
				if(operationData.result.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success){
					EvLog.w(TAG, "GET SONG TYPE RESULT FAIL!!!");
					return;
				}
				SongTypeOperationResult res = (SongTypeOperationResult)operationData.result;
				if(res.mSongTypeInfos == null){
					EvLog.w(TAG, "GET SONG TYPE RESULT FAIL!!!");
				}else{
					if(res.mSongTypeInfos == null){
						EvLog.w(TAG, "mSongTypeInfos null !!!");
					}else{
						
						EvLog.i(TAG, "count=" + res.mSongTypeInfos.size());
						// An empty list is still drawn, but the flag stays true so the next resume
						// requests again.
						if (res.mSongTypeInfos.size() > 0)
						{
							mNeedToGetDataEnable = false;
						}
						
						// Rows are replaced, not appended: old song type rows go first, then the
						// new list is drawn.
						removeOnlineData();
						mUrlHead = res.mPicUrlHead;
						
						// The copy in mSongTypes is the cache onResume redraws when only Darenbang
						// support changes.
						mSongTypes.clear();
						for(int j = 0 ; j < res.mSongTypeInfos.size(); j ++){
							mSongTypes.add(res.mSongTypeInfos.get(j));
						}
						onLoadSongType(mSongTypes);
					}
				}
				
			}

		};
		SongTypeOperation.getInstance().start(params, observer);
	}
	
	/**
	 * With the need flag set it always returns true and records the current code. Otherwise it
	 * compares stored and current codes: null to null or an equal pair returns false; null to a
	 * value, a value to null, or two different values return true and store the new code. Example:
	 * stored "A", current "B" returns true and mCompanyCode becomes "B".
	 */
	private boolean checkNeedToGetData()
	{
		String newCompanyCode = EvAppState.getInstance().getStbState().getCompanyCode();
		boolean needToGetData = true;

		if (mNeedToGetDataEnable)
		{
			mCompanyCode = newCompanyCode; 
		}
		else
		{
			EvLog.w(TAG, "old="+mCompanyCode+",new="+newCompanyCode);

			if (mCompanyCode == null)
			{
				if (newCompanyCode != null)
				{
					needToGetData = true;
					mCompanyCode = newCompanyCode;
					EvLog.w(TAG, "return true");
					return needToGetData;
				}
				else
				{
					needToGetData = false;
					EvLog.w(TAG, "return false");
				}
			}
			else 
			{
				if (newCompanyCode == null)
				{
					needToGetData = true;
					mCompanyCode = newCompanyCode;
					EvLog.w(TAG, "return true");
					return needToGetData;
				}
				else
				{
					if (newCompanyCode.equals(mCompanyCode))
					{
						needToGetData = false;
						EvLog.w(TAG, "return false");
					}
					else
					{
						needToGetData = true;
						mCompanyCode = newCompanyCode;
						EvLog.w(TAG, "return true");
						return needToGetData;
					}
				}
			}
		}
		
		return needToGetData;
	}
	
	// Keeps the three singer type rows and removes the song type rows below them.
	private void removeOnlineData()
	{	
		// The count is re-read after each removal; with five rows it removes index 4, then 3, and
		// stops at 3. This relies on initSingerType having added exactly three rows first.
		for(int size = mListLayout.getChildCount() ; size > 3; size = mListLayout.getChildCount() )
		{
			mListLayout.removeViewAt(size -1);
		}
	}
	
	/**
	 * True only for the flag "20" on a set-top box that is not offline; null or empty flags give
	 * false.
	 */
	private boolean checkStbPFEnable(String flag){

		if(flag == null || flag.length() == 0 ){
			return false;
		}else{
			if( EvAppState.getInstance().getStbState().isOfflineStb() == false
					&& flag.equals("20")){
				
				return true;
			}else{
				return false;
			}
		}
	}
	
	
	private boolean isDarenbangSupported()
	{
	    return EvAppState.getInstance().getStbState().isDarenbangSupported();
	}
	
	private boolean isLocalMp3Supported()
	{
	    return EvAppState.getInstance().getStbState().isFullDBMp3Supported();
	}
	
	/**
	 * True when the current Darenbang support differs from what the last onLoadSongType drew.
	 */
	private boolean checkNeedToRefreshSongType()
	{
	    if (mDarenbangEnable == isDarenbangSupported())
	    {
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Appends, in order, an optional single Darenbang row, an optional local MP3 row and then the
	 * song types two per row, below the fixed singer rows.
	 */
	private void onLoadSongType(ArrayList<SongTypeInfo> list){

	    int size = list.size();
	    
	    if (isDarenbangSupported())
	    {
	        mDarenbangEnable = true;
	        
	        ImageCell cell_darenbang = new ImageCell(mContextReference.get());
	        cell_darenbang.setPreCount(1);
	        cell_darenbang.setLeftImage(R.drawable.picksong_darenbang, "达人榜");
	        cell_darenbang.setOnClickLeftItemListener(getOnClickListener(null, "达人榜", TYPE_DARENBANG, false, null));
	        addImageCell(cell_darenbang);
	    }
	    else
	    {
	        mDarenbangEnable = false;
	    }
	    
	    if(isLocalMp3Supported())
	    {
	        ImageCell cell_localmp3 = new ImageCell(mContextReference.get());
	        cell_localmp3.setPreCount(1);
	        
	        int resId = R.drawable.picksong_localmp3_entry;
	        cell_localmp3.setLeftImage(resId, "");
	        cell_localmp3.setOnClickLeftItemListener(new View.OnClickListener()
	        {

                @Override
                public void onClick (View v)
                {
                    LocalSongPage.LocalSongPageParam localSongPageParam = new LocalSongPage.LocalSongPageParam(mOwnerPageReference
                            .get().getTabIndex());
                    mOwnerPageReference.get().getOwnerController()
                    .requestCreate(LocalSongPage.class, localSongPageParam);
                }
	            
	        });
	        addImageCell(cell_localmp3);
	    }
	    
		// i moves by two per pass; with five types the rows hold (0,1), (2,3) and (4), and the
		// last row gets a pre-count of 1.
		int loop = size;
		for(int i = 0 ; i < loop; ){
			ImageCell cell = new ImageCell(mContextReference.get() );
			// Every song type cell shares the view's URL list, so loads it starts can be cancelled
			// in onDestory.
			cell.mLoadUrls = mLoadUrls;
			if(i + 1  < loop){
				cell.setPreCount(2);
			}else{
				cell.setPreCount(1);
			}
			String id = list.get(i).typeId;
			String name = list.get(i).typeName;
			String searchEnableString = list.get(i).searchFlag;
			// A missing search flag counts as "1"; only the flag "0" passes true as bSearchEnable.
			if(searchEnableString == null || searchEnableString.length() == 0){
				searchEnableString = "1";
			}
			cell.setLeftImage(id, getPicUrl(id), name);
			cell.setOnClickLeftItemListener(getOnClickListener(id, name, TYPE_SONG, searchEnableString.equals("0"), list.get(i).typeCode));
			i ++;
			if(i < loop){
				id = list.get(i).typeId;
				name = list.get(i).typeName;
				searchEnableString = list.get(i).searchFlag;
				if(searchEnableString == null || searchEnableString.length() == 0){
					searchEnableString = "1";
				}
				cell.setRightImage(id,getPicUrl(id), name);
				cell.setOnClickRightItemListener(getOnClickListener(id, name, TYPE_SONG, searchEnableString.equals("0"), list.get(i).typeCode));
			}
			i ++;
			addImageCell(cell);
		}
	}

	/**
	 * Returns null until a response has set mUrlHead; a head "h" and id "7" give "h?id=7".
	 */
	private String getPicUrl(String id){
		if(mUrlHead == null)
			return null;
		return String.format("%s?id=%s", mUrlHead, id);
	}	
	
	/**
	 * Adds three rows of singer categories with ids "1" to "5" and fixed drawables; these are the
	 * three rows removeOnlineData keeps.
	 */
	private void initSingerType(){
		ImageCell cell = new ImageCell(mContextReference.get());
		cell.setPreCount(2);
		cell.setLeftImage(R.drawable.singer_type_male, "华语男星");
		cell.setOnClickLeftItemListener(getOnClickListener("1", "华语男星", TYPE_SINGER, false, null));
		cell.setRightImage(R.drawable.singer_type_female, "华语女星");
		cell.setOnClickRightItemListener(getOnClickListener("2", "华语女星", TYPE_SINGER, false, null));
		addImageCell(cell);
		
		ImageCell cell1 = new ImageCell(mContextReference.get());
		cell1.setPreCount(2);
		cell1.setLeftImage(R.drawable.singer_type_chinese_group, "华语组合");
		cell1.setOnClickLeftItemListener(getOnClickListener("3", "华语组合", TYPE_SINGER, false, null));
		cell1.setRightImage(R.drawable.singer_type_foreign, "外国歌星");
		cell1.setOnClickRightItemListener(getOnClickListener("4", "外国歌星", TYPE_SINGER, false, null));
		addImageCell(cell1);
		
		ImageCell cell2 = new ImageCell(mContextReference.get());
		cell2.setPreCount(1);
		cell2.setLeftImage(R.drawable.singer_type_all, "所有歌星");
		cell2.setOnClickLeftItemListener(getOnClickListener("5", "所有歌星", TYPE_SINGER, false, null));
		addImageCell(cell2);
		
		
		
	}
	
	/**
	 * Side margins are set after addView because only then does the cell have LinearLayout
	 * parameters; at density 2 each margin is 20px.
	 */
	private void addImageCell(ImageCell cell){
		if(mListLayout == null){
			EvLog.w(TAG, "m_listLayout is null!!!");
			return;
		}
		if(cell == null){
			EvLog.w(TAG, "cell is null!!!");
			return;
		}
		mListLayout.addView(cell, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)cell.getLayoutParams();
		
		params.leftMargin = (int) (EvUIKit.getScreenDensity() * X_MARGIN);
		params.rightMargin = (int) (EvUIKit.getScreenDensity() * X_MARGIN);
		
	}
	
	/**
	 * The pingfen flag is worked out once, when the listener is built, from typeCode; the returned
	 * listener chooses the target page by type.
	 */
	private View.OnClickListener getOnClickListener(final String id, final String title, final int type, final boolean bSearchEnable, final String typeCode){
		final boolean pingfenEnable = checkStbPFEnable(typeCode);
		final boolean pingfenEnable_fianl = pingfenEnable;

		View.OnClickListener listener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				switch (type)
				{
				// Singer categories open SingerListOfflinePage with the category title and id.
				case TYPE_SINGER:
					EvPageControllerBase ownerController = mOwnerPageReference.get()
							.getOwnerController();
					int tabIndex = mOwnerPageReference.get().getTabIndex();
					ownerController.requestCreate(
							SingerListOfflinePage.class, new SingerListOfflinePage.SingerPageParam(
									tabIndex, title, id, true));
					break;
				case TYPE_SONG:
					// A song type with type code "21" opens the same TalentWebviewPage as the
					// Darenbang row; all other codes open SongListPage with the type id, title,
					// search and pingfen flags.
					if (typeCode != null && typeCode.length() > 0 && typeCode.equals("21"))
					{
						int tabId = mOwnerPageReference.get().getTabIndex();
						TalentWebviewPage.TalentWebviewPageParam param = new TalentWebviewPage.TalentWebviewPageParam(tabId);
						param.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
						param.customId = null;
						mOwnerPageReference.get().getOwnerController()
								.requestCreate(TalentWebviewPage.class, param);
					}
					else
					{
						SongListPage.EvRequestPageParam param = SongListPage.EvRequestPageParam.requestSongPageWithType(mOwnerPageReference
								.get().getTabIndex(), id, title, bSearchEnable, true, pingfenEnable_fianl);
						param.typeCode = typeCode;
						mOwnerPageReference.get().getOwnerController()
								.requestCreate(SongListPage.class, param);
					}
					break;
				case TYPE_DARENBANG:
				    int tabIndex1 = mOwnerPageReference.get().getTabIndex();
				    
				    TalentWebviewPage.TalentWebviewPageParam param = new TalentWebviewPage.TalentWebviewPageParam(tabIndex1);
				    param.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
				    param.customId = null;
				    mOwnerPageReference.get().getOwnerController().requestCreate(TalentWebviewPage.class, param);
				    break;
				}
			}
		};

		return listener;
	}
	
	/**
	 * Stops every SongTypeOperation request registered with this view as owner.
	 */
	private void cancelAllOperation(){
		SongTypeOperation.getInstance().stop(this);
	}
	
	/**
	 * Static, so one row height is shared by every cell of every instance once set, either from
	 * the default picture's aspect ratio or from the first loaded button.
	 */
	private static int mCellHeight = 0; 
	/**
	 * A horizontal row of up to two buttons; _count counts the filled slots and _preCount is the
	 * number of items the row expects, used for width.
	 */
	private static class ImageCell extends LinearLayout{
		private Button leftView = null;
		private Button rightView = null;
		private int _count = 0;
		private int _preCount = 0;
		private static final int default_resId = R.drawable.default_song_type_pic;
		private Context mContext = null;
		private List<String> mLoadUrls = null;
		
		/**
		 * mContext is set before init because getReadHeight decodes the default picture through
		 * it.
		 */
		public ImageCell(Context context){
			super(context);
			mContext = context;
			init(context);
		}
		
		// Reports only the filled image slots.
		@Override 
		public int getChildCount(){
			return _count;
		}
		
		/**
		 * Must be called before any set*Image call, because widths are computed from it when a
		 * button is added.
		 */
		public void setPreCount(int num){
			_preCount = num;
		}
		
		/**
		 * A negative resId shows the default picture with the name as text; otherwise the drawable
		 * is shown without text, at the width from getRealWidth with weight 1.
		 */
		public void setLeftImage(int resId, String name)
		{
			if (leftView == null)
			{
				EvLog.w("ImageCell", "leftview is null!!!");
				return;
			}
			addLeftView();
			if (resId < 0)
			{
				leftView.setBackgroundResource(default_resId);
				leftView.setText(name);
			}
			else
			{
				leftView.setBackgroundResource(resId);
				leftView.setText(null);
			}
		}
		
		/**
		 * Shows the default picture and the name at half width until the icon loader replaces
		 * them; no reference view is passed for the left button.
		 */
		public void setLeftImage(String typeId, String url, String name){
			if(leftView == null){
				EvLog.w("ImageCell", "leftview is null!!!");
				return;
			}
			addLeftViewWithHalfWidth();
			leftView.setBackgroundResource(R.drawable.default_song_type_pic);
			leftView.setText(name);
			
			ViewImageLoadManager.getInstance().setViewWithSongTypeIcon(typeId, url, getSetViewImageListener(leftView, null));

		}

		public void setOnClickLeftItemListener(OnClickListener listener){
			if(leftView == null){
				EvLog.w("ImageCell", "leftview is null!!!");
				return;
			}
			leftView.setOnClickListener(listener);
		}
		
		public void setRightImage(int resId, String name) {
			if (rightView == null) {
				EvLog.w("ImageCell", "rightView is null!!!");
				return;
			}
			addRightView();
			if (resId < 0)
			{
				rightView.setBackgroundResource(default_resId);
				rightView.setText(name);
			}
			else
			{
				rightView.setBackgroundResource(resId);
				rightView.setText(null);
			}
		}

		/**
		 * Passes leftView as reference so the left button's height can be matched when the right
		 * icon loads first.
		 */
		public void setRightImage(String typeId,String url,String name){
			if(rightView == null){
				EvLog.w("ImageCell", "rightView is null!!!");
				return;
			}
			addRightViewWithHalfWidth();
			rightView.setBackgroundResource(R.drawable.default_song_type_pic);
			rightView.setText(name);
			
			ViewImageLoadManager.getInstance().setViewWithSongTypeIcon(typeId, url, getSetViewImageListener(rightView, leftView));

		}

		public void setOnClickRightItemListener(OnClickListener listener){
			if(rightView == null){
				EvLog.w("ImageCell", "rightView is null!!!");
				return;
			}
			rightView.setOnClickListener(listener);
		}
		
		/**
		 * Both buttons are created here, so the null checks in the setters only matter if this did
		 * not run; getReadHeight is called early to fill the shared height.
		 */
		private void init(Context context){
			this.setClipChildren(false);
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setBackgroundResource(0);
			leftView = new Button(context);
			rightView = new Button(context);
			_count = 0;
			getReadHeight();
		}
		
		private void addLeftView(){
			_count ++;
			this.addView(leftView, new LinearLayout.LayoutParams(getRealWidth(), getReadHeight()));
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)leftView.getLayoutParams();
			params.topMargin =(int) (EvUIKit.getScreenDensity() * Y_MARAGIN);
			params.bottomMargin = (int) (EvUIKit.getScreenDensity() * Y_MARAGIN);
			params.weight = 1;
		}
		
		private void addLeftViewWithHalfWidth(){
			_count ++;
			this.addView(leftView, new LinearLayout.LayoutParams(getHalfWidth(), getReadHeight()));
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)leftView.getLayoutParams();
			params.topMargin =(int) (EvUIKit.getScreenDensity() * Y_MARAGIN);
			params.bottomMargin = (int) (EvUIKit.getScreenDensity() * Y_MARAGIN);
		}
		
		/**
		 * Reads leftView's parameters, so a left button must already be added; the middle gap is
		 * split into a right margin on the left button and a left margin on the right one.
		 */
		private void addRightView(){
			_count ++;
			final int marginWidth = MIDDLE_MARAGIN;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)leftView.getLayoutParams();
			params.rightMargin = (int) (EvUIKit.getScreenDensity() * marginWidth);
			
			this.addView(rightView, new LinearLayout.LayoutParams(getRealWidth(), getReadHeight()));
	
			params = (LinearLayout.LayoutParams)rightView.getLayoutParams();
			params.leftMargin = (int) (EvUIKit.getScreenDensity() * marginWidth);
			params.topMargin = (int) (EvUIKit.getScreenDensity() * Y_MARAGIN);
			params.bottomMargin = (int) (EvUIKit.getScreenDensity() * Y_MARAGIN);
			params.weight = 1;
		}
		
		private void addRightViewWithHalfWidth(){
			_count ++;
			final int marginWidth = MIDDLE_MARAGIN;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)leftView.getLayoutParams();
			params.rightMargin = (int) (EvUIKit.getScreenDensity() * marginWidth);
			
			this.addView(rightView, new LinearLayout.LayoutParams(getHalfWidth(), getReadHeight()));
	
			params = (LinearLayout.LayoutParams)rightView.getLayoutParams();
			params.leftMargin = (int) (EvUIKit.getScreenDensity() * marginWidth);
			params.topMargin = (int) (EvUIKit.getScreenDensity() * Y_MARAGIN);
			params.bottomMargin = (int) (EvUIKit.getScreenDensity() * Y_MARAGIN);
			params.weight = 1;
		}
		
		/**
		 * Screen width minus both side margins, minus two middle margins when more than one item,
		 * divided by the pre-count; at 1080px and density 3 with two items, (1080 - 60 - 24) / 2 =
		 * 498.
		 */
		private int getRealWidth(){
            if (_preCount < 1) return 0;
			int realWidth = getScreenWidth() - ((int) (EvUIKit.getScreenDensity() * X_MARGIN)) * 2;
			if(_preCount > 1){
				realWidth -= ((int) (EvUIKit.getScreenDensity() * MIDDLE_MARAGIN)) * 2;
			}
			return  realWidth / _preCount;
		}
		
		/**
		 * Scales a half-row width by the default picture's aspect ratio: at 1080px and density 3
		 * the width is (1080 - 84) / 2 = 498, so a 200x100 picture gives 249. On a failed decode
		 * or a non-positive width it returns WRAP_CONTENT without caching, so a later call tries
		 * again.
		 */
		private int getReadHeight(){
	          if (mCellHeight > 0) return mCellHeight;
	          int width = (getScreenWidth()- ((int) (EvUIKit.getScreenDensity() * (X_MARGIN + MIDDLE_MARAGIN)) * 2)) / 2;
	       	  Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_song_type_pic);
	       	 
	       	  if(bitmap == null || width <= 0)
	       		  return LayoutParams.WRAP_CONTENT;
	       	  
	       	  int pw = bitmap.getWidth();
	       	  int ph = bitmap.getHeight();
	       	  mCellHeight = width * ph / pw;
	       	  return mCellHeight;
		}

		/**
		 * Half the screen minus one side and one middle margin; at 1080px and density 3 that is
		 * 540 - 42 = 498, the same width getReadHeight uses.
		 */
		private int getHalfWidth(){
	        if (_preCount < 1) return 0;
			return getScreenWidth() / 2 - (int) (EvUIKit.getScreenDensity() * (X_MARGIN + MIDDLE_MARAGIN));
		}
		
		/**
		 * Returns 0 when the bounds are null, which makes every computed width zero or negative.
		 */
		private int getScreenWidth()
		{
	        Rect rect = EvUIKit.getScreenBounds();
	        if (rect != null)
	        {
	            return rect.right - rect.left;   
	        }
	        return 0;
		}
		
		/**
		 * The listener the image manager calls back with either a URL to load or a local file path
		 * for the given button.
		 */
		private ViewImageLoadManager.ISetViewImageListener getSetViewImageListener(final View view, final View referenceView) {
			
			ViewImageLoadManager.ISetViewImageListener listener = new ViewImageLoadManager.ISetViewImageListener() {
			    @Override
			    public void setUrlImage(String url) {
			        ImageLoadParam imageLoadParam = new ImageLoadParam();
			        imageLoadParam.url = url;
			        imageLoadParam.resId = R.drawable.default_song_type_pic;
			        imageLoadParam.listener = new IOnImageLoadListener() {
			            
			            @Override
			            public void onLoad(ImageLoadResult result) {
			                if (result == null)
			                {
			                    return;
			                }
			                // On failure the loader's default resource is shown and the height is
			                // left alone.
			                if (result.status != ImageLoadStatus.ImageLoadStatus_Success) {
			                    ((Button)view).setBackgroundResource(result.defaultResId);
			                    return;
			                }
			                Button btn = (Button)view;

			                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btn.getLayoutParams();
			                // The first success with no shared height takes the button's current
			                // height and applies it to the reference button as well; later ones
			                // reuse the stored height.
			                if (mCellHeight <= 0) 
			                {
			                    mCellHeight = btn.getHeight();
			                    params.height = mCellHeight;
			                    
			                    if (referenceView != null)
			                    {
			                        params = (LinearLayout.LayoutParams)referenceView.getLayoutParams();
			                        if (params.height != mCellHeight)
			                        {
			                            params.height = mCellHeight;
			                        }
			                    }
			                } 
			                else 
			                {
			                    params.height = mCellHeight;
			                }
			                
			                btn.setBackgroundDrawable(new BitmapDrawable(result.bitmap));
			                btn.setText(null);
			            }
			        }; 
			        
			        // Loads run without rounding, resizing or the cache, with soft references on.
			        imageLoadParam.mRoundEnable = false;
                    imageLoadParam.mResizeEnable = false;
                    imageLoadParam.mUsingCacheEnable = false;
                    imageLoadParam.mUsingSoftRef = true;
			        
			        // A null or empty URL is still passed to DisplayImage but is not recorded.
			        if (url != null && url.length() > 0)
			        {
			            // The URL is recorded once so that onDestory can cancel and recycle it.
			            // This relies on the cell's mLoadUrls being the view's list, which init
			            // creates and onLoadSongType passes to the cell.
			            if (!mLoadUrls.contains(url))
			            {
			                mLoadUrls.add(url);
			            }
			        }
			        
			        EvImageLoader.getInstance().DisplayImage(imageLoadParam);
			    }

			    @Override
			    public void setLocalFile(String path) {
			    	if (path == null || path.length() == 0)
			        {
			            return;
			        }

			        File f = new File(path);
			        if (!f.exists())
			        {
			            return;
			        }
			        Bitmap bitmap = BitmapFactory.decodeFile(path);
			        Button btn = (Button)view;
			        btn.setBackgroundDrawable(new BitmapDrawable(bitmap));
			    }
			};
			return listener;
		}
	}


}
