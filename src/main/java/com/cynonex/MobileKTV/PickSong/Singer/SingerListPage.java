/*
 * Shows a list of singers of one type, filtered by an index letter, and opens a singer's song page
 * when an item is clicked. onCreate reads the page parameter, then initPageViews builds one
 * SingerListData that the model, the list view and this page all share, plus the letter button and
 * selected-songs entry in the top bar. onResume shows the selected-song count, registers for
 * set-top-box data changes and refreshes the list; onPause undoes the registration and stops model
 * work, and onDestroy stops it and finishes the view. Picking a new letter writes it into the
 * shared data, empties the items and forces an update.
 */
package com.cynonex.MobileKTV.PickSong.Singer;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.MobileKTV.PickSong.CustomTitleSubView;
import com.cynonex.MobileKTV.PickSong.PickSongUtil;
import com.cynonex.MobileKTV.PickSong.Singer.SingerSong.SingerSongPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.Selected.SelectedSongPage;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.view.RemoteControlAppPage;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

public class SingerListPage extends RemoteControlAppPage
{
    private static final String TAG = SingerListPage.class.getSimpleName();

    // 默认字母
    private static final String DEFAULT_LETTER_INDEX = "热门";

    private SingerPageParam mParam = null;
    private Context mContext = null;

    //自定义Top视图
    protected CustomTitleSubView mCustomTopRightView = null;

    private SingerListView mView = null;
    private SingerListModel mModel = null;
    private SingerListData mData = null;

    private Button mTopCenterButton = null;
    private SingerIndexLetterView mIndexLetterView = null;

    private String mType = null;
    /**
     * Compared against each picked letter so that picking the current letter again does nothing.
     */
    private String mCurLetterIndex = DEFAULT_LETTER_INDEX;

    /**
     * Defaults apply when the caller sets none: title "歌星", singerType "-1", bottom bar shown.
     */
    public static class SingerPageParam extends AppPage.AppPageParam
    {
        public String title = "歌星";
        public String singerType = "-1";
        public boolean withBottom = true;

        public SingerPageParam(int nTabIndex)
        {
            super(nTabIndex);
        }
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        super.onCreate(param);

        // Singer type used only when the page is opened with a parameter of another class;
        // otherwise the parameter's singerType replaces it.
        mType = "5";
        mContext = getContext();

        // For any other parameter class mParam stays null, so getTitleText returns "" and the
        // bottom bar visibility is left unchanged.
        if (param instanceof SingerPageParam)
        {
            mParam = (SingerPageParam) param;
            mType = mParam.singerType;
        }

        // 初始化页面视图
        initPageViews();

    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason)
    {
    	super.onResume(reason);

        // Counts as bound only when a room is bound and the demo is not showing.
        boolean bBind = EvAppState.getInstance().getStbState().isBindRoom()
                        && !EvAppState.getInstance().getStbState().isDemoShowing();

        // Made visible here because initTopViewRightBtn leaves it INVISIBLE.
        mCustomTopRightView.setVisibility(View.VISIBLE);

        if (bBind)
        {
            showSelectedNum();
        }
        else
        {
            // When not bound the badge reads "0" whatever count is synced.
            mCustomTopRightView.getUpTextView().setText("0");
        }

        // Registered on every resume and removed in onPause, so registrations stay paired.
        StbSyncUtil.addOnNewDataChangedListener(mIOnStbDataChangedListener);

        // 刷新歌星列表
        mView.update(false);
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason)
    {
        StbSyncUtil.removeOnNewDataChangedListener(mIOnStbDataChangedListener);

        cancelAllOperation();

        mView.pause();

        super.onPause(reason);
    }

    @Override
    protected void onDestroy()
    {
        cancelAllOperation();

        mView.finish();

        // Requests a garbage collection after the view is finished; the VM may ignore it.
        System.gc();

        super.onDestroy();
    }

    @Override
    protected String getTitleText()
    {
        return (mParam != null) ? mParam.title : "";
    }

    @Override
    protected boolean onBackKeyClick()
    {
        return super.onBackKeyClick();
    }

    @Override
    protected boolean onMenuKeyClick()
    {
        return super.onMenuKeyClick();
    }    

    /* 初始化页面视图 */
    private void initPageViews()
    {
        // The type is set before the model and view are built on this data object, and the same
        // object later supplies the clicked singer's details.
        mData = new SingerListData();
        mData.setSingerTypeId(mType);
        mModel = new SingerListModel(mData);
        mView = new SingerListView(getContext(), mModel, mData);
        mView.setJumpToPageListener(mJumpToSingerSongPageListener); //点击跳转

        setContentView(mView.getContentView());

        mIndexLetterView = new SingerIndexLetterView(mContext);
        mIndexLetterView.setOnSelectedListener(new IOnEventListener()
        {
            @Override
            public void onEvent(Object target)
            {
                EvLog.i(TAG, "" + target);
                // Ignores null, non-String and unchanged values. Example: current "热门", picking
                // "A" sets the button text and data letter to "A", empties the items and calls
                // update(true); picking "A" again does nothing.
                if (target != null && target instanceof String && !target.equals(mCurLetterIndex))
                {
                    mCurLetterIndex = (String) target;
                    mTopCenterButton.setText(mCurLetterIndex);
                    mData.setLetterIndex(mCurLetterIndex);
                    // Emptied before the update so no items from the previous letter are left in
                    // the shared list.
                    mData.datas.clear();

                    mView.update(true);
                }
            }
        });

        // The listener above reads this field only when it fires, so creating the button after the
        // listener is fine.
        mTopCenterButton = new Button(getContext());
        mTopCenterButton.setEllipsize(TextUtils.TruncateAt.END);
        mTopCenterButton.setSingleLine(true);
        mTopCenterButton.setBackgroundResource(0);
        mTopCenterButton.setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
        mTopCenterButton.setTextColor(Color.WHITE);
        mTopCenterButton.setText(mCurLetterIndex);
        mTopCenterButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mTopCenterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down_arrow, 0);

        // 事件响应
        mTopCenterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The letter picker cannot open while the model is loading, so the letter cannot
                // change mid-load.
                if (!mModel.isLoading())
                {
                    mIndexLetterView.show(mCurLetterIndex);
                }
            }
        });

        m_topView.setCenterButtonAutoUpdate(false);
        m_topView.setCustomCenterItem(mTopCenterButton);

        initTopViewRightBtn(); //显示选歌图标
        
        // With no SingerPageParam the base page's bottom bar setting stays as it was.
        if (mParam != null)
        {
            setBottomViewVisible(mParam.withBottom);
        }
    }

    /**
     * Builds the selected-songs entry, which opens SelectedSongPage on the same tab, replaces the
     * standard right button with it and fills in the current count.
     */
    private void initTopViewRightBtn()
    {
        //已选歌view
        mCustomTopRightView = PickSongUtil.createCustomSelectedEntryView(mContext);
        mCustomTopRightView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getOwnerController().requestCreate(SelectedSongPage.class, new AppPage.AppPageParam(getTabIndex()));
            }
        });

        m_topView.getRightButton().setVisibility(View.GONE);
        m_topView.setCustomRightItem(mCustomTopRightView);
        mCustomTopRightView.setVisibility(View.INVISIBLE);

        // Filled here without checking the room binding; onResume then sets "0" when not bound.
        showSelectedNum();
    }

    /**
     * Shows the synced count, or "0" when it is empty.
     */
    private void showSelectedNum()
    {
        String strNum = StbSyncUtil.getSelectedNum();
        if (!EvStringUtil.isEmpty(strNum))
        {
            mCustomTopRightView.getUpTextView().setText(strNum);
        }
        else
        {
            mCustomTopRightView.getUpTextView().setText("0");
        }
    }

    /**
     * The event target is the clicked position; anything other than an Integer is logged and
     * dropped.
     */
    private IOnEventListener mJumpToSingerSongPageListener = new IOnEventListener()
    {
        @Override
        public void onEvent(Object target)
        {
            if (target == null || !(target instanceof Integer))
            {
                EvLog.w(TAG, "param error");
                return;
            }

            int index = ((Integer) target).intValue(); // 点击的是第几个位置

            // 歌星详情页参数
            CommonSongPage.CommonSongPageParam param = new CommonSongPage.CommonSongPageParam(getTabIndex());

            // The singer name serves as both the page title and singerName, all read at the same
            // index of the shared data.
            param.title = mData.getSingerName(index);
            param.singerName = mData.getSingerName(index);
            param.singerId = mData.getSingerId(index);
            param.singerIconUrl = mData.getSingerBIconUrl(index);
            // The song page keeps this page's bottom bar setting.
            param.withBottom = mParam.withBottom;

            getOwnerController().requestCreate(SingerSongPage.class, param); // 跳转到歌星歌曲详情页面
        }
    };

    /* 已选数字更新 */
    private IOnEventListener mIOnStbDataChangedListener = new IOnEventListener()
    {
        @Override
        public void onEvent(Object target)
        {
            if (target == null || !(target instanceof StbSyncUtil.StbData))
            {
                return;
            }

            StbSyncUtil.StbData data = (StbSyncUtil.StbData) target;
            EvLog.i(TAG, data.selectedNum);

            if (!EvStringUtil.isEmpty(data.selectedNum))
            {
                mCustomTopRightView.getUpTextView().setText(data.selectedNum);
            }
            else
            {
                mCustomTopRightView.getUpTextView().setText("0");
            }
        }
    };

    //取消数据请求
    private void cancelAllOperation()
    {
        // Called from both onPause and onDestroy, so any running model request is stopped in both
        // cases.
        mModel.stopOperation();
    }
}
