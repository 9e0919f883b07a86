/*
 * Mutable record of one branch: identity, contact details, opening hours, coordinates, and the
 * Calendar window of arrival times that booking allows.
 */
package com.cynonex.MobileKTV.Company;

import java.util.Calendar;

/**
 * 分店信息.
 */
public class KtvInfo {

    // KTV的ID
    public String ktvId;
    // KTV名称
    public String ktvName;
    // 分店地址
    public String ktvAddress;
    // 分店电话
    public String ktvPhone;
    // 分店的营业时间
    public String ktvBusinessHours;
    // 分店简介
    public String ktvBrief;
    // 可预订最晚到店时间
    public Calendar arriveTimeEnd;
    // 可预订最早到店时间
    public Calendar arriveTimeStart;
    // 分店logo URL
    public String logoUrl;
    // 分店纬度
    public double ktvLatitude;
    // 分店经度
    public double ktvLongitude;

    public String companyCode = null;
    /**
     * These feature switches all start false, so a branch offers none of them until they are set.
     */
    public boolean enableBook = false;
    public boolean enableKm = false;
    public boolean enableDaBang = false;

}
