/*
 * One row of a city list, either a city entry or a section header; type tells which, and only the
 * fields set by the matching constructor are filled.
 */
package com.cynonex.MobileKTV.Company.page;

class CityListItem {
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	
	public int type;
	// 这部分是城市数据
	public String cityId;
	public String cityName;
	public String cityPinYin;
	public boolean isLargeBg;
	
	// 这部分是section数据
	public String sectionName;
	
	public CityListItem(String cityId, String cityName, String pinYin, boolean isLargeBg) {
		type = ITEM;
		this.cityId = cityId;
		this.cityName = cityName;
		cityPinYin = pinYin;
		this.isLargeBg = isLargeBg;
	}
	
	public CityListItem(String sectionName) {
		type = SECTION;
		this.sectionName = sectionName;
	}
}
