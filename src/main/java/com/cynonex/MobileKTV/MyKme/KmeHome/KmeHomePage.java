/*
 * Drives a member's personal home page: a header with profile counts, friend and report actions,
 * portrait upload, and a pull-to-refresh list of that member's activity entries. On the first
 * resume the page asks the shared data proxy for member info (message D818) and starts an
 * operation for the activity list; replies come back through DataListener and
 * mOnGetPersonalEventsListener, which fill mMemberInfoData, mDynamicDatas and mIdList and then
 * refresh the header views and mDynamicAdapter. The data listener is attached in onResume and
 * removed in onPause, so replies are only handled while the page is resumed. Header clicks are
 * ignored until member info has loaded once. On exit, mMemberPageModifyResultData reports any
 * changes to the page that opened this one.
 */
package com.cynonex.MobileKTV.MyKme.KmeHome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.Detail.CommonTaskPage;
import com.cynonex.MobileKTV.MyKme.Detail.MedalPage;
import com.cynonex.MobileKTV.MyKme.Detail.MemberDetailData;
import com.cynonex.MobileKTV.MyKme.Detail.MemberDetailShowPage;
import com.cynonex.MobileKTV.MyKme.Detail.MemberDetailUtil;
import com.cynonex.MobileKTV.MyKme.Detail.MyExperiencePage;
import com.cynonex.MobileKTV.MyKme.Detail.MyPointsWebPage;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicCell;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicOperation;
import com.cynonex.MobileKTV.MyKme.Dynamic.MemberActivityListPage;
import com.cynonex.MobileKTV.MyKme.Dynamic.MemberDynamicOperation;
import com.cynonex.MobileKTV.MyKme.Dynamic.MemberDynamicUtil;
import com.cynonex.MobileKTV.MyKme.ImageShow.LargeImageDialog;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.MyKme.MyFriend.FriendValidPage;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Record.RecordListPage;
import com.cynonex.MobileKTV.Stb.Interaction.InteractionUtil;
import com.cynonex.MobileKTV.view.CustomMenuView;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.ImagePicker.ImagePickerActivity;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.HttpUpload.HttpUploadManager;
import com.cynonex.common.Load.ImageLoad.EvImageBitmapConverter;
import com.cynonex.common.Operation.UserInfoOperation.FriendOperOperation;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.display.CircleBitmapDisplayer;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvTimeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Whether the page is the viewer's own page or someone else's is decided by comparing the page's
 * customerid with the logged-in customer id, and most branches below depend on that check.
 */
public class KmeHomePage extends AppPage {
    /**
     * Cleared on the first onResume so the initial member-info and list requests run once per page
     * instance, not on every return to the page.
     */
    private boolean mIsFirstIn = true;
    /**
     * Page size for activity list requests; a reply with fewer entries than this is taken to mean
     * the list has no further pages.
     */
    protected static final int DEFAULT_REQUEST_NUM = 20;
    protected Context mContext = null;
    protected KmeHomePageParams mPageParams = null;
    protected TextView mUserNickNameView = null;
    protected TextView mGoldCoinNum = null;
    protected TextView mRecordNum = null;
    private TextView mAddFriendView = null;
    protected EvImageView mMemberPortraitView = null;
    private LinearLayout mRecordBtn =null;
    protected ImageView mMemberGenderView = null;
    private LargeImageDialog mLargeImageDialog = null;
    private PullToRefreshListView mPullListView = null;
    private ImageView mMemberBgView = null;
    private ViewGroup mMedalBtn = null;
    protected TextView mMedalNum = null;
    /**
     * Set after the first successful D818 reply; until then mOnClickViewListener drops every
     * click, because handlers read mMemberInfoData fields that are still unset.
     */
    private boolean mRequestMemberInfoSuccessed = false;
    private MemberDetailData mMemberInfoData = null;
    /**
     * The friend flag from the first successful member-info reply; it is never overwritten
     * afterwards, so onFinishPage can tell whether the flag changed while the page was open.
     */
    private String mOriginIsFriend;
    private IOnEventListener mOnPageFinishListener = null;
    /**
     * Kept so onDestroy can cancel a portrait upload to the set-top box that may still be running.
     */
    private InteractionUtil.UploadPictureTask mUploadPictureToStbTask = null;
    /**
     * Round copy of the latest uploaded portrait; onDestroy recycles it, so it must not be shared
     * with views that outlive the page.
     */
    private Bitmap mUserIconBitmap = null;
    private boolean mGetDynamicDataFromNewwork = false;
    private View mListHeader;
    private ViewGroup mHeaderContainer;
    private View mEmptyView;
    /**
     * Loaded activity entries in display order; this is the adapter's backing list, and its size
     * also sets the start position of the next page request.
     */
    private List<MemberDynamicUtil.MemberDynamicData> mDynamicDatas = new ArrayList<MemberDynamicUtil.MemberDynamicData>();
    /**
     * Ids of the entries added to mDynamicDatas, checked by isExist so an entry returned by two
     * overlapping pages is shown once.
     */
    private List<String> mIdList = new ArrayList<String>();
    /**
     * Accumulates what changed on this page (friend flag, profile, portrait, list entries) and is
     * handed to the opener's listener in onFinishPage.
     */
    MyKmeUtil.MemberPageModifyResultData mMemberPageModifyResultData = new MyKmeUtil.MemberPageModifyResultData();
    private static final String DYNAMIC_TYPE_PERSONAL_DYNAMIC = "1";//动态type:本人的动态
    /**
     * 60 * 60 * 24 * 7 = 604,800, the same value passed as the cache duration in
     * requestMemberInfo(true).
     */
    private static final long CACHE_DURATINO = 60 * 60 * 24 * 7;
    private static final String TAG = KmeHomePage.class.getSimpleName();
    private DisplayImageOptions mEventImageDisplayImageOptions;
    private DisplayImageOptions mPortraitDisplayImageOptions;
    private View mPersonalInfoBtn;
    private CustomMenuView mMenuView;
    private View mActivityBtn;
    private TextView mActivityNum;
    /**
     * Page params must be read before the views are built, because initTopView and
     * initUserInfoLayout call isMyOwnHomePage, which reads mPageParams.customerid.
     */
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        // Params of another type give a fresh KmeHomePageParams whose customerid stays null, so
        // checkParam fails and member info is never requested.
        if (param instanceof KmeHomePageParams) {
            mPageParams = (KmeHomePageParams) param;
            mOnPageFinishListener = mPageParams.onFinishListener;
        } else {
            mPageParams = new KmeHomePageParams(getTabIndex());
        }
        // mContext must be set before initTopView, which loads the menu icon through mContext.
        mContext = this.getContext();
        mMemberInfoData = new MemberDetailData();
        initTopView();
        initView();
        initPullListViewListener();

        // Registered here and removed in onDestroy, so a login made while this page exists reloads
        // its data.
        EvAppState.getInstance().getCustomerState().setLoginStateListener(mLoginStateListener);
        initImageDisplayOption();
    }

    /**
     * The data listener is added on every resume, but the first data requests are sent only once;
     * own pages read member info through the one-week cache, other members' pages skip it.
     */
    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        DataProxy.getInstance().addDataEventListener(DataListener);
        // Both list requests pass enableCache false, so the operation is asked with hasNewDynamic
        // set to true.
        if (mIsFirstIn) {
            mIsFirstIn = false;
            if(isMyOwnHomePage()) {
                requestMemberInfo(true);
                requestDynamicData(true);
            } else {
                requestMemberInfo(false);
                requestDynamicData(true, false);
            }
        }
    }



    /**
     * Detaching listeners before the base pause means D818 and D020 replies and friend operations
     * finishing after this point are not delivered to this page.
     */
    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        stopAllOperation();
        super.onPause(reason);
    }

    /**
     * Cleanup order: stop the login callback, cancel the set-top box upload, clear header images,
     * recycle the round portrait, then release list cell images.
     */
    @Override
    protected void onDestroy() {
        EvAppState.getInstance().getCustomerState().removeLoginStateListener(mLoginStateListener);
        if(mUploadPictureToStbTask != null){
            mUploadPictureToStbTask.cancel(true);
        }
        // Setting resource 0 removes the current image and background so the views stop holding
        // their bitmaps.
        if (mMemberPortraitView != null) {
            mMemberPortraitView.setImageResource(0);
            mMemberPortraitView.setBackgroundResource(0);
        }
        if (mMemberGenderView!= null) {
            mMemberGenderView.setImageResource(0);
            mMemberGenderView.setBackgroundResource(0);
        }
        if (mMemberBgView != null) {
            mMemberBgView.setImageResource(0);
            mMemberBgView.setBackgroundResource(0);
        }
        // Recycled only when not already recycled, and the field is cleared so updateIconView
        // cannot show a recycled bitmap later.
        if (mUserIconBitmap != null && !mUserIconBitmap.isRecycled()){
            mUserIconBitmap.recycle();
            mUserIconBitmap = null;
        }
        clearImageRes();
        super.onDestroy();

    }

    /**
     * Walks positions up to the list's current child count, asks the adapter for a view at each,
     * and for views tagged with a cell reference clears the background, the portrait image and,
     * for image or music cells, the event image.
     */
    protected void clearImageRes() {
        boolean isWithImgPicCell = false;
        // The count is of child views currently attached to the list, not the number of entries in
        // mDynamicDatas.
        int itemCount = mPullListView.getRefreshableView().getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View convertView = mPullListView.getRefreshableView().getAdapter().getView(i, null, null);
            // Views without a tag are skipped; every cell view built in mDynamicAdapter.getView
            // carries a WeakReference to its cell.
            if (convertView != null && (WeakReference<EvTableViewCell>) convertView.getTag() != null) {//clear listview childview
                convertView.setBackgroundResource(0);
                EvTableViewCell cell = ((WeakReference<EvTableViewCell>) convertView.getTag()).get();
                if (cell != null) {
                    // ShareMusicCell and ShowImgCell both have an event image view to clear; other
                    // cells only have the portrait.
                    if (cell instanceof DynamicCell.ShowImgCell || cell instanceof DynamicCell.ShareMusicCell) {
                        isWithImgPicCell = true;
                        EvLog.i("ShowImgCell or ShareMusicCell");
                    } else {
                        isWithImgPicCell = false;
                        EvLog.i("SignInCell");
                    }
                    ((DynamicCell.SignInCell)cell).getPortraitView().setImageResource(0);
                    if (isWithImgPicCell) {
                        ((DynamicCell.ShowImgCell)cell).getEventImageView().setImageResource(0);
                    }
                }
            }
        }
    }

    /**
     * The title follows the nickname view, which updateMemberInfoView fills after member info
     * arrives, so it is empty until then.
     */
    @Override
    protected String getTitleText() {
        return null != mUserNickNameView ? mUserNickNameView.getText().toString() : "";
    }

    /**
     * Returning true consumes the back key, so onFinishPage can report changes before the page
     * closes.
     */
    @Override
    protected boolean onBackKeyClick() {
        onFinishPage();
        return true;
    }

    /**
     * Portraits in the list are drawn as circles with a default portrait for loading, failure and
     * empty URLs; event pictures use a plain displayer and their own default; both cache in memory
     * and on disk.
     */
    private void initImageDisplayOption(){
        mPortraitDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.portrait_default)
                .showImageOnFail(R.drawable.portrait_default)
                .showImageForEmptyUri(R.drawable.portrait_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        mEventImageDisplayImageOptions =  new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.event_image_default)
                .showImageOnFail(R.drawable.event_image_default)
                .showImageForEmptyUri(R.drawable.event_image_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Pull-down reloads member info and the first list page; pull-up loads the next page after the
     * current entries.
     */
    private void initPullListViewListener() {
        /**
         * 给个人动态设置刷新的监听事件
         */
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Without a customer id nothing can be requested, so the spinner is stopped here;
            // otherwise it is stopped by the D818 and list reply handlers.
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mPageParams != null && !EvStringUtil.isEmpty(mPageParams.customerid)) {
                    requestMemberInfo();
                    requestDynamicData(true);
                } else {
                    // A pull-down on a page without a customerid would otherwise leave the refresh
                    // indicator spinning.
                    if(null != mPullListView) {
                        mPullListView.onRefreshComplete();
                    }
                }
            }

            // A separate statistic event is logged for the own page and for another member's page
            // before the next page is requested.
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isMyOwnHomePage()) {
                    StatisticLog.onMyKmePageOptEvent(getContext(),
                            StatisticLog.MYKMEPAGE_OPT_TYPE_DYNAMIC_MORE);
                } else {
                    StatisticLog.onOtherPeoplePageOptEvent(getContext(),
                            StatisticLog.OTHERPEOPLEPAGE_OPT_TYPE_MORE_DYNAMIC);
                }
                requestDynamicData(false);
            }
        });
    }

    /**
     * True only when a customerid was given and it equals the logged-in customer id; a page opened
     * without a customerid counts as someone else's page.
     */
    protected boolean isMyOwnHomePage(){
        return mPageParams != null && !EvStringUtil.isEmpty(mPageParams.customerid)
                && EvStringUtil.isEqual(EvAppState.getInstance().getCustomerState().getCustomID(), mPageParams.customerid, false);
    }

    /**
     * 关闭相关操作
     */
    private void stopAllOperation() {
        // FriendOperOperation.stop(this) matches the observer owner set in
        // sendAddOrDeleteFriendPacket, so only this page's friend operations are stopped.
        DataProxy.getInstance().removeDataEventListener(DataListener);
        FriendOperOperation.getInstance().stop(this);
    }

    /**
     * The left button closes the page through onFinishPage so the change report is sent; the
     * bottom bar is hidden on this page.
     */
    protected void initTopView() {
        m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishPage();
            }
        });
        // The right "more" button is shown only on another member's page, where it opens the
        // delete/report menu.
        setBottomViewVisible(false);
        if (isMyOwnHomePage()) {
            m_topView.getRightButton().setVisibility(View.GONE);
        } else {
            m_topView.getRightButton().setVisibility(View.VISIBLE);
            m_topView.getRightButton().setIcon(mContext.getResources().getDrawable(R.drawable.title_more_black));
            m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenuView();
                }
            });
        }
    }

    /**
     * Builds a pop-up menu from scratch on each tap, so the entries match the current friend flag.
     */
    private void showMenuView() {
        CustomMenuView.CustomMenuViewParam param = new CustomMenuView.CustomMenuViewParam();
        param.shareEnable = false;
        param.titleEnable = false;
        // The top margin is 8 dp in pixels; with density 3.0 it is 24 pixels.
        param.marginToTop = (int)(8 * EvUIKit.getScreenDensity());
        param.cellInfos = new ArrayList<>();

        // "0" in isfriend marks the member as a friend, so the delete entry appears only for
        // friends.
        if ("0".equals(mMemberInfoData.isfriend)) {
            CustomMenuView.CustomMenuViewCellInfo info = new CustomMenuView.CustomMenuViewCellInfo();
            info.text = "删除好友";
            info.textColor = Color.RED;
            info.resId = R.drawable.ev_style_tableview_grouped_cell_bg_one;
            info.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenuView.hide();
                    addOrDeleteFriend();
                }
            };
            param.cellInfos.add(info);
        }

        // The report entry is always present on another member's page.
        CustomMenuView.CustomMenuViewCellInfo info = new CustomMenuView.CustomMenuViewCellInfo();
        info.text = "举报此人";
        info.textColor = Color.RED;
        info.resId = R.drawable.ev_style_tableview_grouped_cell_bg_one;
        info.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuView.hide();
                sendReportMemberPacket(mPageParams.customerid);
            }
        };
        param.cellInfos.add(info);

        mMenuView = new CustomMenuView(mContext, param);
        mMenuView.show();
    }

    /**
     * Sends a D020 request naming the member; the success or error toast is shown by DataListener
     * when the reply arrives.
     */
    private void sendReportMemberPacket(String customerId) {
        RequestParam requestParam = new RequestParam();
        // The D020 id must match the branch in DataListener that handles the reply.
        requestParam.mMsgID = "D020";
        requestParam.mRequestMap.put("msgtype", DCMsgConst.REPORT_MEMBER);
        requestParam.mRequestMap.put("msgid", customerId);

        DataProxy.getInstance().requestData(requestParam);
    }
    /**
     * Inflates the page layout, attaches the profile header as a list header and connects the
     * adapter; initUserInfoLayout then finds the header views.
     */
    private void initView() {
        setContentView(R.layout.personal_home_page);

        mPullListView = (PullToRefreshListView)findViewById(R.id.pull_list_view);
        mPullListView.getRefreshableView().setHeaderDividersEnabled(false);
        mPullListView.getRefreshableView().setFooterDividersEnabled(false);
        mListHeader = LayoutInflater.from(getContext()).inflate(R.layout.personal_home_page_header, null);
        // The header is added before setAdapter, which ListView requires on older Android versions
        // for header views.
        mPullListView.getRefreshableView().addHeaderView(mListHeader);
        // The adapter counts only activity entries; the list inserts the header ahead of them
        // itself.
        mPullListView.setAdapter(mDynamicAdapter);
        mHeaderContainer = (ViewGroup) findViewById(R.id.header_container);
        mHeaderContainer.setClickable(true);
        mHeaderContainer.setOnClickListener(mOnClickViewListener);
        mEmptyView = findViewById(R.id.empty_view);
        mEmptyView.setVisibility(View.GONE);
        initUserInfoLayout();
    }

    /**
     * Connects each header view to the shared click listener; own pages hide the add-friend
     * button, other pages hide the personal-info button.
     */
    private void initUserInfoLayout() {
        mMemberBgView = (EvImageView)findViewById(R.id.bg_imageview);
        mMemberPortraitView = (EvImageView)findViewById(R.id.image_user_portrait);
        mMemberPortraitView.setOnClickListener(mOnClickViewListener);
        mUserNickNameView = (TextView)findViewById(R.id.text_user_nickname);
        mUserNickNameView.setOnClickListener(mOnClickViewListener);
        mMemberGenderView = (ImageView)findViewById(R.id.image_user_gender);
        mGoldCoinLayout = findViewById(R.id.gold_coin_layout);
        mGoldCoinLayout.setOnClickListener(mOnClickViewListener);
        mGoldCoinNum = (TextView)findViewById(R.id.gold_coin_num);
        mExperienceLayout = findViewById(R.id.experience_layout);
        mExperienceLayout.setOnClickListener(mOnClickViewListener);
        mExperience = (TextView) findViewById(R.id.experience);
        mActivityBtn = findViewById(R.id.btn_activity);
        mActivityBtn.setOnClickListener(mOnClickViewListener);
        mActivityNum = (TextView) findViewById(R.id.activity_num);
        mMedalBtn = (ViewGroup)findViewById(R.id.btn_medal);
        mMedalBtn.setOnClickListener(mOnClickViewListener);
        mMedalNum = (TextView)findViewById(R.id.medal_num);
        mRecordBtn = (LinearLayout)findViewById(R.id.btn_record);
        mRecordBtn.setOnClickListener(mOnClickViewListener);
        mRecordNum = (TextView)findViewById(R.id.record_num);
        mPersonalInfoBtn = findViewById(R.id.btn_personal_info);
        mPersonalInfoBtn.setOnClickListener(mOnClickViewListener);
        mAddFriendView = (TextView)findViewById(R.id.addFollowed);
        mAddFriendView.setOnClickListener(mOnClickViewListener);

        // Visibility here matches updateMemberInfoView, which sets the add-friend button again
        // once the friend flag is known.
        if (isMyOwnHomePage()) {
            mAddFriendView.setVisibility(View.GONE);
        } else {
            mPersonalInfoBtn.setVisibility(View.GONE);
        }
    }


    /**
     * customerid selects whose page is shown; onFinishListener, if set, receives a
     * MemberPageModifyResultData when the page closes.
     */
    public static class KmeHomePageParams extends AppPage.AppPageParam {
        public String customerid = null;
        public IOnEventListener onFinishListener = null;
        public  KmeHomePageParams(int tabIndex){
            super(tabIndex);
        }
    }

    /**
     * Reports changes only when an opener listener exists; the page closes either way.
     */
    private void onFinishPage() {
        if (mOnPageFinishListener != null) {
            // isFriend is only ever set to true here, never cleared, so it reports a friend flag
            // of "0" at closing time.
            if (EvStringUtil.isEqual(mMemberInfoData.isfriend, "0", false)) {
                mMemberPageModifyResultData.isFriend = true;
            }
            if (!EvStringUtil.isEmpty(mMemberInfoData.memberID)) {
                mMemberPageModifyResultData.memberId = mMemberInfoData.memberID;
            }
            // A changed friend flag sets both isModified and isFriendTypeChanged; for example,
            // opened as "1" and closed as "0" after adding the friend.
            if (!EvStringUtil.isEqual(mOriginIsFriend, mMemberInfoData.isfriend, true)) {//if modify isfriend, notify friendlistPage to modify
                mMemberPageModifyResultData.isModified = true;
                mMemberPageModifyResultData.isFriendTypeChanged = true;
            } else {
                mMemberPageModifyResultData.isFriendTypeChanged = false;
            }
            mOnPageFinishListener.onEvent(mMemberPageModifyResultData);
        }
        this.finish();
    }

    /**
     * Always returns true.
     */
    protected boolean reservedBeforeClick() {
        return true;
    }

    /**
     * Called with the bitmap decoded from the image picker's result; a null bitmap is only logged,
     * and nothing is uploaded.
     */
    public void onPickImageResult(Bitmap resultOrNull) {
        if (resultOrNull != null) {
            EvLog.i(TAG, "resultOrNull is no null");
            updateMemberHeadPortrait(resultOrNull);
        } else {
            EvLog.i(TAG, "resultOrNull is null");
        }
    }

    private View mGoldCoinLayout;
    private View mExperienceLayout;
    private TextView mExperience;

    /**
     * One listener serves the header container, nickname, portrait, coin, experience, activity,
     * medal, record, personal-info and add-friend views, dispatched by view id.
     */
    private View.OnClickListener mOnClickViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mRequestMemberInfoSuccessed) {
                return;
            }
            switch (v.getId()) {
                default:
                    break;

                case R.id.header_container:
                case R.id.text_user_nickname:
                case R.id.btn_personal_info:{
                    if (isMyOwnHomePage()) {
                        StatisticLog.onMyKmePageOptEvent(mContext,
                                StatisticLog.MYKMEPAGE_OPT_TYPE_DETAIL);
                        jumpToMemberDetailShowPage();
                    }
                    break;
                }

                // Own page: opens the image picker to replace the portrait. Another member's page:
                // shows the portrait enlarged.
                case R.id.image_user_portrait:{
                    if (isMyOwnHomePage()) {
                        if (mRequestMemberInfoSuccessed) {
                            StatisticLog.onMyKmePageOptEvent(mContext,
                                    StatisticLog.MYKMEPAGE_OPT_TYPE_PORTRAIT);
                            // The picker is asked to clip the image and skip filters; its result
                            // is handled in the callback below, not in
                            // mOnPageControllerResultListener.
                            Intent intent = new Intent(getOwnerController(), ImagePickerActivity.class);
                            intent.putExtra("needClip", true);
                            intent.putExtra("needFilter", false);
                            intent.putExtra("typeSelection", ImagePickerActivity.PICK_IMAGE);
                            // Request code 1000 has to match the case in the callback; the picked
                            // image comes back as JPEG or PNG bytes under "resultOrNull".
                            startActivityForResult(intent, 1000, new EvPageControllerBase.OnPageControllerResultListener() {
                                @Override
                                public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
                                    switch (requestCode){
                                        case 1000:
                                            // A cancelled picker can return null data, which is
                                            // checked before reading the byte array.
                                            byte[] bitmapByte = data != null ? data.getByteArrayExtra("resultOrNull") : null;
                                            if(bitmapByte!= null){
                                                onPickImageResult(BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length));
                                            }
                                    }
                                }
                            });

                        }

                    } else {
                        StatisticLog.onOtherPeoplePageOptEvent(mContext,
                                StatisticLog.OTHERPEOPLEPAGE_OPT_TYPE_PORTRAIT);
                        // The dialog is created once and reused; the current portrait drawable is
                        // passed along with the full URL.
                        if (null != mMemberInfoData && mRequestMemberInfoSuccessed) {
                            // The URL is the server prefix followed by the file id, for example
                            // prefix "H" and id "42" give "H?fileid=42".
                            String Url = mMemberInfoData.picurlhead + "?fileid=" + mMemberInfoData.headPicID;
                            if (null == mLargeImageDialog) {
                                mLargeImageDialog = new LargeImageDialog(mContext);
                            }
                            mLargeImageDialog.showDialog(
                                    new Drawable[] {((ImageView)v).getDrawable()},
                                    new String[] {Url});
                        }
                    }
                    break;
                }

                // The coin page opens only when the member's points value has been received.
                case R.id.gold_coin_layout:
                    if (isMyOwnHomePage()) {
                        if (mMemberInfoData != null && !EvStringUtil.isEmpty(mMemberInfoData.points)) {
                            getOwnerController().requestCreate(MyPointsWebPage.class, new AppPage.AppPageParam(getTabIndex()));
                        }
                    }
                    break;

                case R.id.experience_layout:
                    if (isMyOwnHomePage()) {
                        // Empty experience becomes 0; otherwise the text is parsed as an integer,
                        // for example "350" gives 350.
                        CommonTaskPage.CommonTaskPageParam param = new CommonTaskPage.CommonTaskPageParam((getTabIndex()));
                        param.points = TextUtils.isEmpty(mMemberInfoData.experience) ? 0 : Integer.valueOf(mMemberInfoData.experience);
                        param.customerId = mPageParams.customerid;
                        getOwnerController().requestCreate(MyExperiencePage.class, param);
                    }
                    break;

                case R.id.btn_medal: {
                    if (isMyOwnHomePage()) {
                        StatisticLog.onMyKmePageOptEvent(mContext,
                                StatisticLog.MYKMEPAGE_OPT_TYPE_MEDAL);
                    } else {
                        StatisticLog.onOtherPeoplePageOptEvent(mContext,
                                StatisticLog.OTHERPEOPLEPAGE_OPT_TYPE_MEDAL);
                    }
                    jumpToMedalPage();
                    break;
                }
                // The activity list opens on both kinds of page; only the other member's page logs
                // a statistic event.
                case R.id.btn_activity: {
                    if (!isMyOwnHomePage()) {
                        StatisticLog.onOtherPeoplePageOptEvent(mContext,
                                StatisticLog.OTHERPEOPLEPAGE_OPT_TYPE_ACTIVITY);
                    }
                    MemberActivityListPage.JoinActivitiesPageParams params = new MemberActivityListPage.JoinActivitiesPageParams(getTabIndex());
                    params.customerid = mPageParams.customerid;
                    getOwnerController().requestCreate(MemberActivityListPage.class, params);
                    break;
                }

                case R.id.btn_record: {
                    if (isMyOwnHomePage()) {
                        StatisticLog.onMyKmePageOptEvent(mContext,
                                StatisticLog.MYKMEPAGE_OPT_TYPE_RECORD);
                    } else {
                        StatisticLog.onOtherPeoplePageOptEvent(mContext,
                                StatisticLog.OTHERPEOPLEPAGE_OPT_TYPE_RECORD);
                    }
                    jumpToRecordListPage();
                    break;
                }

                // A user who is not logged in goes to the login page first; the friend action runs
                // only if login succeeds.
                case R.id.addFollowed: {
                    if (EvAppState.getInstance().getCustomerState().isLogin()) {
                        addOrDeleteFriend();
                    } else {
                        // Passing a result listener lets the friend action continue after login
                        // without another tap.
                        toLogin(new UserLoginPage.OnLoginResultListener() {
                            @Override
                            public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult result) {
                                if (result != null && result.isLoginSuccess) {
                                    addOrDeleteFriend();
                                }
                            }
                        });
                    }
                    break;
                }
            }
        }
    };

    /**
     * Used by both the add button and the menu's delete entry; the current friend flag decides
     * which action runs.
     */
    private void addOrDeleteFriend(){
        sendAddOrDeleteFriendPacket();
    }

    /**
     * Opens the medal page for this page's member; without a customerid it only logs a warning.
     */
    private void jumpToMedalPage() {
        if (mPageParams != null && !EvStringUtil.isEmpty(mPageParams.customerid)) {
            MedalPage.MedalPageParam param = new MedalPage.MedalPageParam(getTabIndex());
            param.memberId = mPageParams.customerid;
            getOwnerController().requestCreate(MedalPage.class, param);
        } else {
            EvLog.w(TAG, "param error!!!");
        }
    }

    /**
     * Opens the profile page as own or other type; a true result means the profile was edited, so
     * member info is fetched again bypassing the cache.
     */
    private void jumpToMemberDetailShowPage() {
        if (mPageParams != null && !EvStringUtil.isEmpty(mPageParams.customerid)) {
            MemberDetailShowPage.MemberDetailShowPageParam
                    param = new MemberDetailShowPage.MemberDetailShowPageParam(getTabIndex());
            param.type = isMyOwnHomePage() ? MemberDetailUtil.TYPE_MY_DETAIL : MemberDetailUtil.TYPE_OTHER_DETAIL;
            param.customerId = mPageParams.customerid;
            // Only a Boolean argument is acted on; any other value, including null, is ignored.
            param.onFinishListener = new IOnEventListener() {
                @Override
                public void onEvent(Object arg) {
                    if (arg != null && arg instanceof Boolean) {
                        boolean isModified = (Boolean) arg;
                        if (isModified) {
                            EvLog.i(TAG, "modified!");
                            mMemberPageModifyResultData.isModified = true;//指定当点击用户个人界面时，修改了个人资料
                            requestMemberInfo();
                        } else {
                            EvLog.i(TAG, "not modified!");
                        }
                    }
                }
            };
            getOwnerController().requestCreate(MemberDetailShowPage.class, param);
        } else {
            EvLog.w(TAG, "param error!!!");
        }
    }

    /**
     * Record list type 1 is used for the own page and 2 for another member's page, along with the
     * member's id.
     */
    private void jumpToRecordListPage() {
        if (mPageParams != null && !EvStringUtil.isEmpty(mPageParams.customerid)) {
            RecordListPage.RecordListPageParam
                    recordListPageParam = new RecordListPage.RecordListPageParam(getTabIndex());
            recordListPageParam.type = isMyOwnHomePage() ? 1 : 2;
            recordListPageParam.customerId = mPageParams.customerid;
            getOwnerController().requestCreate(RecordListPage.class, recordListPageParam);
        } else {
            EvLog.w(TAG, "param error!!!");
        }
    }

    /**
     * A friend is deleted directly through an operation; a non-friend goes through the friend
     * validation page, which reports back whether the relation changed.
     */
    private void sendAddOrDeleteFriendPacket(){
        // The "0" flag here is the same marker used in showMenuView and updateMemberInfoView.
        if ("0".equals(mMemberInfoData.isfriend)) {// is myfriend, delete operation
            FriendOperOperation.FriendOperParam param = new FriendOperOperation.FriendOperParam();
            param.friendId = mPageParams.customerid;
            param.operType = DCMsgConst.FRIEND_OPERATION_DELETE;
            // The observer is owned by this page so stopAllOperation can stop it when the page
            // pauses.
            EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
            observer.onFinishListener = new EvOperation.EvOperationEventListener() {
                @Override
                public void onEvent(EvOperation.EvOperationData operationData) {
                    FriendOperOperation.FriendOperResult result =
                            (FriendOperOperation.FriendOperResult)operationData.result;
                    // On success the flag becomes "1" so a later tap takes the add path and
                    // onFinishPage sees the change; on failure the server message is shown.
                    if (result.errorCode == 0) {
                        EvToast.show(getContext(), "删除成功");
                        mMemberInfoData.isfriend = "1"; //change to non-friend
                        mAddFriendView.setText("加为好友");
                        mAddFriendView.setVisibility(View.VISIBLE);
                    } else {
                        EvToast.show(getContext(), result.errorMsg);
                    }
                }
            };
            observer.setOwner(KmeHomePage.this);
            FriendOperOperation.getInstance().start(param, observer);
        } else { // add friend operation
            // Adding a friend goes through a validation page instead of a direct request; the
            // button only changes when that page reports a change.
            FriendValidPage.FriendValidPageParam param = new FriendValidPage.FriendValidPageParam(getTabIndex());
            param.friendId = mPageParams.customerid;
            // A non-null argument is cast to MemberPageModifyResultData; isFriendTypeChanged true
            // sets the flag to "0" and hides the add button.
            param.onFinishListener = new IOnEventListener() {
                @Override
                public void onEvent(Object arg) {
                    if (arg != null) {
                        MyKmeUtil.MemberPageModifyResultData data = (MyKmeUtil.MemberPageModifyResultData)arg;
                        if (data.isFriendTypeChanged) {
                            mMemberInfoData.isfriend = "0";
                            mAddFriendView.setVisibility(View.GONE);//添加好友消失
                        }
                    }
                }
            };
            getOwnerController().requestCreate(FriendValidPage.class, param);

        }
    }

    /**
     * The same test as the first half of isMyOwnHomePage; every member-info request depends on it.
     */
    protected boolean checkParam() {
        return mPageParams != null && !EvStringUtil.isEmpty(mPageParams.customerid);
    }

    /**
     * The no-argument form skips the cache, so refreshes and post-edit reloads get fresh data.
     */
    protected void requestMemberInfo() {
        requestMemberInfo(false);
    }

    /**
     * Sends a D818 request for this page's member; nothing is sent without a customerid, and the
     * reply is handled by DataListener.
     */
    protected void requestMemberInfo(boolean enableCache) {
        if (checkParam()) {
            RequestParam requestParam;
            // 604800 seconds is seven days; -1 is passed when the cache should not be used.
            if (enableCache) {
                requestParam = RequestParam.createWithCache(604800L); //一周
            } else {
                requestParam = RequestParam.createWithCache(-1L);
            }
            // D818 must match the reply branch in DataListener.
            requestParam.mMsgID = "D818";
            requestParam.mRequestMap.put("friendid", mPageParams.customerid);
            EvLog.v("requestMemberData");
            DataProxy.getInstance().requestData(requestParam);
        }
    }

    /**
     * Copies the D818 reply's body attributes into mMemberInfoData; for the own page it also
     * writes the portrait URL and nickname into the global customer state.
     */
    private void fixMemberInfoData(ResultPacket recvInfo) {
        mMemberInfoData.memberID = recvInfo.mXmlInfo.getBodyAttribute("id");
        mMemberInfoData.nickName = recvInfo.mXmlInfo.getBodyAttribute("name");
        mMemberInfoData.gender = recvInfo.mXmlInfo.getBodyAttribute("gender");
        mMemberInfoData.points = recvInfo.mXmlInfo.getBodyAttribute("points");
        mMemberInfoData.badges = recvInfo.mXmlInfo.getBodyAttribute("badges");
        mMemberInfoData.events = recvInfo.mXmlInfo.getBodyAttribute("events");
        mMemberInfoData.friends = recvInfo.mXmlInfo.getBodyAttribute("friendnum");
        mMemberInfoData.fans = recvInfo.mXmlInfo.getBodyAttribute("fans");
        mMemberInfoData.records = recvInfo.mXmlInfo.getBodyAttribute("recordnum");
        mMemberInfoData.privates = recvInfo.mXmlInfo.getBodyAttribute("private");
        mMemberInfoData.activities = recvInfo.mXmlInfo.getBodyAttribute("activities");
        mMemberInfoData.experience = recvInfo.mXmlInfo.getBodyAttribute("experience");
        mMemberInfoData.headPicID = recvInfo.mXmlInfo.getBodyAttribute("headpic");
        mMemberInfoData.picurlhead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
        mMemberInfoData.isfriend = recvInfo.mXmlInfo.getBodyAttribute("ismyfriend");
        // Only the first reply sets the origin flag, so later refreshes cannot hide a change made
        // on this page.
        if (null == mOriginIsFriend) {
            mOriginIsFriend = mMemberInfoData.isfriend;
        }
        mMemberInfoData.headPicFullUrl = recvInfo.mXmlInfo.getBodyAttribute("photo");
        mMemberInfoData.ctrllevel = recvInfo.mXmlInfo.getBodyAttribute("ctrllevel");
        // The own page updates the shared customer icon URL and name so other screens show the
        // current profile.
        if (isMyOwnHomePage()) {
            // set default
            String photoUrl = mMemberInfoData.headPicFullUrl;
            // Without a full photo URL, the icon URL is built from the prefix and file id, for
            // example "H" and "42" give "H?fileid=42".
            if (EvStringUtil.isEmpty(photoUrl)) {
                photoUrl = mMemberInfoData.picurlhead + "?fileid=" + mMemberInfoData.headPicID;
            }
            EvAppState.getInstance().getCustomerState().setIconUrl(photoUrl);
            if (!isDestoryed() && mMemberInfoData != null) {
                EvAppState.getInstance().getCustomerState().setCustomName(mMemberInfoData.nickName);
            }
        }
    }

    /**
     * Refreshes the header from member data: portrait, title and nickname, coin, medal, experience
     * and record counts, gender icon and friend button.
     */
    private void updateMemberInfoView(MemberDetailData memberInfoData) {
        if (memberInfoData != null) {

            boolean bNeedToLoadPic = true;
            if (bNeedToLoadPic) {
                // The portrait is loaded only when both URL parts are non-null; otherwise the view
                // keeps its current image.
                if (null != memberInfoData.picurlhead && null != memberInfoData.headPicID) {
                    String PicUrl = memberInfoData.picurlhead + "?fileid=" + memberInfoData.headPicID;
                    DisplayImageOptions displayImageOptions =  new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .displayer(new CircleBitmapDisplayer())
                            .build();
                    ImageLoader.getInstance().displayImage(PicUrl, mMemberPortraitView, displayImageOptions);
                }
            }

            m_topView.getCenterButton().setText(memberInfoData.nickName);
            mUserNickNameView.setText(memberInfoData.nickName);
            mUserNickNameView.setVisibility(View.VISIBLE);
            //记忆币
            mGoldCoinNum.setText(memberInfoData.points);
            mGoldCoinNum.setVisibility(View.VISIBLE);
            //勋章
            mMedalNum.setText(memberInfoData.badges);
            mMedalNum.setVisibility(View.VISIBLE);
            //个人经验
            mExperience.setText(memberInfoData.experience);
            //演唱记录
            mRecordNum.setText(memberInfoData.records);
            mRecordNum.setVisibility(View.VISIBLE);
            // Gender "0" shows the male icon, "1" the female icon, and any other value hides the
            // icon.
            if (memberInfoData.gender.equals("0")) {
                mMemberGenderView.setVisibility(View.VISIBLE);
                mMemberGenderView.setBackgroundResource(R.drawable.man_sex_icon);
            } else if (memberInfoData.gender.equals("1")) {
                mMemberGenderView.setVisibility(View.VISIBLE);
                mMemberGenderView.setBackgroundResource(R.drawable.woman_sex_icon);
            } else {
                mMemberGenderView.setVisibility(View.GONE);
            }
            // On another member's page the menu button is shown and the add button depends on the
            // friend flag; on the own page the add button stays hidden.
            if (!isMyOwnHomePage()) {
                m_topView.getRightButton().setVisibility(View.VISIBLE);
                if ("0".equals(memberInfoData.isfriend)) {//是好友
                    mAddFriendView.setVisibility(View.GONE);//添加好友消失
                } else {//非好友
                    mAddFriendView.setText("加为好友");
                    mAddFriendView.setVisibility(View.VISIBLE);
                }
            } else {
                mAddFriendView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the round portrait in the header and reloads the list so entries show the new
     * portrait; a missing bitmap is only logged.
     */
    private void updateIconView() {
        if (mUserIconBitmap == null) {
            EvLog.w(TAG, "bitmap error!!!");
        } else {
            if (mMemberPortraitView != null) {
                mMemberPortraitView.setImageBitmap(mUserIconBitmap);
                onPortraitChanged(mUserIconBitmap);
            }
        }
    }

    /** 修改头像后更新个人网络动态 */
    private void onPortraitChanged(Bitmap bitmap) {
        // A fresh first page is requested because the list entries carry the author's portrait.
        requestDynamicData(true, false); //更新网络个人动态(及列表头像)
    }

    /** 选择头像图片来源 */
    private void showSelectGetIconTypeDialog() {
        // Choice 0 opens the gallery, choice 1 the camera; both results go to
        // mOnPageControllerResultListener, which starts cropping.
        new AlertDialog.Builder(getOwnerController())
                .setTitle("设置头像")
                .setItems(MyKmeUtil.selectIconItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // The gallery is asked for any image type via ACTION_GET_CONTENT.
                            case 0:
                                /* 选择本地照片 */
                                Intent intentFromGallery = new Intent();
                                intentFromGallery.setType("image/*"); // 设置文件类型
                                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intentFromGallery,
                                        MyKmeUtil.IMAGE_REQUEST_CODE,
                                        mOnPageControllerResultListener);
                                break;
                            // The camera writes to memberIcon.jpg in the storage directory when a
                            // storage card is present; the camera result handler reads that same
                            // path.
                            case 1:
                                /* 拍照 */
                                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // 判断存储卡是否可以用，可用进行存储
                                if (EvFilePath.getSDCardDir() != null) {
                                    // The file name must match the one read in the
                                    // CAMERA_REQUEST_CODE case, or the crop step opens a different
                                    // file.
                                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(EvFilePath.getFileStorageDir(), "memberIcon.jpg")));
                                }
                                startActivityForResult(intentFromCapture,
                                        MyKmeUtil.CAMERA_REQUEST_CODE,
                                        mOnPageControllerResultListener);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 文件截图
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        // Starts the system crop activity for the given image URI; the result comes back under
        // CROP_IMAGE_REQUEST_CODE.
        EvLog.w("test", uri.getPath());
        // Uses the "com.android.camera.action.CROP" intent action with the crop, aspect and output
        // extras set below.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        // Aspect 1:1 gives a square crop for the round portrait.
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 180);
        // The crop is scaled to 180 by 180 pixels.
        intent.putExtra("outputY", 180);
        // return-data asks for the cropped bitmap inside the result Intent, which
        // updateMemberHeadPortrait(Intent) reads as "data".
        intent.putExtra("return-data", true);
        startActivityForResult(intent, MyKmeUtil.CROP_IMAGE_REQUEST_CODE, mOnPageControllerResultListener);
    }


    /**
     * 更新用户头像包括网络同步
     * @param picdata
     */
    private void updateMemberHeadPortrait(Intent picdata) {
        // Used on the crop path: reads the cropped bitmap from the result extras and uploads it;
        // without extras nothing happens and no hint is shown.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            showProcessingHintView("更新头像...");

            // The cropped bitmap is stored under the "data" key in the extras.
            final Bitmap photo = extras.getParcelable("data");
            final Context context = getOwnerController();
            // The bitmap is uploaded as JPEG bytes with type "jpg"; the listener runs once the
            // upload completes or fails.
            HttpUploadManager.getInstance().uploadMemberHeaderPortrait(bitmap2BytesJPEG(photo), "jpg", false, new IOnLoadListener() {
                @Override
                public void onLoad(BaseLoadResult result) {
                    // On completion the change is recorded, the hint is hidden if the page still
                    // exists, and the header portrait is replaced.
                    if (result.status == LoadStatus.LoadStatus_Complete) {
                        mMemberPageModifyResultData.isModified = true;//更新用户头像修改
                        if (!isDestoryed()) {
                            hideProcessingHintView();
                        }
                        // The round portrait held before this upload is kept in temp before the
                        // field is overwritten.
                        final Bitmap temp = mUserIconBitmap;

                        if (photo != null) {
                            mUserIconBitmap =
                                    EvImageBitmapConverter.toRoundBitmap(photo, true);
                        } else {
                            mUserIconBitmap = null;
                        }
                        updateIconView();
                        // The set-top box upload only runs when a room is bound, the demo is not
                        // showing and the box uses TCP; the task is kept so onDestroy can cancel
                        // it.
                        if (EvAppState.getInstance().getStbState().isBindRoom() &&
                                !EvAppState.getInstance().getStbState().isDemoShowing() &&
                                EvAppState.getInstance().getStbState().isStbNetType_TCP()) {
                            mUploadPictureToStbTask = new InteractionUtil.UploadPictureTask(mContext, temp, false, "4");
                            mUploadPictureToStbTask.start(null);
                        }
                        EvToast.show(context, "更新头像成功", EvToast.LENGTH_SHORT);

                    } else if (result.status == LoadStatus.LoadStatus_Error) {
                        // The hint is hidden only if the page still exists; the uploaded bitmap is
                        // recycled since it will not be shown.
                        if (!isDestoryed()) {
                            hideProcessingHintView();
                        }
                        // Recycle guarded by isRecycled so a bitmap already released is not
                        // recycled twice.
                        if (photo != null && !photo.isRecycled()) {
                            photo.recycle();
                        }
                        EvToast.show(context, "更新头像失败", EvToast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * 更新用户头像包括网络同步
     * @param bitmap
     */
    private void updateMemberHeadPortrait(Bitmap bitmap) {
        // Used on the image-picker path; same steps as the Intent version, but the bitmap arrives
        // already decoded, and null input starts no upload.
        if (bitmap != null) {
            showProcessingHintView("更新头像...");

            final Bitmap photo = bitmap;
            final Context context = getOwnerController();
            // The same JPEG conversion and upload call as the crop path, with the picker's bitmap
            // as input.
            HttpUploadManager.getInstance().uploadMemberHeaderPortrait(bitmap2BytesJPEG(bitmap), "jpg", false, new IOnLoadListener() {
                @Override
                public void onLoad(BaseLoadResult result) {
                    // Success marks the page modified, which onFinishPage reports through
                    // isModified.
                    if (result.status == LoadStatus.LoadStatus_Complete) {
                        mMemberPageModifyResultData.isModified = true;//更新用户头像修改
                        if (!isDestoryed()) {
                            hideProcessingHintView();
                        }
                        // The previous round portrait is kept in temp before it is replaced, and
                        // the new round portrait is what goes to the set-top box.
                        final Bitmap temp = mUserIconBitmap;
                        // toRoundBitmap makes the circular version shown in the header; a null
                        // photo leaves no icon and updateIconView only logs.
                        if (photo != null) {
                            mUserIconBitmap = EvImageBitmapConverter.toRoundBitmap(photo, true);
                        } else {
                            mUserIconBitmap = null;
                        }
                        updateIconView();
                        // The box must be bound to a room, not in demo mode, and on TCP before the
                        // portrait is sent.
                        if (EvAppState.getInstance().getStbState().isBindRoom() &&
                                !EvAppState.getInstance().getStbState().isDemoShowing() &&
                                EvAppState.getInstance().getStbState().isStbNetType_TCP()) {//如果绑定机顶盒，则将个人图片发送至机顶盒
                            mUploadPictureToStbTask = new InteractionUtil.UploadPictureTask(mContext, mUserIconBitmap, false, "4");
                            mUploadPictureToStbTask.start(null);
                        }
                        EvToast.show(context, "更新头像成功", EvToast.LENGTH_SHORT);

                    } else if (result.status == LoadStatus.LoadStatus_Error) {
                        if (!isDestoryed()) {
                            hideProcessingHintView();
                        }
                        // The picker's bitmap is released after a failed upload since nothing else
                        // holds it.
                        if (photo != null && !photo.isRecycled()) {
                            photo.recycle();
                        }
                        EvToast.show(context, "更新头像失败", EvToast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * Compresses at JPEG quality 100 into memory and returns the bytes; the caller passes a
     * non-null bitmap.
     */
    public byte[] bitmap2BytesJPEG(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Opens the login page with the given listener, which receives the login result.
     */
    protected void toLogin(UserLoginPage.OnLoginResultListener listener) {
        UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
        param.onLoginResultListener = listener;
        getOwnerController().requestCreate(UserLoginPage.class, param);
    }

    /**
     * Receives every data-proxy reply while the page is resumed and handles only D818 (member
     * info) and D020 (report); other message ids are ignored.
     */
    public IDataListener DataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            // Member info replies end the pull-down spinner whether they succeed or fail.
            if (recvInfo.mMsgID.equals("D818")) {
                mPullListView.onRefreshComplete();
                // nEvent 0 means success; any other value shows the server's error message and
                // leaves the previous data in place.
                if (nEvent != 0) {
                    EvToast.show(mContext, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                } else {
                    fixMemberInfoData(recvInfo);
                    mRequestMemberInfoSuccessed = true;
                    updateMemberInfoView(mMemberInfoData);
                }
            } else if (recvInfo.mMsgID.equals("D020")) {
                if (0 == nEvent) {
                    EvToast.show(mContext, "举报成功!");
                } else {
                    EvToast.show(mContext, recvInfo.mErrorMsg);
                }
            }
        }

    };

    /**
     * Handles results of the gallery, camera and crop activities; a cancelled result is ignored
     * for all three.
     */
    private final EvPageControllerBase.OnPageControllerResultListener mOnPageControllerResultListener =
            new EvPageControllerBase.OnPageControllerResultListener() {
        @Override
        public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
            // Any result other than RESULT_CANCELED is processed, including custom result codes.
            if (resultCode != Activity.RESULT_CANCELED) {
                switch (requestCode) {
                    default:
                        break;
                    // The camera's output file is cropped next; without a storage card a toast is
                    // shown instead.
                    case MyKmeUtil.CAMERA_REQUEST_CODE: {
                        // 判断存储卡是否可以用，可用进行存储
                        if (EvFilePath.getSDCardDir() != null) {
                            // The path must match the EXTRA_OUTPUT file set when the camera was
                            // started.
                            File tempFile =
                                    new File(EvFilePath.getFileStorageDir(), "memberIcon.jpg");
                            startPhotoZoom(Uri.fromFile(tempFile));
                        } else {
                            EvToast.show(getOwnerController(), "未找到存储卡，无法存储照片！",
                                    1);
                        }
                        break;
                    }
                    // The gallery returns the picked image's URI in data, which is then cropped; a
                    // missing URI shows a failure toast.
                    case MyKmeUtil.IMAGE_REQUEST_CODE: {
                        if (data != null && data.getData() != null) {
                            startPhotoZoom(data.getData());
                        } else {
                            EvToast.show(getOwnerController(), "获取照片失败！",
                                    1);
                        }
                        break;
                    }
                    // The cropped image goes to the Intent upload path; null data is skipped.
                    case MyKmeUtil.CROP_IMAGE_REQUEST_CODE: {
                        if (data != null) {
                            updateMemberHeadPortrait(data);
                        }
                        break;
                    }
                }
            }
        }
    };

    /**
     * After a login, member info is fetched through the one-week cache and the first list page
     * with hasNewDynamic false; a logout does nothing here.
     */
    private final EvCustomerState.OnLoginStateChangeListener mLoginStateListener = new EvCustomerState.OnLoginStateChangeListener() {
        @Override
        public void OnLoginStateChange(boolean bIsLogin) {
            // Only the transition to logged in triggers reloads.
            if (bIsLogin) {
                requestMemberInfo(true);
                requestDynamicData(true, true);
            }
        }

    };

    /**
     * Handles each activity-list reply: merges entries on success and shows the error and empty
     * view on failure when nothing is loaded.
     */
    private final EvOperation.EvOperationEventListener mOnGetPersonalEventsListener =
            new EvOperation.EvOperationEventListener() {

                @Override
                public void onEvent(EvOperation.EvOperationData operationData) {
                    // The spinner is stopped first, so it ends even when the reply is a failure.
                    mPullListView.onRefreshComplete();
                    String msg = null;
                    DynamicOperation.DynamicOperationResult resultData = null;
                    // The error message is read whenever a result object exists, even a successful
                    // one.
                    if (operationData.result != null) {
                        resultData = (DynamicOperation.DynamicOperationResult) operationData.result;
                        msg = resultData.mErrorMsg;
                    }

                    // Success needs both a result and a Success result type; anything else goes to
                    // the error branch.
                    if (operationData.result != null
                            && operationData.result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
                        mEmptyView.setVisibility(View.GONE);
                        // exMsg carries the isPullDown flag set in requestDynamicData, so the
                        // reply knows whether it is a first page.
                        boolean isPullDown =  ((Boolean) ((DynamicOperation.DynamicOperationParam) operationData.param).exMsg)
                                .booleanValue();
                        // A first-page reply replaces the list: entries and ids are cleared before
                        // merging.
                        if (isPullDown) {
                            mDynamicDatas.clear();
                            mIdList.clear();
                        }

                        // Entries with empty ids or ids already in mIdList are skipped; for
                        // example ids "7","8","7" add "7" and "8" once each.
                        int size = resultData.dynamicDatas.size();
                        for (int i = 0; i < size; i++) {
                            String id = resultData.dynamicDatas.get(i).dynamicId;
                            if (!EvStringUtil.isEmpty(id) && isExist(id) == false) {
                                //add customerid
                                resultData.dynamicDatas.get(i).customerId = mPageParams.customerid;
                                // The entry is stamped with the page's customer id before being
                                // added, and its id recorded for later duplicate checks.
                                mDynamicDatas.add(resultData.dynamicDatas.get(i));
                                mIdList.add(id);
                            }
                        }

                        // A short page disables pull-up: with 20 per page, returns "13" gives
                        // PULL_FROM_START only, while "20" gives BOTH.
                        if (Integer.parseInt(resultData.returns) < DEFAULT_REQUEST_NUM) {
                            mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        mDynamicAdapter.notifyDataSetChanged();
                    } else {
                        if (msg != null) {
                            EvToast.show(mContext, msg, EvToast.LENGTH_SHORT);
                        }

                        // The empty view appears only when the failure leaves no entries; loaded
                        // entries stay visible with just the toast.
                        if (mDynamicDatas.size() == 0) {
                            mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };

    /**
     * Empty ids count as not present, and the caller also skips them, so they are never added.
     */
    protected boolean isExist(String id) {//判断是否存在,判断id
        if (EvStringUtil.isEmpty(id)) {
            return false;
        } else {
            return mIdList.contains(id);
        }
    }

    /**
     * Each new cell gets this page as its owner and the personal entrance type, the enum ordinal.
     */
    private DynamicCell.PersonalEventCellParams CreatePersonalEventCellParams() {
        DynamicCell.PersonalEventCellParams cellParams = new DynamicCell.PersonalEventCellParams();
        cellParams.appPage = KmeHomePage.this;
        // ordinal() yields the enum's position, which the cell reads as an int.
        cellParams.entrance = MyKmeUtil.EntranceType.personal.ordinal();
        return cellParams;
    }

    /**
     * Adapter view types must be 0 to count-1 for ListView recycling, so these three ids and the
     * count of 3 must stay in step.
     */
    private static final int DYNAMIC_CELL_TYPE_SHARE_MUSIC  = 0;
    private static final int DYNAMIC_CELL_TYPE_SHOW_IMG     = 1;
    private static final int DYNAMIC_CELL_TYPE_SIGN_IN      = 2;
    private static final int DYNAMIC_CELL_TYPE_COUNT        = 3;
    /**
     * Builds one of three cell kinds per entry and reuses cells via the WeakReference stored in
     * each view's tag.
     */
    private BaseAdapter mDynamicAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mDynamicDatas.size();
        }

        @Override
        public int getViewTypeCount() {
            return DYNAMIC_CELL_TYPE_COUNT;
        }

        // Maps the entry's dynamicType to a cell kind; unknown types fall back to the sign-in
        // cell.
        @Override
        public int getItemViewType(int position) {
            int type = DYNAMIC_CELL_TYPE_SIGN_IN;
            MemberDynamicUtil.MemberDynamicData data = mDynamicDatas.get(position);
            int eventType = data.dynamicType;
            switch (eventType) {
                default:
                    type = DYNAMIC_CELL_TYPE_SIGN_IN;
                    break;

                // Types 1, 3, 5, 7 and 8 use the share-music cell.
                case 1:
                case 3:
                case 5:
                case 7:
                case 8: {
                    type = DYNAMIC_CELL_TYPE_SHARE_MUSIC;
                } break;

                // Type 4 uses the image cell.
                case 4: {
                    type = DYNAMIC_CELL_TYPE_SHOW_IMG;
                } break;
            }

            return type;
        }

        @Override
        public MemberDynamicUtil.MemberDynamicData getItem(int position) {
            return mDynamicDatas.get(position);
        }

        // Always 0; the list does not rely on stable ids.
        @Override
        public long getItemId(int position) {
            return 0;
        }

        // The list only passes a recycled view of the same type, so the cast of its tag matches
        // the cell being built.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberDynamicUtil.MemberDynamicData data = getItem(position);
            int dynamicCellType = getItemViewType(position);
            switch (dynamicCellType){
                
                case DYNAMIC_CELL_TYPE_SHARE_MUSIC: {
                    boolean isCommonDynamicType = false;
                    DynamicCell.ShareMusicCell shareMusicCell;
                    // A view whose cell reference has been collected is not reused; a new cell is
                    // made instead.
                    if (convertView != null
                            && ((WeakReference<DynamicCell.ShareMusicCell>) convertView.getTag()).get() != null) {
                        shareMusicCell = ((WeakReference<DynamicCell.ShareMusicCell>) convertView.getTag()).get();
                    } else {
                        shareMusicCell = new DynamicCell.ShareMusicCell(mContext, 0, false, CreatePersonalEventCellParams());
                        View view = shareMusicCell.getCellView();
                        view.setBackgroundResource(R.drawable.personal_event_cell_bg_center);
                        // The tag is a weak reference so the view does not keep its cell alive by
                        // itself.
                        view.setTag(new WeakReference<EvTableViewCell>(shareMusicCell));
                    }

                    // Only entries whose type equals DYNAMIC_TYPE_COMMON get the common-type
                    // handling for the picture and play button.
                    isCommonDynamicType = data.dynamicType == MemberDynamicUtil.DYNAMIC_TYPE_COMMON;
                    fillShareMusicCell(shareMusicCell, data, isCommonDynamicType);

                    return shareMusicCell.getCellView();
                }

                case DYNAMIC_CELL_TYPE_SHOW_IMG: {
                    DynamicCell.ShowImgCell showImgCell;
                    if (convertView != null
                            && ((WeakReference<DynamicCell.ShowImgCell>) convertView.getTag()).get() != null) {
                        showImgCell = ((WeakReference<DynamicCell.ShowImgCell>) convertView.getTag()).get();
                    } else {
                        showImgCell = new DynamicCell.ShowImgCell(mContext, 0, false, CreatePersonalEventCellParams());
                        View view = showImgCell.getCellView();
                        view.setBackgroundResource(R.drawable.personal_event_cell_bg_center);
                        view.setTag(new WeakReference<EvTableViewCell>(showImgCell));
                    }

                    // Image cells always pass false, so a missing picture URL does not hide their
                    // image view.
                    fillShowImgCell(showImgCell, data, false);
                    return showImgCell.getCellView();
                }

                default: //DYNAMIC_CELL_TYPE_SIGN_IN
                {
                    // Sign-in cells show the base fields only: portrait, text, counts, time and
                    // description.
                    DynamicCell.SignInCell signInCell;
                    if (convertView != null
                            && ((WeakReference<DynamicCell.SignInCell>) convertView.getTag()).get() != null) {
                        signInCell = ((WeakReference<DynamicCell.SignInCell>) convertView.getTag()).get();
                    } else {
                        signInCell = new DynamicCell.SignInCell(mContext, 0, false, CreatePersonalEventCellParams());
                        View view = signInCell.getCellView();
                        view.setBackgroundResource(R.drawable.personal_event_cell_bg_center);
                        view.setTag(new WeakReference<EvTableViewCell>(signInCell));
                    }

                    fillSingInCell(signInCell, data);
                    return signInCell.getCellView();
                }
            }
        }
    };

    /**
     * Applies cell callbacks: a delete removes the matching entry, an update copies praise and
     * review counts; both mark the page modified.
     */
    private final IOnEventListener cellCallBack = new IOnEventListener() {
        @Override
        public void onEvent(Object arg) {
            if (arg != null && arg instanceof MyKmeUtil.DynamicCellCallbackData) {
                MyKmeUtil.DynamicCellCallbackData callbackData = (MyKmeUtil.DynamicCellCallbackData) arg;
                if (callbackData.data != null) {
                    // Deletion needs a non-null id; the first entry with that id is removed and
                    // the loop returns at once.
                    if (callbackData.type == MyKmeUtil.CallBackType.DeleteTableViewCell && callbackData.data.dynamicId != null) {
                        mMemberPageModifyResultData.isModified = true;
                        // Stopping after the first removal keeps the loop index valid on the
                        // changed list.
                        for(int i = 0; i < mDynamicDatas.size();i ++){
                            MemberDynamicUtil.MemberDynamicData temp = mDynamicDatas.get(i);
                            if(temp.dynamicId.equals(callbackData.data.dynamicId)){
                                mDynamicDatas.remove(i);
                                mDynamicAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    } else if (callbackData.type == MyKmeUtil.CallBackType.UpdateTableViewCell) {
                        // Counts are copied onto the first matching entry; the adapter is redrawn
                        // even when no entry matched.
                        mMemberPageModifyResultData.isModified = true;
                        String praiseNum = null;
                        String commentNum = null;
                        int size = mDynamicDatas.size();
                        for (int i = 0; i < size; i++) {
                            MemberDynamicUtil.MemberDynamicData tempData = mDynamicDatas.get(i);
                            // Null entries are skipped and ids are compared with
                            // EvStringUtil.isEqual.
                            if (tempData != null && EvStringUtil.isEqual(tempData.dynamicId, callbackData.data.dynamicId, false)) {
                                praiseNum = callbackData.data.praisenum;
                                commentNum = callbackData.data.reviewnum;
                                tempData.praisenum = praiseNum;
                                tempData.reviewnum = commentNum;
                                break;
                            }
                        }
                        mDynamicAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Fills the fields shared by every cell kind; the image and music fill methods call it first,
     * since their cells are subclasses of the sign-in cell.
     */
    private void fillSingInCell(final DynamicCell.SignInCell cell, MemberDynamicUtil.MemberDynamicData data) {
        cell.removeHorizontalLine();
        cell.setCallBackListener(cellCallBack);
        // The portrait loads only when both URL prefix and file id are non-empty, using the round
        // portrait options.
        if (!EvStringUtil.isEmpty(data.customerIconPicUrlHead) && !EvStringUtil.isEmpty(data.customerIconPicId)) {
            String PicUrl = data.customerIconPicUrlHead + "?fileid=" + data.customerIconPicId;
            ImageLoader.getInstance().displayImage(PicUrl, cell.getPortraitView(), mPortraitDisplayImageOptions);
        }
        // The label is "来自" followed by the entry's name, for example name "A" gives "来自A".
        String locOrName = "来自" + data.name;
        cell.getLocationLogo().setVisibility(View.VISIBLE);
        // The share buttons show only when the logged-in customer owns this page, matching the
        // customer-id check in isMyOwnHomePage.
        if (EvStringUtil.isEqual(EvAppState.getInstance().getCustomerState().getCustomID(),
                mPageParams.customerid, false)) {
            cell.getShareButtonLayout().setVisibility(View.VISIBLE);
        } else {
            cell.getShareButtonLayout().setVisibility(View.GONE);
        }
        if (!EvStringUtil.isEmpty(data.say)) {
            cell.getSayView().setText(data.say);
            cell.getSayView().setVisibility(View.VISIBLE);
        } else {
            cell.getSayView().setVisibility(View.GONE);
        }
        // Praise and comment counts are the fields that cellCallBack updates before the list is
        // redrawn.
        cell.setPariseCount(data.praisenum);
        cell.setCommentCount(data.reviewnum);
        cell.getNameOrLocationView().setText(locOrName);
        cell.getEventTimeView().setText(EvTimeUtil.formatToGapTime(data.dynamicTime));
        cell.getContentView().setText(data.dynamicDesc);
        // The cell keeps its entry as a tag so its own handlers can read the current data.
        cell.setTag(data);
    }

    /**
     * Fills the shared fields, then the event picture when a URL exists.
     */
    private void fillShowImgCell(final DynamicCell.ShowImgCell cell, MemberDynamicUtil.MemberDynamicData data, boolean isCommonDynamicType) {
        // Reset first, because a recycled cell may still show settings from the entry it showed
        // before.
        cell.resetEventImageSetting();
        fillSingInCell(cell, data);
        // A non-empty picture URL is loaded with the event image options and the view shown.
        if (!EvStringUtil.isEmpty(data.picUrl)) {
            ImageLoader.getInstance().displayImage(data.picUrl, cell.getEventImageView(), mEventImageDisplayImageOptions);
            cell.getEventImageView().setVisibility(View.VISIBLE);
        } else if (isCommonDynamicType) {
            // Common-type entries without a picture hide the image view; other types leave its
            // visibility as it is.
            cell.getEventImageView().setVisibility(View.GONE);
        }
    }

    /**
     * Shows the button and picture first, then the shared and picture fields; common-type entries
     * show the button only with a valid record id.
     */
    private void fillShareMusicCell(final DynamicCell.ShareMusicCell cell, MemberDynamicUtil.MemberDynamicData data, boolean isCommonDynamicType) {
        // Both views are made visible first, since a recycled cell may have hidden them for an
        // earlier entry.
        cell.getImageButton().setVisibility(View.VISIBLE);
        cell.getEventImageView().setVisibility(View.VISIBLE);
        fillShowImgCell(cell, data, isCommonDynamicType); // show pic
        // Only common-type entries can hide the play button; other music types keep it visible.
        if (isCommonDynamicType) {
            // A record id is valid when non-empty and either non-numeric or numeric above zero:
            // "15" and "x9" show the button, "0" hides it.
            if (!EvStringUtil.isEmpty(data.recordId) &&
                    (!EvStringUtil.isNumeric(data.recordId) || Integer.parseInt(data.recordId) > 0)) {
                // common dynamic type has button
                cell.getImageButton().setVisibility(View.VISIBLE);
            } else {
                cell.getImageButton().setVisibility(View.GONE);
            }
        }
    }

    /**
     * The one-argument form never enables the cache.
     */
    protected void requestDynamicData(boolean isPullDown){
        requestDynamicData(isPullDown,false);
    }

    /**
     * Starts a list request for this page's member; the reply goes to
     * mOnGetPersonalEventsListener, which reads isPullDown back from exMsg.
     */
    protected void requestDynamicData(boolean isPullDown, boolean enableCache) {
        DynamicOperation.DynamicOperationParam param = new DynamicOperation.DynamicOperationParam();
        // hasNewDynamic is the inverse of enableCache: true unless the cache is allowed.
        if (!enableCache) {
            param.hasNewDynamic = true;
        } else {
            param.hasNewDynamic = false;
        }
        param.customId = mPageParams.customerid;
        param.type = DYNAMIC_TYPE_PERSONAL_DYNAMIC;
        param.exMsg = isPullDown;
        // Positions are 1-based: a pull-down starts at 1, and a pull-up after 20 loaded entries
        // starts at 21.
        if (isPullDown) {
            param.startPos = 1;
        } else {
            param.startPos = mDynamicDatas.size() + 1;
        }
        // Each request asks for DEFAULT_REQUEST_NUM entries, the same count the reply handler
        // compares against.
        param.requestNum = DEFAULT_REQUEST_NUM;
        EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
        // The page owns the observer, linking the operation's lifetime to this page.
        observer.setOwner(KmeHomePage.this);
        observer.onFinishListener = mOnGetPersonalEventsListener;
        MemberDynamicOperation.getInstance().start(param, observer);
    }
}
