/*
 * Callback that receives both the source control and an event, each untyped.
 */
package com.cynonex.common.Interfaces;

/**
 * 回调接口
 */
public interface IBaseEvent {
    public void onEvent(Object control, Object event);
}
