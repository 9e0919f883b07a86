/*
 * Holds one compile-time DEBUG switch; CityInfo copies it into its own flag.
 */
package com.cynonex.MobileKTV.book;

public class BookConfig {
    public final static boolean DEBUG = false;
}
