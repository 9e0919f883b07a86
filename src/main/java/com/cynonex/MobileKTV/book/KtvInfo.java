/*
 * Plain holder for one KTV venue: contact details, location, logo, an arrival time window whose
 * Calendar ends start null, and three feature switches that start off.
 */
package com.cynonex.MobileKTV.book;

import java.util.Calendar;

public class KtvInfo {
    
    public String ktvId;

    public String ktvName;
    public String ktvPhone;
    public String ktvAddress;
    public String ktvBusinessHours;
    
    public double ktvLatitude;
    public double ktvLongitude;
    public String logoUrl;
    public String ktvBrief;
    
    public String companyCode = null;
    
    public Calendar arriveTimeStart;
    public Calendar arriveTimeEnd;
    
    public boolean enableBook = false;
    public boolean enableKm = false;
    public boolean enableDaBang = false;
}
