package com.cynonex.MobileKTV.Company;

/**
 * KTV预订人信息.
 */
public class KtvCustomerInfo {
    // 姓名
    public String name;
    // 电话号码
    public String phoneNum;
}
