/*
 * Page that shows the download list. On creation it builds one MVPageData and passes it to both
 * MVLoadingModel and MVLoadingView, so the model fills the same list the view renders. Each resume
 * reloads through the view. Pause and destroy first cancel the model's fetch, then let the view
 * hide its notice and release images.
 */
package com.cynonex.MobileKTV.MV.Loading;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.MV.MVPageData;

/**
 * 下载列表页面
 */
public class MVLoadingPage extends AppPage {
	private static final String TAG = MVLoadingPage.class.getSimpleName();
	private MVLoadingView mView = null;
	private MVLoadingModel mModel = null;
	private MVPageData mData = null;

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);

		initPageViews();
	}

	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		// Runs on every resume, so the list is refetched each time.
		super.onResume(reason);
		mView.update();
	}

	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		// Stops the fetch before the view clears its images, so no result is delivered to the
		// paused page.
		cancelAllOperation();
		mView.pause();
		super.onPause(reason);
	}

	@Override
	protected void onDestroy() {
		cancelAllOperation();
		mView.finish();
		// 强制系统回收
		System.gc();
		super.onDestroy();
	}

	/**
	 * 获得标题
	 * 
	 * @return
	 */
	@Override
	protected String getTitleText() {
		return "下载列表";
	}

	/**
	 * 初始化页面视图
	 */
	private void initPageViews() {
		// The view registers itself as the model's finish listener in its constructor, so the
		// model must exist first.
		mData = new MVPageData();
		mModel = new MVLoadingModel(mData);
		mView = new MVLoadingView(getContext(), mModel, mData);
		setContentView(mView.getContentView());
		setBottomViewVisible(false);
	}

	/**
	 * 取消所有操作
	 */
	private void cancelAllOperation() {
		mModel.stopOperation();
	}
}
