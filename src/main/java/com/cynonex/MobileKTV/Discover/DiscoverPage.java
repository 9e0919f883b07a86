/*
 * Builds the discover screen for the user's recently visited city. It has a looping banner pager,
 * a two-column activity grid and a three-column grid of 达人 entries, each filled by its own
 * asynchronous operation. requestPageData reads the stored city and starts all three requests. It
 * runs on the first resume, on pull-down, when a refresh page message arrives, and when the city
 * differs from the button text. Each finish callback stores its list in a field and rebuilds its
 * section. When a cached reply is older than that section's limit, the callback requests the
 * section again with the cache off. The counter mRequestCount is shared by the three pull-refresh
 * callbacks, so the refresh spinner closes only after all three report. Images show a default
 * bitmap first and load later. Loaded bitmaps are tracked in one BitmapCache per section, and
 * onDestroy recycles all three caches.
 */
package com.cynonex.MobileKTV.Discover;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvScrollView;
import com.cynonex.CommonUI.view.FixedGridView;
import com.cynonex.CommonUI.view.ViewPagerAdapter;
import com.cynonex.CommonUI.view.loopviewpager.LoopViewPager;
import com.cynonex.CommonUI.view.pagerindicator.PageIndicator;
import com.cynonex.CommonUI.view.pulltorefresh.PullToRefreshEvScrollView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.CityInfo;
import com.cynonex.MobileKTV.Company.data.DataHelper;
import com.cynonex.MobileKTV.Company.page.SelectCityPage;
import com.cynonex.MobileKTV.Discover.view.ActivityGridView;
import com.cynonex.MobileKTV.Discover.view.AdView;
import com.cynonex.MobileKTV.Discover.view.DaRenItemView;
import com.cynonex.MobileKTV.Home.HomeUtil;
import com.cynonex.MobileKTV.Match.MatchOnline.MatchDetailPage;
import com.cynonex.MobileKTV.Match.MatchOnline.MatchListPage;
import com.cynonex.MobileKTV.Match.Talent.TalentListPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Record.RecordPlayPage;
import com.cynonex.MobileKTV.activity.ActivityUtil;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.EvPageMsgHandler;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.KTVAppBottomView;
import com.cynonex.MobileKTV.view.KTVAppHomeMenuView;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Operation.ActivityInfoOperation;
import com.cynonex.common.Operation.CityAdOperation;
import com.cynonex.common.Operation.DaRenOperation;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.data.Activity.ActivityInfo;
import com.cynonex.common.data.CityAd;
import com.cynonex.common.data.DaRenInfo;
import com.cynonex.common.utils.BitmapCache;
import com.cynonex.common.utils.EvStringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

public class DiscoverPage extends AppPage {
    /**
     * Serves as the log tag and also as the key under which the page-message listener is
     * registered; onPageMsg acts only when the message's page tag equals it.
     */
    private static final String TAG = DiscoverPage.class.getSimpleName();

    // 请求城市广告图片（第1页）的个数
    private static final int CITY_AD_REQUEST_NUM = 8;
    /**
     * Measured in seconds, because isExpireCacheTime compares it with System.currentTimeMillis() /
     * 1000; 1 * 24 * 3600 = 86400 seconds.
     */
    private static final long AD_CACHE_TIME = 1 * 24 * 3600; // 1天的缓存时间

    // 请求城市活动（第1页）的个数
    private static final int ACTIVITY_INFO_REQUEST_NUM = 4;
    /**
     * 3 * 3600 = 10800 seconds, compared against the age of a cached activity reply.
     */
    private static final long ACTIVITY_CACHE_TIME = 3 * 3600; // 3小时的缓存时间

    // 请求城市达人（第1页）的个数
    private static final int DAREN_INFO_REQUEST_NUM = 6;
    /**
     * 5 * 60 = 300 seconds, the shortest of the three limits, so 达人 data is fetched again soonest.
     */
    private static final long DAREN_CACHE_TIME = 5 * 60; // 5分钟的缓存时间

    /**
     * Shared by the banner auto-scroll runnable and the delayed refresh-complete post;
     * stopAdPicAutoScroll removes only mAdPicRunnable, not the refresh-complete posts.
     */
    private final Handler mHandler = new Handler();
    PullToRefreshEvScrollView mPullToRefreshEvScrollView;
    private EvButton mTitleCenterBtn = null;
    private Button mCityBtn;

    // 广告布局相关变量
    private ViewGroup mAdLayout;
    private LoopViewPager mAdPicViewPager;
    private PageIndicator mAdPagerIndicator;
    /**
     * Keyed by picture URL; getView marks entries as displayed, destroyView marks them as not
     * displayed, and onDestroy recycles the whole cache.
     */
    private final BitmapCache mCityAdBitmapCache = new BitmapCache();
    /**
     * Decoded once in initAdLayout; its size fixes the banner height, and destroyView compares
     * against it by reference to skip cache bookkeeping for the placeholder.
     */
    private Bitmap mDefaultAdBitmap;

    // 活动布局相关变量
    private ViewGroup mActivityLayout;
    private TextView mActivityMore;
    private LinearLayout mActivityList;
    private FixedGridView mActivityGridView;
    private TextView mActivityEmptyView;
    /**
     * -1 means "not yet computed"; initActivityImageHeight fills it in on the first grid item and
     * keeps it afterwards.
     */
    private int mActivityImageHeight = -1;
    private final BitmapCache mActivityBitmapCache = new BitmapCache();
    private Bitmap mDefaultActivityBitmap;

    // 城市达人相关变量
    private ViewGroup mDaRenLayout;
    private TextView mCityDaRen;
    private TextView mDaRenMore;
    private FixedGridView mDaRenGridView;
    private TextView mDaRenEmptyView;
    private final BitmapCache mDaRenBitmapCache = new BitmapCache();
    private Bitmap mDefaultDaRenBitmap;

    // 用户选择的城市
    private CityInfo mCityInfo;

    /**
     * Each id comes from start() and is handed to stop() before the next request of the same kind
     * and in onDestroy; the finish callbacks ignore any result whose type is Canceled.
     */
    private long mCityAdOperationId;
    private List<CityAd> mCityAdList;
    private long mActivityInfoOperationId;
    private List<ActivityInfo> mActivityInfoList;
    private long mDaRenOperationId;
    private List<DaRenInfo> mDaRenInfoList;

    /**
     * True until the first onResume, which then asks for data with isFirstRequest set so a missing
     * city opens the city picker.
     */
    private boolean mFirstIn = true;
    /**
     * Counts pull-refresh finish notifications for the current round; requestPageData resets it to
     * 0 before starting the three requests.
     */
    private Integer mRequestCount = 0;

    /**
     * Carousel step that re-posts itself through startAdPicAutoScroll, so the banner keeps
     * advancing every 4 seconds until stopAdPicAutoScroll removes it.
     */
    private final Runnable mAdPicRunnable = new Runnable() {
        public void run() {
            // 轮播图等待4秒后自动滚动到下一张，到最后一页后，返回第一页
            int total = mAdPicViewPager.getAdapter().getCount();
            int curPos = mAdPicViewPager.getCurrentItem();
            // The modulo wraps back to the first page: with 3 ads and the pager on index 2, (2 +
            // 1) % 3 = 0.
            mAdPicViewPager.setCurrentItem((curPos + 1) % total, true);

            startAdPicAutoScroll();
        }
    };

    /**
     * Registered in onResume and removed in onPause, so refresh messages only reach the page while
     * it is showing.
     */
    private final CustomListeners.IOnPageMsgListener mOnPageMsgListener = new CustomListeners.IOnPageMsgListener() {
        @Override
        public void onPageMsg(String pageTag, int msgType) {
            if (EvStringUtil.isEqual(pageTag, TAG, false)) {
                switch (msgType) {
                    case EvPageMsgHandler.MSG_REFRESH_PAGE:
                        // Rereads the stored city, updates the button and 达人 title, then reloads
                        // all three sections with the cache allowed.
                        mCityInfo = DataHelper.getRecentlyVisitedCity(getContext());
                        mCityBtn.setText(mCityInfo.cityName);
                        setCityDaRen(mCityInfo);
                        // 更新城市信息，刷新界面
                        requestPageData(false, false, true);
                        break;
                }
            }
        }
    };

    @Override
    protected String getTitleText() {
        return "发现";
    }

    /**
     * The content view must be set before initView, because every init step looks its views up
     * with findViewById.
     */
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        setContentView(R.layout.page_home);
        initView();

        // Marks the Discover tab as checked in the shared bottom bar.
        KTVAppBottomView bottomView = (KTVAppBottomView) m_bottomView;
        bottomView.setCheckedTab(HomeActivity.TabIndex.Discover.ordinal());
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        // The first resume loads data with isFirstRequest true, so a missing city leads to the
        // city picker instead of a toast.
        if (mFirstIn) {
            mFirstIn = false;

            requestPageData(true, false, true);
        } else {
            // On later resumes the page reloads only when the stored city name differs from the
            // button text, for example after the city was changed on another page; the same name
            // causes no request.
            CityInfo cityInfo = DataHelper.getRecentlyVisitedCity(getContext());
            if (cityInfo != null && !mCityBtn.getText().equals(cityInfo.cityName)) {
                mCityInfo = cityInfo;
                mCityBtn.setText(cityInfo.cityName);
                setCityDaRen(cityInfo);

                // 更新城市信息，刷新界面
                requestPageData(false, false, true);
            }
        }

        // The carousel restarts only when there is more than one page, the same guard used by the
        // touch listener and the ad callback.
        if (mAdPicViewPager.getAdapter() != null && mAdPicViewPager.getAdapter().getCount() > 1) {
            startAdPicAutoScroll();
        }

        // Registered last, after the city check, so a message arriving now sees the page's current
        // state.
        EvPageMsgHandler.getInstance().registerListener(TAG, mOnPageMsgListener);
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        // Unregistering first means refresh messages sent while the page is paused are not handled
        // here.
        EvPageMsgHandler.getInstance().unregisterListener(TAG);

        stopAdPicAutoScroll();

        super.onPause(reason);
    }

    /**
     * Releases the three placeholder bitmaps and every cached bitmap, then stops any running
     * operation so its callback comes back as Canceled.
     */
    @Override
    protected void onDestroy() {
        if (mDefaultAdBitmap != null) {
            mDefaultAdBitmap.recycle();
        }

        if (mDefaultActivityBitmap != null) {
            mDefaultActivityBitmap.recycle();
        }

        if (mDefaultDaRenBitmap != null) {
            mDefaultDaRenBitmap.recycle();
        }

        mActivityBitmapCache.recycleAllBitmaps();
        mDaRenBitmapCache.recycleAllBitmaps();
        mCityAdBitmapCache.recycleAllBitmaps();

        CityAdOperation.getInstance().stop(mCityAdOperationId);
        ActivityInfoOperation.getInstance().stop(mActivityInfoOperationId);
        DaRenOperation.getInstance().stop(mDaRenOperationId);

        super.onDestroy();
    }

    /**
     * The init calls depend on each other: initCityBtn loads mCityInfo before initDaRenLayout uses
     * it for the 达人 title, and mAdLayout is looked up before initAdLayout resizes it.
     */
    private void initView() {
        setTopViewVisible(false);
        setBottomViewVisible(true, false);

        mCityBtn = (Button) findViewById(R.id.city);

        mTitleCenterBtn = (EvButton) findViewById(R.id.title_center);
        mTitleCenterBtn.setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
        mTitleCenterBtn.setTextColor(0xFFFFFFFF);
        mTitleCenterBtn.setText("发现");
        mTitleCenterBtn.setBackgroundResource(0);
        mTitleCenterBtn.setPadding(0, 0, 0, 0);

        mAdLayout = (ViewGroup) findViewById(R.id.ad_layout);
        mAdPicViewPager = (LoopViewPager) findViewById(R.id.view_pager);
        mAdPagerIndicator = (PageIndicator) findViewById(R.id.pager_indicator);

        initPullToRefresh();
        initCityBtn();
        initAdLayout();
        initAdViewPager();
        initActivityLayout();
        initDaRenLayout();
    }

    /**
     * Only the pull-refresh paths call this. Once the count reaches 3, the spinner is closed after
     * 400 ms. Example: the ad request succeeds, the activity request fails and the 达人 request
     * succeeds; that makes three calls, so the spinner closes. A failed request still counts, so
     * one bad section cannot leave the spinner open.
     */
    private void notifyRefreshFinish() {
        // 3个请求都会产生刷新完成通知，当都完成后，取消刷新控件（延时400毫秒）
        mRequestCount++;
        if (mRequestCount >= 3) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshEvScrollView.onRefreshComplete();
                }
            }, 400);
        }
    }

    /**
     * Pull-down reloads with isFirstRequest false, so a missing city gives a toast rather than the
     * picker. It also sets isPullRefresh true so finishes are counted, and turns the cache off;
     * pull-up does nothing.
     */
    private void initPullToRefresh() {
        mPullToRefreshEvScrollView = (PullToRefreshEvScrollView) findViewById(R.id.pull_refresh_scrollview);
        mPullToRefreshEvScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<EvScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<EvScrollView> refreshView) {
                // 下拉刷新，主动刷新，需要从服务器获取
                requestPageData(false, true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<EvScrollView> refreshView) {
            }
        });
    }

    private void initCityBtn() {
        // Pressed and focused share the same pink, while the normal and enabled/disabled states
        // stay white.
        int cityBtnColorPressed = Color.rgb(245, 20, 80);
        int cityBtnColorFocused = Color.rgb(245, 20, 80);
        int cityBtnColorEnabledDisabled = Color.WHITE;
        mCityBtn.setTextColor(KTVTool.createColorStateList(Color.WHITE, cityBtnColorPressed,
                cityBtnColorFocused, cityBtnColorEnabledDisabled));

        // With no stored city, the button shows the select_city string until a city is picked.
        mCityInfo = DataHelper.getRecentlyVisitedCity(getContext());
        if (mCityInfo != null) {
            mCityBtn.setText(mCityInfo.cityName);
        } else {
            mCityBtn.setText(R.string.select_city);
        }

        mCityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticLog.onHomePageOptEvent(getContext(),
                        StatisticLog.HOMEPAGE_OPT_TYPE_SWITCH_CITY);

                // The picker opens on the current tab; its result listener updates the page only
                // when the chosen name differs from the button text, so picking the same city
                // again triggers no request.
                SelectCityPage.SelectCityPageParam pageParam = new SelectCityPage.SelectCityPageParam(getTabIndex());
                pageParam.onResultListener = new SelectCityPage.SelectCityPageParam.OnResultListener() {
                    @Override
                    public void onResult(CityInfo cityInfo) {
                        if (cityInfo != null && !mCityBtn.getText().equals(cityInfo.cityName)) {
                            mCityInfo = cityInfo;
                            mCityBtn.setText(cityInfo.cityName);
                            setCityDaRen(cityInfo);

                            // 更新城市信息，刷新界面
                            requestPageData(false, false, true);
                        }
                    }
                };
                getOwnerController().requestCreate(SelectCityPage.class, pageParam);
            }
        });
    }

    /**
     * Scales the banner to the full screen width while keeping the default bitmap's aspect ratio.
     * For a bitmap 640 wide and 280 high on a 1080-pixel screen, the height is round(280 * 1080 /
     * 640) = round(472.5) = 473 pixels.
     */
    private void initAdLayout() {
        mDefaultAdBitmap = KTVTool.getBitmapFromResource(getContext(),
                R.drawable.default_image_640x280);
        ViewGroup.LayoutParams lp = mAdLayout.getLayoutParams();
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        lp.height = Math.round((float) (mDefaultAdBitmap.getHeight() * lp.width)
                / mDefaultAdBitmap.getWidth());
        mAdLayout.requestLayout();
    }

    private void initAdViewPager() {
        // The indicator is bound to the pager before the adapter is set; the ad callback later
        // notifies both when the list changes.
        mAdPagerIndicator.setViewPager(mAdPicViewPager);
        mAdPicViewPager.setAdapter(new ViewPagerAdapter() {
            @Override
            public View getView(ViewGroup container, int position) {
                // A new AdView is built for every page that is instantiated; the adapter holds no
                // recycled views.
                final AdView adView = new AdView(getContext());

                // Reads the live mCityAdList field, so the pager always shows whatever list the
                // last successful ad request stored.
                final CityAd cityAd = mCityAdList.get(position);
                adView.setTag(cityAd.picUrl); // 保存URL，滚动到下页时，判断当前对象是否一致，应对刷新过快的情况

                // A banner tap opens the match detail page, taking the id from cityAd.data, the
                // type as a string, and the web URL.
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticLog.onHomePageOptEvent(getContext(),
                                StatisticLog.HOMEPAGE_OPT_TYPE_BANNER);

                        // 点击切换到比赛详情
                        MatchDetailPage.MatchDetailPageParam param = new MatchDetailPage.MatchDetailPageParam(getTabIndex());
                        param.matchId = cityAd.data;
                        param.matchType = String.valueOf(cityAd.type);
                        param.url = cityAd.webUrl;
                        getOwnerController().requestCreate(MatchDetailPage.class, param);
                    }
                });

                // 城市广告图片缓存管理器中有图片，直接显示
                Bitmap cacheBm = mCityAdBitmapCache.getBitmap(cityAd.picUrl);
                if (cacheBm != null) {
                    adView.setImageBitmap(cacheBm);

                    // 标记缓存对象显示状态
                    mCityAdBitmapCache.setIsDisplayed(cityAd.picUrl, true, cacheBm);
                } else {
                    // 图片还没加载，预显示默认图片
                    adView.setImageBitmap(mDefaultAdBitmap);

                    ImageLoadParam loaderData = new ImageLoadParam();
                    loaderData.mRoundEnable = false;
                    loaderData.url = cityAd.picUrl;
                    loaderData.listener = new IOnImageLoadListener() {
                        @Override
                        public void onLoad(ImageLoadResult result) {
                            if (result != null
                                    && result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                                // 当前ImageView对象设置过相同的URL
                                if (EvStringUtil.isEqual(adView.getTag().toString(), cityAd.picUrl,
                                        false)) {
                                    adView.setImageBitmap(result.bitmap);

                                    // 标记缓存对象显示状态
                                    mCityAdBitmapCache.setIsDisplayed(cityAd.picUrl, true,
                                            result.bitmap);
                                } else {
                                    // Tag已经变化，图片对象没有保存到缓存，需要立刻回收
                                    if (result.bitmap != null) {
                                        result.bitmap.recycle();
                                    }
                                }
                            }
                        }
                    };
                    EvImageLoader.getInstance().DisplayImage(loaderData);
                }

                return adView;
            }

            // Clears the view's image first. When that image was not the placeholder, the cache
            // entry named by the view's URL tag is marked as no longer displayed, and the bitmap
            // itself is left to the cache.
            @Override
            public void destroyView(ViewGroup container, int position, View view) {
                AdView adView = (AdView) view;

                Bitmap recycleBm = adView.getImageBitmap();
                adView.setImageBitmap(null);

                // 非默认图片，是缓存中的图片，释放缓存管理器的资源
                if (recycleBm != null && mDefaultAdBitmap != recycleBm) {
                    String keyUrl = adView.getTag().toString();
                    mCityAdBitmapCache.setIsDisplayed(keyUrl, false, null);
                }
            }

            @Override
            public int getCount() {
                // A null list, before the first ad result, gives zero pages.
                return mCityAdList == null ? 0 : mCityAdList.size();
            }
        });

        // With more than one page, a drag stops the timer and lifting or cancelling the touch
        // restarts the 4-second delay. Returning false leaves the event for the pager, so swiping
        // still works.
        mAdPicViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mAdPicViewPager.getAdapter().getCount() > 1) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_MOVE:
                            // 手指滑动时，立刻停止自动滚动，手指离开滚动控件，4秒后开始自动滚动
                            stopAdPicAutoScroll();
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            startAdPicAutoScroll();
                            break;
                    }
                }

                return false;
            }
        });
    }

    /**
     * Removing any pending post first keeps at most one step queued, and each call restarts the
     * full 4-second wait.
     */
    private void startAdPicAutoScroll() {
        stopAdPicAutoScroll();

        // 没有触摸事件，4秒后开始自动播放动画
        mHandler.postDelayed(mAdPicRunnable, 4 * 1000);
    }

    private void stopAdPicAutoScroll() {
        mHandler.removeCallbacks(mAdPicRunnable);
    }

    /**
     * Computes the height once, from half the screen width after a 36 dp margin, using a 29:16
     * ratio with integer arithmetic. Example: a 1080-pixel screen at density 3 gives 1080 - 108 =
     * 972, half of that is 486, 486 / 29 = 16, and 16 * 16 = 256.
     */
    private void initActivityImageHeight() {
        // 只初始化一次
        if (mActivityImageHeight <= 0) {
            int screenWidth = KTVTool.getScreenWidth();
            int tmpWidth = screenWidth - (int) (36 * EvUIKit.getScreenDensity());
            int realImageWidth = tmpWidth / 2;
            mActivityImageHeight = realImageWidth / 29 * 16; // 活动图片宽高比29:16
        }
    }

    /**
     * The null check lets this run again without repeating the lookups and listener setup; the
     * grid is reset to its default state every time.
     */
    private void initActivityLayout() {
        if (mActivityLayout == null) {
            mActivityLayout = (ViewGroup) findViewById(R.id.activity_layout);

            // 点击更多，跳转城市活动列表
            mActivityMore = (TextView) findViewById(R.id.activity_more);
            mActivityMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticLog.onHomePageOptEvent(getContext(),
                            StatisticLog.HOMEPAGE_OPT_TYPE_AVTIVITY_MORE);

                    // "More" opens the match list page on the current tab.
                    getOwnerController().requestCreate(MatchListPage.class,
                            new AppPage.AppPageParam(getTabIndex()));
                }
            });

            mActivityList = (LinearLayout) mActivityLayout.findViewById(R.id.activity_list);
            mDefaultActivityBitmap = KTVTool.getBitmapFromResource(getContext(),
                    R.drawable.default_image_home_activity);

            mActivityGridView = (FixedGridView) mActivityLayout.findViewById(R.id.activity_gridview);
            mActivityEmptyView = (TextView) findViewById(R.id.activity_empty_view);
        }

        setDefaultActivityLayout();
    }

    /**
     * Before the first result, both the grid and the empty text are hidden; INVISIBLE keeps the
     * empty view's space in the layout.
     */
    private void setDefaultActivityLayout() {
        mActivityGridView.setVisibility(View.GONE);
        mActivityEmptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the activity LinearLayout and recycles the previous round's bitmaps before building a
     * fresh adapter. The grid is then shown when the list has items, and the empty text when it is
     * null or empty.
     */
    private void setActivityLayout() {
        mActivityList.removeAllViews();
        mActivityBitmapCache.recycleAllBitmaps();

        if (mActivityInfoList != null && mActivityInfoList.size() != 0) {
            mActivityEmptyView.setVisibility(View.GONE);
            mActivityGridView.setVisibility(View.VISIBLE);

            FixedGridView.Option option = new FixedGridView.Option();
            option.cols = 2;
            // The row count rounds up, so 3 activities in 2 columns give 3 / 2 = 1 plus one more
            // row for the remainder, which is 2 rows.
            option.rows = mActivityInfoList.size() / 2;
            if (mActivityInfoList.size() % 2 != 0) {
                ++option.rows;
            }

            // Like the ad adapter, it reads the mActivityInfoList field directly rather than a
            // copy taken here.
            option.adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return mActivityInfoList == null ? 0 : mActivityInfoList.size();
                }

                @Override
                public Object getItem(int i) {
                    return null;
                }

                @Override
                public long getItemId(int i) {
                    return 0;
                }

                @Override
                public View getView(int index, View view, ViewGroup viewGroup) {
                    // The recycled view argument is ignored and a new ActivityGridView is built
                    // each time, sized by the shared image height.
                    final ActivityInfo activityInfo = mActivityInfoList.get(index);
                    initActivityImageHeight();
                    final ActivityGridView itemView = new ActivityGridView(getContext(),
                            mActivityImageHeight);

                    // A tap opens the match detail page with this activity's id, name and web URL.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticLog.onHomePageOptEvent(getContext(),
                                    StatisticLog.HOMEPAGE_OPT_TYPE_AVTIVITY);

                            // 点击指定的比赛，跳转比赛详情
                            MatchDetailPage.MatchDetailPageParam param = new MatchDetailPage.MatchDetailPageParam(getTabIndex());
                            param.matchId = activityInfo.id;
                            param.name = activityInfo.name;
                            param.url = activityInfo.webUrl;
                            getOwnerController().requestCreate(MatchDetailPage.class, param);
                        }
                    });

                    // Text the server sends in statusMsg wins. Otherwise status code 0, 1 or 2
                    // selects the upcoming, running or finished text, and any other code gets the
                    // generic "点击查看>>".
                    StringBuilder statusMsg = new StringBuilder();
                    if (!EvStringUtil.isEmpty(activityInfo.statusMsg)) {
                        statusMsg.append(activityInfo.statusMsg);
                    } else if (activityInfo.statusCode == 0) {
                        statusMsg.append("比赛即将开始，点击查看>>");
                    } else if (activityInfo.statusCode == 1) {
                        statusMsg.append("比赛进行中，点击查看>>");
                    } else if (activityInfo.statusCode == 2) {
                        statusMsg.append("比赛已经结束，点击查看>>");
                    } else {
                        // 默认情况
                        statusMsg.append("点击查看>>");
                    }

                    itemView.setActivityText(statusMsg.toString());
                    // The placeholder is shown until the load listener reports success.
                    itemView.setActivityImage(mDefaultActivityBitmap);

                    ImageLoadParam loadParamData = new ImageLoadParam();
                    loadParamData.mRoundEnable = false;
                    loadParamData.url = activityInfo.indPicUrl;
                    // On success the image replaces the placeholder and is recorded in
                    // mActivityBitmapCache, so the recycleAllBitmaps call in the next rebuild or
                    // in onDestroy covers it.
                    loadParamData.listener = new IOnImageLoadListener() {
                        @Override
                        public void onLoad(ImageLoadResult result) {
                            if (result != null
                                    && result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                                itemView.setActivityImage(result.bitmap);

                                // 标记缓存对象显示状态
                                mActivityBitmapCache.setIsDisplayed(activityInfo.picUrl, true,
                                        result.bitmap);
                            }
                        }
                    };
                    EvImageLoader.getInstance().DisplayImage(loadParamData);

                    return itemView;
                }
            };

            mActivityGridView.setOption(option);
        } else {
            mActivityGridView.setVisibility(View.GONE);
            mActivityEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decodes the 达人 placeholder and wires the "more" link once. setCityDaRen here relies on
     * initCityBtn having already loaded mCityInfo.
     */
    private void initDaRenLayout() {
        if (mDaRenLayout == null) {
            mDefaultDaRenBitmap = KTVTool.getBitmapFromResource(getContext(),
                    R.drawable.default_portrait_rect_180);
            mDaRenLayout = (ViewGroup) findViewById(R.id.daren_layout);

            mCityDaRen = (TextView) mDaRenLayout.findViewById(R.id.city_daren);
            setCityDaRen(mCityInfo);

            mDaRenMore = (TextView) mDaRenLayout.findViewById(R.id.daren_more);
            // Opens the 达人 list page for the city held in mCityInfo when the link is tapped.
            mDaRenMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticLog.onHomePageOptEvent(getContext(),
                            StatisticLog.HOMEPAGE_OPT_TYPE_TALENT_MORE);

                    // 跳转到城市达人列表
                    TalentListPage.TalentListPageParam param = new TalentListPage.TalentListPageParam(getTabIndex());
                    param.cityInfo = mCityInfo;
                    getOwnerController().requestCreate(TalentListPage.class, param);
                }
            });

            mDaRenGridView = (FixedGridView) mDaRenLayout.findViewById(R.id.daren_gridview);
            mDaRenEmptyView = (TextView) mDaRenLayout.findViewById(R.id.daren_empty_view);
        }

        setDefaultDaRenLayout();
    }

    /**
     * Same default state as the activity section: grid gone and empty text invisible until the
     * first result arrives.
     */
    private void setDefaultDaRenLayout() {
        mDaRenGridView.setVisibility(View.GONE);
        mDaRenEmptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirrors setActivityLayout with three columns: removes old child views, recycles cached
     * bitmaps, then shows either the grid or the empty text.
     */
    private void setDaRenLayout() {
        mDaRenGridView.removeAllViews();
        mDaRenBitmapCache.recycleAllBitmaps();

        if (mDaRenInfoList != null && mDaRenInfoList.size() != 0) {
            mDaRenEmptyView.setVisibility(View.GONE);
            mDaRenGridView.setVisibility(View.VISIBLE);

            FixedGridView.Option option = new FixedGridView.Option();
            option.cols = 3;
            // The row count rounds up: 6 entries give 2 rows, and 7 entries give 2 + 1 = 3 rows.
            option.rows = mDaRenInfoList.size() / 3;
            if (mDaRenInfoList.size() % 3 != 0) {
                ++option.rows;
            }

            option.adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return mDaRenInfoList == null ? 0 : mDaRenInfoList.size();
                }

                @Override
                public Object getItem(int i) {
                    return null;
                }

                @Override
                public long getItemId(int i) {
                    return 0;
                }

                @Override
                public View getView(int index, View view, ViewGroup viewGroup) {
                    // Each item shows the nickname, song name and location, and a tap opens
                    // RecordPlayPage with the entry's recordId.
                    final DaRenInfo daRenInfo = mDaRenInfoList.get(index);

                    final DaRenItemView itemView = new DaRenItemView(getContext());
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticLog.onHomePageOptEvent(getContext(),
                                    StatisticLog.HOMEPAGE_OPT_TYPE_TALENT);

                            // 点击指定的达人，跳转作品播放
                            RecordPlayPage.RecordPlayPageParam param = new RecordPlayPage.RecordPlayPageParam(getTabIndex());
                            param.recordId = daRenInfo.recordId;
                            getOwnerController().requestCreate(RecordPlayPage.class, param);
                        }
                    });

                    itemView.setCustomerName(daRenInfo.nick);
                    itemView.setSongName(daRenInfo.songName);
                    itemView.setLocation(daRenInfo.location);
                    itemView.setCustomerImage(mDefaultDaRenBitmap);

                    ImageLoadParam loaderData = new ImageLoadParam();
                    loaderData.mRoundEnable = false;
                    loaderData.url = daRenInfo.picUrl;
                    // A successful portrait load replaces the placeholder and is recorded in
                    // mDaRenBitmapCache under the picture URL.
                    loaderData.listener = new IOnImageLoadListener() {
                        @Override
                        public void onLoad(ImageLoadResult result) {
                            if (result != null
                                    && result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                                itemView.setCustomerImage(result.bitmap);

                                // 标记缓存对象显示状态
                                mDaRenBitmapCache.setIsDisplayed(daRenInfo.picUrl, true,
                                        result.bitmap);
                            }
                        }
                    };
                    EvImageLoader.getInstance().DisplayImage(loaderData);

                    return itemView;
                }
            };

            mDaRenGridView.setOption(option);
        } else {
            mDaRenEmptyView.setVisibility(View.VISIBLE);
            mDaRenGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the finish counter and rereads the city. With a city, it starts all three requests.
     * Without one, a non-first call shows a toast and closes the spinner at once. A first call
     * only logs when network init failed; otherwise it opens the city picker. It returns false
     * only in that picker case.
     */
    private boolean requestPageData(boolean isFirstRequest, boolean isPullRefresh,
            boolean cacheEnable) {
        boolean bRet = true;
        // Resetting before the requests start makes this round's three finish calls count from
        // zero.
        mRequestCount = 0; // 重置

        mCityInfo = DataHelper.getRecentlyVisitedCity(getContext());
        if (mCityInfo != null) {
            requestCityAd(mCityInfo, isPullRefresh, cacheEnable);
            requestActivityInfo(mCityInfo, isPullRefresh, cacheEnable);
            requestDaRenInfo(mCityInfo, isPullRefresh, cacheEnable);
        } else {
            if (!isFirstRequest) {
                EvLog.i(TAG, "未选择城市");
                EvToast.show(getContext(), "未选择城市");

                // Closes the spinner directly, because no request will call notifyRefreshFinish
                // this round.
                mPullToRefreshEvScrollView.onRefreshComplete();
            } else {
                boolean isNetworkInitSuccess = ActivityUtil.isNetworkInitSuccess(getContext());
                if (!isNetworkInitSuccess) {
                    EvLog.w(TAG, "network init fail!!!");
                } else {
                    // 第一次进入页面，跳转到选择城市界面，让用户选择城市
                    SelectCityPage.SelectCityPageParam pageParam = new SelectCityPage.SelectCityPageParam(getTabIndex());
                    pageParam.onResultListener = new SelectCityPage.SelectCityPageParam.OnResultListener() {
                        @Override
                        public void onResult(CityInfo cityInfo) {
                            if (cityInfo != null) {
                                // 用户选择城市后，请求页面数据
                                mCityInfo = cityInfo;
                                mCityBtn.setText(mCityInfo.cityName);
                                mCityBtn.requestLayout();

                                requestCityAd(cityInfo, false, true);
                                requestActivityInfo(cityInfo, false, true);
                                requestDaRenInfo(cityInfo, false, true);
                            }
                        }
                    };
                    getOwnerController().requestCreate(SelectCityPage.class, pageParam);
                    bRet = false;
                }
            }
        }

        return bRet;
    }

    /**
     * Stops the previous ad request so only the newest one delivers results. cacheTime is
     * Long.MAX_VALUE when the cache is allowed, and -1 on the pull-down and expiry paths, which
     * the page's comments describe as fetching from the server.
     */
    private void requestCityAd(final CityInfo cityInfo, final boolean isPullRefresh,
            final boolean cacheEnabled) {
        CityAdOperation.getInstance().stop(mCityAdOperationId);

        CityAdOperation.CityAdOperationParam cityAdOperationParam = new CityAdOperation.CityAdOperationParam();
        cityAdOperationParam.cityId = cityInfo.cityId;
        cityAdOperationParam.requestStartPos = 1; // 请求第一页
        cityAdOperationParam.requestNum = CITY_AD_REQUEST_NUM;

        if (cacheEnabled) {
            cityAdOperationParam.cacheTime = Long.MAX_VALUE;
        } else {
            cityAdOperationParam.cacheTime = -1;
        }

        EvOperation.EvOperationObserver cityAdOperationObserver = new EvOperation.EvOperationObserver();
        cityAdOperationObserver.onFinishListener = new EvOperation.EvOperationEventListener() {
            public void onEvent(EvOperation.EvOperationData operationData) {
                // 忽略已取消的操作
                if (operationData.result.resultType != EvOperation.EvOperationResult.EvOperationResultType.Canceled) {
                    CityAdOperation.CityAdOperationResult result = (CityAdOperation.CityAdOperationResult) operationData.result;
                    if (result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Failed) {
                        // On failure the error text is shown and the current ads stay; a pull
                        // refresh still counts the finish.
                        EvToast.show(getContext(), result.errorMsg);

                        // 操作失败，继续显示本地数据
                        if (isPullRefresh) {
                            notifyRefreshFinish();
                        }
                    } else {
                        // On any non-failed result, the carousel is paused. The list is replaced
                        // only on Success, so other result types redraw the previous list. The
                        // adapter and indicator are then refreshed and reset to the first page.
                        stopAdPicAutoScroll();

                        if (result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
                            mCityAdList = result.cityAdList;
                        }

                        // 更新适配器，更新指示器
                        mAdPicViewPager.getAdapter().notifyDataSetChanged();
                        mAdPagerIndicator.notifyDataSetChanged();

                        // 更新到最开始
                        mAdPagerIndicator.setCurrentItem(0, false);

                        // 如果有多张图片，则进行自动滚动
                        if (mAdPicViewPager.getAdapter().getCount() > 1) {
                            startAdPicAutoScroll();
                        }

                        if (isPullRefresh) {
                            notifyRefreshFinish();
                        }

                        // 返回缓存响应信息，且已经到过期时间，需要重新请求
                        if (cacheEnabled && result.isCacheResponse
                                && isExpireCacheTime(result.cacheUpdateTime, AD_CACHE_TIME)) {
                            requestCityAd(cityInfo, false, false);
                        }
                    }
                }
            }
        };

        // The id is kept so the next request or onDestroy can stop this operation.
        mCityAdOperationId = CityAdOperation.getInstance().start(cityAdOperationParam,
                cityAdOperationObserver);
    }

    private void requestActivityInfo(final CityInfo cityInfo, final boolean isPullRefresh,
            final boolean cacheEnabled) {
        // Same request pattern as the ads: stop the previous request, ask for the first page of
        // ACTIVITY_INFO_REQUEST_NUM items, and pick the cache mode from cacheEnabled.
        ActivityInfoOperation.getInstance().stop(mActivityInfoOperationId);

        ActivityInfoOperation.ActivityInfoOperationParam param = new ActivityInfoOperation.ActivityInfoOperationParam();
        param.cityId = cityInfo.cityId;
        param.requestStartPos = 1;
        param.requestNum = ACTIVITY_INFO_REQUEST_NUM;
        param.rule = 1;

        if (cacheEnabled) {
            param.cacheTime = Long.MAX_VALUE;
        } else {
            param.cacheTime = -1;
        }

        EvOperation.EvOperationObserver operationObserver = new EvOperation.EvOperationObserver();
        operationObserver.onFinishListener = new EvOperation.EvOperationEventListener() {
            public void onEvent(EvOperation.EvOperationData operationData) {
                // 忽略已取消的操作
                if (operationData.result.resultType != EvOperation.EvOperationResult.EvOperationResultType.Canceled) {
                    ActivityInfoOperation.ActivityInfoOperationResult result = (ActivityInfoOperation.ActivityInfoOperationResult) operationData.result;
                    // On failure the current grid stays, and only the pull-refresh count advances.
                    if (result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Failed) {
                        // 操作失败，继续显示本地数据
                        if (isPullRefresh) {
                            notifyRefreshFinish();
                        }
                    } else {
                        // Before the old list is replaced, image loads pending for its pictures
                        // are cancelled by picUrl.
                        if (mActivityInfoList != null && mActivityInfoList.size() > 0) {
                            for (ActivityInfo activityInfo : mActivityInfoList) {
                                EvImageLoader.getInstance().CancelImageLoad(activityInfo.picUrl);
                            }
                        }

                        if (result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
                            mActivityInfoList = result.activityInfoList;
                        }

                        // The grid is rebuilt for every non-failed result, even when the list was
                        // kept because the result was not a Success.
                        setActivityLayout();

                        if (isPullRefresh) {
                            notifyRefreshFinish();
                        }

                        // 返回缓存响应信息，且已经到过期时间，需要重新请求
                        if (cacheEnabled && result.isCacheResponse
                                && isExpireCacheTime(result.cacheUpdateTime, ACTIVITY_CACHE_TIME)) {
                            requestActivityInfo(cityInfo, false, false);
                        }
                    }
                }
            }
        };

        mActivityInfoOperationId = ActivityInfoOperation.getInstance().start(param,
                operationObserver);
    }

    private void requestDaRenInfo(final CityInfo cityInfo, final boolean isPullRefresh,
            final boolean cacheEnabled) {
        // Same pattern again for the 达人 section: stop the previous request, ask for the first page
        // of DAREN_INFO_REQUEST_NUM entries, and pick the cache mode from cacheEnabled.
        DaRenOperation.getInstance().stop(mDaRenOperationId);

        DaRenOperation.DaRenOperationParam param = new DaRenOperation.DaRenOperationParam();

        param.cityId = cityInfo.cityId;
        param.requestStartPos = 1;
        param.requestNum = DAREN_INFO_REQUEST_NUM;

        if (cacheEnabled) {
            param.cacheTime = Long.MAX_VALUE;
        } else {
            param.cacheTime = -1;
        }

        EvOperation.EvOperationObserver operationObserver = new EvOperation.EvOperationObserver();
        operationObserver.onFinishListener = new EvOperation.EvOperationEventListener() {
            public void onEvent(EvOperation.EvOperationData operationData) {
                // 忽略已取消的操作
                if (operationData.result.resultType != EvOperation.EvOperationResult.EvOperationResultType.Canceled) {
                    DaRenOperation.DaRenOperationResult result = (DaRenOperation.DaRenOperationResult) operationData.result;
                    if (result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Failed) {
                        // 操作失败，继续显示本地数据
                        if (isPullRefresh) {
                            notifyRefreshFinish();
                        }
                    } else {
                        // Only Success replaces mDaRenInfoList; setDaRenLayout then redraws
                        // whichever list is current.
                        if (result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
                            mDaRenInfoList = result.daRenInfoList;
                        }

                        setDaRenLayout();

                        if (isPullRefresh) {
                            notifyRefreshFinish();
                        }

                        // 返回缓存响应信息，且已经到过期时间，需要重新请求
                        if (cacheEnabled && result.isCacheResponse
                                && isExpireCacheTime(result.cacheUpdateTime, DAREN_CACHE_TIME)) {
                            requestDaRenInfo(cityInfo, false, false);
                        }
                    }
                }
            }
        };

        mDaRenOperationId = DaRenOperation.getInstance().start(param, operationObserver);
    }

    /**
     * Skips a null city, and also skips the call when the title view has not been looked up yet,
     * since the page-message and picker paths can call this.
     */
    private void setCityDaRen(CityInfo cityInfo) {
        if (cityInfo != null && mCityDaRen != null) {
            mCityDaRen.setText(cityInfo.cityName + "达人");
        }
    }

    /**
     * The back key moves the app to the background instead of closing the page; returning true
     * marks the key as handled.
     */
    @Override
    protected boolean onBackKeyClick() {
        HomeUtil.switchToBackground(getOwnerController());
        return true;
    }

    /**
     * The menu key toggles the shared home menu view between shown and hidden, and the key counts
     * as handled.
     */
    @Override
    protected boolean onMenuKeyClick() {
        EvLog.i(TAG, "Press menu key");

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
     * Compares in seconds: now is milliseconds / 1000, so a cacheUpdateTime of 1000 with now at
     * 1400 gives an age of 400, which is past a 300-second limit and returns true. An age exactly
     * equal to the limit is not expired.
     */
    private boolean isExpireCacheTime(long cacheUpdateTime, long cacheTime) {
        long requestTime = System.currentTimeMillis() / 1000;
        return (requestTime - cacheUpdateTime) > cacheTime;
    }
}
