/*
 * Holds one process-wide flag that records whether the followed list changed. getInstance lazily
 * creates the single instance under the class lock, and callers set and read the flag through it.
 */
package com.cynonex.common.utils;

public class EvCompanyState {

    private static EvCompanyState sInstance = null;

    private boolean mIsFollowedListChanged = false;

    private EvCompanyState() {

    }

    /**
     *  获取EvCompanyState对象
     */
    public synchronized static EvCompanyState getInstance() {
        if (null == sInstance) {
            sInstance = new EvCompanyState();
        }
        return sInstance;
    }

    public void setFollowedListChanged(boolean isChanged) {
        mIsFollowedListChanged = isChanged;
    }

    public boolean isFollowedListChanged() {
        return mIsFollowedListChanged;
    }
}
