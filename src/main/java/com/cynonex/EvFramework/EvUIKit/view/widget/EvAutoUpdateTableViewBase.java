package com.cynonex.EvFramework.EvUIKit.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.res.style.EvStyleTableView;

public abstract class EvAutoUpdateTableViewBase extends EvTableView{
    private static final boolean LOG_ENABLE = false;
    private final String LOG_TAG = getClass().getSimpleName();
    // interface
    public interface OnLoadListener{
        public void onLoad(EvAutoUpdateTableViewBase evTableView);
    }
    // Data
    private boolean _headerLoadEnabled = false;
    private boolean _headerLoading = false;
    private OnLoadListener _headerOnLoadListener = null;
    
    private boolean _footerLoadEnabled = false;
    private boolean _footerLoading = false;
    private OnLoadListener _footerOnLoadListener = null;
    
    // abstract method
    /**
     * @brief 当headerLoadEnabled状态改变时调用
     * @param enabled
     *               true - 设为可用
     *               false - 设为不可用
     */
    protected abstract void headerOnEnableStateChanged(boolean enabled);
    /**
     * @brief 当开始Loading时被调用
     */
    protected abstract void headerOnLoading();
    /**
     * @brief 手动开始Loading时被调用
     */
    protected abstract void headerOnManuallyStartLoading();
    /**
     * @brief 当Loading过程完成时被调用，当Loading过程需要单独通知完成时需要调用{@link #headerNotifyLoadFinish()}
     */
    protected abstract void headerOnLoadFinish();
    /**
     * @brief 当Loading过程完成时被调用，当Loading过程失败时需要调用{@link #headerNotifyLoadFailed()}
     */
    protected abstract void headerOnLoadFailed();
    /**
     * @brief 当Loading过程完成时被调用，当没有更多数据可Load时需要调用{@link #headerNotifyLoadNoMoreData()}
     */
    protected abstract void headerOnLoadNoMoreData();
    /**
     * @brief 当Loading过程被重置时被调用
     */
    protected abstract void headerOnLoadReset();
    /**
     * @brief footerLoadEnabled状态改变时被调用
     */
    protected abstract void footerOnEnableStateChanged(boolean enabled);
    /**
     * @brief 当loading开始时被调用
     */
    protected abstract void footerOnLoading();
    /**
     * @brief 手动开始loading时被调用
     */
    protected abstract void footerOnManuallyStartLoading();
    /**
     * @brief 当loading操作完成时被调用,当完成loading需要单独通知时
     */
    protected abstract void footerOnLoadFinish();
    /**
     * @brief 当loading失败时被调用 由用户自己修改样式
     */
    protected abstract void footerOnLoadFailed();
    /**
     * @brief 当loading完成，没有更多数据时被调用 由用户自己修改样式
     */
    protected abstract void footerOnLoadNoMoreData();
    /**
     * @brief 重置加载数据状态 由用户自己修改样式
     */
    protected abstract void footerOnLoadReset();
    /**
     * @brief 刷新TableView
     */
    @Override
    protected void onReloadData() {
        super.onReloadData();
    }

    // HeaderLoad interface
    /**
     * @brief 设置HeaderLoadEnabled
     * @param enabled
     *          true - 可用
     *          false - 不可用
     */
    public void setHeaderLoadEnabled(boolean enabled){
        // The hook runs only on an actual change, so repeated calls with the same value do not
        // re-render.
        if(enabled != _headerLoadEnabled){
            _headerLoadEnabled = enabled;
            headerOnEnableStateChanged(enabled);
        }
    }
    /**
     * @brief 获取HeaderLoadEnabled
     * @return boolean
     */
    public boolean isHeaderLoadEnabled(){
        return _headerLoadEnabled;
    }
    /**
     * @brief 获取HeaderLoading状态
     */
    public boolean isHeaderLoading(){
        return _headerLoading;
    }
    /**
     * @brief 设置HeaderLoadListener
     * @param listener
     */
    public void setHeaderOnLoadListener(OnLoadListener listener){
        _headerOnLoadListener = listener;
    }
    /**
     * @brief 获取HeaderLoadListener
     * @return OnLoadListener
     */
    public OnLoadListener getHeaderOnLoadListener(){
        return _headerOnLoadListener;
    }
    /**
     * @brief 当Loading操作更改为Loading状态时通知
     */
    protected void headerNotifyLoading(){
        // headerOnLoading runs on every call, but the listener's onLoad runs only on the
        // transition from not-loading to loading. This means repeated notifications while already
        // loading do not start a second load.
        boolean tmp = _headerLoading;
        _headerLoading = true;
        headerOnLoading();
        if(!tmp && _headerOnLoadListener != null){
            _headerOnLoadListener.onLoad(this);
        }
    }
    /**
     * @brief 手动开始Loading
     */
    public void headerManuallyStartLoading(){
        // The loading state is set, and the listener is notified, before the manual-start hook
        // runs. The hook therefore sees isHeaderLoading() as true.
        headerNotifyLoading();
        headerOnManuallyStartLoading();
    }
    /**
     * @brief 当Loading操作完成的时候，修改界面状态需要调用
     */
    public void headerNotifyLoadFinish(){
        // The header loading flag is cleared before the hook runs, so a hook or listener may start
        // a new load from inside it. The same holds for the failed, no-more-data and reset
        // notifications below.
        _headerLoading = false;
        headerOnLoadFinish();
    }
    /**
     * @brief 当Loading操作失败时，修改界面状态需要调用
     */
    public void headerNotifyLoadFailed()  {
        _headerLoading = false;
        headerOnLoadFailed();
    }
    /**
     * @brief 当无更多数据可Load时，修改界面状态需要调用
     */
    public void headerNotifyLoadNoMoreData() {
        _headerLoading = false;
        headerOnLoadNoMoreData();
    }
    /**
     * @brief 当用户重置了Loading状态时，修改界面状态需要调用
     */
    public void headerNotifyLoadReset()  {
        _headerLoading = false;
        headerOnLoadReset();
    }
    
    // FooterLoad interface
    /**
     * @brief 设置FooterLoadEnabled
     * @param enabled
     *          true - 可用
     *          false - 不可用
     */
    public void setFooterLoadEnabled(boolean enabled){
        // As with the header, the hook runs only when the value actually changes.
        if(enabled != _footerLoadEnabled){
            _footerLoadEnabled = enabled;
            footerOnEnableStateChanged(enabled);
        }
    }
    /**
     * @brief 获取FooterLoadEnabled状态
     * @return boolean
     */
    public boolean isFooterLoadEnabled(){
        return _footerLoadEnabled;
    }
    /**
     * @brief 获取当前的footerLoading状态
     */
    public boolean isFooterLoading(){
        return _footerLoading;
    }
    /**
     * @brief 设置FooterLoadListener
     * @param listener
     */
    public void setFooterOnLoadListener(OnLoadListener listener){
        _footerOnLoadListener = listener;
    }
    /**
     * @brief 获取FooterLoadListener
     * @return OnLoadListener
     */
    public OnLoadListener getFooterOnLoadListener(){
        return _footerOnLoadListener;
    }
    /**
     * @brief 当loading状态时触发
     */
    protected void footerNotifyLoading(){
        // This mirrors headerNotifyLoading: onLoad fires once per transition into loading, while
        // footerOnLoading fires on every call.
        boolean tmp  = _footerLoading;
        _footerLoading = true;
        footerOnLoading();
        if(!tmp && _footerOnLoadListener != null){
            _footerOnLoadListener.onLoad(this);
        }
    }
    /**
     * @brief notifyLoadStart manually
     */
    public void footerManuallyStartLoading(){
        // The state is set to loading first, so footerOnManuallyStartLoading sees
        // isFooterLoading() as true.
        footerNotifyLoading();
        footerOnManuallyStartLoading();
    }
    /**
     * @brief notify action is finish
     */
    public void footerNotifyLoadFinish(){
        // The footer loading flag is cleared before the hook runs. The other footer outcome
        // notifications follow the same order.
        _footerLoading = false;
        footerOnLoadFinish();
    }
    /**
     * @brief notify load failed user customize action
     */
    public void footerNotifyLoadFailed(){
        _footerLoading = false;
        footerOnLoadFailed();
    }
    /**
     * @brief notify load is nomoredata user customize action
     */
    public void footerNotifyLoadNoMoreData(){
        _footerLoading = false;
        footerOnLoadNoMoreData();
    }
    /**
     * @brief notify load is reset user customize action
     */
    public void footerNotifyLoadReset(){
        _footerLoading = false;
        footerOnLoadReset();
    }
    
    public EvAutoUpdateTableViewBase(Context context) {
        super(context);
        init(context);
    }
    public EvAutoUpdateTableViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public EvAutoUpdateTableViewBase(Context context, EvTableView.EvTableViewType type) {
        super(context, type);
        init(context);
    }
    public EvAutoUpdateTableViewBase(Context context, EvStyleTableView style) {
        super(context, style);
        init(context);
    }
    // private method
    private void init(Context context){
        
    }
}
