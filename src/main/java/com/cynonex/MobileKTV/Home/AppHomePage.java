/*
 * Shows the app's home tab page, which holds one of three content layouts and swaps between them
 * on each resume, based on the set-top-box state in EvAppState: a guide layout when no room is
 * bound, an embedded multi-tab layout (WAN) when the bound room is online, and a two-tab LAN
 * layout when the bound box is offline. switchContentView builds the new layout first, then
 * releases the old one, and records the choice in mContentType; notifyResume and notifyPause use
 * that value. Listeners on room binding, box state, synced song data, page messages and app ads
 * feed the page. Title changes and room-close events go through mHandler. The top bar shows a QR
 * button, a title that is either an icon or text, and a count of selected songs. A one-off
 * local-song hint floats over the page and is shown one second after any app ad finishes.
 */
package com.cynonex.MobileKTV.Home;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cynonex.CommonUI.EvTabView;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.EvFloatingView;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.AppAd.AppAdUtil;
import com.cynonex.MobileKTV.Home.EmbededPage.EmbededUtil;
import com.cynonex.MobileKTV.Home.EmbededPage.subPage.BaseEmbededPage;
import com.cynonex.MobileKTV.Home.EmbededPage.subPage.DynamicPage.RoomMemberPage;
import com.cynonex.MobileKTV.Home.EmbededPage.subPage.EmbededHomePageController;
import com.cynonex.MobileKTV.Home.EmbededPage.subPage.KtvActivityPage.ActivityMainPage;
import com.cynonex.MobileKTV.Home.EmbededPage.subPage.PickSongMainPage;
import com.cynonex.MobileKTV.Message.InAppMsg;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypePage;
import com.cynonex.MobileKTV.PickSong.CustomTitleSubView;
import com.cynonex.MobileKTV.PickSong.LocalSong.LocalSongPage;
import com.cynonex.MobileKTV.PickSong.OrderedHistoryPage;
import com.cynonex.MobileKTV.PickSong.PickSongHome.PickSongHomeContentView;
import com.cynonex.MobileKTV.PickSong.PickSongHome.PickSongLanView;
import com.cynonex.MobileKTV.PickSong.PickSongUtil;
import com.cynonex.MobileKTV.PickSong.Private.PrivateSongPage;
import com.cynonex.MobileKTV.PickSong.Rank.RankTypePage;
import com.cynonex.MobileKTV.PickSong.Search.SearchPage;
import com.cynonex.MobileKTV.PickSong.Singer.SingerType.SingerTypePage;
import com.cynonex.MobileKTV.PickSong.Special.SpecialTypePage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.Interaction.InteractionView;
import com.cynonex.MobileKTV.Stb.Selected.SelectedSongPage;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.activity.AppStartUtil;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.qrcode.QrCodePicturePage;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.EvPageMsgHandler;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.utils.NoticeMsgboxManager;
import com.cynonex.MobileKTV.view.KTVAppBottomView;
import com.cynonex.MobileKTV.view.KTVAppHomeMenuView;
import com.cynonex.MobileKTV.view.RemoteControlAppPage;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.net.RoomBind.EvRoomBindManager;
import com.cynonex.common.net.RoomBind.EvRoomBindUtil;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvHintViewFlagManager;
import com.cynonex.common.utils.EvStbState;
import com.cynonex.common.utils.EvStringUtil;

/**
 * app 主页面
 * 模式一：显示前台留端界面
 * 模式二：显示绑定后的橙点小屏
 * 模式三：显示局域网界面
 */
public class AppHomePage extends RemoteControlAppPage {

    /**
     * Also used as the key for registering with EvPageMsgHandler; onPageMsg ignores any message
     * whose tag does not equal it.
     */
    private static final String TAG = AppHomePage.class.getSimpleName();

    /**
     * Values for mContentType. onResume picks GUIDE when no room is bound, LAN when the bound box
     * is offline, and WAN otherwise.
     */
    private static final int CONTENT_TYPE_GUIDE = 0;
    private static final int CONTENT_TYPE_WAN = 1;
    private static final int CONTENT_TYPE_LAN = 2;

    /**
     * What codes for mHandler. Listener callbacks send these instead of touching views directly,
     * so the view work runs on the handler's looper.
     */
    private static final int MSG_ON_CLOSE_ROOM = 1010;

    private static final int MSG_ON_UPDATE_TITLE_TEXT = 1011;

    private static final int MSG_ON_UPDATE_TITLE_ICON = 1012;

    /*局域网界面 顶部选项切换 - 显示局域网曲库界面  */
    private final static int VIEW_TAB_LAN_PICKSONG = 0;
    /*局域网界面 顶部选项切换 - 显示局域网手机遥控界面 */
    private final static int VIEW_TAB_LAN_INTERACTION = 1;

    /**
     * Assigned in onCreate from getContext(); null until then.
     */
    private Context mContext = null;
    /**
     * Starts at -1, which matches none of the content types, so the first switchContentView call
     * in onCreate always builds a layout and never takes the notifyResume shortcut.
     */
    private int mContentType = -1;

    /**
     * Refers to the top bar's left button for the guide and WAN layouts, and to the LAN tab view's
     * own left button for LAN; it is reassigned whenever a layout is built.
     */
    private EvButton mTopLeftView = null;
    private EvButton mTopCenterBtn = null;

    /**
     * Text waiting to be applied by MSG_ON_UPDATE_TITLE_TEXT; setTitleIcon clears it to null.
     */
    private String mTitleString = null;

    /**
     * Replaced by a new view on every updateTopRightBtn call, which happens once per layout build.
     */
    private CustomTitleSubView mCustomTopRightView = null;

    /**
     * Guide layout views; set in initGuideView and nulled when switchContentView leaves the guide
     * type.
     */
    private FrameLayout mGuideLayout = null;
    private ImageView mGuideBgView = null;
    private PickSongHomeContentView mGuideView = null;

    /**
     * Non-null only while the WAN layout is active. It is created in initWanView and dropped when
     * switching away or when the page is destroyed.
     */
    private EmbededHomePageController mEmbededController = null;
    /**
     * Bind code seen at the last WAN build or resume; notifyResume compares against it to detect a
     * room change.
     */
    private String mRoomBindCode = null;

    // 局域网界面内容对象
    private EvTabView mLanTabView = null;
    /**
     * LAN layout views and the index of the visible LAN tab; all are set in initLanTabView and
     * cleared on leaving LAN or in onDestroy.
     */
    private PickSongLanView mLanPickSongView = null;
    /**
     * Which LAN sub-view is active; it decides which of the two gets onResume/onPause. It stays -1
     * until a LAN layout is first built.
     */
    private int mLanCurTab = -1;
    private InteractionView mLanInteractionView = null;

    /**
     * Registered only while unbound (onResume's guide branch) and removed in onPause. A successful
     * bind that leaves the room bound and not in demo mode removes the listener and re-runs
     * onResume, which then moves to WAN or LAN.
     */
    private EvRoomBindUtil.EvRoomBindFinishListener mOnBindFinishListener = new EvRoomBindUtil.EvRoomBindFinishListener() {
        @Override
        public void onBindFinish(EvRoomBindUtil.BindResultType bindResultType, Object obj) {
            if (bindResultType == EvRoomBindUtil.BindResultType.RESULT_SUCCESS && EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {
                removeBindFinishListener();
                onResume(EvPageBase.ResumeReason.ByActivityResume);
            }
        }
    };

    /**
     * Handles page-wide messages addressed to this page. It is registered in onResume and
     * unregistered in onPause, so messages take effect only while the page is resumed.
     */
    private CustomListeners.IOnPageMsgListener mOnPageMsgListener = new CustomListeners.IOnPageMsgListener() {
        @Override
        public void onPageMsg(String tag, int msgType) {

            if (EvStringUtil.isEqual(tag, TAG, false)) {
                switch (msgType) {
                    case EvPageMsgHandler.MSG_REFRESH_PAGE:
                        onResume(EvPageBase.ResumeReason.ByActivityResume);
                        break;
                    case EvPageMsgHandler.MSG_CLICK_BOTTOM_TAB:
                        // The controller exists only for the WAN layout, so a bottom-tab click in
                        // the guide or LAN layout does nothing here.
                        if (mContentType == CONTENT_TYPE_WAN && null != mEmbededController) {
                            mEmbededController.switchToHomeTab();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Turns taps on the guide content view into page navigation. Each request passes getTabIndex()
     * so the new page opens in this page's tab stack.
     */
    private final EmbededUtil.IOnClickViewListener mOnJumpToPageListener = new EmbededUtil.IOnClickViewListener() {
        @Override
        public void onClick(EmbededUtil.ClickViewType viewType) {
            switch (viewType) {
                case View_Collect: {
                    // Collection needs a logged-in user. Otherwise the login page opens, and the
                    // jump happens only if the returned result is non-null and reports success.
                    if (EvAppState.getInstance().getCustomerState().isLogin()) {
                        jumpToCollectionPage();
                    } else {
                        toLogin(new UserLoginPage.OnLoginResultListener() {
                            @Override
                            public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult result) {
                                if (result != null && result.isLoginSuccess) {
                                    jumpToCollectionPage();
                                }
                            }
                        });
                    }
                }
                break;
                case View_Bind: {
                    KTVTool.JumpToQrcodeScanPage(getOwnerController(),
                            CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL, null);
                }
                break;
                case View_Search: {
                    StatisticLog.onDiangePageSearchClickEvent(mContext, "点歌台");
                    EvLog.i(TAG, "click picksong_searchbar");
                    // Search is the only entry here that sets withBottom to false; the singer,
                    // rank and special pages set it to true.
                    SearchPage.SearchPageParam param = new SearchPage.SearchPageParam(getTabIndex());
                    param.withBottom = false;
                    getOwnerController().requestCreate(SearchPage.class, param);
                }
                break;
                case View_Singer: {
                    SingerTypePage.SingerTypePageParam param = new SingerTypePage.SingerTypePageParam(getTabIndex());
                    param.title = "歌手";
                    param.withBottom = true;
                    getOwnerController().requestCreate(
                            SingerTypePage.class, param);
                }
                break;
                case View_Rank: {
                    CommonSongTypePage.CommonSongTypePageParam param =
                            new CommonSongTypePage.CommonSongTypePageParam(getTabIndex());
                    param.title = "排行榜";
                    param.withBottom = true;
                    getOwnerController().requestCreate(RankTypePage.class, param);
                }
                break;
                case View_Special: {
                    CommonSongTypePage.CommonSongTypePageParam param =
                            new CommonSongTypePage.CommonSongTypePageParam(getTabIndex());
                    param.title = "精选集";
                    param.withBottom = true;
                    getOwnerController().requestCreate(SpecialTypePage.class, param);
                }
                break;
                case View_History: {
                    OrderedHistoryPage.OrderedHistoryPageParam param =
                            new OrderedHistoryPage.OrderedHistoryPageParam(getTabIndex());
                    // History is filtered by the box's company type, read at the moment of the
                    // click.
                    param.companyType = EvAppState.getInstance().getStbState().getCompanyType();
                    getOwnerController().requestCreate(OrderedHistoryPage.class, param);
                }
                break;
                case View_LocalSong: {
                    LocalSongPage.LocalSongPageParam param =
                            new LocalSongPage.LocalSongPageParam(getTabIndex());
                    getOwnerController().requestCreate(LocalSongPage.class, param);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Raised by the LAN interaction view when the bind code is rejected; the page falls back to
     * the guide layout.
     */
    private IOnEventListener mOnBindCodeErrorListener = new IOnEventListener() {
        @Override
        public void onEvent(Object arg) {
            switchContentView(CONTENT_TYPE_GUIDE);
        }
    };

    /**
     * Only forwards to mHandler, so the toast and the re-layout run on the handler's looper rather
     * than on the caller's thread.
     */
    private EvStbState.IOnCloseBindedRoomListener m_onCloseBindedRoomListener = new EvStbState.IOnCloseBindedRoomListener() {
        @Override
        public void onCloseRoom() {
            mHandler.sendEmptyMessage(MSG_ON_CLOSE_ROOM);
        }
    };

    /**
     * Keeps the selected-song badge in step with synced box data. A null or empty selectedNum
     * shows "0", and arguments that are not StbData are ignored.
     */
    private IOnEventListener mIOnStbDataChangedListener = new IOnEventListener() {
        @Override
        public void onEvent(Object arg) {
            if (arg != null && arg instanceof StbSyncUtil.StbData) {
                StbSyncUtil.StbData stbData = (StbSyncUtil.StbData) arg;
                EvLog.i(TAG, stbData.selectedNum);
                if (!EvStringUtil.isEmpty(stbData.selectedNum)) {
                    mCustomTopRightView.getUpTextView().setText(stbData.selectedNum);
                } else {
                    mCustomTopRightView.getUpTextView().setText("0");
                }
            }
        }
    };

    /**
     * Chooses the title text from the company and room names. Example: a networked box with
     * company "A" and room "B" gives "A-B"; with an empty room it gives "A"; with an empty company
     * it falls back to the icon. An online-standalone box uses only the room name, or the icon
     * when that is empty. Arguments that are not Strings change nothing.
     */
    private IOnEventListener mOnCompanyNameChangedListener = new IOnEventListener() {

        @Override
        public void onEvent(Object arg) {
            if (arg != null && (arg instanceof String)) {
                String companyName = (String) arg;
                String titleText = companyName;
                String roomName = EvAppState.getInstance().getStbState().getRoomName();
                // 如果为联网单点，则使用包间名称
                if (EvAppState.getInstance().getStbState().isOnlineStandalone()) {
                    if (!EvStringUtil.isEmpty(roomName)) {
                        mTitleString = roomName;
                        mHandler.sendEmptyMessage(MSG_ON_UPDATE_TITLE_TEXT);
                        return;
                    }
                } else {
                    if (!EvStringUtil.isEmpty(companyName)) {
                        if (!EvStringUtil.isEmpty(roomName)) {
                            titleText = titleText + "-";
                            titleText = titleText + roomName;
                        }
                        mTitleString = titleText;
                        mHandler.sendEmptyMessage(MSG_ON_UPDATE_TITLE_TEXT);
                        return;
                    }
                }
                mHandler.sendEmptyMessage(MSG_ON_UPDATE_TITLE_ICON);
            }
        }
    };

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the page. Returning true marks every message as consumed, including unknown
     * codes.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_CLOSE_ROOM:
                    EvToast.show(mContext,
                            mContext.getResources().getString(R.string.em_room_closed),
                            Toast.LENGTH_SHORT);
                    onResume(EvPageBase.ResumeReason.ByActivityResume);
                    break;
                case MSG_ON_UPDATE_TITLE_TEXT:
                    // Clears the icon background before setting text, because setTitleIcon shows
                    // the title as a background image with empty text and the two modes must not
                    // overlap.
                    mTopCenterBtn.setBackgroundResource(0);
                    mTopCenterBtn.setText(mTitleString);
                    break;
                case MSG_ON_UPDATE_TITLE_ICON:
                    setTitleIcon(R.drawable.picksonghome_title_icon);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * One-shot: once the ad stops showing it shows the local-song hint and removes itself.
     */
    private AppAdUtil.IOnAppAdShowStateChangedListener mOnAppAdShowStateChangedListener = new AppAdUtil.IOnAppAdShowStateChangedListener() {
        @Override
        public void onChanged(boolean showing) {
            if (!showing) {
                showLocalMp3EntryView(true);
                AppAdUtil.removeOnAppAdShowStateChangedListener(mOnAppAdShowStateChangedListener);
            }
        }
    };

    /**
     * When the app ad is no longer showing, pending in-app messages are processed. Registered from
     * onResume's first-show branch.
     */
    private AppAdUtil.IOnAppAdShowStateChangedListener mOnAppAdShowMessageListener = new AppAdUtil.IOnAppAdShowStateChangedListener() {
        @Override
        public void onChanged(boolean showing) {
            if (!showing) {
                InAppMsg.getInstance().checkProcessMsg();
            }
        }
    };

    /**
     * Runs once per page. mTopCenterBtn must be assigned before setTitleIcon and
     * switchContentView, because both write to it. The guide layout is always built here, and
     * onResume may replace it straight away.
     */
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase pageParam) {
        super.onCreate(pageParam);

        mContext = getContext();

        // 设置底部tab栏
        setBottomViewVisible(true, false);
        mTopCenterBtn = m_topView.getCenterButton();
        // Auto-update is turned off so that the center button shows only what this page sets: the
        // title icon or the company/room text.
        m_topView.setCenterButtonAutoUpdate(false);
        m_topView.setBackgroundResource(R.drawable.app_home_title_bg);
        m_topView.getLayoutParams().height = KTVTool.getPageTitleHeight(getContext());
        setTitleIcon(R.drawable.picksonghome_title_icon);
        mTopCenterBtn.setVisibility(View.VISIBLE);


        switchContentView(CONTENT_TYPE_GUIDE);

        // onResume's WAN branch adds this listener again on each WAN resume; onDestroy removes it.
        EvAppState.getInstance().getStbState().addOnCompanyNameChangedListener(mOnCompanyNameChangedListener);

        // Marks the pick-song tab as checked in the shared bottom tab bar.
        KTVAppBottomView bottomView = ((KTVAppBottomView) m_bottomView);
        bottomView.setCheckedTab(HomeActivity.TabIndex.PickSong.ordinal());
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason type) {
        super.onResume(type);

        // 首次显示主页时处理未处理过的消息，广告显示中则等广告结束后再处理
        if (!AppStartUtil.isHomePageShown) {
            EvLog.w(TAG, "isHomePageSHown");
            if (AppAdUtil.isAppAdShowing()) {
                AppAdUtil.addOnAppAdShowStateChangedListener(mOnAppAdShowMessageListener);
            } else {
                EvLog.w(TAG, "checkProcessMsg");
                InAppMsg.getInstance().checkProcessMsg();
            }
        }

        AppStartUtil.isHomePageShown = true;

        // Tested against the layout in place before the switch below. The image memory cache is
        // cleared when returning to the guide layout or to the WAN pick-song tab.
        if (mContentType == CONTENT_TYPE_GUIDE
                || (mContentType == CONTENT_TYPE_WAN && mEmbededController.getCurrentPageIndex() == HomeUtil.APP_HOME_TOP_TAB_PICKSONG_INDEX)) {
            EvImageLoader.getInstance().clearMemCache();
        }

        // Picks the layout from box state. When the chosen type equals the current one,
        // switchContentView only calls notifyResume, which refreshes the WAN bind-code tip or
        // resumes the visible LAN tab.
        if (!EvAppState.getInstance().getStbState().isBindRoom()) {
            addBindFinishListener();
            switchContentView(CONTENT_TYPE_GUIDE);
        } else if (EvAppState.getInstance().getStbState().isOfflineStb()) {
            switchContentView(CONTENT_TYPE_LAN);
        } else {
            EvAppState.getInstance().getStbState().addOnCompanyNameChangedListener(mOnCompanyNameChangedListener);
            switchContentView(CONTENT_TYPE_WAN);
        }

        // Runs after the switch so mContentType already reflects the new layout; the hint is
        // skipped for LAN.
        checkShowLocalMp3Entry();

        EvAppState.getInstance().getStbState().setIOnCloseSelectedPageListener(
                m_onCloseBindedRoomListener);

        // Runs after the switch so that mTopLeftView and mCustomTopRightView belong to the layout
        // now shown.
        checkTopLeftView();
        checkTopRightView();

        StbSyncUtil.addOnNewDataChangedListener(mIOnStbDataChangedListener);

        // If notices may be shown now, any earlier flag listener is cleared and the notice is
        // shown. Otherwise a listener is installed that shows the notice once the flag becomes
        // enabled.
        if (NoticeMsgboxManager.isShowNoticeEnable()) {
            NoticeMsgboxManager.setOnShowNoticeFlagChangedListener(null);
            NoticeMsgboxManager.getInstance().show(null);
        } else {
            NoticeMsgboxManager.setOnShowNoticeFlagChangedListener(new IOnEventListener() {
                @Override
                public void onEvent(Object arg) {
                    if (NoticeMsgboxManager.isShowNoticeEnable()) {
                        NoticeMsgboxManager.getInstance().show(null);
                    }
                }
            });
        }

        EvPageMsgHandler.getInstance().registerListener(TAG, mOnPageMsgListener);

    }

    /**
     * Undoes what onResume set up. The active LAN sub-view is paused first, listeners are removed,
     * and a pending delayed hint is cancelled. The hint stays visible for other pause reasons and
     * is hidden only when the app goes to the background. super.onPause runs last.
     */
    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        notifyPause();

        removeBindFinishListener();

        StbSyncUtil.removeOnNewDataChangedListener(mIOnStbDataChangedListener);

        EvPageMsgHandler.getInstance().unregisterListener(TAG);
        if (mHandler2 != null) {
            mHandler2.removeCallbacks(mShowNoticeHintViewRunnable);
        }

        if (reason == EvPageBase.PauseReason.SentToBackground) {
            if (mLocalMp3EntryView != null) {
                mLocalMp3EntryView.hide();
            }
        }

        super.onPause(reason);
    }

    /**
     * Releases all three layouts' resources whichever one is active, detaches the WAN controller,
     * cancels the delayed hint and hides it before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        EvAppState.getInstance().getStbState().removeOnCompanyNameChangedListener(mOnCompanyNameChangedListener);


        if (mGuideLayout != null) {
            mGuideLayout.removeAllViews();
            mGuideLayout = null;
        }
        setEmbededController(null);

        if (mLanInteractionView != null) {
            mLanInteractionView.unInit();
            mLanInteractionView = null;
        }
        if (mLanPickSongView != null) {
            mLanPickSongView.unInit();
            mLanPickSongView = null;
        }
        if (mLanTabView != null) {
            mLanTabView.removeAllViews();
            mLanTabView = null;
        }

        if (mHandler2 != null) {
            mHandler2.removeCallbacks(mShowNoticeHintViewRunnable);
        }
        if (mLocalMp3EntryView != null) {
            mLocalMp3EntryView.hide();
        }
        super.onDestroy();
    }

    /**
     * Back sends the app to the background instead of closing the page; true marks the key as
     * handled.
     */
    @Override
    protected boolean onBackKeyClick() {
        // 切换到后台
        HomeUtil.switchToBackground(getOwnerController());
        return true;
    }

    /**
     * Menu toggles the shared home menu view, and the key is always consumed.
     */
    @Override
    protected boolean onMenuKeyClick() {
        EvLog.i(TAG, "Press menu key," + System.currentTimeMillis());
        if (KTVAppHomeMenuView.getInstance().isShow()) {
            EvLog.i(TAG, "show==>hide");
            KTVAppHomeMenuView.getInstance().hide();
        } else {
            EvLog.i(TAG, "hide==>show");
            KTVAppHomeMenuView.getInstance().show();
        }
        return true;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * Called when a resume keeps the same layout. For WAN, a changed bind code (for example stored
     * "X" and current "Y") puts a "NEW" tip on the activity tab unless that tab is already shown,
     * and the new code is then stored. For LAN, only the visible tab resumes. The guide layout
     * does nothing.
     */
    private void notifyResume() {
        switch (mContentType) {
            case CONTENT_TYPE_WAN: {
                String newBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
                if (!EvStringUtil.isEqual(mRoomBindCode, newBindCode, false)) {

                    if (mEmbededController.getCurrentPageIndex() != HomeUtil.APP_HOME_TOP_TAB_ACTIVITY_INDEX) {
                        mEmbededController.setTabTipText(
                                HomeUtil.APP_HOME_TOP_TAB_ACTIVITY_INDEX, true, "NEW");
                    }
                }
                mRoomBindCode = newBindCode;
            }
            break;
            case CONTENT_TYPE_LAN: {
                // On the LAN view, the current tab is resumed.
                switch (mLanCurTab) {
                    case VIEW_TAB_LAN_INTERACTION:
                        mLanInteractionView.onResume(false);
                        break;
                    case VIEW_TAB_LAN_PICKSONG:
                        mLanPickSongView.onResume(false);
                        break;
                    default:
                        break;
                }
            }
            break;
            default:
                break;

        }
    }

    /**
     * Only the LAN layout has sub-views to pause. The default branch shares the interaction case,
     * so a tab index of -1 also pauses the interaction view.
     */
    private void notifyPause() {
        switch (mContentType) {
            case CONTENT_TYPE_LAN: {
                switch (mLanCurTab) {
                    case VIEW_TAB_LAN_INTERACTION:
                    default:
                        mLanInteractionView.onPause();
                        break;
                    case VIEW_TAB_LAN_PICKSONG:
                        mLanPickSongView.onPause();
                        break;
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * The same type only refreshes through notifyResume. For a new type, the WAN controller is
     * detached first, the new layout is built (setContentView replaces the content), then the old
     * guide or LAN views are released, and mContentType is updated last so that the teardown
     * switch still sees the old type. An unrecognised type returns before the teardown and before
     * mContentType changes.
     */
    private void switchContentView(int type) {
        if (type == mContentType) {
            notifyResume();
            return;
        }

        if (mContentType == CONTENT_TYPE_WAN) {
            setEmbededController(null);
            mEmbededController = null;
        }

        switch (type) {
            case CONTENT_TYPE_GUIDE: {
                showRemoteControl();
                initGuideView();
                setTitleIcon(R.drawable.picksonghome_title_icon);
            }
            break;
            case CONTENT_TYPE_WAN: {
                showRemoteControl();
                initWanView();
            }
            break;
            case CONTENT_TYPE_LAN:
                hideRemoteControl();
                initLanView();
                break;
            default:
                return;
        }

        // Releases the layout that was just replaced, chosen by the type it still holds.
        switch (mContentType) {
            case CONTENT_TYPE_GUIDE:
                // Finishes the guide content view and clears the background image resource before
                // dropping the views, so they no longer hold onto it.
                mGuideView.finish();
                if (mGuideBgView != null) {
                    mGuideBgView.setImageResource(0);
                }
                mGuideView.removeAllViews();
                mGuideLayout.removeAllViews();
                mGuideLayout = null;
                mGuideView = null;
                break;
            case CONTENT_TYPE_LAN: {
                if (mLanInteractionView != null) {
                    mLanInteractionView.unInit();
                    mLanInteractionView = null;
                }
                if (mLanPickSongView != null) {
                    mLanPickSongView.unInit();
                    mLanPickSongView = null;
                }
                if (mLanTabView != null) {
                    mLanTabView.removeAllViews();
                    mLanTabView = null;
                }
            }
            break;
            default:
                break;
        }

        mContentType = type;
    }

    /**
     * Builds the unbound layout: a frame with a bottom-anchored static picture and the pick-song
     * content view covering the whole frame. It then sets up the QR left button and the
     * selected-count right button on the page's top bar.
     */
    private void initGuideView() {
        setTopViewVisible(true);
        mGuideLayout = new FrameLayout(mContext);
        mGuideLayout.setBackgroundColor(Color.rgb(43, 8, 30));
        setContentView(mGuideLayout);

        mGuideBgView = new EvImageView(mContext);
        mGuideBgView.setImageResource(R.drawable.picksonghome_static_pic);
        mGuideBgView.setAdjustViewBounds(true);
        mGuideBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        mGuideLayout.addView(mGuideBgView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) mGuideBgView.getLayoutParams()).gravity = Gravity.BOTTOM;

        mGuideView = new PickSongHomeContentView(mContext);
        // Enables the local-song entry, whose tap comes back as View_LocalSong in
        // mOnJumpToPageListener.
        mGuideView.setShowLocalSongEntryEnable(true);
        mGuideView.setOnClickViewListener(mOnJumpToPageListener);

        mGuideLayout.addView(mGuideView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        mTopLeftView = m_topView.getLeftButton();
        updateTopLeftBtn();

        updateTopRightBtn(false);
    }

    /**
     * Builds the bound-online layout: the controller is attached, then its pick-song, activity and
     * room-member pages are created in that order. The activity tab starts with a "NEW" tip, and
     * the current bind code is recorded as the base for later notifyResume comparisons.
     */
    private void initWanView() {
        setTopViewVisible(true);

        mEmbededController = new EmbededHomePageController();
        setEmbededController(mEmbededController);
        mEmbededController.requestCreate(PickSongMainPage.class, new BaseEmbededPage.BaseEmbededPageParam(0), false);
        mEmbededController.requestCreate(ActivityMainPage.class, new BaseEmbededPage.BaseEmbededPageParam(0), false);
        mEmbededController.requestCreate(RoomMemberPage.class, new BaseEmbededPage.BaseEmbededPageParam(0, true), false);

        mTopLeftView = m_topView.getLeftButton();
        updateTopLeftBtn();

        updateTopRightBtn(false);

        mEmbededController.setTabTipText(HomeUtil.APP_HOME_TOP_TAB_ACTIVITY_INDEX, true, "NEW");
        mRoomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
    }

    /**
     * The page's top bar is hidden because the LAN tab view carries its own title row, with left
     * and right buttons.
     */
    private void initLanView() {
        initLanTabView();
        setTopViewVisible(false);
    }

    /**
     * Builds the offline-box layout: a tab view with pick-song and remote-control tabs, whose own
     * title buttons take the QR and selected-count roles. It opens on pick-song, and the
     * resume/pause of the two sub-views follows tab changes.
     */
    private void initLanTabView() {
        mLanTabView = new EvTabView(mContext);
        mLanTabView.setItemButtonTextSize(EvStyleCommon.defaultStyle().textSizeBig);
        mLanTabView.setBackgroundColor(Color.BLUE);
        mLanTabView.showTitle(true);

        setContentView(mLanTabView);

        mTopLeftView = mLanTabView.getTopLeftBtn();
        updateTopLeftBtn();

        updateTopRightBtn(true);

        mLanInteractionView = new InteractionView(this);
        mLanInteractionView
                .setOnBottomPanelVisibleChangedListener(new InteractionView.OnBottomPanelVisibleChangedListener() {
                    @Override
                    public void onBottomPanelVisibleChanged(boolean isBottomPanelVisible) {
                        // While the interaction view's bottom panel is open, the page's bottom tab
                        // bar is hidden and swiping between tabs is disabled; both come back when
                        // the panel closes.
                        setBottomViewVisible(!isBottomPanelVisible, false);
                        mLanTabView.setSlideEnable(!isBottomPanelVisible);
                    }
                });

        mLanInteractionView
                .setOnGetBottomViewHeightListener(new CustomListeners.IOnGetValueListener() {
                    @Override
                    public Object onGet(Object... params) {
                        // Gives the interaction view the measured height of the bottom tab bar, or
                        // 0 when there is none.
                        return m_bottomView != null ? m_bottomView.getMeasuredHeight() : 0;
                    }
                });
        mLanInteractionView
                .setOnBindCodeErrorListener(mOnBindCodeErrorListener);

        mLanPickSongView = new PickSongLanView(this);


        mLanTabView.setAdapter(new EvTabView.TabAdapter() {
            @Override
            public int getCount() {
                // Two tabs, indexed by the VIEW_TAB_LAN_* constants; any other index gets a null
                // view and a null title.
                return 2;
            }

            @Override
            public View getTabItemView(int index) {
                View v = null;
                switch (index) {
                    case VIEW_TAB_LAN_PICKSONG:
                        v = mLanPickSongView.getViewLayout();
                        break;
                    case VIEW_TAB_LAN_INTERACTION:
                        v = mLanInteractionView.getViewLayout();
                        break;
                    default:
                        break;
                }
                return v;
            }

            @Override
            public String getTabTitle(int index) {
                String str = null;
                switch (index) {
                    case VIEW_TAB_LAN_PICKSONG:
                        str = "点歌";
                        break;
                    case VIEW_TAB_LAN_INTERACTION:
                        str = "遥控";
                        break;
                    default:
                        break;
                }
                return str;
            }
        });
        // mLanCurTab is set to match the first tab, so the change listener below does not treat
        // the opening tab as a switch. The pick-song view gets the only onResume(true) call.
        mLanTabView.setCurrentItem(VIEW_TAB_LAN_PICKSONG);
        mLanCurTab = VIEW_TAB_LAN_PICKSONG;
        mLanPickSongView.onResume(true);

        mLanTabView.setOnTabItemChangeListener(new EvTabView.OnTabItemChangeListener() {
            @Override
            public void onTabSelected(int index) {
                EvLog.i(TAG, "onTabSelected");
            }

            @Override
            public void onTabSelectedComplete(int index) {
                EvLog.i(TAG, "onTabSelectedComplete");
                // Acts only on a real change: the outgoing sub-view pauses and the incoming one
                // resumes. Going back to pick-song forces the bottom bar visible, since the
                // interaction panel may have hidden it.
                if (mLanCurTab != index) {
                    if (index == VIEW_TAB_LAN_INTERACTION) {
                        mLanPickSongView.onPause();
                        mLanInteractionView.onResume(false);
                    } else {
                        setBottomViewVisible(true);
                        mLanInteractionView.onPause();
                        mLanPickSongView.onResume(false);
                    }

                    mLanCurTab = index;
                }
            }
        });
    }

    /**
     * Sets the QR icon and a click handler that opens QrCodePicturePage; it is called for every
     * layout build, replacing the earlier handler.
     */
    private void updateTopLeftBtn() {
        mTopLeftView.setIcon(getDrawable(R.drawable.title_qrcode_icon));
        mTopLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOwnerController().requestCreate(QrCodePicturePage.class, new EvPage.EvPageParam(getTabIndex()));
            }
        });
    }

    /**
     * Creates a fresh selected-songs entry that opens SelectedSongPage when tapped. For LAN it
     * goes into the tab view's right area with a 4 dp left margin (density 3 gives 12 px);
     * otherwise it becomes the top bar's custom right item. The count and the visibility of both
     * top buttons are then refreshed.
     */
    private void updateTopRightBtn(boolean isLanView) {
        mCustomTopRightView = PickSongUtil.createCustomSelectedEntryView(mContext);

        mCustomTopRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOwnerController().requestCreate(SelectedSongPage.class, new AppPage.AppPageParam(getTabIndex()));
            }
        });

        if (isLanView) {
            mLanTabView.getTopRightBtnLayout().addView(
                    mCustomTopRightView,
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.MATCH_PARENT));
            ((LinearLayout.LayoutParams) mCustomTopRightView.getLayoutParams()).leftMargin = (int) (4 * EvUIKit
                    .getScreenDensity());
        } else {
            m_topView.setCustomRightItem(mCustomTopRightView);
        }
        showSelectedNum();
        checkTopLeftView();
        checkTopRightView();
    }

    /**
     * Reads the selected-song count cached by StbSyncUtil; null or empty shows "0".
     */
    private void showSelectedNum() {
        String selectedNumString = StbSyncUtil.getSelectedNum();
        if (!EvStringUtil.isEmpty(selectedNumString)) {
            mCustomTopRightView.getUpTextView().setText(selectedNumString);
        } else {
            mCustomTopRightView.getUpTextView().setText("0");
        }
    }

    /**
     * The QR button shows only for a bound room outside demo mode. INVISIBLE keeps its space, so
     * the title does not shift.
     */
    private void checkTopLeftView() {
        boolean isBinded = EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing();

        if (isBinded) {
            mTopLeftView.setVisibility(View.VISIBLE);
        } else {
            mTopLeftView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The right entry is always shown, but its count is real only for a bound room outside demo
     * mode and reads "0" otherwise.
     */
    private void checkTopRightView() {
        boolean isBinded = EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing();

        // 顶部右上角已点数量按钮一直显示
        mCustomTopRightView.setVisibility(View.VISIBLE);

        if (isBinded) {
            showSelectedNum();
        } else {
            mCustomTopRightView.getUpTextView().setText("0");
        }
    }

    /**
     * Paired with removeBindFinishListener, which runs on bind success and in onPause.
     */
    private void addBindFinishListener() {
        EvRoomBindManager.getInstance().addOnBindFinishListener(mOnBindFinishListener);
    }

    private void removeBindFinishListener() {
        EvRoomBindManager.getInstance().removeOnBindFinishListener(mOnBindFinishListener);
    }

    /**
     * 打开登录界面
     * @param listener 登录结果回调
     */
    private void toLogin(UserLoginPage.OnLoginResultListener listener) {
        // The listener travels inside the page parameter, so UserLoginPage calls it with the
        // result.
        UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
        param.onLoginResultListener = listener;
        getOwnerController().requestCreate(UserLoginPage.class, param);
    }

    /**
     * 跳转到收藏界面
     */
    private void jumpToCollectionPage() {
        // Opens the collection list with collection type ID "0" and adding songs disabled.
        CommonSongPage.CommonSongPageParam param = new CommonSongPage.CommonSongPageParam(getTabIndex());
        param.collectionTypeID = "0";
        param.addSongEnable = false;
        param.withBottom = true;
        param.title = "收藏";
        getOwnerController().requestCreate(PrivateSongPage.class, param);
    }

    /**
     * Public. Clears the text and mTitleString so only the image shows; MSG_ON_UPDATE_TITLE_TEXT
     * reverses this by clearing the background.
     */
    public void setTitleIcon(int resId) {
        mTopCenterBtn.setText("");
        mTopCenterBtn.setBackgroundResource(resId);
        mTitleString = null;
    }

    // 本地歌曲入口提示相关代码
    private EvFloatingView mLocalMp3EntryView = null;

    /**
     * Skipped for LAN. While an app ad is on screen the hint waits for the one-shot ad listener;
     * otherwise it is requested now.
     */
    private void checkShowLocalMp3Entry() {
        if (mContentType != CONTENT_TYPE_LAN) {
            if (AppAdUtil.isAppAdShowing()) {
                AppAdUtil.addOnAppAdShowStateChangedListener(mOnAppAdShowStateChangedListener);
            } else {
                if (mContentType == CONTENT_TYPE_GUIDE) {
                }
                showLocalMp3EntryView(true);
            }
        }
    }

    /**
     * Builds a full-screen floating view with a translucent black background (alpha 170 of 255)
     * and the hint image pinned bottom-left, raised by getNoticeBottomMargin. Tapping anywhere
     * clears the hint flag so it never returns, then hides the view.
     */
    private void initLocalMp3EntryView() {
        int bgColor = Color.argb(170, 0, 0, 0);
        RelativeLayout layout = new RelativeLayout(mContext);
        layout.setBackgroundColor(bgColor);

        ImageView imageView = new ImageView(mContext);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.notice_local_song_entry);
        imageView.setClickable(false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.bottomMargin = getNoticeBottomMargin();
        layout.addView(imageView, layoutParams);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocalMp3EntryView != null) {
                    EvHintViewFlagManager.getInstance().setLocalMp3EntryShowHintViewFlag(false);
                    mLocalMp3EntryView.hide();
                }
            }
        });

        mLocalMp3EntryView = new EvFloatingView(mContext);
        mLocalMp3EntryView.setWidth(LayoutParams.MATCH_PARENT);
        mLocalMp3EntryView.setHeight(LayoutParams.MATCH_PARENT);
        mLocalMp3EntryView.setDimBackground(false);
        mLocalMp3EntryView.setHideWhenTouchOutside(true);
        mLocalMp3EntryView.setAniShow(null);
        mLocalMp3EntryView.setAniHide(null);
        mLocalMp3EntryView.setContentView(layout);
    }

    /**
     * With true: returns if the hint is already visible; if the flag still allows it, builds the
     * view lazily and schedules it to show one second later; if the flag is cleared, falls through
     * to hide it. With false: clears the flag, then hides.
     */
    protected void showLocalMp3EntryView(boolean bShowHint) {
        if (bShowHint) {
            if (mLocalMp3EntryView != null && mLocalMp3EntryView.isShow()) {
                return;
            }

            if (EvHintViewFlagManager.getInstance().getLocalMp3EntryShowHintViewFlag()) {
                if (mLocalMp3EntryView == null) {
                    initLocalMp3EntryView();
                }

                // The runnable is removed in onPause and onDestroy, so a pause within that second
                // cancels the show.
                mHandler2.postDelayed(mShowNoticeHintViewRunnable, 1000);
                return;
            }
        } else {
            EvHintViewFlagManager.getInstance().setLocalMp3EntryShowHintViewFlag(false);
        }

        if (mLocalMp3EntryView != null) {
            mLocalMp3EntryView.hide();
        }
    }

    /**
     * Separate from mHandler and used only for the delayed hint runnable; created at field
     * initialisation on the constructing thread's looper.
     */
    private Handler mHandler2 = new Handler();
    /**
     * Assumes mLocalMp3EntryView exists; showLocalMp3EntryView builds it before posting.
     */
    private Runnable mShowNoticeHintViewRunnable = new Runnable() {
        @Override
        public void run() {
            mLocalMp3EntryView.show();
        }
    };

    /**
     * Without a context, the margin is 100 dp converted by screen density. Otherwise it is the
     * bottom-tab background image height scaled from 240 dpi to the device dpi, multiplied before
     * the integer division: an image 120 high at 480 dpi gives 120 × 480 / 240 = 240 px.
     */
    private int getNoticeBottomMargin() {
        int bottomMargin = 0;

        if (mContext == null) {
            bottomMargin = (int) (EvUIKit.getScreenDensity() * 100);
        } else {
            int bottomHeight = 0;
            int dpi = 0;
            int imgHeight = KTVTool.getResourceImageHeight(mContext,
                    R.drawable.bottom_tab_company_bg_n);
            dpi = EvUIKit.getScreenDensityDpi();
            // 计算以240dpi为基准的高度
            bottomHeight = imgHeight
                    * dpi
                    / 240;
            bottomMargin = bottomHeight;
        }

        return bottomMargin;
    }

}
