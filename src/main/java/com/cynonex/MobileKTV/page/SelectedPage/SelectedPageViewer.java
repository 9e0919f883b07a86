/*
 * Base for the song-list viewers: almost every method is an empty hook that subclasses override,
 * and the few with bodies build and reuse a notice view. The notice view is inflated once, on the
 * first getNoticeView call, and then returned with only its label text changed. A click on its
 * image calls getResultList, so whichever subclass override exists runs the reload. The two
 * listener fields are filled by the owning page through the setters and are read by subclasses.
 * The nested CustomIconView is a self-contained RelativeLayout that pairs an image with a text.
 */
package com.cynonex.MobileKTV.page.SelectedPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.CustomListeners;

public class SelectedPageViewer {
    public interface IOnSetFloatViewStateListener {
        void onSetState(boolean bShow);
    };
    
    /**
     * Null until initNoticeView runs; after that the same layout is returned by every
     * getNoticeView call of this viewer.
     */
    private RelativeLayout           mNoticeLayout                = null;
    private TextView                 mNoticeLabel                 = null;

    /**
     * Protected so subclasses can call back into the owner; stays null if the matching setter is
     * never called.
     */
    protected IOnSetFloatViewStateListener                 m_onSetFloatViewStateListener = null;
    protected CustomListeners.IOnShowHintViewListener      m_onShowHintViewListener      = null;
    
    public SelectedPageViewer() {}
    /**
     * Empty default; a subclass overrides it to react to a tab change and, when asked, reload.
     */
    public void setCurTab(boolean _IsSelected, boolean reloadEnableIfChanged) {}
    public void doOnResume(boolean reloadEnableIfChanged) {}
    public void doOnPause() {}
    public void doOnDestroy() {}
    public void onMstbUpdate(Context context, Intent intent) {}
    public void reloadView() {}
    protected void scrollToPosition(int pos) {};
    protected void scrollToPosition() {};
    protected void resetScrollFlag() {}
    public void doOnClickToTop() {}
    public void doOnClickRefresh() {}
    public void doOnClickToBottom() {}
    /**
     * Default reports false; subclasses override it with their own check.
     */
    protected boolean checkLogOut() {
        return false;
    }
    
    public void getResultList() {};
    
    public void clearList() {
        
    }
    
    protected View getNoticeView(String strText) {
    
        // Delegates with no listener.
        return getNoticeView(strText, null);
    }
    
    protected View getNoticeView(String strInfo, View.OnClickListener listener) {
        // The click handler on the image is the one set in initNoticeView, which calls
        // getResultList.
        initNoticeView();
        mNoticeLabel.setText(strInfo);
        return mNoticeLayout;
    }
    
    /**
     * Precondition: getNoticeView must have run first, because mNoticeLabel is null until
     * initNoticeView inflates the layout.
     */
    protected void setNoticeLabelText(String strInfo) {
        mNoticeLabel.setText(strInfo);
    }
    
    private void initNoticeView() {
        // Guard so inflation and listener setup happen once per viewer instance.
        if (mNoticeLayout == null) {
            mNoticeLayout = (RelativeLayout) EvResourceManager.inflate(R.layout.page_notice_layout);
            mNoticeLabel = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
            mNoticeLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            mNoticeLabel.setTextColor(Color.BLACK);
            // The size is given in sp, so setTextSize scales it with the screen density.
            mNoticeLabel.setTextSize(16);
            ImageView m_noticeBtnView = (ImageView) mNoticeLayout.findViewById(R.id.notice_image);
            m_noticeBtnView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Virtual call: the subclass's getResultList runs, so a tap on the image asks
                    // the current viewer to fetch its list again.
                    getResultList();
                }
            });
        }
    }
    
    protected void checkFloatViewState() {
        
    }
    
    public void setIOnSetFloatViewStateListener(IOnSetFloatViewStateListener onSetFloatViewStateListener) {
        m_onSetFloatViewStateListener = onSetFloatViewStateListener;
    }
    
    public void setIOnShowHintViewListener(CustomListeners.IOnShowHintViewListener onShowHintViewListener) {
        m_onShowHintViewListener = onShowHintViewListener;
    }
    
    /**
     * Image held at the parent's top-left and a text held at the right edge, centered vertically;
     * callers fill both through the setters or reach the views through the getters.
     */
    public static class CustomIconView extends RelativeLayout {
        private ImageView mLeftImageView   = null;
        private TextView  mCenterTextView  = null;
        
        public CustomIconView(Context context) {
            super(context);
            init(context);
        }
        
        private void init(Context context) {
            setBackgroundColor(Color.TRANSPARENT);
            mLeftImageView = new ImageView(context);
            mCenterTextView = new TextView(context);
            LayoutParams leftLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(mLeftImageView, leftLayoutParams);
            LayoutParams centerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // No vertical rule is set for the image, so it stays at the top while the text is
            // centered on the vertical axis.
            centerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            centerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            addView(mCenterTextView, centerLayoutParams);
        }
        
        public void setCenterText(String text) {
            mCenterTextView.setText(text);
        }
        
        public void setLeftImage(Drawable drawable) {
            // Set as the background, so with WRAP_CONTENT the view takes the drawable's intrinsic
            // size.
            mLeftImageView.setBackgroundDrawable(drawable);
        }
        
        public TextView getCenterTextView() {
            return mCenterTextView;
        }
        
        public ImageView getLeftImageView() {
            return mLeftImageView;
        }
    }
   
}
