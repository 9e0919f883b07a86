/*
 * Builds a local MV file path from the MV directory, company code, id and URL hash code, or
 * returns null for an empty URL.
 */
package com.cynonex.common.Load.MVDownload;

import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvStringUtil;

public class MVDownloadUtil {

	public static String getMVLocalPath(String mv_url, String companyCode, String mv_id) {
		String saveFilePath = null;
		if(!EvStringUtil.isEmpty(mv_url))
		{
			saveFilePath = EvFilePath.getMVFileDir() + companyCode + "_" + mv_id + "_" + mv_url.hashCode();
		}

		return saveFilePath;
	}
}
