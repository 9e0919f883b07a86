package com.cynonex.common.utils.Operation.SongOperation.CommonSong;

import com.cynonex.EvFramework.util.EvOperation;

/**
 * 歌曲搜索的观察者
 */
public class CommonSongOperationObserver extends EvOperation.EvOperationObserver {
}
