/*
 * Holds a log tag and a single boolean constant set to true.
 */
package com.cynonex.MobileKTV.Discover;

public class DiscoverUtil {
    private static final String TAG = "DiscoverUtil";

    public static final boolean REPLACE_DISCOVER_WITH_CUSTOM_ACTIVITY = true;
}
