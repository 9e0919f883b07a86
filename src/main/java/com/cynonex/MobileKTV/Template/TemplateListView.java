/*
 * Builds the list screen: a LinearLayout holding an edge-update table whose rows come from the
 * shared TemplateListData and whose footer load asks the model for the next page. The constructor
 * registers this view's finish listener on the model and then builds the layout, so the table is
 * ready once the constructor returns. Data goes from the model into the shared data object and is
 * read by the data source, which reports one section with one row per stored item.
 */
package com.cynonex.MobileKTV.Template;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.cynonex.CommonUI.view.AppEdgeUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IOnEventListener;

import java.lang.ref.WeakReference;

public class TemplateListView
{

	/**
	 * Held weakly so this view does not keep the Context alive; every get() during layout and cell
	 * creation relies on it still being reachable.
	 */
	private WeakReference<Context>						mContextReference					= null;
	private TemplateListData							mData								= null;
	private TemplateListModel							mModel								= null;

	private View										mContentView						= null;
	private AppEdgeUpdateTableView						mTableView							= null;

	private IOnEventListener							mOnJumpToXXXPageListener			= null;

	private EvTableView.EvTableViewDataSource			mTableViewDataSource				= new EvTableView.EvTableViewDataSource()
																							{

																								@Override
																								public int numberOfSection(EvTableView aTableView)
																								{
																									return 1;
																								}

																								@Override
																								public int numberOfRow(EvTableView aTableView, int aSection)
																								{
																									// The row count is read from the shared list on
																									// every call, so it follows whatever the model has
																									// stored.
																									return mData.size();
																								}

																								@Override
																								public EvTableViewCell cellForRow(EvTableView aTableView,
																										int aSection,
																										int aRow)
																								{
																									// All rows reuse cells under one identifier, this
																									// view's hashCode, so they share a single cell type;
																									// a new cell is made only when none is free to
																									// reuse.
																									EvTableViewCell cell = aTableView.dequeueReusableCellWithIdentifier(TemplateListView.this.hashCode());
																									if (null == cell)
																									{
																										cell = new EvTableViewCell(mContextReference.get(),
																												TemplateListView.this.hashCode());
																									}

																									return cell;
																								}

																								// The single section has no header or footer view.
																								@Override
																								public View headerViewForSection(EvTableView aTableView,
																										int aSection)
																								{
																									return null;
																								}

																								@Override
																								public View footerViewForSection(EvTableView aTableView,
																										int aSection)
																								{
																									return null;
																								}
																							};

	private EvTableView.OnSelectCellListener			mTableViewSelectCellListener		= new EvTableView.OnSelectCellListener()
																							{

																								@Override
																								public void onSelectCell(EvTableView aTableView,
																										int aSection,
																										int aRow,
																										EvTableView.EvTableViewCellStatus aStatus)
																								{

																								}
																							};
	private EvTableView.OnDeselectCellListener			mTableViewDeSelectCellListener		= new EvTableView.OnDeselectCellListener()
																							{

																								@Override
																								public void onDeselectCell(EvTableView aTableView,
																										int aSection,
																										int aRow,
																										EvTableView.EvTableViewCellStatus aStatus)
																								{

																								}
																							};

	// footer update
	private EvAutoUpdateTableViewBase.OnLoadListener	mTableViewFooterConfirmUpdateListener	= new EvAutoUpdateTableViewBase.OnLoadListener()
																							{

																								@Override
																								public void onLoad(
																										EvAutoUpdateTableViewBase aView)
																								{
																									// Reaching the footer requests the next page; header
																									// loading is disabled, so this is the only load the
																									// table triggers.
																									mModel.update(CustomListeners.ModelUpdateType.Update_NextPage);

																								}
																							};

	//  刷新完成的监听
	private CustomListeners.IUpdateFinishListener		mUpdateFinishListener				= new CustomListeners.IUpdateFinishListener()
	{																  
		// Receives the model's outcome and any returned data; only the success case is singled
		// out.
		@Override
		public void onFinish(CustomListeners.ModelResultType aResultType, Object aData)
		{
			if (aResultType == CustomListeners.ModelResultType.Result_Success)
			{
			}
		}

	};

	

	public TemplateListView(Context aContext, TemplateListModel aModel, TemplateListData aData)
	{
		mContextReference = new WeakReference<Context>(aContext);
		mModel = aModel;
		// Registered before initView, so the listener is in place before the footer can trigger
		// any update.
		mModel.setFinishListener(mUpdateFinishListener);
		mData = aData;
		initView();
	}

	public View getContentView()
	{
		return mContentView;
	}

	public void setOnJumpToXXXPageListener(IOnEventListener aListener)
	{
		mOnJumpToXXXPageListener = aListener;
	}
	
	private void initView()
	{
		// 整个view reset
		LinearLayout baseView = new LinearLayout(mContextReference.get());
		baseView.setBackgroundColor(KTVTool.getDefaultPageBgColor());
		// The base layout is what getContentView returns to the page.
		mContentView = baseView;
		
		// 以tableView 添加各种widget
		mTableView = new AppEdgeUpdateTableView(mContextReference.get(), EvTableView.EvTableViewType.Plain);
		
		// Footer loading is on and header loading off, so only scrolling to the end asks for data.
		mTableView.setFooterLoadEnabled(true);
		mTableView.setHeaderLoadEnabled(false);


		baseView.addView(mTableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Runs after the table exists, because it calls setters on mTableView.
		setViewListener();
	}

	private void setViewListener()
	{
		mTableView.setDataSource(mTableViewDataSource);
		mTableView.setOnSelectCellListener(mTableViewSelectCellListener);
		mTableView.setOnDeselectCellListener(mTableViewDeSelectCellListener);
		mTableView.setFooterOnLoadListener(mTableViewFooterConfirmUpdateListener);
	}
	
}
