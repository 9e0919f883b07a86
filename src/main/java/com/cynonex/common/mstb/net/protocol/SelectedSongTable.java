/*
 * Names the selected-song table: an autoincrement id plus the songSerialNum varchar(16) column
 * inherited from SongTable, along with its content URI and start code 0x300.
 */
package com.cynonex.common.mstb.net.protocol;

import android.net.Uri;

import com.cynonex.common.mstb.net.db.NetContentProvider;

public class SelectedSongTable  extends SongTable{
	
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ NetContentProvider.PROVIDER_NAME + "/" + "SelectedSongTable");
	public static final String TABLE_NAME = "SelectedSongTable";

	public static final String CREATE_CMD = "CREATE TABLE IF NOT EXISTS "
			+ SelectedSongTable.TABLE_NAME + "(" + "id integer primary key autoincrement,"
			+ SongTable.COLUMN1 + SongTable.COLUMN1_TYPE + ");";
	
	public static final int MATCHER_START_CODE = 0x300;
}
