/*
 * Page meant for embedding in a tab controller. It owns a FrameLayout, created in onCreate, that
 * serves as both its main view and the view to animate. Content changes are routed into that
 * layout, which keeps at most one child.
 */
package com.cynonex.MobileKTV.Test;

import android.view.View;
import android.widget.FrameLayout;

import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;

/// @defgroup MobileKtv
/// @{
/// @defgroup TabPage
/// @{

public class TabPage extends EvPage
{
	private FrameLayout _mainLayout = null;
	
	public static class TabPageParam extends EvPage.EvPageParam
	{
		public TabPageParam(int index)
		{
			super(index);
		}
	}
	
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param)
	{
		super.onCreate(param);

		// The setContentView overloads and the getters use this layout, so they depend on onCreate
		// having run.
		_mainLayout = new FrameLayout(getContext());		
	}
	
	@Override
	public View onGetViewToAnimate()
	{
		return _mainLayout;
	}
	
	@Override
	public View onGetMainView()
	{
		return _mainLayout;
	}
	
	@Override
	protected void setContentView(View view)
	{
		// The old content is removed first so the layout holds at most one child; a null view
		// leaves it empty.
		_mainLayout.removeAllViews();
		if (view != null)
		{
			_mainLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}
	
	@Override
	protected void setContentView(int layoutId)
	{
		// Inflates with no parent, then passes the result through the View overload so it gets the
		// same single-child handling.
		setContentView(View.inflate(getContext(), layoutId, null));
	}
	
	@Override
	protected View getContentView()
	{
		// Returns the single child, or null when no content is set.
		return _mainLayout.getChildCount() > 0 ? _mainLayout.getChildAt(0) : null;
	}
}

/// @}
/// @}
