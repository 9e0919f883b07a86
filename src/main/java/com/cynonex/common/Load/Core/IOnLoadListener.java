package com.cynonex.common.Load.Core;

/**
 * load core status listener
 */
public interface IOnLoadListener {
    /**
     * load listener
     * 
     * @param result load result instance
     */
    public void onLoad(BaseLoadResult result);
}
