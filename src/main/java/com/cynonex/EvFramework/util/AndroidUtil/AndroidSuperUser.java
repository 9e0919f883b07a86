/*
 * Returns true when a "su" process could be started, without waiting on it.
 */
package com.cynonex.EvFramework.util.AndroidUtil;

public class AndroidSuperUser {
	
	
	public static boolean su() {
        final String [] su={"su"};   
        Process p = AndroidShellCmd.cmdExec(su);
		
		return (p!=null);
	}
	
}
