/*
 * Builds a song-list page on the remote-control page base: onCreate creates a CommonSongData
 * shared by a CommonSongModel and a CommonSongView, shows the view's content and routes the view's
 * and model's events to page actions such as login, QR scanning, opening another page or playing a
 * pick animation. A custom top-right item shows the selected-song count from StbSyncUtil. The page
 * subscribes to StbSyncUtil data changes in doOnResume and unsubscribes in doOnPause, so the count
 * follows live data only while the page is resumed. Pausing stops model work and cancels the
 * pending overlay show; destroying also finishes the view and clears mPageEnable. A full-screen
 * usage overlay is built lazily and shown after a short delay until a flag in
 * EvHintViewFlagManager is cleared.
 */
package com.cynonex.MobileKTV.PickSong;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.EvFloatingView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.Selected.SelectedSongPage;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.RemoteControlAppPage;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvHintViewFlagManager;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.SelectSongAnimation.SelectSongAnimation;

/**
 * 通用歌曲页面
 */
public class CommonSongPage extends RemoteControlAppPage{
    /**
     * Log tag, used when the selected-song count arrives from StbSyncUtil.
     */
    private static final String TAG = CommonSongPage.class.getSimpleName();

    protected  Context          mContext     = null;                        // 上下文
    /**
     * Owner controller captured in onCreate; the bind-code error handler passes it when jumping
     * back to the pick-song home page.
     */
    protected  EvPageControllerBase mCtrler = null;  
    /**
     * Stays null if onCreate gets a param of another type; then the bottom remote bar is hidden
     * and bind-code errors only clear the bind status.
     */
    protected CommonSongPageParam      mParam      = null;                      // 传入参数
    protected CommonSongView           mView       = null;                      // 界面view
    protected CommonSongModel          mModel      = null;                      // 界面model
    protected CommonSongData           mData       = null;                      // 数据对象
    
    
    /**
     * Created by initTopViewRightBtn during onCreate; the listeners and doOnResume write to it
     * without a null check, so they rely on onCreate having run first.
     */
    protected CustomTitleSubView mCustomTopRightView = null;       // 右上角进入已选歌单部分组件
    
    /**
     * Copied from mParam.withBottom in initPageViews; stays false when no CommonSongPageParam was
     * given.
     */
    protected boolean           mRemoteCtrlBtnEnable     = false;                     // 遥控按钮可用性
    protected String            mTitle                   = "";                        // 标题

    /**
     * True from onCreate until onDestroy; the delayed overlay runnable checks it so a show that
     * fires after destruction does nothing.
     */
    protected boolean mPageEnable = false;
    /**
     * Lets the view show or hide the processing hint through this page's state checks; it reports
     * the request as handled every time.
     */
    protected  CustomListeners.IShowHintViewListener mShowHintViewListener = new CustomListeners.IShowHintViewListener(){

        @Override
        public boolean onShow(boolean isShow, String txt) {
            if( isShow ){
                showHintView(txt);
            }else{
                hideHintView();
            }
            return true;
        }};
    
    
    /**
     * Shows only while the page is resumed, so a hint requested by a callback that arrives in the
     * background is dropped.
     */
    private void showHintView(String txt){
        if( isResume() ){
            showProcessingHintView(txt);
        }
    }
    
    /**
     * Hiding is allowed in every state except destroyed, which lets doOnPause clear a hint that is
     * still on screen.
     */
    private void hideHintView(){
        if ( !isDestoryed() ){
            hideProcessingHintView();
        }
    }
    /**
     * Launch parameters; tabIdx goes to AppPageParam, and withBottom both shows the bottom remote
     * bar and decides whether a bind-code error sends the user back to the pick-song home page.
     */
    public static class CommonSongPageParam extends AppPage.AppPageParam{
        public CommonSongPageParam(int tabIdx) {
            super(tabIdx);
        }
        public boolean              withBottom               = true;                      // 是否显示遥控菜单
        public boolean              searchEnable             = true;                      // 搜索按钮可用性
        public boolean              searchInCurPage          = false;                      // 搜索是否在当前页面
        public String               title                    = null;                      // 标题
        public String               singerId                       = null;      // 歌手id
        public String               singerName               = null;
        public String               singerIconUrl            = null;                      // 图片地址
        public String               typeCode                 = null;
        public String               typeId                   = null;                      // 当前类型ID
        public String               tid                      = null;
        public boolean              isSubType                = false;                     // 是否是子类型(分类)
        public String               topicId                  = null;                      // 专辑ID
        public String               groupId                  = null;                      // 专辑组ID
        public String               collectionTypeID                = null;                        // 收藏歌曲类型值
        public boolean              addSongEnable            = true;                      // 添加歌曲可用性
        
        public String               id                       = null;                      // 当前链接ID
        public String               url                      = null;                      // 链接url
        
        public String               matchId;

    }
    
    /**
     * Stores context and controller, takes the title from a typed param, then sets mPageEnable
     * before initPageViews builds the model, view and top bar.
     */
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        mContext            = this.getContext();
        mCtrler             = this.getOwnerController();
        // With any other param type mTitle keeps its "" default and mParam stays null.
        if (param instanceof CommonSongPageParam) {
            mParam = (CommonSongPageParam) param;
            mTitle = ((CommonSongPageParam) param).title;       // 标题
        }
        mPageEnable = true;
        initPageViews();
    }
    
    @Override
    protected void onResume(EvPageBase.ResumeReason resumeReason) {
        super.onResume(resumeReason);
        doOnResume();
    }

    /**
     * doOnPause runs before super.onPause, and the queued overlay show is cancelled so it cannot
     * appear on a page that is no longer visible.
     */
    @Override
    protected void onPause(EvPageBase.PauseReason pauseReason) {
        doOnPause();
        if (mHandler != null) {
            mHandler.removeCallbacks(mShowNoticeHintViewRunnable);
        }
        super.onPause(pauseReason);
    }

    /**
     * mPageEnable is cleared first so a queued overlay show becomes a no-op; model work is then
     * stopped, the view finished, the queued show removed and any visible overlay hidden before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        mPageEnable = false;
        if( mModel != null ){
            mModel.stopOperation();
        }
        if( mView != null ){
            mView.finish();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mShowNoticeHintViewRunnable);
        }
        if (mNotGradedUsageView != null) {
            mNotGradedUsageView.hide();
        }
        super.onDestroy();
    }

    @Override
    protected String getTitleText() {
        return mTitle;
    }
    
    @Override
    protected boolean onBackKeyClick() {
        return super.onBackKeyClick();
    }

    @Override
    protected boolean onMenuKeyClick() {
        return super.onMenuKeyClick();
    }
    
    /**
     * Hook passed to setBottomViewVisible as its animation switch; subclasses can return false.
     */
    protected boolean showBottomViewWithAniEnable() {
        return true;
    }
    
    /**
     * Order matters: model and view must exist before listeners are attached and before the view's
     * content is set; the top-right item is built last and reads the cached selected count.
     */
    private void initPageViews(){
        initModelAndView();
        setModelAndViewListener();
        setContentView(mView.getContentView());
        
        if (mParam != null) {
            mRemoteCtrlBtnEnable = mParam.withBottom;
            //设置遥控部分
            setBottomViewVisible(mParam.withBottom,showBottomViewWithAniEnable());
        }else{
            // Without a typed param the bottom remote bar is hidden, still using the same
            // animation switch.
            setBottomViewVisible(false, showBottomViewWithAniEnable());
        }
        initTopViewRightBtn();
    }
    
    /**
     * Subclass hook; the same CommonSongData instance is handed to both model and view.
     */
    protected void initModelAndView(){
        mData = new CommonSongData();
        mModel = new CommonSongModel(mData);
        mView  = new CommonSongView(getContext(), mModel, mData);
    }
    
    /**
     * Needs mModel and mView from initModelAndView, otherwise these calls fail with a null
     * pointer.
     */
    protected void setModelAndViewListener(){
        mModel.setOnBindCodeErrorListener(mOnBindCodeErrorEventListener);
        mView.setJumpToUserLoginPageListener(mJumpToUserLoginPageListener);
        mView.setJumpToScanActivityListener(mJumpToScanActivityListener);
        mView.setShowSelectAnimationListener(mShowSelectAnimationListener);
        mView.setShowHintViewListener(mShowHintViewListener);
        // Any event from the view asks for the usage overlay; showNotGradedUsageView still applies
        // the one-time flag.
        mView.setShowNotGradedUsageViewListener(new IOnEventListener() {
            @Override
            public void onEvent(Object event) {
                showNotGradedUsageView(true);
            }
        });
        // Stamps this page's tab index on the param so the new page opens in the same tab; a null
        // param means no page is created.
        mView.setJumpToDaleizhuPageListener(new CustomListeners.IJumpToPageListener(){

            @Override
            public void onJump(Class<? extends AppPage> page, AppPage.AppPageParam param) {
                if( param != null ){
                    param.tabIndex = getTabIndex();
                    getOwnerController().requestCreate(page, param);                }
            }});
    }

    /**
     * 跳转登录页，登录成功后回调
     */
    protected  IOnEventListener mJumpToUserLoginPageListener = new IOnEventListener(){

        @Override
        public void onEvent(final Object arg) {
            // The event argument is treated as a callback: the login page opens in the same tab,
            // and on a successful login the callback receives true.
            UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
            param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
                @Override
                public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult result) {
                    // A failed login, a null result or a non-listener argument leaves the caller
                    // without any callback.
                    if (result != null && result.isLoginSuccess && arg != null && arg instanceof IOnEventListener) {
                        ((IOnEventListener)arg).onEvent(true);
                    }
                }
            };
            getOwnerController().requestCreate(UserLoginPage.class, param);
        }};

        /**
         * 扫一扫回调
         */
    protected  IOnEventListener mJumpToScanActivityListener = new IOnEventListener(){
        @Override
        public void onEvent(Object arg) {
            // Opens the QR scanner accepting all supported code types, with no extra argument.
            KTVTool.JumpToQrcodeScanPage(getOwnerController(), CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL, null);
        }};
        
        /**
         * 显示提示信息
         */
        protected  CustomListeners.IShowToastListener mShowToastListener = new CustomListeners.IShowToastListener() {
            
            // Shows the text as an EvToast with the caller's duration, using the context saved in
            // onCreate.
            @Override
            public void onShow(String text, int duration) {
                EvToast.show(mContext, text, duration);
            }
            
        };
        
        /**
         * Registered on the model in setModelAndViewListener; the bind status is cleared on every
         * error.
         */
        protected  IOnEventListener mOnBindCodeErrorEventListener = new IOnEventListener(){

            /**
             * 处理扫码之后返回的错误码
             */
            @Override
            public void onEvent(Object arg) {
                KTVTool.clearBindStatus();

                // Only a top-level page, one opened with the bottom bar, also jumps back to the
                // pick-song home page; nested pages just clear the status.
                if( mParam != null && mParam.withBottom ){// 当前一级界面
                    KTVTool.clearBindStatusAndJumpToPickSongHomePage(mCtrler);
                }
            }};
            
        /**
         * 同步机数据改变上层监听器
         */
        protected  IOnEventListener mIOnStbDataChangedListener = new IOnEventListener(){

            // Receives StbSyncUtil data only between doOnResume and doOnPause; other event types
            // are ignored.
            @Override
            public void onEvent(Object event) {
                if( event != null && event instanceof StbSyncUtil.StbData )
                {
                    StbSyncUtil.StbData stbData = (StbSyncUtil.StbData)event;

                    EvLog.i(TAG, stbData.selectedNum);
                    // A null or empty selected count is shown as "0", e.g. "" gives "0" and "12"
                    // gives "12".
                    if( !EvStringUtil.isEmpty(stbData.selectedNum) ){
                        mCustomTopRightView.getUpTextView().setText(stbData.selectedNum);
                    }else{
                        mCustomTopRightView.getUpTextView().setText("0");
                    }
                }
            }};

            /**
             * 点播动画监听
             */
            protected IOnEventListener mShowSelectAnimationListener = new IOnEventListener() {
                // The event carries the on-screen rect of the tapped item, from which the pick
                // animation starts; any other type is ignored.
                @Override
                public void onEvent(Object event) {
                    if (event == null || !(event instanceof Rect)) {
                        return;
                    }
                    Rect start_rect = (Rect) event;
                    if (start_rect != null) {
                        SelectSongAnimation.start(getOwnerController(), start_rect);
                    }
                }
            };

    /**
     * 初始化右上角按钮
     */
    private void initTopViewRightBtn(){
        // 右上角进入已选歌单部分
        mCustomTopRightView = PickSongUtil.createCustomSelectedEntryView(mContext);
        // Tapping the top-right item opens the selected-songs page in the same tab.
        mCustomTopRightView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                getOwnerController().requestCreate(SelectedSongPage.class
                        , new AppPage.AppPageParam(getTabIndex()));                
            }});
        
        // The base right button is hidden and replaced by the custom item that holds the count.
        m_topView.getRightButton().setVisibility(View.GONE);
        // 修改已选歌曲默认值
        m_topView.setCustomRightItem(mCustomTopRightView);
        mCustomTopRightView.setVisibility(View.VISIBLE);
        // Fills in the cached count right away, before the first resume refreshes it.
        showSelectedNum();
        
    }

    /**
     * enter1首页按钮可能显示的情况 1未绑定 2绑定而且处于机顶盒待机状态
     */
    protected void checkTopRightBtn() {
        // The real count is shown only when a room is bound and the set-top box is not in demo
        // mode; otherwise the badge reads "0".
        boolean bindAndNotDemo = false;
        if (EvAppState.getInstance().getStbState().isBindRoom()
                && !EvAppState.getInstance().getStbState().isDemoShowing())
        {
            // 绑定状态，并且不是待机
            bindAndNotDemo = true;
        }

        mCustomTopRightView.setVisibility(View.VISIBLE);
        if (bindAndNotDemo) {
            showSelectedNum();
        }
        else {
            mCustomTopRightView.getUpTextView().setText("0");
        }
        
        // Subscribed on every resume; doOnPause removes this same listener, so each subscription
        // is paired with its removal.
        StbSyncUtil.addOnNewDataChangedListener(mIOnStbDataChangedListener);
    }

    /**
     * Reads the cached count from StbSyncUtil; null or empty shows "0".
     */
    private void showSelectedNum() {
        String selectedNum = StbSyncUtil.getSelectedNum();
        if( !EvStringUtil.isEmpty(selectedNum) ){
            mCustomTopRightView.getUpTextView().setText(selectedNum);
        }else{
            mCustomTopRightView.getUpTextView().setText("0");
        }
    }
    /**
     * 页面可用后，展现给用户
     */
    protected void doOnResume() {
        // Refreshes the view first, then the top-right count and its subscription.
        mView.update();
        checkTopRightBtn();
    }

    /**
     * 页面可用性到达临界状态，不可见
     */
    protected void doOnPause() {
        // Hides the hint, pauses the view, stops model work, then stops listening for set-top box
        // data; the null checks let it run even if construction did not finish.
        hideHintView();
        if( mView != null ){
            mView.pause();
        }
        if( mModel != null ){
            mModel.stopOperation();
        }
        StbSyncUtil.removeOnNewDataChangedListener(mIOnStbDataChangedListener);
    }
    
    /**
     * 记录页面打开点播榜单的方式，分统计排行榜(1)和特色专辑(2)
     */
    protected  IOnEventListener mProcessSongPlayEventListener = new IOnEventListener(){

        // Maps an Integer list type to a statistics event named with the page title: rank lists
        // and special-subject albums each have their own event, and other values or types are
        // ignored.
        @Override
        public void onEvent(Object event) {
            if( event != null && event instanceof Integer ){
                int type = (Integer)event;
                if( type == CommonSongData.SONG_MAIN_TYPE_RANK){
                    StatisticLog.onRankPlayEvent(mContext, getTitleText());
                }else if( type == CommonSongData.SONG_MAIN_TYPE_SPECIAL_SUBJECT ){
                    StatisticLog.onSpecialSubjectPlayEvent(mContext, getTitleText());
                }
            }
        }};
    
    /**************************榜单不评分使用说明浮层**********************************/
    
    private EvFloatingView mNotGradedUsageView = null;  // 未评分使用说明浮层
    /**
     * Handler on the thread that builds the page, used only to post the delayed overlay show.
     */
    private Handler mHandler = new Handler();
    
    private void initNotGradedUsageView() {
        // Backdrop alpha 170 of 255, about 67% opaque black.
        int background_color = Color.argb(170, 0, 0, 0);

        RelativeLayout background_view = new RelativeLayout(mContext);
        background_view.setBackgroundColor(background_color);

        ImageView image_view = new ImageView(mContext);
        image_view.setAdjustViewBounds(true);
        image_view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image_view.setImageResource(R.drawable.notice_song_not_graded_usage);
        image_view.setClickable(false);

        // The image spans the full width at its own height, is centred vertically and scaled to
        // fit inside.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        background_view.addView(image_view, layoutParams);

        // Tapping the backdrop clears the flag, so later showNotGradedUsageView(true) calls stop
        // at the flag check, and hides the overlay.
        background_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mNotGradedUsageView != null) {
                    EvHintViewFlagManager.getInstance().setPickSongAsNotGradedShowHintViewFlag(false);
                    mNotGradedUsageView.hide();
                }
            };
        });
        // The floating view fills the screen, has no dimming and no show or hide animation, and
        // hides on an outside touch.
        mNotGradedUsageView = new EvFloatingView(mContext);
        mNotGradedUsageView.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        mNotGradedUsageView.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);

        mNotGradedUsageView.setDimBackground(false);
        mNotGradedUsageView.setHideWhenTouchOutside(true);
        mNotGradedUsageView.setAniShow(null);
        mNotGradedUsageView.setAniHide(null);

        mNotGradedUsageView.setContentView(background_view);
    }

    /**
     * 显示用户第一次进入“榜单”的悬浮窗
     */
    protected void showNotGradedUsageView(boolean show) {
        // The do-while(false) lets the "flag cleared" case break out to the hide below; e.g.
        // show=true while already showing returns, flag false hides, otherwise the view is built
        // if needed and shown 200 ms later; show=false clears the flag and hides.
        if (show) {
            do {
                if (mNotGradedUsageView != null && mNotGradedUsageView.isShow()) {
                    return;
                }

                if (EvHintViewFlagManager.getInstance().getPickSongAsNotGradedShowHintViewFlag() == false) {
                    break;
                }

                if (mNotGradedUsageView == null) {
                    initNotGradedUsageView();
                }

                // Shown after a 200 ms delay; onPause and onDestroy remove this runnable if it has
                // not run yet.
                mHandler.postDelayed(mShowNoticeHintViewRunnable, 200);
                return;
            } while (false);
        } else {
            EvHintViewFlagManager.getInstance().setPickSongAsNotGradedShowHintViewFlag(false);
        }

        if (mNotGradedUsageView != null) {
            mNotGradedUsageView.hide();
        }
    }

    /**
     * The overlay is always built before this runnable is posted; mPageEnable stops a show on a
     * destroyed page.
     */
    private Runnable mShowNoticeHintViewRunnable = new Runnable() {
        @Override
        public void run() {
            if(mPageEnable){
                mNotGradedUsageView.show();
            }
        }
    };
}
