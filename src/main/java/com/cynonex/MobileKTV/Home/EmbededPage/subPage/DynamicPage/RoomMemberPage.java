/*
 * Embedded page titled "动态" that in onCreate creates one RoomMemberData, a RoomMemberModel over it
 * and a RoomMemberView over both, all sharing the same data object. It then drives them through
 * the page lifecycle: the view is updated on resume, requests are stopped and the view paused on
 * pause, and requests are stopped and the view finished on destroy. Jump requests from the view go
 * through mJumpToPageListener, which copies the owner page's tab index into the parameters and
 * asks the root controller to create the target page.
 */
package com.cynonex.MobileKTV.Home.EmbededPage.subPage.DynamicPage;

import android.content.Context;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.Home.EmbededPage.subPage.BaseEmbededPage;
import com.cynonex.MobileKTV.utils.CustomListeners;

public class RoomMemberPage extends BaseEmbededPage
{
    /**
     * 调试用TAG
     */
    private static final String TAG = RoomMemberPage.class.getSimpleName();
    private Context mContext = null;

    // 页面数据
    private RoomMemberData mData = null;

    // 页面自带Controller
    private RoomMemberModel mModel = null;
    // Page页面
    private RoomMemberView mView = null;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        super.onCreate(param);

        // 创建逻辑对象
        mContext = getContext();
        // Must run in onCreate, since onResume, onPause and onDestroy use mModel and mView without
        // null checks.
        initPageView();

    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason)
    {
        super.onResume(reason);
        mView.update();
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason)
    {
        // Requests are stopped before the view is paused and before the base class pauses the
        // page.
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

    @Override
    protected String getTitleText()
    {
        return "动态";
    }

    private void initPageView()
    {
        mData = new RoomMemberData();
        mModel = new RoomMemberModel(mData);
        mView = new RoomMemberView(mContext, mData, mModel);
        mView.setJumpToPageListener(mJumpToPageListener);
        setContentView(mView.getContentView());
    }

    /**
     * 跳转到其它页面的监听器
     */
    protected CustomListeners.IJumpToPageListener mJumpToPageListener = new CustomListeners.IJumpToPageListener()
    {
        @Override
        public void onJump(Class<? extends AppPage> pageClass, AppPage.AppPageParam param)
        {
            // A jump with a null class or null parameters is ignored.
            if (pageClass != null && param != null)
            {
                // The new page receives the tab index of the page that embeds this one.
                param.tabIndex = ((EvPage) getOwnerController().getEmbededOwnerPage()).getTabIndex();
                getRootController().requestCreate(pageClass, param);
            }
        }

    };
}
