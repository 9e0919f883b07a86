/*
 * Keeps a talent URL in a static field, null until it is set, plus a 300 cache time.
 */
package com.cynonex.MobileKTV.Match.Talent;

public class TalentUtil {
    
    public static final long DAREN_CACHE_TIME = 5 * 60;
    private static String mTalentUrl = null;
    
    public static void setTalentUrl(String url) {
    	mTalentUrl = url;
    }
    
    public static String getTalentUrl(){
    	return mTalentUrl;
    }
}
