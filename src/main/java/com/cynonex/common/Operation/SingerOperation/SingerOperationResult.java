/*
 * Result of a singer-list request: the singer list with its start position and total count, plus
 * error code, error message, extra object and a picture URL prefix.
 */
package com.cynonex.common.Operation.SingerOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.data.SingerInfo;

import java.util.ArrayList;

public class SingerOperationResult extends EvOperation.EvOperationResult {
	public ArrayList<SingerInfo> mSingerInfoList = null;
	/**
	 * Stays -1 unless whoever fills the result sets it.
	 */
	public int mErrorCode = -1;
	public String mErrorMsg = null;
	public int mTotalNum = 0;
	public int mStartPos = 0;
	public Object mExMsg = null;
	public String mPicUrlHead = null;
}
