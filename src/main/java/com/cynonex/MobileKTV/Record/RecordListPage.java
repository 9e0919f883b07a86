/*
 * A page that lists recordings through a RecordCloudView, or through a RecordOtherView when the
 * param type is RECORD_TYPE_JOIN and a customer id is given. The page forwards resume, pause and
 * destroy to that view. The view asks the page to show or hide the processing hint through a
 * listener, and the page refuses while paused. The top right button toggles the view's delete edit
 * mode and is visible only for the user's own records.
 */
package com.cynonex.MobileKTV.Record;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.ShareTypeSelectView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.utils.EvAppState;

/**
 * 录音列表页面
 */
public class RecordListPage extends AppPage {
    /**
     * This stays null when the page param is of another type, and then the own-records view is
     * used.
     */
    private RecordListPageParam mParam = null;
    private Context mContext = null;
    /**
     * True from resume until pause; it gates showHintView so no hint appears on a paused page.
     */
    private boolean mIsPageEnable = true;
    private RecordCloudView mCloudViewer = null;
    private LinearLayout mPageLayout = null;
    /**
     * This becomes false only for RECORD_TYPE_JOIN, and it decides the title, which view class is
     * built, and whether the edit button is shown.
     */
    private boolean mIsMyRecords = true;
    
    @Override
    protected String getTitleText() {
    	if(!mIsMyRecords) {
    		return "TA的录音";
    	} else {
    		return "录音";
    	}
    }

    @Override
    public void onCreate(EvPageBase.EvPageParamBase pageParam) {
        super.onCreate(pageParam);

		if (pageParam instanceof RecordListPageParam) {
			mParam = (RecordListPageParam) pageParam;
			if (mParam.type == RecordListPageParam.RECORD_TYPE_JOIN) {
				mIsMyRecords = false;
			}
		}

		// The owner controller is used as the context; it must be set before initPageViews builds
		// the layout with it.
		mContext = getOwnerController();
        initPageViews();
        setViewListeners();
    }


    @Override
    protected void onResume(ResumeReason reason) {
        super.onResume(reason);
        mIsPageEnable = true;
        
        // 隐藏分享控件
        ShareTypeSelectView.getInstance().hide();
        
        mCloudViewer.onResume(true);
    }

    @Override
    protected void onPause(PauseReason reason) {
        // Any hint is hidden before the view pauses, and the flag is then cleared so the view
        // cannot show a new hint while paused.
        hideHintView();
        mCloudViewer.onPause();
        mIsPageEnable = false;

        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        hideHintView();
        mCloudViewer.onDestory();
        super.onDestroy();
    }

    /**
     * Returns false when the page is paused; the view gets this result back through the listener.
     */
    private boolean showHintView(String text) {
        // 不允许在暂停的Page上显示提示
        if (!mIsPageEnable) {
            return false;
        }
        
        showProcessingHintView(text);
        return true;
    }
    
    /**
     * Returns true only when a hint was showing on a live page and has now been hidden.
     */
    private boolean hideHintView() {
        if (!isDestoryed()) {
            if (isProcessingHintViewShowing()) {
            	hideProcessingHintView();
                return true;
            }
        }
        return false;
    }

    private void initPageViews() {
    	mPageLayout = new LinearLayout(mContext);
    	mPageLayout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
    	mPageLayout.setOrientation(LinearLayout.VERTICAL);
    	setContentView(mPageLayout);
        // 创建录音功能的主界面视图
        if(mIsMyRecords) {
			mCloudViewer = new RecordCloudView(this, mPageLayout,
					EvAppState.getInstance().getCustomerState().getCustomID());
        } else {
			// customerId is null when no matching param was given.
			mCloudViewer = new RecordOtherView(this, mPageLayout, mParam != null ? mParam.customerId : null);
        }

        mCloudViewer.setIOnShowHintViewListener(mOnShowHintViewListener);

		if (mIsMyRecords) {
			m_topView.getRightButton().setVisibility(View.VISIBLE);
		} else {
			m_topView.getRightButton().setVisibility(View.GONE);
		}

        setBottomViewVisible(false);
        // The icon is cleared so the button shows only its text.
        m_topView.getRightButton().setIcon(null);
        m_topView.getRightButton().setText("编辑");
    }

    private void setViewListeners() {
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Taps are ignored while a hint is showing. Otherwise None switches to Delete and
                // the label becomes "完成"; any other mode returns to None and the label becomes
                // "编辑".
                if (!isProcessingHintViewShowing()) {
                    if (mCloudViewer.getTableviewEditMode() == EvTableView.EditMode.None) {
                        mCloudViewer.setTableviewEditMode(EvTableView.EditMode.Delete);
                        m_topView.getRightButton().setText("完成");
                    } else {
                        mCloudViewer.setTableviewEditMode(EvTableView.EditMode.None);
                        m_topView.getRightButton().setText("编辑");
                    }
                }
            }
        });
    }
    
    private CustomListeners.IShowHintViewListener mOnShowHintViewListener = new CustomListeners.IShowHintViewListener() {

        @Override
        public boolean onShow(boolean isShow, String text) {
            // Routes to showHintView or hideHintView depending on isShow, and returns that
            // method's result to the view.
            return isShow ? showHintView(text) : hideHintView();
        }
    };
    
    /**
     * type defaults to RECORD_TYPE_SELF, so only an explicit RECORD_TYPE_JOIN opens another user's
     * records.
     */
    public static class RecordListPageParam extends AppPageParam {
		public static final int RECORD_TYPE_SELF = 1;// 个人录音
		public static final int RECORD_TYPE_JOIN = 2;// 他人录音

        public String title = "";
        public String customerId = null;
		public int type = RECORD_TYPE_SELF;

        public RecordListPageParam(int tabPageIndex) {
            super(tabPageIndex);
            
        }
    }
}
