/*
 * Hosts the phone-upload song screen. On create it reads an optional member ID, builds the data,
 * model and LocalSongView, and installs that view as page content. The top bar's right button
 * toggles between edit and done and tells the view to enter or leave edit mode. onResume reapplies
 * the button label from the stored state, then refreshes the view. The view reports back through
 * two listeners: one opens another page in this page's tab, and one shows or hides a processing
 * hint.
 */
package com.cynonex.MobileKTV.PickSong.LocalSong;

import android.content.Context;
import android.view.View;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.view.RemoteControlAppPage;

public class LocalSongPage extends RemoteControlAppPage {

    private static final String TAG = LocalSongPage.class.getSimpleName();
    private Context    mContext = null;
    private LocalSongData mData = null;
    private LocalSongModel mModel = null;
    private LocalSongView  mView = null;
    private String  mCustomId = null;
    
    private static final int  EDITOR_STATE   = 0;  //控制按钮，可编辑
    private static final int  COMPLETE_STATE = 1;  //控制按钮，完成
    private static final String EDITOR_STRING   = "编辑 ";
    private static final String COMPLETE_STRING = "完成 ";
    /**
     * Holds only EDITOR_STATE or COMPLETE_STATE. It survives a pause, so onResume can restore the
     * matching label.
     */
    private int mBtnCurState = EDITOR_STATE;     //当前按钮状态
    
    /**
     * 页面对应的参数对象，用于页面不同功能的切换
     *
     */
    public static class LocalSongPageParam extends AppPage.AppPageParam {
        public String memberId = null;   //会员ID
        
        public LocalSongPageParam(int tabIndex){
            super(tabIndex);
        }
	}
    
    // 页面跳转回调监听
    protected CustomListeners.IJumpToPageListener mJumpToPageListener = new CustomListeners.IJumpToPageListener() {
        @Override
        public void onJump(Class<? extends AppPage> clazz, AppPage.AppPageParam pageParam) {
            // A call missing either argument is ignored. Otherwise this page's tab index is
            // stamped onto the parameter, so the new page opens in the same tab.
            if (null != clazz && null != pageParam) {
                pageParam.tabIndex = getTabIndex();
                getOwnerController().requestCreate(clazz, pageParam);
            }
        }
    };

    private CustomListeners.IShowHintViewListener mShowHintViewListener =
            new CustomListeners.IShowHintViewListener() {
        @Override
        public boolean onShow(boolean show, String hint) {
            if (show) {
                showHintView(hint);
            } else {
                hideHintView();
            }
            // Always reports the request as handled, even when showHintView drops it because the
            // page is not resumed.
            return true;
        }
    };
	
    @Override
    protected String getTitleText ()
    {
        return "手机传歌";
    }
    
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase pageParam) {
        super.onCreate(pageParam);
        // Any other parameter type leaves mCustomId null.
        if (pageParam instanceof LocalSongPageParam) {
            LocalSongPageParam param = (LocalSongPageParam)pageParam;
            mCustomId    = param.memberId;
        }
        
        mContext  = getContext();
        
        initPageViews();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        if(mBtnCurState == EDITOR_STATE)
        {
            m_topView.getRightButton().setText(EDITOR_STRING);
        }
        else
        {
            m_topView.getRightButton().setText(COMPLETE_STRING);
        }
        mView.update();
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        super.onPause(reason);
    }

    /**
     * 释放对象
     */
    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before initPageViews has created the view.
        if (mView != null) {
            mView.finish();
        }
        super.onDestroy();
    }
    
    private void initPageViews ()
    {
        mData   = new LocalSongData();
        
        mModel = new LocalSongModel(mData);
        mView = new LocalSongView(mContext, mModel, mData, this);
        
        mView.setJumpToPageListener(mJumpToPageListener);
        mView.setShowHintViewListener(mShowHintViewListener);
        
        setContentView(mView.getContentView());
        m_topView.getRightButton().setText(EDITOR_STRING);
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // On the first tap in EDITOR_STATE the done label is shown, the state becomes
                // COMPLETE_STATE and editorList is called. The next tap reverses all three.
                if(mBtnCurState == EDITOR_STATE)
                {
                    m_topView.getRightButton().setText(COMPLETE_STRING);
                    mBtnCurState = COMPLETE_STATE;
                    mView.editorList();
                    
                }
                else
                {
                    m_topView.getRightButton().setText(EDITOR_STRING);
                    mBtnCurState = EDITOR_STATE;
                    mView.completeList();
                    
                }
            }
        });

        m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
         
        
        setBottomViewVisible(false);
    }
    
    private void showHintView(String hint) {
        // A hint requested while the page is not resumed is dropped, not queued.
        if (isResume()) {
            showProcessingHintView(hint);
        }
    }
    
    private void hideHintView() {
        // Hiding is skipped only after destroy, so a paused page still clears its hint.
        if (isDestoryed()) {
            return;
        }
        hideProcessingHintView();
    }
}
