/*
 * Hosts the singer category screen. onCreate builds a fresh SingerTypeData, a SingerTypeModel and
 * a SingerTypeView that share it, sets the view as content and replaces the top-right button with
 * a selected-song count entry. onResume shows that entry, registers for STB data changes and
 * updates the view. onPause hides the hint, stops the model's work and unregisters, then onDestroy
 * finishes the view and clears the categories. Page jumps requested by the view get this page's
 * tab index and bottom setting.
 */
package com.cynonex.MobileKTV.PickSong.Singer.SingerType;

import android.content.Context;
import android.view.View;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.PickSong.CustomTitleSubView;
import com.cynonex.MobileKTV.PickSong.PickSongUtil;
import com.cynonex.MobileKTV.PickSong.Singer.SingerListPage;
import com.cynonex.MobileKTV.Stb.Selected.SelectedSongPage;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.view.RemoteControlAppPage;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

/** 显示分类歌手的活动页面 */
public class SingerTypePage extends RemoteControlAppPage {

    private SingerTypeData mData = null;

    private SingerTypeModel mModel = null;

    private SingerTypeView mView = null;

    private Context mContext = null;

    private SingerTypePageParam mParam = null;

    private CustomTitleSubView mCustomTopRightView = null;

    /**
     * Parameters for opening this page: whether to show the bottom playback bar, and the title
     * passed to the statistics log.
     */
    public static class SingerTypePageParam extends AppPage.AppPageParam {
        public boolean withBottom = true;
        public String title = "歌手";

        public SingerTypePageParam(int tabIndex) {
            super(tabIndex);
        }
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        // A parameter of another type leaves mParam null.
        if (param instanceof SingerTypePageParam) {
            mParam = ((SingerTypePageParam) param);

        }

        // Must be set before initPageViews, which builds the views with mContext.
        mContext = getContext();
        // 数据统计
        StatisticLog.onSingerPageViewEvent(mContext, mParam.title);
        /** 初始化页面 */
        initPageViews();


    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        // Bound means a room is bound and no demo is showing, the same test the model uses before
        // sending companycode.
        boolean isBinded = false;
        if (EvAppState.getInstance().getStbState().isBindRoom()
                && !EvAppState.getInstance().getStbState().isDemoShowing()) {
            // 机顶盒在线情况下
            isBinded = true;
        }

        // The entry starts INVISIBLE in initTopViewRightBtn and is shown only once the page
        // resumes.
        mCustomTopRightView.setVisibility(View.VISIBLE);
        if (isBinded) {
            showSelectedNum();
        } else {
            // When unbound the count is shown as "0" without asking StbSyncUtil.
            mCustomTopRightView.getUpTextView().setText("0");
        }

        // Paired with the removal in onPause, so the listener is only registered while the page is
        // resumed.
        StbSyncUtil.addOnNewDataChangedListener(mIOnStbDataChangedListener);

        mView.update();
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        // Hidden first, while the page is not yet destroyed, so hideHintView still acts.
        hideHintView();

        // Cancels the model's singer request and removes its D338 listener. The next update must
        // set them up again.
        mModel.stopAllOperation();
        mView.pause();

        StbSyncUtil.removeOnNewDataChangedListener(mIOnStbDataChangedListener);

        // The base pause runs last, after this page's own cleanup.
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {

        mView.finish();

        // Only the category list is cleared here, and the hot-singer list is left as it is.
        mData.mData.clear();
        super.onDestroy();

    }

    @Override
    protected String getTitleText() {
        return "歌手";
    }

    /** 初始化当前view的参数 */
    private void initPageViews() {
        // Each creation gets its own data object, and the model and view below both write to and
        // read from it.
        mData = new SingerTypeData();

        mModel = new SingerTypeModel(mData);
        mView = new SingerTypeView(mContext, mModel, mData);
        mView.setJumpToPageListener(mJumpToPageListener);
        // 设置页面
        setContentView(mView.getContentView());

        // 是否显示底部播控
        if (mParam != null) {
            setBottomViewVisible(mParam.withBottom, false);
        } else {
            setBottomViewVisible(false, false);
        }

        // Runs after setContentView, and replaces the top view's right button.
        initTopViewRightBtn();
    }

    /**
     * 初始化已点数目按钮
     */
    private void initTopViewRightBtn() {
        // 已点数目按钮
        mCustomTopRightView = PickSongUtil
                .createCustomSelectedEntryView(mContext);
        mCustomTopRightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the selected-songs page under the same tab as this page.
                AppPage.AppPageParam pageParam = new AppPage.AppPageParam(getTabIndex());
                getOwnerController().requestCreate(SelectedSongPage.class,
                        pageParam);
            }
        });
        // 一定要隐藏右边的原来的按钮
        m_topView.getRightButton().setVisibility(View.GONE);
        m_topView.setCustomRightItem(mCustomTopRightView);

        mCustomTopRightView.setVisibility(View.INVISIBLE);
        /** 显示已点歌曲数目 */
        showSelectedNum();
    }

    private void showSelectedNum() {
        String selectedNum = StbSyncUtil.getSelectedNum();
        // An empty or missing count is shown as "0".
        if (!EvStringUtil.isEmpty(selectedNum)) {
            mCustomTopRightView.getUpTextView().setText(selectedNum);
        } else {
            mCustomTopRightView.getUpTextView().setText("0");
        }
    }

    /**
     * 得到显示已点数目变动通知
     */
    protected IOnEventListener mIOnStbDataChangedListener = new IOnEventListener() {

        @Override
        public void onEvent(Object arg) {
            // Only StbData events update the count, and other arguments are ignored.
            if (arg != null && arg instanceof StbSyncUtil.StbData) {
                final StbSyncUtil.StbData stbData = (StbSyncUtil.StbData) arg;
                if (!EvStringUtil.isEmpty(stbData.selectedNum)) {
                    mCustomTopRightView.getUpTextView()
                            .setText(stbData.selectedNum);
                } else {
                    mCustomTopRightView.getUpTextView().setText("0");
                }
            }
        }

    };

    /** hintView 监听器 */
    private CustomListeners.IShowHintViewListener mShowHintViewListener = new CustomListeners.IShowHintViewListener() {

        @Override
        public boolean onShow(boolean isShow, String recvInfo) {
            // true shows the hint with the given text, false hides it. The method always reports
            // the event as handled.
            if (isShow) {
                showHintView(recvInfo);
            } else {
                hideHintView();
            }

            return true;
        }
    };

    /** 显示hintView **/
    private void showHintView(String recvInfo) {
        // Shows nothing unless the page is resumed.
        if (isResume()) {
            showProcessingHintView(recvInfo);
        }
    }

    /** 隐藏hintView **/
    private void hideHintView() {
        // Once the page is destroyed the hide call is skipped.
        if (!isDestoryed()) {
            hideProcessingHintView();
        }
    }

    /**
     * 页面跳转监听器
     ***/
    protected CustomListeners.IJumpToPageListener mJumpToPageListener = new CustomListeners.IJumpToPageListener() {

        @Override
        public void onJump(Class<? extends AppPage> pageClass,
                           AppPage.AppPageParam param) {
            // A null page class or null parameter drops the jump.
            if (pageClass != null && param != null) {
                // 设置tab索引
                param.tabIndex = getTabIndex();
                
                if (param instanceof SingerListPage.SingerPageParam) {
                    ((SingerListPage.SingerPageParam) param).withBottom = mParam.withBottom;
                }
                
                getOwnerController().requestCreate(pageClass, param);
            }

        }
    };
}
