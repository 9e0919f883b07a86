/*
 * Contract for a component that starts and stops a progress indicator and reports whether it is
 * showing.
 */
package com.handmark.pulltorefresh.library.internal;

public interface ProgressProtocol
{
    /** 开始显示progress **/
    public void progressStart();
    /** 结束显示progress **/
    public void progressStop();
    /** progress是否正在显示 **/
    public boolean progressIsStarted();
}
