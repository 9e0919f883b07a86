/*
 * Shows a promotion detail page with a web view and one action button. The web view loads a URL
 * built from the page parameters, and the button either opens the room-booking page or a popup to
 * call the venue, depending on whether the venue allows booking. onCreate accepts only a
 * PreferentialActivityPageParam; with any other parameter it closes the page before any view is
 * built. The parameter's ktvInfo is read when the button is labelled and again on every click, so
 * it must be set by the caller.
 */
package com.cynonex.MobileKTV.book.page;

import android.view.View;
import android.widget.Button;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebViewWithCtrl;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.KtvInfo;
import com.cynonex.MobileKTV.book.Utils;
import com.cynonex.MobileKTV.book.widget.CallKtvMenu;

/**
 * 优惠活动详情页面
 */
public class PreferentialActivityPage extends AppPage {
    private static final String TAG = PreferentialActivityPage.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Set once in onCreate. It stays null if the parameter was rejected, and in that case no view
     * or listener that reads it is created.
     */
    private PreferentialActivityPageParam mPageParam;
    private Button mBookBtn;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        if (param instanceof PreferentialActivityPageParam) {
            mPageParam = (PreferentialActivityPageParam) param;
        } else {
            EvLog.e(TAG, "param is not instance of " + PreferentialActivityPageParam.class.getSimpleName());
            finish();
            return;
        }

        // The top bar's right button has no use on this page, so it is removed from the layout.
        m_topView.getRightButton().setVisibility(View.GONE);

        setBottomViewVisible(false);
        setContentView(R.layout.page_preferential_activity);

        mBookBtn = (Button) findViewById(R.id.book_btn);
        mBookBtn.setBackgroundDrawable(Utils.getStateListDrawableOrangeColor());

        // The label and the click branch below test the same enableBook flag, so the text always
        // matches what a tap does.
        if (mPageParam.ktvInfo.enableBook) {
            mBookBtn.setText("马上预订包厢");
        } else {
            mBookBtn.setText("拨打预约电话");
        }
        mBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPageParam.ktvInfo.enableBook) {
                    BookRoomMainPage.BookRoomMainPageParam pageParam =
                            new BookRoomMainPage.BookRoomMainPageParam(getTabIndex());
                    // A new booking is requested, so no order id is passed; only the venue info
                    // goes to the booking page.
                    pageParam.orderId = null;
                    pageParam.ktvInfo = mPageParam.ktvInfo;

                    getOwnerController().requestCreate(BookRoomMainPage.class, pageParam);
                } else {
                    // A fresh popup is built on each tap and filled with the venue's phone number.
                    CallKtvMenu menu = new CallKtvMenu(getContext());
                    menu.setPhoneNumber(mPageParam.ktvInfo.ktvPhone);
                    menu.show();
                }
            }
        });

        EvWebViewWithCtrl webView = (EvWebViewWithCtrl) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        // Both sizes are the display's pixel size divided by EvUIKit.getScreenDensity() and
        // truncated to int. For example, a width of 1080 px with a density of 3.0 gives 360.
        int width = (int) (getOwnerController().getWindowManager()
                .getDefaultDisplay().getWidth() / EvUIKit.getScreenDensity());
        int height = (int) (getOwnerController().getWindowManager()
                .getDefaultDisplay().getHeight() / EvUIKit.getScreenDensity());
        // Query order is id, width, height, and each value is appended as is. For example, head H,
        // id 7 and a size of 360 by 640 give H?id=7&width=360&height=640.
        String url = mPageParam.adUrlHead + "?id=" + mPageParam.adId + "&width=" + width + "&height=" + height;

        webView.loadUrl(url);
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
    }

    @Override
    protected String getTitleText() {
        return getContext().getResources().getString(R.string.ktv_details_page_preferential_activity_title);
    }

    @Override
    protected String getPageName() {
        return "优惠活动详情页面";
    }

    /**
     * 优惠活动详情页面参数
     */
    public static class PreferentialActivityPageParam extends AppPageParam {
        /**
         * Read directly in onCreate and in the button handler, so the caller must set it.
         */
        public KtvInfo ktvInfo;
        /**
         * Base of the page URL. The query string is appended to it directly.
         */
        public String adUrlHead;
        public String adId;

        public PreferentialActivityPageParam(int n) {
            super(n);
        }
    }
}
