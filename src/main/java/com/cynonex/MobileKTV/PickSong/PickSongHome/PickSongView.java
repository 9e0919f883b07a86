package com.cynonex.MobileKTV.PickSong.PickSongHome;

import android.view.View;
import android.widget.LinearLayout;

import com.cynonex.common.Interfaces.IOnEventListener;

/**
 * @ingroup PickSongHomeSubView
 * @brief 点歌首页子View基类
 */
public abstract class PickSongView {
	/** 各个子view都要显示的父panel */
	protected LinearLayout mViewLayout = null;
	
	/** 当前是否为切换到当前子View */
	protected boolean mIsResume = false;
	
	/** 用于切换BottomView的显示未页签 */
	protected IOnEventListener mOnSwitchBottomViewTabListener = null;
	
	/**
     * @brief PickSong子View初始化
     */
    public void init() {
        //子类实现此函数，完成子页各个view的动态创建
    }
    
    /**
     * @brief PickSong子View注销
     */
    public void unInit() {
        //子类实现此函数，完成子页各个view的析构
    }

    /**
     * @brief 创建子内容View时调用
     */
    public void onCreate() {
    	//子界面切换用
    }
    
    /**
     * @brief 子View显示时调用
     * @param needToFresh 是否需要刷新
     */
    public void onResume(boolean needToFresh) {
        // Subclasses that override this must call super, or mIsResume stays false.
        mIsResume = true;
    }
    
    /**
     * @brief 子View被隐藏时调用
     */
    public void onPause() {
        // Subclasses that override this must call super, or mIsResume stays true while hidden.
        mIsResume = false;
    }

    /**
     * @brief 销毁子View
     */
    public void onDestory() {
        //销毁子view时的动作
    }
    
    /**
     * @brief 获取viewLayout
     * @return viewLayout
     */
    public View getViewLayout() {
        // This is null until a subclass creates the panel.
        return mViewLayout;
    }
    
    /**
     * @brief 显示或隐藏push进来的view
     * @param value true-显示 false-隐藏
     */
    public void show(boolean value) {
        if (null != mViewLayout) {
            // GONE rather than INVISIBLE, so a hidden panel takes no space in its parent.
            mViewLayout.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * @brief 点歌点击按钮切换底部子界面标签页
     * @param tabID 需要显示的底部子界面标签页
     */
    public void switchBottomViewTab(int tabID) {
		if (mOnSwitchBottomViewTabListener != null) {
			// The tab ID reaches the listener as a boxed Integer. Nothing happens until a listener
			// is set.
			mOnSwitchBottomViewTabListener.onEvent(tabID);
		}
    }

    /**
     * @brief 设置用于切换BottomView的显示内容的监听函数
     * @param listener 需要设置的监听函数
     */
	public void setOnSwitchBottomViewTabListener(IOnEventListener listener) {
		mOnSwitchBottomViewTabListener = listener;
	}
	
	/**
	 * @brief 设置标题文字
	 * @param titleText 需要设置的文字
	 */
	public void setTitleText(String titleText) {
		// 子类重写
	}	
	
	/**
	 * @brief 设置标题left icon
	 * @param iconImageID 需要设置的左图标ID
	 */
	public void setTitleIcon(int iconImageID) {
		// 子类重写
	}
}
