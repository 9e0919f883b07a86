/*
 * Fills the supermarket tab with a plain View tinted a mostly transparent blue and titles the tab
 * 超市, the label the controller shows for it; the lifecycle overrides only call through to the base
 * class.
 */
package com.cynonex.MobileKTV.Home.EmbededPage.subPage;

import android.view.View;

import com.cynonex.EvFramework.util.EvPageBase;

/**
 * 主界面底部 TabIndicator 中超市 Tab 对应的页面
 */
public class SuperMarketPage extends BaseEmbededPage {

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);

		View view = new View(getContext());
		view.setBackgroundColor(0x100000ff);
		setContentView(view);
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

	@Override
	protected String getTitleText() {
		return "超市";
	}
}
