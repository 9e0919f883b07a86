/*
 * Result of a song type query: the type records, a total count, an image URL prefix and the error
 * details.
 */
package com.cynonex.common.Operation.SongTypeOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.data.SongTypeInfo;

import java.util.ArrayList;

public class SongTypeOperationResult extends EvOperation.EvOperationResult
{
    public String mCmdId = null;
    /**
     * Stays -1 unless an operation overwrites it.
     */
    public int mErrorCode = -1;
    public String mErrorMsg = null;
    public ArrayList<SongTypeInfo> mSongTypeInfos = null;
    /**
     * Stays 0 when the reply carries no usable total.
     */
    public int mTotalNum = 0;
    public Object mExMsg = null;
    public String mPicUrlHead = null;   //图片地址
}
