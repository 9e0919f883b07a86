/*
 * Plain public-field holder for a followed branch; the image fields start null and resId falls
 * back to R.drawable.company_default_pic.
 */
package com.cynonex.MobileKTV.Company;

import com.cynonex.MobileKTV.R;

/**
 * 关注分店信息.
 */
public class FollowedCompanyInfo {
    // 分店id
    public String companyId;
    // 分店名
    public String name;
    // 分店地址
    public String address;
    // 分店电话
    public String phone;
    // 关注时间
    public String followedDate;
    // 分店图片URL
    public String firstPicUrl = null;
    // 分店默认图片
    public int resId = R.drawable.company_default_pic;
    /**
     * Starts false until the caller sets it.
     */
    public boolean isFollowed = false;
    public String picurlhead = null;
    public String fileid = null;
    public String companycode = null;
}
