/*
 * Enumerates load task states; results default to idle, and the result factories stamp waiting,
 * ready, loading, complete, cancel or error.
 */
package com.cynonex.common.Load.Core;

public enum LoadStatus {
    /**
     * 空闲状态
     */
    LoadStatus_Idle,

    /**
     * 等待加载，暂不做处理
     */
    LoadStatus_Waiting,

    /**
     * 已准备加载
     */
    LoadStatus_Ready,

    /**
     * 正在加载
     */
    LoadStatus_Loading,
    /**
     * 加载完成
     */
    LoadStatus_Complete,

    /**
     * 下载被取消
     */
    LoadStatus_Cancel,

    /**
     * 加载错误
     */
    LoadStatus_Error
}
