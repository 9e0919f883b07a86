/*
 * Shows a full-screen, swipeable gallery of a company's pictures with a caption and a "current /
 * total" counter, and lets the user share the current picture to a weibo service. onCreate takes
 * the picture list and starting index from KtvPicturePageParam and builds a ViewPager whose
 * adapter creates one KtvPictureView per position and recycles its bitmap when the pager drops it.
 * Each page change calls updateInfo to refresh the counter and caption. Sharing goes from the
 * share button through ShareTypeSelectView to mOnSelectShareTypeListener, which logs in first when
 * needed, fills mShareEditPageParam from the current item, and hands it to preProcessShare to pick
 * a route.
 */
package com.cynonex.MobileKTV.Company.page;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.ShareTypeSelectView;
import com.cynonex.CommonUI.view.ViewPagerAdapter;
import com.cynonex.CommonUI.view.pagerindicator.PageIndicator;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.Company.widget.KtvPictureInfo;
import com.cynonex.MobileKTV.Company.widget.KtvPictureView;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Share.ShareEditPage;
import com.cynonex.MobileKTV.Share.SharePreProcessor;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShareUtil;
import com.cynonex.common.EvShare.WeiboLoginListener;

import java.util.List;

public class KtvPicturePage extends AppPage {
    private static final String TAG = KtvPicturePage.class.getSimpleName();
    private static final boolean DEBUG = false;

    private KtvPicturePageParam mPageParam;
    private Context mContext;

    private ViewPager mPicViewPager;
    private TextView mPicCount;
    private TextView mPicInfo;
    private ImageView mBack;
    private ImageView mShare;
    private PageIndicator mIndicator;

    /**
     * Created on the first share and reused afterwards; each share overwrites its picture, text,
     * source type and weibo type from the current position.
     */
    private ShareEditPage.ShareEditPageParam mShareEditPageParam = null;

    @Override
    protected String getTitleText() {
        return mContext.getResources().getString(R.string.ktv_pictrue_page_title);
    }

    @Override
    protected String getPageName() {
        return "商家图片";
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        // mContext and all views are set only in this branch; on a wrong param type the page logs
        // and finishes without a layout.
        if (param instanceof KtvPicturePageParam) {
            mPageParam = (KtvPicturePageParam) param;
            mContext = this.getContext();

            // Both bars are hidden so the picture fills the page; the back and share icons from
            // the layout take their place.
            setTopViewVisible(false);
            setBottomViewVisible(false);

            setContentView(R.layout.page_ktv_picture);

            mPicViewPager = (ViewPager) findViewById(R.id.picture_viewpager);
            mIndicator = (PageIndicator) findViewById(R.id.page_indicator);
            // The page-change listener is set on the indicator, not directly on the pager, so
            // updateInfo is reached through the indicator's listener.
            mIndicator.setViewPager(mPicViewPager);
            mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updateInfo();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            mPicCount = (TextView) findViewById(R.id.pictur_count);
            mPicInfo = (TextView) findViewById(R.id.picture_info);
            mBack = (ImageView) findViewById(R.id.back);
            mShare = (ImageView) findViewById(R.id.share);

            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            mShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareTypeSelectView.getInstance().show(EvShare.ShareDataType.SRC_TYPE_TEXT_PIC, false,
                            mOnSelectShareTypeListener);
                }
            });
            mPicViewPager.setAdapter(new ViewPagerAdapter() {

                @Override
                public int getCount() {
                    // A null list gives zero pages rather than an exception.
                    return mPageParam.picInfoList == null ? 0 : mPageParam.picInfoList.size();
                }

                @Override
                public View getView(ViewGroup container, int position) {
                    // A new view is built for each position the pager asks for, and tapping the
                    // picture closes the page just like the back icon.
                    KtvPictureView picView = new KtvPictureView(mContext);
                    picView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    picView.setPicUrl(mPageParam.picInfoList.get(position).picUrl);
                    return picView;
                }

                @Override
                public void destroyView(ViewGroup container, int position, View view) {
                    // Frees the bitmap of a view the pager has removed; views of any other type
                    // are left as they are.
                    if (view != null && view instanceof KtvPictureView) {
                        ((KtvPictureView) view).recycleBitmap();
                    }
                }
            });

            // ViewPager clamps the index to the adapter's range. The explicit updateInfo covers
            // selectedIndex 0, where the current item does not change and no selection event is
            // expected.
            mPicViewPager.setCurrentItem(mPageParam.selectedIndex);
            updateInfo();

            setupAnimationForFading();
        } else {
            EvLog.e(TAG, "param is not instance of " + KtvPicturePageParam.class.getSimpleName());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills mShareEditPageParam from the picture at the pager's current position instead of
     * returning a value, so callers read the field afterwards.
     */
    private void getShareEditPageParam() {
        if (mShareEditPageParam == null) {
            mShareEditPageParam = new ShareEditPage.ShareEditPageParam(getTabIndex());
        }

        int curPageIndex = mPicViewPager.getCurrentItem();
        mShareEditPageParam.picUrl = mPageParam.picInfoList.get(curPageIndex).picUrl;
        mShareEditPageParam.shareText = mPageParam.picInfoList.get(curPageIndex).picText;
        mShareEditPageParam.shareSrcType = EvShare.ShareDataType.SRC_TYPE_TEXT_PIC;
    }

    private void updatePicCount() {
        // The pager position is zero-based, hence the + 1: the third of 8 pictures is formatted
        // with 3 and 8.
        mPicCount.setText(mContext
                .getResources()
                .getString(R.string.ktv_picture_page_picture_count_format, mPicViewPager.getCurrentItem() + 1,
                        mPicViewPager.getAdapter().getCount()));
    }

    private void updateInfo() {
        updatePicCount();

        // Needs at least one picture, because get is called with the current position.
        mPicInfo.setText(mPageParam.picInfoList.get(mPicViewPager.getCurrentItem()).picText);
    }

    /**
     * Routes a share by weibo type: Sina with its client installed goes to SharePreProcessor, Sina
     * without the client and Tencent both open ShareEditPage, and any other type goes to
     * SharePreProcessor.
     */
    private void preProcessShare(final ShareEditPage.ShareEditPageParam pageParam) {
        if (pageParam.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_SINA) {
            if (EvShareUtil.isWeiboInstalled(mContext, EvShare.EvWeiboType.WEIBO_TYPE_SINA)) {
                // 安装了微博客户端
                SharePreProcessor.getInstance().preProcessShare(pageParam);
            } else {
                getOwnerController().requestCreate(ShareEditPage.class, pageParam);
            }

            // Returning here keeps a Sina share from also reaching the generic pre-processor call
            // at the end.
            return;
        } else if (pageParam.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_TENCENT) {
            // 腾讯微博进入编辑页面进行分享
            getOwnerController().requestCreate(ShareEditPage.class, pageParam);
            return;
        }

        SharePreProcessor.getInstance().preProcessShare(pageParam);
    }

    // /////////////////////////////////////PARAM///////////////////////////////////////////
    public static class KtvPicturePageParam extends AppPageParam {
        /**
         * picInfoList must be set for the pager to show anything; selectedIndex is a zero-based
         * position in it.
         */
        public List<KtvPictureInfo> picInfoList = null;
        public int selectedIndex = 0;

        public KtvPicturePageParam(int tabIndex) {
            super(tabIndex);
        }

    }

    // //////////////////////////////////////EVENT HANDLER///////////////////////////////////////////
    private ShareTypeSelectView.IOnSelectShareTypeListener mOnSelectShareTypeListener = new ShareTypeSelectView.IOnSelectShareTypeListener() {
        @Override
        public void onSelected(EvShare.EvWeiboType type) {
            EvLog.i(TAG, "type=" + type.name());

            // An account that is already logged in shares at once; otherwise login runs first and
            // its callback repeats the same three steps for the type it returns.
            if (EvShare.isLogin(type)) {
                // 已登陆
                getShareEditPageParam();
                mShareEditPageParam.weiboType = type;
                preProcessShare(mShareEditPageParam);
            } else {
                // 未登陆
                // 去登陆,登录成功后，自动进入预处理流程
                EvShare.Login(type, new WeiboLoginListener() {
                    @Override
                    public void onLogin(EvShareUtil.WeiboInfo weiboInfo, EvShare.EvWeiboType type, boolean bSuccess) {
                        // A failed login only logs a warning; nothing is shown to the user and no
                        // share starts.
                        if (bSuccess) {
                            getShareEditPageParam();
                            mShareEditPageParam.weiboType = type;
                            preProcessShare(mShareEditPageParam);
                        } else {
                            EvLog.w(TAG, "weibo login fail!");
                        }
                    }
                });
            }
        }
    };
}
