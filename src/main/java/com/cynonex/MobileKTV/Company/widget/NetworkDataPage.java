/*
 * An abstract page whose whole content is a fading ViewFlipper with two children: the load layout
 * at index 0, holding a hidden refresh view on a gray background, and the subclass content at
 * index 1. Subclasses supply the content through setPageContentView and fetch data in
 * onRequestNetworkData. They then switch between showLoadingView, showLoadErrorView and
 * showPageContentView as the request progresses. The refresh button and requestNetworkData both
 * call onRequestNetworkData directly without changing views, so the subclass decides when to show
 * loading.
 */
package com.cynonex.MobileKTV.Company.widget;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.R;

/**
 * 联网数据页面
 */
public abstract class NetworkDataPage extends AppPage {

    /**
     * These child indices hold only because initView adds the load layout first and
     * setPageContentView keeps the content as the single second child.
     */
    private static final int LOAD_PAGE_DATA_LAYOUT = 0;
    private static final int PAGE_CONTENT_LAYOUT = 1;

    private ViewFlipper mViewFlipper;
    private LinearLayout mLoadPageDataLayout;
    private RefleshView mRefleshView;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        initView();
    }

    private void initView() {
        mViewFlipper = new ViewFlipper(getContext());
        mViewFlipper.setInAnimation(getContext(), R.anim.fade_in);
        mViewFlipper.setOutAnimation(getContext(), R.anim.fade_out);
        super.setContentView(mViewFlipper);

        initRefreshView();
        // Added before any content, which places the load layout at index 0.
        mViewFlipper.addView(mLoadPageDataLayout, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * A subclass override must still call super, because initView adds mLoadPageDataLayout right
     * after this call and only this method creates it.
     */
    protected void initRefreshView() {
        mRefleshView = new RefleshView(getContext());
        mRefleshView.setMsgTextColor(getContext().getResources().getColor(R.color.emptyview_textcolor));
        mRefleshView.setMsgText(getContext().getResources().getString(R.string.em_load_error));
        mRefleshView.setRefleshBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRequestNetworkData();
            }
        });
        mLoadPageDataLayout = new LinearLayout(getContext());
        mLoadPageDataLayout.setBackgroundColor(getContext().getResources().getColor(R.color.bg_gray));
        mLoadPageDataLayout.setGravity(Gravity.CENTER);
        mLoadPageDataLayout.addView(mRefleshView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Hidden at first, so the gray load layout shows without the error message until
        // showLoadErrorView reveals it.
        mRefleshView.setVisibility(View.GONE);
    }

    /**
     * 设置实际的页面逻辑视图
     *
     * @param content
     */
    public void setPageContentView(View content) {
        // Removing the old child first keeps the flipper at two children, with the new content at
        // index 1. On the first call that slot is empty and getChildAt returns null.
        View curContentView = mViewFlipper.getChildAt(PAGE_CONTENT_LAYOUT);
        if (null != curContentView) {
            mViewFlipper.removeView(curContentView);
        }
        mViewFlipper.addView(content, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * 设置实际的页面逻辑视图
     *
     * @param resId
     */
    public void setPageContentView(int resId) {
        // Inflated without a parent, so the other overload sizes the view as MATCH_PARENT in both
        // directions.
        View content = LayoutInflater.from(getContext()).inflate(resId, null, false);
        setPageContentView(content);
    }

    /**
     * 设置请求数据页面视图背景
     *
     * @param bg
     */
    public void setLoadViewBackground(Drawable bg) {
        mLoadPageDataLayout.setBackgroundDrawable(bg);
    }

    /**
     * 设置请求数据页面视图背景
     *
     * @param resId
     */
    public void setLoadViewBackground(int resId) {
        mLoadPageDataLayout.setBackgroundResource(resId);
    }

    /**
     * 设置刷新视图文本颜色
     *
     * @param color
     */
    public void setRefleshViewTextColor(int color) {
        mRefleshView.setMsgTextColor(color);
    }

    /**
     * 显示加载数据中
     *
     * @param hint
     */
    public void showLoadingView(String hint) {
        mRefleshView.setVisibility(View.GONE);
        if (mViewFlipper.getDisplayedChild() != LOAD_PAGE_DATA_LAYOUT) {
            mViewFlipper.setDisplayedChild(LOAD_PAGE_DATA_LAYOUT);
        }
        // The processing hint comes from the base page, not from this layout; the load layout only
        // supplies the background behind it.
        showProcessingHintView(hint);
    }

    /**
     * 显示加载数据中
     *
     * @param textResId 提示语句id
     */
    public void showLoadingView(int textResId) {
        String hint = getContext().getResources().getString(textResId);
        showLoadingView(hint);
    }

    /**
     * 显示加载数据中
     */
    public void showLoadingView() {
        showLoadingView(R.string.loading);
    }

    /**
     * 显示加载失败
     *
     * @param errMsg 错误信息
     */
    public void showLoadErrorView(String errMsg) {
        // The hint is hidden only while the page is not destroyed; the message and the refresh
        // view are updated in either case.
        if (!isDestoryed()) {
            hideProcessingHintView();
        }
        mRefleshView.setMsgText(errMsg);
        mRefleshView.setVisibility(View.VISIBLE);
        if (mViewFlipper.getDisplayedChild() != LOAD_PAGE_DATA_LAYOUT) {
            mViewFlipper.setDisplayedChild(LOAD_PAGE_DATA_LAYOUT);
        }
    }

    /**
     * 显示加载失败
     *
     * @param resId 错误信息id
     */
    public void showLoadErrorView(int resId) {
        String errMsg = getContext().getResources().getString(resId);
        showLoadErrorView(errMsg);
    }

    /**
     * 显示加载失败
     */
    public void showLoadErrorView() {
        showLoadErrorView(R.string.load_failure);
    }

    /**
     * 显示页面逻辑视图
     */
    public void showPageContentView() {
        if (!isDestoryed()) {
            hideProcessingHintView();
        }
        // Expects setPageContentView to have added the content at index 1 beforehand.
        if (mViewFlipper.getDisplayedChild() != PAGE_CONTENT_LAYOUT) {
            mViewFlipper.setDisplayedChild(PAGE_CONTENT_LAYOUT);
        }
    }

    /**
     * 请求联网数据
     */
    public abstract void onRequestNetworkData();

    /**
     * 对外提供刷新功能
     */
    public void requestNetworkData() {
        onRequestNetworkData();
    }

    @Override
    protected void onDestroy() {
        // Hides any visible hint before the base class destroys the page.
        if (isProcessingHintViewShowing()) {
            hideProcessingHintView();
        }
        super.onDestroy();
    }

}
