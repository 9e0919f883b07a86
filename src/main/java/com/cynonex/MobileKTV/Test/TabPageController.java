/*
 * Page controller that shows its child pages as tabs: a vertical layout with a row of equal-width
 * tab buttons above a horizontal pager holding each page's main view. Tab button i, pager page i
 * and the page data stored on button i stay aligned by index. afterPageCreate appends to all
 * three, and beforePageDestroy removes at the same index. Clicking a tab or swiping the pager
 * resumes the matching page and syncs the other widget, and beforePageResume syncs both when a
 * page is resumed some other way.
 */
package com.cynonex.MobileKTV.Test;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.EvTabButtonGroup;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvHorizontalPager;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageController;
import com.cynonex.EvFramework.util.EvPageControllerBase;

public class TabPageController extends EvPageController
{
	private LinearLayout _mainView = null;
	
	private LinearLayout _tabView = null;
	private EvHorizontalPager _pageContainerView = null;
	
	private EvTabButtonGroup _tabButtons = null;
	
	@Override
	protected void onCreate(Bundle data)
	{
		super.onCreate(data);

		_mainView = new LinearLayout(getContext());
		setContentView(_mainView);
		
		_mainView.setOrientation(LinearLayout.VERTICAL);
		
		_tabView = new LinearLayout(getContext());
		_mainView.addView(_tabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_tabView.setOrientation(LinearLayout.HORIZONTAL);
		
		_tabButtons = new EvTabButtonGroup();
		_tabButtons.setOnCheckChangeListener(new EvTabButtonGroup.OnCheckChangeListener()
		{
			@Override
			public void onCheckChange(int newIndex, int preIndex)
			{
				// Button data is the EvPageBaseData stored in afterPageCreate, so the cast
				// recovers the page to resume for this tab.
				requestResume(((EvPageControllerBase.EvPageBaseData)_tabButtons.getButtonData(newIndex)).page);
				_pageContainerView.setCurrentPage(newIndex);				
			}
		});
		
		_pageContainerView = new EvHorizontalPager(getContext());
		_mainView.addView(_pageContainerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		_pageContainerView.setOnVisibleItemChangedListener(new EvHorizontalPager.OnVisibleItemChangedListener()
		{
			@Override
			public void onVisibleItemChanged(int newIndex)
			{
				// The pager index matches the tab index because both are appended together in
				// afterPageCreate.
				requestResume(((EvPageControllerBase.EvPageBaseData)_tabButtons.getButtonData(newIndex)).page);
				_tabButtons.setCheckedButton(newIndex);
			}
		});
	}
	
	@Override
	protected View onGetMainView()
	{
		return _mainView;
	}
	
	@Override
	protected void onPageAddView(EvPageBase page)
	{
	}
	
	@Override
	protected void onPageRemoveView(EvPageBase page)
	{
	}
	
	@Override
	protected void afterPageCreate(EvPageControllerBase.EvPageBaseData pageData)
	{
		super.afterPageCreate(pageData);
		
		// Checked before the page is added, so only the first page created is selected, and it is
		// shown without animation.
		boolean isFirstPage = (_pageContainerView.getPageCount() == 0);
		
		_pageContainerView.addPage(pageData.page.onGetMainView());
		
		EvButton tabButton = new EvButton(getContext());
		// Labels are numbered by the current button count: the first tab is "tab 0", the third
		// "tab 2". After a removal, a new tab can repeat an existing label.
		tabButton.setText("tab " + _tabButtons.getButtonCount());
		// Zero width with weight 1 splits the row equally among all tabs.
		_tabView.addView(tabButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		_tabButtons.addButton(tabButton);
		// Attaches the page data to the button just added, at index count minus one.
		_tabButtons.setButtonData(_tabButtons.getButtonCount() - 1, pageData);
		
		if (isFirstPage)
		{
			_pageContainerView.setCurrentPage(0, false);
			_tabButtons.setCheckedButton(0);
		}
	}
	
	@Override
	protected void beforePageDestroy(EvPageControllerBase.EvPageBaseData pageData)
	{
		super.beforePageDestroy(pageData);
		
		// The index is found before anything is removed, since removal shifts later indices down
		// by one.
		int index = findIndexOfPageData(pageData);
		
		_tabButtons.removeButton(index);
		
		// Tab row child i is button i, because buttons are added to both in the same order.
		_tabView.removeViewAt(index);
		_pageContainerView.removePage(index);
	}
	
	@Override
	protected void beforePageResume(EvPageControllerBase.EvPageBaseData pageData, EvPageBase.ResumeReason reason)
	{
		super.beforePageResume(pageData, reason);
		
		// Checking the button and moving the pager keep both widgets on the resumed page's index.
		int index = findIndexOfPageData(pageData);
		_tabButtons.setCheckedButton(index);
		_pageContainerView.setCurrentPage(index);
	}
	
	@Override
	protected CustomPageAniType onCheckCustomPageAni(EvPage toPage, EvPage fromPageOrNull)
	{
		// Animations on both pages are cleared, so switching tabs shows no page transition;
		// fromPageOrNull is null when there is no previous page.
		toPage.setAnimation(null);
		if (fromPageOrNull != null)
		{
			fromPageOrNull.setAnimation(null);
		}
		return CustomPageAniType.CustomPriority;
	}
	
	private int findIndexOfPageData(EvPageControllerBase.EvPageBaseData pageData)
	{
		// Matches page data by reference; when no button holds it, EvLog.shouldNotGoHere is called
		// and -1 is returned.
		int index = -1;
		for (int i = 0; i < _tabButtons.getButtonCount(); ++i)
		{
			if (_tabButtons.getButtonData(i) == pageData)
			{
				index = i;
				break;
			}
		}
		
		if (index == -1)
		{
			EvLog.shouldNotGoHere();
		}
		
		return index;
	}
}
