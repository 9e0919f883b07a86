/*
 * Shows a singer list filtered by a type from the page parameter and an optional search key,
 * grouped into sections by the first letter of each singer's singerNameJP. A query is started
 * through SingerOperation, and its result replaces m_sortedSrcList. reloadPageData then rebuilds
 * three shared structures from that list: the per-letter counts, the section start offsets and the
 * letter index. The table data source, the selection listener and the side letter index all read
 * those structures to map a section and row to a list position. A floating letter popup lives in
 * its own window, and a Handler shows and hides it while the index is touched. Icons load only
 * while the table is not scrolling.
 */
package com.cynonex.MobileKTV.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvSearchView;
import com.cynonex.CommonUI.view.EvSearchView.inputDataListener;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewCellStatus;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewDataSource;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewType;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.IndexPath;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnDeselectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnScrollStateChangedListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnSelectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver.OnFinishListener;
import com.cynonex.EvFramework.util.EvOperation.EvOperationParam;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult.EvOperationResultType;
import com.cynonex.EvFramework.util.EvPageBase.EvPageParamBase;
import com.cynonex.EvFramework.util.EvPageBase.PauseReason;
import com.cynonex.EvFramework.util.EvPageBase.ResumeReason;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.view.RightCharacterListView;
import com.cynonex.common.DB.AppData.RequestSingerParam;
import com.cynonex.common.DB.AppData.SingerInfo;
import com.cynonex.common.net.download.EvImageLoader;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOperation;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOperationObserver;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOperationParam;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOperationResult;
import com.cynonex.common.utils.ViewImageLoadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***********************************************************************
@class   SingerListPage
@brief   歌星列表页面
************************************************************************/
public class SingerListPage extends AppPage {

    /**
     * Avatar drawn in every cell before its real icon arrives; it is also the fallback image
     * handed to EvImageLoader.
     */
    private final int DEFAULT_ICON_ID = R.drawable.user_avatar;
    /**
     * Height in dp; initPageViews multiplies it by the screen density to get pixels.
     */
    private static final int SEARCHVIEW_HEIGHT = 40;
    private static final int RIGHTCHARVIEW_WIDTH = 22;
    private static final int RIGHTCHARVIEW_BG_COLOR = Color.TRANSPARENT;
    private static String TAG = SingerListPage.class.getSimpleName();
    private static final String SHARP_STRING = "#";
    /**
     * Page arguments: the header title, the singer type sent with each query, and whether the
     * bottom view is shown here and on the song page opened from a row.
     */
    public static class SingerPageParam extends AppPage.AppPageParam{
        public String title = "歌星";
        public String singerType = "-1";
        public boolean withBottom = true;

        public SingerPageParam(int tabIdx){
            super(tabIdx);
        }

        public SingerPageParam(int tabIdx,String title,String type,boolean withBottom){
            super(tabIdx);
            this.title = title;
            this.singerType =type;
            this.withBottom = withBottom;
        }
    }

    @Override
    protected String getTitleText() {
        // Casts without checking, so the page must be created with a SingerPageParam.
        return ((SingerPageParam)m_param).title;
    }

    @Override
    protected void onCreate(EvPageParamBase param) {
        super.onCreate(param);
        // A null or empty type in the parameter falls back to "5", so every request carries a
        // type.
        m_param=param;
        m_type="5";
        m_context = getContext();
        // Only m_type is guarded by instanceof; the casts in getTitleText, onResume, onSelectCell
        // and at the end of this method are unconditional.
        if(m_param instanceof SingerPageParam){
            m_type = ((SingerPageParam)m_param).singerType;
            if(null==m_type || m_type.length()<=0){
                m_type = "5";
            }
        }
        // Views are built before listeners are attached, and the Handler and both popup runnables
        // exist before any letter touch can post them.
        initPageViews();
        setViewListeners();
        m_handler = new Handler();
        m_showOverLayThread = new AppearThread();
        m_hideOverLayThread = new DisappearThread();
        // The first load runs with no search key, so it fetches the whole list for this type.
        reloadDataSrc(null,true);
        setBottomViewVisible(((SingerPageParam)m_param).withBottom);
    }

    @Override
    protected void onResume(ResumeReason reason) {
        super.onResume(reason);
        // Re-enables icon loading in cellForRow, hides the popup in case it stayed visible across
        // the pause, and redraws the table.
        m_bNeedToLoadImageWhenGetCell = true;
        m_OverLayView.setVisibility(View.GONE);
        m_tableView.reloadData();
        setBottomViewVisible(((SingerPageParam)m_param).withBottom);
        // Set in onPause only when a query was cancelled mid-flight; the query is repeated with
        // the search key it was started with.
        if (m_bReloadOnResume) {
            m_bReloadOnResume = false;
            reloadDataSrc(m_pendingSearchKey, false);
        }
    }

    @Override
    protected void onPause(PauseReason reason) {
        // Pending singer queries are cancelled on pause, so a result does not arrive while the
        // page is hidden. A cancelled query is started again in onResume.
        hideHintView();
        // onFinish clears m_bQueryPending, so a query that already completed is not sent again on
        // resume.
        m_bReloadOnResume = m_bQueryPending;
        cancelAllOperation();
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        // Detaching the data source first stops the table from calling back into this page while
        // it is torn down.
        m_tableView.setDataSource(null);		
        // The popup was added straight to the WindowManager, so it has to be removed by hand; the
        // flag makes sure it is removed once.
        if (m_bAddOverLay) {
        	m_bAddOverLay = false;
	        final WindowManager winMgr = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
	        winMgr.removeView(m_OverLayView);
        }
        cancelAllOperation();
        super.onDestroy();
        
    }

    /**
     * Always returns false, so every extra log line guarded by it is skipped.
     */
    private boolean checkLogOut() {
        return false;
    }

    /* 显示（屏幕内容上拉框和ActivityIndicatorView繁忙指示） */
    private void showHintView(String hint) {
        // Does nothing when the page is not resumed; hideHintView has no such check and always
        // runs.
        if (isResume()) {
            // Removing the empty view keeps the "no data" notice from showing while the load is
            // still running.
            m_tableView.setEmptyView(null);
            // 不允许页面交互
            m_tableView.setAllowUserInteraction(false);
            // 显示繁忙提示
            showProcessingHintView(hint);
        }
    }

    /* 隐藏上拉框和繁忙指示 */
    private void hideHintView() {
        // 允许页面交互
        m_tableView.setAllowUserInteraction(true);
        // The notice is installed again here, so it appears only after a load has finished with an
        // empty list.
        m_tableView.setEmptyView(getNoticeView("没有此类歌星数据哦！"));
        hideProcessingHintView();
    }

    private void initPageViews() {        
        // The table sits below the search bar and is left-aligned with it, and the letter index is
        // pinned to the right edge above the table.
        m_layout = (RelativeLayout) EvResourceManager.inflate(R.layout.singerlistpage_main);
        m_layout.setBackgroundColor(0xffededed);
        setContentView(m_layout);
        LinearLayout tmpLayout = (LinearLayout) m_layout.findViewById(R.id.searchview_layout);

        m_searchView = new EvSearchView(m_context, 2);
        // For example, at density 2.0 the search bar is 40 × 2 = 80 px tall.
        tmpLayout.addView(m_searchView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (SEARCHVIEW_HEIGHT * EvUIKit.getScreenDensity())));

        m_tableView = new EvTableView(m_context, EvTableViewType.Plain);
        RelativeLayout.LayoutParams tmpParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tmpParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.searchview_layout);
        tmpParams.addRule(RelativeLayout.BELOW, R.id.searchview_layout);
        m_layout.addView(m_tableView, tmpParams);

        m_rightCharListView = new RightCharacterListView(m_context);
        m_rightCharListView.setBackgroundColor(RIGHTCHARVIEW_BG_COLOR);
        // 22 dp wide, so 44 px at density 2.0; with a transparent background the rows show through
        // beneath it.
        RelativeLayout.LayoutParams tmpParams1 = new RelativeLayout.LayoutParams(
                (int) (RIGHTCHARVIEW_WIDTH * EvUIKit.getScreenDensity()),
                LayoutParams.WRAP_CONTENT);
        tmpParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Added after the table, so it is drawn over the table's right edge and receives touches
        // there first.
        m_layout.addView(m_rightCharListView, tmpParams1);
        initOverLay();
        m_topView.getRightButton().setVisibility(View.GONE);//隐藏右侧按钮
    }
    
    private boolean m_bAddOverLay = false;
    /**
     * Adds the popup to the window only once, as an application window that takes neither focus
     * nor touches, so input still reaches the page beneath it.
     */
    private void initOverLay() {
    	if (!m_bAddOverLay) {
            m_OverLayView = (TextView) EvResourceManager
                    .inflate(R.layout.singer_popup_char);

            m_OverLayView.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            WindowManager windowManager = (WindowManager) m_context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(m_OverLayView, lp);
            m_bAddOverLay = true;
    	}
    }

    private void setViewListeners() {
        m_searchView.setOnClickSearchBtnListener(new OnClickListener() {
            public void onClick(View v) {
                doSearch();
            }
        });

        // Input reported by the search view reloads the unfiltered list, with a null search key.
        m_searchView.setDataListener(new inputDataListener() {

            @Override
            public void onInputData() {
                reloadView();
            }

        });

        // Every listener reads the same shared list and maps, so each one stays consistent only
        // after reloadPageData has run.
        m_tableView.setDataSource(m_TableViewDataSource);        
        m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);
        m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
        m_tableView.setOnScrollStateChangedListener(m_onScrollStateChangedListener);
        m_rightCharListView
                .setOnTouchingLetterChangedListener(new LetterListViewListener());
    }

    /**
     * The letter index always holds "#" first; when no singer falls under "#", that entry is
     * hidden and each section number is shifted by one into the index.
     */
    private EvTableViewDataSource m_TableViewDataSource = new EvTableViewDataSource() {

        @Override
        public int numberOfSection(EvTableView tableView) {
            // Example: index [#, A, B] with no "#" singers gives 2 sections; with some "#" singers
            // it gives 3.
            int intSharpCount = getNumOfSharp();
            return (intSharpCount > 0) ? m_rightCharListViewDataSource.size()
                    : (m_rightCharListViewDataSource.size() - 1);
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            int intSize = 0;
            Integer intNum = null;
            int intSharpCount = getNumOfSharp();
            // A letter missing from the count map yields 0 rows rather than an error.
            if (intSharpCount > 0) {
                intNum = m_sectionSizeMap.get(m_rightCharListViewDataSource.get(section));
            } else {
                intNum = m_sectionSizeMap
                        .get(m_rightCharListViewDataSource.get(section + 1));
            }
            if (intNum != null) {
                intSize = intNum.intValue();
            }
            return intSize;
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            // The page's hash code is the reuse identifier, so only cells created by this page are
            // recycled here.
            EvTableViewCell tmpCell = tableView.dequeueReusableCellWithIdentifier(SingerListPage.this.hashCode());

            if (tmpCell == null) {
                tmpCell = new EvTableViewCell(getContext(), SingerListPage.this.hashCode());
                tmpCell.setExpandViewLeft(null);
                tmpCell.setExpandViewTop(null);
                tmpCell.setExpandViewRight(null);
                tmpCell.setExpandViewMargin(EvMargin.Zero);
                tmpCell.setIconViewReserveSpace(true);
                tmpCell.setHighlightable(false);                
                // The icon view is sized to the decoded default avatar's width, so loaded icons
                // share its footprint.
                Bitmap tmpBitmap = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.user_avatar);
                tmpCell.setIconSize(tmpBitmap.getWidth());//根据图片设置Icon ImageView大小
            }

            int index = getIndex(section, row);

            // 加载默认图片
            tmpCell.getIconView().setBackgroundResource(DEFAULT_ICON_ID);

            // 加载图片
            if (m_bNeedToLoadImageWhenGetCell) {
                // While the table is scrolling this flag is false, so only the default avatar is
                // shown; the real icons for visible cells are requested once scrolling stops.
                ViewImageLoadManager.getInstance().setViewWithSingerIcon(
                        m_sortedSrcList.get(index).singerId,
                        m_sortedSrcList.get(index).singerName,
                        getSetViewImageListener(tmpCell.getIconView()));
            }

            // 加载文字
            tmpCell.getCenterMainLabel().setText(m_sortedSrcList.get(index).singerName);

            // 添加箭头
            tmpCell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(
                    EvResourceManager.getDrawable(R.drawable.arrow_right_darkgray), null, null,
                    null);
            tmpCell.getAccessoryView().setVisibility(View.VISIBLE);
            tmpCell.getAccessoryView().setBackgroundColor(RIGHTCHARVIEW_BG_COLOR);
            return tmpCell;
        }

        @Override
        public View headerViewForSection(EvTableView tableView, int section) {

            TextView tmpHeader = null;
            // Any other section number returns a null header.
            if (section >= 0 && section < m_rightCharListViewDataSource.size()) {
                tmpHeader = new TextView(m_context);
                tmpHeader.setBackgroundResource(R.drawable.section_title_bg);
                tmpHeader.setTextColor(Color.BLACK);
                tmpHeader.setTextSize(20);
                // Uses the same "#" shift as numberOfRow, so each header shows the letter of its
                // section.
                int intSharpCount = getNumOfSharp();
                if (intSharpCount > 0) {
                    tmpHeader.setText(m_rightCharListViewDataSource.get(section));
                } else {
                    // 忽略#
                    tmpHeader.setText(m_rightCharListViewDataSource.get(section + 1));
                }
                // Padding is in raw pixels, not scaled by density.
                tmpHeader.setPadding(20, 0, 0, 0);
            }
            return tmpHeader;
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
            return null;
        }
    };

    private OnSelectCellListener m_TableViewSelectCellListener = new OnSelectCellListener() {

        @Override
        public void onSelectCell(EvTableView tableView, int section, int row,
                EvTableViewCellStatus cellStatus) {
            // Resolves the tapped row to a singer, closes the keyboard and opens SongListPage for
            // that singer, passing on the withBottom choice.
            int index = getIndex(section, row);
            String singerId = m_sortedSrcList.get(index).singerId;
            String singerName = m_sortedSrcList.get(index).singerName;
            m_searchView.hideSoftKeyBoard();
            getOwnerController().requestCreate(SongListPage.class,
                    SongListPage.EvRequestPageParam
                            .requestSongPageWithSinger(getTabIndex(), 
                                    singerId, singerName,((SingerPageParam)m_param).withBottom));
        }
    };

    private OnDeselectCellListener m_TableViewDeSelectCellListener = new OnDeselectCellListener() {

        @Override
        public void onDeselectCell(EvTableView tableView, int section, int row,
                EvTableViewCellStatus cellStatus) {
            
        }

    };

    /**
     * Links the side letter index to the table, and shows or hides the floating letter popup.
     */
    public class LetterListViewListener implements
            RightCharacterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            m_selectedChar = s;
            // Removing before posting keeps a single pending show; the zero delay still runs it
            // through the Handler queue, not inline.
            m_handler.removeCallbacks(m_showOverLayThread);
            m_handler.postDelayed(m_showOverLayThread, 0);

            // Position in the index list; a letter that is not present gives -1, and then nothing
            // scrolls.
            int position = m_rightCharListViewDataSource.indexOf(s);

            if (position >= 0) {
                // With "#" hidden, index position p is table section p - 1; touching "#" itself
                // clamps to section 0.
                if (getNumOfSharp() <= 0) {
                    if ((position - 1) >= 0) {
                        position = position - 1;
                    } else {
                        position = 0;
                    }
                }
                m_bNeedToLoadImageWhenGetCell = true;
                // The jump sets the icon flag so the cells built at the new position request their
                // images.
                m_tableView.scrollItemToPosition(position, -2, 0);
            }
        }

        @Override
        public void onTouchEventChanged(MotionEvent event) {
            // A null event, a finger lift or an outside touch schedules the hide 500 ms later; any
            // earlier pending hide is dropped first.
            if (event == null) {
                m_handler.removeCallbacks(m_hideOverLayThread);
                m_handler.postDelayed(m_hideOverLayThread, 500);
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE: {
                        m_handler.removeCallbacks(m_hideOverLayThread);
                        m_handler.postDelayed(m_hideOverLayThread, 500);
                    }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A Runnable posted to m_handler, so it runs on the thread whose looper that Handler was
     * created on in onCreate; it shows the last touched letter.
     */
    private class AppearThread implements Runnable {
        public void run() {
            m_OverLayView.setText(m_selectedChar);
            m_OverLayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the popup with INVISIBLE, leaving its window attached.
     */
    private class DisappearThread implements Runnable {
        public void run() {
            m_OverLayView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Marks a query as pending and records its key so onPause/onResume can repeat it, then starts
     * the singer operation asynchronously.
     */
    private void getSortedSingerList(String searchKey,boolean isFirtstTime) {
        m_bQueryPending = true;
        m_pendingSearchKey = searchKey;
        RequestSingerParam requestSingerParam = new RequestSingerParam();
        requestSingerParam.typeId = m_type;
        requestSingerParam.searchKey = searchKey;
        SingerOperationParam param = new SingerOperationParam(requestSingerParam);
        SingerOperationObserver observer = new SingerOperationObserver();
        // Runs when the operation finishes: success with a list replaces the data, while success
        // with no list or any failure leaves it empty.
        observer.onFinishListener = new OnFinishListener() {

            @Override
            public void onFinish(EvOperationParam param, EvOperationResult result, Object extraData) {
                m_bQueryPending = false;
                // A null result counts as a failure.
                if (null != result
                        && result.resultType == EvOperationResultType.Success) {
                    SingerOperationResult res = (SingerOperationResult)result;
                    if(res.mSingerInfoList != null){
                        m_sortedSrcList = res.mSingerInfoList;
                    }else{
                        m_sortedSrcList.clear();
                    }
                } else {
                    EvLog.w(TAG, "get singer list fail!!!");
                    m_sortedSrcList.clear();
                }
                //同步RightCharView数据源
                reloadPageData();

                if (checkLogOut()) {
                    EvLog.w(TAG, "SIZE=" + m_sortedSrcList.size());
                }
                //隐藏繁忙提示
                hideHintView();
                //刷新TableView
                m_bNeedToLoadImageWhenGetCell = true;
                // reloadPageData already ran above, so the table reads rebuilt sections and
                // offsets; reloading before it would index the new list with the old offsets.
                m_tableView.reloadData();
            }
        };

        // The page is passed to stop in cancelAllOperation, while this start call passes only the
        // parameter and observer.
        SingerOperation.getInstance().start(param, observer);
    }

    /**
     * Rebuilds the letter counts, the index list and the section start offsets. The offsets are
     * only right when singers with the same first letter sit next to each other in
     * m_sortedSrcList.
     */
    private void reloadPageData() {
        ArrayList<String> tmpList = new ArrayList<String>();
        String[] strArray = new String[0];
        // 清空原有数据
        m_sectionSizeMap.clear();
        m_rightCharListViewDataSource.clear();
        // "#" always has an entry, so getNumOfSharp returns 0 instead of failing when no name
        // falls under it.
        m_sectionSizeMap.put(SHARP_STRING, 0);// 初始化#
        // 统计各个字符出现次数和RightCharListView数据源
        for (int i = 0; i < m_sortedSrcList.size(); i++) {
            // Sections are keyed on singerNameJP, not on the displayed singerName.
            String str = m_sortedSrcList.get(i).singerNameJP;

            String strFirstChar = getFirstChar(str);
            // 如果不存在则加入list
            if (!tmpList.contains(strFirstChar)) {
                // tmpList keeps letters in order of first appearance, which becomes the order of
                // the sections.
                tmpList.add(strFirstChar);
                m_sectionSizeMap.put(strFirstChar, 1);
            } else {
                int num = m_sectionSizeMap.get(strFirstChar);
                num++;
                m_sectionSizeMap.put(strFirstChar, num);
            }
        }

        // 生成section偏移相关map
        m_startIndexList.clear();
        // Start offset for the "#" section, or an unused leading slot when "#" is hidden, which is
        // why lookups then use section + 1.
        m_startIndexList.add(0);

        int intSharpIndex = 0;

        // SHARP放在第一
        m_rightCharListViewDataSource.add(m_rightCharListViewDataSource.size(), SHARP_STRING);
        // 如果还存在SHARP
        if (tmpList.contains(SHARP_STRING)) {
            if (checkLogOut()) {
                EvLog.w(TAG, "WITH SHARP STRING");
            }
            // The loop then skips tmpList's first entry, so "#" is not added to the index a second
            // time.
            intSharpIndex++;
        }

        for (int i = intSharpIndex; i < tmpList.size(); i++) {
            m_rightCharListViewDataSource.add(m_rightCharListViewDataSource.size(), tmpList.get(i));

            // Each new start is the previous start plus the previous letter's count. Example with
            // first letters #,#,A,A,A,B: counts {#:2, A:3, B:1} give offsets [0, 2, 5].
            if ((0 != i) && (!(tmpList.get(i - 1)).equals(SHARP_STRING))) {
                int startIndex = m_startIndexList.get(m_startIndexList.size() - 1);
                m_startIndexList.add(startIndex + m_sectionSizeMap.get(tmpList.get(i - 1)));
            } else {
                // Taken for the first letter after "#" or at position 0; with no "#" singers its
                // count is 0. Example with A,A,B: offsets [0, 0, 2].
                m_startIndexList.add(m_sectionSizeMap.get(SHARP_STRING));
            }
        }

        // 转化为String[]
        String[] myVersionsArray = m_rightCharListViewDataSource.toArray(strArray);
        EvLog.w(TAG, "size=" + myVersionsArray.length);
        // The side index is redrawn from the same list the table uses for its sections.
        m_rightCharListView.setDataSrc(myVersionsArray);

    }

    private void reloadDataSrc(String searchKey,boolean isFirtstTime) {
        // Every reload shows the busy hint and locks the table until onFinish calls hideHintView.
        showHintView("加载中...");
        getSortedSingerList(searchKey,isFirtstTime);
    }

    private void doSearch() {
        // Searches within the current singer type using the text in the search view.
        reloadDataSrc(m_searchView.getSearchText(),false);
    }

    private void reloadView() {
        reloadDataSrc(null,false);
    }

    private String getFirstChar(String str) {
        // Needs a non-empty string, since charAt(0) throws on an empty one. Lowercase ASCII is
        // shifted by 32 to uppercase, so 'b' (98) becomes 'B' (66); anything outside A–Z, digits
        // included, maps to "#".
        char ch = str.charAt(0);
        if (ch >= 'a' && ch <= 'z') { 
            ch = (char) (ch - 32);
        }
        if (ch >= 'A' && ch <= 'Z') {
            return String.valueOf(ch);
        } else {
            return SHARP_STRING;
        }
    }

    private View getNoticeView(String str) {
        // Builds a layout with the given text centred in black, used as the table's empty view.
        RelativeLayout m_NoticeLayout = new RelativeLayout(m_context);
        TextView m_Label = new TextView(m_context);
        RelativeLayout.LayoutParams tmpParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tmpParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_Label.setText(str);
        m_Label.setTextColor(Color.BLACK);
        m_NoticeLayout.addView(m_Label, tmpParams);
        return m_NoticeLayout;
    }

    private OnScrollStateChangedListener m_onScrollStateChangedListener = new OnScrollStateChangedListener() {

        @Override
        public void onScrollStateChanged(EvTableView tableView, int scrollState) {
            // Any scroll-state change stops per-cell loading; state 0 then loads the icons for the
            // cells currently visible.
            m_bNeedToLoadImageWhenGetCell = false;
            // 0表示滚动停止
            if (scrollState == 0) {
                // 在这里加载图片
                getIconImageResource(tableView);
            }
        }

    };

    private void getIconImageResource(EvTableView tableView) {
        // Loads icons only for visible positions whose cells exist right now, each through the
        // same section-to-index mapping as cellForRow.
        List<IndexPath> list = tableView.getVisibleItem();
        for (int i = 0; i < list.size(); ++i) {
            IndexPath index = list.get(i);
            int section = index.section;
            int row = index.row;
            int listIndex = getIndex(section, row);
            EvTableViewCell cell = tableView.getCell(section, row);
            if (cell != null) {
                ViewImageLoadManager.getInstance().setViewWithSingerIcon(
                        m_sortedSrcList.get(listIndex).singerId,
                        m_sortedSrcList.get(listIndex).singerName,
                        getSetViewImageListener(cell.getIconView()));
            }
        }
    }

    /**
     * Converts a section and row into a position in m_sortedSrcList: the section's start offset
     * plus the row.
     */
    private int getIndex(int section, int row) {
        int index = row;
        // Both collections are created with the page and never set to null here, so this branch is
        // the one taken.
        if (null != m_sectionSizeMap && null != m_rightCharListViewDataSource) {
            int intSharpCount = getNumOfSharp();
            if (intSharpCount > 0) {
                // Example with offsets [0, 2, 5] and "#" present: section 1, row 2 gives 2 + 2 =
                // 4. With "#" hidden, offsets [0, 0, 2] and section 1, row 1 give 2 + 1 = 3.
                index = m_startIndexList.get(section) + row;
            } else {
                index = m_startIndexList.get(section + 1) + row;
            }
        } else {
            if (checkLogOut()) {
                EvLog.w(TAG, "null ");
            }
        }
        return index;
    }

    private EvPageParamBase m_param = null;

    /**
     * Count of singers under each first letter, "#" included; rebuilt by reloadPageData.
     */
    private Map<String, Integer> m_sectionSizeMap = new HashMap<String, Integer>();// 记录各个字母量

    /**
     * Start position in m_sortedSrcList of each entry in the letter index, in the same order.
     */
    private List<Integer> m_startIndexList = new ArrayList<Integer>();

    /**
     * Singers in the order the operation returned them; every section and row lookup indexes into
     * this list.
     */
    private List<SingerInfo> m_sortedSrcList = new ArrayList<SingerInfo>();// 歌星数据源

    /**
     * Letters shown by the side index; "#" is always first, then letters in order of first
     * appearance.
     */
    private List<String> m_rightCharListViewDataSource = new ArrayList<String>();// 字符索引数据源

    private RelativeLayout m_layout = null;

    // 显示歌星首字母的浮动提示View（非TableView内容部分），跟随字母变化
    private TextView m_OverLayView;

    private Context m_context = null;

    private EvSearchView m_searchView = null;

    private EvTableView m_tableView = null;

    private RightCharacterListView m_rightCharListView = null;

    /**
     * Created in onCreate and used only to post the popup show and hide runnables.
     */
    private Handler m_handler = null;

    /**
     * Letter written into the popup when AppearThread runs.
     */
    private String m_selectedChar = null;

    private AppearThread m_showOverLayThread = null;

    private DisappearThread m_hideOverLayThread = null;

    /**
     * Number of singers whose name falls under "#"; zero means the "#" section is hidden and
     * section numbers are shifted by one.
     */
    private int getNumOfSharp() {
        Integer numObj = m_sectionSizeMap.get(SHARP_STRING);
        int numOfSharp = 0;
        if (numObj != null) {
            numOfSharp = numObj.intValue();
        }
        return numOfSharp;
    }

    /**
     * Builds the callback that puts a singer icon onto a cell's icon view, from either a URL or a
     * local file.
     */
    private ViewImageLoadManager.ISetViewImageListener getSetViewImageListener(final View view) {
        ViewImageLoadManager.ISetViewImageListener l = null;
        l = new ViewImageLoadManager.ISetViewImageListener() {
            public void setUrlImage(String path) {
                // The view travels as the loader's extra parameter, and the default icon id is
                // given to the loader along with it.
                EvImageLoader.getInstance().DisplayImage(path, new EvImageLoader.IImageLoaderEvent() {
                    public void onData(int resId, Object exparam) {
                    }

                    // Casts the extra parameter to Button, so the icon view passed in must be a
                    // Button.
                    public void onData(Bitmap data, Object exparam) {
                        ((Button) exparam).setBackgroundDrawable(new BitmapDrawable(data));
                    }
                }, DEFAULT_ICON_ID, view);
            }

            // A null path is ignored, leaving the default avatar in place.
            public void setLocalFile(String path) {
                if (null != path) {
                    Bitmap bm = BitmapFactory.decodeFile(path);
                    ((Button) view).setBackgroundDrawable(new BitmapDrawable(bm));
                }
            }
        };
        return l;
    }

    private void cancelAllOperation() {
        // Called from onPause and onDestroy so that no result is delivered to a hidden or
        // destroyed page.
        SingerOperation.getInstance().stop(this);
    }
    
    private String m_type = null;
    // 获取Cell时先判断是否需要加载图片
    private boolean m_bNeedToLoadImageWhenGetCell = true;   
    /**
     * True from the start of a query until its onFinish runs.
     */
    private boolean m_bQueryPending = false;
    /**
     * Copied from m_bQueryPending in onPause and consumed once in onResume.
     */
    private boolean m_bReloadOnResume = false;
    /**
     * Key of the most recent query, reused when a cancelled query is repeated in onResume.
     */
    private String m_pendingSearchKey = null;
}
