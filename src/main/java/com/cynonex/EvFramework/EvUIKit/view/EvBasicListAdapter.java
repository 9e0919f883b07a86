/*
 * List adapter backed directly by a list of ready-made Views: the add, remove and swap methods
 * edit that list and call notifyDataSetChanged after each real change. Each position hands back
 * the stored View itself, and convertView is ignored.
 */
package com.cynonex.EvFramework.EvUIKit.view;

import android.view.View;
import android.view.ViewGroup;

import com.cynonex.EvFramework.util.EvLog;

import java.util.ArrayList;
import java.util.List;

public class EvBasicListAdapter extends EvListAdapter
{
	private static final String LOG_TAG = EvBasicListAdapter.class.getSimpleName();
	
	private List<View> m_arrayView = new ArrayList<View>();

	//数组操作
	public void addView(View view)
	{
		addView(m_arrayView.size(), view);
	}
	
	/**
	 * The index may equal the size to append; a null view or an out-of-range index is logged with
	 * a stack trace and ignored.
	 */
	public void addView(int dex, View view)
	{
		if (view == null)
		{
			EvLog.assertMsg(LOG_TAG, "view = null");
			EvLog.printStackTrace();
			return;
		}
		
		if (dex < 0 || dex > m_arrayView.size()) 	// dex == size是合法的
		{
			EvLog.assertMsg(LOG_TAG, String.format("index %d out of range [0, %d]", dex, m_arrayView.size()));
			EvLog.printStackTrace();
			return;
		}
		
		m_arrayView.add(dex, view);
		notifyDataSetChanged();
	}
	
    public void removeView(int index)
    {
    	// Invalid indices are ignored silently, unlike addView, which logs them.
    	if (index < 0 || index >=  m_arrayView.size())
    		return;
    	
    	m_arrayView.remove(index);
    	notifyDataSetChanged();
    }
    
    public void removeAllView()
    {
    	// Skips the change notification when there is nothing to clear.
    	if (m_arrayView.isEmpty())
    		return;
    	
    	m_arrayView.clear();
    	notifyDataSetChanged();
    }
    
	public void swapView(int index1, int index2)
	{
		if (index1 < 0 || index1 >= m_arrayView.size())
			return;
		if (index2 < 0 || index2 >= m_arrayView.size())
			return;
		
		if (index1 == index2)
			return;
		
		// view交换
		View view1 = m_arrayView.get(index1);
		View view2 = m_arrayView.get(index2);
		m_arrayView.set(index1, view2);
		m_arrayView.set(index2, view1);
    	notifyDataSetChanged();
	}
    
    //EvListAdapter
	@Override
	public int getCount()
	{
		return m_arrayView.size();
	}

    /**
     * There is no bounds check, so an invalid index throws IndexOutOfBoundsException from the
     * list.
     */
    public View getView(int index)
    {
	    return m_arrayView.get(index);
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return m_arrayView.get(position);
	}
	
	//对外扩展
	public int findView(View view)
	{
		// Returns -1 if the view is not held.
		return m_arrayView.indexOf(view);
	}
}
