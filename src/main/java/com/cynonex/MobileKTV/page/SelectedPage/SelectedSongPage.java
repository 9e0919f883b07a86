/*
 * A page showing the song list for a room, which hosts three viewers, each owning one of three
 * stacked layouts. switchTableView makes exactly one layout (or the login notice) visible, points
 * m_curPageViewer at the matching viewer and records the mode in m_curType. On each resume the
 * room state picks the mode: with a bound room and no demo it is MSTB for offline or single-STB
 * systems, and STB with title tabs otherwise. In a demo it is PRE, or NONE when the user is not
 * logged in. With no bound room and no demo, a toast is shown and the page leaves. The refresh
 * button, the tab buttons and MSTB broadcasts are forwarded to the current viewer, and pause and
 * destroy go to all three viewers.
 */
package com.cynonex.MobileKTV.page.SelectedPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.page.UserLoginPage;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvHintView;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.page.SelectedPage.SelectedUtil.ShowType;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.KTVAppTopView;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvHintViewFlagManager;
import com.cynonex.common.utils.EvStbState;

public class SelectedSongPage extends AppPage {
    private static final String SELECTED_PAGE_TITLE       = "播放列表";               // 播放列表title
    private static final String ERR_MSG_CLOSE_ROOM        = "包厢关房！";
    
    /**
     * The last mode picked by switchTableView. onResume reads the old value to decide whether a
     * viewer must reload, and onDestroy reads it to know whether the MSTB receiver is registered.
     */
    private SelectedUtil.ShowType  m_curType     = ShowType.TYPE_NONE;

    private Context m_context                = null;

    private RelativeLayout m_tabContainer     = null;
    private Button         m_selectedBtn      = null;
    private Button         m_sungBtn          = null;
    /**
     * True while m_selectedBtn is the highlighted tab and false while m_sungBtn is. It is passed
     * to the STB viewer as the current tab.
     */
    private boolean        m_isSelectedTab    = false;
    
    private LinearLayout   m_preLayout    = null;
    private LinearLayout   m_stbLayout    = null;
    private LinearLayout   m_mstbLayout   = null;
    private View           m_emptyView    = null;
    
    private EvHintView m_SungNoticeView       = null; // 已唱提示

    private PreSongPageViewer   m_preSongViewer = null;
    private StbSongPageViewer   m_stbSongViewer = null;
    private MSTBSongPageViewer  m_mstbSongViewer= null;
    /**
     * One of the three viewers, or null in TYPE_NONE. The refresh listener and getResultList check
     * for null; the tab listeners do not, and the tabs are shown only in the STB branch of
     * onResume, which sets this field first.
     */
    private SelectedPageViewer  m_curPageViewer = null;


    @Override
    protected String getTitleText() {
        return "点播列表";
    }

    @Override
    protected String getPageName() {
        return SELECTED_PAGE_TITLE;
    }

    @Override
    protected String getTitleTextForAbovePage() {
        return SELECTED_PAGE_TITLE;
    }

    @Override
    protected boolean onBackKeyClick() {
        // In a demo with a bound room, leaving drops the binding and clears the bind code, so the
        // demo binding does not survive the page. The home button in initTopView does the same.
        if(EvAppState.getInstance().getStbState().isBindRoom() && EvAppState.getInstance().getStbState().isDemoShowing()){
            EvAppState.getInstance().getStbState().setBindRoom(false);
            EvAppState.getInstance().getStbState().clearRoomBindCode();
        }
        KTVTool.destroyPageAboveHomePage(this);
        // Returning true marks the back key as handled after the page is torn down.
        return true;
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        m_context = getContext();
        // Order matters: initPageViews creates the layouts and buttons that initSongUtil hands to
        // the viewers and that setViewListeners attaches to.
        initPageViews();
        initSongUtil();
        setViewListeners();
        
        prepareSelfPageAnimation();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        
        // Registered only while resumed; onPause and onDestroy clear it, so a room close only ends
        // the page while it is on screen.
        EvAppState.getInstance().getStbState().setIOnCloseSelectedPageListener(m_onCloseBindedRoomListener);
        
        setTopViewVisible(true);
        setBottomViewVisible(true);
        initTopView();
        
        // Captured before switchTableView overwrites m_curType. A viewer gets reload=true only
        // when the mode changed: coming from TYPE_PRE into the STB branch gives doOnResume(true),
        // and resuming again in STB gives false.
        SelectedUtil.ShowType tmpType = m_curType;
        // 绑定包厢
        if (EvAppState.getInstance().getStbState().isBindRoom() 
              && (!EvAppState.getInstance().getStbState().isDemoShowing())) {
            
            // No tabs in this system type; the MSTB receiver is registered here, and onDestroy
            // pairs it with the unregister when the mode is still MSTB.
            if(EvAppState.getInstance().getStbState().isOfflineOrSingleStbSystemType()){
                enableTabView(false);
                mstbReceiverRegister();
                switchTableView(SelectedUtil.ShowType.TYPE_MSTB);
                m_mstbSongViewer.doOnResume(tmpType == ShowType.TYPE_MSTB ? false : true);
            }else{
                enableTabView(true);
                // The selected tab is highlighted only when arriving from another mode, so a
                // return to STB keeps the tab the user last chose.
                if(tmpType != ShowType.TYPE_STB){
                    setTabView(true);
                }
                switchTableView(SelectedUtil.ShowType.TYPE_STB);
                // reload=false here because doOnResume on the next line carries the reload
                // decision.
                m_stbSongViewer.setCurTab(m_isSelectedTab, false);
                m_stbSongViewer.doOnResume(tmpType == ShowType.TYPE_STB ? false : true);
                // Shows the sung-tab hint only if its one-time flag is still set; see
                // showSungNoticeView.
                showSungNoticeView(true);
            }
            
        } else {
            enableTabView(false);
            // 未绑定包厢，未演示
            if(!EvAppState.getInstance().getStbState().isDemoShowing()){
                showToast("绑定码错误！");
                KTVTool.destroyPageAboveHomePage(this);
                return;
            }
            
            // 演示准备,跟随TYPE_PRE进入.
            switchTableView(SelectedUtil.ShowType.TYPE_PRE);
            // 如果未登录
            if(!EvAppState.getInstance().isLogin()){
                // The page passes through PRE first, then drops to NONE so that only the login
                // notice is visible and the lists are emptied.
                switchTableView(SelectedUtil.ShowType.TYPE_NONE);
                clearAll();
                // Returns before getResultList, which would do nothing anyway because
                // m_curPageViewer is now null.
                return;
            }
            
            m_preSongViewer.doOnResume(tmpType == ShowType.TYPE_PRE ? false : true);
            
        }
        // Loads data for the viewer picked above.
        getResultList();
        
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        // Cleared before pausing the viewers so a room close during or after pause no longer
        // destroys the page.
        EvAppState.getInstance().getStbState().setIOnCloseSelectedPageListener(null);
        
        m_preSongViewer.doOnPause();
        m_stbSongViewer.doOnPause();
        m_mstbSongViewer.doOnPause();
        m_SungNoticeView.hide();
        
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered only in the MSTB branch of onResume, so it is unregistered
        // only when MSTB was the last mode.
        if (m_curType == ShowType.TYPE_MSTB) {
            mstbReceiverUnregister();
        }
        EvAppState.getInstance().getStbState().setIOnCloseSelectedPageListener(null);
        
        m_preSongViewer.doOnDestroy();
        m_stbSongViewer.doOnDestroy();
        m_mstbSongViewer.doOnDestroy();
        m_SungNoticeView.hide();
        super.onDestroy();
    }

    @Override
    protected void mstbOnReceiveData(Context context, Intent intent) {
        // Broadcasts arrive whatever the mode; they are forwarded only in MSTB mode, where
        // m_curPageViewer is m_mstbSongViewer.
        if(m_curType == ShowType.TYPE_MSTB){
            m_curPageViewer.onMstbUpdate(context, intent);
        }
    }

    private void showHintView(String msg) {
        // A viewer can ask for the processing hint while the page is in the background; it is
        // shown only when the page is resumed, while hiding always runs.
        if(isResume()){
            showProcessingHintView(msg);
        }
    }

    private void hideHintView() {
        hideProcessingHintView();
    }

    private void clearAll() {
        m_preSongViewer.clearList();
        m_stbSongViewer.clearList();
        m_mstbSongViewer.clearList();
    }

    private void initPageViews() {
        
        // The three viewer layouts sit side by side in one LinearLayout centered vertically, and
        // the notice view is stacked over them filling the parent. switchTableView keeps one of
        // them visible.
        RelativeLayout layout = new RelativeLayout(m_context);
        layout.setBackgroundColor(0xffededed);

        LinearLayout tmpLayout = new LinearLayout(m_context);

        m_preLayout = new LinearLayout(m_context);
        m_stbLayout = new LinearLayout(m_context);
        m_mstbLayout = new LinearLayout(m_context);

        m_preLayout.setBackgroundColor(0xffededed);
        m_stbLayout.setBackgroundColor(0xffededed);
        m_mstbLayout.setBackgroundColor(0xffededed);
        
        initEmptyView();

        tmpLayout.addView(m_preLayout);
        tmpLayout.addView(m_stbLayout);
        tmpLayout.addView(m_mstbLayout);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(tmpLayout, lp);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(m_emptyView, lp);

        setContentView(layout);
        
        // 播放与已唱
        m_tabContainer = new RelativeLayout(m_context);
        m_tabContainer.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout tabLayout = new LinearLayout(m_context);
                
        m_selectedBtn = new Button(m_context);
        m_selectedBtn.setText("");
        m_selectedBtn.setBackgroundResource(R.drawable.selected_tab_unsung);
        
        m_sungBtn = new Button(m_context);
        m_sungBtn.setText("");
        m_sungBtn.setBackgroundResource(R.drawable.selected_tab_sung);
        
        tabLayout.addView(m_selectedBtn);
        tabLayout.addView(m_sungBtn);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_tabContainer.addView(tabLayout,lp);
        
        initSungNoticeView();
        
    }
    
    private void initSungNoticeView(){
        
        EvHintView hintView = new EvHintView(getOwnerController());
        // Anchored to the tab container and aligned to its inner left and bottom; it closes on a
        // touch outside.
        hintView.setRefView(m_tabContainer);
        
        LinearLayout layout = new LinearLayout(m_context);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        ImageView view = new ImageView(m_context);
        view.setImageResource(R.drawable.notice_yichange_arrow);
        layout.addView(view);
        ImageView view2 = new ImageView(m_context);
        view2.setImageResource(R.drawable.notice_yichange_text);
        layout.addView(view2);
        
        hintView.setHintView(layout);
        hintView.setHideWhenTouchOutside(true);
        hintView.setHintAlign(EvAlign.LeftInner | EvAlign.Bottom);
        
        m_SungNoticeView = hintView;
        
    }

    private void initEmptyView(){
        // Uses this class's own getNoticeView, which inflates a new layout and wires the image to
        // open the login page.
        m_emptyView = getNoticeView("抱歉，您还没有登录！", m_onClickNoticeBtnToLoginListener);
    }
    
    /**
     * Each viewer gets this page and the layout it draws into; all three share the same two
     * listeners, so a hint request from any viewer reaches this page's processing hint.
     */
    private void initSongUtil() {
        m_preSongViewer = new PreSongPageViewer(this, m_preLayout);
        m_preSongViewer.setIOnSetFloatViewStateListener(m_onSetFloatViewStateListener);
        m_preSongViewer.setIOnShowHintViewListener(m_onShowHintViewListener);

        m_stbSongViewer = new StbSongPageViewer(this, m_stbLayout);
        m_stbSongViewer.setIOnSetFloatViewStateListener(m_onSetFloatViewStateListener);
        m_stbSongViewer.setIOnShowHintViewListener(m_onShowHintViewListener);

        m_mstbSongViewer = new MSTBSongPageViewer(this, m_mstbLayout);
        m_mstbSongViewer.setIOnSetFloatViewStateListener(m_onSetFloatViewStateListener);
        m_mstbSongViewer.setIOnShowHintViewListener(m_onShowHintViewListener);
    }
    
    private void setViewListeners() {
        m_selectedBtn.setOnClickListener(m_onClickSelectedTabListener);
        m_sungBtn.setOnClickListener(m_onClickSungTabListener);
    }
    
    private void getResultList(){
        if(m_curPageViewer != null)
            m_curPageViewer.getResultList();
    }

    /**
     * Title : 刷新按键事件
     */
    private View.OnClickListener m_onClickRefreshBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(m_curPageViewer!=null){
            m_curPageViewer.doOnClickRefresh();
            }
        }
    };

    /**
     * Every case sets all four visibilities, so the previous mode's layout is always hidden;
     * m_curType is recorded after the switch, even for the default branch.
     */
    private void switchTableView(ShowType showType) {

        switch (showType) {
        case TYPE_STB:
            m_preLayout.setVisibility(View.GONE);
            m_stbLayout.setVisibility(View.VISIBLE);
            m_mstbLayout.setVisibility(View.GONE);
            m_emptyView.setVisibility(View.GONE);
            m_curPageViewer = m_stbSongViewer;
            break;
        case TYPE_MSTB:
            m_preLayout.setVisibility(View.GONE);
            m_stbLayout.setVisibility(View.GONE);
            m_mstbLayout.setVisibility(View.VISIBLE);
            m_emptyView.setVisibility(View.GONE);
            m_curPageViewer = m_mstbSongViewer;
            break;
        case TYPE_PRE:
            m_preLayout.setVisibility(View.VISIBLE);
            m_stbLayout.setVisibility(View.GONE);
            m_mstbLayout.setVisibility(View.GONE);
            m_emptyView.setVisibility(View.GONE);
            m_curPageViewer = m_preSongViewer;
            break;
        case TYPE_NONE:
            m_preLayout.setVisibility(View.GONE);
            m_stbLayout.setVisibility(View.GONE);
            m_mstbLayout.setVisibility(View.GONE);
            m_emptyView.setVisibility(View.VISIBLE);
            m_curPageViewer = null;
            break;
        default:
            break;
        }

        m_curType = showType;
    }

    /**
     * Reapplied on every resume: the left item becomes a home button with the same demo unbinding
     * as the back key, and the right button becomes a text-less refresh button.
     */
    private void initTopView() {
        ((KTVAppTopView) m_topView).setCustomLeftViewImage(R.drawable.title_home_icon);

        ((KTVAppTopView) m_topView).setOnClickCustomLeftViewListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(EvAppState.getInstance().getStbState().isBindRoom() && EvAppState.getInstance().getStbState().isDemoShowing()){
                    EvAppState.getInstance().getStbState().setBindRoom(false);
                    EvAppState.getInstance().getStbState().clearRoomBindCode();
                }
                KTVTool.destroyPageAboveHomePage(SelectedSongPage.this);
            }
        });

        m_topView.getRightButton().setVisibility(View.VISIBLE);
        m_topView.getRightButton().setText("");
        m_topView.getRightButton().setCompoundDrawables(
                EvResourceManager.getDrawable(R.drawable.title_refresh_icon), null, null, null);
        m_topView.getRightButton().setBackgroundDrawable(null);
        m_topView.getRightButton().setSingleLine(false);
        m_topView.getRightButton().setOnClickListener(m_onClickRefreshBtnListener);
    }

    private void enableTabView(boolean value) {

        // True shows the tab container in the title; false hides it and shows the plain page title
        // instead.
        setCustomTitle(value);

    }

    private void setTabView(boolean isSelected) {
        // Stored first because the tab listeners pass m_isSelectedTab to the viewer right after
        // this call.
        m_isSelectedTab = isSelected;
        if(m_isSelectedTab){
            m_selectedBtn.setBackgroundResource(R.drawable.selected_tab_unsung_hl);
            m_sungBtn.setBackgroundResource(R.drawable.selected_tab_sung);
        }else{
            m_selectedBtn.setBackgroundResource(R.drawable.selected_tab_unsung);
            m_sungBtn.setBackgroundResource(R.drawable.selected_tab_sung_hl);
        }
    }
    
    /**
     * One-time hint: a set flag with bShow true clears the flag and shows it, and any later call
     * falls through to hide. bShow false also clears the flag, so the hint will not appear later.
     */
    private void showSungNoticeView(boolean bShow){
        if(bShow){
            if(EvHintViewFlagManager.getInstance().getYichangShowHintViewFlag()){
                EvHintViewFlagManager.getInstance().setYichangShowHintViewFlag(false);
                m_SungNoticeView.show();
                return;
            }
        }else{
            EvHintViewFlagManager.getInstance().setYichangShowHintViewFlag(false);
        }
        m_SungNoticeView.hide();
    }

    private void setCustomTitle(boolean value) {

        if (value) {
            // The tab container is attached on first use only; later calls just toggle its
            // visibility.
            if (m_topView.getCustomCenterItem() == null) {
                m_topView.setCustomCenterItem(m_tabContainer);
            }
            m_topView.getCustomCenterItem().setVisibility(View.VISIBLE);
            m_topView.getCenterButton().setText("");
        } else {
            if (m_topView.getCustomCenterItem() != null) {
                m_topView.getCustomCenterItem().setVisibility(View.GONE);
            }
            m_topView.getCenterButton().setVisibility(View.VISIBLE);
            m_topView.getCenterButton().setText(SELECTED_PAGE_TITLE);
        }
    }

    protected void checkFloatViewState() {}

    /**
     * Passed to every viewer; state changes are ignored by this page.
     */
    private SelectedPageViewer.IOnSetFloatViewStateListener m_onSetFloatViewStateListener = new SelectedPageViewer.IOnSetFloatViewStateListener() {

        @Override
        public void onSetState(boolean bShow) {
                    
        }
    };
    
    /**
     * Turns viewer hint requests into this page's processing hint, shown only while resumed.
     */
    private CustomListeners.IOnShowHintViewListener      m_onShowHintViewListener      = new CustomListeners.IOnShowHintViewListener() {
        
        @Override
        public void onShow(boolean bShow, String msg) {
            if (bShow) {
                showHintView(msg);
            } else {
                hideHintView();
            }
        }
    };

    /**
     * Title : 已点按键事件
     */
    private View.OnClickListener m_onClickSelectedTabListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setTabView(true);
            // reload=true so the viewer refetches for the tab just picked.
            m_curPageViewer.setCurTab(m_isSelectedTab, true);
        }
    };
    
    /**
     * Title : 已唱按键事件
     */
    private View.OnClickListener m_onClickSungTabListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setTabView(false);
            // Same as the selected tab, with false marking the sung tab as current.
            m_curPageViewer.setCurTab(m_isSelectedTab, true);
        }
    };

    private void showToast(String str) {
        // A null message is ignored.
        if (str != null) {
            EvToast.show(m_context, str, EvToast.LENGTH_SHORT);
        }
    }

    private View.OnClickListener m_onClickNoticeBtnToLoginListener      = new View.OnClickListener() {

                                                                   @Override
                                                                   public void onClick(View v) {
                                                                       // Opens the login page, passing this page's tab
                                                                       // index.
                                                                       getOwnerController().requestCreate(UserLoginPage.class, new UserLoginPage.UserLoginPageParam(getTabIndex()));
                                                                   }};

    
    /**
     * Unlike the base viewer's cached version, this inflates a new layout on each call and sets
     * the image listener only when one is given.
     */
    private View getNoticeView(String strInfo, View.OnClickListener listener) {
        
        RelativeLayout m_NoticeLayout = (RelativeLayout) EvResourceManager
                .inflate(R.layout.page_notice_layout);
        TextView m_Label = (TextView) m_NoticeLayout.findViewById(R.id.notice_label);
        m_Label.setGravity(Gravity.CENTER_HORIZONTAL);
        m_Label.setTextColor(Color.BLACK);
        m_Label.setText(strInfo);
        m_Label.setTextSize(16);
        ImageView m_noticeBtnView = (ImageView) m_NoticeLayout.findViewById(R.id.notice_image);
        if(listener != null)
            m_noticeBtnView.setOnClickListener(listener);
        return m_NoticeLayout;
    }
    
    
    /**
     * Null animations for all four transitions, so this page shows and hides without animating.
     */
    private void prepareSelfPageAnimation() {
        setAniShowByRequest(null);
        setAniShowFromBackground(null);
        setAniHideSentToBackground(null);
        setAniHideBeforeDestroy(null);
    }
    
    @Override
    public void onPrepareAnimationOnSiblingPageResume(EvPage siblingPage, EvPageBase.ResumeReason reason) {
        // Sibling pages resuming or pausing around this one are also not animated.
        siblingPage.setAnimation(null);
    }
    @Override
    public void onPrepareAnimationOnSiblingPagePause(EvPage siblingPage, EvPageBase.PauseReason reason) {
        siblingPage.setAnimation(null);
    }
    
    @Override
    public EvPage.EvPageAnimationPriority onGetAnimationPriority() {
        // High priority, so this page's animation choices win over those of its siblings.
        return EvPage.EvPageAnimationPriority.High;
    }

    
    /**
     * Active only while resumed, as registered in onResume; when the bound room closes it shows a
     * toast and leaves to the home page.
     */
    private EvStbState.IOnCloseBindedRoomListener m_onCloseBindedRoomListener = new EvStbState.IOnCloseBindedRoomListener() {

        @Override 
        public void onCloseRoom() {
            EvToast.show(m_context, ERR_MSG_CLOSE_ROOM, EvToast.LENGTH_SHORT);
            KTVTool.destroyPageAboveHomePage(SelectedSongPage.this);
        }
    };
}
