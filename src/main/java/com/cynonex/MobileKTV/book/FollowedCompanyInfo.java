/*
 * Plain holder for a followed company's details; resId defaults to a stock picture drawable.
 */
package com.cynonex.MobileKTV.book;

import com.cynonex.MobileKTV.R;

public class FollowedCompanyInfo {
    public String name;
    public String companyId;
    public String phone;
    public String address;
    public String firstPicUrl = null;
    public int resId = R.drawable.company_default_pic;
}
