/*
 * Shows the "sung songs" screen of the karaoke remote, a single-tab page whose content view is
 * picked from the room-binding state. On each resume, checkView works out which of four sub-views
 * fits: a set-top-box list, an offline/single-box TCP list, an offline/single-box UDP notice, or
 * the unbound/demo empty prompt. switchSungView hides the others, creates the chosen one lazily
 * and stores it in mSungView, which the tab adapter, refresh button and lifecycle calls all act
 * on. Room-close and bind-code-error callbacks drop the page back to the empty prompt and send the
 * user to the pick-song home page.
 */
package com.cynonex.MobileKTV.Stb.Selected;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cynonex.CommonUI.EvTabView;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.RemoteControlAppPage;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStbState;

/**
 * 已唱歌曲
 */
public class SungSongPage extends RemoteControlAppPage {
    /** 调试变量 */
    private static final String TAG                 = SungSongPage.class.getSimpleName();

    /** 标题 */
    private static final String SUNG_VIEW_TITLE     = "已唱歌曲";

    /** 已唱歌曲 */
    private static final int    SUNG_TYPE_STB       = 0;
    /**
     * Sub-view type codes kept in mSungViewType; switchSungView ignores any other value.
     */
    private static final int    SUNG_TYPE_MSTB_UDP  = 1;
    private static final int    SUNG_TYPE_MSTB_TCP  = 2;
    private static final int    SUNG_TYPE_EMPTY     = 3;

    /**
     * Index of the only tab; the adapter reports a count of 1, so this is the only position that
     * yields a view.
     */
    private static final int     VIEW_TAB_SUNG = 0;

    private static final String ERR_MSG_CLOSE_ROOM      = "包厢关房！";

    /** 页面是否可用 */
    private boolean                   mPageEnable     = false;

    /** 当前显示类型 */
    private StbUtil.ShowType          mCurType        = StbUtil.ShowType.TYPE_NONE;

    /** 上下文 */
    private Context                   mContext        = null;

    /** 主布局 */
    private LinearLayout              mPageMainLayout = null;
    /**
     * Hosts the page content; its adapter returns mSungView's layout, so it must be notified after
     * every change of mSungView.
     */
    private EvTabView mScrollTabView = null;
    /**
     * The view that refresh clicks and broadcast data reach; it is set whenever the adapter builds
     * the tab item or switchInnerView runs.
     */
    private BaseStbSongView  mCurPageView = null;
    private int                     mCurViewTab      = 0;

    /** 顶部右侧刷新按钮 */
    private EvButton                  mTopRightView = null;

    /** 当前已唱歌曲界面 */
    private BaseStbSongView           mSungView       = null;
    /**
     * Starts at -1, which matches no type, so the first checkSungView call always switches views
     * and reports a change.
     */
    private int                       mSungViewType   = -1;
    private StbEmptyView              mSungEmptyView  = null; // 未绑定包厢提示界面
    /**
     * Placeholder with no text or click action; it only exists so mSungView is non-null before the
     * first state check.
     */
    private StbEmptyView mSungNoneView = null;
    private StbSungSongView           mSungStbView    = null; // Stb已唱歌曲
    /** Mstb Tcp刷新已唱歌曲 */
    private StbSungSongView           mSungMstbTcpView   = null; // Mstb已唱歌曲
    /** Mstb Udp刷新已唱歌曲 */
    private StbEmptyView           mSungMstbUdpView    = null; // Mstb已唱歌曲

    @Override
    protected String getTitleText() {
        return SUNG_VIEW_TITLE;
    }

    @Override
    protected String getPageName() {
        return SUNG_VIEW_TITLE;
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        mContext = getContext();
        // Builds the layout before any listener or state check runs, because later steps read
        // mTopRightView and mSungView.
        initPageViews(getContext());

        setBottomViewVisible(false);
        mPageEnable = true;

        StatisticLog.onSungPageClickEvent(mContext, StatisticLog.OPTTYPE_BROWSE,
                EvAppState.getInstance().getCustomerState().getCustomID());
        hideRemoteControl();//隐藏点歌页面遥控器
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        // Registered on every resume and cleared in onPause, so close-room events reach only a
        // visible page.
        EvAppState.getInstance().getStbState().setIOnCloseSelectedPageListener(m_onCloseBindedRoomListener);

        // 检查顶部刷新按钮是否需要显示
        checkTopRightViewVisible();

        // Must run before refreshViewer, since it may replace mSungView. Its result tells the
        // resumed view whether it is new. Example: first resume while bound to a plain set-top
        // box, so mSungViewType -1 differs from SUNG_TYPE_STB; the STB view is created and resumed
        // with true.
        boolean isChanged = checkView();
        refreshViewer(true, isChanged);

        // Asks whichever view is current after the check to load its list.
        getResultList();
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        // Cleared before the view pauses, so a close-room event during pause no longer switches
        // views.
        EvAppState.getInstance().getStbState().setIOnCloseSelectedPageListener(null);
        refreshViewer(false, false);
        super.onPause(reason);
    }

    /*
     * onDestroy 重载onDestroy函数
     */
    @Override
    protected void onDestroy() {
        mPageEnable = false;
        // Only UDP mode has broadcast receiving registered through this page, so only that mode is
        // unregistered here.
        if (mCurType == StbUtil.ShowType.TYPE_MSTB_UDP) {
            mstbReceiverUnregister();
        }

        EvAppState.getInstance().getStbState().setIOnCloseSelectedPageListener(null);

        // Dropped first so nothing routes through it while the sub-views are torn down; the none
        // view gets no destroy call.
        mSungView = null;
        if (mSungStbView != null) {
            mSungStbView.doOnDestroy();
        }

        if (mSungMstbTcpView != null) {
            mSungMstbTcpView.doOnDestroy();
        }

        if (mSungMstbUdpView != null) {
            mSungMstbUdpView.doOnDestroy();
        }

        if (mSungEmptyView != null) {
            mSungEmptyView.doOnDestroy();
        }

        super.onDestroy();
    }

    @Override
    protected void mstbOnReceiveData(Context context, Intent intent) {
        // Broadcast data only matters to the UDP sub-view; in other modes it is discarded.
        if (mCurType == StbUtil.ShowType.TYPE_MSTB_UDP) {
            if (mCurPageView != null ) {
                mCurPageView.onMstbUpdate(context, intent);
            }
        }
    }

    private IOnEventListener mOnBindCodeErrorListener = new IOnEventListener() {

        @Override
        public void onEvent(Object arg) {
            // The bind status is cleared first, so the later visibility check and page jump see an
            // unbound state.
            clearBindStatus();
            // The view is only swapped while the sung tab is current; with a single tab this is
            // the normal case.
            if (mCurViewTab == VIEW_TAB_SUNG) {
                // 切换到已唱歌曲为空
                switchSungView(SUNG_TYPE_EMPTY);
            }
             checkTopRightViewVisible();

            KTVTool.clearBindStatusAndJumpToPickSongHomePage(getOwnerController());

        }
    };
    /***********************************************
     *                  内部函数
     **********************************************/

    /*
     * 显示进度条 void
     */
    private void showHintView(String content) {
        // The progress hint only shows while the page is resumed, so a late request from a
        // background load does not pop up over another page.
        if (isResume()) {
            EvLog.i(TAG, "111");
            showProcessingHintView(content);
        }
    }

    /*
     * 隐藏进度条 void
     */
    private void hideHintView() {
        EvLog.i(TAG, "111");
        // Hiding is allowed until onDestroy sets mPageEnable to false, even while paused, so a
        // hint opened before a pause can still close.
        if (mPageEnable == true) {
            EvLog.i(TAG, "222");
            hideProcessingHintView();
        }
    }

    /*
     * 清除绑定状态
     */
    private void clearBindStatus() {
        KTVTool.clearBindStatus();
    }

    private CustomListeners.IShowHintViewListener     m_onShowHintViewListener = new CustomListeners.IShowHintViewListener() {

        @Override
        public boolean onShow(boolean bShow, String content) {
            if (bShow) {
                showHintView(content);
            } else {
                hideHintView();
            }

            // Always reports the request as handled, whether it showed or hid the hint.
            return true;
        }
    };

    private View.OnClickListener           m_onClickTopRightBtnListener     = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same condition that makes the button visible, so a click that arrives while it is
            // hidden does nothing.
            if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {
                if (mCurPageView != null) {
                    mCurPageView.doOnClickRefresh();
                }
            }
        }
    };

    /**
     * 包厢关闭监听
     */
    private EvStbState.IOnCloseBindedRoomListener m_onCloseBindedRoomListener = new EvStbState.IOnCloseBindedRoomListener() {
        @Override
        public void onCloseRoom() {
            // Follows the same order as the bind-code error path, adding a short toast before the
            // reset.
            EvToast.show(mContext, ERR_MSG_CLOSE_ROOM, Toast.LENGTH_SHORT);
            clearBindStatus();
            if (mCurViewTab == VIEW_TAB_SUNG) {
                // 切换到已唱歌曲为空
                switchSungView(SUNG_TYPE_EMPTY);
            }
            checkTopRightViewVisible();

            KTVTool.clearBindStatusAndJumpToPickSongHomePage(getOwnerController());
        }
    };

    private void initSungNoneView() {
        // Built with no message and no click listener.
        mSungNoneView = new StbEmptyView(this, SUNG_VIEW_TITLE,
                null,
                (View.OnClickListener) null, true);
        mSungNoneView.setNoticeImage(null);

        // 默认视图
        mSungView = mSungNoneView;
    }


    /**
     * 无绑定房间
     */
    private void initSungEmptyView() {
        // The click sends the user to the QR scan page with all code types allowed, so a room can
        // be bound from here.
        mSungEmptyView = new StbEmptyView(this, SUNG_VIEW_TITLE, "绑定包厢后，可以从这里\n将您的演唱录音保存到云端",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到扫码绑定包厢页面
                        KTVTool.JumpToQrcodeScanPage(getOwnerController(), CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL, null);
                    }
                }, true);
    }

    /*
     * 已唱歌曲
     */
    private void initSungStbView() {
        // STB and TCP modes use the same list class with the same hint and bind-error listeners;
        // only the field differs.
        mSungStbView = new StbSungSongView(this, null);
        mSungStbView.setIOnShowHintViewListener(m_onShowHintViewListener);
        mSungStbView.setOnBindCodeErrorListener(mOnBindCodeErrorListener);
    }

    private void initSungMstbTcpView() {
        mSungMstbTcpView = new StbSungSongView(this, null);
        mSungMstbTcpView.setIOnShowHintViewListener(m_onShowHintViewListener);
        mSungMstbTcpView.setOnBindCodeErrorListener(mOnBindCodeErrorListener);
    }

    private void initSungMstbUdpView() {
        mSungMstbUdpView = new StbEmptyView(this, SUNG_VIEW_TITLE, "当前场所没有已唱歌曲", true);
        mSungMstbUdpView.setNoticeImage(-1);
    }

    private void initPageViews(Context context) {
        mPageMainLayout = new LinearLayout(context);
        mPageMainLayout.setOrientation(LinearLayout.VERTICAL);
        // A vertical LinearLayout holds the tab view with weight 1 and height 0, so the tab area
        // fills the page.
        setContentView(mPageMainLayout);

        mScrollTabView = new EvTabView(context);
        mScrollTabView.setItemButtonTextSize(EvStyleCommon.defaultStyle().textSizeBig);
        mScrollTabView.showTitle(false);

        mPageMainLayout.addView(mScrollTabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // 已唱歌曲页
        initTopView(context);
        initSungEmptyView();
        initSungNoneView();


        EvLog.i(TAG, "time:" + System.currentTimeMillis());
        mScrollTabView.setAdapter(new EvTabView.TabAdapter() {

            @Override
            public View getTabItemView(int position) {
                View itemview = null;
                switch (position) {
                    case VIEW_TAB_SUNG:
                        // Also records the returned view as mCurPageView, so refresh clicks go to
                        // whatever layout was last handed to the tab.
                        itemview = mSungView.getViewLayout();
                        mCurPageView = mSungView;
                        break;
                    default:
                        break;
                }
                return itemview;
            }

            @Override
            public String getTabTitle(int index) {
                String title = null;
                switch (index) {
                    case VIEW_TAB_SUNG:
                        title = "已唱";
                        break;
                    default:
                        break;
                }
                return title;
            }

            @Override
            public int getCount() {
                return 1;
            }
        });

        // Selects the only tab so its content is built right away.
        mScrollTabView.setCurrentItem(VIEW_TAB_SUNG);

        mScrollTabView.setOnTabItemChangeListener(new EvTabView.OnTabItemChangeListener() {
            @Override
            public void onTabSelected(int tabId) {
                // The button is re-checked as soon as a tab is picked. The view itself is switched
                // only once the selection completes.
                checkTopRightViewVisible();
            }

            @Override
            public void onTabSelectedComplete(int tabId) {
                EvLog.i(TAG, "here");
                // The true flag makes the chosen view resume after the switch.
                switchTabView(tabId, true);
            }
        });
    }

    private void initTopView(Context context) {// 顶部右侧刷新按钮
        // m_topView comes from the base page; the right button is reused as the refresh control.
        mTopRightView = m_topView.getRightButton();
        mTopRightView.setIcon(getDrawable(R.drawable.title_refresh_icon));
        mTopRightView.setOnClickListener(m_onClickTopRightBtnListener);

        checkTopRightViewVisible();
    }

    private void checkTopRightViewVisible() {
        // The button is visible only while a room is bound and no demo is showing. It uses
        // INVISIBLE, not GONE, so the title bar layout keeps its place.
        if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {
            mTopRightView.setVisibility(View.VISIBLE);
        } else {
            mTopRightView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取已唱歌曲列表
     */
    private void getResultList() {
        // Delegates to whatever view is current; on the empty or none view this asks that view.
        if (mSungView != null) {
            mSungView.getResultList();
        }
    }



    private boolean checkView() {
        boolean isChanged = false;
        switch (mCurViewTab) {
            case VIEW_TAB_SUNG:
                isChanged = checkSungView();
                break;
            default:
                // Any tab other than the sung tab counts as changed, so it would be resumed with
                // reset enabled.
                isChanged = true;
                break;
        }

        return isChanged;
    }

    /*
     * 根据是否绑定了包厢、是否在演示中、以及超级电视的类型，判断应该显示哪一种界面，<br/>如果界面类型发生改变则重新显示，并刷新界面 void
     */
    private boolean checkSungView() {
        // Despite its name, this flag is the return value and means "the view type changed". It
        // becomes false only when the view wanted for the state is already shown.
        boolean isFirstBind = true;

        EvLog.i("PickSongPage", EvAppState.getInstance().getStbState().isBindRoom()
                + "," + EvAppState.getInstance().getStbState().isDemoShowing() + "," + EvAppState.getInstance().getStbState().isOfflineOrSingleStbSystemType() + ","
                + EvAppState.getInstance().getStbState().isStbNetType_TCP());
        if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {
            // 当前的状态:绑定房间且不是演示模式
            isFirstBind = true;

            // Offline or single-box systems split by network type: TCP gets a live list view, UDP
            // gets the notice view fed by broadcasts.
            if (EvAppState.getInstance().getStbState().isOfflineOrSingleStbSystemType()) {
                // Mstb
                if (EvAppState.getInstance().getStbState().isStbNetType_TCP()) {
                    // TCP模式
                    mCurType = StbUtil.ShowType.TYPE_MSTB_TCP;

                    if (mSungViewType == SUNG_TYPE_MSTB_TCP) {
                        // 已经显示 无需改动
                        isFirstBind = false;
                    } else {
                        // 重新显示
                        switchSungView(SUNG_TYPE_MSTB_TCP);
                    }
                } else {
                    // UDP模式
                    mCurType = StbUtil.ShowType.TYPE_MSTB_UDP;

                    if (mSungViewType == SUNG_TYPE_MSTB_UDP) {
                        // 已经显示 无需改动
                        isFirstBind = false;
                    } else {
                        // 重新显示
                        switchSungView(SUNG_TYPE_MSTB_UDP);
                    }
                }
            } else {
                // Stb
                mCurType = StbUtil.ShowType.TYPE_STB;

                if (mSungViewType == SUNG_TYPE_STB) {
                    // 已经显示 无需改动
                    isFirstBind = false;
                } else {
                    // 重新显示
                    switchSungView(SUNG_TYPE_STB);
                }
            }
       } else {
           // 当前的状态:没有绑定房间 或者是演示模式
           isFirstBind = true;

           // The unbound or demo state maps to the empty prompt. When switching into it, all lists
           // are cleared so an earlier room's songs do not show after a rebind.
           mCurType = StbUtil.ShowType.TYPE_EMPTY;
           if (mSungViewType == SUNG_TYPE_EMPTY) {
               // 已经显示 无需改动
               isFirstBind = false;
           } else {
               // 重新显示
               switchSungView(SUNG_TYPE_EMPTY);

               if (mSungView != null) {
               }

               if (mSungStbView != null) {
                   mSungStbView.clearList();
               }

               if (mSungMstbTcpView != null) {
                   mSungMstbTcpView.clearList();
               }

               if (mSungMstbUdpView != null) {
                   mSungMstbUdpView.clearList();
               }
           }
       }

       return isFirstBind;
    }

    /*
     * 根据不同情况切换到相应的类型已唱歌曲界面 <br/>type：已唱歌曲类型 void
     */
    private void switchSungView(int type) {
        EvLog.i(TAG, "switchSungView:" + type);
        // The outgoing view is paused before any visibility change, so only one view stays active.
        if (mSungView != null) {
            mSungView.doOnPause();
        }

        switch (type) {
        case SUNG_TYPE_STB:
            if (mSungStbView == null) {
                initSungStbView();
            }

            mSungStbView.show(true);

            if (mSungMstbTcpView != null) {
                mSungMstbTcpView.show(false);
            }

            if (mSungMstbUdpView != null) {
                mSungMstbUdpView.show(false);
            }

            // mSungEmptyView is created in initPageViews, so it is shown or hidden without a null
            // check. The other views exist only after their first switch.
            mSungEmptyView.show(false);

            mSungView = mSungStbView;
            break;

        case SUNG_TYPE_MSTB_TCP:
            if (mSungStbView != null) {
                mSungStbView.show(false);
            }

            if (mSungMstbTcpView == null) {
                initSungMstbTcpView();
            }

            mSungMstbTcpView.show(true);

            if (mSungMstbUdpView != null) {
                mSungMstbUdpView.show(false);
            }

            mSungEmptyView.show(false);

            mSungView = mSungMstbTcpView;
            break;

        case SUNG_TYPE_MSTB_UDP:
            if (mSungStbView != null) {
                mSungStbView.show(false);
            }

            if (mSungMstbTcpView != null) {
                mSungMstbTcpView.show(false);
            }

            if (mSungMstbUdpView == null) {
                initSungMstbUdpView();
            }

            mSungMstbUdpView.show(true);

            mSungEmptyView.show(false);

            mSungView = mSungMstbUdpView;
            break;

        case SUNG_TYPE_EMPTY:
            if (mSungStbView != null) {
                mSungStbView.show(false);
            }

            if (mSungMstbTcpView != null) {
                mSungMstbTcpView.show(false);
            }

            if (mSungMstbUdpView != null) {
                mSungMstbUdpView.show(false);
            }

            mSungEmptyView.show(true);

            mSungView = mSungEmptyView;
            break;

        default:
            // An unknown type returns before the tab refresh, leaving mSungViewType and mSungView
            // unchanged.
            return;
        }

        // Makes the tab view call getTabItemView again, which puts the new mSungView's layout on
        // screen and sets mCurPageView.
        mScrollTabView.notifyDataSetChanged();

        EvLog.i(TAG, "sung:" + mSungViewType + "->" + type);
        // Updated last, so checkSungView sees this type as already shown next time and reports no
        // change.
        mSungViewType = type;
    }

    /**
     * 恢复或暂停当前界面
     * @param isResume true为恢复，false为暂停
     * @param resetEnable 是否可重置
     */
    private void refreshViewer(boolean isResume, boolean resetEnable) {
        switch (mCurViewTab) {
        case VIEW_TAB_SUNG:
            if (isResume) {
                // resetEnable is passed through to the view. It comes from checkView or
                // switchInnerView and is true when the view was just swapped in.
                mSungView.doOnResume(resetEnable);
            } else {
                mSungView.doOnPause();
            }
            break;
        default:
            break;
        }
    }


    private boolean switchInnerView(int viewTabIndex) {
        boolean needRefresh = false;
        switch (viewTabIndex) {
            case VIEW_TAB_SUNG:
                // The state check runs first, so mCurPageView and the pause below both use the
                // view chosen for the current binding state.
                needRefresh = checkSungView();
                mCurPageView = mSungView;

                switch (mCurViewTab) {
                //已唱歌曲
                case VIEW_TAB_SUNG:
                    if (mSungView != null) {
                        // mSungView has already been replaced at this point, so the view paused
                        // here is the newly chosen one; switchTabView then resumes it through
                        // refreshViewer.
                        mSungView.doOnPause();
                    }
                    break;
                default:
                    break;
                }
                mCurViewTab = viewTabIndex;

                EvLog.i(TAG, "m_curViewerTab=" + mCurViewTab + "," + needRefresh);
                break;
            default:
                break;
        }
        return needRefresh;
    }

    private void switchTabView(int viewTabIndex, boolean refreshEnable) {
        boolean needRefresh = false;
        needRefresh = switchInnerView(viewTabIndex);
        // A refresh is requested only if the view changed and the caller allows refreshing. With
        // refreshEnable false, nothing is resumed at all.
        needRefresh = needRefresh && refreshEnable;

        if (refreshEnable) {
            refreshViewer(true, needRefresh);
        }
    }

    protected void checkFloatViewState() {

    }
}
