/*
 * Names a table of raw rows holding two integer message-ID columns and text content, together with
 * its content URI, its CREATE statement and its start code 0x0. The content column's varchar(4096)
 * equals UDPPacket.MAX_PACKET_SIZE.
 */
package com.cynonex.common.mstb.net.protocol;

import android.net.Uri;

import com.cynonex.common.mstb.net.db.NetContentProvider;

public class RawDBTable {
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ NetContentProvider.PROVIDER_NAME + "/" + "RawDataTable");
	public static final String TABLE_NAME = "RawDataTable";
	public static final String COLUMN1 = "msgID1";
	public final static String COLUMN1_TYPE = " integer";
	public static final String COLUMN2 = "msgID2";
	public final static String COLUMN2_TYPE = " integer";
	public static final String COLUMN3 = "content";
	public final static String COLUMN3_TYPE = " varchar(4096)";

	/**
	 * Builds "RawDataTable(id integer primary key autoincrement,msgID1 integer,msgID2
	 * integer,content varchar(4096))". IF NOT EXISTS keeps repeated runs harmless.
	 */
	public static final String CREATE_CMD = "CREATE TABLE IF NOT EXISTS "
			+ RawDBTable.TABLE_NAME + "(" + "id integer primary key autoincrement,"
			+ RawDBTable.COLUMN1 + RawDBTable.COLUMN1_TYPE + ","
			+ RawDBTable.COLUMN2 + RawDBTable.COLUMN2_TYPE + ","
			+ RawDBTable.COLUMN3 + RawDBTable.COLUMN3_TYPE + ");";
	
	public static final int MATCHER_START_CODE = 0x0;
}
