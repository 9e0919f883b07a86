package com.cynonex.common.Operation.SongOperation.CommonSong;

import com.cynonex.EvFramework.util.EvOperation;

/**
 * <p/>
 * 通用操作结果观察者
 * <p/>
 */
public class CommonSongOperationObserver extends EvOperation.EvOperationObserver{
}
