/*
 * Shows a promotional web page for a KTV, with a button that either books a room or offers to call
 * the venue. onCreate builds the web address from the parameter's address head, ad id and the
 * screen size in density-independent units, and loads it with JavaScript enabled. The parameter's
 * KtvInfo.enableBook flag decides both the button label and what a tap does.
 */
package com.cynonex.MobileKTV.Company.page;

import android.view.View;
import android.widget.Button;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebViewWithCtrl;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.Company.KtvInfo;
import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.Company.widget.CallKtvMenu;
import com.cynonex.MobileKTV.R;

public class PreferentialActivityPage extends AppPage{

    private static final boolean DEBUG = false;
    private static final String TAG = PreferentialActivityPage.class.getSimpleName();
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
        m_topView.getRightButton().setVisibility(View.GONE);
        setBottomViewVisible(false);
        setContentView(R.layout.page_preferential_activity);

        mBookBtn = (Button) findViewById(R.id.book_btn);
        mBookBtn.setBackgroundDrawable(Utils.getStateListDrawableOrangeColor());
        // The label and the click action both read enableBook, so they agree as long as the flag
        // is not changed after creation.
        if (mPageParam.ktvInfo.enableBook) {
            mBookBtn.setText("马上预订包厢");
        } else {
            mBookBtn.setText("拨打预约电话");
        }
        mBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPageParam.ktvInfo.enableBook) {
                    BookRoomMainPage.BookRoomMainPageParam param
                            = new BookRoomMainPage.BookRoomMainPageParam(
                            getTabIndex());
                    // Unlike the modify path in OrderDetailsPage, no order id is given and the
                    // whole KtvInfo is passed on.
                    param.orderId = null;
                    param.ktvInfo = mPageParam.ktvInfo;
                    getOwnerController().requestCreate(BookRoomMainPage.class, param);
                } else {
                    // When booking is disabled, a call menu is shown for the KTV's phone number
                    // instead.
                    CallKtvMenu callKtvMenu = new CallKtvMenu(getContext());
                    callKtvMenu.setPhoneNumber(mPageParam.ktvInfo.ktvPhone);
                    callKtvMenu.show();
                }
            }
        });
        EvWebViewWithCtrl webView = (EvWebViewWithCtrl) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        // Pixel size is divided by screen density. For example, a 1080 by 1920 display at density
        // 3.0 gives width 360 and height 640; the int cast drops any fraction.
        int width = (int) (getOwnerController().getWindowManager().getDefaultDisplay().getWidth()
                / EvUIKit.getScreenDensity());
        int height = (int) (getOwnerController().getWindowManager().getDefaultDisplay().getHeight()
                / EvUIKit.getScreenDensity());

        // For the example above this yields adUrlHead followed by ?id=, the ad id,
        // &width=360&height=640, with the values appended as they are.
        String url = mPageParam.adUrlHead + "?id=" + mPageParam.adId + "&width=" + width
                + "&height=" + height;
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

        return "优惠活动";
    }

    /**
     * 该类实现了：优惠活动页面参数类
     */
    public static class PreferentialActivityPageParam extends AppPage.AppPageParam {
        public String adId;
        public String adUrlHead;
        public KtvInfo ktvInfo;

        public PreferentialActivityPageParam(int tabIndex) {
            super(tabIndex);
        }
    }
}
