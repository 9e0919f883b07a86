/*
 * Builds a page whose whole content is a ViewFlipper with two children. Child 0 is a gray layout
 * holding a RefleshView with a message and a retry button; child 1 is the page content added by
 * setPageContentView. showLoadingView shows child 0 with the processing hint and the RefleshView
 * hidden. showLoadErrorView hides the hint and shows the RefleshView with a message.
 * showPageContentView shows child 1, so setPageContentView must have run first. Subclasses fetch
 * data in onRequestNetworkData, which both the retry button and requestNetworkData call.
 */
package com.cynonex.MobileKTV.book.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.R;

/**
 * 有网络数据的模块页面
 * 
 * <p>
 * 若有网络数据则显示页面 , 若网络数据尚未加载成功 , 显示"加载中..." , 若数据加载失败,显示"加载失败"并提供"重新加载"的按钮
 * </p>
 */

public abstract class NetworkDataPage extends AppPage {

    /**
     * These indices follow addView order: the load layout is added first in initView, and the
     * content is appended after it.
     */
    private static final int LOAD_PAGE_DATA_LAYOUT = 0;
    private static final int PAGE_CONTENT_LAYOUT = 1;

    private ViewFlipper mViewFlipper;
    private LinearLayout mLoadPageDataLayout;

    private RefleshView mRefleshView;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase aeBaseParam) {
        super.onCreate(aeBaseParam);

        initView();
    }

    private void initView() {
        mViewFlipper = new ViewFlipper(getContext());
        super.setContentView(mViewFlipper);

        mRefleshView = new RefleshView(getContext());
        mRefleshView.setMsgTextColor(Color.BLACK);
        // This text is only a placeholder. Every showLoadErrorView call replaces it.
        mRefleshView.setMsgText("加载出错");
        mRefleshView.setRefleshBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkDataPage.this.onRequestNetworkData();
            }
        });
        mLoadPageDataLayout = new LinearLayout(getContext());
        mLoadPageDataLayout.setBackgroundColor(getContext().getResources().getColor(R.color.bg_gray));
        mLoadPageDataLayout.setGravity(Gravity.CENTER);
        mLoadPageDataLayout.addView(mRefleshView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mViewFlipper.addView(mLoadPageDataLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * set the content view of page
     * <p>
     * 只有在网络数据加载成功后才显示页面内容
     * </p>
     * 
     * @param view
     *            loaded view of this View
     */
    public void setPageContentView(View view) {
        // The old content is removed before the append, so the new view lands at index 1 again.
        // That keeps PAGE_CONTENT_LAYOUT valid.
        View curContentView = mViewFlipper.getChildAt(PAGE_CONTENT_LAYOUT);
        if (curContentView != null) {
            mViewFlipper.removeView(curContentView);
        }
        mViewFlipper.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * set the content view of page by XML layout resource
     * 
     * <p>
     * 只有在网络数据加载成功后才显示页面内容 , 用其中的XML布局资源来创建页面内容的视图
     * </p>
     * 
     * @param resource
     *            the XML layout resource
     */
    public void setPageContentView(int resource) {
        // The view is inflated with no parent, so the XML root layout params are dropped.
        // setPageContentView applies MATCH_PARENT instead.
        View rootView = LayoutInflater.from(getContext()).inflate(resource, null, false);
        setPageContentView(rootView);
    }

    /**
     * 设置加载数据时的页面背景
     * 
     * @param background
     *            加载数据时的页面背景
     */
    public void setLoadViewBackground(Drawable background) {
        mLoadPageDataLayout.setBackgroundDrawable(background);
    }

    /**
     * 设置加载数据时的页面背景
     * 
     * @param resid
     *            背景资源
     */
    public void setLoadViewBackground(int resid) {
        mLoadPageDataLayout.setBackgroundResource(resid);
    }

    /**
     * 设置RefleshView提示文字的颜色
     * 
     * @param color
     *            文字颜色
     */
    public void setRefleshViewTextColor(int color) {
        mRefleshView.setMsgTextColor(color);
    }

    public void showLoadingView(String loadingMessage) {
        // The RefleshView is hidden while loading, so the retry button only appears on the error
        // state. The hint is shown by the inherited processing-hint view.
        mRefleshView.setVisibility(View.GONE);
        mViewFlipper.setDisplayedChild(LOAD_PAGE_DATA_LAYOUT);
        showProcessingHintView(loadingMessage);
    }

    /**
     * 显示正在加载中的视图
     * 
     * @param resid
     *            "正在加载"文字的资源id
     */
    public void showLoadingView(int resid) {
        String loadingMessage = getContext().getResources().getString(resid);
        showLoadingView(loadingMessage);
    }

    /**
     * 显示正在加载中的视图
     * <p>
     * uses R.string.loading as the loading message
     * </p>
     */
    public void showLoadingView() {
        showLoadingView(R.string.loading);
    }

    public void showLoadErrorView(String errMsg) {
        // The processing hint is hidden first so it does not stay over the error message.
        hideProcessingHintView();

        mRefleshView.setMsgText(errMsg);
        mRefleshView.setVisibility(View.VISIBLE);
        mViewFlipper.setDisplayedChild(LOAD_PAGE_DATA_LAYOUT);
    }
    
    /**
     * 加载数据遇到问题时显示的视图
     * 
     * @param resid
     *            遇到问题时的描述信息
     */
    public void showLoadErrorView(int resid) {
        String errMsg = getContext().getResources().getString(resid);
        showLoadErrorView(errMsg);
    }
    
    /**
     * 加载数据遇到问题时显示的视图
     * <p>
     * uses R.string.load_failure as the error message
     */
    public void showLoadErrorView() {
        showLoadErrorView(R.string.load_failure);
    }

    /**
     * 显示页面的内容视图
     */
    public void showPageContentView() {
        hideProcessingHintView();
        // Child 1 exists only after setPageContentView has added content.
        mViewFlipper.setDisplayedChild(PAGE_CONTENT_LAYOUT);
    }

    public void requestNetworkData() {
        onRequestNetworkData();
    }

    /**
     * 请求网络数据
     */
    public abstract void onRequestNetworkData();
}
