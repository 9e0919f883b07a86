package com.cynonex.MobileKTV.page;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.page.UserLoginPage;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.EvSearchView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvDragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.page.Interaction.InteractionUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.KTVAppTopView;
import com.cynonex.common.DB.AppData;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.Operation.SongOperation.CollectSong.CollectSongOperation;
import com.cynonex.common.utils.Operation.SongOperation.CommonSong.CommonSongOperation;
import com.cynonex.common.utils.Operation.SongOperation.CommonSong.CommonSongOperationObserver;
import com.cynonex.common.utils.Operation.SongOperation.CommonSong.CommonSongOperationParam;
import com.cynonex.common.utils.Operation.SongOperation.CommonSong.CommonSongOperationResult;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation;
import com.cynonex.common.utils.Operation.SongOptOperation.PreSongOpt.PreSongOptOperation;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Song list page that shows one of several kinds of list (by singer, by song type, by name, or the
 * user's collection), pages it in blocks of 20, and drives per-song actions (order, pre-order,
 * cancel pre-order, collect, delete, move to top) through singleton operations whose results come
 * back to the listeners below.
 */
public class SongListPage extends AppPage
{
    private static final int COLOR_ORANGE = 0xffff8000;
    private static String LOG_TAG = SongListPage.class.getSimpleName();
    /**
     * Milliseconds the offline/single-box timeout detector waits before reporting a timeout; 5000
     * means the wait hint is dropped after 5 seconds if no result has arrived.
     */
    private static final long REQUEST_TIME_OUT = 5000;
    /**
     * Height in dp, multiplied by screen density when laid out; at density 2.0 the search bar is
     * 80 px tall.
     */
    private static final int SEARCHVIEW_HEIGHT = 40;
    /**
     * Minimum cell height in dp, scaled by screen density in cellForRow.
     */
    private static final int CELL_MIN_HEIGHT = 40;

    /**
     * Menu type codes are stored in m_selectedMenuType before an operation starts so the finish
     * listeners know what to update. Only the collection page sets ADD, CANCEL and DELETE; other
     * pages reset the value to 0.
     */
    private static final int MENU_TYPE_ADD = 1;    // 点歌
    private static final int MENU_TYPE_CANCEL = 2; // 取消预点
    private static final int MENU_TYPE_DELETE = 3; // 删除

    private static final int MENU_TYPE_TOP = 4; // 顶歌

    private LinearLayout m_layout = null;

    private EvSearchView m_searchView = null;
    private DragUpdateTableView m_tableView = null;
    private List<Map<String, String>> m_datas = null;

    private RelativeLayout m_NoticeLayout = null;
    
    private TextView m_noticeTxtView = null;
    
    private ImageView m_noticeBtnView = null;
    
    /**
     * 点歌页面跳转时的请求参数
     * 
     */
    public static class EvRequestPageParam extends AppPage.AppPageParam
    {
        public String title = "";

        public boolean bSearchEnable = false;
        
        public String keyWord = "";

        public String songId = "";
        
        public String songName = "";

        public String songWord = "";

        public String songPY = "";

        public String songsterId = "";

        public String typeId = "";
		
        /**
         * Left null unless set by the caller. isDaBangSongs compares it with "21" using
         * "21".equals, so a null value is tolerated.
         */
        public String typeCode = null;

        public String collectionTypeID = "";

        public String requestStartpos = "";

        public String requestNum = "";

        public String songsterName = "";

        public String songsterPY = "";

        public TypeToShow type = TypeToShow.TYPE_SONG_NAME;

        public boolean withBottom = true;

        public boolean addSongEnable = true;

        public boolean pingfenEnable = false;

        public String companyName = "";

        public boolean dabangEnable = false;

        /**
         * Song-type list with pingfenEnable off.
         */
        public static EvRequestPageParam requestSongPageWithType( int tabIndex, String typeId, String title, boolean bSearchEnable, boolean withBottom ) {
            return requestSongPageWithType( tabIndex, typeId, title, bSearchEnable, withBottom, false );
        }

        /**
         * Song-type list. pingfenEnable later decides whether non-offline orders to the big screen
         * carry score flag "8".
         */
        public static EvRequestPageParam requestSongPageWithType( int tabIndex, String typeId, String title, boolean bSearchEnable, boolean withBottom,
                boolean pingfenEnable ) {
            EvRequestPageParam param = new EvRequestPageParam( tabIndex );
            param.tabIndex = tabIndex;
            param.typeId = typeId;
            param.title = title;
            param.bSearchEnable = bSearchEnable;
            param.type = TypeToShow.TYPE_SONG_TYPE;
            param.withBottom = withBottom;
            param.pingfenEnable = pingfenEnable;
            return param;
        }

        /**
         * Singer list. The search bar is always enabled for this kind.
         */
        public static EvRequestPageParam requestSongPageWithSinger( int tabIndex, String singerID, String title, boolean withBottom ) {
            EvRequestPageParam param = new EvRequestPageParam( tabIndex );
            param.tabIndex = tabIndex;
            param.songsterId = singerID;
            param.title = title;
            param.type = TypeToShow.TYPE_SINGER;
            param.withBottom = withBottom;
            param.bSearchEnable = true;
            return param;
        }

        /**
         * Collection list. When addSongEnable is true, onResume shows an add button that opens the
         * song picking page.
         */
        public static EvRequestPageParam requestSongPageWithFavorites( int tabIndex, String collectionTypeID, String title, boolean addSongEnable ) {
            EvRequestPageParam param = new EvRequestPageParam( tabIndex );
            param.tabIndex = tabIndex;
            param.collectionTypeID = collectionTypeID;
            param.title = title;
            param.type = TypeToShow.TYPE_COLLECTION;
            param.addSongEnable = addSongEnable;
            return param;
        }

        public EvRequestPageParam( int tabIndex ) {
            super( tabIndex );
        }
    }

    /**
     * Always returns false, so the log lines it guards never run.
     */
    private boolean checkLogOut() {
        return false;
    }

    private enum TypeToShow {
        TYPE_SINGER, 
        TYPE_SONG_TYPE, 
        TYPE_SONG_NAME, 
        TYPE_COLLECTION, 
        TYPE_NONE
    }

    private EvRequestPageParam m_param = null; // 跳转参数

    /**
     * Holds 1 only while a delete is in progress. The collect-operation finish listener removes
     * the selected row only when this is 1, then resets it to 0.
     */
    private int m_isNeedToRefresh = 0; // 1: 需要
    private Context m_context = null;
    /**
     * Customer id that the current collection list was loaded for. A different id on the next
     * request clears the list and reloads it from position 0.
     */
    private String m_customId = null;
    /**
     * When true, the next list request shows the loading hint and disables the page, then clears
     * this flag so that later page loads run without a blocking hint.
     */
    private boolean m_ShowWaitDialogEnable = true;
    // 搜索信息
    private AppData.RequestSongParam m_SearchRequestParam = null;
    private CommonSongOperationParam.SongRequestType m_searchSongRequestType = CommonSongOperationParam.SongRequestType.SongRequestType_None;

    // 是否处于搜索列表状态
    private boolean m_IsSearching = false;

    // 加载过一次后置为false
    private boolean m_loadSongListEnable = true;

    /**
     * True while any operation started by this page is pending. Menu button clicks are ignored
     * while it is set.
     */
    private boolean m_loading = false;

    /**
     * Cached in onResume: bound to a room and not in demo mode. It decides whether the first menu
     * button cancels a pre-order and whether the "预点" tag is shown.
     */
    private boolean m_bRoomBinded = false;

    /**
     * Song ids marked as pre-ordered. Built from the "ispreorder" == "1" rows of each loaded page
     * and updated by the pre-order finish listener.
     */
    private final List<String> m_preOrderedList = new ArrayList<String>();

    /**
     * Song id and row of the expanded cell. Both are reset to null and -1 by every finish listener
     * and by deselect.
     */
    private String m_selectedKey = null;
    private int m_selectedIndex = -1;
    private int m_selectedMenuType = 0;

    private TypeToShow m_pageType = TypeToShow.TYPE_SONG_NAME; // 哪种歌单，收藏 or 查询

    private boolean m_pingfenOnSTBEnable = false;

    private boolean m_bSearchEnable = false;

    /**
     * Set when the collection owner changes, so the next successful load response clears the old
     * rows before appending the new ones.
     */
    private boolean m_bClearListEnable = false;

    /**
     * Background timer started only for offline or single-box orders to the big screen. Cancelled
     * when the big-screen operation finishes.
     */
    private AsyncTask<Object, Object, Object> m_AsyncTask = null;
    private boolean m_TaskRunning = false;

    @Override
    protected String getTitleText() {
        return m_param == null ? "搜索歌曲" : m_param.title;
    }

    @Override
    protected String getPageName() {
		return m_pageType == TypeToShow.TYPE_COLLECTION ? "私人歌库" : "歌曲页面";
    }
    
    @Override
    protected String getTitleTextForAbovePage() {
        return m_pageType == TypeToShow.TYPE_COLLECTION ? "私人歌库" : "歌曲";
    }

    @Override
    protected void onCreate( EvPageBase.EvPageParamBase param ) {
        super.onCreate( param );

        if ( param instanceof EvRequestPageParam ) {
            m_pageType = ( (EvRequestPageParam)param ).type;
            m_param = (EvRequestPageParam)param;
            m_pingfenOnSTBEnable = ( (EvRequestPageParam)param ).pingfenEnable;
            m_bSearchEnable = ( (EvRequestPageParam)param ).bSearchEnable;
        }
        m_customId = EvAppState.getInstance().getCustomID();
        m_context = getOwnerController();
        m_datas = new ArrayList<Map<String, String>>();

        initPageViews();

        setViewListeners();

        setContentView( m_layout );

        m_loadSongListEnable = true;
        if ( m_pageType == TypeToShow.TYPE_COLLECTION ) {
            setBottomViewVisible( false );
        }
        else {
            if ( m_loadSongListEnable && !m_IsSearching ) {
                setBottomViewVisible( m_param.withBottom );
            }
        }
    }

    @Override
    protected void onResume( EvPageBase.ResumeReason reason ) {
        super.onResume( reason );

        if ( m_pageType == TypeToShow.TYPE_COLLECTION ) { // 收藏
                                                          // 操作
            setBottomViewVisible( false );
            requestSongList( m_param );
        }
        else {
            if ( m_loadSongListEnable && !m_IsSearching ) {
                requestSongList( m_param );
                setBottomViewVisible( m_param.withBottom );
            }
        }

        // Refreshed on every resume, because the room binding may have changed while the page was
        // hidden.
        m_bRoomBinded = EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing();

        if ( m_pageType == TypeToShow.TYPE_COLLECTION ) {
            if ( m_param.addSongEnable ) {
                m_topView.getRightButton().setVisibility( View.GONE );

                m_topView.getCustomRightItem().setVisibility( View.VISIBLE );
                ( (KTVAppTopView)m_topView ).setCustomRightViewImage( R.drawable.title_add_icon );
                ( (KTVAppTopView)m_topView ).setOnClickCustomRightViewListener( new View.OnClickListener() {

                    public void onClick( View v ) {
                        // 跳转到点歌页面添加歌曲
                        getOwnerController().requestCreate( PickSongHomePage.class, new PickSongHomePage.KTVPageParam( getTabIndex(), false ) );
                    }
                } );
            }
            else {
                m_topView.getRightButton().setVisibility( View.GONE );
                m_topView.getCustomRightItem().setVisibility( View.GONE );
            }
        }
        else {
            m_topView.getRightButton().setVisibility( View.GONE );
        }
    }

    @Override
    protected void onPause( EvPageBase.PauseReason reason ) {
        if ( null != m_searchView ) {
            m_searchView.hideSoftKeyBoard();
        }

        hideHintView();
        cancelAllOperation();

        super.onPause( reason );
    }

    @Override
    protected void onDestroy() {
        m_tableView.setDataSource( null ); // 退出后清空dataSource
        // 无论何时退出页面，都需要隐藏等待框、停止所有操作
        hideHintView();
        cancelAllOperation();

        super.onDestroy();
    }

    /**
     * Only shown while the page is resumed. The empty view is removed so the notice does not
     * appear under the progress hint.
     */
    private void showHintView( String title ) {
        if ( isResume() ) {
            m_tableView.setEmptyView( null );
            showProcessingHintView( title );
        }
    }

    /**
     * Puts the notice view back as the table's empty view, keeping its current text, and removes
     * the progress hint.
     */
    private void hideHintView() {
        m_tableView.setEmptyView( getNoticeView( null ) );

        hideProcessingHintView();
    }

    private void initPageViews() {
        // 界面创建，界面头部先不用考虑
        m_layout = new LinearLayout( m_context );
        m_layout.setOrientation( LinearLayout.VERTICAL );
        m_layout.setBackgroundColor( 0xffededed ); // 比较柔和的浅灰色

        // The search view is always built and added; it is only hidden when search is disabled, so
        // m_searchView is never null after creation.
        m_searchView = new EvSearchView( m_context, 3 );

        if ( !m_bSearchEnable ) {
            m_searchView.setVisibility( View.GONE );
        }
        m_layout.addView( m_searchView, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                (int)( SEARCHVIEW_HEIGHT * EvUIKit.getScreenDensity() ) ) );

        m_tableView = new DragUpdateTableView( m_context, EvTableView.EvTableViewType.Plain );
        // Weight 1 with WRAP_CONTENT height lets the table fill all space left below the search
        // bar.
        m_layout.addView( m_tableView, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1 ) );

        initNoticeView();
    }

    private void setViewListeners() {
        // 搜索按钮监听
        if ( m_bSearchEnable ) {
            m_searchView.setOnClickSearchBtnListener( new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    String keyWord = m_searchView.getSearchText();
                    doSearch( keyWord );
                }
            } );
            m_searchView.setDataListener( new EvSearchView.inputDataListener() {

                @Override
                public void onInputData() {
                    reloadView();
                }
            } );
        }

        // TableView 相关监听
        m_tableView.setDataSource( m_TableViewDataSource );
        m_tableView.setOnSelectCellListener( m_TableViewSelectCellListener );
        m_tableView.setOnDeselectCellListener( m_TableViewDeSelectCellListener );
        // Only loading more by pulling at the bottom is used. There is no pull-to-refresh at the
        // top.
        m_tableView.setDragViewTopEnable( false );
        m_tableView.setOnDragViewBottomActionListener( m_TableViewBottomUpdateActionListener );
        m_tableView.setDragViewBottomReserveSpaceWhenLoadFinish( false );
        m_tableView.setDragViewTopReserveSpaceWhenLoadFinish( false );
    }

    /**
     * Adds the button with a weighted spacer after it, plus one before it for the first button, so
     * N buttons end up evenly spaced with N+1 spacers.
     */
    private void _addButton( LinearLayout layout, View button, boolean isFirst ) {
        if ( isFirst ) {
            layout.addView( new FrameLayout( getContext() ), new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 1, 1 ) );
        }
        layout.addView( button );
        ( (LinearLayout.LayoutParams)button.getLayoutParams() ).gravity = Gravity.CENTER;
        layout.addView( new FrameLayout( getContext() ), new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 1, 1 ) );
    }

    /**
     * Builds the hidden menu under a cell. The first button is "cancel pre-order" when the room is
     * not bound and the song is pre-ordered; otherwise it is "order". The second button is
     * "collect", or "delete" on the collection page. A "top" button is added only when bound to a
     * room and not on the collection page. pfEnable is not used.
     */
    private View getMenuView( boolean isPreOrdered, boolean pfEnable ) {
        LinearLayout layout = new LinearLayout( m_context );

        layout.setBackgroundResource( R.drawable.cell_hidden_menubar_bg );
        layout.setPadding( 0, EvStyleCommon.defaultStyle().widgetSpace, 0, 0 );

        ImageButton btn = new ImageButton( m_context );
        btn.setBackgroundDrawable( EvResourceManager.getDrawable( R.drawable.cell_hidden_menu_bg ) );

        if ( !m_bRoomBinded && isPreOrdered ) {
            btn.setImageResource( R.drawable.menu_cancel_preorder );
            btn.setOnClickListener( new View.OnClickListener() {

                public void onClick( View v ) {
                    if ( !m_loading ) {
                        cancelPreOrder();
                        // 默认本身空间消失
                        m_tableView.deselectCell( 0, getSelectedIndex() );
                    }
                }
            } );
        }
        else {
            btn.setImageResource( R.drawable.menu_dianbo );
            btn.setOnClickListener( new View.OnClickListener() {

                public void onClick( View v ) {
                    if ( !m_loading ) {
                        // The index is captured before addSong, because the login path may
                        // complete later; the deselect must use the row that was selected when the
                        // button was pressed.
                        int selectedIndex = getSelectedIndex();
                        addSong();
                        // 默认本身空间消失
                        m_tableView.deselectCell( 0, selectedIndex );
                    }
                }
            } );
        }

        _addButton( layout, btn, true );

        btn = new ImageButton( m_context );

        if ( m_pageType != TypeToShow.TYPE_COLLECTION ) {
            btn.setBackgroundDrawable( EvResourceManager.getDrawable( R.drawable.cell_hidden_menu_bg ) );
            btn.setImageResource( R.drawable.cell_hidden_menu_collect );
            btn.setOnClickListener( new View.OnClickListener() {

                public void onClick( View v ) {
                    if ( !m_loading ) {
                        collectSong();
                        // 默认本身空间消失
                        m_tableView.deselectCell( 0, getSelectedIndex() );
                    }
                }
            } );
            _addButton( layout, btn, false );
        }
        else {
            btn.setBackgroundDrawable( EvResourceManager.getDrawable( R.drawable.cell_hidden_menu_bg ) );
            btn.setImageResource( R.drawable.menu_delete );
            btn.setOnClickListener( new View.OnClickListener() {

                public void onClick( View v ) {
                    if ( !m_loading ) {
                        deleteSong();
                        // 默认本身空间消失
                        m_tableView.deselectCell( 0, getSelectedIndex() );
                    }
                }
            } );
            _addButton( layout, btn, false );
        }

        // 除了私人歌库和未绑定状态下，其他情况下展示顶歌按钮
        if ( EvAppState.getInstance().getStbState().isBindRoom() && m_pageType != TypeToShow.TYPE_COLLECTION ) {
            btn = new ImageButton( m_context );
            btn.setBackgroundDrawable( EvResourceManager.getDrawable( R.drawable.cell_hidden_menu_bg ) );
            btn.setImageResource( R.drawable.menu_top_n );
            btn.setOnClickListener( new View.OnClickListener() {

                public void onClick( View v ) {
                    if ( !m_loading ) {

                        topSong();
                        // 默认本身空间消失
                        m_tableView.deselectCell( 0, getSelectedIndex() );
                    }
                }
            } );
            _addButton( layout, btn, false );
        }

        return layout;
    }

    /**
     * Lazily creates the notice view. A null or empty text keeps the current label.
     */
    private View getNoticeView( String text )
    {
        if ( null == m_NoticeLayout ) {
            initNoticeView();
        }
        if ( null != text && text.length() > 0 ) {
            m_noticeTxtView.setText( text );
        }
        
        return m_NoticeLayout;
    }
    
    /**
     * Sets the notice text and shows the retry image only when bRefreshEnable is true. Used for
     * load errors and for the empty-list message.
     */
    private void resetNoticeView( String text, boolean bRefreshEnable )
    {
        if ( null == m_NoticeLayout ) {
            initNoticeView();
        }
        
        m_noticeTxtView.setText( text );
        
        if ( bRefreshEnable ) {
            m_noticeBtnView.setVisibility( View.VISIBLE );
        } else {
            m_noticeBtnView.setVisibility( View.GONE );
        }
        
    }
    
    private void initNoticeView() {
        // inflate...        
        m_NoticeLayout = (RelativeLayout)EvResourceManager.inflate( R.layout.page_notice_layout );
        
        m_noticeTxtView = (TextView)m_NoticeLayout.findViewById( R.id.notice_label );
        m_noticeTxtView.setGravity( Gravity.CENTER_HORIZONTAL );
        m_noticeTxtView.setTextSize( (float)( 16 * EvUIKit.getScreenDensity() ) );
        m_noticeTxtView.setTextColor( Color.BLACK );
        
        m_noticeBtnView = (ImageView)m_NoticeLayout.findViewById( R.id.notice_image );
        // The retry button re-requests the same list as before. The collection list is requested
        // always, the normal list only until its first successful load, and the search list while
        // searching. In any other state the tap does nothing.
        m_noticeBtnView.setOnClickListener( new View.OnClickListener() {
            
            @Override
            public void onClick( View v ) {
                m_ShowWaitDialogEnable = true; // 显示等待
                
                if ( m_pageType == TypeToShow.TYPE_COLLECTION ) {
                    requestSongList( m_param );
                } else if ( m_loadSongListEnable && !m_IsSearching ) {
                    requestSongList( m_param );
                } else if ( m_IsSearching ) {
                    requestSongList( m_param );
                }
            }
        });
        m_noticeBtnView.setVisibility( View.GONE );
        
    }
    /**
     * Locks the table and search bar while an operation runs. Every finish listener and the
     * timeout turn them back on.
     */
    private void setPageEnable( boolean value ) {
        m_tableView.setAllowUserInteraction( value );
        m_searchView.setEnabled( value );
    }

    private String getNoticeString() {
        return ( m_IsSearching ? "抱歉，没有您找的歌曲哦！" : ( m_pageType == TypeToShow.TYPE_COLLECTION ? "您还没有收藏歌曲哦！" : "暂无歌曲" ) );
    }

    /**
     * Rows carry "songid" in one response format and "id" in another, so both are tried. An index
     * past the end logs and returns null. Negative indexes are not checked.
     */
    private String getSongID( int index ) {
        if ( index >= m_datas.size() ) {
            EvLog.w( LOG_TAG, "index invalid !!!" );
            return null;
        } else {
            String key = m_datas.get( index ).get( "songid" ); // 比赛查询匹配返回
            if ( null == key ) {
                key = m_datas.get( index ).get( "id" ); // 类别查询匹配返回
            }
            return key;
        }
    }

    /**
     * @brief 获取歌曲名
     * @param index 索引
     * @param bWithIndex true，附加序列号返回，false，正常返回歌曲名
     * @return 
     */
    private String getSongNameStartWithIndex(int index, boolean bWithIndex) {
    	return (bWithIndex ? ( index + 1) + "." : "") + getSongName(index);
    }
    /**
     * Tries "songname", then "s". Returns null for an index past the end.
     */
    private String getSongName( int index ) {
        if ( index >= m_datas.size() ) {
            EvLog.w( LOG_TAG, "index invalid !!!" );
            return null;
        } else {
            String name = m_datas.get( index ).get( "songname" ); // 比赛查询匹配返回
            if ( null == name ) {
                name = m_datas.get( index ).get( "s" ); // 类别查询匹配返回
            }            
            return name;
        }
    }
    
    /**
     * 1 when the row is scoreable by isPFEnable, else 0. Stored as the song type in the ordered
     * history.
     */
    private int getSongType(int index) {
    	return isPFEnable(index) ? 1 : 0;
    }

    private String getSingerID( int index ) {
        if ( index >= m_datas.size() ) {
            EvLog.w( LOG_TAG, "index invalid !!!" );
            return null;
        } else {
            return m_datas.get( index ).get( "songsterid" );
        }
    }

    /**
     * Tries "songstername", then "g". Returns null for an index past the end.
     */
    private String getSingerName( int index ) {
        if ( index >= m_datas.size() ) {
            EvLog.w( LOG_TAG, "index invalid !!!" );
            return null;
        } else {
            String name = m_datas.get( index ).get( "songstername" ); // 比赛查询匹配返回
            if ( null == name ) {
                name = m_datas.get( index ).get( "g" ); // 类别查询匹配返回
            }
            return name;
        }
    }

    /**
     * Adds the ids of rows whose "ispreorder" is exactly "1". The list is cleared first only when
     * bClearEnable is true; callers pass true only for the first page. Ids are added without
     * removing duplicates.
     */
    private void savePreOrderedKey( List<Map<String, String>> list, boolean bClearEnable ) {
        if ( bClearEnable ) {
            m_preOrderedList.clear();
        }

        int size = list.size();
        for ( int i = 0; i < size; ++i ) {
            String preOrderFlag = list.get( i ).get( "ispreorder" );
            if ( preOrderFlag != null && preOrderFlag.length() > 0 ) {
                if ( preOrderFlag.equals( "1" ) ) {
                    m_preOrderedList.add( list.get( i ).get( "songid" ) );
                }
            }
        }

    }

    /**
     * Offline and single-box systems read "IsGrand" values "1" or "3". Other systems read "p" ==
     * "0", falling back to "IsGrand" == "0" when "p" is missing or empty.
     */
    private boolean isPFEnable( int index ) {
        return ( EvAppState.getInstance().getStbState().isOfflineOrSingleStbSystemType() ? isPFEnableForOffline( index ) : isPFEnableForOnLine( index ) );
    }

    // 普通或单机版，IsGrand 为"1"或"3"时可评分点播
    private boolean isPFEnableForOffline( int index ) {
        String pfFlag = m_datas.get( index ).get( "IsGrand" );
        return pfFlag != null && pfFlag.length() > 0 && ( pfFlag.equals( "1" ) || pfFlag.equals( "3" ) );
    }

    // 比赛接口，"0"评分点播
    private boolean isPFEnableForOnLine( int index ) {
        String pfFlag = m_datas.get( index ).get( "p" );
        if ( null == pfFlag || pfFlag.length() == 0 ) {
            pfFlag = m_datas.get( index ).get( "IsGrand" );
        }
        return pfFlag != null && pfFlag.length() > 0 && pfFlag.equals( "0" ); // ==
    }

    private int getSelectedIndex() {
        return m_selectedIndex;
    }

    private String getSelectedkey() {
        return m_selectedKey;
    }

    private void setSelectedKey( String key, int index ) {
        EvLog.v( LOG_TAG, "set select :" + key );
        m_selectedKey = key;
        m_selectedIndex = index;
    }

    // 获取大屏点歌时的评分标志
    private String getPingfenFlagOnSTB( int index ) {
        if ( isDaBangSongs() ) {
            return "10";
        }
        else {
            if ( EvAppState.getInstance().getStbState().isOfflineOrSingleStbSystemType() ) { // 普通或者单机
                String pfFlag = m_datas.get( index ).get( "IsGrand" );
                if ( pfFlag != null && pfFlag.length() > 0 && ( pfFlag.equals( "2" ) || pfFlag.equals( "3" ) ) ) {
                    return "8";
                }
            }
            else { // 比赛

                if ( m_pingfenOnSTBEnable ) { // 开始做有标志位的点歌
                    return "8";
                }
            }
        }
        return "0";
    }

    /**
     * Always false on offline or single-box systems. Otherwise true when the STB flag is "10" or
     * "8".
     */
    private boolean isPFEnableOnSTB( int index ) {
        if ( EvAppState.getInstance().getStbState().isOfflineOrSingleStbSystemType() ) {
            return false;
        }
        else {
            String flag = getPingfenFlagOnSTB( index );
            return ( null != flag && ( flag.equals( "10" ) || flag.equals( "8" ) ) );
        }
    }

    /**
     * The page counts as the ranking-contest list when dabangEnable is set or typeCode is "21". In
     * that mode cells get no menu, and selecting one asks before ordering.
     */
    private boolean isDaBangSongs() {
        return ( m_param != null && ( m_param.dabangEnable || "21".equals( m_param.typeCode ) ) );
    }

    /**
     * Orders the selected song. When neither logged in nor bound to a real room, it opens the
     * login page and pre-orders after a successful login. When bound and not in demo mode, it
     * sends the song to the big screen. Otherwise it pre-orders. The key is captured first so the
     * login callback uses the song chosen now.
     */
    private void addSong() {
        if ( m_pageType == TypeToShow.TYPE_COLLECTION ) {
            if ( EvAppState.getInstance().getStbState().isOfflineStb() ) {
                EvToast.show( m_context, "当前场所不支持此功能" );
                return;
            }
            // MENU_TYPE_ADD tells the pre-order listener to mark the song as pre-ordered. Other
            // pages use 0, so no tag is added there.
            m_selectedMenuType = MENU_TYPE_ADD;
        }
        else {
            m_selectedMenuType = 0;
        }
        final String selectedKey = getSelectedkey();

        if ( !EvAppState.getInstance().isLogin() && ( !EvAppState.getInstance().getStbState().isBindRoom() || EvAppState.getInstance().getStbState().isDemoShowing() ) ) { // 未登录且未绑定包厢

            if ( checkLogOut() ) {
                EvLog.w( LOG_TAG, "没有登录，也没有绑定包厢" );
            }
            UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam( getTabIndex() );
            param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {

                @Override
                public void onLoginResult( boolean bSuccess, Object onLoginResultParam ) {
                    if ( bSuccess ) {
                        startPreSongOptOperation( PreSongOptOperation.PreSongOptCtrlType.PreSongOptType_Add, selectedKey, m_onPreSongOptFinishListener );
                        StatisticLog.onEvent( m_context, selectedKey, StatisticLog.OPTTYPE_DIANGE, EvAppState.getInstance().getCustomID() );
                    }
                }

            };

            getOwnerController().requestCreate( UserLoginPage.class, param );

        }
        else { // 已经登录或已经绑定包厢
            if ( EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing() ) { // 绑定状态
                startStbSongOptOperation( StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Add, selectedKey, getPingfenFlagOnSTB( getSelectedIndex() ),
                        m_onStbSongOptFinishListener );
            }
            else {
                startPreSongOptOperation( PreSongOptOperation.PreSongOptCtrlType.PreSongOptType_Add, selectedKey, m_onPreSongOptFinishListener );
            }
            // The login path does not show the hint or lock the page, because the page is paused
            // while login is shown.
            showHintView( "点歌..." );
            m_loading = true;
            setPageEnable( false );
            StatisticLog.onEvent( m_context, selectedKey, StatisticLog.OPTTYPE_DIANGE, EvAppState.getInstance().getCustomID() );
        }
    }

    /**
     * Sends the selected song to the top of the big-screen queue. Results go to the same listener
     * as orders; no timeout detector is started here.
     */
    private void topSong() {

        // 收藏页面的歌曲不能置顶
        if ( m_pageType != TypeToShow.TYPE_COLLECTION ) {
            m_selectedMenuType = MENU_TYPE_TOP;

            final String selectedKey = getSelectedkey();

            StbSongOptOperation.StbSongOptOperationParam _param = new StbSongOptOperation.StbSongOptOperationParam();
            _param.roomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
            _param.type = StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Top;
            _param.ctrlValue = selectedKey;
            _param.pingfenFlag = getPingfenFlagOnSTB( getSelectedIndex() );

            StbSongOptOperation.StbSongOptOperationObserver observer = new StbSongOptOperation.StbSongOptOperationObserver();
            observer.owner = this;
            observer.onFinishListener = m_onStbSongOptFinishListener;

            StbSongOptOperation.getInstance().start( _param, observer );

            showHintView( "顶歌..." );
            m_loading = true;
            setPageEnable( false );
            StatisticLog.onEvent( m_context, selectedKey, StatisticLog.OPTTYPE_DIANGE, EvAppState.getInstance().getCustomID() );
        }
        else {
            m_selectedMenuType = 0;
        }
    }

    /**
     * Adds the selected song to the collection. This requires login; when not logged in, it opens
     * the login page and collects after a successful login. Offline boxes are refused with a
     * toast.
     */
    private void collectSong() {
        if ( EvAppState.getInstance().getStbState().isOfflineStb() ) {
            EvToast.show( m_context, "当前场所不支持此功能" );
            return;
        }
        final String selectedKey = getSelectedkey();

        if ( !EvAppState.getInstance().isLogin() ) {

            if ( checkLogOut() ) {
                EvLog.w( LOG_TAG, "没有登录" );
            }
            UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam( getTabIndex() );
            param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {

                @Override
                public void onLoginResult( boolean bSuccess, Object onLoginResultParam ) {
                    if ( bSuccess ) {
                        startCollectSongOptOperation( CollectSongOptOperation.CollectOptType.CollectOptType_Add, selectedKey,
                                m_onCollectSongOptFinishListener );
                        StatisticLog.onEvent( m_context, selectedKey, StatisticLog.OPTTYPE_COLLECT, EvAppState.getInstance().getCustomID() );
                    }
                }

            };
            getOwnerController().requestCreate( UserLoginPage.class, param );

        }
        else { // 已经登录
            showHintView( "收藏..." );
            m_loading = true;
            setPageEnable( false );
            startCollectSongOptOperation( CollectSongOptOperation.CollectOptType.CollectOptType_Add, selectedKey, m_onCollectSongOptFinishListener );
            StatisticLog.onEvent( m_context, selectedKey, StatisticLog.OPTTYPE_COLLECT, EvAppState.getInstance().getCustomID() );
        }
    }

    /**
     * Removes the selected song from the collection. m_isNeedToRefresh makes the finish listener
     * drop the row locally instead of reloading the list.
     */
    private void deleteSong() {
        if ( m_pageType == TypeToShow.TYPE_COLLECTION ) {
            m_selectedMenuType = MENU_TYPE_DELETE;
        }
        else {
            m_selectedMenuType = 0;
        }

        final String selectedKey = getSelectedkey();

        m_isNeedToRefresh = 1;
        showHintView( "删歌..." );
        m_loading = true;
        setPageEnable( false );
        startCollectSongOptOperation( CollectSongOptOperation.CollectOptType.CollectOptType_Del, selectedKey, m_onCollectSongOptFinishListener );
        StatisticLog.onEvent( m_context, selectedKey, StatisticLog.OPTTYPE_DELETE, EvAppState.getInstance().getCustomID() );
    }

    /**
     * Cancels the selected pre-order. Unlike the other actions, it does not set m_loading or lock
     * the page.
     */
    private void cancelPreOrder() {
        if ( m_pageType == TypeToShow.TYPE_COLLECTION ) {
            m_selectedMenuType = MENU_TYPE_CANCEL;
        }
        else {
            m_selectedMenuType = 0;
        }

        final String selectedKey = getSelectedkey();

        showHintView( "取消预点..." );
        startPreSongOptOperation( PreSongOptOperation.PreSongOptCtrlType.PreSongOptType_Del, selectedKey, m_onPreSongOptFinishListener );
        StatisticLog.onEvent( m_context, selectedKey, StatisticLog.OPTTYPE_DELETE, EvAppState.getInstance().getCustomID() );
    }

    private void startStbSongOptOperation( StbSongOptOperation.StbSongOptCtrlType type, String ctrlValue, String pingfenFlag,
            EvOperation.EvOperationObserver.OnFinishListener listener ) {
        StbSongOptOperation.StbSongOptOperationParam param = new StbSongOptOperation.StbSongOptOperationParam();
        param.roomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
        param.type = type;
        param.ctrlValue = ctrlValue;
        param.pingfenFlag = pingfenFlag;
        StbSongOptOperation.StbSongOptOperationObserver observer = new StbSongOptOperation.StbSongOptOperationObserver();
        observer.owner = this;
        observer.onFinishListener = listener;
        StbSongOptOperation.getInstance().start( param, observer );

        // 单机启动超时检测
        if ( EvAppState.getInstance().getStbState().isOfflineOrSingleStbSystemType() ) {
            startUDPTimeOutDetector( m_onAddSongTimeOutListener );
        }

    }

    private void startPreSongOptOperation( PreSongOptOperation.PreSongOptCtrlType type, String value, EvOperation.EvOperationObserver.OnFinishListener listener ) {
        PreSongOptOperation.PreSongOptOperationParam songOptparam = new PreSongOptOperation.PreSongOptOperationParam();
        songOptparam.customId = EvAppState.getInstance().getCustomID();
        songOptparam.type = type;
        songOptparam.operValue = value;

        PreSongOptOperation.PreSongOptOperationObserver observer = new PreSongOptOperation.PreSongOptOperationObserver();
        observer.owner = this;
        observer.onFinishListener = listener;

        PreSongOptOperation.getInstance().start( songOptparam, observer );
    }

    private void startCollectSongOptOperation( CollectSongOptOperation.CollectOptType type, String songId, EvOperation.EvOperationObserver.OnFinishListener listener ) {
        CollectSongOptOperation.CollectSongOptOperationParam param = new CollectSongOptOperation.CollectSongOptOperationParam();
        param.customId = EvAppState.getInstance().getCustomID();
        param.type = type;
        param.songId = songId;
        CollectSongOptOperation.CollectSongOptOperationObserver observer = new CollectSongOptOperation.CollectSongOptOperationObserver();
        observer.owner = this;
        observer.onFinishListener = listener;
        CollectSongOptOperation.getInstance().start( param, observer );
    }

    private int getDataCount() {
        return ( m_datas == null ) ? 0 : m_datas.size();
    }

    /**
     * @brief 获取歌曲列表
     * @param evParam
     */
    private void requestSongList( EvPageBase.EvPageParamBase evParam ) {
        CommonSongOperationParam.SongRequestType songType = CommonSongOperationParam.SongRequestType.SongRequestType_None;

        EvRequestPageParam param = (EvRequestPageParam)evParam;
        int startPos = getDataCount();

        AppData.RequestSongParam songParam = null;
        if ( m_IsSearching ) {
            songParam = m_SearchRequestParam;
            songType = m_searchSongRequestType;
        }
        else {
            EvLog.i( LOG_TAG, "param.typeId=" + param.typeId );

            songParam = new AppData.RequestSongParam();
            String newId;
            switch ( param.type ) {
                case TYPE_SINGER:                    
                	songParam.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
                    songType = CommonSongOperationParam.SongRequestType.SongRequestType_D544;
                    songParam.singerId = param.songsterId;
                    break;
                case TYPE_SONG_TYPE:
                    songType = CommonSongOperationParam.SongRequestType.SongRequestType_D544;
                    songParam.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
                    songParam.typeId = param.typeId;
                    songParam.typeCode = param.typeCode;
                    break;
                case TYPE_COLLECTION:
                    newId = EvAppState.getInstance().getCustomID();
                    // With no customer id the user is logged out. The list is emptied and login is
                    // opened, without any request.
                    if ( null == newId ) {
                        m_preOrderedList.clear();
                        m_datas.clear();
                        m_tableView.reloadData();
                        m_customId = null;
                        getOwnerController().requestCreate( UserLoginPage.class, new UserLoginPage.UserLoginPageParam( getTabIndex() ) );
                        return;
                    }

                    if ( null == m_customId || !m_customId.equals( newId ) ) {
                        // customId改变，刷新
                        m_preOrderedList.clear();
                        m_datas.clear();
                        m_tableView.reloadData();
                        m_ShowWaitDialogEnable = true;
                        // Restarts from position 0 for a new user; the old rows are also cleared
                        // again when the response arrives.
                        startPos = 0;
                        m_bClearListEnable = true;
                    }

                    m_customId = newId;
                    CollectSongOperation.CollectSongOperationParam songParam2 = new CollectSongOperation.CollectSongOperationParam();
                    songParam2.customId = EvAppState.getInstance().getCustomID();
                    songParam2.collectionTypeId = param.collectionTypeID;
                    songParam2.startPos = startPos;
                    songParam2.requestNum = 20;

                    CollectSongOperation.CollectSongOperationObserver observer2 = new CollectSongOperation.CollectSongOperationObserver();
                    observer2.owner = this;
                    observer2.onFinishListener = m_onGetCollectSongListFinishListener;

                    CollectSongOperation.getInstance().start( songParam2, observer2 );

                    if ( m_ShowWaitDialogEnable ) {
                        m_ShowWaitDialogEnable = false;

                        showHintView( "加载中..." );
                        m_loading = true;
                        setPageEnable( false );
                    }
                    return;
                default:
                    break;
            }

        }
        songParam.startPos = startPos;
        songParam.requestNum = 20; // 获取或请求的条数，默认固定为20条

        CommonSongOperationParam songParam2 = new CommonSongOperationParam();
        songParam2.mType = songType;
        songParam2.mRequestParam = songParam;

        CommonSongOperationObserver observer = new CommonSongOperationObserver();
        observer.owner = this;
        observer.onFinishListener = m_onGetSongListFinishListener;
        CommonSongOperation.getInstance().start( songParam2, observer );

        if ( checkLogOut() ) {
            EvLog.v( LOG_TAG, "get result ..." );
        }

        if ( m_ShowWaitDialogEnable ) {
            m_ShowWaitDialogEnable = false;

            showHintView( "加载中..." );
            m_loading = true;
            setPageEnable( false );
        }
    }

    private void getMoreResult() {
        requestSongList( m_param );
    }

    // 搜索框变化就刷新，恢复为普通列表
    private void reloadView() {
        m_datas.clear();
        m_tableView.reloadData();
        m_ShowWaitDialogEnable = true;
        m_loadSongListEnable = true;
        m_IsSearching = false; // 只改变刷新效果，不改变m_searchView是否显示
        m_SearchRequestParam = null;
        requestSongList( m_param );
    }

    /**
     * Starts a new search from row 0, because m_datas is cleared before startPos is read. Only
     * singer and song-type lists set search fields; other kinds send just the company code and
     * start position. This observer has no owner, so cancelAllOperation may not stop it.
     */
    private void doSearch( String keyString ) {

        EvLog.i( LOG_TAG, "search '" + keyString + "'" );
        EvRequestPageParam param = m_param;

        m_SearchRequestParam = new AppData.RequestSongParam();

        m_datas.clear();
        m_tableView.reloadData();

        m_SearchRequestParam.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
        switch ( param.type ) {
            case TYPE_SINGER:
                m_searchSongRequestType = CommonSongOperationParam.SongRequestType.SongRequestType_D544;
                m_SearchRequestParam.searchKey = keyString;         
                m_SearchRequestParam.songName = keyString;
                m_SearchRequestParam.singerId = param.songsterId;
                break;
            case TYPE_SONG_TYPE:
                m_searchSongRequestType = CommonSongOperationParam.SongRequestType.SongRequestType_D544;
                m_SearchRequestParam.searchKey = keyString;
                m_SearchRequestParam.songName = keyString;
                m_SearchRequestParam.typeId = param.typeId;
                m_SearchRequestParam.typeCode = param.typeCode;
                break;
            default:
                break;
        }

        // Always 0 here, because the list was just cleared.
        m_SearchRequestParam.startPos = getDataCount();
        m_SearchRequestParam.requestNum = 20;

        CommonSongOperationParam songParam = new CommonSongOperationParam();
        songParam.mType = m_searchSongRequestType;
        songParam.mRequestParam = m_SearchRequestParam;

        CommonSongOperationObserver observer = new CommonSongOperationObserver();
        observer.onFinishListener = m_onGetSongListFinishListener;

        CommonSongOperation.getInstance().start( songParam, observer );

        if ( checkLogOut() ) {
            EvLog.v( LOG_TAG, "search ..." );
        }

        m_IsSearching = true;
        showHintView( "正在搜索" );
        m_loading = true;
        setPageEnable( false );
    }

    private void cancelAllOperation() {
        PreSongOptOperation.getInstance().stop( this );
        CommonSongOperation.getInstance().stop( this );
        CollectSongOptOperation.getInstance().stop( this );
        CollectSongOperation.getInstance().stop( this );
        StbSongOptOperation.getInstance().stop( this );
    }
    
    /**
     * Only when bound to a room and not in demo mode: records a successful order in local history
     * and uploads it. An out-of-range index is only logged.
     */
    private void saveOrderedHistory(int index) {
    	if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {
    		
    		if (index >= 0 && index < m_datas.size()) {
    			
    		    DataItem.OrderedSongData data = new DataItem.OrderedSongData();

        		data.m_songId = getSongID(index);
        		data.m_songName = getSongName(index);
        		data.m_singerId = getSingerID(index);
        		data.m_singerName = getSingerName(index);

        		data.m_companyId = EvAppState.getInstance().getStbState().getCompanyUUID();
        		data.m_companyType = EvAppState.getInstance().getStbState().getCompanyType();
        		
        		// 点歌成功
        		data.m_songType = getSongType(index);
        		data.m_modifyTime = System.currentTimeMillis();
        		
        		ResManager.getInstance().addOrderedSongData(data);

        		// 上传点播历史记录数据
        		InteractionUtil.uploadUserTrackOnStbSong( getSongID( index ), getPingfenFlagOnSTB(index), 3);
    			
    		} else {
    			EvLog.w(LOG_TAG, "index invalid:" + index);
    		}
    		
    	}
    }

    /**
     * Starts a one-shot timer on a background thread that calls listener.onTimeOut on the UI
     * thread after REQUEST_TIME_OUT ms, unless it was cancelled first. Only one timer is tracked;
     * starting another replaces the reference.
     */
    private void startUDPTimeOutDetector(final IOnUdpTimeOutListener listener) {
        m_AsyncTask = new AsyncTask<Object, Object, Object>() {

            boolean isActived = true;

            @Override
            protected Object doInBackground( Object... params ) {
                try {
                    Thread.sleep( REQUEST_TIME_OUT );
                }
                catch ( InterruptedException e ) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onCancelled() {
                // onPostExecute is not called after cancel, so this flag only guards late
                // delivery.
                isActived = false;
                super.onCancelled();
            }

            @Override
            protected void onPostExecute( Object result ) {
                if ( isActived && listener != null ) {
                    listener.onTimeOut();
                }
                super.onPostExecute( result );
            }
        }.execute();
        m_TaskRunning = true;
    }

    /**
     * Cancels the timer if it is running. Called on every big-screen result, even when no timer
     * was started.
     */
    private void stopUDPTimeOutDetector() {
        if ( m_AsyncTask != null && m_TaskRunning ) {
            EvLog.i( LOG_TAG, "cancel udp timeout detector." );
            m_AsyncTask.cancel( true );
        }
        m_TaskRunning = false;
    }

    private interface IOnUdpTimeOutListener {

        void onTimeOut();
    }
    
    /**
     * 读取歌单列表操作返回的监听器
     * 
     */
    private final EvOperation.EvOperationObserver.OnFinishListener m_onGetSongListFinishListener = new EvOperation.EvOperationObserver.OnFinishListener() {

        @Override
        public void onFinish( EvOperation.EvOperationParam param, EvOperation.EvOperationResult result, Object extraData ) {            
            hideHintView();
            m_loading = false;
            setPageEnable( true );

            if ( result != null && result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success ) {
                CommonSongOperationResult requestResult = (CommonSongOperationResult)result;
                if ( requestResult.mResultList != null ) {
                    if ( m_loadSongListEnable && !m_IsSearching ) {
                        m_loadSongListEnable = false;
                    }

                    if ( m_bClearListEnable ) {
                        m_bClearListEnable = false;
                        m_preOrderedList.clear();
                        m_datas.clear();
                    }

                    EvLog.i( LOG_TAG, "size=" + requestResult.mResultList.size() + ",total=" + requestResult.mTotalNum );
                    List<Map<String, String>> tmpList = requestResult.mResultList;

                    // An empty list means this is the first page, so old pre-order marks are
                    // dropped before the new ones are saved.
                    savePreOrderedKey( tmpList, getDataCount() > 0 ? false : true ); // 第一页需要重新保存预点信息

                    for ( int i = 0; i < tmpList.size(); ++i ) {
                        m_datas.add( tmpList.get( i ) );
                    }

                    int total = requestResult.mTotalNum;
                    // 更改 拖拽加载状态 ...
                    if ( total <= getDataCount() ) {
                        m_tableView.setDragViewBottomStatus( EvDragUpdateTableView.DragStatus.LoadFinish );
                    }
                    else {
                        m_tableView.setDragViewBottomStatus( EvDragUpdateTableView.DragStatus.Idle );
                    }

                    resetNoticeView( getNoticeString(), false );
                    EvLog.i( LOG_TAG, "to reload tableview..." );
                    m_tableView.reloadData();
                }
                else {
                    if ( getDataCount() <= 0 ) {
                        resetNoticeView( "加载时出错", true );
                    }
                    else {
                        m_tableView.setDragViewBottomStatus( EvDragUpdateTableView.DragStatus.LoadFailed );
                    }
                }
            }
            else {
                if ( getDataCount() <= 0 ) {
                    resetNoticeView( "加载时出错", true );
                }
                else {
                    m_tableView.setDragViewBottomStatus( EvDragUpdateTableView.DragStatus.LoadFailed );
                }
            }
        } // end finish
    };
    
    /**
     * 读取收藏歌单列表操作返回的监听器
     * 
     */
    private final EvOperation.EvOperationObserver.OnFinishListener m_onGetCollectSongListFinishListener = new EvOperation.EvOperationObserver.OnFinishListener() {

        @Override
        public void onFinish( EvOperation.EvOperationParam param, EvOperation.EvOperationResult result, Object extraData ) {
            hideHintView();

            m_loading = false;
            setPageEnable( true );

            if ( result != null && result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success ) {
                CollectSongOperation.CollectSongOperationResult requestResult = (CollectSongOperation.CollectSongOperationResult)result;
                if ( requestResult.mResultList != null ) {
                    if ( m_loadSongListEnable && !m_IsSearching ) {
                        m_loadSongListEnable = false;
                    }

                    if ( m_bClearListEnable ) {
                        m_bClearListEnable = false;
                        m_preOrderedList.clear();
                        m_datas.clear();
                    }

                    EvLog.i( LOG_TAG, "size=" + requestResult.mResultList.size() );
                    List<Map<String, String>> tmpList = requestResult.mResultList;

                    savePreOrderedKey( tmpList, getDataCount() > 0 ? false : true ); // 第一页需要重新保存预点信息

                    for ( int i = 0; i < tmpList.size(); ++i ) {
                        m_datas.add( tmpList.get( i ) );
                    }

                    int total = requestResult.mTotalNum;
                    // 更改 拖拽加载状态 ...
                    if ( total <= getDataCount() ) {
                        m_tableView.setDragViewBottomStatus( EvDragUpdateTableView.DragStatus.LoadFinish );
                    }
                    else {
                        m_tableView.setDragViewBottomStatus( EvDragUpdateTableView.DragStatus.Idle );
                    }

                    resetNoticeView( getNoticeString(), false );
                    m_tableView.reloadData();
                }
                else {
                    if ( getDataCount() <= 0 ) {
                        resetNoticeView( "加载时出错", true );
                    }
                    else {
                        m_tableView.setDragViewBottomStatus( EvDragUpdateTableView.DragStatus.LoadFailed );
                    }
                }
            }
            else {
                if ( getDataCount() <= 0 ) {
                    resetNoticeView( "加载时出错", true );
                }
                else {
                    m_tableView.setDragViewBottomStatus( EvDragUpdateTableView.DragStatus.LoadFailed );
                }
            }
        } // end finish
    };
    
    /**
     * 收藏相关操作返回的监听器
     * 
     */
    private final EvOperation.EvOperationObserver.OnFinishListener m_onCollectSongOptFinishListener = new EvOperation.EvOperationObserver.OnFinishListener() {

        @Override
        public void onFinish( EvOperation.EvOperationParam param, EvOperation.EvOperationResult result, Object extraData ) {
            String msg = null;

            if( null != result ) {
                msg = ((CollectSongOptOperation.CollectSongOptOperationResult)result).mErrorMsg;
            }

            hideHintView();

            m_loading = false;
            setPageEnable( true );

            if ( result != null && result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success ) {
                if ( m_isNeedToRefresh == 1 ) {
                    m_isNeedToRefresh = 0;

                    // A selected index of -1 here would throw. This relies on a cell being
                    // selected before delete.
                    m_datas.remove( getSelectedIndex() );

                    if ( m_selectedMenuType == MENU_TYPE_DELETE && m_preOrderedList.size() > 0 ) {
                        m_preOrderedList.remove( getSelectedkey() );
                    }

                    resetNoticeView( getNoticeString(), true );
                    m_tableView.reloadData();
                }
                setSelectedKey( null, -1 );
                m_selectedMenuType = 0;
                if (msg != null) {
                    EvToast.show( m_context, msg, 0 );
                }
            }
            else {
                setSelectedKey( null, -1 );
                m_selectedMenuType = 0;
                EvToast.show( m_context, msg==null ? "操作失败！" : msg, 0 );
            }
        } // end finish
    };
    
    /**
     * 预点操作返回的监听器
     * 
     */
    private final EvOperation.EvOperationObserver.OnFinishListener m_onPreSongOptFinishListener = new EvOperation.EvOperationObserver.OnFinishListener() {

        @Override
        public void onFinish( EvOperation.EvOperationParam param, EvOperation.EvOperationResult result, Object extraData ) {

            String msg = null;
            if (null != result) {
                msg = ((PreSongOptOperation.PreSongOptOperationResult)result).mErrorMsg;
            }

            hideHintView();

            m_loading = false;
            setPageEnable( true );
            if ( result != null && result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success ) {
                if ( m_selectedMenuType == MENU_TYPE_ADD && m_selectedKey != null ) { // 预点,需要主动设置返回的预订信息
                    m_preOrderedList.add( m_selectedKey );
                    m_tableView.reloadData();
                }
                else if ( m_selectedMenuType == MENU_TYPE_CANCEL && m_selectedKey != null && m_preOrderedList.size() > 0 ) { // 取消预点键
                    m_preOrderedList.remove( m_selectedKey );
                    m_tableView.reloadData();
                }
                setSelectedKey( null, -1 );
                m_selectedMenuType = 0;

                // 重置同步标志
                KTVTool.setSyncDataFlag( m_context, false );

                if (msg != null) {
                    EvToast.show( m_context, msg, 0 );
                }
            }
            else {
                setSelectedKey( null, -1 );
                m_selectedMenuType = 0;
                EvToast.show( m_context, "操作失败！", 0 );
            }
        }
    };

    /**
     * 大屏控制操作的返回监听器
     * 
     */
    private final EvOperation.EvOperationObserver.OnFinishListener m_onStbSongOptFinishListener = new EvOperation.EvOperationObserver.OnFinishListener() {

        @Override
        public void onFinish( EvOperation.EvOperationParam param, EvOperation.EvOperationResult result, Object extraData ) {
            stopUDPTimeOutDetector();

            StbSongOptOperation.StbSongOptOperationResult rst = null;
            String msg = null;

            if( null != result ) {
                rst = (StbSongOptOperation.StbSongOptOperationResult)result;
                msg = rst.mErrorMsg;
                if (null != msg && msg.length() == 0) {// 空串显示自定义内容
                    msg = null;
                }
            }

            EvLog.v( LOG_TAG, "stb song opt result...msg=" + msg );
            hideHintView();

            m_loading = false;
            setPageEnable( true );
            if ( result != null && result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success ) {
                // Must run before the selection is cleared, because it reads the selected index.
                saveOrderedHistory(getSelectedIndex());
                setSelectedKey( null, -1 );
                m_selectedMenuType = 0;

                // 点播时如果是达榜歌曲，则提示稍后开始演唱
                if (isDaBangSongs()) {
                    EvToast.show( m_context, "马上开始达人榜歌曲演唱，请准备！", 1 );
                } else {
                    EvToast.show( m_context, msg != null ? msg : "点歌成功！", 0 );
                }

            }
            else {
                setSelectedKey( null, -1 );
                m_selectedMenuType = 0;
                EvToast.show( m_context, msg != null ? msg : "点歌失败！", 0 );

                if ( null != rst && rst.mErrorCode == 199 ) {
                    KTVTool.clearBindStatusAndJumpToHomePage( SongListPage.this );
                }
            }
        } // end finish
    };

    /**
     * 歌单TableView的数据源实现
     * 
     */
    private final EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {

        public int numberOfSection( EvTableView tableView ) {
            return 1;
        }

        public int numberOfRow( EvTableView tableView, int section ) {
            EvLog.w( LOG_TAG, "size = " + m_datas.size() );
            return getDataCount();
        }

        public EvTableViewCell cellForRow( EvTableView tableView, int section, int row ) {
            EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier( SongListPage.class.hashCode() );

            if ( cell == null ) {
                cell = new EvTableViewCell( m_context, SongListPage.class.hashCode() );

                cell.setExpandViewLeft( null );
                cell.setExpandViewTop( null );
                cell.setExpandViewRight( null );
                cell.setExpandViewMargin( EvMargin.Zero );

                cell.setIconViewReserveSpace( false );
                cell.setHighlightable( false );
                cell.getCenterMainLabel().setTextSize( EvStyleCommon.defaultStyle().textSizeBig );
                cell.getCenterMainLabel().setSingleLine( true );
                cell.getCenterSubLabel().setSingleLine( true );

                // 靠右
                cell.getAccessoryView().setGravity( Gravity.RIGHT );

                cell.setMinimumHeight( (int)( CELL_MIN_HEIGHT * EvUIKit.getScreenDensity() ) );
            }

            boolean isPreordered = m_preOrderedList.contains( getSongID( row ) );

            cell.getCenterMainLabel().setText( getSongNameStartWithIndex( row, (m_pageType == TypeToShow.TYPE_COLLECTION? true : false) ) );
            cell.getCenterSubLabel().setText( getSingerName( row ) );
            // The "预点" tag appears only on the collection page while not bound to a room.
            if ( isPreordered && !m_bRoomBinded && m_pageType == TypeToShow.TYPE_COLLECTION ) { // 未绑定包厢且是收藏页面
                cell.getAccessoryView().setText( "预点" );
                cell.getAccessoryView().setTextColor( COLOR_ORANGE );
                cell.getAccessoryView().setVisibility( View.VISIBLE );
                cell.getAccessoryView().setBackgroundColor( Color.TRANSPARENT );
            }
            else {
                cell.getAccessoryView().setVisibility( View.GONE );
            }
            if ( isDaBangSongs() ) {
                cell.setExpandViewBottom( null );
            }
            else {
                cell.setExpandViewBottom( getMenuView( isPreordered, isPFEnable( row ) ) );
            }
            

            return cell;
        }

        public View headerViewForSection( EvTableView tableView, int section ) {

            return null;
        }

        public View footerViewForSection( EvTableView tableView, int section ) {

            return null;
        }
    };

    /**
     * 歌单TableView的Cell选中回调实现
     * 
     */
    private final EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener() {

        public void onSelectCell( EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus cellStatus ) {
            boolean bTmp = true;
            final String nkey = getSongID( row );

            final String okey = getSelectedkey();

            if ( okey != null ) {
                if ( okey.equals( nkey ) ) { // 取消
                    bTmp = false;
                    setSelectedKey( null, -1 );
                }
            }
            else { // 选中
                setSelectedKey( nkey, row );
            }

            //  点歌时如果是达榜歌曲，则需要进行提示
            if (isDaBangSongs()) {

                EvMessageBox mb = new EvMessageBox(  m_context);
                mb.setTitleText( "想马上开始演唱吗？" );
                mb.setContentText( "参与K米达人榜比赛，大屏幕将马上切歌并播放您点播的《" + getSongName( row ) + "》" );
                mb.addButton( "取消", new View.OnClickListener() {

                    public void onClick( View v ) {
                    }
                } );
                mb.addButton( "参加", new View.OnClickListener() {

                    public void onClick( View v ) {
                        addSong();
                    }
                } );
                mb.show();
            }
            else {
            	cellStatus.bSelected = bTmp;
                cellStatus.bShowExpandViewLeft = bTmp;
                cellStatus.bShowExpandViewTop = bTmp;
                cellStatus.bShowExpandViewRight = bTmp;
                cellStatus.bShowExpandViewBottom = bTmp;
            }
         
        }
    };

    /**
     * 歌单TableView的Cell取消选中回调实现
     * 
     */
    private final EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener() {

        public void onDeselectCell( EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus cellStatus ) {
            boolean bTmp = false;
            setSelectedKey( null, -1 );

            cellStatus.bSelected = bTmp;
            cellStatus.bShowExpandViewLeft = bTmp;
            cellStatus.bShowExpandViewTop = bTmp;
            cellStatus.bShowExpandViewRight = bTmp;
            cellStatus.bShowExpandViewBottom = bTmp;
        }
    };

    private final EvDragUpdateTableView.OnDragViewActionListener m_TableViewBottomUpdateActionListener = new EvDragUpdateTableView.OnDragViewActionListener() {

        public void onDragViewDragMove(EvDragUpdateTableView tableView, float movePercent) {

        }

        public void onDragViewDragEnd(EvDragUpdateTableView tableView, float movePercent) {

        }

        // Pulling at the bottom loads the next 20 rows of the current list.
        public void onDragViewConfirmUpdate(EvDragUpdateTableView tableView) {
            getMoreResult(); // 获取更多歌单结果
        }

        public void onDragViewDragCancel(EvDragUpdateTableView tableView) {

        }
    };

    /**
     * Runs on the UI thread when an offline or single-box order gets no reply in time. It unlocks
     * the page and clears the selection.
     */
    private final IOnUdpTimeOutListener m_onAddSongTimeOutListener = new IOnUdpTimeOutListener() {

        @Override
        public void onTimeOut() {
            hideHintView();

            m_loading = false;
            setPageEnable( true );

            setSelectedKey( null, -1 );
            m_selectedMenuType = 0;
            EvToast.show( m_context, "通信超时！", 0 );
        }

    };
}
