/*
 * Plain holder for a customer's name and phone number.
 */
package com.cynonex.MobileKTV.book;

public class KtvCustomerInfo {
    public String name;
    public String phoneNum;
}
