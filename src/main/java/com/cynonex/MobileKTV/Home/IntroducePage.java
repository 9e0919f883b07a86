/*
 * Shows a guide page of three swipeable image pages, each made of a foreground and a background
 * drawable, with dot indicators. Clicking the last page calls ActivityUtil.setShareStartTimeData
 * with false and then fires the finish listener taken from the creation parameter. Each time the
 * page view is built, data_cache.db is deleted from the buffer directory if it is there. The top
 * and bottom bars are hidden, and the back key handler returns true without doing anything else.
 */
package com.cynonex.MobileKTV.Home;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.ImagePagerWithDot;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.activity.ActivityUtil;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.utils.EvFilePath;

import java.io.File;

/***************************************************************************************************
 * 引导页
 **************************************************************************************************/
public class IntroducePage extends AppPage {

    /**
     * Carries the finish listener into onCreate, which reads it only when the parameter is of this
     * type.
     */
    public static class IntroducePageParam extends EvPage.EvPageParam {
        public IntroducePageParam(int iType) {
            super(iType);
        }

        public IOnEventListener onFinishEventListener = null;
    }

    private ImagePagerWithDot mPagerView = null;
    private LinearLayout      mPageViewLayout = null;
    private Context           mContext = null;
    
    private IOnEventListener  mOnFinishEventListener = null;

    /***********************************************************************************************
     * 内部方法
     **********************************************************************************************/

    @Override
    protected String getTitleText() {
        return "引导页面";
    }

    /***********************************************************************************************
     * 生命周期回调
     **********************************************************************************************/

    @Override
    protected void onCreate(final EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        // For a null parameter or one of another type, the listener stays null, so a click on the
        // last page only records the flag.
        if (param != null && param instanceof IntroducePageParam) {
            mOnFinishEventListener = ((IntroducePageParam)param).onFinishEventListener;
        }
        mContext = getContext();
        initPageView();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 响应 手机返回键
     */
    @Override
    protected boolean onBackKeyClick() {
        // Returns true for every back key press and does nothing else.
        return true;
    }

    /***********************************************************************************************
     * 初始化
     **********************************************************************************************/

    @SuppressWarnings("deprecation")
    private void initPageView() {
        // These two arrays are parallel: entry i of each forms one page. The loop is bounded by
        // fgResIds, so bgResIds must be at least as long.
        int[] fgResIds = new int[]{
                R.drawable.what_new_0_fg,
                R.drawable.what_new_1_fg,
                R.drawable.what_new_2_fg
        };
        int[] bgResIds = new int[]{
                R.drawable.what_new_0_bg,
                R.drawable.what_new_1_bg,
                R.drawable.what_new_2_bg
        };
        
        // The null checks let initPageView run again without rebuilding the pager or adding it to
        // a second layout.
        if (mPagerView == null) {
            mPagerView = new ImagePagerWithDot(mContext);
            for (int i = 0; i < fgResIds.length; i++) {
                mPagerView.addImagePage(fgResIds[i], bgResIds[i]);
            }
            
            // With three images, index fgResIds.length - 1 is 2, so only the last page reacts to
            // clicks.
            mPagerView.setOnImagePageClickListener(fgResIds.length - 1, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ActivityUtil.setShareStartTimeData(mContext, false);
                    if (mOnFinishEventListener != null) {
                        mOnFinishEventListener.onEvent(null);
                    }
                }
            });
        }
        
        if (mPageViewLayout == null) {
            mPageViewLayout = new LinearLayout(mContext);
            mPageViewLayout.setOrientation(LinearLayout.VERTICAL);
            mPageViewLayout.addView(mPagerView);
        }
        
        setContentView(mPageViewLayout);
        
        // Runs on every call to initPageView. No version value is compared here.
        clearDataCacheIfNewVersion();
        
        setBottomViewVisible(false);
        setTopViewVisible(false);
    }
    
    private void clearDataCacheIfNewVersion() {
        final String DATA_CACHE_DB_NAME = "data_cache.db";
        
        // If the buffer directory does not exist, the method returns at once and nothing is
        // deleted.
        final File bufferDir = new File(EvFilePath.getBufferFileDir());
        if (bufferDir.exists() == false) {
            return;
        }
        
        // The path is built by joining the directory string and the file name directly.
        final File dataCacheFile = new File(EvFilePath.getBufferFileDir() + DATA_CACHE_DB_NAME);
        if (dataCacheFile.exists()) {
            // The result of delete is not checked, so a failed deletion goes unnoticed.
            dataCacheFile.delete();
        }
    }

}
