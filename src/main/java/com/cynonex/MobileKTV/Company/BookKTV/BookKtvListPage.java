/*
 * Shows a paged list of KTV venues for one city, fetched from DataProxy with message D608 and
 * shown in a list that loads more rows when pulled. On the first resume the list is cleared and
 * the recently visited city is requested; if no such city is stored, a city picker opens instead.
 * Each further page is requested from the list's load-more callback. Requests and replies meet
 * through one listener that is registered per request and removed when the reply arrives or the
 * page pauses, while mRequestPending lets onResume repeat a request that a pause cut off. A reply
 * replaces the list for the first page and appends for later pages, then decides whether more can
 * be loaded.
 */
package com.cynonex.MobileKTV.Company.BookKTV;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.XListView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvProcessingHintView;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.CityInfo;
import com.cynonex.MobileKTV.Company.activity.KtvMapViewActivity;
import com.cynonex.MobileKTV.Company.data.DataHelper;
import com.cynonex.MobileKTV.Company.page.KtvHomePage;
import com.cynonex.MobileKTV.Company.widget.KtvListItemView;
import com.cynonex.MobileKTV.Company.page.SelectCityPage;
import com.cynonex.MobileKTV.Company.widget.NetworkDataPage;
import com.cynonex.MobileKTV.Company.widget.SectionView;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.DataTransform;
import com.cynonex.MobileKTV.utils.EvLocationManager;
import com.cynonex.MobileKTV.view.KTVAppBottomView;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.ArrayList;
import java.util.Map;

public class BookKtvListPage extends NetworkDataPage {

    private static final String TAG = BookKtvListPage.class.getSimpleName();
    private static boolean DEBUG = false;

    /**
     * Page size: each request asks for this many records, and load-more stays off when the
     * reported total does not exceed it.
     */
    private static int LOAD_STEP = 10;
    private XListView mKtvListView;
    private BaseAdapter mAdapter;
    /**
     * Records from D608 replies, each a map with keys such as id, shop, addr, logoid, companycode,
     * follow, phone, lat and lon. Null means nothing is loaded yet, which makes the next request
     * start at position 1 and its reply replace rather than append.
     */
    private ArrayList<Map<String, String>> mKtvRecordList;
    /**
     * Taken from the latest successful reply; each logo URL is this value plus ?fileid= and the
     * record's logoid.
     */
    private String mPicUrlHead;

    /**
     * City used for every page request, set from the recently visited city or from the city picker
     * result.
     */
    private CityInfo mCityInfo;

    private Context mContext;
    private SectionView mNumSectionView;
    private AppMessageBox mMessageBox;

    /**
     * True until the first resume, so that resume loads the list from scratch.
     */
    private boolean mNeedRefreshKtvList = true;
    /**
     * Set when a request is sent and cleared when its reply is handled. If the page pauses in
     * between, the listener is gone, so onResume sends the request again.
     */
    private boolean mRequestPending = false;
    private EvProcessingHintView mProcessingHintView = null;

    /**
     * 页面是否可用
     */
    private boolean m_isPageEnable = true;

    @Override
    protected String getTitleText() {
        return getString(R.string.ktv_list_page_title);
    }

    @Override
    protected String getPageName() {
        return "商家列表";
    }

    /**
     * Shows the processing hint only between onResume and onPause, and only if it is not already
     * showing.
     */
    private void showHintView() {
        if (m_isPageEnable && mProcessingHintView != null && !mProcessingHintView.isShow()) {
            mProcessingHintView.show();
        }
    }

    private void hideHintView() {
        if (mProcessingHintView != null && mProcessingHintView.isShow()) {
            mProcessingHintView.hide();
        }
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        mContext = getContext();
        mProcessingHintView = new EvProcessingHintView(mContext);

        initTopView();
        initKtvListView();

        setupAnimationForMovingUp();
    }

    /**
     * Fixes the center title instead of letting it update itself, makes the left button close the
     * page and hides the right button.
     */
    private void initTopView() {
        m_topView.setCenterButtonAutoUpdate(false);
        m_topView.getCenterButton().setEllipsize(TextUtils.TruncateAt.END);
        m_topView.getCenterButton().setSingleLine(true);
        m_topView.getCenterButton().setBackgroundDrawable(null);
        m_topView.getCenterButton().setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
        m_topView.getCenterButton().setTextColor(Color.BLACK);
        m_topView.getCenterButton().setText("预定KTV");
        m_topView.getCenterButton().setGravity(Gravity.CENTER_VERTICAL);

        m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        m_topView.getRightButton().setVisibility(View.GONE);
    }

    private void initKtvListView() {
        super.setPageContentView(R.layout.page_ktv_list);
        mNumSectionView = (SectionView) super.findViewById(R.id.num_section);
        mNumSectionView.setBackgroundColor(Color.parseColor("#FF000000"));
        mNumSectionView.setTextColor(Color.parseColor("#FFFFFFFF"));

        mKtvListView = (XListView) findViewById(R.id.ktv_list);
        // Pull-to-refresh is off and load-more is on; the empty view shows while the adapter
        // reports no rows.
        mKtvListView.setPullRefreshEnable(false);
        mKtvListView.setPullLoadEnable(true);
        mKtvListView.setEmptyView(findViewById(R.id.list_empty_view));

        mAdapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                KtvListItemView ktvListItemView;
                // Reuses a recycled row only if it is a KtvListItemView; otherwise builds a new
                // one.
                if (convertView != null && convertView instanceof KtvListItemView) {
                    ktvListItemView = (KtvListItemView) convertView;
                } else {
                    ktvListItemView = new KtvListItemView(mContext);
                }

                // Final copy for the image callback, which may run after this row has been rebound
                // to another record.
                final KtvListItemView finalView = ktvListItemView;

                Map<String, String> ktvInfo = mKtvRecordList.get(position);
                if (ktvInfo == null) {
                    ktvListItemView = null;
                } else {
                    String logoUrl = mPicUrlHead + "?fileid=" + ktvInfo.get("logoid");
                    String name = ktvInfo.get("shop");
                    String address = ktvInfo.get("addr");

                    if (DEBUG) {
                        EvLog.v(TAG, "ktv logo url = " + logoUrl);
                    }

                    // The default image goes in first, so a recycled row does not keep the
                    // previous record's logo while the new one loads.
                    ktvListItemView.setLogo(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_image_170));
                    // The same String instance goes into the tag and into exObject. The identity
                    // check in onLoad passes only while the tag is still this instance, so a load
                    // that finishes after the row was rebound is dropped.
                    ktvListItemView.setTag(logoUrl);

                    ImageLoadParam data = new ImageLoadParam();
                    data.url = logoUrl;
                    data.mRoundEnable = false;
                    data.exObject = logoUrl;
                    data.listener = new IOnImageLoadListener() {
                        @Override
                        public void onLoad(ImageLoadResult result) {
                            if (result != null) {
                                if (result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                                    if (result.exObject == finalView.getTag()) {
                                        finalView.setLogo(result.bitmap);
                                    }
                                }
                            }
                        }
                    };
                    EvImageLoader.getInstance().DisplayImage(data);

                    ktvListItemView.setName(name);
                    ktvListItemView.setAddress(address);
                    ktvListItemView.setFollowChangedListener(null);
                }
                return ktvListItemView;
            }

            @Override
            public long getItemId(int position) {
                // The record's id must be a decimal number string, since Long.parseLong throws
                // otherwise.
                return Long.parseLong(mKtvRecordList.get(position).get("id"));
            }

            @Override
            public Object getItem(int position) {
                return mKtvRecordList.get(position);
            }

            @Override
            public int getCount() {
                // Zero rows while no records are loaded, which lets the empty view show.
                return mKtvRecordList == null ? 0 : mKtvRecordList.size();
            }
        };
        mKtvListView.setAdapter(mAdapter);
        mKtvListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // Calls the row's recycle() when ListView moves it to the scrap heap.
                if (view instanceof KtvListItemView) {
                    ((KtvListItemView) view).recycle();
                }
            }
        });
        mKtvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // ListView positions count header views, so they are subtracted to index
                // mKtvRecordList; with one header, position 3 maps to record 2.
                int pos = position - mKtvListView.getHeaderViewsCount();

                KtvHomePage.KtvHomePageParam param = new KtvHomePage.KtvHomePageParam();
                param.id = mKtvRecordList.get(pos).get("id");
                param.companyCode = mKtvRecordList.get(pos).get("companycode");
                // A follow value of "0" is passed as followed, the same mapping the map view uses.
                param.isFollowed = mKtvRecordList.get(pos).get("follow").equals("0");

                KtvHomePage.requestCreatePage(BookKtvListPage.this, param, (KTVAppBottomView) m_bottomView);
            }
        });

        mKtvListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Each load-more gesture requests the next page for the current city.
                requestKtvList(mCityInfo);
            }
        });
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        EvLog.i(TAG, "KtvListPage onResume...");

        m_isPageEnable = true;

        // The first resume clears and loads from the start; later resumes only repeat a request
        // that a pause interrupted.
        if (mNeedRefreshKtvList) {
            refreshKtvList();

            mNeedRefreshKtvList = false;
        } else if (mRequestPending && mCityInfo != null) {
            requestKtvList(mCityInfo);
        }
    }

    private void refreshKtvList() {
        // Clearing the list first makes requestKtvList start at position 1 and show the loading
        // view, and makes the reply replace the list.
        mKtvRecordList = null;
        mAdapter.notifyDataSetChanged();
        requestCurrentCityKtvList();
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        EvLog.i(TAG, "KtvListPage onPause...");

        m_isPageEnable = false;

        // Removing the listener while paused means a reply that arrives later is ignored; a
        // request still pending is made again on resume.
        cancelRequest();
        // Hides an open message box so it does not stay up over a paused page.
        if (mMessageBox != null && mMessageBox.isShow()) {
            mMessageBox.hide();
        }
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter before the page is torn down, so the list no longer asks it for
        // rows.
        mKtvListView.setAdapter(null);
        super.onDestroy();
    }

    private void requestCurrentCityKtvList() {
        // Falls back to the city picker when no recently visited city is stored. If the picker
        // closes without a city, this page is the one it is told to finish.
        mCityInfo = DataHelper.getRecentlyVisitedCity(mContext);
        if (mCityInfo != null) {
            requestKtvList(mCityInfo);
        } else {
            SelectCityPage.SelectCityPageParam pageParam = new SelectCityPage.SelectCityPageParam(getTabIndex());
            pageParam.pageToFinishIfNotCitySelected = BookKtvListPage.this;
            pageParam.onResultListener = new SelectCityPage.SelectCityPageParam.OnResultListener() {
                @Override
                public void onResult(CityInfo cityInfo) {
                    // A null result sends no request.
                    if (cityInfo != null) {
                        mCityInfo = cityInfo;
                        requestKtvList(mCityInfo);
                    }
                }
            };
            getOwnerController().requestCreate(SelectCityPage.class, pageParam);
        }
    }

    /**
     * cityInfo must be non-null, because its toString and cityId are read.
     */
    private void requestKtvList(CityInfo cityInfo) {
        System.out.println(cityInfo.toString());
        // Positions are 1-based. With no records the request starts at 1 and shows the loading
        // view; with 10 loaded it starts at 11.
        int startPos = 1;

        if (mKtvRecordList != null) {
            startPos = mKtvRecordList.size() + 1;
        } else {
            showLoadingView();
        }
        double locatedLon = EvLocationManager.getInstance().getLocationLon();
        double locatedLat = EvLocationManager.getInstance().getLocationLat();

        RequestParam param = new RequestParam();
        param.mMsgID = "D608";
        // TAG here is what mDataListener compares mExObject against to pick this page's replies.
        param.exMsg = TAG;
        param.mRequestMap.put("cityid", cityInfo.cityId);
        // A coordinate of zero or less leaves its key out of the request.
        if (locatedLat > 0) {
            param.mRequestMap.put("lat", String.valueOf(locatedLat));
        }

        if (locatedLon > 0) {
            param.mRequestMap.put("lon", String.valueOf(locatedLon));
        }

        param.mRequestMap.put("startpos", String.valueOf(startPos));
        param.mRequestMap.put("requestnum", String.valueOf(LOAD_STEP));

        mRequestPending = true;
        cancelRequest(); // registered once, even when a request is made again on resume
        DataProxy.getInstance().addDataEventListener(mDataListener);

        DataProxy.getInstance().requestData(param);
    }

    /**
     * Unregisters mDataListener, so D608 replies arriving afterwards are not handled by this page.
     */
    private void cancelRequest() {
        DataProxy.getInstance().removeDataEventListener(mDataListener);
    }

    /**
     * Handles only D608 replies whose mExObject equals TAG; every other event is ignored.
     */
    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            if (recvInfo != null && "D608".equals(recvInfo.mMsgID)) {
                if (recvInfo.mExObject != null && recvInfo.mExObject instanceof String) {
                    String exMsg = (String) recvInfo.mExObject;
                    if (TAG.equals(exMsg)) {
                        // Stops the load-more spinner and unregisters at once, so one request
                        // yields at most one handled reply.
                        mKtvListView.stopLoadMore();
                        DataProxy.getInstance().removeDataEventListener(mDataListener);
                        mRequestPending = false;

                        if (nErrorCode == 0 && recvInfo.mXmlInfo != null) {
                            mPicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                            int total = 0;
                            try {
                                // A missing or non-numeric total ends handling here, after the
                                // pending flag is cleared but without touching the list.
                                total = Integer.valueOf(recvInfo.mXmlInfo.getRecordsAttribute("total"));
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                                return;
                            }

                            // The first page replaces the list and sets the total count header;
                            // later pages append.
                            if (mKtvRecordList == null) {
                                mKtvRecordList = recvInfo.mXmlInfo.getRecordList();
                                mNumSectionView.setText(getContext().getResources().getString(R.string.ktv_list_page_num_section_format, total));
                            } else {
                                mKtvRecordList.addAll(recvInfo.mXmlInfo.getRecordList());
                            }

                            // More pages exist only when the total exceeds one page and not all
                            // records are loaded. With total 25, load-more stays on at 10 and 20
                            // records and turns off at 25; with total 8 it turns off at once.
                            if (total > LOAD_STEP && mKtvRecordList.size() < total) {
                                mKtvListView.setPullLoadEnable(true);
                            } else {
                                mKtvListView.setPullLoadEnable(false);
                            }

                            mAdapter.notifyDataSetChanged();

                            showPageContentView();
                        } else {
                            // With rows already shown a failure only shows a toast; with none it
                            // shows the error view.
                            if (mKtvRecordList != null) {
                                EvToast.show(mContext, recvInfo.mErrorMsg);
                            } else {
                                showLoadErrorView(recvInfo.mErrorMsg);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Opens the map activity with every non-null record converted to KtvInfo; a missing or empty
     * list shows a toast instead.
     */
    private void showKtvListMapView() {
        if (mKtvRecordList == null || mKtvRecordList.size() == 0) {
            EvToast.show(mContext, R.string.ktv_list_page_none, EvToast.LENGTH_SHORT);
        } else {
            ArrayList<KtvMapViewActivity.KtvInfo> ktvInfoList = new ArrayList<KtvMapViewActivity.KtvInfo>(mKtvRecordList.size());

            for (Map<String, String> ktvRecord : mKtvRecordList) {
                if (ktvRecord == null) {
                    continue;
                }

                KtvMapViewActivity.KtvInfo ktvInfo = new KtvMapViewActivity.KtvInfo();
                ktvInfo.ktvId = ktvRecord.get("id");
                ktvInfo.ktvName = ktvRecord.get("shop");
                ktvInfo.ktvPhone = ktvRecord.get("phone");
                ktvInfo.ktvAddress = ktvRecord.get("addr");
                // Coordinates arrive as strings and are converted with
                // DataTransform.stringToDouble.
                ktvInfo.ktvLatitude = DataTransform.stringToDouble(ktvRecord.get("lat"));
                ktvInfo.ktvLongitude = DataTransform.stringToDouble(ktvRecord.get("lon"));
                ktvInfo.isFollowed = "0".equals(ktvRecord.get("follow"));

                ktvInfoList.add(ktvInfo);
            }

            Intent i = new Intent(getOwnerController(), KtvMapViewActivity.class);
            i.putParcelableArrayListExtra("ktv_list", ktvInfoList);
            i.putExtra("enable_follow", true);
            // Request code 255 is checked again in the callback; a result that flags a follow
            // change reloads the list from the start.
            startActivityForResult(i, 255, new EvPageControllerBase.OnPageControllerResultListener() {
                @Override
                public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == 255 && resultCode == Activity.RESULT_OK && data != null) {
                        boolean isFollowChanged = data.getBooleanExtra("is_follow_changed", false);
                        if (isFollowChanged) {
                            refreshKtvList();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRequestNetworkData() {
        requestKtvList(mCityInfo);
    }

    /**
     * Page parameter that carries only the tab index given to EvPage.EvPageParam.
     */
    public static class KtvListPageParams extends EvPage.EvPageParam {

        public KtvListPageParams(int tabIndex) {
            super(tabIndex);
        }
    }
}
