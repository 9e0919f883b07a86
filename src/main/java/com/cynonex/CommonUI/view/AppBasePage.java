/*
 * Base for pages that reports page start and end statistics as the page resumes and pauses, keeps
 * at most one broadcast receiver for a fixed action, and marks itself destroyed. Received
 * broadcasts are forwarded to the overridable mstbOnReceiveData. Title and page name default to
 * the class's simple name. Its own content view methods do nothing and return null, so real views
 * come from subclasses such as AppPage.
 */
package com.cynonex.CommonUI.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.common.StatisticLog.StatisticLog;

/**
 * AppBasePage
 */
public abstract class AppBasePage extends EvPage
{

    // Page Param

    /**
     * AppBasePageParam
     */
    public static class AppBasePageParam extends EvPage.EvPageParam
    {
        /**
         * Passes the tab index straight to EvPageParam.
         */
        public AppBasePageParam(final int tabIndex) {
            super(tabIndex);
        }
    }

    /**
     * 在ContentView中查找View，ContentView为空时返回null
     */
    protected final View findViewById(int id)
    {
        // This class's own getContentView always returns null, so lookups only find views when a
        // subclass supplies a content view.
        return (null == getContentView()) ? null : getContentView().findViewById(id);
    }

    /**
     * Set only at the very end of onDestroy, after the superclass has finished.
     */
    private boolean _isDestroyed = false;

    @Override
    protected void onResume(EvPageBase.ResumeReason reason)
    {
        super.onResume(reason);
        // Statistics start after super.onResume, first the page start and then the event begin
        // tied to the owner controller.
        StatisticLog.onPageStart(getPageName());
        StatisticLog.onPageEventBegin(getOwnerController(), getPageName());
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason)
    {

        // Closes the statistics in the reverse order of onResume, before super.onPause runs.
        StatisticLog.onPageEventEnd(getOwnerController(), getPageName());
        StatisticLog.onPageEnd(getPageName());
        super.onPause(reason);
    }

    @Override
    protected void onDestroy()
    {
        // Dispatches to any subclass override, so the content view is detached before the receiver
        // is removed and the superclass is destroyed.
        setContentView(null);
        // 注销StbServer消息接收器
        mstbReceiverUnregister();
        _mstbReceiver = null;
        super.onDestroy();
        _isDestroyed = true;
    }

    public boolean isDestoryed()
    {
        return _isDestroyed;
    }

    // Events

    protected String getTitleText()
    {
        // getPageName reuses this value, so the statistics key is the title text unless a subclass
        // overrides either method.
        return this.getClass().getSimpleName();
    }

    protected String getTitleTextForAbovePage()
    {
        return getTitleText();
    }

    protected String getPageName()
    {
        return this.getTitleText();
    }

    @Override
    protected boolean onBackKeyClick()
    {
        return super.onBackKeyClick();
    }

    @Override
    protected boolean onMenuKeyClick()
    {
        return super.onMenuKeyClick();
    }

    // Service Access

    /**
     * 注册服务端广播消息接收器
     * 
     * @param receiver
     * @param filter
     */
    protected final void serviceReceiverRegister(BroadcastReceiver receiver, IntentFilter filter)
    {
        // Receivers are registered on the owner controller, so unregistering must go through the
        // same controller.
        getOwnerController().registerReceiver(receiver, filter);
    }

    /**
     * 注销服务端广播消息接收器
     * 
     * @param receiver
     */
    protected final void serviceReceiverUnregister(BroadcastReceiver receiver)
    {
        getOwnerController().unregisterReceiver(receiver);
    }

    private BroadcastReceiver _mstbReceiver = null;

    /**
     * 注册服务端数据报广播消息接收器，注册前会先注销之前的接收器
     */
    protected final void mstbReceiverRegister()
    {
        // 注销一次防止重复注册
        mstbReceiverUnregister();
        // The unregister just above always leaves the field null, so every call builds a fresh
        // receiver and at most one stays registered.
        if (null == _mstbReceiver)
        {
            _mstbReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    mstbOnReceiveData(context, intent);
                }
            };
        }
        // The filter matches only this single action string.
        IntentFilter filter = new IntentFilter("com.cynonex.MobileKTV.UDPDataUri");
        serviceReceiverRegister(_mstbReceiver, filter);
    }

    /**
     * 注销服务端数据报广播消息接收器
     */
    protected final void mstbReceiverUnregister()
    {
        // Unregistering twice, or without a prior register, does nothing because of this null
        // check.
        if (null != _mstbReceiver)
        {
            serviceReceiverUnregister(_mstbReceiver);
            _mstbReceiver = null;
        }
    }

    /**
     * 服务端数据报广播消息接收器接收到消息后的处理函数
     * 
     * @param context
     * @param intent
     */
    protected void mstbOnReceiveData(Context context, Intent intent)
    {
        // Do Nothing
    }

    @Override
    public View onGetViewToAnimate()
    {
        // Null here; AppPage returns its main container instead.
        return null;
    }

    @Override
    public View onGetMainView()
    {
        return null;
    }

    @Override
    protected void setContentView(View view)
    {}

    @Override
    protected void setContentView(int layoutResID)
    {}

    @Override
    protected View getContentView()
    {
        return null;
    }

}
