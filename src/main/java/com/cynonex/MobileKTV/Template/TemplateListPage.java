/*
 * Page that wires the template list's data, model and view together when created, then shows the
 * view's content. onCreate runs the base setup first; init then builds the data, the model over
 * that data, and the view over both. As a result, all three share one TemplateListData instance.
 */
package com.cynonex.MobileKTV.Template;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.common.Interfaces.IOnEventListener;

public class TemplateListPage extends AppPage
{
	private TemplateListData									mData				= null;
	private TemplateListModel									mModel				= null;
	private TemplateListView									mView				= null;

	
	// 点击item 跳到其它页
	private IOnEventListener mOnJumpToXXXPageListener = new IOnEventListener() {

		@Override
		public void onEvent(Object aObject)
		{
			// Item events carry an Integer; anything else, including null, is ignored.
			if (aObject!= null&&aObject instanceof Integer)
			{
				int model = ((Integer) aObject).intValue();
			}
		}
	};
	
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase aPageParam)
	{
		super.onCreate(aPageParam);
		
		// MV初始化
		init();
	}

	@Override
	protected void onResume(EvPageBase.ResumeReason aResumeReason)
	{
		super.onResume(aResumeReason);
	}

	@Override
	protected void onPause(EvPageBase.PauseReason aPauseReason)
	{
		super.onPause(aPauseReason);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected String getTitleText()
	{
		// 按需覆写
		return super.getTitleText();
	}

	private void init()
	{
		// 创建数据模型
		mData = new TemplateListData();

		// 创建逻辑模型
		mModel = new TemplateListModel(mData);

		// 创建视图模型
		mView = new TemplateListView(getContext(), mModel, mData);

		// 视图关联逻辑模型
		mView.setOnJumpToXXXPageListener(mOnJumpToXXXPageListener);

		// The view builds its layout in its constructor, so getContentView already returns the
		// base layout here.
		setContentView(mView.getContentView());
	}
}
