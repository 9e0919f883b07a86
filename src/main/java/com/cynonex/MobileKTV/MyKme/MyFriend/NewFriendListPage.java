/*
 * Hosts the "new friends" screen, wiring a NewFriendListData, NewFriendListModel and
 * NewFriendListView together around the member id taken from the page param. Resume asks the view
 * to update, while pause and destroy stop the model's operations and then pause or finish the
 * view. Closing through the back key or the title's left button goes through onFinishPage. That
 * method reports the model's friend-changed flag to the listener supplied in the param, if there
 * is one, before finishing.
 */
package com.cynonex.MobileKTV.MyKme.MyFriend;

import android.content.Context;
import android.view.View;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.Interfaces.IOnEventListener;

public class NewFriendListPage extends AppPage 
{
    private NewFriendListData   mData = null;
    private NewFriendListModel  mModel = null;
    private NewFriendListView   mView = null;
    private Context             mContext;
    private String              mCustomId = null;
    private IOnEventListener    mOnPageFinishListener = null;
    
    /**
     * Ignores a null page class or param, and otherwise stamps this page's tab index onto the
     * param before asking the owner controller to create the page.
     */
    protected CustomListeners.IJumpToPageListener mJumpToPageListener = new CustomListeners.IJumpToPageListener()
    {

        @Override
        public void onJump(Class<? extends AppPage> pageClass, AppPageParam param) 
        {
            if (pageClass != null && param != null) 
            {
                param.tabIndex = getTabIndex();
                getOwnerController().requestCreate(pageClass, param);
            }
            
        }
        
    };
    
    /**
     * Supplies the member id and an optional listener that receives a MemberPageModifyResultData
     * when the page closes.
     */
    public static class NewFriendListPageParam extends AppPageParam
    {
        public String   memberId = null;
        public IOnEventListener onFinishListener = null;
        public NewFriendListPageParam(int tabIndex)
        {
            super(tabIndex);
        }
    }
    
    @Override
    protected String getTitleText() 
    {
        return "新增好友";
    }
    
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        super.onCreate(param);
        // Any other param type leaves both the member id and the finish listener null, so no
        // result is reported on close.
        if (param instanceof NewFriendListPageParam) {
            NewFriendListPageParam params = (NewFriendListPageParam)param;
            mCustomId = params.memberId;
            mOnPageFinishListener = params.onFinishListener;
        }
        mContext = getContext();
        initPageViews();
    }
    
    @Override
    protected void onResume(EvPageBase.ResumeReason reason)
    {
        super.onResume(reason);
        // Refreshes on each resume because pause stops any requests that were still running.
        mView.update();
    }
    
    @Override
    protected void onPause(EvPageBase.PauseReason reason)
    {
        // Stops the model's operations before pausing the view and before the base class pauses.
        hideHintView();
        mModel.stopAllOperation();
        mView.pause();
        super.onPause(reason);
    }
    
    @Override
    protected void onDestroy() 
    {
        mModel.stopAllOperation();
        mView.finish();
        System.gc();
        super.onDestroy();
    }
    
    /**
     * Without a listener it just finishes. Otherwise the friend-changed flag is read from the
     * model at close time, so it reflects any change made while the page was open.
     */
    private void onFinishPage() {
        if(mOnPageFinishListener != null) {
            MyKmeUtil.MemberPageModifyResultData data = new MyKmeUtil.MemberPageModifyResultData();
            data.isFriendTypeChanged =mModel.ismIsFriendChange();
            mOnPageFinishListener.onEvent(data);
        }
        finish();
    }
    
    @Override
    protected boolean onBackKeyClick() {
        // Returning true marks the back key as handled, so closing happens only through
        // onFinishPage.
        onFinishPage();
        return true;
    }
    
    private void initPageViews()
    {
        // The shared data object is created first, and the member id is set on the model before
        // the view gets it.
        mData = new NewFriendListData();
        mModel = new NewFriendListModel(mData);
        mModel.setCustomId(mCustomId);
        mView = new NewFriendListView(mContext,mModel,mData);
        mView.setJumpToPageListener(mJumpToPageListener);
        setContentView(mView.getContentView());
        
        // This page has no right-side title action, so the button is hidden.
        m_topView.getRightButton().setVisibility(View.GONE);
        
        m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Routed through onFinishPage, like the back key, so both exits report the result.
                onFinishPage();
            }
        });
        
        setBottomViewVisible(false);
    }
    
    private void hideHintView()
    {
        if (!isDestoryed()) {
            hideProcessingHintView();
        }
    }
}
