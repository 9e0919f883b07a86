/*
 * Shared marker and code values: a null string and -5 for unset values, negative error codes, file
 * suffixes, numbered local file types and string record types.
 */
package com.cynonex.common.DB;

public class EvDataConstants {
	/**
	 * Being null, this marker can only be tested with == or a null check; calling a method on it
	 * throws NullPointerException.
	 */
	public static final String STRING_NOT_INIT = null;
	public static final int INT_NOT_INIT = -5;
	
	/**
	 * -6 and -7 sit just below INT_NOT_INIT's -5, so the three never coincide.
	 */
	public static final int ERROR_OPERATION = -6;
	public static final int ERROR_NO_RESULT = -7;
	
	/**
	 * Suffixes carry no leading dot.
	 */
	public static final String MP3_SUFFIX_NAME = "mp3";
	public static final String ERC_SUFFIX_NAME = "erc";
	public static final String EUR_SUFFIX_NAME = "eur";
	
	public static final int LOCALFILETYPE_YUAN_MP3 = 0;
	public static final int LOCALFILETYPE_BAN_MP3 = 1;
	public static final int LOCALFILETYPE_FEATURE = 2;
	public static final int LOCALFILETYPE_RECORD_MP3 = 3;
	public static final int LOCALFILETYPE_RECORD_FEATURE = 4;
	public static final int LOCALFILETYPE_ALBUM_ICON = 5;
	public static final int LOCALFILETYPE_MIXRECORD_MP3 = 6;
	public static final int LOCALFILETYPE_PLAIN_MP3 = 7;
	public static final int LOCALFILETYPE_MEMBER_ICON = 8;
	
	public static final String RECORD_TYPE_NORMAL = "0";
	public static final String RECORD_TYPE_PINGFEN = "8";
	public static final String RECORD_TYPE_DABANG = "9";
}
