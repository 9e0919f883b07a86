/*
 * Base activity whose whole content is a fading ViewFlipper with two children. Child 0 is a
 * loading/error layout built in code, with a progress bar and a reload view stacked in its centre.
 * Child 1 is the subclass page given to setPageContentView, which therefore must be called after
 * super.onCreate. A subclass implements onRequestNetworkData, calls showLoadingView when a load
 * starts, and calls showPageContentView or showLoadErrorView when it ends. The reload button calls
 * onRequestNetworkData again.
 */
package com.cynonex.MobileKTV.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.cynonex.CommonUI.view.ProgressBar;
import com.cynonex.MobileKTV.Company.widget.RefleshView;
import com.cynonex.MobileKTV.R;

/**
 * 封装加载网络数据事件, 加载网络数据过程中以及加载数据失败都将显示加载网络数据页面。
 * 两种布局:
 * 1. 加载网络数据页面
 * 2. 内容界面
 * <p/>
 * 子类可以用setPageContentView()设置内容页面布局
 */
public abstract class NetworkDataActivity extends BaseActivity {
    /**
     * These indices hold because initView adds the loading layout first, and setPageContentView
     * always appends the content after it.
     */
    private static final int LOAD_PAGE_DATA_LAYOUT = 0;
    private static final int PAGE_CONTENT_LAYOUT = 1;

    private ViewFlipper mViewFlipper;
    // 加载数据布局在initRefreshView()方法里面创建
    private RelativeLayout mLoadPageDataLayout;

    private ProgressBar mProgressBar;
    private RefleshView mRefleshView;

    /**
     * 请求网络数据，由子类实现；点击重新加载按钮时也会调用。
     */
    public abstract void onRequestNetworkData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    private void initView() {
        mViewFlipper = new ViewFlipper(this);
        mViewFlipper.setInAnimation(this, R.anim.fade_in);
        mViewFlipper.setOutAnimation(this, R.anim.fade_out);
        setContentView2(mViewFlipper);
        initRefreshView();
        // Added before any content, which puts it at index 0.
        mViewFlipper.addView(mLoadPageDataLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    //初始化刷新的View
    protected void initRefreshView() {
        mLoadPageDataLayout = new RelativeLayout(this);
        mLoadPageDataLayout.setBackgroundColor(getResources().getColor(R.color.default_page_bg));
        mRefleshView = new RefleshView(this);
        mRefleshView.setMsgTextColor(getResources().getColor(R.color.emptyview_textcolor));
        mRefleshView.setMsgText(getResources().getString(R.string.em_load_error));
        // The reload button does not switch to the loading state itself; the subclass's request
        // code must call showLoadingView (MagicBrowDetailActivity does).
        mRefleshView.setRefleshBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRequestNetworkData();
            }
        });
        // Both children start hidden, so until a show method runs the loading page shows only its
        // background.
        mRefleshView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadPageDataLayout.addView(mRefleshView, lp);

        mProgressBar = new ProgressBar(this);
        mProgressBar.setVisibility(View.GONE);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadPageDataLayout.addView(mProgressBar, lp);
    }

    /**
     * 设置内容页面，替换已有的内容页面。
     *
     */
    public void setPageContentView(View view) {
        // Removing the old child at index 1 before appending makes the new page land at index 1
        // again, however many times this is called.
        View curContentView = mViewFlipper.getChildAt(PAGE_CONTENT_LAYOUT);
        if (curContentView != null) {
            mViewFlipper.removeView(curContentView);
        }

        mViewFlipper.addView(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * 设置内容布局文件
     *
     * @param layoutResID
     */
    public void setPageContentView(int layoutResID) {
        View content = LayoutInflater.from(this).inflate(layoutResID, null, false);
        setPageContentView(content);
    }

    /**
     * 设置加载网络数据布局加载时背景
     *
     * @param drawable
     */
    public void setLoadViewBackground(Drawable drawable) {
        mLoadPageDataLayout.setBackgroundDrawable(drawable);
    }

    /**
     * 设置加载网络数据布局加载时背景
     *
     * @param resid
     */
    public void setLoadViewBackground(int resid) {
        mLoadPageDataLayout.setBackgroundResource(resid);
    }

    public void setRefleshViewTextColor(int color) {
        mRefleshView.setMsgTextColor(color);
    }

    /**
     * 显示加载中界面
     */
    public void showLoadingView() {
        // 将加载数据失败界面设置为隐藏
        mRefleshView.setVisibility(View.GONE);

        // 将进度条设置为可见
        mProgressBar.setVisibility(View.VISIBLE);

        // The guard keeps the fade animations from replaying when the loading page is already on
        // screen.
        if (mViewFlipper.getDisplayedChild() != LOAD_PAGE_DATA_LAYOUT) {
            mViewFlipper.setDisplayedChild(LOAD_PAGE_DATA_LAYOUT);
        }
    }

    /**
     * 加载数据失败页面,传入一个失败的错误提示
     *
     * @param errMsg
     */
    public void showLoadErrorView(String errMsg) {
        // 进度条设置为隐藏
        mProgressBar.setVisibility(View.GONE);
        // 显示加载数据失败界面
        mRefleshView.setMsgText(errMsg);
        // Loading and failure share one layout; only the visibility of the progress bar and the
        // reload view tells them apart.
        mRefleshView.setVisibility(View.VISIBLE);

        if (mViewFlipper.getDisplayedChild() != LOAD_PAGE_DATA_LAYOUT) {
            mViewFlipper.setDisplayedChild(LOAD_PAGE_DATA_LAYOUT);
        }
    }

    /**
     * 加载数据失败页面,传入一个失败的错误提示
     *
     * @param resID
     */
    public void showLoadErrorView(int resID) {
        String errMsg = getResources().getString(resID);
        showLoadErrorView(errMsg);
    }

    /**
     * 加载数据出错时显示失败页面
     */
    public void showLoadErrorView() {
        // Uses load_failure, replacing the em_load_error text set in initRefreshView.
        showLoadErrorView(R.string.load_failure);
    }

    /**
     * 显示内容布局，在加载完成网络数据之后调用
     */
    public void showPageContentView() {
        if (mViewFlipper.getDisplayedChild() != PAGE_CONTENT_LAYOUT) {
            mViewFlipper.setDisplayedChild(PAGE_CONTENT_LAYOUT);
        }
    }


    /**
     * 请求网络数据
     */
    public void requestNetworkData() {
        // Public entry point that subclasses call to start a load, as MagicBrowDetailActivity does
        // on its first resume.
        this.onRequestNetworkData();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
