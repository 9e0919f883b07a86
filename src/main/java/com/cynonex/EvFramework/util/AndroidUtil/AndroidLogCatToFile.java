/*
 * Runs logcat as a child process that writes to a file, and keeps at most one such process in the
 * static mProcess. Each logStart overload ends in the list-based one. That one first stops the
 * previous process, deletes the target file, and then starts "logcat -f <path> ..." through
 * AndroidShellCmd. logStop destroys whatever process is held.
 */
package com.cynonex.EvFramework.util.AndroidUtil;

import android.util.Log;

import com.cynonex.EvFramework.util.EvLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AndroidLogCatToFile {
	
    private static final String LOG_TAG = AndroidLogCatToFile.class.getSimpleName();
    
	/**
	 * Set on every start, and null when the launch fails; logStop relies on cmdTerminate ignoring
	 * null.
	 */
	private static Process mProcess = null;

	// logcat *:E
    public static void logStart(String sFilePath) {
    	
    	logStart(sFilePath, null, Log.ERROR);
    }

    // logcat <tag or *>:<level>
    public static void logStart(String sFilePath, String filterLogTag, int filterLogLevel) {
    	
    	// Built as "<tag or *>:<letter>": for example, a null tag with Log.WARN gives "*:W".
    	String filterString = "";

    	if (filterLogTag != null && filterLogTag.length() > 0) {
    		filterString += filterLogTag;
    	}else {
    		filterString += "*";
    	}
    	
    	filterString += ":";
    	switch (filterLogLevel) {
    		case Log.VERBOSE:
    			filterString += "V";
    			break;
    		case Log.DEBUG:
    			filterString += "D";
    			break;
    		case Log.INFO:
    			filterString += "I";
    			break;
    		case Log.WARN:
    			filterString += "W";
    			break;
    		case Log.ERROR:
    			filterString += "E";
    			break;
    		default:		
    			// Any other level leaves the filter ending in ":" with no letter, and that filter
    			// is still passed to logcat.
    			EvLog.assertMsg(LOG_TAG, "should not go here");
    			break;
    	}
    	
		List<String> lstParam = new ArrayList<String>();
		lstParam.add("-r");
		lstParam.add("128");   // logcat -r 128 
		lstParam.add("-n");
		lstParam.add("0");     // logcat -n 0
		lstParam.add("-v");
		lstParam.add("process");  // logcat -v process
    	lstParam.add(filterString);
		
		logStart(sFilePath, lstParam);
    }

    // E.g., logStart("logcatLog.txt", Arrays.asList("*:D") );
    public static void logStart(String sFilePath, List<String> adbLogCatParams) {
    	
    	// Stopping first means the static field never loses track of a still-running logcat.
    	logStop();
    	
    	EvLog.d(LOG_TAG, "startLog (" + sFilePath + ")");
    	
    	File fp = new File( sFilePath );
    	
    	// remove
    	fp.delete(); 
    	
    	// write
    	List<String> lstCmd = new ArrayList<String>();
    	lstCmd.add("logcat");
		lstCmd.add("-f");
		lstCmd.add(sFilePath);
    	// The extra parameters follow the file option as separate arguments, in list order.
    	for (int i = 0; i < adbLogCatParams.size(); ++i) {
    		lstCmd.add(adbLogCatParams.get(i));
		}
		
    	mProcess = AndroidShellCmd.cmdExec(lstCmd);
    }

    public static void logStop() {
    	
		AndroidShellCmd.cmdTerminate(mProcess);
    }
}
