package com.cynonex.common.mstb.net;

import java.util.Vector;

/**
 * Holds the list of server host names and a cursor to the current one, guarded by the list's own
 * lock.
 */
public class TSState {
    private static TSState _instance = null;

    private Vector<String> mServer = new Vector<String>();
    private int mCurrentServerIndex = 0;

    public static TSState getInstance() {
        if (null == _instance) {
            _instance = new TSState();
        }
        return _instance;
    }

    public void addServer(String hostName) {
        synchronized (mServer) {
            mServer.add(hostName);
        }
    }

    public void clearServerList() {
        synchronized (mServer) {
            mServer.clear();
        }
    }

    /**
     * Returns null when the list is empty. After clearServerList the index is not reset, so if it
     * is past the end of a shorter list it wraps round to 0.
     */
    public String getCurrentServer() {
        String szRet = null;
        synchronized (mServer) {
            if (mServer.size() > 0) {
                if (mCurrentServerIndex >= mServer.size()) {
                    mCurrentServerIndex = 0;
                }
                szRet = mServer.get(mCurrentServerIndex);
            }
        }
        return szRet;
    }

    /**
     * Wraps round to 0. For example, with 3 servers the index goes 0, 1, 2, 0.
     */
    public void moveToNextServer() {
        synchronized (mServer) {
            ++mCurrentServerIndex;
            if (mCurrentServerIndex >= mServer.size()) {
                mCurrentServerIndex = 0;
            }
        }
    }
}
