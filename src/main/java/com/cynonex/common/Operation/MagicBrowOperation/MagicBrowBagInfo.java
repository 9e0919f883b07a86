/*
 * Holds one package's listing data, including version, ID, name, availability, new and owned
 * flags, zip and folder details, and three further ID strings. It is a plain public-field holder
 * with a field dump for logging and value equality over all twelve fields. equals logs whether the
 * two objects matched, so every comparison leaves a log line.
 */
package com.cynonex.common.Operation.MagicBrowOperation;

import com.cynonex.EvFramework.util.EvLog;

/**锦囊包信息
 *
 */
public class MagicBrowBagInfo
{
    private static final String TAG = MagicBrowBagInfo.class.getSimpleName();

    public String  mVer = null;                       // 包版本号
    public String  mPid = null;                       // 包ID
    public String  mPname = null;                     // 包名称
    public int     mEnable = 0;                       // 是否可用  1 可用； 0不可用
    public int     mNew = 0;                          // 是否为新的包 1 新包；0 旧包
    public int     mOwned = 0;                        // 是否拥有 0 不拥有；1 拥有
    public String  mZipId = null;                     // 包压缩ID
    public int     mIsDefault = 0;                    // 是否为系统默认包 1 默认包；0非默认包
    public String  mGid = null;
    public String  mCid = null;
    public String  mLid = null;
    public String  mZipFolder = null;

    @Override
    public String toString()
    {
        // Null fields appear as the text null, because Java string concatenation writes null that
        // way.
        return "mVer = " + mVer + ",mPid = " + mPid + ",mPname = " + mPname + ",mEnable = " + mEnable + ",mNew = "
                + mNew + ",mOwned = " + mOwned + ",mZipId = " + mZipId + ",mIsDefault = " + mIsDefault + ",mGid = "
                + mGid + ",mCid = " + mCid + ",mLid = " + mLid + ",mZipFolder = " + mZipFolder;
    }
    
    /**
     * Uses a.equals(b) only when a is non-null, so no field comparison in equals can throw
     * NullPointerException.
     */
    private static boolean isSame(String a, String b)
    {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * All eight String fields are compared null-safely, so two nulls match and a null against
     * a non-null value gives false.
     */
    @Override
    public boolean equals(Object object)
    {
        boolean isEqual = false;
        // instanceof is false for null, so equals(null) logs and returns false; subclass instances
        // pass this check.
        if (false == (object instanceof MagicBrowBagInfo))
        {
            EvLog.i(TAG, "object is no instanceof MagicBrowBagInfo");
        }
        else
        {
            MagicBrowBagInfo obj = (MagicBrowBagInfo)object;
            // The four int flags must match exactly, so two infos that differ only in mOwned (0
            // against 1) are not equal; && stops at the first mismatch.
            if (isSame(mVer, obj.mVer) && isSame(mPid, obj.mPid) && isSame(mPname, obj.mPname)
                    && isSame(mZipId, obj.mZipId) && isSame(mGid, obj.mGid) && isSame(mCid, obj.mCid)
                    && isSame(mLid, obj.mLid) && isSame(mZipFolder, obj.mZipFolder) && (mEnable == obj.mEnable)
                    && (mNew == obj.mNew) && (mOwned == obj.mOwned) && (mIsDefault == obj.mIsDefault))
            {
                isEqual = true;
                EvLog.i(TAG, "equals");
            }
            else
            {
                EvLog.i(TAG, "no equals");
            }
        }

        return isEqual;
    }

}
