/*
 * Shared result and update enums plus single-method callback interfaces that let pages and models
 * report completion, page messages, value lookups, page jumps, toasts and loading hints to their
 * callers without depending on each other's classes.
 */
package com.cynonex.MobileKTV.utils;

import com.cynonex.CommonUI.view.AppPage;

public class CustomListeners {

	
	
	public static enum ModelResultType
	{
		Result_Success,
		Result_Fail,
	}
	
	public static enum ModelUpdateType
	{
		Update_FirstPageNewest,
		Update_NextPage,
		Update_RefreshCurrentPage,
		Update_FirstRequest,
	}
	
	
	/**
	 * 更新调用监听
	 *
	 */
	public static interface IUpdateFinishListener
	{
		public void onFinish(ModelResultType resultType, Object result);
	}
	

	/**
	 * 一般操作完成通知类的回调
	 *
	 */
	public static interface IOptFinishListener
	{
		public void onFinish(ModelResultType resultType, Object result);
	}
	
	/**
	 * 页面消息监听
	 *
	 */
	public static interface IOnPageMsgListener{
		public void onPageMsg(String action,int arg1);
	}
	/**
	 * 取值监听
	 *
	 */
	public static interface IOnGetValueListener{
		public Object onGet(Object... params);
	}
	/**
	 * 跳转监听
	 *
	 */
	public static interface IJumpToPageListener{
		public void onJump(Class<? extends AppPage> target, AppPage.AppPageParam param);
	}


	/**
	 * 显示消息监听
	 *
	 */
	public static interface IShowToastListener{
		public void onShow(String msg, int duration);
	}
	/**
	 * 显示载入view监听
	 *
	 */
	public static interface IShowHintViewListener{
		/**
		 * One callback both shows and hides the hint view, chosen by close, and reports back
		 * through its boolean result.
		 */
		public boolean onShow(boolean close, String msg);
	}
	
}
