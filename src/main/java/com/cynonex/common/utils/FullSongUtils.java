/*
 * Reads EvAppState's room binding and full-song-database flags to report support as a boolean or a
 * "0"/"1" code, and interprets a song's is_active string.
 */
package com.cynonex.common.utils;

/**
 * 全曲库相关处理
 *
 */
public class FullSongUtils
{
	/**
	 * 
	 *	点歌机当前服务的机顶盒或者电视棒是否支持本地的全曲库
     * 当有机顶盒时，仅考虑机顶盒的能力。当没有机顶盒时，考虑电视棒。
     * 未绑定机顶盒和电视棒：返回true。
	 * @return 是否支持全曲库
	 */
	public static boolean isSupportFullSongDb()
	{
		//未绑定机顶盒和电视棒，版本都有点歌
		return !EvAppState.getInstance().getStbState().isBindRoom() || EvAppState.getInstance().getStbState().isFullSongDBSupported();
	}
    /**
     * "0" means supported, whether unbound or bound with support; only bound without support gives
     * "1".
     */
    public static String getSupportFullSongDbStr(){
        if(EvAppState.getInstance().getStbState().isBindRoom()){
            if(EvAppState.getInstance().getStbState().isFullSongDBSupported()){
                return "0";
            }else{
                return "1";
            }
        }else {
            return "0";
        }
    }
    
    /**
     * 根据“1”表示该歌曲已下架
     * @return isExist
     * 
     */
    public static boolean parseIsExist(String is_active){
        // Only the exact string "1" means removed; null or any other value counts as existing.
        return !("1".equals(is_active));
    }
}
