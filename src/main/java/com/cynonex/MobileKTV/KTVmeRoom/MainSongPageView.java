/*
 * Builds the song-picking page: a search bar, a horizontal pager of category tiles and a paged
 * song table, all inside mViewerLayout. onResume registers m_dataListener with DataProxy and
 * requests the category list (D500) and song pages (D502). Replies come back through that
 * listener, which either rebuilds the pager pages or appends rows to m_datas, reloads the table
 * and decides whether the footer may load more. The table data source reads each row from m_datas
 * by index, formats its labels and starts cover loads keyed by URL in m_loadViewMap, so a late
 * result only reaches a view still tagged with that URL. Taps on a song, a category tile or the
 * search button ask the owner page's controller to create IntonationPage or SubSongPage. onPause
 * unregisters the listener, and onDestory cancels image loads and recycles bitmaps.
 */
package com.cynonex.MobileKTV.KTVmeRoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppEdgeUpdateTableView;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.CommonUI.view.EvSearchView;
import com.cynonex.CommonUI.view.pagerindicator.ImagePageIndicator;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.GradedIntonation.IntonationPage;
import com.cynonex.MobileKTV.KTVmeRoom.utils.CommonTool;
import com.cynonex.MobileKTV.KTVmeRoom.utils.EvSongListPageParam;
import com.cynonex.MobileKTV.KTVmeRoom.view.RecommendAlbumPageView;
import com.cynonex.MobileKTV.KTVmeRoom.view.RecommendAlbumView;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.CommonListPageView;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Load.ImageLoad.ImageCacheManager;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvUrlManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面-点歌
 */

public class MainSongPageView extends CommonListPageView {
    private static String TAG = MainSongPageView.class.getSimpleName();
    /**
     * Page size for each D502 request. It is also the bar for a full page when enabling the
     * footer, and for turning on cover loading once more than one page is held.
     */
    private static final int REQUEST_SONG_NUM = 15;
    /**
     * Placeholder cover, shown in each cell until its album image arrives. setUrlImage passes the
     * same drawable as the fallback resource for image loads.
     */
    private static final int DEFAULT_ICON_ID = R.drawable.default_song_cover;

    /**
     * Text size of the cell's sub label, which carries score, play count and size.
     */
    private static final int CELL_TEXT_SIZE_4_ACCESSORYVIEW = 14;

    /**
     * Number of category tiles on each pager page. For example, 7 categories give (7 + 3 - 1) / 3
     * = 3 pages, and the last page holds one tile.
     */
    private static final int PAGE_ITEM_NUM = 3;

    /**
     * Width in pixels of the decoded placeholder drawable. It is decoded lazily when the first
     * cell is created and then applied as the icon size of every new cell. The constructor resets
     * it to 0 at its end, so the first cellForRow decodes it.
     */
    private int m_defaultIconSize = 0;
    /**
     * Placeholder bitmap painted into each bound cell before its cover loads. onDestory recycles
     * it and sets it to null.
     */
    private Bitmap mDefaultIconBitmap = null;

    /**
     * Set once in the constructor from the owner page. The view reaches its context and controller
     * only through get().
     */
    private WeakReference<Context> m_context = null;
    private WeakReference<AppPage> m_ownerPage = null;

    private ViewPager m_pager = null;
    /**
     * Backs the pager adapter. initWithDefaultValue and updateTypeList replace the whole array and
     * then notify the adapter.
     */
    private View[] views = null;
    private AppEdgeUpdateTableView m_tableView = null;

    /**
     * Song rows gathered across D502 replies, in arrival order, each a map from field name to
     * string value. A row's list index is its table row.
     */
    private List<Map<String, String>> m_datas = null;

    /**
     * Category picture URLs collected by updateTypeList, with no duplicates. onDestory cancels
     * their loads and recycles their bitmaps.
     */
    private List<String> m_loadUrls = null;
    private ImageCacheManager m_imageCacheManager = null;
    /**
     * Maps a cover URL to the view waiting for it. A later put for the same URL replaces the
     * earlier view. It is null after onDestory, and the helper methods below treat that as empty.
     */
    private Map<String, View> m_loadViewMap = null;

    /**
     * Notice view parts, built lazily by initNoticeView and used as the table's empty view.
     */
    private LinearLayout m_noticeLayout = null;
    private TextView m_noticeTxtView = null;
    private ImageView m_noticeBtnView = null;
    private EvSearchView m_searchView = null;

    private ImagePageIndicator indicator = null;

    /**
     * Decides whether getResultList shows the "加载中..." hint and blocks the table. It starts true
     * and is reset by the retry button. getResultList clears it, so only the first or retried load
     * shows the hint.
     */
    private boolean m_showWaitDialogEnable = true;
    /**
     * True while a hinted load is outstanding. Row taps are ignored until any D502 reply clears
     * it.
     */
    private boolean m_songListLoading = false;
    /**
     * Set when the footer asks for the next page and cleared by any D502 reply. If still set at
     * onResume, the reply was missed while the listener was removed, so the page is requested
     * again.
     */
    private boolean m_moreLoading = false;

    /**
     * Both refresh flags stay true until the first successful reply of their kind. Until then,
     * onResume and the retry button re-request that list.
     */
    private boolean m_isNeedToRefreshSongList = true;
    private boolean m_isNeedToRefreshTypeList = true;

    /**
     * Passed on to SubSongPage when a category tile or a search opens it.
     */
    private int m_pageType = CommonTool.TYPE_PAGE_KGE;
    private boolean m_bMenuKeyEnable = false;

    /**
     * Gates cover loading inside cellForRow. onResume sets it, and so does a D502 reply once more
     * than one page of rows is held.
     */
    private boolean m_bNeedToLoadImageWhenGetCell = true;

    /**
     * Pairs StatisticLog.onPageStart with onPageEnd, so a pause without a prior resume logs no
     * end.
     */
    private boolean m_isResume = false;

    /**
     * Single-section data source over m_datas. Each row is rebuilt from its map every time it is
     * bound.
     */
    private EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {

        /**
         * 返回表格view section数目
         *
         * @param tableView 表格view
         */

        @Override
        public int numberOfSection(EvTableView tableView) {
            return 1;
        }

        /**
         * 返回表格view 每组cell数目
         *
         * @param tableView 表格view
         * @param section   每组index
         */

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            EvLog.w(TAG, "size = " + m_datas.size());
            // The row count comes from getDataCount, so an empty list shows the empty (notice)
            // view.
            return getDataCount();
        }

        /**
         * 返回表格view  cell
         *
         * @param tableView 表格view
         * @param section   每组index
         * @param row       每组row  index
         */

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            // The reuse identifier is this view's hashCode, so only cells created here are
            // dequeued for this table.
            EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier(MainSongPageView.this.hashCode());
            // Everything in this branch runs once per new cell. Reused cells keep their label,
            // highlight and icon-size settings.
            if (null == cell) {
                cell = new EvTableViewCell(m_context.get(), MainSongPageView.this.hashCode());
                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                cell.setExpandViewBottom(null);
                cell.setExpandViewMargin(EvMargin.Zero);
                cell.setIconViewReserveSpace(false);
                cell.setIconMaskWithRoundedRect(false);
                cell.setHighlightable(true);
                cell.getCenterMainLabel().setSingleLine(true);
                cell.getCenterSubLabel().setSingleLine(true);
                cell.getCenterSubLabel().setTextSize(CELL_TEXT_SIZE_4_ACCESSORYVIEW);
                cell.getAccessoryView().setGravity(Gravity.RIGHT);

                // Decodes the placeholder only when the size is not yet known. For example, a
                // drawable decoding 120 px wide makes every later new cell use icon size 120.
                if (m_defaultIconSize <= 0) {
                    Bitmap bitmap = BitmapFactory.decodeResource(m_context.get().getResources(), DEFAULT_ICON_ID);
                    m_defaultIconSize = bitmap.getWidth();
                }

                if (m_defaultIconSize > 0) {
                    cell.setIconSize(m_defaultIconSize);
                }
            }

            // Makes sure the custom icon view is an EvImageView. The built-in icon view is hidden,
            // and a reused cell keeps the image view it already has.
            View tmpview = cell.getCustomIconView();
            if (tmpview == null || !(tmpview instanceof EvImageView)) {
                EvImageView tmpImageView = new EvImageView(m_context.get());
                tmpImageView.setDefaultResId(DEFAULT_ICON_ID);
                cell.getIconView().setVisibility(View.GONE);
                tmpImageView.setClickable(false);
                cell.setCustomIconView(tmpImageView);

                tmpview = tmpImageView;
            }

            // Resets the icon to the placeholder before any load. Otherwise a reused cell would
            // show the previous row's cover until the new one arrives. If onDestory already
            // dropped the bitmap, it falls back to the resource.
            if (mDefaultIconBitmap != null) {
                ((EvImageView) tmpview).setImageBitmap(mDefaultIconBitmap);
            } else {
                ((EvImageView) tmpview).setImageResource(DEFAULT_ICON_ID);
            }

            String songId = getSongID(row);
            if (m_bNeedToLoadImageWhenGetCell) {
                // The URL comes from the row's albumurl or is built from the song id. It is null
                // only when neither is available.
                String url = getSongAlbumUrl(row);
                if (url != null) {
                    setUrlImage(url, row, tmpview);
                }
            }

            cell.getCenterMainLabel().setText(getSongName(row));
            // Builds the sub label from formatted fields. For example, maxscore "87.56", playnum
            // "12" and filesize "1234567" give "最高87.6分|点唱12次|1.2MB".
            String subString = "最高" + getScore(getMaxScoreString(row)) + "分|点唱" + getPlayNum(row) + "次|" + getFileSize(getFileSizeString(row)) + "MB";
            cell.getCenterSubLabel().setText(subString);

            // A fresh accessory layout is made on every bind and replaces the old one. This way a
            // mic icon from an earlier row never stays on a reused cell.
            LinearLayout accessoryLayout = new LinearLayout(m_context.get());
            accessoryLayout.setOrientation(LinearLayout.HORIZONTAL);
            cell.setCustomAccessoryView(accessoryLayout);

            TextView singerNameView = new TextView(m_context.get());
            singerNameView.setText(getSingerName(row));
            accessoryLayout.addView(singerNameView);

            // Looks the song up in the local resource store. A negative id skips the check, so no
            // mic icon is shown.
            int resID = ResManager.getInstance().getResIdWithSongId(songId, DataItem.RESTYPE_SONG);
            if (resID >= 0) {
                DataItem tmpItem = new DataItem();
                tmpItem.setResID(resID);
                ArrayList<DataItem> outlist = new ArrayList<DataItem>();
                // Only the first record returned is examined, and only a complete status adds the
                // mic icon after the singer name.
                ResManager.getInstance().QueryResInfo(tmpItem, outlist, null, 0, 1);
                if (outlist.size() > 0) {
                    DataItem tmp_item = outlist.get(0);
                    if (tmp_item.getResStatus() == DataItem.RESSTATUS_COMPLETE) {
                        ImageView micView = new ImageView(m_context.get());
                        micView.setBackgroundResource(R.drawable.mic);
                        accessoryLayout.addView(micView);
                    }
                }
            }

            return cell;
        }

        /**
         * 返回表格view  section header
         *
         * @param tableView 表格view
         * @param section   title index
         */

        @Override
        public View headerViewForSection(EvTableView tableView, int section) {
            // No section header, and the footer below also returns null. The table shows rows
            // only, with its own load footer.
            return null;
        }

        /**
         * 返回表格view  section footer
         *
         * @param tableView 表格view
         * @param section   title index
         */

        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
            return null;
        }
    };

    private EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener() {
        /**
         * 响应表格控件点击事件
         *
         * @param tableView   表格空间
         * @param section     cell在表格中的section index
         * @param row         cell在表格中的row index
         * @param cellStatus  cell在表格中的状态
         */

        @Override
        public void onSelectCell(EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus cellStatus) {
            // Ignored while the first hinted load runs, so a tap cannot act before that reply
            // clears m_songListLoading. The keyboard is hidden before leaving the page.
            if (!m_songListLoading) {
                m_searchView.hideSoftKeyBoard();
                IntonationPage.IntonationPageParam param = new IntonationPage.IntonationPageParam(m_ownerPage.get().getTabIndex());
                param.songId = getSongID(row);
                param.songName = getSongName(row);
                // The singer id is read straight from "songsterid", with no alternate key as the
                // other fields have.
                param.singerId = m_datas.get(row).get("songsterid");
                param.singerName = getSingerName(row);
                EvLog.v("songname=" + param.songName + ",singername=" + param.singerName);
                m_ownerPage.get().getOwnerController().requestCreate(IntonationPage.class, param);
            }
        }
    };

    private EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener() {
        @Override
        public void onDeselectCell(EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus cellStatus) {
            // Clears the selection and every expand flag, so the deselected row draws collapsed.
            cellStatus.bSelected = false;
            cellStatus.bShowExpandViewLeft = false;
            cellStatus.bShowExpandViewTop = false;
            cellStatus.bShowExpandViewRight = false;
            cellStatus.bShowExpandViewBottom = false;
        }
    };

    private EvAutoUpdateTableViewBase.OnLoadListener m_TableViewFooterOnLoadListener = new EvAutoUpdateTableViewBase.OnLoadListener() {
        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView) {
            // Fires when the table's load footer is reached, to fetch the next page of songs.
            getMoreResult();
        }
    };

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Attached only to RecommendAlbumPageView items, so v is a RecommendAlbumView. Its
            // item id becomes the SubSongPage category id, and its name becomes the title.
            RecommendAlbumView view = (RecommendAlbumView) v;
            EvLog.v(TAG, "点击" + view.getItemID() + " name = " + view.getItemName());
            EvSongListPageParam param = new EvSongListPageParam(m_ownerPage.get().getTabIndex());
            param.mTitleString = view.getItemName();
            param.mSubIDString = view.getItemID();
            param.pageType = m_pageType;
            param.mMenuKeyEnable = m_bMenuKeyEnable;
            m_ownerPage.get().getOwnerController().requestCreate(SubSongPage.class, param);
        }
    };

    public MainSongPageView(AppPage owner) {
        super();
        // A null owner is only logged, and every field stays null.
        if (owner == null) {
            EvLog.w(TAG, "param error!!!");
        } else {
            m_ownerPage = new WeakReference<AppPage>(owner);
            m_context = new WeakReference<Context>(owner.getContext());

            // The lists are created first, because the table and image code read them. The default
            // bitmap needs m_context. setViewListeners needs both m_searchView and m_tableView,
            // which initPageViews creates.
            m_datas = new ArrayList<Map<String, String>>();
            m_loadUrls = new ArrayList<String>();
            m_imageCacheManager = new ImageCacheManager();
            m_loadViewMap = new HashMap<String, View>();

            initDefaultIconBitmap();
            initPageViews();
            setViewListeners();

            m_defaultIconSize = 0;
        }
    }

    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on every resume. It clears the search text, registers m_dataListener before sending any
     * request so replies are received, and re-requests only the lists not yet loaded.
     */
    public void onResume(boolean forceRefreshEnable) {
        m_isResume = true;
        StatisticLog.onPageStart("练歌房->点歌");
        m_bNeedToLoadImageWhenGetCell = true;
        m_searchView.setSearchText("");
        DataProxy.getInstance().addDataEventListener(m_dataListener);
        if (m_isNeedToRefreshTypeList) {
            getTypeList();
        }
        // Until a song page has loaded, each resume requests one from the current row count. After
        // that, the existing rows are simply reloaded, and a next page is requested only if
        // m_moreLoading shows one was pending.
        if (m_isNeedToRefreshSongList) {
            getResultList();
        } else {
            m_tableView.reloadData();
            if (m_moreLoading) {
                getResultList();
            }
        }
    }

    public void onPause() {
        // D502 replies arriving after this are not delivered. That is why onResume checks
        // m_moreLoading.
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        m_searchView.hideSoftKeyBoard();
        // Also restores table interaction and the empty view, in case a hinted load was still
        // showing.
        hideHintView();
        if (m_isResume) {
            StatisticLog.onPageEnd("练歌房->点歌");
        }
        m_isResume = false;
    }

    public void onDestory() {
        // The view map is cleared first, so any image callback that still arrives finds no view to
        // paint.
        if (m_loadViewMap != null) {
            m_loadViewMap.clear();
            m_loadViewMap = null;
        }

        // Only category picture URLs are cancelled and recycled here. Song covers go through
        // m_imageCacheManager.
        if (m_loadUrls != null) {
            for (int i = 0; i < m_loadUrls.size(); i++) {
                EvImageLoader.getInstance().CancelImageLoad(m_loadUrls.get(i));
            }

            EvImageLoader.getInstance().recycleBitmap(m_loadUrls);

            m_loadUrls.clear();
            m_loadUrls = null;
        }

        if (m_imageCacheManager != null) {
            m_imageCacheManager.recycledBitmaps();
        }

        if (mDefaultIconBitmap != null && !mDefaultIconBitmap.isRecycled()) {
            mDefaultIconBitmap.recycle();
        }
        // Nulling the field makes any later bind use setImageResource instead of a recycled
        // bitmap.
        mDefaultIconBitmap = null;
    }

    private void showHintView(String message) {
        // While loading, the table has no empty view and ignores touches. The hint listener, if
        // set, receives the message to show.
        m_tableView.setEmptyView(null);
        m_tableView.setAllowUserInteraction(false);
        if (mOnShowHintViewListener != null) {
            mOnShowHintViewListener.onShow(true, message);
        }
    }

    private void hideHintView() {
        m_tableView.setAllowUserInteraction(true);
        // Restores touches and uses the notice layout as the empty view, with its text unchanged
        // because null is passed.
        m_tableView.setEmptyView(getNoticeView(null));
        if (mOnShowHintViewListener != null) {
            if (true == mOnShowHintViewListener.onShow(false, null)) {
                m_tableView.setEmptyView(getNoticeView(null));
            }
        }
    }

    //表格展示页面初始化

    private void initPageViews() {
        // 得到主界面布局View（mViewerLayout）
        mViewerLayout = (LinearLayout) View.inflate(m_context.get(), R.layout.mainsongpage_main, null);
        // Inflates the page layout, puts the search view into its slot and builds the pager with
        // its dot indicator. Finally it appends the table, which fills the remaining height.
        mViewerLayout.setBackgroundColor(KTVTool.getDefaultPageBgColor());

        LinearLayout blanklayout = (LinearLayout) mViewerLayout.findViewById(R.id.songlist_blanklayout);
        LinearLayout searchviewlayout = (LinearLayout) mViewerLayout.findViewById(R.id.songlist_searchviewlayout);
        m_searchView = new EvSearchView(m_context.get(), EvSearchView.SEARCH_TYPE_SONG);
        searchviewlayout.addView(m_searchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        m_searchView.setVisibility(View.VISIBLE);

        LinearLayout recommendlayout = (LinearLayout) mViewerLayout.findViewById(R.id.songlist_recommendlayout);
        m_pager = new ViewPager(m_context.get());

        // The adapter serves prebuilt views straight from views. The view itself is the page key,
        // so isViewFromObject compares identity.
        m_pager.setAdapter(new PagerAdapter() {

            // Called only for positions below getCount, which is views.length, so the index stays
            // in range.
            public Object instantiateItem(ViewGroup container, int position) {
                View view = null;
                if (views != null) {
                    view = views[position];
                }
                if (view != null) {
                    container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                return view;
            }

            public int getCount() {
                int count = 0;
                if (views != null) {
                    count = views.length;
                }
                return count;
            }

            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            // POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages. This is
            // needed because updateTypeList replaces the array with new view objects.
            public int getItemPosition(Object object) {
                return PagerAdapter.POSITION_NONE;
            }
        });

        {
            // The pager is 90 dp tall in pixels. For example, a density of 2.0 gives 180 px.
            int pagerHeight = (int) (90.0f * EvUIKit.getScreenDensity());
            recommendlayout.addView(m_pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pagerHeight));
        }

        indicator = new ImagePageIndicator(m_context.get());
        // Dot spacing is 10 dp, scaled by screen density.
        indicator.setSpacing(10 * EvUIKit.getScreenDensity());
        indicator.setActiveImageRes(R.drawable.ev_style_horizontalpagerwithdot_dot_highlight);
        indicator.setInActiveImageRes(R.drawable.ev_style_horizontalpagerwithdot_dot_normal);
        {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;

            recommendlayout.addView(indicator, params);
        }
        indicator.setViewPager(m_pager);
        // Shows one placeholder page until the D500 reply replaces it.
        initWithDefaultValue();


        {
            m_tableView = new AppEdgeUpdateTableView(m_context.get(), EvTableView.EvTableViewType.Plain);
            mViewerLayout.addView(m_tableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void initDefaultIconBitmap() {
        // Decoded once here. cellForRow paints it into each bound cell.
        mDefaultIconBitmap = KTVTool.getBitmapFromResource(m_context.get(), DEFAULT_ICON_ID);
    }

    private void setViewListeners() {
        // Opens SubSongPage in global search mode, with the typed text as mExMsg and "-1" as the
        // category id.
        m_searchView.setOnClickSearchBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvSongListPageParam recommendpageparam = new EvSongListPageParam(m_ownerPage.get().getTabIndex());
                recommendpageparam.mTitleString = "搜索结果";
                recommendpageparam.mSubIDString = "-1";
                recommendpageparam.type = EvSongListPageParam.TYPE_GLOBAL;
                recommendpageparam.mExMsg = m_searchView.getSearchText();
                recommendpageparam.pageType = m_pageType;
                recommendpageparam.mMenuKeyEnable = m_bMenuKeyEnable;
                m_ownerPage.get().getOwnerController().requestCreate(SubSongPage.class, recommendpageparam);
            }
        });

        m_tableView.setDataSource(m_TableViewDataSource);
        m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);
        m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
        // Pull-down loading is off. Only the footer loads, asking getMoreResult for the next page.
        m_tableView.setHeaderLoadEnabled(false);
        m_tableView.setFooterOnLoadListener(m_TableViewFooterOnLoadListener);
    }

    /**
     * Builds a single pager page of three "推荐" tiles on the shared background, with no item ids.
     * It is shown until updateTypeList replaces views.
     */
    private void initWithDefaultValue() {
        RecommendAlbumPageView view = new RecommendAlbumPageView(m_context.get());
        view.getAlbumView(0).setItem(R.drawable.recommend_album_bg, "推荐");
        view.getAlbumView(1).setItem(R.drawable.recommend_album_bg, "推荐");
        view.getAlbumView(2).setItem(R.drawable.recommend_album_bg, "推荐");
        view.getAlbumView(0).setVisibility(View.VISIBLE);
        view.getAlbumView(1).setVisibility(View.VISIBLE);
        view.getAlbumView(2).setVisibility(View.VISIBLE);

        views = new View[1];
        views[0] = view;
        m_pager.getAdapter().notifyDataSetChanged();
    }

    //数据部分

    private void getTypeList() {
        // D500 asks for the category list from position 1. Its reply is handled by the D500 branch
        // of m_dataListener.
        RequestParam param = new RequestParam();
        param.mMsgID = "D500";
        param.mRequestMap.put("startpos", "1");
        param.mRequestMap.put("requestnum", "-1");
        DataProxy.getInstance().requestData(param);
    }

    private void getResultList() {
        RequestParam param = new RequestParam();
        param.mMsgID = "D502";
        param.mRequestMap.put("soundaccuracytypeid", "-1");
        // startpos is 1-based and continues after the rows already held. For example, with 30 rows
        // it sends "31" with requestnum "15".
        param.mRequestMap.put("startpos", String.valueOf(getDataCount() + 1));
        param.mRequestMap.put("requestnum", String.valueOf(REQUEST_SONG_NUM));
        DataProxy.getInstance().requestData(param);

        // Only the first or retried load shows the hint. Clearing the flag keeps later page loads
        // from blocking the table.
        if (m_showWaitDialogEnable == true) {
            m_showWaitDialogEnable = false;
            m_songListLoading = true;
            showHintView("加载中...");
        }
    }

    private void getMoreResult() {
        // Footer loads never show the hint. m_moreLoading records the request so onResume can
        // resend it if the reply is missed.
        m_showWaitDialogEnable = false;
        m_moreLoading = true;
        getResultList();
    }

    /**
     * Handles replies for both requests, matched by mMsgID. nEvent 0 is treated as success and
     * anything else as failure.
     */
    private IDataListener m_dataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            // The category list is applied only once. Later D500 replies are ignored after a
            // success, while failures before that show the server's error text.
            if (recvInfo.mMsgID.equals("D500")) {
                //type list
                if (m_isNeedToRefreshTypeList) {
                    if (nEvent == 0) {
                        EvLog.v(TAG, "recv type list");
                        List<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();
                        updateTypeList(tmpList);
                        m_isNeedToRefreshTypeList = false;
                    } else {
                        if (recvInfo.mErrorMsg != null) {
                            EvToast.show(m_context.get(), recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                        }
                    }
                }
            } else if (recvInfo.mMsgID.equals("D502")) {
                // Every D502 reply, success or failure, removes the hint and clears both loading
                // flags.
                hideHintView();
                m_songListLoading = false;
                m_moreLoading = false;
                String tmpString;
                List<Map<String, String>> tmpList;

                if (nEvent != 0) {
                    // With no rows, the empty view shows the load-failed text and its retry
                    // button. With rows, the footer stops and stays enabled, so scrolling to it
                    // retries.
                    if (getDataCount() <= 0) {
                        resetNoticeView(m_context.get().getResources().getString(R.string.em_load_failed), true);
                    } else {
                        m_tableView.footerNotifyLoadFinish();
                        m_tableView.setFooterLoadEnabled(true);
                    }
                    if (recvInfo.mErrorMsg != null) {
                        EvToast.show(m_context.get(), recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                    }
                    return;
                }

                // After the first successful page, onResume only reloads the table, and requests
                // again only a next page whose reply was lost while paused. Rows then persist across
                // pause and resume.
                m_isNeedToRefreshSongList = false;

                // Rows are appended without de-duplication, so the next request's startpos grows
                // by the number received.
                tmpList = recvInfo.mXmlInfo.getRecordList();
                for (int i = 0; i < tmpList.size(); i++) {
                    m_datas.add(tmpList.get(i));
                }

                // The server total is read from "total", or else "totalnum", and defaults to 0.
                // Integer.valueOf throws NumberFormatException on a non-numeric value.
                int totalSong = 0;
                tmpString = recvInfo.mXmlInfo.getRecordsAttribute("total");
                if (tmpString != null && tmpString.length() > 0) {
                    totalSong = Integer.valueOf(tmpString);
                } else {
                    tmpString = recvInfo.mXmlInfo.getRecordsAttribute("totalnum");
                    if (tmpString != null && tmpString.length() > 0) {
                        totalSong = Integer.valueOf(tmpString);
                    }
                }

                // Sets the no-song text without the retry button. It is seen only if the table is
                // empty.
                resetNoticeView(getNoticeString(), false);

                // For example, 30 held rows exceed 15, so binding starts cover loads again.
                if (m_datas.size() > REQUEST_SONG_NUM) {
                    m_bNeedToLoadImageWhenGetCell = true;
                }

                m_tableView.reloadData();
                m_tableView.footerNotifyLoadFinish();

                // More pages are allowed only when the server total exceeds the rows held and this
                // reply was a full page. For example, with a total of 40, a second page bringing
                // 30 rows enables the footer, and a third page of 10 disables it.
                if (totalSong > getDataCount() && tmpList.size() >= REQUEST_SONG_NUM) {
                    m_tableView.setFooterLoadEnabled(true);
                } else {
                    m_tableView.setFooterLoadEnabled(false);
                }
            }
        }
    };

    //页面label

    private int getDataCount() {
        // Null-safe row count, used for the table size and the next startpos.
        int count = 0;
        if (m_datas == null) {
            count = 0;
        } else {
            count = m_datas.size();
        }
        return count;
    }

    private String getNoticeString() {
        String tmpString = null;

        // Text shown when the song list loaded but is empty.
        tmpString = m_context.get().getResources().getString(R.string.em_result_none_song);

        return tmpString;
    }

    private View getNoticeView(String str) {
        // Builds the notice layout on first use. A null or empty str keeps the current text.
        if (m_noticeLayout == null) {
            initNoticeView();
        }
        if (str != null && str.length() > 0) {
            m_noticeTxtView.setText(str);
        }
        return m_noticeLayout;
    }

    private void resetNoticeView(String label, boolean bShowBtnEnable) {
        // Unlike getNoticeView, this always replaces the text and shows or hides the retry button.
        if (m_noticeLayout == null) {
            initNoticeView();
        }
        m_noticeTxtView.setText(label);
        if (bShowBtnEnable) {
            m_noticeBtnView.setVisibility(View.VISIBLE);
        } else {
            m_noticeBtnView.setVisibility(View.GONE);
        }
    }

    private void initNoticeView() {
        // Inflates the notice layout. Its button retries: it re-enables the loading hint,
        // re-requests categories if they never loaded, and requests songs from the current row
        // count. The button starts hidden.
        m_noticeLayout = (LinearLayout) View.inflate(m_context.get(), R.layout.page_noticeview_layout, null);
        m_noticeTxtView = (TextView) m_noticeLayout.findViewById(R.id.notice_label);
        m_noticeBtnView = (ImageView) m_noticeLayout.findViewById(R.id.notice_image);
        m_noticeBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_showWaitDialogEnable = true;
                if (m_isNeedToRefreshTypeList) {
                    getTypeList();
                }
                getResultList();
            }
        });
        m_noticeBtnView.setVisibility(View.GONE);
    }

    private String getSongAlbumUrl(int index) {
        String albumUrl = null;

        // Returns null for an index outside m_datas or for a row without a song id.
        if (index < 0 || index >= m_datas.size()) {
            EvLog.w(TAG, "index invalid!!!");
        } else {
            albumUrl = m_datas.get(index).get("albumurl");
            // Without an albumurl, the cover URL is built from the song id through EvUrlManager.
            if (albumUrl == null || albumUrl.length() == 0) {
                String songId = getSongID(index);
                if (songId == null) {
                    EvLog.w(TAG, "songid is null!!!");
                } else {
                    albumUrl = EvUrlManager.getRequestUrlWithDefaultHead("picsound", "s", songId);
                }
            }
        }

        return albumUrl;
    }

    /**
     * These three helpers do nothing once onDestory has nulled m_loadViewMap. That makes late
     * image callbacks harmless.
     */
    private void addLoadViewMap(String url, View view) {
        if (m_loadViewMap != null) {
            m_loadViewMap.put(url, view);
        }
    }

    private View getLoadViewMapView(String url) {
        View view = null;
        if (m_loadViewMap != null) {
            view = m_loadViewMap.get(url);
        }
        return view;
    }

    private void removeLoadViewMap(String url) {
        if (m_loadViewMap != null && m_loadViewMap.containsKey(url)) {
            m_loadViewMap.remove(url);
        }
    }

    /**
     * Binds one cover to a cell's image view. The view is tagged with its URL. If it was tagged
     * with a different URL, that load is cancelled and its map entry dropped. A valid cached
     * bitmap is set at once, and otherwise an async load is started through EvImageLoader.
     */
    protected void setUrlImage(String urlString, int cellIndex, View imageView) {
        if (!EvStringUtil.isEmpty(urlString)) {
            String tmpUrl = null;
            if (imageView.getTag() != null && imageView.getTag() instanceof String) {
                tmpUrl = (String) imageView.getTag();
            }
            // A reused cell moving to a new row cancels its old row's cover load, so that result
            // cannot be painted here.
            if (tmpUrl != null && !tmpUrl.equals(urlString)) {
                EvImageLoader.getInstance().CancelImageLoad(tmpUrl);
                removeLoadViewMap(tmpUrl);
            }

            addLoadViewMap(urlString, imageView);

            // The tag records the URL this view currently expects. Callbacks compare against it.
            imageView.setTag(urlString);
            if (m_imageCacheManager.isExistInCache(urlString)) {
                Bitmap bitmap = m_imageCacheManager.getBitmapFromCache(urlString);
                // A cached bitmap may have been recycled. In that case the stale entry is removed
                // and the image is loaded again.
                if (bitmap != null && !bitmap.isRecycled()) {
                    m_imageCacheManager.addPicUrl(urlString, false);
                    EvLog.i(TAG, "get bitmap from cache:" + urlString);
                    ((ImageView) imageView).setImageBitmap(bitmap);
                } else {
                    m_imageCacheManager.removeBitmap(urlString);
                    ImageLoadParam load = new ImageLoadParam();
                    // The row index rides along as exObject. The callbacks here look the view up
                    // by URL instead.
                    load.exObject = cellIndex;
                    load.url = urlString;
                    load.resId = R.drawable.default_song_cover;
                    load.mRoundEnable = true;
                    load.mUsingCacheEnable = true;
                    load.mResizeEnable = false;
                    load.mUsingSoftRef = true;
                    // On failure the mapped view gets the fallback resource. On success the bitmap
                    // is set only if the view's tag still equals the result URL.
                    load.listener = new IOnImageLoadListener() {

                        @Override
                        public void onLoad(ImageLoadResult result) {
                            if (result != null) {
                                if (result.status != ImageLoadStatus.ImageLoadStatus_Success) {
                                    View refView = getLoadViewMapView(result.url);
                                    if (refView != null) {
                                        ((ImageView) refView).setImageResource(result.defaultResId);
                                    }
                                } else {
                                    View refView = getLoadViewMapView(result.url);
                                    if (refView != null) {
                                        String savedTag = (String) refView.getTag();
                                        String curTag = result.url;
                                        // The view was rebound to another cover after this load
                                        // started, so the result is dropped.
                                        if (!curTag.equals(savedTag)) {
                                            EvLog.i(TAG, "saved=" + savedTag + ",cur=" + curTag);
                                            return;
                                        }
                                        // 给ImageView赋值
                                        ((ImageView) refView).setImageBitmap(result.bitmap);
                                    }
                                }
                            }
                        }
                    };

                    // The URL is registered with the cache manager before the load is handed to
                    // EvImageLoader.
                    m_imageCacheManager.addPagePicUrl(urlString);
                    EvImageLoader.getInstance().DisplayImage(load);
                }
            } else {
                // Cache miss: same load setup and callback as the recycled-bitmap path above.
                ImageLoadParam load = new ImageLoadParam();
                load.exObject = cellIndex;
                load.url = urlString;
                load.resId = R.drawable.default_song_cover;
                load.mRoundEnable = true;
                load.mUsingCacheEnable = true;
                load.mResizeEnable = false;
                load.mUsingSoftRef = true;
                load.listener = new IOnImageLoadListener() {

                    @Override
                    public void onLoad(ImageLoadResult result) {
                        if (result != null) {
                            if (result.status != ImageLoadStatus.ImageLoadStatus_Success) {
                                View refView = getLoadViewMapView(result.url);
                                if (refView != null) {
                                    ((ImageView) refView).setImageResource(result.defaultResId);
                                }
                            } else {
                                View refView = getLoadViewMapView(result.url);
                                if (refView != null) {
                                    String savedTag = (String) refView.getTag();
                                    String curTag = result.url;
                                    if (!curTag.equals(savedTag)) {
                                        EvLog.i(TAG, "saved=" + savedTag + ",cur=" + curTag);
                                        return;
                                    }
                                    // 给ImageView赋值
                                    ((ImageView) refView).setImageBitmap(result.bitmap);
                                }
                            }
                        }
                    }

                };

                m_imageCacheManager.addPagePicUrl(urlString);
                EvImageLoader.getInstance().DisplayImage(load);
            }
        }
    }

    private String getSongID(int index) {
        String songID = null;
        // Only the upper bound is checked. An index at or past the end logs and returns null.
        if (index >= m_datas.size()) {
            EvLog.w(TAG, "index invalid !!!");
        } else {
            songID = m_datas.get(index).get("songid");
            // Rows may carry the id under "songid" or "id", so both keys are tried in that order.
            if (songID == null) {
                songID = m_datas.get(index).get("id");
            }
        }
        return songID;
    }

    /**
     * Song name, from "songname" or else "s". It is null past the end of the list.
     */
    private String getSongName(int index) {
        String songName = null;
        if (index >= m_datas.size()) {
            EvLog.w(TAG, "index invalid !!!");
        } else {
            songName = m_datas.get(index).get("songname");
            if (songName == null) {
                songName = m_datas.get(index).get("s");
            }
        }
        return songName;
    }

    /**
     * Singer name, from "songstername" or else "g".
     */
    private String getSingerName(int index) {
        String singerName = null;
        if (index >= m_datas.size()) {
            EvLog.w(TAG, "index invalid !!!");
        } else {
            singerName = m_datas.get(index).get("songstername");
            if (singerName == null) {
                singerName = m_datas.get(index).get("g");
            }
        }
        return singerName;
    }

    /**
     * Best score, from "maxscore" or else "score". getScore formats it.
     */
    private String getMaxScoreString(int index) {
        String maxScore = null;
        if (index >= m_datas.size()) {
            EvLog.w(TAG, "index invalid !!!");
        } else {
            maxScore = m_datas.get(index).get("maxscore");
            if (maxScore == null) {
                maxScore = m_datas.get(index).get("score");
            }
        }
        return maxScore;
    }

    /**
     * Play count, from "playnum" or else "play", shown unformatted.
     */
    private String getPlayNum(int index) {
        String play = null;
        if (index >= m_datas.size()) {
            EvLog.w(TAG, "index invalid !!!");
        } else {
            play = m_datas.get(index).get("playnum");
            if (play == null) {
                play = m_datas.get(index).get("play");
            }
        }
        return play;
    }

    /**
     * Raw size string, from "filesize" or else "size". getFileSize converts it.
     */
    private String getFileSizeString(int index) {
        String size = null;
        if (index >= m_datas.size()) {
            EvLog.w(TAG, "index invalid !!!");
        } else {
            size = m_datas.get(index).get("filesize");
            if (size == null) {
                size = m_datas.get(index).get("size");
            }
        }
        return size;
    }

    private String getFileSize(String size) {
        String retString = "0";
        int len = 0;

        // Strings of five characters or fewer, or null, give "0". A trailing "M" is dropped first.
        if (size != null && size.length() > 5) {
            len = size.length();
            if (size.substring(len - 1).equals("M")) {
                len--;
            }
            retString = size.substring(0, len);
            // Dropping the last four digits and dividing by 100 scales by a million. For example,
            // "1234567" becomes "123", then 1.23, and getScore turns it into "1.2".
            retString = retString.substring(0, len - 4);
            float tmp = Float.valueOf(retString) / 100.0f;
            retString = String.valueOf(tmp);
            retString = getScore(retString);
        }

        return retString;
    }

    /**
     * Keeps one decimal, adding 0.1 when the second decimal is above '5'. For example, "87.56"
     * becomes 87.66 and then "87.6", "90.27" becomes "90.2", and "87.55" stays "87.5". Text
     * without a '.' after its first character, such as "90", is returned unchanged. Null or empty
     * is returned as is.
     */
    private String getScore(String text) {
        String retString = text;
        int len = 0, pos = 0;

        if (text != null && text.length() > 0) {
            if (text.indexOf('.') > 0) {
                len = text.length();
                char[] str = text.toCharArray();
                float tmp = Float.valueOf(text);
                pos = text.indexOf('.');
                if ((len - pos) > 2) {
                    // Only the second decimal digit is checked, and a digit of exactly '5' does
                    // not add 0.1.
                    if (str[pos + 2] > '5') {
                        tmp += 0.1;
                    }
                }

                // The float is printed again, so its decimal point is searched anew before cutting
                // to one decimal.
                retString = String.valueOf(tmp);

                str = retString.toCharArray();
                len = retString.length();
                pos = retString.indexOf('.');
                if (pos > 0) {
                    if ((len - pos) > 2) {
                        retString = retString.substring(0, pos + 2);
                    }
                }
            }
        }

        return retString;
    }

    /**
     * Rebuilds the pager from the category records in pages of PAGE_ITEM_NUM tiles. Each tile gets
     * its id, picture URL and name, and each picture URL is recorded for cleanup. A null or empty
     * list returns early and leaves the current pages.
     */
    private void updateTypeList(List<Map<String, String>> list) {
        if (list == null || list.size() <= 0) {
            EvLog.e(TAG, "list is null or empty");
            return;
        }

        if (m_pager == null) {
            EvLog.e(TAG, "mPager is null");
            return;
        }

        int nSize = list.size();
        // Rounds up, so a partial last page still gets a view. For example, 4 records give (4 + 2)
        // / 3 = 2 pages.
        int nPages = (nSize + PAGE_ITEM_NUM - 1) / PAGE_ITEM_NUM;

        views = new View[nPages];

        for (int i = 0; i < nPages; i++) {
            RecommendAlbumPageView view = new RecommendAlbumPageView(m_context.get());
            for (int j = 0; j < PAGE_ITEM_NUM; j++) {
                int nPos = i * PAGE_ITEM_NUM + j;
                // Stops at the last record. Tiles after it on the final page are not filled.
                if (nPos >= nSize) {
                    break;
                } else {
                    Map<String, String> record = list.get(nPos);
                    view.getAlbumView(j).setItemID(record.get("soundaccuracytypeid"));
                    String itemUrl = record.get("typepicturefile");
                    String itemName = record.get("soundaccuracytypename");
                    view.getAlbumView(j).setItem(itemUrl, itemName);

                    // Picture URLs are kept once each in m_loadUrls, so onDestory can cancel and
                    // recycle them.
                    if (itemUrl != null && itemUrl.length() > 0) {
                        if (!m_loadUrls.contains(itemUrl)) {
                            m_loadUrls.add(itemUrl);
                        }
                    }

                    view.getAlbumView(j).setVisibility(View.VISIBLE);
                    view.setOnItemClickListener(mItemClickListener);
                }
            }
            views[i] = view;
        }

        // With POSITION_NONE, this rebuilds every page from the new array. The indicator is then
        // laid out again for the new page count.
        m_pager.getAdapter().notifyDataSetChanged();
        indicator.requestLayout();
    }

}
