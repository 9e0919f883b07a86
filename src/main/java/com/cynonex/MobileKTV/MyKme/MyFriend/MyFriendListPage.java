/*
 * Hosts the "my friends" screen, building a MyFriendListData, a MyFriendListModel and a
 * MyFriendListView that share the same data and member id. The page lifecycle drives the model:
 * each resume asks the view to update, while pause and destroy stop the model's operations and
 * then pause or finish the view. The title's right button opens AddFriendPage, and the left button
 * closes the page.
 */
package com.cynonex.MobileKTV.MyKme.MyFriend;

import android.content.Context;
import android.view.View;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.Discover.AddFriendPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.StatisticLog.StatisticLog;

public class MyFriendListPage extends AppPage 
{
    private MyFriendListData    mData = null;
    private MyFriendListModel   mModel = null;
    private MyFriendListView    mView = null;
    private Context             mContext;
    private String              mCustomId = null;
    
    /**
     * Handed to the view for navigation. It ignores a null page class or param, and otherwise
     * overwrites the param's tabIndex with this page's tab index before asking the owner
     * controller to create the page.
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
     * Carries the member id whose friends are listed. A plain AppPageParam leaves it null.
     */
    public static class FriendListPageParam extends AppPageParam
    {
        public String   memberId = null;
        public FriendListPageParam(int tabIndex)
        {
            super(tabIndex);
        }
    }
    
    @Override
    protected String getTitleText() 
    {
        return "我的好友";
    }
    
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        super.onCreate(param);
        // Only this param type supplies a member id. Any other param leaves mCustomId null, and
        // that null is what gets passed to the model.
        if (param instanceof FriendListPageParam) {
            FriendListPageParam params = (FriendListPageParam)param;
            mCustomId = params.memberId;
        }
        mContext = getContext();
        // Runs after mCustomId is read, because initPageViews hands it to the model.
        initPageViews();
    }
    
    @Override
    protected void onResume(EvPageBase.ResumeReason reason)
    {
        super.onResume(reason);
        // Refreshes on each resume, not only the first, because pause stops any requests that were
        // still running.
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
    
    private void initPageViews()
    {
        // The data object is created first and shared by both model and view. The member id is set
        // on the model before the view receives it.
        mData = new MyFriendListData();
        mModel = new MyFriendListModel(mData);
        mModel.setCustomId(mCustomId);
        mView = new MyFriendListView(mContext,mModel,mData);
        mView.setJumpToPageListener(mJumpToPageListener);
        setContentView(mView.getContentView());
        
        m_topView.getRightButton().setIcon(getDrawable(R.drawable.title_add_friend_icon));
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the add-friend page in this page's tab and records a statistics click
                // event.
                getOwnerController().requestCreate(AddFriendPage.class, new AppPageParam(getTabIndex()));
                StatisticLog.onMyFriendPageClickEvent(mContext, StatisticLog.MYFRIEND_PAGE_ADD_FRIEND);
            }
        });
        
        m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // The bottom bar is hidden on this page.
        setBottomViewVisible(false);
    }
    
    private void hideHintView()
    {
        // Guards the hint-view call so it is skipped once the page is destroyed.
        if (!isDestoryed()) {
            hideProcessingHintView();
        }
    }
}
