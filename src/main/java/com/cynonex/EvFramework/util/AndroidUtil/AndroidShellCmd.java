/*
 * Starts external commands through Runtime.exec and stops them again, logging each command line at
 * verbose level. A failed launch is logged and returned as a null Process, which cmdTerminate
 * accepts.
 */
package com.cynonex.EvFramework.util.AndroidUtil;

import com.cynonex.EvFramework.util.EvLog;

import java.io.IOException;
import java.util.List;

public class AndroidShellCmd {
	
    private static final String LOG_TAG = AndroidShellCmd.class.getSimpleName();
    
	public static Process cmdExec(List<String> cmdLine) {
		
		// A null list is passed on as a null array, which yields a null result.
		return cmdExec(cmdLine==null?null:cmdLine.toArray(new String[cmdLine.size()]));
	}
	
	public static Process cmdExec(String [] cmdLine) {
	
		Process retProcess = null;
		
		if (cmdLine == null) {
			// error
		}else {
			// logging
			if (cmdLine.length > 0) {

				StringBuilder logStrBuilder = new StringBuilder();
				
				for (int i = 0; i < cmdLine.length; ++i) {
					// Quoting only changes the log text; exec still receives the arguments as
					// separate strings, so no shell parsing happens.
					boolean containSpace = cmdLine[i].contains(" ");
					
					logStrBuilder.append( " " );
					logStrBuilder.append( containSpace?"\"":"" );
					logStrBuilder.append( cmdLine[i] );
					logStrBuilder.append( containSpace?"\"":"" );
					
				}

				EvLog.v(LOG_TAG, "exec:" + logStrBuilder.toString());
			}
			
			// exec
			try {
				retProcess = Runtime.getRuntime().exec(cmdLine);
				EvLog.v(LOG_TAG, "start process success: " + retProcess.toString());
				
			} catch (IOException e) {
				// An IOException leaves retProcess null.
				EvLog.w(LOG_TAG, e.toString());
			}
		}
		
		return retProcess;
	}
	
	public static void cmdTerminate(Process process) {

		if (process != null) {
			EvLog.v(LOG_TAG, "stop process: " + process.toString());
			process.destroy();
		}
	}
}
