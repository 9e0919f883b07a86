/*
 * Plain holder with a nickname, a text score, record and song, location, picture, id and an
 * integer sex code.
 */
package com.cynonex.common.data;

public class DaRenInfo {
	public String nick;
	public String score;
	public String recordId;
	public String songName;
	public String location;
	public String picUrl;
	public String id;
	public int sex;
}
