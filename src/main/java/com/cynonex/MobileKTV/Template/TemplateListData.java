/*
 * Holds the list rows shared by the template page's model and view; size() supplies the table's
 * row count.
 */
package com.cynonex.MobileKTV.Template;

import java.util.ArrayList;

public class TemplateListData
{
	public ArrayList<Object>	datas	= null;
	
	public TemplateListData()
	{
		datas = new ArrayList<Object>();
	}

	public int size()
	{
		return datas.size();
	}
	

}
