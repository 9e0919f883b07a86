/*
 * Holds one compile-time flag, DEBUG, fixed at false for the intonation package.
 */
package com.cynonex.MobileKTV.intonation;

public class LogConfig {
	public static final boolean DEBUG = false;
}
