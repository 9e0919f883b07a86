/*
 * Runs the selected-songs page. The page is a single-tab EvTabView whose only item is the sub-view
 * that matches the room state, plus a title-bar filter between all songs and the user's own, a
 * refresh button, and a one-time overlay hint pointing at the filter. On each resume,
 * checkSelectedView reads EvAppState's bind, demo, system-type and net-type flags and picks one of
 * four sub-views (STB, MSTB TCP, MSTB UDP or the empty bind prompt); switchSelectView shows it,
 * hides the rest and stores it in mSelectedView. refreshViewer then resumes or pauses that view,
 * and getResultList asks it for its data. While no room is bound, a bind-finish listener waits to
 * re-run onResume; a closed room or a bad bind code clears the binding, shows the empty view and
 * leaves for the pick-song home page.
 */
package com.cynonex.MobileKTV.Stb.Selected;

import static com.cynonex.MobileKTV.Stb.Selected.StbUtil.TITLE_TAB_INDICATOR_COLOR_HL;
import static com.cynonex.MobileKTV.Stb.Selected.StbUtil.TITLE_TAB_INDICATOR_COLOR_N;
import static com.cynonex.MobileKTV.Stb.Selected.StbUtil.TITLE_TAB_TEXT_COLOR_N;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.EvTabView;
import com.cynonex.CommonUI.EvTabView.OnTabItemChangeListener;
import com.cynonex.CommonUI.EvTabView.TabAdapter;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.EvFloatingView;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.Selected.StbUtil.FilterType;
import com.cynonex.MobileKTV.Stb.Selected.StbUtil.ShowType;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.RemoteControlAppPage;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.net.RoomBind.EvRoomBindManager;
import com.cynonex.common.net.RoomBind.EvRoomBindUtil;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvHintViewFlagManager;
import com.cynonex.common.utils.EvStbState;

/**
 * Relies on the base page for m_topView, the processing hint view and the mstb receiver hooks.
 * onCreate must run before any callback that touches mHandler, mContext or the title-bar views.
 */
public class SelectedSongPage extends RemoteControlAppPage
{
    private static final String TAG = SelectedSongPage.class.getSimpleName();

    private static final String     ERR_MSG_CLOSE_ROOM       = "包厢关房！";

    private static final String     SELECTED_VIEW_TITLE      = "已点歌曲";

    /**
     * Index of the only tab. mCurViewTab is only ever assigned this value, so the default branches
     * in checkView, refreshViewer and switchInnerView are never reached.
     */
    private static final int VIEW_TAB_SELECTED           = 0;

    /**
     * Codes kept in mSelectedViewType for the sub-view currently shown. switchSelectView returns
     * early for any other value.
     */
    private static final int SELECTED_TYPE_STB           = 0;
    private static final int SELECTED_TYPE_MSTB_UDP      = 1;
    private static final int SELECTED_TYPE_MSTB_TCP      = 2;
    private static final int SELECTED_TYPE_EMPTY         = 3;

    /**
     * True from the end of onCreate until the start of onDestroy. The delayed hint runnable and
     * hideHintView check it so they do nothing on a page being torn down.
     */
    private boolean                 mPageEnable     = false;
    /**
     * Last mode chosen by checkSelectedView. onDestroy uses it to decide whether to unregister the
     * mstb receiver, and mstbOnReceiveData forwards broadcasts only while it is TYPE_MSTB_UDP.
     */
    private ShowType                mCurType        = ShowType.TYPE_NONE;
    private Context                 mContext        = null;

    private LinearLayout            mPageMainLayout = null;
    private EvTabView               mScrollTabView  = null;
    private LinearLayout            mCustomTopCenterView = null;
    private TextView                mFilterAllView = null;
    private View                    mFilterAllIndicator = null; // indicator
    private TextView                mFilterMineView = null;
    private View                    mFilterMineIndicator = null; // indicator
    /**
     * Set by checkCustomTopCenterViewVisible. While it is false, updateCustomTopCenterView neither
     * recolours the filter cells nor logs a switch event.
     */
    private boolean                 mFilterLayoutVisible = false;

    /**
     * Starts at FILTER_ALL and changes only through the two filter cells' click handlers. Each
     * handler passes the new value to mSelectedView.doOnFilterChanged.
     */
    private FilterType              mFilterType = FilterType.FILTER_ALL;

    /**
     * Target of the refresh button and of UDP broadcasts. The tab adapter's getTabItemView and
     * switchInnerView both set it to mSelectedView.
     */
    private BaseStbSongView mCurPageView          = null;
    private Handler                 mHandler        = null;
    private int                     mCurViewTab     = VIEW_TAB_SELECTED;
    private EvButton mTopRightView   = null;


    /**
     * Starts as the none view built in initPageViews. Afterwards it points at whatever
     * switchSelectView last picked, until onDestroy sets it to null.
     */
    private BaseStbSongView mSelectedView         = null;  //包厢
    /**
     * -1 matches no SELECTED_TYPE code, so the first checkSelectedView after creation always calls
     * switchSelectView and returns true.
     */
    private int                     mSelectedViewType       = -1;      //别删
    private StbEmptyView            mSelectedEmptyView      = null;
    private StbEmptyView            mSelectedNoneView      = null;
    private StbSelectedSongView     mSelectedStbView        = null;       //包厢对象
    private StbSelectedSongView     mSelectedMstbTcpView    = null;   //TCP版的mstb包厢
    private MSTB_UDP_SongView mSelectedMstbUdpView    = null;   //UDP版的mstb包厢

    @Override
    protected String getTitleText() {
        return SELECTED_VIEW_TITLE;
    }

    @Override
    protected String getPageName() {
        return SELECTED_VIEW_TITLE;
    }

    /**
     * Logs a refresh statistic on every tap. It asks the current sub-view to reload only when a
     * room is bound and no demo is showing, which is the same condition checkTopRightViewVisible
     * uses to show the button.
     */
    private View.OnClickListener m_onClickTopRightBtnListener = new OnClickListener()
    {

        @Override
        public void onClick(View v) {
            //统计刷新事件
            StatisticLog.onSelectedPageClickEvent(mContext, StatisticLog.OPTTYPE_REFRESH, EvAppState.getInstance().getCustomerState().getCustomID());
            if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing())
            {
                if (mCurPageView != null)
                {
                    mCurPageView.doOnClickRefresh();
                }

            }
        }
    };

    /**
     * mContext is assigned before initPageViews because the filter header is built from it.
     * mHandler is created only after initPageViews, which is why initCustomTopCenterView asks for
     * the header without the hint, since the hint path posts to mHandler.
     */
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase createParam)
    {
        super.onCreate(createParam);

        // create a layout
        mContext = getContext();
        initPageViews(getContext());

        setBottomViewVisible(false);

        mPageEnable = true;

        mHandler = new Handler();

        EvLog.i(TAG, "page enable");
        checkRemoteControlViewVisible();

        //统计点歌页面浏览事件
        StatisticLog.onSelectedPageClickEvent(mContext, StatisticLog.OPTTYPE_BROWSE, EvAppState.getInstance().getCustomerState().getCustomID());
    }

    /**
     * The bind-finish listener is added only while unbound, and the close-room listener is
     * installed so a closed room can reset the page. The title-bar controls are refreshed before
     * the list. checkView first swaps in the right sub-view and reports whether it changed;
     * refreshViewer then resumes that view, resetting its data only on a change; getResultList
     * finally requests the list. Example: on the first resume with a bound offline TCP room,
     * mSelectedViewType goes from -1 to MSTB TCP, so the reset flag is true.
     */
    @Override
    protected void onResume(EvPageBase.ResumeReason reason)
    {
        super.onResume(reason);

        if (!EvAppState.getInstance().getStbState().isBindRoom())
        {
            addBindFinishListener();
        }

        EvAppState.getInstance().getStbState().setIOnCloseSelectedPageListener(m_onCloseBindedRoomListener);

        checkTopRightViewVisible();
        checkCustomTopCenterViewVisible(true);

        boolean resetEnable = checkView(); //先根据状态刷新列表页的显示
        refreshViewer(true, resetEnable); //再根据状态刷新数据

        getResultList();

    }

    /**
     * Undoes what onResume installed and pauses the shown sub-view before the base class pauses.
     * The bind-finish listener is removed whether or not onResume added it.
     */
    @Override
    protected void onPause(EvPageBase.PauseReason reason)
    {
        removeBindFinishListener();
        EvAppState.getInstance().getStbState().setIOnCloseSelectedPageListener(null);
        refreshViewer(false, false);
        super.onPause(reason);
    }


    /**
     * mPageEnable is cleared first so a hint runnable or a hideHintView call arriving during
     * teardown does nothing. The mstb receiver is unregistered only when the last mode was UDP,
     * the only mode in which checkSelectedView registers it.
     */
    @Override
    protected void onDestroy()
    {
        EvLog.i(TAG, "page disable");
        mPageEnable = false;

        if (mCurType == ShowType.TYPE_MSTB_UDP)
        {
            mstbReceiverUnregister();
        }

        EvAppState.getInstance().getStbState().setIOnCloseSelectedPageListener(null);

        mSelectedView = null;

        // Only song views that switchSelectView actually built are non-null here, so only those
        // get doOnDestroy.
        if(mSelectedStbView!=null)
        {
            mSelectedStbView.doOnDestroy();
        }
        if(mSelectedMstbTcpView!=null)
        {
            mSelectedMstbTcpView.doOnDestroy();
        }
        if(mSelectedMstbUdpView!=null)
        {
            mSelectedMstbUdpView.doOnDestroy();
        }
        if(mSelectedEmptyView!=null)
        {
            mSelectedEmptyView.doOnDestroy();
        }

        // Drops a hint post still waiting out its 200 ms delay so it cannot fire after the page is
        // gone.
        if(mHandler != null){
            mHandler.removeCallbacks(mShowNoticeHintViewRunnable);
        }

        if(mMineHintView!=null)
        {
            mMineHintView.hide();
        }

        super.onDestroy();
    }

    /**
     * Broadcast data from the mstb receiver reaches the current sub-view only in UDP mode; in
     * every other mode it is dropped.
     */
    @Override
    protected void mstbOnReceiveData(Context context, Intent intent)
    {
        if (mCurType == ShowType.TYPE_MSTB_UDP)
        {
            if (mCurPageView != null)
            {
                mCurPageView.onMstbUpdate(context, intent);
            }
        }
    }

    /**
     * Sub-views call this to show a processing hint with a message or to hide it. It returns true
     * for either request.
     */
    private CustomListeners.IShowHintViewListener m_onShowHintViewListener = new CustomListeners.IShowHintViewListener(){
        @Override
        public boolean onShow(boolean bShow,String strMessage) {
            if (bShow) {
                showHintView(strMessage);
            }else{
                hideHintView();
            }
            return true;
        }
    };

    /**
     * 显示提示框
     */
    private void showHintView(String strMessage) {
        // A show request arriving while the page is not resumed is dropped.
        if (isResume()) {
            EvLog.i(TAG, "000");
            showProcessingHintView(strMessage);
        }
    }

    /**
     * 隐藏提示框
     */
    private void hideHintView() {
        // The do/while(false) lets the disabled-page check break out, so the hint is left alone
        // once onDestroy has cleared mPageEnable.
        do {
            if (!mPageEnable) {
                EvLog.w(TAG, "page disable:" + mPageEnable);
                break;
            }
            hideProcessingHintView();
        } while (false);
    }

    /**
     * Registered only between onResume and onPause, and cleared again in onDestroy, so the toast
     * and reset happen only while the page is resumed.
     */
    private EvStbState.IOnCloseBindedRoomListener m_onCloseBindedRoomListener = new EvStbState.IOnCloseBindedRoomListener(){

        @Override
        public void onCloseRoom() {
            EvToast.show(mContext, ERR_MSG_CLOSE_ROOM, Toast.LENGTH_SHORT);
            processBindCodeError();
        }
    };

    /**
     * Given to each of the three song sub-views. Any of them reporting a bad bind code leads to
     * the same reset as a closed room, without the toast.
     */
    private IOnEventListener mOnBindCodeErrorListener = new IOnEventListener(){
        @Override
        public void onEvent(Object reverse) {
            processBindCodeError();
        }
    };

    /**
     * Registered only while no room is bound. A successful bind with no demo showing makes it
     * remove itself and call onResume directly, so checkView swaps the empty view for the matching
     * song view and loads its list. Other results leave it registered for the next attempt.
     */
    private EvRoomBindUtil.EvRoomBindFinishListener mOnBindFinishListener = new EvRoomBindUtil.EvRoomBindFinishListener(){

        @Override
        public void onBindFinish(EvRoomBindUtil.BindResultType bindResult, Object reserve) {
            if (bindResult == EvRoomBindUtil.BindResultType.RESULT_SUCCESS && EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing())
            {
                removeBindFinishListener();
                onResume(EvPageBase.ResumeReason.ByActivityResume);
            }
        }
    };

    private void checkRemoteControlViewVisible()
    {
        hideRemoteControl();
    }

    private void clearBindStatus()
    {
        KTVTool.clearBindStatus();
    }

    /**
     * Placeholder with no message, icon or click handler. It is built after the empty view, so it
     * is the first mSelectedView the tab adapter returns.
     */
    private void initSelectedNoneView()
    {
        mSelectedNoneView = new StbEmptyView(this, SELECTED_VIEW_TITLE, null, null, true);
        mSelectedNoneView.setNoticeImage(null);

        mSelectedView = mSelectedNoneView;
    }

    /**
     * Shown whenever no room is bound or a demo is showing. Tapping it opens the QR scan page with
     * every supported code type allowed.
     */
    private void initSelectedEmptyView()
    {
        mSelectedEmptyView = new StbEmptyView(this, SELECTED_VIEW_TITLE, "这里空空的，请先绑定包厢", R.drawable.stb_page_scan_icon, new OnClickListener()
        {

            @Override
            public void onClick(View v) {

                KTVTool.JumpToQrcodeScanPage(getOwnerController(), CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL, null);
            }

        }, true);

        mSelectedView = mSelectedEmptyView;
    }

    /**
     * The three song views are built lazily by switchSelectView the first time their mode is
     * needed. STB and MSTB TCP share a class but use separate instances, so each keeps its own
     * list; all three report hints and bind-code errors to the same page listeners.
     */
    private void initSelectedStbView()
    {
        mSelectedStbView = new StbSelectedSongView(this,  SELECTED_VIEW_TITLE);
        mSelectedStbView.setIOnShowHintViewListener(m_onShowHintViewListener);
        mSelectedStbView.setOnBindCodeErrorListener(mOnBindCodeErrorListener);
    }
    private void initSelectedMstbTcpView()
    {
        mSelectedMstbTcpView = new StbSelectedSongView(this, SELECTED_VIEW_TITLE);
        mSelectedMstbTcpView.setIOnShowHintViewListener(m_onShowHintViewListener);
        mSelectedMstbTcpView.setOnBindCodeErrorListener(mOnBindCodeErrorListener);
    }
    private void initSelectedMstbUdpView()
    {
        mSelectedMstbUdpView = new MSTB_UDP_SongView(this, SELECTED_VIEW_TITLE);
        mSelectedMstbUdpView.setIOnShowHintViewListener(m_onShowHintViewListener);
        mSelectedMstbUdpView.setOnBindCodeErrorListener(mOnBindCodeErrorListener);
    }


    /**
     * Builds the vertical root with the tab view filling it (height 0, weight 1), then the title
     * bar, then the empty and none views. The views come before setAdapter because getTabItemView
     * dereferences mSelectedView.
     */
    private void initPageViews(Context context)
    {
        mPageMainLayout = new LinearLayout(context);
        mPageMainLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(mPageMainLayout);

        mScrollTabView = new EvTabView(context);
        mScrollTabView.setItemButtonTextSize(EvStyleCommon.defaultStyle().textSizeBig);
        mScrollTabView.showTitle(false);
        mPageMainLayout.addView(mScrollTabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        initTopView(context);
        initSelectedEmptyView();
        initSelectedNoneView();

        EvLog.i(TAG, "time:" + System.currentTimeMillis());


        // Reports a single tab. Its item view is whatever mSelectedView holds when asked, and that
        // call also records it as mCurPageView; any other index yields a null view and a null
        // title.
        mScrollTabView.setAdapter(new TabAdapter()
            {
                @Override
                public int getCount()
                {
                    return 1;
                }

                @Override
                public View getTabItemView(int index)
                {
                    View retValue = null;
                    switch (index)
                    {

                    case VIEW_TAB_SELECTED: // 已点
                        retValue = mSelectedView.getViewLayout();
                        mCurPageView = mSelectedView;
                        break;
                    }

                    return retValue;
                }

                @Override
                public String getTabTitle(int index)
                {
                    String retValue = null;
                    switch (index)
                    {
                    case VIEW_TAB_SELECTED:
                        retValue = "已点";
                        break;
                    }
                    return retValue;
                }

            });
        mScrollTabView.setCurrentItem(VIEW_TAB_SELECTED); // 设置默认视图
        // onTabSelected only updates the refresh button. The sub-view check, switch and resume
        // wait for onTabSelectedComplete.
        mScrollTabView.setOnTabItemChangeListener(new OnTabItemChangeListener()
        {
            @Override
            public void onTabSelected(int viewIndex)
            {
                checkTopRightViewVisible();
            }

            @Override
            public void onTabSelectedComplete(int viewIndex)
            {
                EvLog.i(TAG, "here");
                switchTabView(viewIndex, true);
            }

        });
    }

    /**
     * Reuses the base title bar's right button as the refresh button and builds the filter header.
     * Both follow the bind state at creation and are rechecked on every resume.
     */
    private void initTopView(Context context)
    {
        mTopRightView = m_topView.getRightButton();
        mTopRightView.setIcon(getDrawable(R.drawable.title_refresh_icon));
        mTopRightView.setOnClickListener(m_onClickTopRightBtnListener);
        initCustomTopCenterView();
        checkTopRightViewVisible();
    }

    /**
     * INVISIBLE keeps the button's space reserved while a refresh cannot be used.
     */
    private void checkTopRightViewVisible()
    {
        if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing())
        {
            mTopRightView.setVisibility(View.VISIBLE);
        }
        else
        {
            mTopRightView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds two equal cells, each a fifth of the screen width wide and the title's height tall,
     * with text on top and an indicator bar below. The active cell gets white text and the HL
     * indicator colour. Example: on a 1080 px wide screen at density 3, each cell is 216 px wide
     * with a 12 px bar.
     */
    private void initCustomTopCenterView()
    {
        mCustomTopCenterView = new LinearLayout(mContext);
        mCustomTopCenterView.setOrientation(LinearLayout.HORIZONTAL);

        int titleHeight = KTVTool.getPageTitleHeight(mContext);

        // 4 dp converted to pixels and truncated; it is used both as the bar height and as the
        // text's top padding.
        int IndicatorHeight = (int)(4.0F * EvUIKit.getScreenDensity());

        int btnWidth = KTVTool.getScreenWidth()/5;

        {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);

            mFilterAllView = new TextView(mContext);
            mFilterAllView.setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
            mFilterAllView.setTextColor(Color.WHITE);
            mFilterAllView.setGravity(Gravity.CENTER);
            mFilterAllView.setText("全部");
            // A top padding equal to the bar height centres the text over the whole cell. With a
            // 144 px title and a 12 px bar, the text view is 132 px tall, its content spans 12 to
            // 132, and its middle is 72, half of 144.
            mFilterAllView.setPadding(0, IndicatorHeight, 0, 0);
            layout.addView(mFilterAllView, new LinearLayout.LayoutParams(btnWidth, LinearLayout.LayoutParams.MATCH_PARENT, 1));

            mFilterAllIndicator = new View(mContext);
            mFilterAllIndicator.setBackgroundColor(TITLE_TAB_INDICATOR_COLOR_HL);
            layout.addView(mFilterAllIndicator, new LinearLayout.LayoutParams(btnWidth, IndicatorHeight));

            layout.setMinimumWidth(btnWidth);
            // Acts only on a real change: the header is recoloured and the new filter is passed to
            // the shown sub-view.
            layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if(mFilterType!=FilterType.FILTER_ALL)
                    {
                        mFilterType=FilterType.FILTER_ALL;

                        updateCustomTopCenterView();

                        if(mSelectedView!=null)
                            mSelectedView.doOnFilterChanged(mFilterType,null);
                    }
                }
            });
            mCustomTopCenterView.addView(layout, new LinearLayout.LayoutParams(btnWidth, titleHeight));
        }

        {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            mFilterMineView = new TextView(mContext);
            mFilterMineView.setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
            mFilterMineView.setTextColor(TITLE_TAB_TEXT_COLOR_N);
            mFilterMineView.setGravity(Gravity.CENTER);
            mFilterMineView.setText("我的");
            mFilterMineView.setPadding(0, IndicatorHeight, 0, 0);
            layout.addView(mFilterMineView, new LinearLayout.LayoutParams(btnWidth, LinearLayout.LayoutParams.MATCH_PARENT, 1));

            mFilterMineIndicator = new View(mContext);
            mFilterMineIndicator.setBackgroundColor(TITLE_TAB_INDICATOR_COLOR_N);
            layout.addView(mFilterMineIndicator, new LinearLayout.LayoutParams(btnWidth, IndicatorHeight));

            layout.setMinimumWidth(btnWidth);

            layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Switching to FILTER_MINE needs a logged-in user. If nobody is logged in, the
                    // login page opens and the filter changes only inside its callback, on a
                    // non-null successful result; any other result leaves the filter as it was.
                    if(mFilterType!=FilterType.FILTER_MINE)
                    {
                        //没登陆的话就拉登陆页，登录了就直接还是按登陆后的逻辑
                        if (!EvAppState.getInstance().getCustomerState().isLogin())
                        {
                            UserLoginPage.UserLoginPageParam loginParam = new UserLoginPage.UserLoginPageParam(getTabIndex());
                            loginParam.onLoginResultListener = new UserLoginPage.OnLoginResultListener(){


                                @Override
                                public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult) {
                                    if (loginResult != null && loginResult.isLoginSuccess)
                                    {

                                        mFilterType=FilterType.FILTER_MINE;

                                        updateCustomTopCenterView();

                                        if(mSelectedView!=null)
                                            mSelectedView.doOnFilterChanged(mFilterType,null);
                                    }
                                }};

                            getOwnerController().requestCreate(UserLoginPage.class, loginParam);

                        }
                        else
                        {
                            mFilterType=FilterType.FILTER_MINE;

                            updateCustomTopCenterView();

                            if(mSelectedView!=null)
                                mSelectedView.doOnFilterChanged(mFilterType,null);
                        }
                    }
                }
            });
            mCustomTopCenterView.addView(layout, new LinearLayout.LayoutParams(btnWidth, titleHeight));
        }

        // Passing false keeps showMineHintView from running during onCreate, before mHandler
        // exists; the hint is requested from onResume instead.
        checkCustomTopCenterViewVisible(false);

        updateCustomTopCenterView();
    }

    /**
     * The filter header replaces the plain title only when a room is bound, no demo is showing and
     * the state reports my-select support. The header is installed only if it is not already the
     * custom centre item, and the centre button is hidden with its auto-update off. Otherwise the
     * plain title text, visibility and auto-update are restored.
     */
    private void checkCustomTopCenterViewVisible(boolean isNeedShowMineHintView)
    {
        if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing() && EvAppState.getInstance().getStbState().isMySelectSupported())
        {
            View item = m_topView.getCustomCenterItem();
            if (item == null || !item.equals(mCustomTopCenterView))
            {
                m_topView.setCustomCenterItem(mCustomTopCenterView);
            }

            m_topView.getCenterButton().setVisibility(View.GONE);
            m_topView.setCenterButtonAutoUpdate(false);

            mFilterLayoutVisible = true;
            //判断Mine的提示蒙版是否需要显示
            if (isNeedShowMineHintView)
            {
                showMineHintView(true);
            }
        }
        else
        {
            m_topView.setCustomCenterItem(null);
            m_topView.getCenterButton().setText(SELECTED_VIEW_TITLE);
            m_topView.getCenterButton().setVisibility(View.VISIBLE);
            m_topView.setCenterButtonAutoUpdate(true);

            mFilterLayoutVisible = false;
        }
    }

    /**
     * Recolours the two cells to mark mFilterType and logs a switch statistic on every run. That
     * includes the initial call from initCustomTopCenterView when the header is visible.
     */
    private void updateCustomTopCenterView()
    {
        if(mFilterLayoutVisible)
        {
            if(mFilterType==FilterType.FILTER_MINE)
            {
                //统计已点页面切换MY事件
                StatisticLog.onSelectedListSwitchEvent(mContext, StatisticLog.OPTTYPE_SHOW_MINE, EvAppState.getInstance().getCustomerState().getCustomID());

                mFilterAllView.setTextColor(TITLE_TAB_TEXT_COLOR_N);
                mFilterAllIndicator.setBackgroundColor(TITLE_TAB_INDICATOR_COLOR_N);
                mFilterMineView.setTextColor(Color.WHITE);
                mFilterMineIndicator.setBackgroundColor(TITLE_TAB_INDICATOR_COLOR_HL);

            }
            else
            {
                //统计已点页面切换ALL事件
                StatisticLog.onSelectedListSwitchEvent(mContext, StatisticLog.OPTTYPE_SHOW_ALL, EvAppState.getInstance().getCustomerState().getCustomID());

                mFilterAllView.setTextColor(Color.WHITE);
                mFilterAllIndicator.setBackgroundColor(TITLE_TAB_INDICATOR_COLOR_HL);
                mFilterMineView.setTextColor(TITLE_TAB_TEXT_COLOR_N);
                mFilterMineIndicator.setBackgroundColor(TITLE_TAB_INDICATOR_COLOR_N);

            }
        }
    }

    private void getResultList()
    {
        if (mSelectedView != null)
        {
            mSelectedView.getResultList();
        }
    }

    /**
     * 判断当前显示的页面是否需要更新
     *
     *
     * @return 页面是否有需要更新的地方，(返回true)。在需要更新的情况下，将重置(resetEnable=true)当前页面列表数据。
     */
    private boolean checkView()
    {
        // Starts at true, but because the only tab is always current, the value actually comes
        // from checkSelectedView, which is true only when the sub-view type changed.
        boolean resetEnable = true;
        switch (mCurViewTab)
        {
        case VIEW_TAB_SELECTED:
            resetEnable = checkSelectedView();
            break;
        default:
            break;
        }

        return resetEnable;
    }

    /**
     * 重置包厢页的显示
     */
    private boolean checkSelectedView()
    {
        // Decision order: unbound or demo gives EMPTY; offline or single system with TCP gives
        // MSTB_TCP; offline or single system without TCP gives MSTB_UDP; any other bound system
        // gives STB. Example: bound, no demo, offline and not TCP gives TYPE_MSTB_UDP; if STB was
        // shown before, switchSelectView runs and true is returned.
        boolean resetEnable = false;

        EvLog.i("PickSongPage", EvAppState.getInstance().getStbState().isBindRoom() + ","
                + EvAppState.getInstance().getStbState().isDemoShowing() + "," + EvAppState.getInstance().getStbState().isOfflineOrSingleStbSystemType()
                + "," + EvAppState.getInstance().getStbState().isStbNetType_TCP());

        if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing())
        {
            if (EvAppState.getInstance().getStbState().isOfflineOrSingleStbSystemType()) // 这里判断是否为离线或单机系统
            {
                if (EvAppState.getInstance().getStbState().isStbNetType_TCP()) // 这里判断包厢是udp还是tcp
                {
                    mCurType = ShowType.TYPE_MSTB_TCP;
                    if (mSelectedViewType != SELECTED_TYPE_MSTB_TCP)
                    {
                        switchSelectView(SELECTED_TYPE_MSTB_TCP);
                        resetEnable = true;
                    }
                }
                else
                {
                    mCurType = ShowType.TYPE_MSTB_UDP;
                    // Registered on every check that lands in UDP mode, whether or not the view
                    // type changed.
                    mstbReceiverRegister();
                    if (mSelectedViewType != SELECTED_TYPE_MSTB_UDP)
                    {
                        switchSelectView(SELECTED_TYPE_MSTB_UDP);
                        resetEnable = true;
                    }
                }
            }
            else
            {
                mCurType = ShowType.TYPE_STB;
                if (mSelectedViewType != SELECTED_TYPE_STB)
                {
                    switchSelectView(SELECTED_TYPE_STB);
                    resetEnable = true;
                }
            }
        }
        else
        {
            mCurType = ShowType.TYPE_EMPTY;
            if (mSelectedViewType != SELECTED_TYPE_EMPTY)
            {
                switchSelectView(SELECTED_TYPE_EMPTY);
                resetEnable = true;

                // Entering the empty state wipes each song list that was built, so a later bind
                // starts from empty lists.
                if (mSelectedStbView != null)
                {
                    mSelectedStbView.clearList();
                }

                if (mSelectedMstbTcpView != null)
                {
                    mSelectedMstbTcpView.clearList();
                }

                if (mSelectedMstbUdpView != null)
                {
                    mSelectedMstbUdpView.clearList();
                }
            }
        }

        return resetEnable;
    }



    /**
     * Pauses the outgoing view first and builds the target view on first use. It then shows only
     * the target among the three song views and the empty view, and makes the target
     * mSelectedView. notifyDataSetChanged tells the tab view its adapter changed; the adapter's
     * item view is read from mSelectedView. mSelectedViewType is updated last, and an unknown
     * viewType returns right after the pause.
     */
    private void switchSelectView(final int viewType)
    {
        EvLog.i(TAG, "switchSelectSongView:" + viewType);

        if (mSelectedView != null)
        {
            mSelectedView.doOnPause();
        }

        switch (viewType)
        {
        case SELECTED_TYPE_STB:
            if (mSelectedStbView == null)
            {
                initSelectedStbView();
            }

            mSelectedStbView.show(true);
            if(mSelectedMstbTcpView!=null)
            {
                mSelectedMstbTcpView.show(false);
            }
            if(mSelectedMstbUdpView!=null)
            {
                mSelectedMstbUdpView.show(false);
            }

            mSelectedEmptyView.show(false);

            mSelectedView = mSelectedStbView;
            break;

        case SELECTED_TYPE_MSTB_UDP:
            if(mSelectedStbView!=null)
            {
                mSelectedStbView.show(false);
            }
            if(mSelectedMstbTcpView!=null)
            {
                mSelectedMstbTcpView.show(false);
            }

            if (mSelectedMstbUdpView == null)
            {
                initSelectedMstbUdpView();
            }

            mSelectedMstbUdpView.show(true);

            mSelectedEmptyView.show(false);

            mSelectedView = mSelectedMstbUdpView;

            break;
        case SELECTED_TYPE_MSTB_TCP:
            if(mSelectedStbView!=null)
            {
                mSelectedStbView.show(false);
            }

            if (mSelectedMstbTcpView == null)
            {
                initSelectedMstbTcpView();
            }
            mSelectedMstbTcpView.show(true);

            if(mSelectedMstbUdpView!=null)
            {
                mSelectedMstbUdpView.show(false);
            }

            mSelectedEmptyView.show(false);

            mSelectedView = mSelectedMstbTcpView;

            break;
        case SELECTED_TYPE_EMPTY:
            if(mSelectedStbView!=null)
            {
                mSelectedStbView.show(false);
            }

            if(mSelectedMstbTcpView!=null)
            {
                mSelectedMstbTcpView.show(false);
            }
            if(mSelectedMstbUdpView!=null)
            {
                mSelectedMstbUdpView.show(false);
            }

            mSelectedEmptyView.show(true);

            mSelectedView = mSelectedEmptyView;
            break;
        default:
            return;
        }

        mScrollTabView.notifyDataSetChanged();
        EvLog.i(TAG, "selected:" + mSelectedViewType + "->" + viewType);
        mSelectedViewType = viewType;
    }

    /**
     * 刷新显示内容。 当页面resume到前台时，刷新当前可见的tab内容。
     *
     * @param show
     *            true为显示，false为隐藏。
     */
    private void refreshViewer(boolean show, boolean resetEnable)
    {
        switch (mCurViewTab)
        {
        case VIEW_TAB_SELECTED:
            if(show)
            {
                mSelectedView.doOnResume(resetEnable);
            }
            else
            {
                mSelectedView.doOnPause();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 内部子界面切换
     *
     * @param viewIndex
     *            界面索引
     *
     * @return 是否需要重置
     */
    private boolean switchInnerView(int viewIndex)
    {
        boolean resetEnable = false;
        switch (viewIndex)
        {
        case VIEW_TAB_SELECTED:
            resetEnable = checkSelectedView(); //已点
            mCurPageView = mSelectedView;
            switch (mCurViewTab)
            {
            case VIEW_TAB_SELECTED:
                if (mSelectedView != null)
                {
                    mSelectedView.doOnPause();
                }
                break;

            }
            mCurViewTab = viewIndex;
            EvLog.i(TAG, "m_curViewerTab=" + mCurViewTab + "," + resetEnable);
            break;
        default:
            break;
        }

        return resetEnable;
    }

    /**
     * 切换标签页
     *
     * @param viewIndex
     *            标签页索引
     * @param show
     *            是否刷新
     */
    private void switchTabView(int viewIndex, boolean show)
    {
        EvLog.i(TAG, "switchTabView");
        // switchInnerView sits on the left of &&, so it always runs for its side effects. show
        // only decides whether its reset flag is kept and whether the view is resumed.
        boolean resetEnable = switchInnerView(viewIndex) && show;
        if (show)
        {
            refreshViewer(true, resetEnable);
        }

    }

    /**
     * 检测悬浮窗口状态，本页不做处理
     */
    protected void checkFloatViewState()
    {
    }

    /**
     * Clears the binding, swaps in the empty view and hides the refresh button, then hands control
     * to KTVTool to leave for the pick-song home page.
     */
    private void processBindCodeError()
    {
        clearBindStatus();
        if (mCurViewTab == VIEW_TAB_SELECTED)
        {
            switchSelectView(SELECTED_TYPE_EMPTY);
        }
        checkTopRightViewVisible();
        KTVTool.clearBindStatusAndJumpToPickSongHomePage(getOwnerController());
    }

    /**
     * 添加绑定房间完成监听
     */
    private void addBindFinishListener()
    {
        EvRoomBindManager.getInstance().addOnBindFinishListener(mOnBindFinishListener);
    }

    /**
     * 移除绑定房间完成监听
     */
    private void removeBindFinishListener()
    {
        EvRoomBindManager.getInstance().removeOnBindFinishListener(mOnBindFinishListener);
    }

    /**
     * Posted with a 200 ms delay by showMineHintView. The mPageEnable check keeps a destroyed page
     * from showing the overlay, and onDestroy also removes the pending post.
     */
    private Runnable mShowNoticeHintViewRunnable = new Runnable()
    {

        @Override
        public void run() {
            if (mPageEnable) {
                mMineHintView.show();
            }
        }
    };

    private EvFloatingView mMineHintView     = null;

    /**
     * Covers the screen with half-transparent black (alpha 128) except one title-height cell, a
     * fifth of the screen wide, starting at the horizontal middle. Example at 1080 px wide: the
     * left mask spans 0 to 540 at full height, the right mask spans 756 to 1080 at full height,
     * and the middle mask spans 540 to 756 below the title. That leaves 540 to 756 clear over a
     * transparent placeholder. The arrow sits below the placeholder at x 594 (540 + 54), and the
     * notice image is centred below the arrow.
     */
    private void initMineHintView()
    {
        final int MaskColor = Color.argb(128, 0, 0, 0);

        // RelativeLayout rules need view IDs; these come from hashCode(), hashCode()+1 and
        // hashCode()+2, and the notice image finds the arrow through its own ID minus 1.
        int rightButtonID = hashCode();

        RelativeLayout layout = new RelativeLayout(mContext);
        int lw = KTVTool.getScreenWidth();
        int lh = KTVTool.getAppHeight(getOwnerController());

        int stepW = lw/5;
        int topHeight = KTVTool.getPageTitleHeight(mContext);

        View rightButton = new View(mContext);
        rightButton.setBackgroundColor(Color.TRANSPARENT);
        rightButton.setId(rightButtonID);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(stepW, topHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.leftMargin = lw/2;

        layout.addView(rightButton, params);

        View l_mask = new View(mContext);
        l_mask.setBackgroundColor(MaskColor);
        params = new RelativeLayout.LayoutParams(lw/2, lh);
        layout.addView(l_mask, params);

        View m_mask = new View(mContext);
        m_mask.setBackgroundColor(MaskColor);
        params = new RelativeLayout.LayoutParams(lw/2-stepW, lh);
        params.leftMargin = lw/2 + stepW;

        layout.addView(m_mask, params);

        View r_mask = new View(mContext);
        r_mask.setBackgroundColor(MaskColor);
        params = new RelativeLayout.LayoutParams(stepW, lh-topHeight);
        params.leftMargin = lw/2;
        params.topMargin = topHeight;

        layout.addView(r_mask, params);

        ImageView imgView = new ImageView(mContext);
        imgView.setImageResource(R.drawable.notice_arrow_rightup);
        imgView.setId(rightButtonID + 1);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, rightButton.getId());
        params.leftMargin = lw/2 + stepW/4;

        layout.addView(imgView, params);

        imgView = new ImageView(mContext);
        imgView.setImageResource(R.drawable.notice_selected_mine);
        imgView.setId(rightButtonID + 2);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, imgView.getId() - 1);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        layout.addView(imgView, params);

        // Tapping anywhere on the overlay clears the stored flag before hiding it. After that,
        // showMineHintView(true) takes its hide branch instead of showing it.
        layout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mMineHintView != null)
                {
                    EvHintViewFlagManager.getInstance().setSelectedMineShowHintViewFlag(false);
                    mMineHintView.hide();
                }
            }
        });

        mMineHintView = new EvFloatingView(mContext);
        mMineHintView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mMineHintView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mMineHintView.setDimBackground(false);
        mMineHintView.setHideWhenTouchOutside(true);
        mMineHintView.setAniShow(null);
        mMineHintView.setAniHide(null);
        mMineHintView.setContentView(layout);

    }

    /**
     * With true, it does nothing while the overlay is already showing; otherwise it builds the
     * overlay once and shows it after 200 ms if the stored flag allows, or hides it if not. With
     * false, it clears the flag and hides any overlay. This page calls it only with true, from
     * checkCustomTopCenterViewVisible during onResume.
     */
    private void showMineHintView(boolean showMineHintView)
    {
        if (showMineHintView)  //需要显示
        {
            //已经在显示则不重复显示
            if ((mMineHintView != null) && (mMineHintView.isShow()))
            {
                return;
            }
            if (EvHintViewFlagManager.getInstance().getSelectedMineShowHintViewFlag())
            {
                if (mMineHintView == null)
                {
                    initMineHintView();
                }

                mHandler.postDelayed(mShowNoticeHintViewRunnable, 200);
            }
            else  //不应该显示，隐藏
            {
                if (mMineHintView != null)
                {
                    mMineHintView.hide();
                }
            }
        }
        else
        {
            EvHintViewFlagManager.getInstance().setSelectedMineShowHintViewFlag(false);
            if (mMineHintView != null)
            {
                mMineHintView.hide();
            }
        }
    }


}
