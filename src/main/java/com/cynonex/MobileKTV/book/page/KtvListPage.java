/*
 * Shows a paged list of KTV venues for one city. The city comes from the recently visited city,
 * the city picker behind the title button, or a location check that offers to switch.
 * requestKtvList sends a "D608" request through the shared DataProxy, tagged with TAG, and
 * mDataListener turns each matching reply into rows of mKtvRecordList. The adapter binds those
 * rows and lets each one be followed or unfollowed through a FollowedCompanyEditor. The editor is
 * committed and dropped in onPause and rebuilt on demand, and a reply still outstanding at pause
 * is requested again on resume. The page can also hand the loaded rows to a map activity and opens
 * a venue's home page for the one picked there.
 */
package com.cynonex.MobileKTV.book.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.geocoder.Geocoder;
import com.cynonex.CommonUI.view.XListView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.CityInfo;
import com.cynonex.MobileKTV.book.FollowedCompanyInfo;
import com.cynonex.MobileKTV.book.Utils;
import com.cynonex.MobileKTV.book.activity.KtvMapViewActivity;
import com.cynonex.MobileKTV.book.activity.KtvMapViewActivity.KtvInfo;
import com.cynonex.MobileKTV.book.data.DataHelper;
import com.cynonex.MobileKTV.book.data.FollowedCompanyEditor;
import com.cynonex.MobileKTV.book.widget.NetworkDataPage;
import com.cynonex.MobileKTV.book.widget.SectionView;
import com.cynonex.MobileKTV.view.KTVAppBottomView;
import com.cynonex.MobileKTV.view.KTVAppTopView;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.net.download.EvImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description: KTV列表
 */
public class KtvListPage extends NetworkDataPage {
    /**
     * Also sent as the request's exMsg, so the data listener can tell its own replies from other
     * users of the shared DataProxy.
     */
    private static final String TAG = KtvListPage.class.getSimpleName();
    private static boolean DEBUG = false;
    /**
     * Page size: sent as requestnum for every request and used in the reply handler to decide
     * whether more pages can be loaded.
     */
    private static int LOAD_STEP = 10;

    private Context mContext;

    private Button mTopCenterButton;
    private SectionView mNumSectionView;
    private XListView mKtvListView;
    private EvImageLoader mImageLoader;
    private BaseAdapter mAdapter;

    private CityInfo mCityInfo;
    private String mPicUrlHead;
    /**
     * Null means no page has been loaded for the current city; requestKtvList then starts at
     * record 1 and shows the loading view, and the reply handler replaces the list instead of
     * appending to it.
     */
    private ArrayList<Map<String, String>> mKtvRecordList;// 绑定ListView的数据
    /**
     * Created in onCreate and committed and nulled in onPause; onResume, requestKtvList and
     * getView each recreate it when they find it null.
     */
    private FollowedCompanyEditor mFollowedCompanyEditor;// 批量修改收藏KTV公司列表
    private Bitmap mDefaultLogo;

    /**
     * Location proxy and listener are created lazily by checkCurrentCity and reused on later
     * checks, so cancelCheckCurrentCity can remove the same listener.
     */
    private LocationManagerProxy mLocationManagerProxy;
    private AMapLocationListener mAMapLocationListener;
    private EvMessageBox mMessageBox;
    /**
     * Written by the geocoding task on its background thread and read in onPostExecute on the main
     * thread; reset to null at the start of each lookup.
     */
    private CityInfo mLocationCityInfo;

    private AsyncTask<Object, Object, Object> mLocationCityTask = null;

    /**
     * Set to true only when the switch prompt is about to be shown, so each resume repeats the
     * location check until a city different from the current one has been offered once.
     */
    private boolean mCurrentCityChecked;
    /**
     * True from sending a request until a matching reply arrives; onPause copies it into
     * mRequestDropped because the listener is detached while paused.
     */
    private boolean mRequestPending = false;
    private boolean mRequestDropped = false;

    @Override
    protected String getTitleText() {
        return EvResourceManager.getContext().getString(R.string.ktv_list_page_title);
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        mContext = getContext();

        // 左上角默认的按钮替换成首页
        if (m_topView.getCustomLeftItem() == null) {
            m_topView.setLeftButtonAutoUpdate(false);
            m_topView.getLeftButton().setVisibility(View.VISIBLE);
            m_topView.getLeftButton().setText("首页");
        }

        setBottomViewVisible(false);

        // 居中带箭头的选择城市按钮
        mTopCenterButton = new Button(getContext());
        mTopCenterButton.setEllipsize(TextUtils.TruncateAt.END);
        mTopCenterButton.setSingleLine(true);
        mTopCenterButton.setBackgroundDrawable(null);
        mTopCenterButton.setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
        mTopCenterButton.setTextColor(Color.BLACK);
        // Reads the same saved city that requestCurrentCityKtvList reads again below, so the title
        // and the first request agree.
        mCityInfo = DataHelper.getRecentlyVisitedCity(mContext);
        if (mCityInfo != null) {
            mTopCenterButton.setText(mCityInfo.cityName);
        } else {
            mTopCenterButton.setText(mContext.getResources().getString(R.string.ktv_list_page_title_default));
        }
        mTopCenterButton.setGravity(Gravity.CENTER_VERTICAL);
        mTopCenterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.top_dropdown2, 0);
        mTopCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCityPage.SelectCityPageParam pageParam = new SelectCityPage.SelectCityPageParam(getTabIndex());
                pageParam.onResultListener = new SelectCityPage.SelectCityPageParam.OnResultListener() {
                    @Override
                    public void onResult(CityInfo cityInfo) {
                        if (cityInfo != null) {
                            // Picking the city already shown changes nothing, so the loaded rows
                            // and the load-more state are kept.
                            if (!mTopCenterButton.getText().equals(cityInfo.cityName)) {
                                mCityInfo = cityInfo;
                                mTopCenterButton.setText(mCityInfo.cityName);
                                mTopCenterButton.requestLayout();

                                // Clearing the list first makes requestKtvList start at record 1
                                // with the loading view, and makes the reply replace the old
                                // city's rows rather than append to them.
                                mKtvRecordList = null;
                                mAdapter.notifyDataSetChanged();
                                requestKtvList(mCityInfo);
                            }
                        }
                    }
                };
                getOwnerController().requestCreate(SelectCityPage.class, pageParam);
            }
        });
        m_topView.setCenterButtonAutoUpdate(false);
        m_topView.setCustomCenterItem(mTopCenterButton);

        // 右上角的按钮显示“完成”，点击关闭本页
        m_topView.getRightButton().setText("完成");
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 顶部左侧添加地图模式按钮
        if (m_topView.getCustomLeftItem() != null) {
            ((KTVAppTopView) m_topView).setCustomLeftViewImage(R.drawable.title_mapmodel_icon);
            ((KTVAppTopView) m_topView).setOnClickCustomLeftViewListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showKtvListMapView();
                }
            });
        }

        // Page内容
        setPageContentView(R.layout.page_ktv_list);
        mNumSectionView = (SectionView) findViewById(R.id.num_section);
        mKtvListView = (XListView) findViewById(R.id.ktv_list);
        // Must run before requestCurrentCityKtvList, because the reply handler uses mAdapter and
        // mKtvListView.
        initKtvListView();// 初始化KTV列表

        // 初始化收藏KTV编辑器
        mFollowedCompanyEditor = new FollowedCompanyEditor(mContext);

        // 初始化默认选中的城市，并发起请求
        requestCurrentCityKtvList();// 不检查当前位置

        // 设置页面滑动动画
        prepareSelfAnimation();
    }

    /**
     * Sets up the placeholder logo, an adapter over mKtvRecordList, view recycling, row taps and
     * load-more paging for the list.
     */
    private void initKtvListView() {
        // 准备占位的logo图，此图片为本地资源，无需释放
        mDefaultLogo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.company_default_logo);

        // 初始化XListView
        mKtvListView.setPullRefreshEnable(false);
        // Starts enabled; each successful reply turns it on or off according to how many of the
        // total records are loaded.
        mKtvListView.setPullLoadEnable(true);
        mKtvListView.setEmptyView(findViewById(R.id.list_empty_view));
        mAdapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                KtvListItemView ktvListItemView;
                // A view of another type cannot be reused, so a fresh item view is made for it.
                if (convertView != null && convertView instanceof KtvListItemView) {
                    ktvListItemView = (KtvListItemView) convertView;
                } else {
                    ktvListItemView = new KtvListItemView(mContext);
                }
                // Position indexes mKtvRecordList directly; getCount reports 0 while the list is
                // null, so the list is never read then.
                Map<String, String> ktvInfo = mKtvRecordList.get(position);

                if (ktvInfo != null) {
                    // 初始化imageloader
                    if (mImageLoader == null) {
                        mImageLoader = new EvImageLoader(mContext);
                    }

                    // 收藏所需的信息
                    final String id = ktvInfo.get("id");
                    // The URL is the picurlhead attribute from the latest reply plus the record's
                    // logoid, e.g. head "h" and logoid "7" give "h?fileid=7".
                    final String logoUrl = mPicUrlHead + "?fileid=" + ktvInfo.get("logoid");// 拼合完整的logo url
                    final String name = ktvInfo.get("shop");
                    final String address = ktvInfo.get("addr");
                    final String phone = ktvInfo.get("phone");
                    if (DEBUG) {
                        EvLog.v(TAG, "ktv logo url = " + logoUrl);
                    }
                    // 初始化ItemView
                    ktvListItemView.setLogo(mDefaultLogo);
                    // A new String is built on each bind, so the identity check in the callback
                    // matches only while this view still shows the row that asked for the image.
                    ktvListItemView.setTag(logoUrl);
                    final KtvListItemView finalView = ktvListItemView;
                    mImageLoader.DisplayImage(logoUrl, new EvImageLoader.IImageLoaderEvent() {
                        @Override
                        public void onData(int eventType, Object exparam) {
                        }

                        @Override
                        public void onData(Bitmap bitmap, Object oriUrl) {
                            if (oriUrl == finalView.getTag()) {
                                finalView.setLogo(bitmap);
                            }
                        }
                    }, 0, logoUrl, false);
                    ktvListItemView.setName(name);
                    ktvListItemView.setAddress(address);
                    // The old row's listener is removed before setFollow, so setting this row's
                    // state cannot add or remove the company that the view showed before.
                    ktvListItemView.setFollowChangedListener(null);
                    if (mFollowedCompanyEditor == null) {
                        mFollowedCompanyEditor = new FollowedCompanyEditor(mContext);
                    }
                    ktvListItemView.setFollow(mFollowedCompanyEditor.isFollowedCompany(id));
                    ktvListItemView.setFollowChangedListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                boolean addSucceed;
                                FollowedCompanyInfo companyInfo = new FollowedCompanyInfo();
                                companyInfo.companyId = id;
                                companyInfo.name = name;
                                companyInfo.phone = phone;
                                companyInfo.address = address;
                                // A failed add, reported by the editor, brings a toast showing the
                                // maximum follow count and turns the checkbox back off.
                                addSucceed = mFollowedCompanyEditor.addFollowedCompany(companyInfo);
                                if (addSucceed) {
                                    EvToast.show(mContext, R.string.follow_success_hint, EvToast.LENGTH_SHORT);
                                } else {
                                    EvToast.show(
                                            mContext,
                                            mContext.getResources().getString(
                                                    R.string.follow_failed_hint_format,
                                                    DataHelper.getFollowedCompanyMaxCount()));
                                    buttonView.setChecked(!isChecked);// 取消按钮状态的改变
                                }
                            } else {
                                // Unfollowing always reports success; the editor's change is saved
                                // only when onPause commits it.
                                mFollowedCompanyEditor.removeFollowedCompany(id);
                                EvToast.show(mContext, R.string.unfollow_success_hint, EvToast.LENGTH_SHORT);
                            }
                        }
                    });
                } else {
                    ktvListItemView = null;
                }
                return ktvListItemView;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                // Returns the record's id string, not the record map.
                return mKtvRecordList.get(position).get("id");
            }

            @Override
            public int getCount() {
                return mKtvRecordList == null ? 0 : mKtvRecordList.size();
            }
        };
        mKtvListView.setAdapter(mAdapter);
        // Each item view is given the chance to release its resources when the list moves it to
        // the scrap heap.
        mKtvListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof KtvListItemView) {
                    ((KtvListItemView) view).recycle();
                }
            }
        });

        // 设置ListView的item点击时、加载时的回调
        mKtvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, e.g. with one header a tap at position 1 is
                // row 0; taps on headers or the footer fall outside the range and are ignored.
                position -= mKtvListView.getHeaderViewsCount();
                if (position >= 0 && position < mAdapter.getCount()) {
                    KtvListItemView ktvListItemView = (KtvListItemView) view;
                    // Toggling from a tap goes through the same checked-change listener as
                    // touching the follow control itself.
                    ktvListItemView.changeFollow();// 改变收藏的状态
                }
            }
        });
        mKtvListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The list is non-null by now, so this fetches the next page starting after the
                // last loaded record.
                requestKtvList(mCityInfo);
            }
        });

    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        EvLog.i(TAG, "KtvListPage onResume...");

        // 恢复批量收藏KTV编辑器
        if (mFollowedCompanyEditor == null) {
            mFollowedCompanyEditor = new FollowedCompanyEditor(mContext);
            mAdapter.notifyDataSetChanged();
        }

        // Runs the location check on each resume until a different city has been offered.
        if (!mCurrentCityChecked) {
            checkCurrentCity();
        }

        // A request whose reply was dropped while paused is made again.
        if (mRequestDropped && mCityInfo != null) {
            mRequestDropped = false;
            requestKtvList(mCityInfo);
        }
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        EvLog.i(TAG, "KtvListPage onPause...");
        // Detaching the data listener drops any reply that arrives while paused. The request
        // itself is not withdrawn here; one still pending is made again on resume.
        cancelRequest();// 取消请求
        // Must be read after cancelRequest: a true value means a reply was still outstanding and
        // will now be missed.
        mRequestDropped = mRequestPending;
        cancelCheckCurrentCity();
        if (mMessageBox != null && mMessageBox.isShow()) {
            mMessageBox.hide();
        }

        // 提交收藏KTV编辑器的变更，销毁编辑器
        mFollowedCompanyEditor.commit();
        mFollowedCompanyEditor = null;

        super.onPause(reason);
    }

    /**
     * 请求当前城市所有的KTV列表，如果不存在当前城市，则先请求城市数据
     */
    private void requestCurrentCityKtvList() {
        // A saved city means the list can be requested at once; with none, the picker opens and
        // the request waits for its result.
        mCityInfo = DataHelper.getRecentlyVisitedCity(mContext);
        if (mCityInfo != null) {
            requestKtvList(mCityInfo);
        } else {
            SelectCityPage.SelectCityPageParam pageParam = new SelectCityPage.SelectCityPageParam(getTabIndex());
            // Unlike the title-button path, this picker is given this page as
            // pageToFinishIfNotCitySelected, and a null result leaves the page with no city and no
            // request.
            pageParam.pageToFinishIfNotCitySelected = this;
            pageParam.onResultListener = new SelectCityPage.SelectCityPageParam.OnResultListener() {
                @Override
                public void onResult(CityInfo cityInfo) {
                    if (cityInfo != null) {
                        mCityInfo = cityInfo;
                        mTopCenterButton.setText(mCityInfo.cityName);
                        mTopCenterButton.requestLayout();
                        requestKtvList(mCityInfo);
                    }
                }
            };
            getOwnerController().requestCreate(SelectCityPage.class, pageParam);
        }
    }

    /**
     * 请求KTV列表
     */
    private void requestKtvList(CityInfo cityInfo) {
        // Record positions are 1-based: with 10 rows loaded the next request asks from 11.
        int startPos = 1;
        if (mKtvRecordList != null) {
            startPos = mKtvRecordList.size() + 1;
        } else {
            // Only the first page replaces the content with the loading view; later pages rely on
            // the list's load-more footer.
            showLoadingView();
        }

        // 初始化收藏KTV编辑器
        if (mFollowedCompanyEditor == null) {
            // A page can be requested while the editor is null, such as from onResume after
            // onPause, and getView needs it when the rows arrive.
            mFollowedCompanyEditor = new FollowedCompanyEditor(mContext);
        }

        RequestParam param = new RequestParam();
        param.mMsgID = "D608";
        param.exMsg = TAG;
        // Both the city id and the city's coordinates are sent with the paging range.
        param.mRequestMap.put("cityid", cityInfo.cityId);
        param.mRequestMap.put("lat", String.valueOf(cityInfo.latitude));
        param.mRequestMap.put("lon", String.valueOf(cityInfo.longitude));
        param.mRequestMap.put("startpos", String.valueOf(startPos));
        param.mRequestMap.put("requestnum", String.valueOf(LOAD_STEP));

        mRequestPending = true;
        // Removing before adding keeps a single registration even when requests overlap, as with
        // load-more during a pending request.
        cancelRequest(); // registered once, even when a request is made again on resume
        DataProxy.getInstance().addDataEventListener(mDataListener);
        DataProxy.getInstance().requestData(param);
    }

    private void cancelRequest() {
        DataProxy.getInstance().removeDataEventListener(mDataListener);
    }

    /**
     * 显示地图模式的KTV列表
     */
    private void showKtvListMapView() {
        // Without loaded rows there is nothing to show on the map, so the button does nothing.
        if (mKtvRecordList == null || mKtvRecordList.size() == 0) {
            return;
        }
        ArrayList<KtvInfo> ktvInfoList = new ArrayList<KtvInfo>(mKtvRecordList.size());
        KtvInfo ktvInfo;
        for (Map<String, String> ktvRecord : mKtvRecordList) {
            if (ktvRecord != null) {
                ktvInfo = new KtvInfo();
                ktvInfo.ktvId = ktvRecord.get("id");
                ktvInfo.ktvName = ktvRecord.get("shop");
                ktvInfo.ktvPhone = ktvRecord.get("phone");
                ktvInfo.ktvAddress = ktvRecord.get("addr");
                // Coordinates are parsed from the record's lat and lon strings.
                ktvInfo.ktvLatitude = Double.valueOf(ktvRecord.get("lat"));
                ktvInfo.ktvLongitude = Double.valueOf(ktvRecord.get("lon"));
                ktvInfoList.add(ktvInfo);
            }
        }
        Intent intent = new Intent(getOwnerController(), KtvMapViewActivity.class);
        intent.putParcelableArrayListExtra("ktv_list", ktvInfoList);
        // The callback checks for the same 0xff request code and a RESULT_OK with data before it
        // opens the venue page.
        startActivityForResult(intent, 0xff, new EvPageControllerBase.OnPageControllerResultListener() {
            @Override
            public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == 0xff) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            // The map activity returns the chosen venue as a parcel under
                            // "selected_ktv"; only its id is passed on, with this page's title.
                            KtvInfo ktvInfo = data.getParcelableExtra("selected_ktv");
                            KtvHomePage.KtvHomePageParam param = new KtvHomePage.KtvHomePageParam();
                            param.id = ktvInfo.ktvId;
                            param.fromPageTitle = getTitleText();
                            KtvHomePage.requestCreatePage(KtvListPage.this, param, (KTVAppBottomView) m_bottomView);
                        }
                    }
                }
            }
        });
    }

    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            // Drops replies for other message ids and replies whose extra object is not the string
            // tag set in requestKtvList.
            if (recvInfo != null && "D608".equals(recvInfo.mMsgID) && recvInfo.mExObject != null
                    && recvInfo.mExObject instanceof String) {
                String exMsg = (String) recvInfo.mExObject;
                if (TAG.equals(exMsg)) {
                    mKtvListView.stopLoadMore();// 停止加载中的提示

                    // The listener is removed as soon as its reply arrives, so later DataProxy
                    // events are not seen until the next request adds it again.
                    DataProxy.getInstance().removeDataEventListener(mDataListener);
                    mRequestPending = false;
                    if (nErrorCode == 0 && recvInfo.mXmlInfo != null) {
                        mPicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                        int total;
                        try {
                            String totalStr = recvInfo.mXmlInfo.getRecordsAttribute("total");
                            // If total is not a number the reply is dropped, after loading has
                            // been stopped and the listener removed.
                            total = Integer.valueOf(totalStr);
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                            return;
                        }

                        // The count header is set only for the first page, from the server total
                        // rather than the rows received.
                        if (mKtvRecordList == null) {
                            mKtvRecordList = recvInfo.mXmlInfo.getRecordList();
                            mNumSectionView.setText(getContext().getResources().getString(
                                    R.string.ktv_list_page_num_section_format, total));
                        } else {
                            // Later pages are appended, so positions keep running on from the
                            // earlier pages.
                            mKtvRecordList.addAll(recvInfo.mXmlInfo.getRecordList());
                        }

                        // 判断是否需要加载更多
                        if (total > LOAD_STEP && mKtvRecordList.size() < total) {
                            mKtvListView.setPullLoadEnable(true);
                        } else {
                            mKtvListView.setPullLoadEnable(false);
                        }

                        mAdapter.notifyDataSetChanged();
                        showPageContentView();
                    } else {
                        // 已有列表数据时用Toast提示，否则显示加载错误页
                        if (mKtvRecordList != null) {
                            EvToast.show(mContext, recvInfo.mErrorMsg);
                        } else {
                            showLoadErrorView(recvInfo.mErrorMsg);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onRequestNetworkData() {
        // Requests the current city again; with no rows loaded this is the first page with the
        // loading view.
        requestKtvList(mCityInfo);
    }

    /**
     * 检查当前位置所在的城市，如果当前城市不同则询问是否更换城市
     */
    private void checkCurrentCity() {
        // The proxy comes from the application context, so it does not hold on to this page's
        // context.
        if (mLocationManagerProxy == null) {
            mLocationManagerProxy = LocationManagerProxy.getInstance(getOwnerController().getApplicationContext());
        }
        if (mAMapLocationListener == null) {
            mAMapLocationListener = new AMapLocationListener() {
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onLocationChanged(Location location) {
                }

                @Override
                public void onLocationChanged(final AMapLocation location) {
                    // Updates stop after the first fix, so each check makes at most one geocoding
                    // lookup.
                    mLocationManagerProxy.removeUpdates(mAMapLocationListener);

                    // Any lookup still running from an earlier fix is cancelled before a new one
                    // starts.
                    Utils.cancelAsyncTask(mLocationCityTask);
                    mLocationCityTask = new AsyncTask<Object, Object, Object>() {

                        @Override
                        protected Object doInBackground(Object... params) {
                            // Reverse geocoding runs off the main thread; only the first address
                            // found is turned into a CityInfo.
                            Geocoder geocoder = new Geocoder(getContext());
                            try {
                                if (DEBUG) {
                                    Log.d(TAG, "begin to get current city");
                                }

                                // get the address by latitude and longitude
                                List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(),
                                        1);
                                // Reset before the lookup, so a failed or empty result leaves null
                                // and onPostExecute shows no prompt.
                                mLocationCityInfo = null;
                                if (addressList != null && addressList.size() != 0) {
                                    // get the first result only, request city information
                                    Address locationAddress = addressList.get(0);

                                    mLocationCityInfo = CityInfo.requestCityInfo(locationAddress);
                                    if (DEBUG) {
                                        EvLog.d(TAG, "location cityInfo = " + String.valueOf(mLocationCityInfo));
                                    }
                                } else {
                                    if (DEBUG) {
                                        EvLog.d(TAG, "cannot get the current city");
                                    }
                                }
                            } catch (AMapException e) {
                                e.printStackTrace();
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            // Prompts only when a city was found and either no city is chosen or
                            // its name differs from the current one.
                            if (mLocationCityInfo != null
                                    && (mCityInfo == null || !TextUtils.equals(mLocationCityInfo.cityName, mCityInfo.cityName))) {
                                // A result arriving while the page is not resumed is discarded
                                // without setting mCurrentCityChecked, so the next resume checks
                                // again.
                                if (isResume()) {
                                    mCurrentCityChecked = true;
                                    if (mMessageBox == null) {
                                        mMessageBox = new EvMessageBox(getContext());
                                    }
                                    // The same message box is reused across checks; onPause hides
                                    // it if it is showing.
                                    mMessageBox.setContentText("您当前位于[" + mLocationCityInfo.cityName + "]，是否需要切换到当前城市");
                                    mMessageBox.addButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mMessageBox.hide();
                                        }
                                    });
                                    mMessageBox.addButton("切换", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mMessageBox.hide();
                                            // Saving the city as recently visited makes later
                                            // visits to this page open on it.
                                            mCityInfo = mLocationCityInfo;
                                            DataHelper.addRecentlyVisitedCity(getContext(), mCityInfo);
                                            mTopCenterButton.setText(mCityInfo.cityName);
                                            mTopCenterButton.requestLayout();

                                            // Clearing the rows first makes the new city's first
                                            // page replace the old list.
                                            mKtvRecordList = null;
                                            mAdapter.notifyDataSetChanged();
                                            requestKtvList(mCityInfo);
                                        }
                                    });
                                    if (isResume()) {
                                        mMessageBox.show();
                                    }
                                }
                            }
                        }

                        @Override
                        protected void onCancelled() {
                        }

                    };
                    mLocationCityTask.execute();
                }
            };
        }
        // request location
        if (mLocationManagerProxy.isProviderEnabled("lbs")) {
            try {
                // Exceptions from registering are only printed, so the page carries on without a
                // location check.
                mLocationManagerProxy.requestLocationUpdates("lbs", 2000, 10, mAMapLocationListener);
            } catch (IllegalThreadStateException ex) {
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Undoes checkCurrentCity: stops location updates and cancels a geocoding task still running,
     * so no prompt can appear after pause.
     */
    private void cancelCheckCurrentCity() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(mAMapLocationListener);
        }
        Utils.cancelAsyncTask(mLocationCityTask);
    }

    /**
     * The page enters with a vertical shift starting at translateYFrom 1.0f and leaves with one
     * ending at translateYTo 1.0f.
     */
    private void prepareSelfAnimation() {
        // 自定义页面滑动动画
        EvBasicAnimation showAnimation = new EvBasicAnimation();
        showAnimation.translateYFrom = 1.0f;
        setAniShowByRequest(showAnimation);
        // One show animation object serves both the requested show and the return from background.
        setAniShowFromBackground(showAnimation);
        EvBasicAnimation hideAnimation = new EvBasicAnimation();
        hideAnimation.translateYTo = 1.0f;
        setAniHideSentToBackground(hideAnimation);
        setAniHideBeforeDestroy(hideAnimation);
        // The hide animation object is shared by both hide cases and is set to hide its target
        // once it stops.
        hideAnimation.setHideTargetAfterStop(true);
    }

    /**
     * 动画优先级不高于本页时，给相邻页面设置一个虚拟的延时动画
     */
    @Override
    public void onPrepareAnimationOnResume(com.cynonex.EvFramework.util.EvPageBase.ResumeReason reason, EvPage siblingPage) {
        // A sibling with a higher animation priority keeps its own animation; otherwise the base
        // handling runs and, except when the whole activity resumes or rotates, the sibling gets a
        // delayed dummy animation.
        if (siblingPage != null && siblingPage.getAnimationPriority().ordinal() > this.getAnimationPriority().ordinal()) {
            // keep.
        } else {
            super.onPrepareAnimationOnResume(reason, siblingPage);

            if (siblingPage != null && reason != EvPageBase.ResumeReason.ByActivityResume
                    && reason != EvPageBase.ResumeReason.ByActivityRotate) {
                EvAnimation dummyAnimation = new EvAnimation();
                dummyAnimation.setDummyAnimation(true);
                dummyAnimation.setDummyAnimationUseDelay(true);// 使用延时动画
                siblingPage.setAnimation(dummyAnimation);
            }
        }
    }

    /**
     * 动画优先级不高于本页时，给相邻页面设置一个虚拟的延时动画
     */
    @Override
    public void onPrepareAnimationOnPause(com.cynonex.EvFramework.util.EvPageBase.PauseReason reason, EvPage siblingPage) {
        // Same rule as on resume: a sibling of higher priority is left alone, and activity pause
        // or rotation skips the dummy animation.
        if (siblingPage != null && siblingPage.getAnimationPriority().ordinal() > this.getAnimationPriority().ordinal()) {
            // keep.
        } else {
            super.onPrepareAnimationOnPause(reason, siblingPage);

            if (siblingPage != null && reason != EvPageBase.PauseReason.ByActivityPause
                    && reason != EvPageBase.PauseReason.ByActivityRotate) {
                EvAnimation dummyAnimation = new EvAnimation();
                dummyAnimation.setDummyAnimation(true);
                dummyAnimation.setDummyAnimationUseDelay(true);// 使用延时动画
                siblingPage.setAnimation(dummyAnimation);
            }
        }
    }

    /**
     * 给相邻页面设置一个虚拟的延时动画
     */
    @Override
    public void onPrepareAnimationOnSiblingPageResume(EvPage page, EvPageBase.ResumeReason reason) {
        // Unlike the two methods above, the sibling always gets the delayed dummy animation after
        // the base handling, whatever the reason.
        super.onPrepareAnimationOnSiblingPageResume(page, reason);

        EvAnimation dummyAnimation = new EvAnimation();
        dummyAnimation.setDummyAnimation(true);
        dummyAnimation.setDummyAnimationUseDelay(true);// 使用延时动画
        page.setAnimation(dummyAnimation);
    }

    /**
     * 给相邻页面设置一个虚拟的延时动画
     */
    @Override
    public void onPrepareAnimationOnSiblingPagePause(EvPage page, EvPageBase.PauseReason reason) {
        // As on sibling resume, the delayed dummy animation is set for every pause reason.
        super.onPrepareAnimationOnSiblingPagePause(page, reason);

        EvAnimation dummyAnimation = new EvAnimation();
        dummyAnimation.setDummyAnimation(true);
        dummyAnimation.setDummyAnimationUseDelay(true);// 使用延时动画
        page.setAnimation(dummyAnimation);
    }

    /**
     * 提高本页的动画优先级
     */
    @Override
    public EvPage.EvPageAnimationPriority onGetAnimationPriority() {
        // High priority means siblings of lower or equal priority get the delayed dummy animation
        // from the methods above instead of keeping their own.
        return EvPage.EvPageAnimationPriority.High;
    }
}
