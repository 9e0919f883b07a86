/*
 * Shows a city picker: one sectioned list holds the located city, recently visited cities, hot
 * cities and all cities grouped by the first letter of their pinyin, and a search list replaces it
 * while the search box has text. onCreate builds the views, starts location, fills the fixed rows
 * with initCityListItems and then calls requestCityList. That method's background task fetches two
 * server lists and, back on the UI thread, appends them to mCityListItems, the list the adapter
 * reads. Typing runs searchCity, whose results fill mSearchCities for mSearchDataSource. Tapping a
 * city in either list records it, stores it in mSelectedCityInfo and finishes the page; onDestroy
 * then cancels pending work and hands the selection, or null, to the caller's listener.
 */
package com.cynonex.MobileKTV.Company.page;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.PinnedSectionIndexableListView;
import com.cynonex.CommonUI.view.PinnedSectionListView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.CityInfo;
import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.Company.data.DataHelper;
import com.cynonex.MobileKTV.Company.widget.SearchView;
import com.cynonex.MobileKTV.Company.widget.TableView;
import com.cynonex.MobileKTV.Company.widget.TableViewCell;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.EvLocationManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.os.AsyncTaskCompat;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SelectCityPage extends AppPage {
    private static final String TAG = SelectCityPage.class.getSimpleName();
    private Context mContext;
    private CitySectionListAdatper mCitySectionListAdatper;
    private PinnedSectionIndexableListView mCitySectionListView;
    /**
     * Rows shown by CitySectionListAdatper, in display order. It is rebuilt by initCityListItems
     * and otherwise only appended to when the server lists arrive, so the fixed rows stay at the
     * top.
     */
    private List<CityListItem> mCityListItems;
    /**
     * Staging list filled on the background thread by requestCityList and copied into
     * mCityListItems in onPostExecute, so the adapter's list is changed only on the UI thread.
     */
    private List<CityListItem> mCityListItemsTmp;
    private SearchView mSearchView;
    private TableView mSearchTableView;
    /**
     * Current search results as record maps read through the "cityid" and "city" keys; null or
     * empty makes the search table show zero rows.
     */
    private List<Map<String, String>> mSearchCities;
    private ViewFlipper mViewFlipper;
    private SelectCityPageParam mPageParam;
    private AsyncTaskCompat<Object, Object, Object> mRequestCityListTask = null;
    private AsyncTaskCompat<Object, Object, List<Map<String, String>>> mSearchCityTask = null;
    /**
     * A single row object reused across rebuilds of mCityListItems, so a location result written
     * into it survives a refresh. Its city id stays null until location succeeds, which keeps the
     * row unclickable.
     */
    private CityListItem mLocationListItem;
    /**
     * Null until a city is tapped. onDestroy passes it to the result listener, and the close
     * button uses its nullness to decide whether to also finish the page named in the params.
     */
    private CityInfo mSelectedCityInfo;
    /**
     * Cleared only when the close button also finishes the other page; in that case onDestroy
     * skips the result callback.
     */
    private boolean mHandleResultListener = true;
    /**
     * Spinner used as the search table's empty view: searchCity shows it while a first result set
     * loads and hides it when a search returns nothing.
     */
    private LinearLayout mProgressBarContainer;

    @Override
    protected String getTitleText() {
        // The title names the most recently visited city, or the fixed text 无 when there is none,
        // formatted into the title string resource.
        CityInfo cityInfo = DataHelper.getRecentlyVisitedCity(mContext);

        String ret = "无";
        if (null != cityInfo) {
            ret = cityInfo.cityName;
        }

        return getContext().getResources().getString(R.string.select_city_page_title, ret);
    }

    @Override
    protected String getPageName() {
        return "城市列表";
    }

    /**
     * Sets up the title buttons, search box, both lists and the search empty view, then starts
     * location, builds the fixed rows and requests the server lists. needInitCityListItems is
     * false here because initCityListItems has just run. The adapter is attached before
     * mCityListItems exists, which getCount covers by returning zero.
     */
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        // Params of another type are only logged, and the rest of onCreate reads mPageParam, so
        // this page requires a SelectCityPageParam.
        if (param instanceof SelectCityPageParam) {
            mPageParam = (SelectCityPageParam) param;
        } else {
            EvLog.e(TAG, "param not instance of " + SelectCityPageParam.class.getSimpleName());
        }

        mContext = getContext();

        // With finishPageEnable the left button closes the page. Otherwise the button is hidden,
        // and onBackKeyClick also ignores the press, so the user cannot close the page.
        if (mPageParam.finishPageEnable) {
            m_topView.getLeftButton().setIcon(getContext().getResources().getDrawable(R.drawable.title_close_icon));
            m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing with no selection also finishes the page the caller named, and turns
                    // off the result callback so onDestroy does not call the listener.
                    if (null != mPageParam.pageToFinishIfNotCitySelected && null == mSelectedCityInfo) {
                        mPageParam.pageToFinishIfNotCitySelected.finish();
                        mHandleResultListener = false;
                    }
                    finish();
                }
            });
        } else {
            m_topView.getLeftButton().setVisibility(View.GONE);
        }

    /* 设置刷新按钮 */
        m_topView.getRightButton().setIcon(mContext.getResources().getDrawable(R.drawable.title_refresh_icon));
        // Refresh passes needInitCityListItems true, so the fixed rows are rebuilt before the
        // server lists are appended again, and the rows are not duplicated.
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCityList(true);
            }
        });

    /* 隐藏页面底部视图 */
        setBottomViewVisible(false);

    /* 加载页面布局并获取相关视图 */
        setContentView(R.layout.page_select_city);
    /* 句柄 */
        mViewFlipper = (ViewFlipper) findViewById(R.id.view_filpper);
        mSearchView = (SearchView) findViewById(R.id.search_view);
        // Any non-empty text flips to the search list and starts a search for the whole text;
        // clearing the box flips back and drops the results.
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    showSearchList();
                    searchCity(s.toString());
                } else {
                    showCityList();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mCitySectionListView = (PinnedSectionIndexableListView) findViewById(R.id.city_list);
        mCitySectionListAdatper = new CitySectionListAdatper();
        mCitySectionListView.setAdapter(mCitySectionListAdatper);
        mCitySectionListView.setDivider(null);
        mSearchTableView = (TableView) findViewById(R.id.search_list);
        // Builds a full-width white row with a centered spinner and installs it as the search
        // table's empty view, so it can appear while the table has no rows.
        mProgressBarContainer = new LinearLayout(mContext);
        mProgressBarContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout innerLayout = new LinearLayout(mContext);
        innerLayout.setBackgroundColor(Color.WHITE);
        innerLayout.setGravity(Gravity.CENTER);
        mProgressBarContainer.addView(innerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ProgressBar progressBar = new ProgressBar(mContext);
        progressBar.setScrollBarStyle(android.R.style.Widget_ProgressBar_Small);
        innerLayout.addView(progressBar);
        mSearchTableView.setEmptyView(mProgressBarContainer);
        mSearchTableView.setDataSource(mSearchDataSource);

    /* 定位城市 */
        locationCity();
    /* 初始化城市列表项 */
        initCityListItems();
    /* 请求“所有城市”列表 */
        requestCityList(false);

        setupAnimationForMovingUp();
    }

    @Override
    protected boolean onBackKeyClick() {
        // Always consumes the back key; when finishPageEnable is false the press does nothing.
        // Unlike the close button, this path leaves mHandleResultListener set, so onDestroy still
        // reports the selection even if it is null.
        if (mPageParam.finishPageEnable) {
            if (null != mPageParam.pageToFinishIfNotCitySelected && null == mSelectedCityInfo) {
                mPageParam.pageToFinishIfNotCitySelected.finish();
            }
            finish();
        }

        return true;
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        // Cancels location and the list request before reporting; the list task's onCancelled
        // checks isDestoryed before touching views.
        cancelLocationCity();
        cancelRequestCityList();
        // Reports null when no city was tapped.
        if (mHandleResultListener && null != mPageParam && null != mPageParam.onResultListener) {
            mPageParam.onResultListener.onResult(mSelectedCityInfo);
        }

        super.onDestroy();
    }

    /**
     * @brief 执行初始化城市列表项。
     * @details 初始化城市列表项包括“定位城市”和“最近访问城市”两项内容。
     */
    private void initCityListItems() {
        // Reuses the existing list so the adapter keeps the same instance. Rows are rebuilt as the
        // location heading and location row, then a recent heading and one row per recent city,
        // but only when recent cities exist.
        if (null != mCityListItems) {
            mCityListItems.clear();
        } else {
            mCityListItems = new ArrayList<CityListItem>();
        }

        /* 添加“定位城市”项 */
        mCityListItems.add(new CityListItem("定位城市"));
        // Created once and then kept, so a city written in by the location listener is shown again
        // after a refresh rebuilds the rows.
        if (null == mLocationListItem) {
            mLocationListItem = new CityListItem(null,
                    mContext.getResources().getString(R.string.select_city_page_locating_city),
                    null, true);
        }
        mCityListItems.add(mLocationListItem);

    /* 添加“最近访问城市”项 */
        List<CityInfo> cityInfoList = DataHelper.getRecentlyVisitedCities(mContext);
        if (null != cityInfoList && cityInfoList.size() > 0) {
            mCityListItems.add(new CityListItem("最近访问城市"));
            for (CityInfo cityInfo : cityInfoList) {
                mCityListItems.add(new CityListItem(
                        cityInfo.cityId,
                        cityInfo.cityName,
                        null,
                        true));
            }
        }
    }

    /**
     * @brief 执行定位城市。
     */
    private void locationCity() {
        EvLocationManager.getInstance().LocateCity(mOnLocationFinishListener);
    }

    /**
     * @brief 取消定位城市。
     */
    private void cancelLocationCity() {
        // Passes the same listener object that locationCity registered, which is why the listener
        // is kept in a field.
        EvLocationManager.getInstance().CancelLocating(mOnLocationFinishListener);
    }

    private EvLocationManager.IOnLocationFinishListener mOnLocationFinishListener
            = new EvLocationManager.IOnLocationFinishListener() {
        @Override
        public void onFinish(boolean isSuccess, CityInfo cityInfo) {
            // Applied only while the page is resumed; a failed location, or one that finishes
            // while the page is paused, leaves the row with its locating text and null id.
            if (isResume()) {
                if (isSuccess) {
                    mLocationListItem.cityId = cityInfo.cityId;
                    mLocationListItem.cityName = cityInfo.cityName;
                    mCitySectionListAdatper.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * @brief 请求"所有城市"数据列表。
     * @param needInitCityListItems 是否先重新初始化城市列表项
     */
    private void requestCityList(final boolean needInitCityListItems) {
        // Shows the loading hint and disables refresh until the task ends in onPostExecute or
        // onCancelled.
        showProcessingHintView(mContext.getResources().getString(R.string.loading));
        m_topView.getRightButton().setEnabled(false);

        mRequestCityListTask = new AsyncTaskCompat<Object, Object, Object>() {
            private String mErrorMsg = null;
            boolean isActive = true;

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work, so each request starts with an
                // empty staging list.
                if (null == mCityListItemsTmp) {
                    mCityListItemsTmp = new ArrayList<CityListItem>();
                } else {
                    mCityListItemsTmp.clear();
                }
            }

            @Override
            protected Object doInBackground(Object... params) {
                // 请求热门城市
                RequestParam requestParam = new RequestParam();
                // Two sequential synchronous requests with the same message id: type 1 for hot
                // cities, then type 0 for all cities. The second runs only when the first returned
                // no error and a payload.
                requestParam.mMsgID = "D570";
                requestParam.mRequestMap.put("type", "1");
                ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(requestParam);
                if (null != resultPacket) {
                    // An error code or a missing payload sets mErrorMsg, which is shown as a toast
                    // later, and leaves the staging list empty.
                    if (resultPacket.mErrorCode != 0) {
                        mErrorMsg = resultPacket.mErrorMsg;
                    } else if (null == resultPacket.mXmlInfo){
                        mErrorMsg = "数据出错！";
                    } else {
                        ArrayList<Map<String, String>> mHotCities = resultPacket.mXmlInfo.getRecordList();
                        // An empty hot list adds no heading at all.
                        if (null != mHotCities && mHotCities.size() > 0) {
                            mCityListItemsTmp.add(new CityListItem("热门城市"));
                            for (Map<String, String> cityInfoMap : mHotCities) {
                                mCityListItemsTmp.add(new CityListItem(
                                        cityInfoMap.get("cityid"),
                                        cityInfoMap.get("city"),
                                        cityInfoMap.get("citypy"),
                                        true));
                            }
                        }

                        // 请求所有城市
                        requestParam = new RequestParam();
                        requestParam.mMsgID = "D570";
                        requestParam.mRequestMap.put("type", "0");
                        resultPacket = DataProxy.getInstance().requestDataSync(requestParam);
                        // If the second packet or its payload is missing, nothing is added and no
                        // message is set, so only the hot cities appear.
                        if (null != resultPacket && null != resultPacket.mXmlInfo) {
                            if (resultPacket.mErrorCode != 0) {
                                mErrorMsg = resultPacket.mErrorMsg;
                            } else {
                                ArrayList<Map<String, String>> mAllCities = resultPacket.mXmlInfo.getRecordList();
                                if (null != mAllCities && mAllCities.size() > 0) {
                                    List<CityListItem> allCityListItems = new LinkedList<CityListItem>();
                                    for (Map<String, String> cityInfoMap : mAllCities) {
                                        allCityListItems.add(new CityListItem(
                                                cityInfoMap.get("cityid"),
                                                cityInfoMap.get("city"),
                                                cityInfoMap.get("citypy"),
                                                false));
                                    }

                                    // 根据拼音首字符排序
                                    Collections.sort(allCityListItems, new Comparator<CityListItem>() {
                                        // Orders cities by pinyin with the default locale's
                                        // Collator; for example baoding, chengdu, beijing sorts to
                                        // baoding, beijing, chengdu.
                                        @Override
                                        public int compare(CityListItem lhs, CityListItem rhs) {
                                            return Collator.getInstance().compare(lhs.cityPinYin, rhs.cityPinYin);
                                        }
                                    });

                                    // Inserts a heading each time the uppercased first pinyin
                                    // character changes, and the space start value lets the first
                                    // city open a heading. For example baoding, beijing, chengdu
                                    // becomes B, baoding, beijing, C, chengdu. This depends on the
                                    // sort above placing equal initials next to each other.
                                    char preFirstChar = ' ';
                                    for (CityListItem cityListItem : allCityListItems) {
                                        // A city with an empty pinyin string throws here and is
                                        // left out of the list.
                                        try {
                                            char curFirstChar = Character.toUpperCase(cityListItem.cityPinYin.charAt(0));
                                            if (preFirstChar != curFirstChar) {
                                                mCityListItemsTmp.add(new CityListItem(String.valueOf(curFirstChar)));
                                                preFirstChar = curFirstChar;
                                            }
                                            mCityListItemsTmp.add(cityListItem);
                                        } catch (IndexOutOfBoundsException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } // if (null != resultPacket && null != resultPacket.mXmlInfo)
                    }
                } // if (null != resultPacket)

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // onCancelled clears isActive, so results arriving after a cancel change nothing.
                if (isActive) {
                    hideProcessingHintView();
                    // On a refresh the fixed rows are rebuilt first; on the first load onCreate
                    // already built them. Either way the staged rows go after them, and the reused
                    // location row keeps any located city.
                    if (needInitCityListItems) {
                        initCityListItems();
                    }
                    mCityListItems.addAll(mCityListItemsTmp);
                    mCitySectionListAdatper.notifyDataSetChanged();

                    if (null != mErrorMsg) {
                        EvToast.show(mContext, mErrorMsg, Toast.LENGTH_SHORT);
                    }

                    m_topView.getRightButton().setEnabled(true);
                }
            }

            @Override
            protected void onCancelled() {
                // Skips view work once the page is destroyed; otherwise it undoes the loading
                // state the request set up.
                if (!isDestoryed()) {
                    isActive = false;
                    hideProcessingHintView();
                    m_topView.getRightButton().setEnabled(true);
                }
            }
        }.executeParallely();
    }

    /**
     * @brief 取消“所有城市”请求任务。
     */
    private void cancelRequestCityList() {
        if (null != mRequestCityListTask) {
            mRequestCityListTask.cancel(true);
        }
    }

    /**
     * @brief 让搜索列表显示到前面来。
     */
    private void showSearchList() {
        // Relies on ViewFlipperIndex ordinals matching the flipper's child order.
        int displayedChild = mViewFlipper.getDisplayedChild();
        if (displayedChild != ViewFlipperIndex.SEARCH_LIST.ordinal()) {
            mViewFlipper.setDisplayedChild(ViewFlipperIndex.SEARCH_LIST.ordinal());
        }
    }

    /**
     * @brief 让城市列表显示到前面来。
     */
    private void showCityList() {
        int displayedChild = mViewFlipper.getDisplayedChild();
        // Results are cleared only on an actual switch, so repeated empty-text events do not
        // reload the search table.
        if (displayedChild != ViewFlipperIndex.CITY_LIST.ordinal()) {
            mViewFlipper.setDisplayedChild(ViewFlipperIndex.CITY_LIST.ordinal());
            clearAllSearchResult();
        }
    }

    /**
     * @brief 搜索城市。
     * @param searchStr 搜索关键字。
     */
    private void searchCity(final String searchStr) {
        // Cancels the search for the previous text before starting one for the new text.
        if (null != mSearchCityTask) {
            mSearchCityTask.cancel(true);
            mSearchCityTask = null;
        }

        mSearchCityTask = new AsyncTaskCompat<Object, Object, List<Map<String, String>>>() {
            @Override
            protected void onPreExecute() {
                // The spinner is shown only when no results are showing yet; otherwise the old
                // rows stay until the new ones arrive.
                if ((null == mSearchCities || 0 == mSearchCities.size())) {
                    mProgressBarContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected List<Map<String, String>> doInBackground(Object... params) {
                RequestParam requestParam = new RequestParam();
                // Searches the full list (type 0) by keyword from position 0; any error or missing
                // payload yields null, which the table treats as zero rows.
                requestParam.mMsgID = "D570";
                requestParam.mRequestMap.put("type", "0");
                requestParam.mRequestMap.put("keywords", searchStr);
                requestParam.mRequestMap.put("startpos", "0");
                requestParam.mRequestMap.put("requestnum", "-1");
                ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(requestParam);
                if (null != resultPacket && null != resultPacket.mXmlInfo
                        && resultPacket.mErrorCode == 0) {
                    return resultPacket.mXmlInfo.getRecordList();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Map<String, String>> result) {
                // Replaces the results whatever they are; a null or empty result also hides the
                // spinner, so an empty search does not keep showing it.
                mSearchCities = result;
                mSearchTableView.reloadData();

                if (null == mSearchCities || 0 == mSearchCities.size()) {
                    mProgressBarContainer.setVisibility(View.GONE);
                }
            }
        }.executeParallely();
    }

    /**
     * @brief 清除全部搜索结果。
     */
    private void clearAllSearchResult() {
        // Cancels a search that has not finished, then empties the results and reloads the table
        // so numberOfRow returns zero.
        if (null != mSearchCityTask && mSearchCityTask.getStatus() != AsyncTaskCompat.Status.FINISHED) {
            mSearchCityTask.cancel(true);
        }
        mSearchCities = null;
        mSearchTableView.reloadData();
    }

    /**
     * @brief 城市列表数据适配器。
     */
    private class CitySectionListAdatper extends BaseAdapter
            implements PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer {
        /**
         * Adapter over mCityListItems, whose rows are either headings (type 1, drawn as a plain
         * TextView) or cities (type 0, drawn as CityListItemView). getCount returns zero before
         * the list exists.
         */
        @Override
        public int getCount() {
            return null == mCityListItems ? 0 : mCityListItems.size();
        }

        @Override
        public CityListItem getItem(int position) {
            return mCityListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CityListItem item = getItem(position);
            View ret = null;
            // type 1: 分组名称；type 0: 城市名称
            if (item.type == 1) {
                TextView tv = null;
                // A recycled view is reused only when its class matches the row kind; otherwise a
                // fresh one is inflated or built.
                if (null != convertView && convertView instanceof TextView) {
                    tv = (TextView) convertView;
                } else {
                    LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                    tv = (TextView) layoutInflater.inflate(
                            R.layout.select_city_page_section_name_view, parent, false);
                }
                tv.setText(item.sectionName);
                ret = tv;
            } else if (item.type == 0) {
                CityListItemView v = null;
                if (null != convertView && convertView instanceof CityListItemView) {
                    v = (CityListItemView) convertView;
                } else {
                    v = new CityListItemView(mContext);
                }
                // The background is chosen from the position in the whole list, headings included,
                // so only the very first and very last rows get the top and bottom shapes.
                v.checkBgWithIndex(position, mCityListItems.size());
                v.setLargeBg(item.isLargeBg);
                v.setCityId(item.cityId);
                v.setCityName(item.cityName);
                // Rows without a city id, such as the location row before a result arrives, are
                // made unclickable.
                if (null == item.cityId) {
                    v.setClickEnabled(false);
                } else {
                    v.setClickEnabled(true);
                }
                ret = v;
            }
            return ret;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two type values, because getItemViewType returns the row's type
            // directly and a list view expects view types below this count.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // No view type is pinned, so headings scroll with the list.
            return false;
        }

        /**
         * @param section
         * @return The position of the first occurrence of the specified section.
         */
        @Override
        public int getPositionForSection(int section) {
            // Counts headings from the top and returns the index of the section-th one; for rows
            // [H, C, H, C], section 1 gives 2. A section past the last heading falls back to 0.
            int sectionIndex = -1;
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).type == 1) {
                    ++sectionIndex;
                    if (sectionIndex == section) {
                        return i;
                    }
                }
            }

            return 0;
        }

        /**
         * @param position
         * @return The section index for the specified position.
         */
        @Override
        public int getSectionForPosition(int position) {
            // Counts headings at or before position and subtracts one, so a row belongs to the
            // nearest heading above it; for rows [H, C, H, C, C], position 4 gives 1. A position
            // before any heading maps to section 0.
            int ret = -1;
            int curPos;
            for (curPos = 0; curPos <= position; ++curPos) {
                if (getItem(curPos).type == 1) {
                    ++ret;
                }
            }

            if (ret < 0) {
                ret = 0;
            }

            return ret;
        }

        /**
         * @return An array of objects representing the sections of the list,
         * or null when fast scrolling is disabled.
         */
        @Override
        public Object[] getSections() {
            // Collects the heading names in list order.
            ArrayList<String> sections = new ArrayList<String>(0x1d);
            for (int i = 0; i < getCount(); ++i) {
                if (getItem(i).type == 1) {
                    sections.add(getItem(i).sectionName);
                }
            }

            Object[] ret = null;
            // With more than three headings the leading labels become short markers and fast
            // scroll is turned on: the first becomes @, then $ and # when recent cities exist,
            // else just #. Example: [定位城市, 最近访问城市, 热门城市, A, B] becomes [@, $, #, A, B], and
            // without recent cities [定位城市, 热门城市, A, B] becomes [@, #, A, B]. With three or fewer
            // headings fast scroll is turned off and null is returned.
            if (sections.size() > 3) {
                sections.set(0, "@");
                List<CityInfo> cityInfoList = DataHelper.getRecentlyVisitedCities(mContext);
                if (null == cityInfoList || cityInfoList.size() <= 0) {
                    sections.set(1, "#");
                } else {
                    sections.set(1, "$");
                    sections.set(2, "#");
                }
                ret = new String[sections.size()];
                for (int i = 0; i < ret.length; ++i) {
                    ret[i] = sections.get(i);
                }
                mCitySectionListView.setFastScrollEnabled(true);
            } else {
                mCitySectionListView.setFastScrollEnabled(false);
            }
            return ret;
        }
    }

    /**
     * @brief 城市列表项视图。
     */
    private class CityListItemView extends FrameLayout {
        private FrameLayout mLayout = null;
        private TextView mCityNameTextView;
        private String mCityId;

        private static final float PADDING_TOP = 10;
        private static final float PADDING_BOTTOM = 10;
        private static final float PADDING_TOP_LARGE = 15;
        private static final float PADDING_BOTTOM_LARGE = 15;

        /**
         * Row view for a city in the main list: a FrameLayout whose background shows its place in
         * the list, holding an inflated name TextView that receives the clicks.
         */
        public CityListItemView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            setPadding(0, 0, 0, 0);

            /* 加载城市名称视图 */
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            mCityNameTextView = (TextView) layoutInflater.inflate(R.layout.select_city_page_city_name_view, null);
            // Minimum height of 48 dp converted to pixels with the screen density; at density 2
            // that is 96 px.
            mCityNameTextView.setMinimumHeight((int)(48 * EvUIKit.getScreenDensity()));
            mCityNameTextView.setPadding(0, 0, 0, 0);
            mCityNameTextView.setBackgroundDrawable(null);
            addView(mCityNameTextView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            ((FrameLayout.LayoutParams)mCityNameTextView.getLayoutParams()).leftMargin = 0;
            ((FrameLayout.LayoutParams)mCityNameTextView.getLayoutParams()).topMargin = 1;
            ((FrameLayout.LayoutParams)mCityNameTextView.getLayoutParams()).rightMargin = 0;
            ((FrameLayout.LayoutParams)mCityNameTextView.getLayoutParams()).bottomMargin = 0;

            // Clicks are attached to the name view, so setClickEnabled switches that view's
            // clickability, not the row's.
            mCityNameTextView.setOnClickListener(listener);
        }

        public void setCityId(String cityId) {
            mCityId = cityId;
        }

        public String getCityId() {
            return mCityId;
        }

        public void setCityName(String name) {
            mCityNameTextView.setText(name);
        }

        public void setCityName(int resId) {
            mCityNameTextView.setText(resId);
        }

        public String getCityName() {
            return mCityNameTextView.getText().toString();
        }

        public void setLargeBg(boolean enabled) {
        }

        public void checkBgWithIndex(int pos, int cnt) {
            // A list of one row gets the single-cell shape. Otherwise position 0 gets the top
            // shape, the last position gets the bottom shape and every other position gets the
            // center shape.
            if (cnt == 1) {
                setBackgroundResource(R.drawable.ev_style_tableview_plain_cell_bg_one);
            } else if (pos == 0) {
                setBackgroundResource(R.drawable.ev_style_tableview_plain_cell_bg_top);
            } else if (pos == (cnt-1)) {
                setBackgroundResource(R.drawable.ev_style_tableview_plain_cell_bg_bottom);
            } else {
                setBackgroundResource(R.drawable.ev_style_tableview_plain_cell_bg_center);
            }
        }

        public void setClickEnabled(boolean enabled) {
            mCityNameTextView.setClickable(enabled);
        }

        private OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row with a missing id still finishes the page, and onDestroy then has no
                // selection to report.
                if (null != getCityId() && null != getCityName()) {
                    mSelectedCityInfo = new CityInfo();
                    mSelectedCityInfo.cityId = getCityId();
                    mSelectedCityInfo.cityName = getCityName();
                    // Records the pick through DataHelper and leaves mSelectedCityInfo set, so
                    // onDestroy reports it after finish.
                    DataHelper.addRecentlyVisitedCity(mContext, mSelectedCityInfo);
                }
                finish();
            }
        };
    }

    /**
     * @brief 城市列表项视图。
     */
    private class CityListTableViewCell extends TableViewCell {
        private String mCityId;
        private TextView mCityNameTextView;

        private static final float PADDING_TOP = 15;
        private static final float PADDING_BOTTOM = 15;

        /**
         * Cell for the search table; identifier is the reuse key that mSearchDataSource later
         * passes to dequeueReusableCellWithIdentifier.
         */
        public CityListTableViewCell(Context context, int identifier) {
            super(context, identifier);
            init(context);
        }

        private void init(Context context) {
            // Zero side margins and a one-pixel top margin on the content, the same margins
            // CityListItemView gives its name view.
            EvMargin margin = getContentMargin();
            margin.left = 0;
            margin.right = 0;
            margin.top = 1;
            margin.bottom = 0;
            setContentMargin(margin);
            setPadding(0, 0, 0, 0);

            /* 加载城市名称视图 */
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            mCityNameTextView = (TextView) layoutInflater.inflate(R.layout.select_city_page_city_name_view, null);
            mCityNameTextView.setBackgroundDrawable(null);
            mCityNameTextView.setMinimumHeight((int)(48 * EvUIKit.getScreenDensity()));
            setCustomCenterMainLabel(mCityNameTextView);
            setOnCellClickListener(listener);
        }

        public void setCityId(String cityId) {
            mCityId = cityId;
        }

        public String getCityId() {
            return mCityId;
        }

        public void setCityName(String name) {
            mCityNameTextView.setText(name);
        }

        public void setCityName(int resId) {
            mCityNameTextView.setText(resId);
        }

        public String getCityName() {
            return mCityNameTextView.getText().toString();
        }

        /**
         * True adds 15 dp of top and bottom padding to the name and false removes it; right
         * padding is set to zero either way and left padding is kept.
         */
        public void setLargeBg(boolean enabled) {
            if (enabled) {
                mCityNameTextView.setPadding(
                        mCityNameTextView.getPaddingLeft(),
                        Utils.dipToPixelOffset(getContext(), PADDING_TOP),
                        0,
                        Utils.dipToPixelOffset(getContext(), PADDING_BOTTOM));
            } else {
                mCityNameTextView.setPadding(
                        mCityNameTextView.getPaddingLeft(),
                        0,
                        0,
                        0);
            }
        }

        private OnCellClickListener listener = new OnCellClickListener() {
            @Override
            public void onCellClick() {
                // Same selection path as CityListItemView: record the pick, keep it for onDestroy,
                // then finish.
                if (null != getCityId() && null != getCityName()) {
                    mSelectedCityInfo = new CityInfo();
                    mSelectedCityInfo.cityId = getCityId();
                    mSelectedCityInfo.cityName = getCityName();
                    DataHelper.addRecentlyVisitedCity(mContext, mSelectedCityInfo);
                }
                finish();
            }
        };
    }

    /**
     * Feeds the search table one section, with one row per search record and no header or footer.
     */
    private EvTableView.EvTableViewDataSource mSearchDataSource = new EvTableView.EvTableViewDataSource() {
        @Override
        public int numberOfSection(EvTableView tableView) {
            return 1;
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            return (null == mSearchCities ? 0 : mSearchCities.size());
        }

        @Override
        public View headerViewForSection(EvTableView tableView, int section) {
            return null;
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
            return null;
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            // The reuse key is the cell class's hash code, the same value used when a new cell is
            // created below, so recycled cells match on dequeue.
            CityListTableViewCell cell = (CityListTableViewCell)mSearchTableView.
                    dequeueReusableCellWithIdentifier(CityListTableViewCell.class.hashCode());
            if (null == cell) {
                cell = new CityListTableViewCell(mContext, CityListTableViewCell.class.hashCode());
            }

            cell.setClickEnabled(true);
            cell.setLargeBg(false);
            // Reads the "cityid" and "city" keys; row stays within mSearchCities because
            // numberOfRow reports its size.
            cell.setCityId(mSearchCities.get(row).get("cityid"));
            cell.setCityName(mSearchCities.get(row).get("city"));

            return cell;
        }
    };

    /**
     * Ordinals are used as ViewFlipper child indices, so this order must match the children of the
     * flipper in the layout.
     */
    enum ViewFlipperIndex {
        CITY_LIST,
        SEARCH_LIST,
    }

    /**
     * Caller settings for the page, read in onCreate, onBackKeyClick and onDestroy.
     * finishPageEnable controls whether the user can close the page, pageToFinishIfNotCitySelected
     * is finished when the page closes without a selection, and onResultListener receives the
     * outcome.
     */
    public static class SelectCityPageParam extends AppPageParam {
        /**
         * 如果未选择城市则关闭此页面
         */
        public AppPage pageToFinishIfNotCitySelected;

        /**
         * 结果回调接口
         */
        public OnResultListener onResultListener = null;

        /**
         * 使能关闭页面操作
         */
        public boolean finishPageEnable = true;

        public SelectCityPageParam(int tabIndex) {
            super(tabIndex);
        }

        public interface OnResultListener {
            /**
             * @brief 返回选择的城市信息。
             * @param cityInfo not null：用户选择的城市；null：未选择城市
             */
            void onResult(CityInfo cityInfo);
        }
    }
}
