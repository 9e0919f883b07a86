/*
 * Shows the KTV companies of the most recently visited city as a pull-to-refresh list that is
 * paged from the server ten records at a time, and pins the company the current room is bound to
 * at the top. On resume, getCurrentCityKtvList checks whether the city, the binding or the login
 * has changed; if so, the refresh path calls requestBindedCompanyInfo, which either sends a D016
 * request for the bound company or goes straight to requestKtvList and its D608 request. Both
 * replies reach listeners registered with DataProxy in onCreate; each listener drops packets whose
 * exMsg is not this page's TAG. The D016 listener caches the bound company in mCurBindedKtv and
 * then asks for D608. The D608 listener fills mKtvRecordList, moves or inserts the bound company
 * at index 0, sets the pull mode and notifies the adapter, so mIsRefresh, mIsContain and
 * mCurBindedKtv must stay consistent across these calls.
 */
package com.cynonex.MobileKTV.Company.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.CityInfo;
import com.cynonex.MobileKTV.Company.activity.KtvMapViewActivity;
import com.cynonex.MobileKTV.Company.data.DataHelper;
import com.cynonex.MobileKTV.Company.widget.KtvListItemView;
import com.cynonex.MobileKTV.Company.widget.NetworkDataPage;
import com.cynonex.MobileKTV.Company.widget.SectionView;
import com.cynonex.MobileKTV.Home.HomeUtil;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.DataTransform;
import com.cynonex.MobileKTV.utils.EvLocationManager;
import com.cynonex.MobileKTV.utils.EvPageMsgHandler;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.KTVAppBottomView;
import com.cynonex.MobileKTV.view.KTVAppHomeMenuView;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * List page built on NetworkDataPage: it switches between the loading view, the content view and
 * the load-error view, and the error view's retry goes to onRequestNetworkData.
 */
public class KmeCompanyListPage extends NetworkDataPage {
    /**
     * Also sent as exMsg on every request and used as the page-message key, so replies and
     * messages meant for other requesters of D608 or D016 are ignored here.
     */
    private static final String TAG = KmeCompanyListPage.class.getSimpleName();

    /**
     * Value stored under the "isbind" key of a record; getView compares against it to decide
     * whether to show the room name.
     */
    private static final String BINDED = "true";        // 已绑定的商家
    /**
     * Sent as "requestnum" on every D608 request; the D608 handler also compares the server total
     * against it to decide whether pull-up paging is offered.
     */
    private static int LOAD_STEP = 10;

    /**
     * Updated only by isLoginChange, so each change of the logged-in customer triggers exactly one
     * refresh.
     */
    private String mCurrentCustomId = null;             // 当前登陆的用户ID
    /**
     * Company code that D016 was last sent for. It is null while the room is unbound or in demo,
     * and it is compared with the device state to detect binding changes and to avoid asking for
     * the same company twice.
     */
    private String mCurrentCompanyCode = null;          // 当前请求的商家code

    /**
     * Read from each successful D608 body; getView prefixes every logo URL with it.
     */
    private String mPicUrlHead;                         // KTV图片前半部分URL

    private Context mContext;
    private CityInfo mCityInfo;
    /**
     * Bound company built from a D016 reply, using the same keys as D608 records so the adapter
     * and click handler read it the same way; null when nothing is cached or parsing failed.
     */
    private Map<String, String> mCurBindedKtv;
    /**
     * Backing list of the adapter; each map is one company record keyed by "id", "companycode",
     * "shop", "addr", "logoid" and so on.
     */
    private ArrayList<Map<String, String>> mKtvRecordList;
    private BaseAdapter mAdapter;
    /**
     * Set by the D608 handler's search loop and read by requestKtvList when it works out the next
     * start position.
     */
    private boolean mIsContain = false;                 // 是否包含当前板绑定的商家，若否，需要置顶显示
    /**
     * True means the next D608 request starts at position 1 and its reply replaces the list; false
     * means the reply is appended as the next page.
     */
    private boolean mIsRefresh = false;

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mKtvListView;
    private SectionView mNumSectionView;

    /**
     * Stays true until a D608 reply arrives, then becomes false so that paging requests don't
     * cover the visible list with the loading view; it is set back to true when the list must be
     * rebuilt or retried.
     */
    private boolean mIsNeedToShowLoadingView = true;
    /**
     * City whose list was last loaded successfully; isCityChange compares it with mCityInfo.
     */
    private CityInfo mOrderCityInfo;

    /**
     * Set when D608 data arrives while the page is not resumed; getCurrentCityKtvList then
     * notifies the adapter on the next resume.
     */
    private boolean mRefreshDataSetEnable = false;

    /**
     * 监听预约消息数据变化事件
     */
    private AppSyncUtil.IOnEventDataChangedListener mOnNewEventChangedListener = new AppSyncUtil.IOnEventDataChangedListener() {
        @Override
        public void onChange(AppSyncUtil.EvNewEventData newEventData) {
        }
    };

    // 城市商家列表消息监听器
    private IDataListener mCityKtvListDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            // Anything without a String exMsg cannot be matched to this page, so it is dropped
            // before any view is touched.
            if (recvInfo == null || recvInfo.mExObject == null
                    || !(recvInfo.mExObject instanceof String)) {
                return;
            }
            String exMsg = (String) recvInfo.mExObject;
            if (!TAG.equals(exMsg)) {
                return;
            }
            // The pull animation is ended on success and on server failure alike, before the error
            // code is looked at.
            mPullToRefreshListView.onRefreshComplete();
            mIsNeedToShowLoadingView = false;
            if (nErrorCode == 0 && recvInfo.mXmlInfo != null) {
                mPicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                int total = 0;
                // A missing or non-numeric total returns here, leaving the list and the current
                // view as they were.
                try {
                    // 获取KTV总数
                    String str = recvInfo.mXmlInfo.getRecordsAttribute("total");
                    total = Integer.valueOf(str);

                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    return;
                }
                // 刷新，先清列表数据
                if (mIsRefresh) {
                    // Clearing only after a reply is parsed keeps the old rows visible until new
                    // ones arrive.
                    mKtvRecordList.clear();
                }
                // A null city name is shown as an empty string in the formatted section header.
                mNumSectionView.setText(getContext().getResources().getString(
                        R.string.ktv_list_page_num_section_format,
                        (mCityInfo.cityName != null) ? mCityInfo.cityName : "", total));

                EvLog.i(TAG, "sectionview:" + getContext().getResources().getString(
                        R.string.ktv_list_page_num_section_format,
                        (mCityInfo.cityName != null) ? mCityInfo.cityName : "", total));
                // The new page is appended after any rows already loaded, including a row pinned
                // earlier.
                mKtvRecordList.addAll(recvInfo.mXmlInfo.getRecordList());

                if (EvAppState.getInstance().getStbState().isBindRoom()) { // 当前包厢已绑定
                    String companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
                    // Finds the bound company and moves it to index 0. The loop breaks right after
                    // add(0), so the iterator is never used after the list is modified. Example: a
                    // match at index 4 is removed and reinserted first, and rows 0 to 3 each move
                    // down one place.
                    Iterator<Map<String, String>> it = mKtvRecordList.iterator();
                    while (it.hasNext()) {
                        Map<String, String> company = it.next();
                        if (company.get("companycode") != null
                                && company.get("companycode").equals(companyCode)) {
                            it.remove();
                            company.put("isbind", BINDED);
                            mKtvRecordList.add(0, company);
                            mIsContain = true;
                            break;
                        } else {
                            mIsContain = false;
                        }
                    }
                    // 商家列表中不包含已绑定商家信息
                    if (!mIsContain) {
                        if (mCurBindedKtv == null) {        // 没有当前绑定包厢缓存，请求一次
                            if (!EvAppState.getInstance().getStbState().isDemoShowing()
                                    && !EvStringUtil.isEqual(mCurrentCompanyCode, companyCode, false)) {
                                requestBindedCompanyInfo();
                            }
                        } else {
                            mKtvRecordList.add(0, mCurBindedKtv);
                        }
                    }

                }
                // The pinned row counts toward the size. Example: total 25 with 10 rows enables
                // pull-up; once the rows reach 25 only pull-down remains. With a total of 8,
                // pull-up is never enabled.
                if (total > LOAD_STEP && mKtvRecordList.size() < total) {
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // Recording the loaded city lets isCityChange report no change on the next resume.
                mOrderCityInfo = mCityInfo;
                // The adapter is still notified below; the flag makes the next resume notify it
                // again.
                if (!isResume()) {
                    mRefreshDataSetEnable = true;
                }
                mAdapter.notifyDataSetChanged();
                showPageContentView();
            } else { // 刷新失败,D608数据获取失败
                // After a server failure, rows from the same city stay on screen with the server's
                // message as a toast; an empty list or a new city gets the error view.
                if (mKtvRecordList != null && mKtvRecordList.size() > 0 && !isCityChange()) {
                    EvToast.show(mContext, recvInfo.mErrorMsg);
                    showPageContentView();
                } else {
                    showLoadErrorView("抱歉，暂无相应KTV"); // 空城市列表时，显示空布局
                }
            }
        }
    };

    // 绑定KTV消息监听器
    private IDataListener mBindKtvDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            EvLog.i(TAG, "请求绑定的商家信息回调,recvInfo = " + recvInfo);
            // Every path below requests D608 from position 1, so the list is replaced rather than
            // appended to.
            mIsRefresh = true;// 绑定，刷新
            // D016接口没有返回数据时直接请求D608刷新列表，否则解析D016，再请求D608
            if (recvInfo == null) {
                EvLog.i(TAG, "recvInfo is null");
                requestKtvList(mCityInfo);
                return;
            }

            // 请求绑定的商家信息回调时，查看是不是本页面发起的D016请求,解析D016的数据
            if (recvInfo.mExObject != null && recvInfo.mExObject instanceof String) {
                String exMsg = (String) recvInfo.mExObject;
                if (!TAG.equals(exMsg)) {
                    EvLog.i(TAG, "recvInfo.mExObject is not + " + TAG);
                    return;
                } else {// 解析D016
                    EvLog.i(TAG, "add bind ktv info to map");
                    // The D608 reply will not ask for D016 again, because mCurrentCompanyCode
                    // already equals the bound code.
                    if (nErrorCode != 0 || recvInfo.mXmlInfo == null) {
                        mCurBindedKtv = null;
                        requestKtvList(mCityInfo);
                        return;
                    }
                    // 缓存绑定的商家信息，D608的回调中若列表不含该商家，则将其置顶
                    // 初始化D016请求的商家信息
                    if (mCurBindedKtv == null) {
                        mCurBindedKtv = new HashMap<String, String>();
                    } else {
                        mCurBindedKtv.clear();
                    }
                    // Missing body attributes are caught here; the cache is then dropped and the
                    // list is still requested.
                    try {
                        // The companycode value comes from the device state rather than from the
                        // reply, so the D608 loop can match this record against the bound code.
                        mCurBindedKtv.put("id", recvInfo.mXmlInfo.getBodyAttribute("companyid"));
                        mCurBindedKtv.put("companycode", EvAppState.getInstance().getStbState()
                                .getCompanyCode());
                        mCurBindedKtv.put("lon", recvInfo.mXmlInfo.getBodyAttribute("lon"));
                        mCurBindedKtv.put("logoid", recvInfo.mXmlInfo.getBodyAttribute("logoid"));
                        mCurBindedKtv.put("shop", recvInfo.mXmlInfo.getBodyAttribute("name"));
                        mCurBindedKtv.put("addr", recvInfo.mXmlInfo.getBodyAttribute("addr"));
                        mCurBindedKtv.put("picurlhead",
                                recvInfo.mXmlInfo.getBodyAttribute("picurlhead"));
                        mCurBindedKtv.put("lat", recvInfo.mXmlInfo.getBodyAttribute("lat"));
                        mCurBindedKtv.put("isbind", BINDED);
                    } catch (NullPointerException ex) {
                        EvLog.w(TAG, "server return data contains null data");
                        ex.printStackTrace();
                        mCurBindedKtv = null;
                    }
                    // The list is requested whether or not the cache could be filled.
                    requestKtvList(mCityInfo);
                }
            } else {// 无法识别请求来源，直接请求城市商家列表
                EvLog.i(TAG, "recvInfo.mExObject is null,or recvInfo.mExObject is not string");
                requestKtvList(mCityInfo);
            }
        }
    };

    /**
     * Reacts only to messages addressed to this page's TAG; a refresh message reruns the same
     * change check as onResume.
     */
    private CustomListeners.IOnPageMsgListener mOnPageMsgListener = new CustomListeners.IOnPageMsgListener() {

        @Override
        public void onPageMsg(String targetTag, int msgType) {
            if (!EvStringUtil.isEqual(targetTag, TAG, false)) {
                return;
            }

            switch (msgType) {
                case EvPageMsgHandler.MSG_REFRESH_PAGE:
                    //更新当前定位城市的ktv列表
                    getCurrentCityKtvList();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected String getTitleText() {
        return getString(R.string.ktv_list_page_title);
    }

    @Override
    protected String getPageName() {
        return getString(R.string.ktv_list_page_title);
    }

    /**
     * The views are built before the DataProxy listeners are registered, because both listeners
     * use mPullToRefreshListView, mNumSectionView and mAdapter.
     */
    @Override
    protected void onCreate(
            EvPageBase.EvPageParamBase param) {

        super.onCreate(param);

        mContext = getContext();
        // Created before initKtvListView so that the adapter and its count read a list that is not
        // null.
        mKtvRecordList = new ArrayList<Map<String, String>>();

        initTopView();
        initKtvListView();
        setupAnimationForMovingUp();

        AppSyncUtil.addOnNewEventChangedListener(mOnNewEventChangedListener);
        // Listeners are keyed by message id; the TAG check inside each one separates this page's
        // replies from others.
        DataProxy.getInstance().addDataEventListener(mCityKtvListDataListener, "D608");
        DataProxy.getInstance().addDataEventListener(mBindKtvDataListener, "D016");
        setBottomViewVisible(true, false);
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        // Every resume runs the change check, so returning from another page reloads only when
        // something differs.
        super.onResume(reason);

        EvLog.i(TAG, "KmeCompanyListPage onResume...");
        getCurrentCityKtvList();

        // The page-message listener is registered only while the page is resumed and removed again
        // in onPause.
        EvPageMsgHandler.getInstance().registerListener(TAG, mOnPageMsgListener);
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        EvPageMsgHandler.getInstance().unregisterListener(TAG);
        EvLog.i(TAG, "KmeCompanyListPage onPause...");

        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        // The listeners are removed so that replies arriving after destruction don't reach views
        // that have been released.
        AppSyncUtil.removeOnNewEventChangedListener(mOnNewEventChangedListener);

        // 必须释放adapter
        mKtvListView.setAdapter(null);
        DataProxy.getInstance().removeDataEventListener(mCityKtvListDataListener);
        DataProxy.getInstance().removeDataEventListener(mBindKtvDataListener);

        super.onDestroy();
    }

    /**
     * Left button opens the map of the loaded companies; right button opens order management,
     * going through login first when no customer is logged in.
     */
    private void initTopView() {
        // 左按钮
        m_topView
                .getLeftButton()
                .setIcon(mContext.getResources().getDrawable(R.drawable.title_mapmodel_icon));
        m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKtvListMapView();
            }
        });

        // 右按钮
        m_topView.getRightButton().setText(R.string.ktv_list_page_order);
        m_topView
                .getRightButton()
                .setTipImage(mContext.getResources().getDrawable(R.drawable.new_event_tip_icon));
        m_topView.getRightButton().setTipMargin(new EvMargin(0));
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built once and captured by the login callback, so the same tab index is used
                // whether the order page opens at once or after login.
                final OrderManagerPage.OrderManagerPageParam orderManagerPageParam = new OrderManagerPage.OrderManagerPageParam(
                        getTabIndex());

                if (EvAppState.getInstance().
                        getCustomerState().
                        getCustomID() == null) // 当前无用户登录
                {
                    UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
                    param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {

                        @Override
                        public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult) {
                            // The order page opens only after a successful login; a cancelled or
                            // failed login opens nothing further.
                            if (loginResult != null && loginResult.isLoginSuccess) {
                                getOwnerController().requestCreate(
                                        OrderManagerPage.class, orderManagerPageParam);
                            }
                        }
                    };
                    getOwnerController().requestCreate(UserLoginPage.class, param);
                } else {
                    getOwnerController().requestCreate(OrderManagerPage.class, orderManagerPageParam);
                }
            }
        });
    }

    /**
     * 城市ktv列表视图
     */
    private void initKtvListView() {
        super.setPageContentView(R.layout.page_ktv_list);

        mNumSectionView = (SectionView) super.findViewById(R.id.num_section);
        mNumSectionView.setBackgroundColor(0xFFDFDEE3);
        mNumSectionView.setTextColor(mContext.getResources().getColor(
                R.color.color_ktv_list_page_num));
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        // The list starts with pull-down only; the D608 handler switches to both directions once
        // more records exist on the server.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mKtvListView = mPullToRefreshListView.getRefreshableView();
        // Shown by the ListView whenever the adapter count is zero, for example when no city is
        // known.
        mKtvListView.setEmptyView(findViewById(R.id.list_empty_view));
        mKtvListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Reads mKtvRecordList directly, so every change to that list has to be followed by
        // notifyDataSetChanged.
        mAdapter = new BaseAdapter() {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                KtvListItemView ktvListItemView;
                // Recycled rows are reused only when they are KtvListItemView instances.
                if (convertView != null && convertView instanceof KtvListItemView) {
                    ktvListItemView = (KtvListItemView) convertView;
                } else {
                    ktvListItemView = new KtvListItemView(mContext);
                }

                final Map<String, String> ktvInfo = mKtvRecordList.get(position);
                if (ktvInfo == null) {
                    ktvListItemView = null;
                } else {
                    // Example: a picurlhead of "H" and a logoid of "7" give "H?fileid=7".
                    final String logoUrl = mPicUrlHead + "?fileid=" + ktvInfo.get("logoid");
                    String name = ktvInfo.get("shop");
                    String address = ktvInfo.get("addr");
                    String hear = ktvInfo.get("isbind");

                    EvLog.v(TAG, "ktv logo url = " + logoUrl);

                    // The placeholder is set first so a recycled row doesn't keep showing the
                    // previous company's logo while the new one loads.
                    ktvListItemView.setLogo(KTVTool.getBitmapFromResource(mContext,
                            R.drawable.default_image_170));

                    // The tag and exObject are the same String instance, and the load callback
                    // compares them by reference. Once the row is bound again, its tag is a
                    // different object and the late image is discarded.
                    ktvListItemView.setTag(logoUrl);
                    final KtvListItemView finalView = ktvListItemView;
                    ImageLoadParam data = new ImageLoadParam();
                    data.url = logoUrl;
                    data.mRoundEnable = false;
                    data.exObject = logoUrl;
                    data.listener = new IOnImageLoadListener() {
                        @Override
                        public void onLoad(ImageLoadResult imageLoadResult) {
                            if (imageLoadResult == null
                                    || imageLoadResult.status != ImageLoadStatus.ImageLoadStatus_Success) {
                                return;
                            }

                            // 视图已被复用给其他条目时不再更新
                            if (imageLoadResult.exObject == finalView.getTag()) {
                                System.out.println("更新商家logo" + position);
                                finalView.setLogo(imageLoadResult.bitmap);
                            }
                        }
                    };
                    // Loading is asynchronous, so the callback can run after this row has been
                    // reused for another position.
                    EvImageLoader.getInstance().DisplayImage(data);
                    ktvListItemView.setName(name);
                    ktvListItemView.setAddress(address);

                    // 已绑定的商家，显示当前房间号；未绑定则不显示
                    if (BINDED.equals(hear)) {
                        EvLog.i(TAG, "binded ktv , list position = " + position);
                        // A null room name is shown as an empty string.
                        ktvListItemView.setRoom(EvAppState.getInstance().getStbState().getRoomName() == null ? ""
                                : EvAppState.getInstance().getStbState().getRoomName());
                        ktvListItemView.setHearVisibility(View.VISIBLE);
                    } else {
                        EvLog.i(TAG, "unbinded ktv , list position = " + position);
                        ktvListItemView.setHearVisibility(View.GONE);
                    }

                    // The follow listener is cleared because this list does not handle follow
                    // changes.
                    ktvListItemView.setFollowChangedListener(null);
                }
                return ktvListItemView;
            }

            @Override
            public long getItemId(int position) {
                long id = 0;
                try {
                    id = Long.parseLong(mKtvRecordList.get(position).get("id"));
                } catch (NumberFormatException ignored) {
                }
                return id;
            }

            @Override
            public Object getItem(int position) {
                return mKtvRecordList.get(position);
            }

            @Override
            public int getCount() {
                return mKtvRecordList == null ? 0 : mKtvRecordList.size();
            }
        };
        mKtvListView.setAdapter(mAdapter);
        // Lets each item view release its resources as soon as the ListView moves it to the scrap
        // heap.
        mKtvListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof KtvListItemView) {
                    ((KtvListItemView) view).recycle();
                }
            }
        });

        mKtvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                            long id) {
                        // Maps the ListView position to a data index. Example: with one header
                        // view, position 3 becomes index 2.
                        position -= mKtvListView.getHeaderViewsCount();
                        //进入商家详情界面
                        KtvHomePage.KtvHomePageParam param = new KtvHomePage.KtvHomePageParam();

                        param.id = mKtvRecordList.get(position).get("id");
                        param.companyCode = mKtvRecordList.get(position).get("companycode");
                        // isFollowed is true when the record's "follow" value is "0"; the map view
                        // uses the same rule.
                        param.isFollowed = EvStringUtil.isEqual(
                                mKtvRecordList.get(position).get("follow"), "0", false);
                        KtvHomePage.requestCreatePage(KmeCompanyListPage.this, param, (KTVAppBottomView)m_bottomView);
                    }
                }

        );

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down before any city is known tries to load one; with no city, the
                // animation is ended and nothing is requested.
                if (mCityInfo == null) {
                    mCityInfo = getCurrentCityInfo();
                }
                if (mCityInfo == null) {
                    mPullToRefreshListView.onRefreshComplete();
                    return;
                }
                // The pull-down refresh goes through the bound-company check, so the pinned row is
                // rebuilt along with the list.
                mIsRefresh = true;
                refreshKtvList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up appends the next page by going straight to D608, with no D016
                // request.
                mIsRefresh = false;
                requestKtvList(mCityInfo);
            }
        });
    }

    /**
     * Returns the city from DataHelper; callers treat null as "no city available".
     */
    private CityInfo getCurrentCityInfo() {
        return DataHelper.getRecentlyVisitedCity(mContext);
    }

    private void getCurrentCityKtvList() {
        // 获取本地定位城市以及本地存储的城市id
        mCityInfo = getCurrentCityInfo();
        // Without a city the section header is hidden and the list is emptied, so the empty view
        // is shown instead of the loading view.
        if (mCityInfo == null) {
            EvLog.i(TAG, "has no location");
            mNumSectionView.setVisibility(View.GONE);
            //清空列表数据，无法定位
            mKtvRecordList.clear();
            mAdapter.notifyDataSetChanged();
            showPageContentView();
            return;
        } else {
            mNumSectionView.setVisibility(View.VISIBLE);
        }

        // 绑定状态发生改变、城市信息发生改变、登陆状态发生改变，需要更新ktv列表
        if (isCityChange() || isBindChange() || isLoginChange()) {
            EvLog.i(TAG, "need to update ktv list");
            mIsNeedToShowLoadingView = true;
            mIsRefresh = true;
            refreshKtvList();
        } else {
            if (mRefreshDataSetEnable) { // 页面不可见时收到的数据，恢复后刷新界面
                mRefreshDataSetEnable = false;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 刷新控件时，刷新ktv列表
     */
    private void refreshKtvList() {
        requestCurrentCityKtvList();
    }

    private void requestCurrentCityKtvList() {
        requestBindedCompanyInfo();
    }

    /**
     * 根据app当前保存和缓存的城市id是否相同判断是否更改城市
     */
    private boolean isCityChange() {
        if ((mOrderCityInfo != null) && (mCityInfo.cityId.equals(mOrderCityInfo.cityId))) {
            return false;
        } else {
            EvLog.i(TAG, "city change");
            return true;
        }
    }

    /**
     * Does not store the new code; requestBindedCompanyInfo updates mCurrentCompanyCode when the
     * refresh it triggers runs.
     */
    private boolean isBindChange() {
        if (EvStringUtil.isEqual(mCurrentCompanyCode, EvAppState.getInstance().getStbState().getCompanyCode(), true)) {
            return false;
        } else {
            EvLog.i(TAG, "bind state change");
            return true;
        }

    }

    /**
     * Stores the new customer id on detection, so the next call reports no change.
     */
    private boolean isLoginChange() {
        if (EvStringUtil.isEqual(mCurrentCustomId, EvAppState.getInstance().getCustomerState().
                getCustomID(), true)) {
            return false;
        } else {
            EvLog.i(TAG, "login state change");
            mCurrentCustomId = EvAppState.getInstance().getCustomerState().getCustomID();
            return true;
        }
    }

    /**
     * 1.检测当前包厢是否绑定商家，若未绑定，则跳过获取绑定商家列表信息，直接请求城市商家列表 2.检测当前包厢是否是演示包厢，若是，则跳过获取绑定商家列表信息，直接请求城市商家列表
     * 3.上述情况不满足，请求已绑定商家信息
     */
    private void requestBindedCompanyInfo() {
        if (!EvAppState.getInstance().getStbState().isBindRoom()
                || EvAppState.getInstance().getStbState().isDemoShowing()) {
            EvLog.i(TAG, "not bind");
            // Clearing the code means a later binding differs from it, so isBindChange reports a
            // change.
            mCurrentCompanyCode = null;
            requestKtvList(mCityInfo);
            return;
        }
        // The cached company is reused only when it was fetched for the code the room is bound to
        // now.
        if (mCurBindedKtv != null
                && EvStringUtil.isEqual(mCurrentCompanyCode, EvAppState.getInstance().getStbState().getCompanyCode(), false)) {
            EvLog.i(TAG, "same company code");
            requestKtvList(mCityInfo);
        } else {
            // The code is stored before the request goes out, so isBindChange and the D608 handler
            // treat it as already requested even if D016 fails.
            mCurrentCompanyCode = EvAppState.getInstance().getStbState().getCompanyCode();
            EvLog.i(TAG, "request company info , companyCode -- " + mCurrentCompanyCode);

            RequestParam param = new RequestParam();
            param.mMsgID = "D016";
            param.exMsg = TAG;
            param.mRequestMap.put("companycode", mCurrentCompanyCode);

            // D016 always shows the loading view, whatever mIsNeedToShowLoadingView says.
            showLoadingView();
            DataProxy.getInstance().requestData(param);
        }
    }

    /**
     * Sends one D608 page request for the city; a null city sends nothing.
     */
    private void requestKtvList(CityInfo cityInfo) {
        if (cityInfo != null) {
            EvLog.i(TAG, cityInfo.toString());
            int startPos = 1;
            // A refresh always starts from the first record, because its reply replaces the list.
            if (mIsRefresh) {
                EvLog.i(TAG, "isRefresh");
                startPos = 1;
            } else if (mKtvRecordList != null && mKtvRecordList.size() > 0) {
                EvLog.i(TAG, "mKtvRecordList.size() > 0");
                // When the bound company was added to the top from outside the fetched pages, the
                // list holds one extra row, so the next page starts at the size itself; otherwise
                // it starts one past the size, since the first row is position 1. Example: ten
                // fetched rows with the bound company added gives a start position of 11.
                if (mIsContain || mCurBindedKtv == null || !EvAppState.getInstance().getStbState().isBindRoom()) { // 包含绑定的包厢
                    startPos = mKtvRecordList.size() + 1;
                } else { // 未绑定包厢
                    startPos = mKtvRecordList.size();
                }

            }

            // 在请求列表时，没有本地列表数据可供刷新参考，需要显示等待页面
            if (mIsNeedToShowLoadingView) {
                EvLog.i(TAG, "show loading view");
                showLoadingView();
            }

            // 获取本地定位经纬度
            double locatedLon = EvLocationManager.getInstance().getLocationLon();
            double locatedLat = EvLocationManager.getInstance().getLocationLat();

            RequestParam param = new RequestParam();
            param.mMsgID = "D608";
            param.exMsg = TAG;
            param.mRequestMap.put("cityid", cityInfo.cityId);
            if (locatedLat > 0) {
                param.mRequestMap.put("lat", String.valueOf(locatedLat));
            }
            if (locatedLon > 0) {
                param.mRequestMap.put("lon", String.valueOf(locatedLon));
            }
            // Start positions are 1-based, and each request asks for LOAD_STEP records.
            param.mRequestMap.put("startpos", String.valueOf(startPos));
            param.mRequestMap.put("requestnum", String.valueOf(LOAD_STEP));

            DataProxy.getInstance().requestData(param); // 请求城市
        }
    }

    private void cancelRequest() {
        DataProxy.getInstance().removeDataEventListener(mCityKtvListDataListener);
    }

    /**
     * 显示KTV地图列表界面
     */
    private void showKtvListMapView() {
        if (mKtvRecordList == null || mKtvRecordList.size() == 0) {
            EvToast.show(mContext, R.string.ktv_list_page_none, Toast.LENGTH_SHORT);
        } else {
            ArrayList<KtvMapViewActivity.KtvInfo> ktvInfoList = new ArrayList<KtvMapViewActivity.KtvInfo>(mKtvRecordList.size());
            for (Map<String, String> ktvRecord : mKtvRecordList) {
                // Null records are skipped, so the map list can be shorter than the page's list.
                if (ktvRecord == null) {
                    continue;
                }
                KtvMapViewActivity.KtvInfo ktvInfo = new KtvMapViewActivity.KtvInfo();
                ktvInfo.ktvId = ktvRecord.get("id");
                ktvInfo.ktvCode = ktvRecord.get("companycode");
                ktvInfo.ktvName = ktvRecord.get("shop");
                ktvInfo.ktvPhone = ktvRecord.get("phone");
                ktvInfo.ktvAddress = ktvRecord.get("addr");
                // Coordinates are stored as strings in the records and converted to doubles with
                // DataTransform.
                ktvInfo.ktvLatitude = DataTransform.stringToDouble(ktvRecord.get("lat"));
                ktvInfo.ktvLongitude = DataTransform.stringToDouble(ktvRecord.get("lon"));
                ktvInfo.isFollowed = "0".equals(ktvRecord.get("follow"));

                ktvInfoList.add(ktvInfo);
            }
            // The page controller serves as the Intent's context; the company list travels as a
            // parcelable extra.
            Intent intent = new Intent(this.getOwnerController(), KtvMapViewActivity.class);
            intent.putParcelableArrayListExtra("ktv_list", ktvInfoList);
            // 地图页禁用关注操作
            intent.putExtra("enable_follow", false);
            startActivityForResult(intent, 255, new EvPageControllerBase.OnPageControllerResultListener() {
                @Override
                public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
                    // Only an OK result for the same request code, with data attached, is handled;
                    // anything else is ignored.
                    if (requestCode != 255 || resultCode != Activity.RESULT_OK || data == null) {
                        return;
                    }
                    boolean isEnterKtvHome = data.getBooleanExtra("is_enter_ktv_home", false);
                    if (isEnterKtvHome) {
                        String ktvId = data.getStringExtra("ktv_id");
                        String ktvCode = data.getStringExtra("ktv_code");
                        KtvHomePage.KtvHomePageParam param = new KtvHomePage.KtvHomePageParam();
                        // The company page opens only when the map returned both an id and a code.
                        if (ktvId != null && ktvCode != null) {
                            param.id = ktvId;
                            param.companyCode = ktvCode;
                            KtvHomePage.requestCreatePage(KmeCompanyListPage.this, param, (KTVAppBottomView)m_bottomView);
                        }
                    }
                }
            });


        }
    }

    /**
     * Back on this page sends the app to the background instead of closing it; returning true
     * consumes the key.
     */
    @Override
    protected boolean onBackKeyClick() {
        //首页退出时回退到后台
        HomeUtil.switchToBackground(getOwnerController());
        return true;
    }

    /**
     * The menu key toggles the shared home menu, and returning true consumes the key.
     */
    @Override
    protected boolean onMenuKeyClick() {
        EvLog.i(TAG, "Press menu key");
        //显示主页菜单
        if (KTVAppHomeMenuView.getInstance().isShow()) {
            EvLog.i(TAG, "show==>hide");
            KTVAppHomeMenuView.getInstance().hide();
        } else {
            EvLog.i(TAG, "hide==>show");
            KTVAppHomeMenuView.getInstance().show();
        }
        return true;
    }

    /**
     * Retry from the error view shows the loading view and requests D608 with the current
     * mIsRefresh value, without a D016 request; with no city nothing happens.
     */
    @Override
    public void onRequestNetworkData() {
        if (mCityInfo != null) {
            EvLog.i(TAG, "请求数据失败，点击重试，调用此方法");
            mIsNeedToShowLoadingView = true;
            requestKtvList(mCityInfo);
        }
    }

    /**
     * Page parameters carrying only the tab index.
     */
    public static class KmeCompanyListPageParams extends EvPage.EvPageParam {
        public KmeCompanyListPageParams(int tabIndex) {
            super(tabIndex);
        }
    }
}
