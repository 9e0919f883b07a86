/*
 * Holds one shared options menu: init builds it once from an Activity, and getInstance returns it,
 * or null before init and after finish. The menu is a CustomMenuView without title, share or
 * cancel button that hides on outside touch or the menu key. Its single "退出" cell finishes the
 * stored activity.
 */
package com.cynonex.MobileKTV.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;

import java.util.ArrayList;

public class KTVAppHomeMenuView {
	private static KTVAppHomeMenuView mInstance = null;
	/**
	 * Static, and also overwritten by the public constructor, so constructing another instance
	 * repoints the shared activity.
	 */
	private static Activity mActivity = null;

	private CustomMenuView mMenuView = null;

	/**
	 * 构造函数
	 * @param activity
	 */
	public KTVAppHomeMenuView(Activity activity) {
		mActivity = activity;

		initMenuView();
	}

	/**
	 * 获取对象
	 * @return
	 */
	public static KTVAppHomeMenuView getInstance() {
		return mInstance;
	}

	/**
	 * 初始化对象
	 * @param activity
	 */
	public static void init(Activity activity) {
		// Later calls, even with another activity, are ignored until finish() clears the instance.
		if (mInstance == null) {
			mInstance = new KTVAppHomeMenuView(activity);
		}
	}

	/**
	 * 清理引用，避免内存泄漏
	 */
	public static void finish() {
		mInstance = null;
		// The click handler reads this field when tapped, so a tap after finish() only logs a
		// warning.
		mActivity = null;
	}

	/**
	 * 初始化菜单view
	 */
	private void initMenuView() {
		CustomMenuView.CustomMenuViewParam param = new CustomMenuView.CustomMenuViewParam();
		param.menuViewBgResId = R.drawable.menu_dialog_bg;
		param.titleEnable = false;
		param.shareEnable = false;
		param.cancleBtnEnable = false;
		param.hideWhenTouchOutsideEnable = true;
		param.hideWhenPressMenuKeyEnable = true;

		CustomMenuView.CustomMenuViewCellInfo cellInfo = new CustomMenuView.CustomMenuViewCellInfo();

		cellInfo.text = "退出";
		cellInfo.textColor = Color.WHITE;
		cellInfo.resId = -1;
		cellInfo.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActivity != null) {
					mActivity.finish();
				} else {
					EvLog.w("KTVAppHomeMenuView", "activity null");
				}
			}
		};

		param.cellInfos = new ArrayList<CustomMenuView.CustomMenuViewCellInfo>();
		param.cellInfos.add(cellInfo);

		mMenuView = new CustomMenuView(mActivity, param);
	}

	/**
	 * 显示
	 */
	public void show() {
		if (mMenuView != null) {
			mMenuView.show();
		}
	}

	/**
	 * 隐藏
	 */
	public void hide() {
		if (mMenuView != null) {
			mMenuView.hide();
		}
	}

	/**
	 * 是否正在显示
	 * @return true:正在显示 false:未显示
	 */
	public boolean isShow() {
		if (mMenuView != null) {
			return mMenuView.isShow();
		}
		return false;
	}
}
