/*
 * Declares the table name, content URI and first URI-matcher code for the ADTable table of the
 * network content provider.
 */
package com.cynonex.common.mstb.net.protocol;

import android.net.Uri;

import com.cynonex.common.mstb.net.db.NetContentProvider;

public class ADTable {
	public static final String TABLE_NAME = "ADTable";
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ NetContentProvider.PROVIDER_NAME + "/" + TABLE_NAME);
	// 匹配标号开始
	public static final int MATCHER_START_CODE = 1792;
}
