/*
 * Shows a full-screen, swipeable gallery of the pictures passed in KtvPicturePageParam and lets
 * the user share the visible one. onCreate validates the param, builds one KtvPictureView per
 * entry in a horizontal pager and opens it at selectedIndex. The pager's visible-item callback
 * keeps the count and caption text in step. The share button opens the share-type selector, and
 * the chosen type logs in if needed before ShareEditPage is created with the current picture's URL
 * and text.
 */
package com.cynonex.MobileKTV.book.page;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.CommonUI.page.Share.ShareEditPage;
import com.cynonex.CommonUI.page.Share.ShareEditPage.ShareEditPageParam;
import com.cynonex.CommonUI.page.Share.ShareEditUtil.ShareSrcSubType;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.ShareTypeSelectView;
import com.cynonex.CommonUI.view.ShareTypeSelectView.IOnSelectShareTypeListener;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvHorizontalPager;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvHorizontalPager.OnVisibleItemChangedListener;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.widget.KtvPictureInfo;
import com.cynonex.MobileKTV.book.widget.KtvPictureView;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShare.ShareSrcType;
import com.cynonex.common.EvShare.EvShare.ShareWeiboType;
import com.cynonex.common.EvShare.LoginListener;

import java.util.List;

public class KtvPicturePage extends AppPage {
    
    private static final boolean DEBUG = false;
    private static final String TAG = KtvPicturePage.class.getSimpleName();
    
    private KtvPicturePageParam mPageParam;
    private Context mContext;
    
    private EvHorizontalPager mPicPager;
    private TextView mPicCount;
    private TextView mPicInfo;
    private ImageView mBack;
    private ImageView mShare;
    
    /**
     * Created on the first share and reused; each share overwrites its content from the page
     * visible at that moment.
     */
    private ShareEditPage.ShareEditPageParam mShareEditPageParam = null;
    /**
     * If the chosen share type is not logged in, the login runs first, and the edit page opens
     * only when the login succeeds; a failure shows a toast instead. getShareEditPageParam runs
     * before weiboType is set because it creates the object on first use.
     */
    private IOnSelectShareTypeListener mOnSelectShareTypeListener = new IOnSelectShareTypeListener() {
        
        @Override
        public void onSelected(ShareWeiboType type) {
            EvLog.i(TAG, "type=" + type.name());
            if (!EvShare.isLogin(type)) {
                
                EvShare.Login(type, new LoginListener() {
                    
                    @Override
                    public void onLogin(String uid, ShareWeiboType type, boolean bRet) {
                        if (bRet) {
                            getShareEditPageParam();
                            mShareEditPageParam.weiboType = type;
                            getOwnerController().requestCreate(ShareEditPage.class, mShareEditPageParam);
                        } else {
                            EvToast.show(mContext, "微博登录失败！");
                            EvLog.w(TAG, "weibo login fail!");
                        }
                        
                    }
                });
                
            } else {
                getShareEditPageParam();
                mShareEditPageParam.weiboType = type;
                getOwnerController().requestCreate(ShareEditPage.class, mShareEditPageParam);
            }
            
        }
    };
    
    @Override
    protected String getTitleText() {
        return mContext.getResources().getString(R.string.ktv_pictrue_page_title);
    }
    
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        // Any other param type ends the page at once; the return skips setup, which would
        // otherwise read the null mPageParam.
        if (param instanceof KtvPicturePageParam) {
            mPageParam = (KtvPicturePageParam) param;
        } else {
            EvLog.e(TAG, "param is not instance of " + KtvPicturePageParam.class.getSimpleName());
            finish();
            return;
        }
        
        mContext = getContext();
        
        // Both bars are hidden; the layout supplies its own back and share buttons.
        setTopViewVisible(false);
        setBottomViewVisible(false);
        
        setContentView(R.layout.page_ktv_picture);
        
        ViewGroup picViewContainer = (ViewGroup) findViewById(R.id.ktv_picture_view_container);
        mPicPager = new EvHorizontalPager(mContext);
        // visibleIndex is not used; updateInfo reads the pager's current page instead.
        mPicPager.setOnVisibleItemChangedListener(new OnVisibleItemChangedListener() {
            
            @Override
            public void onVisibleItemChanged(int visibleIndex) {
                updateInfo();
            }
        });
        picViewContainer.addView(mPicPager);
        
        mPicCount = (TextView) findViewById(R.id.pictur_count);
        mPicInfo = (TextView) findViewById(R.id.picture_info);
        
        mBack = (ImageView) findViewById(R.id.back);
        mShare = (ImageView) findViewById(R.id.share);
        
        mBack.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        mShare.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                ShareTypeSelectView.getInstance().show(ShareSrcType.SRC_TYPE_TEXT_PIC, false, mOnSelectShareTypeListener);
                
            }
        });
        
        // 初始化界面
        KtvPictureView ktvPicView;
        // Pages are added in list order, so pager index i matches picInfoList index i. updateInfo
        // and getShareEditPageParam rely on that to look up text and URL.
        for (KtvPictureInfo ktvPicInfo : mPageParam.picInfoList) {
            ktvPicView = new KtvPictureView(mContext);
            ktvPicView.setPicUrl(ktvPicInfo.picUrl);
            mPicPager.addPage(ktvPicView);
        }
        mPicPager.setCurrentPage(mPageParam.selectedIndex, false);
        
        
    }
    
    /**
     * Fills rather than returns the shared param: URL and text come from the current page, and the
     * source type is always text plus picture with the company-picture subtype.
     */
    private void getShareEditPageParam() {
        if (mShareEditPageParam == null) {
            mShareEditPageParam = new ShareEditPageParam(getTabIndex());
        }
        
        int curPageIndex = mPicPager.getCurrentPage();
        mShareEditPageParam.picUrl = mPageParam.picInfoList.get(curPageIndex).picUrl;
        mShareEditPageParam.shareText = mPageParam.picInfoList.get(curPageIndex).picText;
        mShareEditPageParam.shareSrcType = ShareSrcType.SRC_TYPE_TEXT_PIC;
        mShareEditPageParam.shareSrcSubType = ShareSrcSubType.SRC_SUB_TYPE_COMPANY_PIC;
    }
    
    /**
     * Shows a one-based position; with the pager on page 0 of 5 the format string gets 1 and 5.
     */
    private void updatePicCount() {
        mPicCount.setText(mContext.getResources().getString(R.string.ktv_picture_page_picture_count_format,
                mPicPager.getCurrentPage() + 1, mPicPager.getPageCount()));
    }
    
    private void updateInfo() {
        updatePicCount();
        mPicInfo.setText(mPageParam.picInfoList.get(mPicPager.getCurrentPage()).picText);
    }

    /**
     * The caller must set picInfoList before the page is created, because onCreate walks it.
     * selectedIndex is zero-based and defaults to 0.
     */
    public static class KtvPicturePageParam extends AppPageParam {
        public List<KtvPictureInfo> picInfoList;
        public int selectedIndex;
        
        public KtvPicturePageParam(int tabIndex) {
            super(tabIndex);
            
            picInfoList = null;
            selectedIndex = 0;
        }
    }
}
