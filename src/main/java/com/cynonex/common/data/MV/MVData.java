/*
 * Mutable record for one MV: database id, remote id, name, paths, company, duration, time, file
 * size and download status.
 */
package com.cynonex.common.data.MV;

public class MVData {
	
	// MV在数据库中的ID
	public int dbResId;
	// MV所对应的SongId, PKId等
	public String remoteId;
	// MV的显示名称
	public String name;
	// MV的本地路径
	public String localPath;
	// MV远程下载路径
	public String remotePath;
	
	public String companyName;
	
	public String companyCode;
	// MV的时长
	public long duration;
	// MV创建时间
	public long time;
	// MV文件大小
	public long fileSize;
	// MV下载状态，对应MVStatus类
	public int	status;
	
	/**
	 * dbResId starts at -1 and status at 0. 0 is none of the MVStatus codes 1 to 4, so a fresh
	 * object carries no download state.
	 */
	public MVData() {
		dbResId = -1;
		remoteId = null;
		name = null;
		localPath = null;
		remotePath = null;
		companyName = null;
		companyCode = null;
		duration = 0;
		time = 0;
		fileSize = 0;
		status = 0;
	}

}
