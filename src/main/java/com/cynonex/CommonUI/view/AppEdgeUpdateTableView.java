/*
 * Table view built on EvEdgeUpdateTableViewBasic. Each of its four constructors forwards its
 * arguments to the matching base constructor and then calls the private init with the context;
 * init has an empty body.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvEdgeUpdateTableViewBasic;
import com.cynonex.EvFramework.res.style.EvStyleTableView;

public class AppEdgeUpdateTableView extends EvEdgeUpdateTableViewBasic {

	public AppEdgeUpdateTableView(Context context) {
		super(context);
		init(context);
	}

	public AppEdgeUpdateTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AppEdgeUpdateTableView(Context context, EvTableView.EvTableViewType tableType) {
		super(context, tableType);
		init(context);
	}

	public AppEdgeUpdateTableView(Context context, EvStyleTableView tabViewStyle) {
		super(context, tabViewStyle);
		init(context);
	}

	private void init(Context context)
    {

    }
	
}
