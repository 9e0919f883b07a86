/*
 * Gives the table name, content URI and matcher start code for the hot-move table, and keeps a
 * per-instance list of server IPs with a rotating cursor over it.
 */
package com.cynonex.common.mstb.net.protocol;

import java.util.Arrays;

import android.net.Uri;

import com.cynonex.common.mstb.net.db.NetContentProvider;

public class HotMoveDBTable {
	public static final String TABLE_NAME = "HotMoveDBTable";
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ NetContentProvider.PROVIDER_NAME + "/" + TABLE_NAME);
	// 匹配标号开始
	public static final int MATCHER_START_CODE = 1536;

	
	/**
	 * mServerIP is the storage, mServerIPNum counts the filled slots, and mServerIPIndex is the
	 * cursor that GetCurrentServerIP reads.
	 */
	private String [] mServerIP=new String[0]; 
	private int mServerIPIndex = 0;
	private int mServerIPNum = 0;
	public void AddServerIP (String szServerIP)
	{
		if (mServerIPNum >= mServerIP.length) {
			// The array grows by one slot per add, so adding n servers copies the array n times.
			// Duplicates are stored again, not merged.
			mServerIP = Arrays.copyOf(mServerIP, mServerIPNum + 1);
		}
		mServerIP[mServerIPNum++] =new String(szServerIP); 
	}
	public String GetCurrentServerIP()
	{
		// With no servers added there is nothing to index, so null is returned instead of reading
		// slot 0 of the empty array.
		if (mServerIPNum == 0) {
			return null;
		}
		return mServerIP[mServerIPIndex];
	}
	public void ChangeServerIP ()
	{
		// Steps round-robin and wraps to the start. With three servers the index goes 0, 1, 2, 0.
		// With none it is reset to 0 each time.
		mServerIPIndex++;
		if (mServerIPIndex >= mServerIPNum) {
			mServerIPIndex = 0;
		}
	}

	

}
