/*
 * Shows a page listing singers of one type, fetched through SingerOperation, with a search box on
 * top and a letter index strip on the right edge. When a fetch finishes, reloadPageData groups the
 * returned list by the first letter of each singer's singerNameJP. It fills three shared
 * structures: per-letter counts, the index strip's entries and the start offset of each letter.
 * The table callbacks, the letter listener and getIndex all read these structures to turn a
 * (section, row) pair or a touched letter into a position in m_sortedSrcList. Cell avatars are
 * loaded asynchronously and matched back to reused cells through the URL kept in each view's tag.
 */
package com.cynonex.MobileKTV.PickSong.Offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.CommonUI.view.EvSearchView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.PickSong.CustomTitleSubView;
import com.cynonex.MobileKTV.PickSong.PickSongUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.Selected.SelectedSongPage;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.RemoteControlAppPage;
import com.cynonex.MobileKTV.view.RightCharacterListView;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoadUtil;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Operation.SingerOperation.SingerOperation;
import com.cynonex.common.Operation.SingerOperation.SingerOperationObserver;
import com.cynonex.common.Operation.SingerOperation.SingerOperationParam;
import com.cynonex.common.Operation.SingerOperation.SingerOperationResult;
import com.cynonex.common.data.AppData;
import com.cynonex.common.data.SingerInfo;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvUrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 歌星列表
public class SingerListOfflinePage extends RemoteControlAppPage
{

    /**
     * Log tag used by every EvLog call in this page.
     */
    private static String TAG                     = SingerListOfflinePage.class.getSimpleName();
    private final int DEFAULT_ICON_ID = R.drawable.member_avatar_80;
    private EvPageBase.EvPageParamBase m_param    = null;
    private Context         m_context             = null;

    /**
     * URLs requested by setUrlImage, kept in request order with the most recent at the end;
     * onDestroy cancels and recycles them all.
     */
    private List<String>              mLoadUrls                       = null;
    /**
     * Maps an avatar URL to the view that should receive it, so the load callback can find its
     * target cell.
     */
    private Map<String, View>         mLoadViewMap                    = null;
    private List<Bitmap>              mCreatedBitmap                  = null;

    // right char list view
    private static final String                   SHARP_STRING      = "#";
    private static final int                      SEARCHVIEW_HEIGHT = 40;
    private static final int                      RIGHTCHARVIEW_BG_COLOR      = 0;
    private static final int                      RIGHTCHARVIEW_WIDTH         = 22;
    private RightCharacterListView                m_rightCharListView               = null;
    /**
     * Entries shown in the right index strip; after reloadPageData it always starts with "#", even
     * when no singer falls under "#".
     */
    private List<String>                   m_rightCharListViewDataSource = new ArrayList<String>();

    /**
     * Singer list from the last fetch, in server order; all section and row math assumes singers
     * sharing a first letter sit next to each other.
     */
    private ArrayList<SingerInfo> m_sortedSrcList = new ArrayList<SingerInfo>();
    /**
     * Number of singers per first letter; "#" is always present after reloadPageData, possibly
     * with a count of 0.
     */
    private Map<String, Integer>  m_sectionSizeMap         = new HashMap<String, Integer>();

    //0~x
    private List<Integer>         m_startIndexList         = new ArrayList<Integer>();

    // top view right bn
    private CustomTitleSubView m_customTopRightView              = null;

    private RelativeLayout        m_layout                    = null;

    private EvSearchView          m_searchView                = null;

    private Bitmap                mDefaultIconBitmap          = null;
    /**
     * Avatar size in pixels, computed lazily on the first cell creation.
     */
    private int                   m_iconSize                  = -1;

    private EvTableView           m_tableView                 = null;

    private Handler               m_handler                   = null;
    private String                m_selectedChar              = null;
    private AppearThread          m_showOverLayThread         = null;
    private DisappearThread       m_hideOverLayThread         = null;
    private TextView              m_OverLayView               = null;

    private String                m_type                      = null;
    /**
     * Gates avatar loading in cellForRow; onResume and the letter listener set it to true.
     */
    private boolean               m_bNeedToLoadImageWhenGetCell = true;

    private boolean               m_bAddOverLay               =false;

    /**
     * Page parameters: singer type id, page title and whether the bottom bar is shown.
     */
    public static class SingerPageParam extends AppPage.AppPageParam
    {
        /**
         * Passed on as the request type id unless null or empty; onCreate only falls back to "5"
         * in those cases, so "-1" is sent as-is.
         */
        public String singerType = "-1";
        public String title = "歌星";
        public boolean withBottom = true;

        public SingerPageParam(int tabIndex)
        {
            super(tabIndex);
        }

        public SingerPageParam(int tabIndex, String title, String singerType, boolean withBottom)
        {
            super(tabIndex);
            this.title = title;
            this.singerType = singerType;
            this.withBottom = withBottom;
        }
    }

    // tableview related
    private EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource()
    {
        // Counts one section per index entry, minus the leading "#" entry when no singer falls
        // under "#". An empty list leaves only "#" with count 0, so this returns 0.
        @Override
        public int numberOfSection (EvTableView tableView)
        {
            int section = 0;
            int numOfSharp = getNumOfSharp();
            if (numOfSharp > 0)
            {
                section = m_rightCharListViewDataSource.size();
            } else
            {
                section = m_rightCharListViewDataSource.size() - 1;
            }
            return section;
        }

        @Override
        public int numberOfRow (EvTableView tableView, int section)
        {
            // Looks up the count for the section's letter; without "#" singers, section k reads
            // index entry k+1, because entry 0 is the unused "#". A missing count gives 0 rows.
            Integer obj = null;
            int numOfSharp = getNumOfSharp();

            if (numOfSharp > 0)
            {
                obj = m_sectionSizeMap.get(m_rightCharListViewDataSource.get(section));
            } else
            {
                obj = m_sectionSizeMap.get(m_rightCharListViewDataSource.get(section + 1));
            }

            if (obj != null)
            {
                return obj.intValue();
            }
            return 0;
        }

        @Override
        public EvTableViewCell cellForRow (EvTableView tableView, int section, int row)
        {
            EvTableViewCell ret = null;

            // Cells are reused under this page's hashCode as identifier; the setup below runs only
            // for freshly created cells.
            ret = tableView.dequeueReusableCellWithIdentifier(SingerListOfflinePage.this.hashCode());

            if (null == ret)
            {
                ret = new EvTableViewCell(getContext(),SingerListOfflinePage.this.hashCode());
                ret.setExpandViewLeft(null);
                ret.setExpandViewTop(null);
                ret.setExpandViewRight(null);
                ret.setExpandViewMargin(EvMargin.Zero);


                ret.setIconViewReserveSpace(true);
                ret.setIconMaskWithRoundedRect(false);
                ret.setHighlightable(false);

                // 54 dp scaled by screen density, for example 54 × 2.0 = 108 pixels on a density-2
                // screen.
                if (0 >= m_iconSize)
                {
                    m_iconSize = (int) (54 * EvUIKit.getScreenDensity());
                }
                if (m_iconSize >= 0)
                    ret.setIconSize(m_iconSize);
                ret.getIconView().setClickable(false);
                ret.getAccessoryView().setClickable(false);
            }

            int index = getIndex(section, row);
            //use default icon as Placeholder
            View reuseView = ret.getCustomIconView();
            // The built-in icon view is hidden and replaced by an EvImageView, which is created
            // once per cell and reused afterwards.
            if (reuseView == null || !(reuseView instanceof EvImageView))
            {
                reuseView = new EvImageView (m_context);
                ((EvImageView) reuseView).setDefaultResId(R.drawable.member_avatar_80);
                ret.getIconView().setVisibility(View.GONE);
                reuseView.setClickable(false);
                ret.setCustomIconView(reuseView);
            }
            // The placeholder is reset on every bind, so a recycled cell does not keep showing the
            // previous singer's avatar while the new one loads.
            if (mDefaultIconBitmap != null)
            {
                ((EvImageView) reuseView).setImageBitmap(mDefaultIconBitmap);
            } else
            {
                ((EvImageView) reuseView).setImageResource(R.drawable.member_avatar_80);
            }
            if (m_bNeedToLoadImageWhenGetCell)
            {
                // A null URL (bad index, or missing name or id) leaves the placeholder in place.
                String url = getSingerIconUrl(index);
                if (url != null)
                {
                    setUrlImage(url, index, reuseView);
                }
            }

            // detail text view
            ret.getCenterMainLabel().setText(m_sortedSrcList.get(index).singerName);

            ret.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.arrow_right_darkgray), null, null, null);
            ret.getAccessoryView().setVisibility(View.VISIBLE);
            ret.getAccessoryView().setBackgroundColor(RIGHTCHARVIEW_BG_COLOR);
            return ret;
        }

        // Sections outside the index entries get no header; the text uses the same +1 shift as
        // numberOfRow when no "#" singers exist.
        @Override
        public View headerViewForSection (EvTableView tableView, int section)
        {
            View v = null;
            if (section >= 0 && section < m_rightCharListViewDataSource.size())
            {
                TextView tv = new TextView(m_context);
                tv.setBackgroundResource(R.drawable.section_title_bg);

                tv.setTextColor(Color.BLACK);
                tv.setTextSize(20);
                int numOfSharp = getNumOfSharp();
                if (numOfSharp > 0)
                {
                    tv.setText(m_rightCharListViewDataSource.get(section));
                } else
                {
                    tv.setText(m_rightCharListViewDataSource.get(section + 1));
                }
                tv.setPadding(20, 0, 0, 0);

                v = tv;
            }
            return v;
        }

        @Override
        public View footerViewForSection (EvTableView tableView, int section)
        {
            return null;
        }
    };

    private EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener()
    {

        @Override
        public void onSelectCell (EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus cellStatus)
        {
            // Maps the tapped cell to its singer and opens that singer's song list. The keyboard
            // is hidden first so it does not stay over the new page.
            int index = getIndex(section, row);
            String singerID = m_sortedSrcList.get(index).singerId;
            String title = m_sortedSrcList.get(index).singerName;

            m_searchView.hideSoftKeyBoard();

            getOwnerController().requestCreate(SongListPage.class,
                    SongListPage.EvRequestPageParam.requestSongPageWithSinger(getTabIndex(), singerID, title, ((SingerPageParam)m_param).withBottom));
        }
    };

    private EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener()
    {

        @Override
        public void onDeselectCell (EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus cellStatus)
        {
        }
    };

    /**
     * STB数据发生改变监听
     */
    protected IOnEventListener mIOnStbDataChangedListener = new IOnEventListener()
    {

        @Override
        public void onEvent (Object obj)
        {
            // Updates the top-right selected-song count from STB sync data, showing "0" when the
            // count is empty.
            if ((obj != null) && (obj instanceof StbSyncUtil.StbData))
            {
                StbSyncUtil.StbData data = (StbSyncUtil.StbData) obj;
                EvLog.i(TAG, data.selectedNum);
                if (!EvStringUtil.isEmpty(data.selectedNum))
                {
                    // selected song num
                    m_customTopRightView.getUpTextView().setText(data.selectedNum);
                } else
                {
                    m_customTopRightView.getUpTextView().setText("0");
                }
            }
        }
    };

    /**
     * Always returns true, so every log line it guards is written.
     */
    private boolean checkLogOut ()
    {
        return true;
    }

    @Override
    protected String getTitleText ()
    {
        return ((SingerPageParam) m_param).title;
    }

    @Override
    protected void onCreate (EvPageBase.EvPageParamBase param)
    {
        super.onCreate (param);

        m_param = param;
        // The default type is set before the parameter check, so a param that is not a
        // SingerPageParam still requests type "5".
        m_type = "5";

        m_context = getContext ();

        mLoadUrls = new ArrayList<String> ();
        mCreatedBitmap = new ArrayList<Bitmap> ();
        mLoadViewMap = new HashMap<String, View> ();

        if (m_param instanceof SingerPageParam)
        {
            m_type = ((SingerPageParam) m_param).singerType;

            if(null == m_type || m_type.length () <= 0) {
                m_type = "5";
            }
        }

        // Order matters: the default bitmap must exist before cells are built, views must exist
        // before listeners are attached, and the handler and overlay runnables must exist before
        // the first letter touch.
        initDefaultIconBitmap ();
        initPageViews ();
        setViewListeners ();

        m_handler = new Handler ();
        m_showOverLayThread = new AppearThread ();
        m_hideOverLayThread = new DisappearThread ();

        // Shows the loading hint and starts the first unfiltered fetch; the table is filled when
        // the operation's finish listener runs.
        reloadDataSrc (null,true);

        // set bottombar visible
        setBottomViewVisible(((SingerPageParam)m_param).withBottom);
        hideRemoteControl ();
    }

    @Override
    protected void onResume (EvPageBase.ResumeReason reason)
    {
        super.onResume (reason);
        // show the selected song count only when bound to a room outside demo mode, otherwise 0
        boolean isControl = EvAppState.getInstance ().getStbState ().isBindRoom () && !EvAppState.getInstance ().getStbState ().isDemoShowing ();
        if (isControl)
        {
            showSelectedNum ();
        }else{
        	 m_customTopRightView.getUpTextView().setText("0");
        }
        StbSyncUtil.addOnNewDataChangedListener(mIOnStbDataChangedListener);

        // Re-enables avatar loading, hides a letter overlay that may have been left showing, and
        // redraws the cells.
        m_bNeedToLoadImageWhenGetCell = true;
        m_OverLayView.setVisibility(View.GONE);
        m_tableView.reloadData();

        setBottomViewVisible (((SingerPageParam)m_param).withBottom);
    }

    @Override
    protected void onPause (EvPageBase.PauseReason reason)
    {
        // Restores table interaction and the empty view before the page leaves the screen, then
        // stops the STB listener and any running singer fetch.
        hideHintView ();

        StbSyncUtil.removeOnNewDataChangedListener(mIOnStbDataChangedListener);
        cancelAllOperation ();

        super.onPause (reason);
    }

    @Override
    protected void onDestroy ()
    {
        // Detaching the data source first stops the table from asking this page for cells while
        // the fields below are cleared.
        m_tableView.setDataSource(null);
        if (null != m_searchView)
        {
            m_searchView.setDataListener (null);
        }

        // The overlay is removed from the WindowManager only if initOverLay added it, since
        // removing a view that is not attached throws.
        if(m_bAddOverLay){
            m_bAddOverLay =false ;
            WindowManager  wm =(WindowManager) m_context.getSystemService ("window");
            wm.removeView (m_OverLayView);
            m_OverLayView = null ;
        }
        cancelAllOperation ();
        if (null != mLoadViewMap)
        {
            mLoadViewMap.clear();
            mLoadViewMap = null;
        }

        // Cancels every pending avatar load and lets the loader recycle the bitmaps for those
        // URLs.
        if (null != mLoadUrls)
        {
            for (int i = 0; i < mLoadUrls.size(); i++)
            {
                EvImageLoader.getInstance().CancelImageLoad(mLoadUrls.get(i));
            }
            EvImageLoader.getInstance().recycleBitmap(mLoadUrls);
            mLoadUrls.clear();
            mLoadUrls = null;
        }

        if (null != mCreatedBitmap)
        {
            for (int i = 0; i < mCreatedBitmap.size(); i++)
            {
                Bitmap b = mCreatedBitmap.get(0);
                if (null != b && !b.isRecycled()){
                    b.recycle();
                }
                mCreatedBitmap.remove(0);
            }
            mCreatedBitmap = null;
        }

        // The default avatar is recycled last, after the table has been detached and can no longer
        // draw it.
        if (null != mDefaultIconBitmap && !mDefaultIconBitmap.isRecycled())
        {
            mDefaultIconBitmap.recycle();
        }
        mDefaultIconBitmap = null;

        super.onDestroy ();
    }

    private void showHintView (String info)
    {
        // Only acts while the page is resumed: it hides the empty view, blocks touches on the
        // table and shows the processing hint.
        if (isResume ())
        {
            m_tableView.setEmptyView(null);   // 加载过程中不显示emptyView
            m_tableView.setAllowUserInteraction(false);
            showProcessingHintView (info);
        }
    }

    private void hideHintView ()
    {
        // Re-enables touches and installs a "no singer" notice as the empty view; the processing
        // hint is hidden only if the page is not destroyed.
        m_tableView.setAllowUserInteraction(true);
        m_tableView.setEmptyView(getNoticeView(m_context.getResources().getString(
                R.string.em_result_none_singer)));
        if (!isDestoryed ())
        {
            hideProcessingHintView ();
        }
    }

    private void initPageViews ()
    {

        // set background
        m_layout = (RelativeLayout) inflate (R.layout.singerlistofflinepage);
        m_layout.setBackgroundColor (KTVTool.getDefaultPageBgColor ());
        setContentView (m_layout);

        // The search view is placed in the layout's search container at 40 dp height.
        LinearLayout tmpLayout = (LinearLayout)m_layout.findViewById(R.id.searchview_layout);

        m_searchView = new EvSearchView (m_context, 2);

        tmpLayout.addView(m_searchView,new LinearLayout.LayoutParams
                (LayoutParams.MATCH_PARENT, (int)(SEARCHVIEW_HEIGHT*EvUIKit.getScreenDensity())));

        // add tablview
        m_tableView = new EvTableView(m_context, EvTableView.EvTableViewType.Plain);

        // The table sits below the search container and is aligned with its left edge.
        RelativeLayout.LayoutParams tmpParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tmpParams.addRule( RelativeLayout.ALIGN_LEFT,R.id.searchview_layout);
        tmpParams.addRule( RelativeLayout.BELOW,R.id.searchview_layout);

        m_layout.addView (m_tableView,tmpParams );

        // add alphabet list table
        m_rightCharListView = new RightCharacterListView (m_context);
        m_rightCharListView.setBackgroundColor(RIGHTCHARVIEW_BG_COLOR);
        // The index strip is 22 dp wide and pinned to the right edge of the page.
        tmpParams = new RelativeLayout.LayoutParams (
                (int)(RIGHTCHARVIEW_WIDTH*EvUIKit.getScreenDensity()), LayoutParams.WRAP_CONTENT);
        tmpParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );

        m_layout.addView (m_rightCharListView, tmpParams);

        // The overlay and the top-right button are created here, so they exist before onResume
        // touches them.
        initOverLay ();
        initTopViewRightBtn ();

    }

    private void initTopViewRightBtn ()
    {
        // top view right button
        m_customTopRightView = PickSongUtil.createCustomSelectedEntryView (m_context);
        m_customTopRightView.setOnClickListener (new OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                getOwnerController ().requestCreate (SelectedSongPage.class, new AppPage.AppPageParam (getTabIndex ()));
            }
        });

        // Replaces the standard right button with the selected-song entry; tapping it opens the
        // selected-song page in the same tab.
        m_topView.getRightButton().setVisibility(View.GONE);
        m_topView.setCustomRightItem (m_customTopRightView);

        // The entry starts invisible; its count is filled in right away.
        m_customTopRightView.setVisibility (View.INVISIBLE);
        showSelectedNum ();
    }

    private void initDefaultIconBitmap ()
    {
        mDefaultIconBitmap = KTVTool.getBitmapFromResource (m_context, DEFAULT_ICON_ID);
    }

    private void showSelectedNum()
    {
        // Shows the current selected-song count, or "0" when it is empty.
        String selectSongNum = StbSyncUtil.getSelectedNum ();
        if (!EvStringUtil.isEmpty (selectSongNum))
        {
            m_customTopRightView.getUpTextView().setText(selectSongNum);
        } else
        {
            m_customTopRightView.getUpTextView().setText("0");
        }
    }

    private void initOverLay ()
    {
        // The letter overlay is a separate window, not part of the page layout. The flag keeps it
        // from being added twice and tells onDestroy to remove it.
        if(!m_bAddOverLay){
            m_OverLayView = (TextView) inflate(R.layout.singer_popup_char);

            m_OverLayView.setVisibility(View.INVISIBLE);
            // The overlay cannot take focus or touches, so the finger keeps driving the index
            // strip underneath while the letter is shown.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            WindowManager windowManager = (WindowManager) m_context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(m_OverLayView, lp);

            m_bAddOverLay =true;
        }
    }

    private void setViewListeners ()
    {

        // local search button
        m_searchView.setOnClickSearchBtnListener (new OnClickListener()
        {

            @Override
            public void onClick (View v)
            {
                doSearch ();
            }
        });

        m_searchView.setDataListener(new EvSearchView.IOnInputDataListener()
        {

            @Override
            public void onTextEmpty ()
            {
                reloadView ();
            }

            @Override
            public void onTextChange ()
            {
            }
        });
        // The table reads sections and rows from m_TableViewDataSource, and the index strip
        // reports touches to LetterListViewListener.
        m_tableView.setDataSource(m_TableViewDataSource);
        m_tableView.setOnSelectCellListener (m_TableViewSelectCellListener);
        m_tableView.setOnDeselectCellListener (m_TableViewDeSelectCellListener);

        m_rightCharListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

    }

    private void getSortedSingerList (String key,boolean isProcessDialog)
    {

        // The request carries the page's type id and an optional search key; a null key asks for
        // the unfiltered list.
        AppData.RequestSingerParam requestParam = new AppData.RequestSingerParam ();
        requestParam.typeId = m_type;
        requestParam.searchKey = key;
        SingerOperationParam operationParam = new SingerOperationParam (requestParam);
        SingerOperationObserver operationObsever = new SingerOperationObserver();

        // Runs when the operation finishes. Success with a list replaces m_sortedSrcList by
        // reference; any failure or missing list leaves it empty.
        operationObsever.onFinishListener = new EvOperation.EvOperationEventListener()
        {

            @Override
            public void onEvent (EvOperation.EvOperationData data)
            {
                if (null != data.result && data.result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success)
                {

                    SingerOperationResult res = (SingerOperationResult) data.result;
                    if (null != res.mSingerInfoList)
                    {
                        m_sortedSrcList = res.mSingerInfoList;


                    } else
                    {
                        m_sortedSrcList.clear();
                    }

                } else
                {
                    EvLog.w (TAG, "get singer list fail!!!");
                    m_sortedSrcList.clear();
                }

                // The letter structures must be rebuilt before reloadData, because the table
                // callbacks read them to size sections and map rows.
                reloadPageData ();

                if (checkLogOut())
                {
                    EvLog.w(TAG, "SIZE="+m_sortedSrcList.size ());
                }
                hideHintView ();
                m_tableView.reloadData ();
            }
        };
        SingerOperation.getInstance ().start (operationParam, operationObsever);


    }

    /**
     * Rebuilds the per-letter counts, the index entries and m_startIndexList from m_sortedSrcList.
     * Letters appear in order of first appearance in the list, not alphabetically.
     */
    private void reloadPageData ()
    {
        //首字母 list
        ArrayList<String> charList = new ArrayList<String>();

        String[] tmpStrings = {};


        // Seeding "#" with 0 means getNumOfSharp returns 0, not a missing value, when no singer
        // falls under "#".
        m_sectionSizeMap.clear();
        m_rightCharListViewDataSource.clear();
        m_sectionSizeMap.put(SHARP_STRING, 0);

        for (int i = 0; i < m_sortedSrcList.size(); i++)
        {
            // Letters come from singerNameJP, while cells display singerName.
            String singer = m_sortedSrcList.get(i).singerNameJP;
            //用于char排序
            String firstChar = getFirstChar(singer);

            // The first singer with a letter creates its count at 1; later ones add 1. For
            // example, "Ann", "Amy", "Bob" give A=2 and B=1.
            if (!charList.contains(firstChar))
            {

                //相同的char只添加加一次
                charList.add(firstChar);

                m_sectionSizeMap.put(firstChar, 1);
            } else
            {
                Integer integer = m_sectionSizeMap.get(firstChar);

                Integer tmp = integer.intValue ()+1;

                m_sectionSizeMap.put(firstChar, tmp);

            }
        }

        // m_startIndexList holds one start offset per index entry, and its entry 0 is always
        // offset 0.
        int startIndex = 0;

        m_startIndexList.clear();
        m_startIndexList.add(0);

        //如果有"#"的话，先排序
        if (charList.contains(SHARP_STRING))
        {
            // When "#" singers exist, "#" is the first index entry and the loop below starts at
            // charList position 1, so position 0 is not added a second time.
            int numOfSharp = getNumOfSharp();
            if (numOfSharp > 0)
            {
                m_rightCharListViewDataSource.add(SHARP_STRING);

                if(checkLogOut()){
                    EvLog.w(TAG, "WITH SHARP STRING");
                }
            }
            startIndex++;
        } else
        {
            // Without "#" singers, "#" is still added as entry 0; the table callbacks skip it with
            // their +1 shift.
            m_rightCharListViewDataSource.add(SHARP_STRING);

        }
        // Each letter after the first gets a start offset equal to the previous letter's start
        // plus the previous letter's count.
        for (int i = startIndex; i < charList.size(); i++)
        {
            m_rightCharListViewDataSource.add(charList.get(i));
            // The first letter starts right after the "#" singers. With no "#" singers, that count
            // is 0.
            if (0 == i || charList.get(i - 1).equals(SHARP_STRING))
            {
                m_startIndexList.add(m_sectionSizeMap.get(SHARP_STRING));
            } else
            {
                // Example without "#" singers, for A=2 and B=1: entries are [#, A, B] and offsets
                // are [0, 0, 2], so B's row 0 maps to list index 2.
                int lastAdd = m_startIndexList.get(m_startIndexList.size() - 1);
                //调整index，index之间的数据源数量差值
                m_startIndexList.add(m_sectionSizeMap.get(charList.get(i - 1)) + lastAdd);
            }
        }
        // Pushes the index entries to the strip as an array; the empty array only supplies the
        // element type.
        tmpStrings = m_rightCharListViewDataSource.toArray(tmpStrings);
        EvLog.w (TAG, "size=" + tmpStrings.length);
        m_rightCharListView.setDataSrc(tmpStrings);

    }

    private void reloadDataSrc (String key,boolean isProcessDialog)
    {
        showHintView ("加载中...");

        getSortedSingerList (key,isProcessDialog);


    }

    private void doSearch ()
    {
        // Searching refetches the list with the search text as key; the loading hint is shown
        // again.
        reloadDataSrc(m_searchView.getSearchText(),false);
    }

    private void reloadView ()
    {
        // Clearing the search text refetches the full list with a null key.
        reloadDataSrc(null,false);
    }


    //note 拼音首字母，根据字符串生成排序的字母
    private String getFirstChar (String name)
    {

        // Maps a name to an index letter: an ASCII letter is uppercased, and anything else,
        // including an empty name, becomes "#".
        String tmpString = "";
        if(EvStringUtil.isEmpty(name)){
            tmpString = SHARP_STRING;
        }else {
            char c = name.charAt(0);
            if (c >= 'a' && c <= 'z')
            {
                // Subtracting 32 uppercases ASCII, for example 'z' (122) becomes 'Z' (90);
                // non-ASCII characters fall through to "#".
                c -= 'a' - 'A';
            }
            if (c >= 'A' && c <= 'Z')
            {
                tmpString = String.valueOf(c);
            } else
            {
                tmpString = SHARP_STRING;
            }
        }
        return tmpString;
    }



    /**
     * Builds the empty-table notice: the prompt centered in a new RelativeLayout.
     */
    private View getNoticeView(String prompt)
    {
        RelativeLayout m_NoticeLayout= new RelativeLayout(m_context);

        TextView m_Label = new TextView(m_context);
        RelativeLayout.LayoutParams tmpParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tmpParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_Label.setText (prompt);
        m_Label.setTextSize (EvStyleCommon.defaultStyle().textSizeNormal);
        m_Label.setTextColor (m_context.getResources().getColor(R.color.emptyview_textcolor));
        m_NoticeLayout.addView (m_Label,tmpParams);

        return m_NoticeLayout;
    }



    // 处理带“#”的歌手列表
    private int getIndex (int section, int row)
    {
        // Converts a section-relative row into an index in m_sortedSrcList by adding the section's
        // start offset.
        if (null != m_sectionSizeMap && null != m_rightCharListViewDataSource)
        {
            int numOfSharp = getNumOfSharp();

            if (numOfSharp > 0)
            {
                row += m_startIndexList.get(section);
            } else
            {
                // Without "#" singers, section k belongs to index entry k+1. For example, with
                // offsets [0, 0, 2], section 1 row 0 gives 0 + 2 = 2.
                row += m_startIndexList.get(section + 1);
            }
        } else
        {
            if (checkLogOut())
            {
                EvLog.w (TAG, "null ");
            }
        }

        return row;
    }

    // ////////////////////////////////////////////////////////
    // image adapter link
    private void addLoadViewMap (String key, View view)
    {
        if (null != mLoadViewMap)
        {
            mLoadViewMap.put(key, view);
        }
    }

    private View getLoadViewMapView (String key)
    {
        View ret = null;
        if (null != mLoadViewMap)
        {
            ret = mLoadViewMap.get(key);
        }
        return ret;
    }

    private void removeLoadViewMap (String key)
    {
        if (null != mLoadViewMap)
        {
            if (mLoadViewMap.containsKey(key))
            {
                mLoadViewMap.remove(key);
            }
        }
    }

    /**
     * Binds an avatar URL to a possibly reused view and starts the load. The view's tag records
     * which URL it is currently waiting for.
     */
    private void setUrlImage (final String url, int index, View relativeView)
    {
        // image url check
        String lastUrl = null;
        if ((relativeView.getTag() != null) && (relativeView.getTag() instanceof String))
        {
            lastUrl = (String) relativeView.getTag();
        }

        // A reused view that was waiting for another URL has that load cancelled and its mapping
        // dropped, so the old image is not delivered to this view.
        if ((lastUrl != null) && (!lastUrl.equals(url)))
        {
            EvImageLoader.getInstance().CancelImageLoad(lastUrl);
            removeLoadViewMap(lastUrl);
        }
        addLoadViewMap(url, relativeView);
        relativeView.setTag(url);

        // run download
        ImageLoadParam imageLoadParam = new ImageLoadParam();
        // Loads a rounded image with caching and soft references, without resizing; the list index
        // travels along as exObject.
        imageLoadParam.exObject = index;
        imageLoadParam.url = url;
        imageLoadParam.mRoundEnable = true;
        imageLoadParam.mUsingCacheEnable = true;
        imageLoadParam.mResizeEnable = false;
        imageLoadParam.mUsingSoftRef = true;

        imageLoadParam.listener = new IOnImageLoadListener()
        {

            @Override
            public void onLoad (ImageLoadResult result)
            {
                // Applies the bitmap only if the mapped view's tag still equals this URL. A view
                // reused for another singer since the request is left alone and only logged.
                if ((result != null) && (result.status == ImageLoadStatus.ImageLoadStatus_Success))
                {
                    View loadView = getLoadViewMapView(url);
                    if (loadView != null)
                    {
                        String viewKey = (String) loadView.getTag();
                        if (!url.equals(viewKey))
                        {
                            EvLog.i(TAG, "saved=" + viewKey + ",cur=" + url);
                        } else
                        {
                            // imageview
                            if (loadView instanceof EvImageView)
                            {
                                EvImageView customImageView = (EvImageView) loadView;
                                customImageView.setImageBitmap(result.bitmap);
                            }
                        }
                    }
                }
            }
        };
        // Re-adding the URL moves it to the end of the list, so the oldest requests stay at the
        // front.
        if (!EvStringUtil.isEmpty(url))
        {
            mLoadUrls.remove(url);

            mLoadUrls.add(url);
            // Above 30 tracked URLs, the list is handed to EvImageLoadUtil.recycleBitmap with the
            // range 0 to 10, which covers the oldest entries.
            int trimSize = 30;
            if (mLoadUrls.size() > trimSize)
            {
                EvImageLoadUtil.recycleBitmap(mLoadUrls, 0, 10);
            }
        }
        EvImageLoader.getInstance().DisplayImage(imageLoadParam);

    }

    /**
     * 获取歌手图像地址
     *
     * @param index
     *            下标
     * @return 图像地址
     */
    private String getSingerIconUrl (int index)
    {
        String iconUrl = null;
        // Offline STBs build the avatar URL from the singer name; otherwise it comes from the
        // singer id via the URL manager. An out-of-range index, or a missing name or id, returns
        // null.
        if (index >= 0 && index < m_sortedSrcList.size ())
        {
            String singerId = m_sortedSrcList.get (index).singerId;
            String singerName = m_sortedSrcList.get (index).singerName;
            if(EvAppState.getInstance().getStbState().isOfflineStb()){
                if (null == singerName)
                {
                    EvLog.w (TAG, "singerName is null!!!");
                } else
                {
                    iconUrl = EvUrlManager.getOfflineSingerIconUrl (singerName);
                }
            }else{
                if (null == singerId)
                {
                    EvLog.w (TAG, "singerId is null!!!");
                } else
                {
                    iconUrl = EvUrlManager.getRequestUrlWithDefaultHead ("picsongster", "s", singerId);
                }
            }
        }else {
            EvLog.w (TAG, "index invalid!!!");
        }

        return iconUrl;
    }



    private void cancelAllOperation ()
    {
        // Asks the shared SingerOperation to stop the operations tied to this page, so a late
        // result does not update a paused or destroyed page.
        SingerOperation.getInstance ().stop (this);
    }


    // let user touch scroll right character
    public class LetterListViewListener implements RightCharacterListView.OnTouchingLetterChangedListener
    {
        @Override
        public void onTouchingLetterChanged (final String s)
        {
            // Stores the letter for AppearThread and posts it right away, dropping any pending
            // post so only the latest letter is shown.
            m_selectedChar = s;
            m_handler.removeCallbacks(m_showOverLayThread);
            m_handler.postDelayed(m_showOverLayThread, 0);

            // Turns the touched letter into a table section. Without "#" singers, every entry
            // shifts down by one and "#" itself maps to section 0.
            int position = m_rightCharListViewDataSource.indexOf (s);
            if (position >= 0)
            {
                int numOfSharp = getNumOfSharp();
                if (numOfSharp <= 0)
                {

                    if(position < 1){
                        position = 0;
                    }else {

                        position = position - 1;
                    }
                }
                // Re-enables avatar loading before the jump, so cells built by the scroll fetch
                // their images.
                m_bNeedToLoadImageWhenGetCell = true;
                m_tableView.scrollItemToPosition (position,-2,0);
            }
        }

        @Override
        public void onTouchEventChanged (MotionEvent event)
        {
            // A null event, or a finger that is lifted or moves outside, hides the overlay after
            // 500 ms; any earlier pending hide is dropped first.
            if(null == event){
                m_handler.removeCallbacks(m_hideOverLayThread);
                m_handler.postDelayed(m_hideOverLayThread, 500);
            }else{
                switch (event.getAction ()){
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                        m_handler.removeCallbacks(m_hideOverLayThread);
                        m_handler.postDelayed(m_hideOverLayThread, 500);
                        break;
                    default:
                        break;

                }
            }
        }

    }

    // show and hide the overlay for the selected char
    private class AppearThread implements Runnable
    {
        /**
         * Shows the overlay with the letter most recently stored by onTouchingLetterChanged; it
         * skips the work once onDestroy has cleared the overlay.
         */
        @Override
        public void run ()
        {
            if (m_OverLayView != null)
            {
                m_OverLayView.setText (m_selectedChar);
                m_OverLayView.setVisibility (View.VISIBLE);
            }
        }
    }

    private class DisappearThread implements Runnable
    {
        /**
         * Hides the overlay without removing it from the window, so AppearThread can show it
         * again.
         */
        @Override
        public void run ()
        {
            if (m_OverLayView != null)
            {
                m_OverLayView.setVisibility (View.INVISIBLE);
            }
        }
    }


    //判断是否有"#"开头的歌手名
    private int getNumOfSharp(){

        // Returns the number of singers under "#", or 0 when none exist or reloadPageData has not
        // run yet; the table callbacks, getIndex and the letter listener use this to decide on the
        // +1 shift.
        int tmpNum = 0;

        Integer integer = m_sectionSizeMap.get(SHARP_STRING);
        if (null != integer)
        {
            tmpNum = integer.intValue ();
        }

        return tmpNum;
    }

}
