/*
 * Checks whether a string looks like a mobile phone number, using only its length and numeric
 * range.
 */
package com.cynonex.common.utils;

public class EvTextUtils
{
	/**
	 * 判断是否为手机号
	 * 只做简单判断：11位数字，且数值在10000000000与20000000000之间
	 * @param number
	 * @return
	 */
	public static boolean isPhoneNumber(String number)
	{
		boolean isPhoneNumber = false;
		if (number != null && number.length() == 11)
		{
		    try
		    {  
		        long phoneNum = Long.valueOf(number); 
		        // The bounds are strict, so with 11 digits the first must be 1: 13800000000
		        // passes, while 10000000000 and 20000000000 fail.
		        if (phoneNum > 10000000000L && phoneNum < 20000000000L)
		        {
		        	isPhoneNumber = true;
		        }
		        else
		        {
		        	isPhoneNumber = false;
		        }
		    } 
		    catch(NumberFormatException e)
		    {  
		    	isPhoneNumber = false;
		    }  
		}

		return isPhoneNumber;
	}
}
