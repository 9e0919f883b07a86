/*
 * Shows a pull-to-refresh, paged list of match entries for the user's city, fetched from DataProxy
 * with message D700. On the first resume it takes the recently visited city, or opens a city
 * picker when none is stored. requestMatchList builds the request, registers the page as a
 * listener and sets mRequestPending. onDataEvent then accepts only this page's replies,
 * unregisters, and appends or replaces records. It also switches the pull mode between loading
 * more and refreshing. Both sides share the list, the pull status and the cache duration, and
 * tapping a row opens MatchDetailPage.
 */
package com.cynonex.MobileKTV.Match.MatchOnline;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.CityInfo;
import com.cynonex.MobileKTV.Company.data.DataHelper;
import com.cynonex.MobileKTV.Company.page.SelectCityPage;
import com.cynonex.MobileKTV.Company.widget.NetworkDataPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.Activity.ActivityInfo;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MatchListPage extends NetworkDataPage implements IDataListener {

    private static final boolean TEST = false;
    /**
     * Sent as the request's exMsg, so onDataEvent can tell this page's D700 replies from those of
     * other listeners on the shared DataProxy.
     */
    private static final String TAG = MatchListPage.class.getSimpleName();
    // 拉动刷新
    private static final int PULL_STATUS_NONE = -1;
    private static final int PULL_STATUS_REFRESH = 0;
    private static final int PULL_STATUS_LOAD_MORE = 1;

    /**
     * Page size, sent as requestnum, and also compared with the reply's total to decide whether
     * more pages can be pulled up.
     */
    private static final int LOAD_STEP = 8;
    /**
     * Corner radius handed to RoundedBitmapDisplayer for every match picture.
     */
    private static final int RADIUS = 5;

    /**
     * Set only by the pull listeners and never reset after a reply, so later requests (resume or
     * retry) reuse the last pull direction.
     */
    private int mPullStatus = PULL_STATUS_NONE;
    private Context mContext = null;
    private CityInfo mCityInfo = null;
    // 比赛列表
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mMatchListView = null;
    private List<ActivityInfo> mMatchInfoList = null;
    private BaseAdapter mAdapter = null;
    /**
     * Prefix from the reply body, passed to ActivityInfo.createFromMap with each record.
     */
    private String mPicUrlHead = null;
    // 比赛图片尺寸,在初始化页面时计算
    private int mMatchPicWidth;
    private int mMatchPicHeight;
    private DisplayImageOptions mDisplayImageOptions;
    // 缓存信息
    private long mCacheDuration = 3 * 60 * 60;
    private boolean mFirstPageIn = true;
    /**
     * True from sending a request until its reply arrives; onPause removes the listener, so a
     * request still pending then is re-sent on resume.
     */
    private boolean mRequestPending = false;

    @Override
    protected String getPageName() {
        return "活动列表";
    }

    @Override
    protected String getTitleText() {
        return "活动列表";
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase pageArg) {
        super.onCreate(pageArg);

        mContext = getContext();
        setPageContentView(R.layout.page_match_list);
        initView();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        // The list is requested on the first resume; later resumes keep the current list and
        // rely on pull-to-refresh, unless a request was still waiting for its reply.
        if (mFirstPageIn) {
            mFirstPageIn = false;
            requestCurrentCityMatchList();
        } else if (mRequestPending && mCityInfo != null) {
            requestMatchList(mCityInfo);
        }
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        // Replies arriving while paused are not handled; mRequestPending stays set so onResume can
        // ask again.
        DataProxy.getInstance().removeDataEventListener(this);
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 重新请求网络数据
     */
    @Override
    public void onRequestNetworkData() {
        requestMatchList(mCityInfo);
    }

    private void initDisplayImageOptions() {
        // 使用DisplayImageOptions.Builder()创建DisplayImageOptions
        mDisplayImageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_image_640x280)
                .cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(RADIUS)).build();
    }

    /**
     * 获取当前用户所选的城市
     */
    private void requestCurrentCityMatchList() {
        // 获取用户所选城市
        mCityInfo = DataHelper.getRecentlyVisitedCity(mContext);
        // With no stored city, the city picker opens instead. Its listener requests the list only
        // when a city comes back, and the picker is given this page to finish if none is chosen.
        if (mCityInfo != null) {
            requestMatchList(mCityInfo);
        } else {
            SelectCityPage.SelectCityPageParam pageParam = new SelectCityPage.SelectCityPageParam(this.getTabIndex());
            pageParam.pageToFinishIfNotCitySelected = this;
            pageParam.onResultListener = new SelectCityPage.SelectCityPageParam.OnResultListener() {
                @Override
                public void onResult(CityInfo cityInfo) {
                    if (cityInfo != null) {
                        mCityInfo = cityInfo;
                        requestMatchList(mCityInfo);
                    }
                }
            };
            getOwnerController().requestCreate(SelectCityPage.class, pageParam);
        }
    }

    private void initDefaultMatchPic() {
        // 获取默认比赛图片的尺寸,用于自适应不同的分辨率屏幕
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no bitmap is allocated; outWidth and outHeight give the
        // drawable's aspect ratio.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getContext().getResources(), R.drawable.default_image_600x250, options);
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        mMatchPicWidth = width - getContext().getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
        // Width is the screen width minus spacing_medium, and height keeps the drawable's ratio.
        // For example, a width of 1060 with bounds 600x250 gives 1060 * 250 / 600 = 441.
        // Multiplying first avoids losing precision in the integer division.
        mMatchPicHeight = mMatchPicWidth * options.outHeight / options.outWidth;
    }

    private void initTopView() {
        m_topView.getRightButton().setVisibility(View.GONE);
    }

    private void initView() {
        setBottomViewVisible(false);
        initTopView();
        initDefaultMatchPic();
        initDisplayImageOptions();
        initMatchListView();
    }

    private void initMatchListView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        mMatchListView = mPullToRefreshListView.getRefreshableView();
        mMatchListView.setEmptyView(findViewById(R.id.list_empty_view));
        mMatchListView.setAdapter(initAdapter());

        mMatchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so they are subtracted before indexing
                // mMatchInfoList; clicks on headers fall outside the range and are ignored.
                position -= mMatchListView.getHeaderViewsCount();
                if (position >= 0 && position < mAdapter.getCount()) {
                    MatchDetailPage.MatchDetailPageParam param = new MatchDetailPage.MatchDetailPageParam(getTabIndex());
                    param.matchId = mMatchInfoList.get(position).id;
                    param.name = mMatchInfoList.get(position).name;
                    param.url = mMatchInfoList.get(position).webUrl;

                    getOwnerController().requestCreate(MatchDetailPage.class, param);
                }
            }
        });

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPullStatus = PULL_STATUS_REFRESH;
                // 下拉刷新时不使用缓存
                mCacheDuration = -1L;
                requestMatchList(mCityInfo);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // requestMatchList derives the start position from the current list size when this
                // status is set.
                mPullStatus = PULL_STATUS_LOAD_MORE;
                requestMatchList(mCityInfo);
            }
        });
    }

    private ListAdapter initAdapter() {

        if (mAdapter == null) {
            mAdapter = new BaseAdapter() {

                private LayoutInflater mInflater = LayoutInflater.from(getContext());

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewHolder viewHolder;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.match_list_item, null);
                        viewHolder = new ViewHolder();
                        viewHolder.matchPicView = (EvImageView) convertView.findViewById(R.id.match_pic);
                        // The picture size is fixed once, when a row is created; recycled rows
                        // keep it through the ViewHolder.
                        ViewGroup.LayoutParams layoutParams = viewHolder.matchPicView.getLayoutParams();
                        layoutParams.height = mMatchPicHeight;
                        layoutParams.width = mMatchPicWidth;
                        viewHolder.statusMsg = (TextView) convertView.findViewById(R.id.status_msg);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }

                    ActivityInfo matchInfo = mMatchInfoList.get(position);
                    StringBuilder statusMsg = new StringBuilder();

                    // Status text from the server wins. Otherwise statusCode 0, 1 and 2 map to
                    // fixed messages, and any other code gets the generic prompt.
                    if (!EvStringUtil.isEmpty(matchInfo.statusMsg)) {
                        statusMsg.append(matchInfo.statusMsg);
                    } else {
                        if (matchInfo.statusCode == 0) {
                            statusMsg.append("比赛即将开始，点击查看>>");
                        } else if (matchInfo.statusCode == 1) {
                            statusMsg.append("比赛进行中，点击查看>>");
                        } else if (matchInfo.statusCode == 2) {
                            statusMsg.append("比赛已经结束，点击查看>>");
                        } else {
                            statusMsg.append("点击查看>>");
                        }
                    }
                    viewHolder.statusMsg.setText(statusMsg.toString());
                    // The stub image shows until the picture at picUrl loads, and the picture is
                    // cached in memory and on disc.
                    ImageLoader.getInstance().displayImage(matchInfo.picUrl, viewHolder.matchPicView,
                            mDisplayImageOptions);
                    return convertView;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public Object getItem(int position) {
                    return mMatchInfoList.get(position);
                }

                @Override
                public int getCount() {
                    return (mMatchInfoList == null) ? 0 : mMatchInfoList.size();
                }
            };
        }
        return mAdapter;
    }

    @Override
    public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
        // Only D700 replies whose extra object is this page's tag are handled; every other
        // DataProxy event passes through untouched.
        if (recvInfo != null && "D700".equals(recvInfo.mMsgID) && recvInfo.mExObject != null && recvInfo.mExObject instanceof String) {
            String exMsg = (String) recvInfo.mExObject;
            if (TAG.equals(exMsg)) {
                // The refresh spinner is stopped and the listener removed on every matching reply,
                // whether it succeeded or failed.
                mPullToRefreshListView.onRefreshComplete();
                DataProxy.getInstance().removeDataEventListener(this);
                mRequestPending = false;
                if (nErrorCode == 0 && recvInfo.mXmlInfo != null) {

                    mPicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                    String totalStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
                    int total;
                    try {
                        // A missing or non-numeric total also throws NumberFormatException; the
                        // error view is then shown and the list is left unchanged.
                        total = Integer.valueOf(totalStr);
                    } catch (NumberFormatException e) {
                        showLoadErrorView("数据出错");
                        e.printStackTrace();
                        return;
                    }
                    List<Map<String, String>> recordList = recvInfo.mXmlInfo.getRecordList();
                    // The list is created lazily on the first successful reply. Until then it
                    // stays null, which tells requestMatchList to show the loading view and the
                    // error branch to show a full error view.
                    if (mMatchInfoList == null) {
                        mMatchInfoList = new ArrayList<ActivityInfo>(recordList.size());
                    }
                    // 下拉刷新时清空原有列表
                    if (mPullStatus == PULL_STATUS_REFRESH) {
                        // A pull-down replaces the whole list rather than appending the first page
                        // again.
                        mMatchInfoList.clear();
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    }
                    for (Map<String, String> record : recordList) {
                        mMatchInfoList.add(ActivityInfo.createFromMap(mPicUrlHead, record));
                    }
                    // With total 20 and a step of 8, pages of 8 and 16 leave more to load, so
                    // pulling from the end stays enabled. Once 20 are loaded, only pull-down
                    // refresh remains. A total of 8 or fewer always gives pull-from-start.
                    if (total > LOAD_STEP && mMatchInfoList.size() < total) {
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    } else {
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    showPageContentView();
                    mAdapter.notifyDataSetChanged();
                    if (mMatchInfoList != null && mMatchInfoList.size() == 0) {
                        // The cache is dropped so the next request for this city goes to the
                        // server, and the empty state is shown with a message.
                        mCacheDuration = -1L;//此城市无相关活动
                        showLoadErrorView("该城市无相关活动，敬请期待");
                    }
                } else {
                    // 如果列表没有数据,提示错误
                    if (mMatchInfoList == null) {
                        // When nothing has been loaded yet, the error replaces the page content;
                        // otherwise the loaded list stays and the error is only toasted.
                        showLoadErrorView(recvInfo.mErrorMsg);
                    } else {
                        // 保留当前列表
                        EvToast.show(mContext, recvInfo.mErrorMsg);
                    }
                }
            }
        }
    }

    private void requestMatchList(CityInfo cityInfo) {
        if (mMatchInfoList == null) {
            showLoadingView();
        }

        // Positions are 1-based. When loading more with 8 items already shown, startPos is 9 and
        // requestnum is 8.
        int startPos = 1;
        if (mMatchInfoList != null) {
            if (mPullStatus == PULL_STATUS_LOAD_MORE) {
                startPos = mMatchInfoList.size() + 1;
            }
        }

        RequestParam param = RequestParam.createWithCache(mCacheDuration);
        param.mMsgID = "D700";
        param.exMsg = TAG;

        param.mRequestMap.put("cityid", cityInfo.cityId);
        // A company code is added only when a room is bound and the code is non-empty.
        if (EvAppState.getInstance().getStbState().isBindRoom()) {
            String companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
            if (!TextUtils.isEmpty(companyCode)) {
                param.mRequestMap.put("companycode", companyCode);
            }
        }
        param.mRequestMap.put("startpos", String.valueOf(startPos));
        param.mRequestMap.put("requestnum", String.valueOf(LOAD_STEP));
        mRequestPending = true;
        // The listener is registered before the request is sent, so the reply can reach
        // onDataEvent.
        DataProxy.getInstance().addDataEventListener(this);
        DataProxy.getInstance().requestData(param);
    }

    /**
     * Held in each row's tag so getView can refill a recycled row without looking its views up
     * again.
     */
    static class ViewHolder {
        TextView statusMsg;
        EvImageView matchPicView;
        String picUrl;
    }

}
