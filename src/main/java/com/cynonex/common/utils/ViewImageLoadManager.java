/*
 * Chooses the image URL for a singer, song type or album view and hands it to an
 * ISetViewImageListener through setUrlImage. For singers and song types it builds a local URL from
 * the name when the set-top box is offline, and otherwise uses a remote request URL or the URL the
 * caller passed in. Album images always use the passed URL or a remote one. Access goes through a
 * lazily created single instance. Each method runs its checks inside a do-while(false) block,
 * where a break skips straight to the end.
 */
package com.cynonex.common.utils;

import com.cynonex.EvFramework.util.EvLog;

/**
 * <功能> 界面视图图片url的获取和设置管理，根据机顶盒是否离线选择本地或远端url，
 *      通过回调接口把url交给对应的视图。
 *
 */
public class ViewImageLoadManager
{
    
    // 设置视图图形
    public interface ISetViewImageListener
    {
        public void setUrlImage(String strUrlImage);
        // 要求自己定义是否需要default
        public void setLocalFile(String strLocalFile);
    };
    
    private static final String TAG = ViewImageLoadManager.class.getSimpleName();
    
    /**
     * Creates the instance only on the first call; later calls keep the existing one.
     */
    public static void initRequestDataManager()
    {
        if (mInstance == null)
        {
            mInstance = new ViewImageLoadManager();
        }
    }
    
    /**
     * Creates the instance on demand, so callers need not call initRequestDataManager first.
     */
    public static ViewImageLoadManager getInstance()
    {
        if (mInstance == null)
        {
            initRequestDataManager();
        }
        return mInstance;
    }
    
    /**
     * 用于返回给需要歌星图片的地方url
     */
    public String getSingerIconFile(String strSingerID, String strSingerName)
    {
        // Stays null when the singer ID is missing, and in that case null is returned.
        String strRet = null;
        do
        {
            if (null == strSingerID)
            {
                // 端错误
                EvLog.w(TAG, "singerId is null!!!");
                break;
            }
            
            // The offline URL is built from the singer name, not the ID, so the name matters only
            // in offline mode.
            if (EvAppState.getInstance().getStbState().isOfflineStb())
            {
                // 本地
                strRet = EvUrlManager.getOfflineSingerIconUrl(strSingerName);
            }
            else
            {
                // 远端
                strRet = EvUrlManager.getRequestUrlWithDefaultHead(
                    "picsongster", "s", strSingerID);
            }
        } while (false); // 执行一次
        return strRet;
    }
    
    /**
     * 用于返回歌星图片
     */
    public String setViewWithSingerIcon(String strSingerID, String strSingerName,
        ISetViewImageListener iface)
    {
        // Returned to the caller as well. It is null if either check fails, and in that case the
        // listener is not called.
        String strUrl = null;
        do
        {
            if (null == strSingerID)
            {
                // 端错误
                EvLog.w(TAG, "singerId is null!!!");
                break;
            }
            
            if (null == iface)
            {
                // listener错误
                EvLog.w(TAG, "listener is null!!!");
                break;
            }
            
            if (EvAppState.getInstance().getStbState().isOfflineStb())
            {
                // 本地
                strUrl = EvUrlManager.getOfflineSingerIconUrl(strSingerName);
            }
            else
            {
                // 远端
                strUrl = EvUrlManager.getRequestUrlWithDefaultHead(
                    "picsongster", "s", strSingerID);
            }
            // The listener receives the same value that the method returns.
            iface.setUrlImage(strUrl);
        } while (false); // 执行一次
        return strUrl;
    }
    
    /**
     * 用于设置曲目类型图片
     */
    public void setViewWithSongTypeIcon(String strTypeName, String strTypeUrl,
        ISetViewImageListener iface)
    {
        do
        {
            if (null == strTypeName)
            {
                // 端错误
                EvLog.w(TAG, "singerId is null!!!");
                break;
            }
            
            if (null == iface)
            {
                // listener错误
                EvLog.w(TAG, "listener is null!!!");
                break;
            }
            
            // When offline, the caller's strTypeUrl is replaced by a local URL built from the type
            // name; when online, the passed URL is used unchanged.
            if (EvAppState.getInstance().getStbState().isOfflineStb())
            {
                // 本地
                strTypeUrl = EvUrlManager.getOfflineSongTypeImageUrl(strTypeName);
            }
            
            // A null or empty URL leaves the view untouched, because the listener is not called.
            if (null != strTypeUrl && strTypeUrl.length() > 0)
            {
                iface.setUrlImage(strTypeUrl);
            }
        } while (false); // 执行一次
    }
    
    /**
     * 用于设置曲目专辑图片(remote only)
     */
    public void setViewWithSongAlbum(String strSongId, String strAlbumUrl,
        ISetViewImageListener iface)
    {
        do
        {
            // 输入校验
            if (null == strSongId)
            {
                // 端错误
                EvLog.w(TAG, "songId is null!!!");
                break;
            }
            
            if (null == iface)
            {
                // listener错误
                EvLog.w(TAG, "listener is null!!!");
                break;
            }
            
            // 构造图片url，如果不存在从服务器端获取
            if(null == strAlbumUrl || 0 ==strAlbumUrl.length())
            {
                // The song ID is the key of the remote request; offline state is not checked for
                // album images.
                strAlbumUrl = EvUrlManager.getRequestUrlWithDefaultHead(
                    "picsound", "s", strSongId);
            }
            
            // 设置专辑图片url
            iface.setUrlImage(strAlbumUrl);
        } while (false); // 执行一次
    }
    
    /* 成员数据 */
    private static ViewImageLoadManager mInstance = null;
}
