/*
 * Holds one activity entry and builds it from a string attribute map. It copies the text fields,
 * parses the status code and composes two image URLs from a base URL plus a file id query.
 */
package com.cynonex.common.data.Activity;

import java.util.Map;

public class ActivityInfo {
	
	// 达人榜批次ID
	public String id;
	// 达人榜批次名称
	public String name;
	// 活动状态码，0：未开始；1：进行中；2：已结束
	public int statusCode;
	// 达人榜批次状态描述
	public String statusMsg;
	// 活动详情页URL
	public String webUrl;
	// 活动图片URL
	public String picUrl;
	// 活动列表图片URL
	public String indPicUrl;
	
	/**
	 * Reads the keys matchid, name, statuscode, statusmsg, url, fid and indpicid. A missing key
	 * leaves its text field null. ftpBasePicUrl must be non-null, because the StringBuilder
	 * constructor rejects null.
	 */
	static public ActivityInfo createFromMap(String ftpBasePicUrl, Map<String, String> attribute) {
		ActivityInfo info = new ActivityInfo();
		
		info.id = attribute.get("matchid");
		info.name = attribute.get("name");
		
		String statusCodeStr = attribute.get("statuscode");
		try {
			info.statusCode = Integer.valueOf(statusCodeStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// -1 equals ActivityStatus.UNKNOW. A missing statuscode (null) or a non-numeric one
			// such as "abc" ends up here.
			info.statusCode = -1;
		}
		
		info.statusMsg = attribute.get("statusmsg");
		info.webUrl = attribute.get("url");
		
		// A missing fid still yields a URL, because append(null) writes the text "null", giving
		// base + "?fileid=null".
		StringBuilder sb = new StringBuilder(ftpBasePicUrl);
		sb.append("?fileid=");
		sb.append(attribute.get("fid"));
		
		info.picUrl = sb.toString();
		
		sb = new StringBuilder(ftpBasePicUrl);
		sb.append("?fileid=");
		sb.append(attribute.get("indpicid"));
		
		info.indPicUrl = sb.toString();
		
		return info;
	}

}
