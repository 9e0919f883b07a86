/*
 * Names the SQLite table of marquee entries and its content URI under
 * NetContentProvider.PROVIDER_NAME. CREATE_CMD is built by joining each column name to its type
 * string, whose leading space separates the two. MATCHER_START_CODE 0x500 differs from the other
 * tables' start codes 0x0, 0x300 and 0x400.
 */
package com.cynonex.common.mstb.net.protocol;

import android.net.Uri;

import com.cynonex.common.mstb.net.db.NetContentProvider;

public class MarqueeTable {
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ NetContentProvider.PROVIDER_NAME + "/" + "MarqueeTable");
	public static final String TABLE_NAME = "MarqueeTable";
	public static final String COLUMN1 = "Type";
	public final static String COLUMN1_TYPE = " integer";
	public static final String COLUMN2 = "DeviceID";
	public final static String COLUMN2_TYPE = " integer";
	public static final String COLUMN3 = "RollDirection";
	public final static String COLUMN3_TYPE = " integer";
	public static final String COLUMN4 = "FontColor";
	public final static String COLUMN4_TYPE = " integer";
	public static final String COLUMN5 = "Content";
	public final static String COLUMN5_TYPE = " varchar(256)";

	/**
	 * The result reads "CREATE TABLE IF NOT EXISTS MarqueeTable(id integer primary key
	 * autoincrement,Type integer,...,Content varchar(256));". IF NOT EXISTS makes running it again
	 * harmless.
	 */
	public static final String CREATE_CMD = "CREATE TABLE IF NOT EXISTS "
			+ MarqueeTable.TABLE_NAME + "(" + "id integer primary key autoincrement,"
			+ MarqueeTable.COLUMN1 + MarqueeTable.COLUMN1_TYPE + ","
			+ MarqueeTable.COLUMN2 + MarqueeTable.COLUMN2_TYPE + ","
			+ MarqueeTable.COLUMN3 + MarqueeTable.COLUMN3_TYPE + ","
			+ MarqueeTable.COLUMN4 + MarqueeTable.COLUMN4_TYPE + ","
			+ MarqueeTable.COLUMN5 + MarqueeTable.COLUMN5_TYPE + ");";

	public static final int MATCHER_START_CODE = 0x500;
}
