/*
 * Callback with one method, receiving the changed loaded-MV count as an int.
 */
package com.cynonex.common.Load.MVDownload;

public interface IOnMVLoadedNumChangedListener
{
    public void onChanged(int loadedNum);
}
