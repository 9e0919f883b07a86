/*
 * Chooses which song-search implementation the shared SongSearchOperation uses, based on the
 * network state. getInstance lazily creates one manager with no synchronization. changeType
 * installs a network-backed search when online and a local-database search otherwise, replacing
 * whatever instance was set before.
 */
package com.cynonex.MobileKTV.utils;

import com.cynonex.common.utils.Operation.SearchOperation.SongSearchOperation;
import com.cynonex.common.utils.Operation.SearchOperation.SongSearchOperationByNet;
import com.cynonex.common.utils.Operation.SearchOperation.SongSearchOperationFromDB;

public class OperationManager
{
    public enum NetworkType { Online, Offline }
    public enum StbSystemType { Online, Offline }

    private static OperationManager _instance = null;
    
    public static OperationManager getInstance()
    {
        if (_instance == null)
        {
            _instance = new OperationManager();
        }
        
        return _instance;
    }
    
    // 暂时只是实现 只要有网络都查询网络数据库
    public void changeType(NetworkType networkType, StbSystemType stbSystemType)
    {
        // stbSystemType is ignored, so only networkType decides the implementation; each call
        // installs a new instance.
        if (networkType == NetworkType.Online)
        {
            SongSearchOperation.setInstance(new SongSearchOperationByNet());
        }
        else
        {
            SongSearchOperation.setInstance(new SongSearchOperationFromDB());
        }
    }
}
