/*
 * One row of a city list. The constructor used decides its kind: a section header (SECTION, only
 * sectionName set) or a city entry (ITEM, with id, name, pinyin and the isLargeBg flag).
 */
package com.cynonex.MobileKTV.book.page;

/**
 * 列表中的每个项目
 */
class CityListItem
{
	/**
	 * 分节
	 */
	public static final int SECTION = 1;
	
	/**
	 * 城市项目
	 */
	public static final int ITEM = 0;
	
	/**
	 * item类型
	 */
	public int type;
	
	
	/**
	 * Item时使用以下属性
	 */
	public String cityName;
	public String cityId;
	public String cityPinYin;
	public boolean isLargeBg;
	
	/**
	 * Section时只使用以下属性
	 */
	public String sectionName;
	
	/**
	 * 构造函数 - Section
	 */
	public CityListItem(String sectionName)
	{
		type = SECTION;
		this.sectionName = sectionName;
	}
	
	/**
	 * 构造函数 - Item
	 */
	public CityListItem(String cityId, String cityName, String cityPinYin, boolean isLargeBg)
	{
		type = ITEM;
		this.cityId = cityId;
		this.cityName = cityName;
		this.cityPinYin = cityPinYin;
		this.isLargeBg = isLargeBg;
	}
}
