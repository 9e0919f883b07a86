package com.cynonex.common.mstb.net.protocol;

import android.net.Uri;

import com.cynonex.common.mstb.net.db.NetContentProvider;

public class HotMoveDBTable {
	public static final String TABLE_NAME = "HotMoveDBTable";
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ NetContentProvider.PROVIDER_NAME + "/" + TABLE_NAME);
	// 匹配标号开始
	public static final int MATCHER_START_CODE = 1536;

	
	private String [] mServerIP=null; 
	private int mServerIPIndex = 0;
	private int mServerIPNum = 0;
	public void AddServerIP (String szServerIP)
	{
		mServerIP[mServerIPNum++] =new String(szServerIP); 
	}
	public String GetCurrentServerIP()
	{
		return mServerIP[mServerIPIndex];
	}
	public void ChangeServerIP ()
	{
		mServerIPIndex++;
		if (mServerIPIndex >= mServerIPNum) {
			mServerIPIndex = 0;
		}
	}

	

}
