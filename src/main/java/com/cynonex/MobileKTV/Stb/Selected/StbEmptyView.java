/*
 * Page with no list content that shows the base class's notice panel, with a message and an icon,
 * as its whole root layout. Its context comes from the given AppPage and is held weakly. The
 * uploadTrackEnable flag decides whether resume and pause reach the base class; when it is false,
 * mIsResume never changes.
 */
package com.cynonex.MobileKTV.Stb.Selected;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;

import java.lang.ref.WeakReference;

public class StbEmptyView extends BaseStbSongView{
    private static String LOG_TAG = StbEmptyView.class.getSimpleName();

    /**
     * Held weakly so this view does not keep the page's context alive; getContext returns null
     * once that context has been collected.
     */
    private WeakReference<Context> m_context = null;


    private boolean m_uploadTrackEnable = false;
    
    
    
    /**
     * With a null page it logs and returns before building anything, leaving mViewLayout and the
     * context unset. The title is not used. The context must be set before getNoticeView, because
     * getNoticeView inflates through getContext.
     */
    public StbEmptyView(AppPage mPage  , String title , String msg  , View.OnClickListener listener , boolean uploadTrackEnable) {
        if (mPage == null ){
            EvLog.w(LOG_TAG, "param error!!!");
            return;
        }
        m_context = new WeakReference<Context>(mPage.getContext());
        // 构建提示view
        mViewLayout = (LinearLayout)getNoticeView(msg  , listener);
        // Puts the fixed no-bind icon on the button; the constructor taking an icon id uses the
        // caller's id instead.
        mNoticeBtnView.setImageResource(R.drawable.selected_nobind_icon);
      
        m_uploadTrackEnable = uploadTrackEnable;
    }

    public StbEmptyView(AppPage mPage  , String title , String msg   ,  boolean uploadTrackEnable) {
        // Passes no listener, so the notice button keeps its default handler, which calls
        // getResultList.
        this(mPage,title,msg,null,uploadTrackEnable);
    }

    public StbEmptyView(AppPage mPage  , String title , String msg  , int iconResId  , View.OnClickListener listener , boolean uploadTrackEnable) {
        if (mPage == null ){
            EvLog.w(LOG_TAG, "param error!!!");
            return;
        }
        m_context = new WeakReference<Context>(mPage.getContext());
        // 构建提示view
        mViewLayout = (LinearLayout)getNoticeView(msg  , listener);
        mNoticeBtnView.setImageResource(iconResId);
        m_uploadTrackEnable = uploadTrackEnable;
    }
    
    /**
     * Overload that takes a drawable; passing null clears the image.
     */
    public void setNoticeImage(Drawable drawable){
    	mNoticeBtnView.setImageDrawable(drawable);
    }

    @Override
    protected Context getContext() {
        return m_context.get();
    }

    @Override
    public void doOnResume(boolean bIsPresent) {
        if (m_uploadTrackEnable){
            super.doOnResume(bIsPresent);
        }
    }

    @Override
    public void doOnPause() {
        if (m_uploadTrackEnable){
            super.doOnPause();
        }
    }


    
}
