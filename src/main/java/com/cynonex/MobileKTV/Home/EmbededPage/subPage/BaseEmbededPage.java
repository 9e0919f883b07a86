/*
 * Gives embedded tab pages one FrameLayout, created in onCreate, that serves as both the main view
 * and the view to animate. Content set through either setContentView overload replaces whatever
 * the layout held, so getContentView returns the current content or null.
 */
package com.cynonex.MobileKTV.Home.EmbededPage.subPage;

import android.view.View;
import android.widget.FrameLayout;

import com.cynonex.CommonUI.view.AppBasePage;
import com.cynonex.EvFramework.util.EvPageBase;

public class BaseEmbededPage extends AppBasePage {

	// 主view
	private FrameLayout _mainLayout = null;

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);

		// Built here rather than at field initialisation because it needs getContext, so
		// setContentView and the view getters rely on onCreate having run first.
		_mainLayout = new FrameLayout(getContext());
	}

	@Override
	protected String getTitleText() {
		return super.getTitleText();
	}

	@Override
	public View onGetViewToAnimate() {
		return _mainLayout;
	}

	@Override
	public View onGetMainView() {
		return _mainLayout;
	}

	@Override
	protected void setContentView(View view) {
		// Clearing first keeps the layout to at most one child, which is why getContentView can
		// read index 0; a null view leaves the layout empty.
		_mainLayout.removeAllViews();
		if (view != null) {
			_mainLayout.addView(view, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	protected void setContentView(int layoutResId) {
		setContentView(View.inflate(getContext(), layoutResId, null));
	}

	@Override
	protected View getContentView() {
		return _mainLayout.getChildCount() > 0 ? _mainLayout.getChildAt(0)
				: null;
	}

	/**
	 * 作为 唯客 主界面 子界面 的基类，需要和其他界面有区分
	 */
	public static class BaseEmbededPageParam extends AppBasePageParam {
		public boolean lastPage = false;

		public BaseEmbededPageParam(int tabIndex) {
			super(tabIndex);
		}

		/**
		 * 此构造方法用作为 TabPage 的一个tab主页
		 * 
		 * @param tabIndex
		 * @param firstPageOrNot
		 */
		public BaseEmbededPageParam(int tabIndex, boolean firstPageOrNot) {
			super(tabIndex);
			// Stores the second argument in lastPage; the one-argument constructor leaves lastPage
			// false.
			this.lastPage = firstPageOrNot;
		}
	}
}
