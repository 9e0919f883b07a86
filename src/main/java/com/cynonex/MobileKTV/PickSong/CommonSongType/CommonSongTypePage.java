/*
 * Hosts a song-type list screen. onCreate builds the data, model and view, then installs a
 * top-right entry that shows the selected-song count and opens SelectedSongPage on click. On each
 * resume the count is refreshed from StbSyncUtil, a listener for set-top-box data changes is
 * registered and the view is updated. Pause undoes the registration and pauses the view and model,
 * and destroy stops the model and finishes the view. Subclasses can override initModelAndView to
 * supply their own model and view.
 */
package com.cynonex.MobileKTV.PickSong.CommonSongType;

import android.content.Context;
import android.view.View;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.PickSong.CustomTitleSubView;
import com.cynonex.MobileKTV.PickSong.PickSongUtil;
import com.cynonex.MobileKTV.Stb.Selected.SelectedSongPage;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.view.RemoteControlAppPage;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

public class CommonSongTypePage extends RemoteControlAppPage {

    private static String TAG = CommonSongTypePage.class.getSimpleName();
    protected CustomTitleSubView mCustomTopRightView = null;
    protected Context mContext = null;
    protected CommonSongTypePageParam mParam = null;
    protected CommonSongTypeData mData = null;
    protected CommonSongTypeModel mModel = null;
    protected CommonSongTypeView mView = null;
    /**
     * Receives set-top-box sync events while the page is resumed. Events of other types are
     * ignored, and an empty selected count is shown as 0.
     */
    protected IOnEventListener mIOnStbDataChangedListener = new IOnEventListener() {
        @Override
        public void onEvent(Object event) {
            if ((event != null) && (event instanceof StbSyncUtil.StbData)) {
                StbSyncUtil.StbData sData = (StbSyncUtil.StbData) event;
                EvLog.i(TAG, sData.selectedNum);
                if (EvStringUtil.isEmpty(sData.selectedNum)) {
                    mCustomTopRightView.getUpTextView().setText("0");
                } else {
                    mCustomTopRightView.getUpTextView().setText(sData.selectedNum);
                }
            }
        }
    };
    
    public static class CommonSongTypePageParam extends AppPage.AppPageParam {
        public boolean withBottom = true;
        public String title = null;
        public String id = null;
        public String url = null;

        public CommonSongTypePageParam(int tabIndex) {
            super(tabIndex);
        }
    }

    @Override
    protected String getTitleText() {
        if(mParam != null) {
            return mParam.title;
        }
        
        return "";
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase pageData) {
        super.onCreate(pageData);

        // Any other parameter type leaves mParam null, so the title falls back to an empty string
        // and the bottom bar is hidden.
        if (pageData instanceof CommonSongTypePageParam) {
            mParam = (CommonSongTypePageParam) pageData;
        }

        mContext = getContext();
        initPageViews();
        setViewListeners();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        boolean bIsBindRoom = false;
        // The real count is shown only when a room is bound and no demo is showing; otherwise the
        // badge reads 0.
        if (EvAppState.getInstance().getStbState().isBindRoom()) {
            if (!EvAppState.getInstance().getStbState().isDemoShowing()) {
                bIsBindRoom = true;
            }
        }

        // The entry starts invisible in initTopViewRightBtn and becomes visible here, which relies
        // on onCreate having already created it.
        mCustomTopRightView.setVisibility(View.VISIBLE);
        if (bIsBindRoom) {
            showSelectedNum();
        } else {
            mCustomTopRightView.getUpTextView().setText("0");
        }

        // Registered on every resume and removed in onPause, so the listener fires only while the
        // page is in the foreground.
        StbSyncUtil.addOnNewDataChangedListener(mIOnStbDataChangedListener);
        mView.update();
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        // Listener removal, view pause and model stop all happen before the superclass pause runs.
        hideHintView();
        StbSyncUtil.removeOnNewDataChangedListener(mIOnStbDataChangedListener);
        
        if(mView != null) {
            mView.pause();
        }
        
        if(mModel != null) {
            mModel.stopOperation();
        }
        
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        if(mModel != null) {
            mModel.stopOperation();
        }
        if(mView != null) {
            mView.finish();
        }
        
        super.onDestroy();
    }

    protected void showHintView(String strTitle) {
        // The processing hint is shown only while the page is resumed, so calls that arrive after
        // a pause are dropped.
        if (isResume()) {
            showProcessingHintView(strTitle);
        }
    }

    private void hideHintView() {
        if (!isDestoryed()) {
            hideProcessingHintView();
        }
    }

    private void initPageViews() {
        initModelAndView();
        // initModelAndView must run first because setContentView takes the view it creates.
        setContentView(mView.getContentView());

        if (mParam != null) {
            setBottomViewVisible(mParam.withBottom, false);
        } else {
            setBottomViewVisible(false, false);
        }

        initTopViewRightBtn();
    }

    protected void initModelAndView() {
        mData = new CommonSongTypeData();
        mModel = new CommonSongTypeModel(mData);
        mView = new CommonSongTypeView(mContext, mModel, mData);
    }

    private void setViewListeners() {
    }
    
    protected void initTopViewRightBtn() {
        mCustomTopRightView = PickSongUtil.createCustomSelectedEntryView(mContext);
        mCustomTopRightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getOwnerController().requestCreate(SelectedSongPage.class, new AppPage.AppPageParam(getTabIndex()));
            }
        });

        // The built-in right button is hidden, and the custom selected-count entry takes its slot.
        m_topView.getRightButton().setVisibility(View.GONE);
        m_topView.setCustomRightItem(mCustomTopRightView);

        mCustomTopRightView.setVisibility(View.INVISIBLE);
        showSelectedNum();
    }

    protected void showSelectedNum() {
        String selectedNum = StbSyncUtil.getSelectedNum();
        if (EvStringUtil.isEmpty(selectedNum)) {
            mCustomTopRightView.getUpTextView().setText("0");
        } else {
            mCustomTopRightView.getUpTextView().setText(selectedNum);
        }
    }
}
