/*
 * Parameter object for a song-list query, carrying the command type, the request fields, and flags
 * for sync mode, cache clearing, cache use and cache lifetime. paramIsEqual treats two params as
 * the same query only if the base check passes and the type, the cache-use flag, the extension
 * object and every listed request field match.
 */
package com.cynonex.common.Operation.SongOperation.CommonSong;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.OperationUtil;
import com.cynonex.common.data.AppData;

/**
 * <p/>
 * 通用歌曲列表查询的参数对象类
 * <p/>
 */
public class CommonSongOperationParam extends EvOperation.EvOperationParam {
    /**
     * 可以请求的歌曲命令类型
     */
    public enum SongRequestType {
        SongRequestType_D300,       // 查询排行榜歌曲
        SongRequestType_D332,       // 查询套餐曲目
        SongRequestType_D336,       // 获取歌曲tips
        SongRequestType_D554,       // 查询排行榜歌曲 智能归类
        SongRequestType_D544,       // 根据歌星id和类型获取歌曲列表
        SongRequestType_D702,       // 歌曲搜索
        SongRequestType_None,        // 未知类型

    }

    /**
     * Defaults to None until a caller picks a command; paramIsEqual compares enum constants by
     * reference.
     */
    public SongRequestType mType = SongRequestType.SongRequestType_None;

    public AppData.RequestSongParam mRequestParam = null;

    public boolean mIsSync = false;

    public boolean mClearCacheEnable = false;
    public boolean mUsingCacheEnable = false;
    /**
     * The unit is seconds: 86400 = 24 × 60 × 60.
     */
    public long mCacheTimeout = 86400;  // 离线缓存时间默认1天
    public Object mExMsg = null;        // 扩展信息

    @Override
    public boolean paramIsEqual(EvOperation.EvOperationParam another) {
        // instanceof rejects null and other param classes, so the cast below runs only on this
        // type.
        boolean check = super.paramIsEqual(another) && (another instanceof CommonSongOperationParam);
        if (check) {
            // mIsSync, mClearCacheEnable and mCacheTimeout are not compared, so params that differ
            // only in those count as equal.
            CommonSongOperationParam tmp = (CommonSongOperationParam) another;

            // 一个对象不是为空的另一个是空时false
            if (mType != tmp.mType || mUsingCacheEnable != tmp.mUsingCacheEnable ||
                    (null == mExMsg && null != tmp.mExMsg) || (null != mExMsg && null == tmp.mExMsg)) {
                check = false;
            } else if (null != mExMsg && null != tmp.mExMsg && !mExMsg.equals(tmp.mExMsg)) {    // 都存在但不相等时false
                check = false;
            } else if (null != mRequestParam && null == tmp.mRequestParam || null == mRequestParam && null != tmp.mRequestParam) {
                check = false;
            } else if (null != mRequestParam && null != tmp.mRequestParam) {
                // Object fields go through OperationUtil.isEqual, while startPos and requestNum
                // use !=. So two searches with the same searchKey but startPos 0 and 20 are
                // different queries.
                if ((!OperationUtil.isEqual(mRequestParam.songId, tmp.mRequestParam.songId)) ||
                        (!OperationUtil.isEqual(mRequestParam.songName, tmp.mRequestParam.songName)) ||
                        (!OperationUtil.isEqual(mRequestParam.songPY, tmp.mRequestParam.songPY)) ||
                        (!OperationUtil.isEqual(mRequestParam.singerId, tmp.mRequestParam.singerId)) ||
                        (!OperationUtil.isEqual(mRequestParam.langId, tmp.mRequestParam.langId)) ||
                        (!OperationUtil.isEqual(mRequestParam.typeId, tmp.mRequestParam.typeId)) ||
                        (!OperationUtil.isEqual(mRequestParam.typeCode, tmp.mRequestParam.typeCode)) ||
                        (!OperationUtil.isEqual(mRequestParam.searchKey, tmp.mRequestParam.searchKey)) ||
                        (!OperationUtil.isEqual(mRequestParam.companyCode, tmp.mRequestParam.companyCode)) ||
                        (!OperationUtil.isEqual(mRequestParam.cmdId, tmp.mRequestParam.cmdId)) ||
                        (!OperationUtil.isEqual(mRequestParam.tid, tmp.mRequestParam.tid)) ||
                        (!OperationUtil.isEqual(mRequestParam.topicId, tmp.mRequestParam.topicId)) ||
                        (!OperationUtil.isEqual(mRequestParam.groupId, tmp.mRequestParam.groupId)) ||
                        (!OperationUtil.isEqual(mRequestParam.matchId, tmp.mRequestParam.matchId)) ||
                        (mRequestParam.startPos != tmp.mRequestParam.startPos) ||
                        (mRequestParam.requestNum != tmp.mRequestParam.requestNum)) {
                    check = false;
                }
            }
        }

        return check;
    }

    @Override
    public String toString() {
        // Adds none of this class's fields; the text is whatever the base class produces.
        return super.toString();
    }
}
