/*
 * Shared column name and SQL type, varchar(16), that SelectedSongTable and SungSongTable use for
 * their song serial number.
 */
package com.cynonex.common.mstb.net.protocol;

public class SongTable {

	public static final String COLUMN1 = "songSerialNum";
	public final static String COLUMN1_TYPE = " varchar(16)";
	
}
