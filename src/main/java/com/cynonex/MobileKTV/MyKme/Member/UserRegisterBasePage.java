/*
 * Base for the register and rebind pages. It hides the bottom view and keeps the page parameter,
 * cast to UserRegisterPageParam, along with the context for subclasses. The same parameter object
 * is handed from page to page, so its fields and page set fill in as the flow moves forward.
 */
package com.cynonex.MobileKTV.MyKme.Member;

import android.content.Context;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.common.Interfaces.IOnEventListener;

import java.util.HashSet;
import java.util.Set;

/**
 * 用户注册/绑订手机号的Page基类
 * 
 */
public class UserRegisterBasePage extends AppPage
{
	public static enum BindMode
	{
		// 注册新手机号
		BM_Register,
		// 在注册界面重新绑定手机号
		BM_RebindPhoneNum,
	}

	public static class UserRegisterPageParam extends AppPageParam
	{
		// 手机号
		public String mPhoneNumString = null;
		// 有效码
		public String mValidString = null;
		// 密码
		public String mPasswdString = null;
		// 客户编号
		public String mCustomIDString = "-1";
		// 页面模式
		public BindMode mBindMode = BindMode.BM_Register;
		// 注册相关的page的引用，注册成功后需要关闭所有相关page
		public Set<AppPage> mRegisterPages = new HashSet<AppPage>();
		// 重新绑定手机号成功后调用，参数为新手机号
		public IOnEventListener mOnRegisterListener = null;

		public UserRegisterPageParam(int tabIndex)
		{
			super(tabIndex);
		}
	}

	protected UserRegisterPageParam mParam = null;

	protected Context mContext = null;

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param)
	{
		super.onCreate(param);
		setBottomViewVisible(false);
		// The cast throws ClassCastException if a subclass is created with any other parameter
		// type.
		mParam = (UserRegisterPageParam) param;
		mContext = getContext();
	}

}
