package com.cynonex.EvFramework.EvUIKit.view;

import android.widget.BaseAdapter;

/**
 * Base of the framework's list adapters: subclasses give getCount() and getView(); items have no
 * data object of their own and are identified by position.
 */
public abstract class EvListAdapter extends BaseAdapter
{
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
