package com.cynonex.common.Load.Core.Download;

import com.cynonex.common.Load.Core.IOnLoadListener;

import java.util.ArrayList;

/**
 * download core base
 */
public abstract class BaseDownloadCore {
    /**
     * debug tag
     */
    private static final String TAG = "BaseDownloadCore";

    /**
     * Timeouts are in milliseconds; 8000 is 8 seconds. The setters accept any value without
     * checking.
     */
    private int mConnectTimeout = 8000;
    private int mReadTimeout = 8000;

    /**
     * Protected, so only subclasses can tune the timeouts.
     */
    protected void setConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    /**
     * Subclasses should read the value through this getter, since the field is private to this
     * class.
     */
    protected int getConnectTimeout() {
        return mConnectTimeout;
    }

    protected void setReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
    }

    protected int getReadTimeout() {
        return mReadTimeout;
    }

    /**
     * download file
     * 
     * @param param download param
     * @param listeners listener list
     * @return true download task create successful false failed
     */
    public abstract boolean download(BaseDownloadParam param, ArrayList<IOnLoadListener> listeners);

    /**
     * download file sync
     * 
     * @param param download param
     * @return local file path
     */
    public abstract String downloadSync(BaseDownloadParam param);
}
