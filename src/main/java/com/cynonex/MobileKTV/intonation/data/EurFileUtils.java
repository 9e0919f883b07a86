/*
 * Reads the total comment of a recorded eur file. It opens the file in an EvIntonationReplay,
 * starts it with argument 1 and takes the comment field of its report.
 */
package com.cynonex.MobileKTV.intonation.data;

import android.util.Log;

import com.cynonex.MobileKTV.intonation.data.grade.EvIntonationReplay;
import com.cynonex.MobileKTV.intonation.data.grade.EvReport;

public class EurFileUtils {
	private final static String TAG = EurFileUtils.class.getSimpleName();

	public static String getTotalComment(String filePath) {
		
		String comment = null;
		
		if (filePath != null) {
			EvIntonationReplay intonationReplay = new EvIntonationReplay();
			boolean bRet = intonationReplay.setEurFilePath(filePath);
			EvReport evReport = null;
			if (bRet) {
				intonationReplay.start(1);
				evReport = intonationReplay.getReport();
			} else {
				Log.e(TAG, "The file \"" + filePath + "\" is invalid");
			}
			// The replay is stopped and released whenever it was created, even when the file was
			// rejected. A null path, an invalid file or a missing report yields null.
			intonationReplay.stop();
			intonationReplay.release();
			if (evReport != null) {
				comment = evReport.comment;
			}
		}
		
		return comment;
	}
}
