/*
 * Plain holder for one city advertisement: id, picture URL, type code, extra data and web link.
 */
package com.cynonex.common.data;

public class CityAd 
{
	public String id;
	public String picUrl;
	public int type;
	public String data;
	public String webUrl;
}
