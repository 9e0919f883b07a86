/*
 * Stores and reads the match user's customer id and phone number in one private SharedPreferences
 * file. With a null context the setters do nothing and the getters return null.
 */
package com.cynonex.MobileKTV.Match.MatchOnline;

import android.content.Context;
import android.content.SharedPreferences;

public class MatchUtil {
    /**
     * 10800 = 3 * 60 * 60, the same value MatchListPage uses as its initial cache duration.
     */
    public final static long ACTIVITY_CACHE_TIME = 10800;   // 3个小时
    private static final String PATH_MATCH_USER_INFO = "match_user_info";
    private static final String KEY_CUSTOMER_ID = "customerid";
    private static final String KEY_PHONE_NUM = "phonenum";
    
    public static void setMatchCustomerId(Context context, String match_customer_id) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PATH_MATCH_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_CUSTOMER_ID, match_customer_id);
            // commit writes synchronously; its boolean result is ignored.
            editor.commit();
        }
    }
    
    public static void setMatchPhoneNumber(Context context, String match_phone_num){
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PATH_MATCH_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_PHONE_NUM, match_phone_num);
            editor.commit();
        }
    }
    
    public static String getMatchCustomerId(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PATH_MATCH_USER_INFO, Context.MODE_PRIVATE);
            // Returns null when no id has been stored.
            return sp.getString(KEY_CUSTOMER_ID, null);
        }else{
            return null;
        }
    }
    
    public static String getMatchPhoneNumber(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PATH_MATCH_USER_INFO, Context.MODE_PRIVATE);
            // Returns null when no phone number has been stored.
            return sp.getString(KEY_PHONE_NUM, null);
        }else{
            return null;
        }
    }

    public static void clearMatchUserInfo(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PATH_MATCH_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Removes every key in the file, both the customer id and the phone number.
            editor.clear();
            editor.commit();
        }
    }
    
    
    
    
}
