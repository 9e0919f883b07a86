/*
 * Starts, stops and reports a started flag for in-app messaging.
 */
package com.cynonex.MobileKTV.Message;

//App内消息接口
public interface IInAppMsg {
    public void start();

    public void stop();

    public boolean isStarted();

}
