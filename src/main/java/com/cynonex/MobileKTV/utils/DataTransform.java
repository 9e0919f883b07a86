/*
 * Lenient string-to-number conversion: each method returns 0 and logs a warning instead of
 * throwing when the input is null or not a number, so "3.5" gives 3.5 while "abc" or null gives 0.
 */
package com.cynonex.MobileKTV.utils;

import com.cynonex.EvFramework.util.EvLog;

public class DataTransform {
	private static final String TAG = DataTransform.class.getSimpleName();

	public static double stringToDouble(String string){
		double d = 0.0d;
		try {
			d = Double.valueOf(string);
		} catch (NullPointerException ex) {
			EvLog.w(TAG,"value is null");
		}  catch (NumberFormatException e) {
			EvLog.w(TAG,"value is no double data");
		} catch (Exception e) {
			EvLog.w(TAG,"unknow error");
		}
		return d;
	}
	
	public static int stringToInteger(String string){
		int i = 0;
		try {
		 i = Integer.valueOf(string);
		} catch (NullPointerException ex) {
			EvLog.w(TAG,"value is null");
		} catch (NumberFormatException e){
			EvLog.w(TAG,"value is no integer data");
		} catch (Exception e) {
			EvLog.w(TAG,"unknow error");
		}
		return i;
	}
}
