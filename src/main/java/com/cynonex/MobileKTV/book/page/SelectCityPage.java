/*
 * Shows a city picker with two views in a ViewFlipper: a sectioned, fast-scrollable list and a
 * keyword search result table. The sectioned list starts with a location row and the recently
 * visited cities from DataHelper. A background AsyncTask then appends hot cities and all cities
 * from DataProxy, with all cities grouped under the uppercased first letter of their pinyin.
 * Typing in the SearchView switches to the search table and runs a cancellable query for each
 * change; clearing the text switches back and drops the results. Tapping any city stores it as
 * mSelectedCityInfo, records it as recently visited and finishes the page. The choice, or null,
 * reaches the caller's listener from onDestroy.
 */
package com.cynonex.MobileKTV.book.page;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.CityInfo;
import com.cynonex.MobileKTV.book.Utils;
import com.cynonex.MobileKTV.book.data.DataHelper;
import com.cynonex.MobileKTV.book.widget.SearchView;
import com.cynonex.MobileKTV.book.widget.TableView;
import com.cynonex.MobileKTV.book.widget.TableViewCell;
import com.cynonex.MobileKTV.utils.EvLocationManager;
import com.cynonex.MobileKTV.view.KTVAppTopView;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.xml.PacketInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The selection is not returned at click time; it is kept in mSelectedCityInfo and handed to the
 * caller's listener only when the page is destroyed.
 */
public class SelectCityPage extends AppPage {
    private static final String TAG = SelectCityPage.class.getSimpleName();

    /**
     * The ordinals double as ViewFlipper child positions, so CITY_LIST must be child 0 and
     * SEARCH_LIST child 1 in the page layout.
     */
    enum ViewFlipperIndex {
        CITY_LIST,
        SEARCH_LIST,
    }

    /**
     * Passed to onCreate; any other parameter type is logged and leaves mPageParam null, and
     * onDestroy then skips the result callback.
     */
    public static class SelectCityPageParam extends AppPage.AppPageParam {
        public interface OnResultListener {
            public void onResult(CityInfo selectedCityInfo);
        }

        /**
         * Called once from onDestroy with the tapped city, or with null when the page closes
         * without a choice, unless mHandleResultListener has been cleared.
         */
        public OnResultListener     onResultListener = null;

        /**
         * Page that the close buttons and the back key also finish when the user leaves without
         * choosing a city.
         */
        public AppPage              pageToFinishIfNotCitySelected;

        public SelectCityPageParam(int tabIndex) {
            super(tabIndex);
        }
    }

    private ViewFlipper                 mViewFlipper;

    private SearchView                  mSearchView;

    private PinnedSectionIndexableListView mCitySectionListView;
    private CitySectionListAdatper      mCitySectionListAdatper;

    private TableView                   mSearchTableView;

    private Context                     mContext;

    /**
     * Backing list of the sectioned adapter; section headers and city rows are interleaved in
     * display order, fixed sections first, then server sections.
     */
    private List<CityListItem>          mCityListItems;
    /**
     * Staging list that the background request fills off the UI thread; onPostExecute appends it
     * to mCityListItems in one step.
     */
    private List<CityListItem>          mCityListItemsTmp;

    private AsyncTask<Object, Object, Object>  mRequestCityListTask = null;

    /**
     * Rows of the latest finished search; null or empty makes the search table show no rows.
     */
    private List<Map<String, String>>   mSearchCities;
    private AsyncTask<Object, Object, List<Map<String, String>>>  mSearchCityTask = null;

    /**
     * Created once and reused by every rebuild of the list, so a location result written into it
     * survives a refresh.
     */
    private CityListItem                mLocationListItem;
    private boolean                     mHandleResultListener  = true; // 销毁时是否回调结果监听

    /**
     * Flat adapter over mCityListItems in which header items and city items share one index space;
     * the SectionIndexer methods map between header ordinals and those positions.
     */
    private class CitySectionListAdatper extends BaseAdapter implements
            PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer {

        @Override
        public int getCount() {
            // Reports zero rows until initCityListItems has created the list.
            return mCityListItems == null ? 0 : mCityListItems.size();
        }

        @Override
        public CityListItem getItem(int position) {
            return mCityListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retView = null;
            final CityListItem item = getItem(position);
            // type 1: 分组名, type 0: 城市
            if (item.type == CityListItem.SECTION) {
                TextView sectionNameView;
                // A recycled view is reused only if it is the same class as this row's type;
                // otherwise a new one is built, so headers and cities never swap views.
                if (convertView != null && convertView instanceof TextView) {
                    sectionNameView = (TextView) convertView;
                } else {
                    sectionNameView = (TextView) LayoutInflater.from(mContext).inflate(
                            R.layout.select_city_page_section_name_view, parent, false);
                }
                sectionNameView.setText(item.sectionName);
                retView = sectionNameView;
            } else if (item.type == CityListItem.ITEM) {
                CityListItemView cityItemView;
                if (convertView != null && convertView instanceof CityListItemView) {
                    cityItemView = (CityListItemView) convertView;
                } else {
                    cityItemView = new CityListItemView(mContext);
                }
                // Rows in the location, recent and hot sections use the taller padding; all-city
                // rows use the compact one.
                cityItemView.setLargeBg(item.isLargeBg);
                cityItemView.setCityId(item.cityId);
                cityItemView.setCityName(item.cityName);
                // The locating placeholder has no id yet, so its row has clicks turned off until
                // the location callback fills in an id.
                if (item.cityId == null) {
                    cityItemView.setClickEnabled(false);
                } else {
                    cityItemView.setClickEnabled(true);
                }
                retView = cityItemView;
            }
            return retView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Android requires view types in the range from 0 to getViewTypeCount() - 1, so
            // SECTION and ITEM must stay within 0 and 1.
            return getItem(position).type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // No view type is reported as pinned.
            return false;

        }

        @Override
        public int getPositionForSection(int section) {
            // Walks the rows counting headers and returns the row index of the header whose
            // ordinal equals section. For rows [H, C, H, C, C, H], section 2 returns 5. An
            // out-of-range section falls back to 0.
            int count = -1;
            for (int i = 0; i < getCount(); ++i) {
                if (getItem(i).type == CityListItem.SECTION) {
                    count ++;
                    if (count == section) {
                        return i;
                    }
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Counts headers at or before position, minus one, floored at 0. For rows [H, C, H,
            // C], position 3 sees headers at 0 and 2, so it returns section 1.
            int count = -1;
            for (int i = 0; i <= position; ++i) {
                if (getItem(i).type == CityListItem.SECTION) {
                    count ++;
                }
            }
            if (count < 0) {
                count = 0;
            }
            return count;
        }

        @Override
        public Object[] getSections() {
            ArrayList<String> sections = new ArrayList<String>(29);
            for (int i = 0; i < getCount(); ++i) {
                if (getItem(i).type == CityListItem.SECTION) {
                    sections.add(getItem(i).sectionName);
                }
            }

            boolean containHotSection = false;
            // With more than three sections, the first three labels in the index bar become
            // symbols. For example, [定位城市, 最近访问城市, 热门城市, A, B] becomes [@, $, #, A, B]. With three
            // or fewer sections, no labels are returned.
            if (sections.size() > 3) {
                sections.set(0, "@");
                sections.set(1, "$");
                sections.set(2, "#");
                containHotSection = true;
            }

            Object[] ret;
            if (containHotSection) {
                String[] ss = new String[sections.size()];
                for (int i = 0; i < ss.length; ++i) {
                    ss[i] = sections.get(i);
                }
                ret = ss;

                // Building the labels also turns fast scrolling on or off as a side effect, so
                // fast scroll follows whether labels exist.
                mCitySectionListView.setFastScrollEnabled(true);
            } else {
                ret = null;

                mCitySectionListView.setFastScrollEnabled(false);
            }
            return ret;
        }
    }

    /**
     * Row view for one city in the sectioned list; the name label carries the click handler, and
     * the row keeps the id to build the result.
     */
    private class CityListItemView extends FrameLayout {
        private final static float  PADDING_TOP           = 10f;
        private final static float  PADDING_BOTTOM        = 10f;
        private final static float  PADDING_TOP_LARGE     = 15f;
        private final static float  PADDING_BOTTOM_LARGE  = 15f;

        private String              mCityId;
        private TextView          mCityNameTextView;


        public CityListItemView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            // Inflated without a parent, so the size comes from the addView call below: full
            // width, wrapped height.
            mCityNameTextView = (TextView) LayoutInflater.from(context).inflate(
                    R.layout.select_city_page_city_name_view, null);
            // 只需要上下Padding
            mCityNameTextView.setPadding(mCityNameTextView.getPaddingLeft(),
                    Utils.dipToPixelOffset(getContext(), PADDING_TOP),
                    0,
                    Utils.dipToPixelOffset(getContext(), PADDING_BOTTOM));
            this.addView(mCityNameTextView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mCityNameTextView.setOnClickListener(listener);
        }

        public void setCityId(String cityId) {
            mCityId = cityId;
        }

        public String getCityId() {
            return mCityId;
        }

        public void setCityName(String cityName) {
            mCityNameTextView.setText(cityName);
        }

        public void setCityName(int cityName) {
            mCityNameTextView.setText(cityName);
        }

        public String getCityName() {
            return mCityNameTextView.getText().toString();
        }

        /**
         * Large rows get 15dp top and bottom padding, others 10dp; left padding is kept and right
         * padding is always set to 0.
         */
        public void setLargeBg(boolean isLarge) {
            if (isLarge) {
                // 只需要上下Padding
                mCityNameTextView.setPadding(mCityNameTextView.getPaddingLeft(),
                        Utils.dipToPixelOffset(getContext(), PADDING_TOP_LARGE),
                        0,
                        Utils.dipToPixelOffset(getContext(), PADDING_BOTTOM_LARGE));
            } else {
                // 只需要上下Padding
                mCityNameTextView.setPadding(mCityNameTextView.getPaddingLeft(),
                        Utils.dipToPixelOffset(getContext(), PADDING_TOP),
                        0,
                        Utils.dipToPixelOffset(getContext(), PADDING_BOTTOM));
            }
        }

        public void setClickEnabled(boolean isEnabled) {
            mCityNameTextView.setClickable(isEnabled);
        }

        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvLog.e("XXX", "onclick kkjfle");
                // A CityInfo is built only when both id and name are present, and that city is
                // saved as recently visited before the page closes.
                if (getCityId() != null && getCityName() != null) {
                    mSelectedCityInfo = new CityInfo();
                    mSelectedCityInfo.cityId   = getCityId();
                    mSelectedCityInfo.cityName = getCityName();
                    DataHelper.addRecentlyVisitedCity(mContext, mSelectedCityInfo);
                }
                // The page finishes even if no city was built; onDestroy then delivers
                // mSelectedCityInfo, which may still be null.
                SelectCityPage.this.finish();
            }
        };
    }

    /**
     * Search result cell for the table view; it mirrors CityListItemView but reacts through the
     * cell click listener.
     */
    private class CityListTableViewCell extends TableViewCell {
        private final static float  PADDING_TOP            = 15f;
        private final static float  PADDING_BOTTOM         = 15f;

        private String              mCityId;
        private TextView          mCityNameTextView;

        public CityListTableViewCell(Context context,int reuseIdentifier) {
            super(context,reuseIdentifier);
            init(context);
        }

        private void init(Context context) {
            // Strips the cell's margin, padding and background so only the inflated name label is
            // visible.
            this.setContentMargin(new EvMargin(0, 0, 0, 0));
            this.setPadding(0, 0, 0, 0);
            this.setBackgroundDrawable(null);

            mCityNameTextView = (TextView) LayoutInflater.from(context).inflate(
                    R.layout.select_city_page_city_name_view, null);
            mCityNameTextView.setBackgroundDrawable(null);
            this.setCustomCenterMainLabel(mCityNameTextView);

            this.setOnCellClickListener(listener);
        }

        public void setCityId(String cityId) {
            mCityId = cityId;
        }

        public String getCityId() {
            return mCityId;
        }

        public void setCityName(String cityName) {
            mCityNameTextView.setText(cityName);
        }
        public void setCityName(int cityName) {
            mCityNameTextView.setText(cityName);
        }

        public String getCityName() {
            return mCityNameTextView.getText().toString();
        }

        /**
         * Large cells get 15dp vertical padding; otherwise vertical padding is set to 0. Right
         * padding is always 0.
         */
        public void setLargeBg(boolean isLarge) {
            if (isLarge) {
                // 只需要上下Padding
                mCityNameTextView.setPadding(mCityNameTextView.getPaddingLeft(),
                        Utils.dipToPixelOffset(getContext(), PADDING_TOP),
                        0,
                        Utils.dipToPixelOffset(getContext(), PADDING_BOTTOM));
            } else {
                // 只需要上下Padding
                mCityNameTextView.setPadding(mCityNameTextView.getPaddingLeft(),
                        0,
                        0,
                        0);
            }
        }

        private TableViewCell.OnCellClickListener listener = new TableViewCell.OnCellClickListener() {
            @Override
            public void onCellClick() {
                // Same selection path as the list rows: store the city, save it as recently
                // visited, then finish so onDestroy reports it.
                if (getCityId() != null && getCityName() != null) {
                    mSelectedCityInfo = new CityInfo();
                    mSelectedCityInfo.cityId   = getCityId();
                    mSelectedCityInfo.cityName = getCityName();
                    DataHelper.addRecentlyVisitedCity(mContext, mSelectedCityInfo);
                }
                SelectCityPage.this.finish();
            }
        };
    }

    /**
     * Null until a city row or cell is tapped. The close handlers read it to decide whether to
     * also finish the other page, and onDestroy passes it to the listener.
     */
    private CityInfo mSelectedCityInfo;

    private SelectCityPageParam mPageParam;

    private EvLocationManager.IOnLocationFinishListener mOnLocationFinishListener = new EvLocationManager.IOnLocationFinishListener() {
        @Override
        public void onFinish(boolean isSuccess, CityInfo cityInfo) {
            // Results that arrive while the page is not resumed are dropped, and the row keeps its
            // locating text.
            if (isResume()) {
                if (isSuccess) {
                    // Edits the shared placeholder in place; it is the same object that
                    // initCityListItems put into mCityListItems, so a data-set change is enough to
                    // redraw it.
                    mLocationListItem.cityId   = cityInfo.cityId;
                    mLocationListItem.cityName = cityInfo.cityName;
                    mCitySectionListAdatper.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected String getTitleText() {
        // Falls back to this label when no recently visited city is stored; otherwise the last
        // visited city's name is formatted into the title string.
        String cityName = "无";
        CityInfo currentCityInfo = DataHelper.getRecentlyVisitedCity(mContext);
        if (currentCityInfo != null) {
            cityName = currentCityInfo.cityName;
        }
        return getContext().getResources().getString(R.string.select_city_page_title,cityName);
    }

    @Override
    protected String getPageName() {
        return "城市选择页面";
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase aoPageParam) {
        super.onCreate(aoPageParam);
        if (aoPageParam instanceof SelectCityPageParam) {
            mPageParam = (SelectCityPageParam) aoPageParam;
        } else {
            EvLog.e(TAG,"param not instance of "+SelectCityPageParam.class.getSimpleName());
        }
        mContext = this.getContext();
        // Installs a close button only when the top view has no custom left item; the custom left
        // view gets the same handler below.
        if(m_topView.getCustomLeftItem() == null){
	        m_topView.setLeftButtonAutoUpdate(false);
	        m_topView.getLeftButton().setBackgroundResource(R.drawable.topview_right_btn);
	        m_topView.getLeftButton().setText(R.string.close);
	        m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Leaving without a selection also finishes the requesting page. The result
	                // callback is then suppressed so the caller gets no null result from
	                // onDestroy.
	                if(mPageParam.pageToFinishIfNotCitySelected != null&&mSelectedCityInfo==null){
	                    mPageParam.pageToFinishIfNotCitySelected.finish();
	                    mHandleResultListener = false;
	                }
	            	SelectCityPage.this.finish();
	            }
	        });
        }
        ((KTVAppTopView)m_topView).setOnClickCustomLeftViewListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same close logic as the plain left button, for top views that show a custom left
				// view.
				if(mPageParam.pageToFinishIfNotCitySelected != null&&mSelectedCityInfo==null){
					mPageParam.pageToFinishIfNotCitySelected.finish();
					mHandleResultListener = false;
				}
				SelectCityPage.this.finish();				
			}
		});
        m_topView.getRightButton().setIcon(mContext.getResources().getDrawable(R.drawable.btn_title_refresh));
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh rebuilds the fixed sections before appending, so rows from the earlier
                // load are not duplicated.
                requestCityList(true);
            }
        });

        setBottomViewVisible(false);
        this.setContentView(R.layout.page_select_city);

        mViewFlipper = (ViewFlipper) this.findViewById(R.id.view_filpper);

        mSearchView = (SearchView) findViewById(R.id.search_view);
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text starts a new search; clearing the field returns to the
                // sectioned list, which also drops old results.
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

        mCitySectionListView = (PinnedSectionIndexableListView) this.findViewById(R.id.city_list);
        mCitySectionListAdatper = new CitySectionListAdatper();
        mCitySectionListView.setAdapter(mCitySectionListAdatper);

        mSearchTableView = (TableView) this.findViewById(R.id.search_list);
        // 为搜索结果Table view设置空View
        mProgressBarContainer = new LinearLayout(mContext);
        mProgressBarContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout innerLayout = new LinearLayout(mContext);
        innerLayout.setBackgroundColor(Color.WHITE);
        innerLayout.setGravity(Gravity.CENTER);
        mProgressBarContainer.addView(innerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ProgressBar progressBar = new ProgressBar(mContext);
        progressBar.setScrollBarStyle(android.R.style.Widget_ProgressBar_Small);
        innerLayout.addView(progressBar);

        // The empty view works as a loading spinner: searchCity shows it before a query when no
        // results are on screen, and hides it when a query returns none.
        mSearchTableView.setEmptyView(mProgressBarContainer);
        mSearchTableView.setDataSource(mSearchDataSource);

        // The location callback writes into mLocationListItem, which initCityListItems creates
        // just below. requestCityList(false) then appends server sections to the list built here.
        locationCity();
        initCityListItems();
        requestCityList(false);
        prepareSelfAnimation();
    }

    @Override
    protected boolean onBackKeyClick() {
        boolean isProcess = false;
        // The back key is always consumed. It finishes the requesting page when nothing was
        // chosen, then finishes this one.
        if(mPageParam.pageToFinishIfNotCitySelected != null&&mSelectedCityInfo==null){
            mPageParam.pageToFinishIfNotCitySelected.finish();
        }
        SelectCityPage.this.finish();
        isProcess = true;
        return isProcess;
    }

    @Override
    protected void onPause(EvPageBase.PauseReason aeReason) {
        super.onPause(aeReason);
    }

    @Override
    protected void onDestroy() {

        // Stops pending location and list work first, so their callbacks don't touch views of a
        // page being torn down.
        cancelLocationCity();
        cancelRequestCityList();
        // Cleared only by the close buttons, after they have finished the requesting page.
        if (mHandleResultListener) {
            if (mPageParam != null && mPageParam.onResultListener != null) {
                mPageParam.onResultListener.onResult(mSelectedCityInfo);
            }
        }
        super.onDestroy();
    }

    private void initCityListItems() {
        // Resets the list to the fixed sections: a location header with its row, then a
        // recent-cities header and one large row per stored city.
        if (mCityListItems != null) {
            mCityListItems.clear();
        } else {
            mCityListItems = new ArrayList<CityListItem>();
        }
        mCityListItems.add(new CityListItem("定位城市"));
        // Built only on the first call; later resets reuse it, so a located city is not replaced
        // by the locating text again.
        if (mLocationListItem == null) {
            mLocationListItem = new CityListItem(null,
                    mContext.getResources().getString(R.string.select_city_page_locating_city),
                    null,
                    true);
        }
        mCityListItems.add(mLocationListItem);
        List<CityInfo> cityInfoList = DataHelper.getRecentlyVisitedCities(mContext);
        if (cityInfoList != null && cityInfoList.size() >= 0) {
            mCityListItems.add(new CityListItem("最近访问城市"));
            for (CityInfo cityInfo : cityInfoList) {
                mCityListItems.add(new CityListItem(cityInfo.cityId,
                        cityInfo.cityName,
                        null,
                        true));
            }
        }
    }

    private void locationCity() {
        // The result arrives through mOnLocationFinishListener; the same listener object is passed
        // to CancelLocating in onDestroy.
        EvLocationManager.getInstance().LocateCity(mOnLocationFinishListener);
    }
    private void cancelLocationCity() {
        EvLocationManager.getInstance().CancelLocating(mOnLocationFinishListener);
    }


    private void requestCityList(final boolean isReset) {
        // Shows a loading hint and disables refresh; both are restored in onPostExecute or
        // onCancelled, so only one list request runs at a time from the button.
        showProcessingHintView(mContext.getResources().getString(R.string.loading));
        m_topView.getRightButton().setEnabled(false);

        mRequestCityListTask = new AsyncTask<Object, Object, Object>() {
            private String mErrorMsg = null;
            boolean    isActive = true;
            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground, so the staging list starts empty
                // for each request.
                if (mCityListItemsTmp == null) {
                    mCityListItemsTmp = new ArrayList<CityListItem>();
                } else {
                    mCityListItemsTmp.clear();
                }
            }

            @Override
            protected Object doInBackground(Object... params) {

                // 请求热门城市
                RequestParam hotCitiesParam = new RequestParam();
                // Two blocking requests run in order, hot cities first and then all cities. An
                // early return keeps whatever was already staged, so hot cities can still appear
                // if the second request fails.
                hotCitiesParam.mMsgID = "D570";
                hotCitiesParam.mRequestMap.put("type", "1");
                ResultPacket hotCitiesResult = DataProxy.getInstance().requestDataSync(hotCitiesParam);
                // A missing packet or body leaves mErrorMsg null, so no toast appears; only a
                // non-zero error code produces one.
                if (hotCitiesResult == null || hotCitiesResult.mXmlInfo == null) {
                    return null;
                }
                if (hotCitiesResult.mErrorCode != 0) {
                    mErrorMsg = hotCitiesResult.mErrorMsg;
                    return null;
                }
                // Each record is a field map; cityid, city and citypy become a CityListItem's id,
                // name and pinyin.
                ArrayList<Map<String, String>> mHotCities = hotCitiesResult.mXmlInfo.getRecordList();

                if (mHotCities != null && mHotCities.size() > 0) {
                    mCityListItemsTmp.add(new CityListItem("热门城市"));
                    for (Map<String, String> cityInfoMap : mHotCities) {
                        mCityListItemsTmp.add(new CityListItem(cityInfoMap.get("cityid"),
                                cityInfoMap.get("city"),
                                cityInfoMap.get("citypy"),
                                true));
                    }
                }

                // 获取所有城市
                RequestParam allCitiesParam = new RequestParam();
                allCitiesParam.mMsgID = "D570";
                allCitiesParam.mRequestMap.put("type", "0");
                ResultPacket allCitiesResult = DataProxy.getInstance().requestDataSync(allCitiesParam);
                if (allCitiesResult == null || allCitiesResult.mXmlInfo == null) {
                    return null;
                }
                if (allCitiesResult.mErrorCode != 0) {
                    mErrorMsg = allCitiesResult.mErrorMsg;
                    return null;
                }
                ArrayList<Map<String, String>> mAllCities = allCitiesResult.mXmlInfo.getRecordList();
                if (mAllCities != null && mAllCities.size() > 0) {
                    List<CityListItem> allCityListItems = new LinkedList<CityListItem>();
                    for (Map<String, String> cityInfoMap : mAllCities) {
                        allCityListItems.add(new CityListItem(cityInfoMap.get("cityid"),
                                cityInfoMap.get("city"),
                                cityInfoMap.get("citypy"),
                                false));
                    }
                    // Sorts by pinyin with the default-locale Collator so that same-letter cities
                    // end up next to each other for grouping.
                    Collections.sort(allCityListItems, new Comparator<CityListItem>() {
                        @Override
                        public int compare(CityListItem lhs, CityListItem rhs) {
                            return Collator.getInstance().compare(lhs.cityPinYin, rhs.cityPinYin);
                        }
                    });

                    // Starts as a space so the first city always opens a new header. Example:
                    // sorted pinyin anshan, baoding, beijing yields A, anshan, B, baoding,
                    // beijing.
                    char preFirstChar = ' ';
                    for (CityListItem item : allCityListItems) {
                        try {

                            // Upper-casing makes a lowercase pinyin start and an uppercase one
                            // fall under the same letter header.
                            char curFirstChar = Character.toUpperCase(item.cityPinYin.charAt(0));
                            if (preFirstChar != curFirstChar) {
                                mCityListItemsTmp.add(new CityListItem(String.valueOf(curFirstChar)));
                                preFirstChar = curFirstChar;
                            }
                            mCityListItemsTmp.add(item);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Set false by onCancelled; guards the list, the adapter and the button once the
                // task has been cancelled.
                if(isActive){
                    hideProcessingHintView();
                    // A refresh rebuilds the location and recent sections first; the first load
                    // appends to the list that onCreate already built.
                    if (isReset) {
                        initCityListItems();
                    }
                    // Whatever was staged is appended even when a request failed, together with
                    // the toast below.
                    mCityListItems.addAll(mCityListItemsTmp);
                    mCitySectionListAdatper.notifyDataSetChanged();
                    if (mErrorMsg != null) {
                        EvToast.show(mContext, mErrorMsg, Toast.LENGTH_SHORT);
                    }
                    m_topView.getRightButton().setEnabled(true);
                }
            }

            @Override
            protected void onCancelled() {
                // Restores the hint and the refresh button, because onPostExecute does not run for
                // a cancelled task.
                isActive = false;
                hideProcessingHintView();
                m_topView.getRightButton().setEnabled(true);
            }
        }.execute();
    }

    private void cancelRequestCityList() {
        if (mRequestCityListTask != null) {
            // Cancels with interruption, so a blocking network call in doInBackground may be
            // interrupted.
            mRequestCityListTask.cancel(true);
        }
    }

    private void showSearchList() {
        int index = mViewFlipper.getDisplayedChild();
        // Switches only when the search view is not already showing, so repeated keystrokes cause
        // no extra flipper changes.
        if (index != ViewFlipperIndex.SEARCH_LIST.ordinal()) {
            mViewFlipper.setDisplayedChild(ViewFlipperIndex.SEARCH_LIST.ordinal());
        }
    }
    private void showCityList() {
        int index = mViewFlipper.getDisplayedChild();
        if (index != ViewFlipperIndex.CITY_LIST.ordinal()) {
            mViewFlipper.setDisplayedChild(ViewFlipperIndex.CITY_LIST.ordinal());
            // Results are dropped only on an actual switch back, so the next search starts from an
            // empty table with its spinner.
            clearAllSearchResult();
        }

    }

    /**
     * A single section with one row per search record, and no header or footer views.
     */
    private EvTableView.EvTableViewDataSource mSearchDataSource = new EvTableView.EvTableViewDataSource() {
        @Override
        public int numberOfSection(EvTableView tableView) {
            return 1;
        }
        @Override
        public int numberOfRow(EvTableView tableView, int nSection) {
            return mSearchCities == null ? 0 : mSearchCities.size();
        }
        @Override
        public View headerViewForSection(EvTableView tableView, int nSection) {
            return null;
        }
        @Override
        public View footerViewForSection(EvTableView tableView, int nSection) {
            return null;
        }
        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int nSection, int nRow) {
            // The class hash code is the reuse key both when dequeuing and when creating, so
            // recycled cells always match this type.
            CityListTableViewCell cell = (CityListTableViewCell) mSearchTableView.dequeueReusableCellWithIdentifier(CityListTableViewCell.class.hashCode());
            if (cell == null) {
                cell = new CityListTableViewCell(mContext, CityListTableViewCell.class.hashCode());
            }
            cell.setClickEnabled(true);
            // Search cells always use the compact style: no vertical padding.
            cell.setLargeBg(false);
            cell.setCityId(mSearchCities.get(nRow).get("cityid"));
            cell.setCityName(mSearchCities.get(nRow).get("city"));
            return cell;
        }
    };

    private void searchCity(final String searchStr) {
        // Cancelling the previous query stops its onPostExecute from running, so a slower old
        // result cannot replace a newer one.
        if (mSearchCityTask != null) {
            mSearchCityTask.cancel(true);
            mSearchCityTask = null;
        }
        mSearchCityTask = new AsyncTask<Object, Object, List<Map<String, String>>>() {
            @Override
            protected void onPreExecute() {
                // 如果没有搜索结果, 则显示缓冲动画
                if (mSearchCities == null || mSearchCities.size() == 0) {
                    // The spinner shows only when the table is empty; existing results stay
                    // visible while the next query runs.
                    mProgressBarContainer.setVisibility(View.VISIBLE);
                }
            }
            @Override
            protected List<Map<String, String>> doInBackground(Object... params) {
                // Stays null on a missing packet or a non-zero error code; the table then shows no
                // rows.
                List<Map<String, String>> cityList = null;
                RequestParam param = new RequestParam();
                param.mMsgID = "D570";
                param.mRequestMap.put("type", "0");
                param.mRequestMap.put("keywords", searchStr);
                param.mRequestMap.put("startpos", "0");
                param.mRequestMap.put("requestnum", "-1");
                ResultPacket result = DataProxy.getInstance().requestDataSync(param);
                if (result != null && result.mXmlInfo != null) {
                    PacketInfo packetInfo = result.mXmlInfo;
                    if (result.mErrorCode == 0) {
                        cityList = packetInfo.getRecordList();
                    }
                }
                return cityList;
            }
            @Override
            protected void onPostExecute(List<Map<String, String>> result) {

                // Replaces the previous results wholesale, including with null on failure.
                mSearchCities = result;
                mSearchTableView.reloadData();
                // An empty result hides the spinner, so a failed or empty search leaves a blank
                // table instead of endless loading.
                if (mSearchCities == null || mSearchCities.size() == 0) {
                    mProgressBarContainer.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    private void clearAllSearchResult() {
        // Cancels an unfinished query so it cannot refill the table after the user has cleared the
        // text.
        if (mSearchCityTask != null && mSearchCityTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSearchCityTask.cancel(true);
        }
        mSearchCities = null;
        mSearchTableView.reloadData();
    }


    /**
     * Holder of the spinner set as the search table's empty view; searchCity toggles its
     * visibility.
     */
    private  LinearLayout     mProgressBarContainer;

    private void prepareSelfAnimation() {
        // 设置进入自身的动画
        EvBasicAnimation aniShow = new EvBasicAnimation();
        // The page slides in vertically from translateY 1 both when first shown and when returning
        // from background. The same object serves both cases.
        aniShow.translateYFrom = 1f;
        setAniShowByRequest(aniShow);
        setAniShowFromBackground(aniShow);

        // 设置离开自身的动画
        EvBasicAnimation aniHide = new EvBasicAnimation();
        aniHide.translateYTo = 1f;
        setAniHideSentToBackground(aniHide);
        setAniHideBeforeDestroy(aniHide);

        // Set after registration but on the same object, so it also applies to both hide cases
        // that share aniHide.
        aniHide.setHideTargetAfterStop(true);
    }

    /**
     * 在页面onResume前, 调用该接口获取其将要进入的动画
     */
    @Override
    public void onPrepareAnimationOnResume(EvPageBase.ResumeReason reason, EvPage siblingPage) {
        super.onPrepareAnimationOnResume(reason, siblingPage);

        // For resumes other than activity resume or rotation, the sibling page gets a delayed
        // dummy animation, so only this page visibly moves.
        if (reason != EvPageBase.ResumeReason.ByActivityResume && reason != EvPageBase.ResumeReason.ByActivityRotate) {
            // 即将要可见的页面的进入动画
            EvAnimation ani = new EvAnimation();
            ani.setDummyAnimation(true);
            ani.setDummyAnimationUseDelay(true);
            siblingPage.setAnimation(ani);
        }
    }

    /**
     * 在页面onPaused前, 调用该接口获取其将要进入的动画
     */
    @Override
    public void onPrepareAnimationOnPause(EvPageBase.PauseReason reason, EvPage siblingPage) {
        super.onPrepareAnimationOnPause(reason, siblingPage);
        // Same as the resume case: outside activity pause or rotation, the sibling gets a delayed
        // dummy animation while this page slides out.
        if (reason != EvPageBase.PauseReason.ByActivityPause && reason != EvPageBase.PauseReason.ByActivityRotate) {
            // 即将要可见的页面的进入动画
            EvAnimation ani = new EvAnimation();
            ani.setDummyAnimation(true);
            ani.setDummyAnimationUseDelay(true);
            siblingPage.setAnimation(ani);
        }
    }

    @Override
    public void onPrepareAnimationOnSiblingPageResume(EvPage siblingPage, EvPageBase.ResumeReason reason) {
        super.onPrepareAnimationOnSiblingPageResume(siblingPage, reason);
        // 为其他页面设置空动画
        EvAnimation ani = new EvAnimation();
        // Siblings that resume or pause next to this page always receive a delayed dummy
        // animation, whatever the reason.
        ani.setDummyAnimation(true);
        ani.setDummyAnimationUseDelay(true);
        siblingPage.setAnimation(ani);
    }

    @Override
    public void onPrepareAnimationOnSiblingPagePause(EvPage siblingPage, EvPageBase.PauseReason reason) {
        super.onPrepareAnimationOnSiblingPagePause(siblingPage, reason);
        // 为其他页面设置空动画
        EvAnimation ani = new EvAnimation();
        ani.setDummyAnimation(true);
        ani.setDummyAnimationUseDelay(true);
        siblingPage.setAnimation(ani);
    }

    @Override
    public EvPage.EvPageAnimationPriority onGetAnimationPriority() {
        // 该值设为最高
        return EvPage.EvPageAnimationPriority.VeryHigh;
    }
}
