/*
 * Base for the list pages shown inside fragments: it holds a root layout and three callbacks, and
 * offers lifecycle and edit-mode hooks that do nothing until a subclass overrides them. The
 * setters here only store the listeners and nothing in this class calls them.
 */
package com.cynonex.MobileKTV.view;

import android.view.View;
import android.widget.LinearLayout;

import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.Interfaces.IOnEventListener;

/**
 * Fragment中的view，大部分View使用TableView
 */
public class CommonListPageView
{
    /** fragment对应的View Layout view */
    protected LinearLayout                        mViewerLayout           = null;

    /** 设置提示页面的回调 */
    protected CustomListeners.IShowHintViewListener mOnShowHintViewListener = null;
    
    /** title标签页切换的回调 */
    protected IOnEventListener                    mOnSwitchTitleTabListener = null;
    
    /** 设置列表的编辑模式 */
    protected IOnEventListener                    mOnSetEditModeListener = null;
    
    public void onCreate()
    {
    }

    /**
     * Does nothing here; the flag is passed through so a subclass can decide whether to reload its
     * data.
     */
    public void onResume(boolean bRefresh)
    {
    }

    public void onPause()
    {
    }

    public void onDestory()
    {
    }

    public void setTableviewEditMode(EvTableView.EditMode eMode)
    {
    }

    public EvTableView.EditMode getTableviewEditMode()
    {
        // Default for pages with no table: always reports no edit mode, even after
        // setTableviewEditMode was called, because the base setter stores nothing.
        return EvTableView.EditMode.None;
    }


    public View getContentView()
    {
        // Null unless a subclass assigns mViewerLayout, so callers adding this to a parent must
        // allow for null.
        return mViewerLayout;
    }
    
    public void setIOnShowHintViewListener(CustomListeners.IShowHintViewListener onShowHintViewListener)
    {
        mOnShowHintViewListener = onShowHintViewListener;
    }

    public void setOnSwitchTitleTabListener(IOnEventListener onSwitchListener)
    {
        mOnSwitchTitleTabListener = onSwitchListener;
    }
    public void setOnSetEditModeListener(IOnEventListener onSetEditModeListener)
    {
        mOnSetEditModeListener = onSetEditModeListener;
    }
}
