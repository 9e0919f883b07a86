/*
 * Hosts the KTV feedback page in a portrait page controller. The page is created for the company
 * id from the STB state. The screen slides up on open and slides down when its last page is
 * dismissed.
 */
package com.cynonex.MobileKTV.activity;

import android.os.Bundle;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.AppPageController;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.MobileKTV.Company.page.KtvFeedbackPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.view.KTVAppTopView;
import com.cynonex.common.utils.EvAppState;

/**
 * ktv意见反馈
 */
public class KtvFeedbackActivity extends AppPageController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The open animation is set before super.onCreate so it applies to this activity's
        // entrance.
        overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        super.onCreate(savedInstanceState);
        setActivityOrientation(EvPageControllerBase.EvActivityOrientation.Portrait);
        // The top-bar class is a static set before requestCreate, so the page created next builds
        // a KTVAppTopView.
        AppPage.topViewClass = KTVAppTopView.class;
        setAnimationForOnce(null,null);

        // Takes the company id from the current STB state so the feedback page shows that company.
        KtvFeedbackPage.KtvFeedbackPageParam pageParam = new KtvFeedbackPage.KtvFeedbackPageParam(0);
        pageParam.companyId = EvAppState.getInstance().getStbState().getCompanyId();
        requestCreate(KtvFeedbackPage.class, pageParam);
    }

    @Override
    protected boolean enableActivityAnimation() {
        return true;
    }

    @Override
    public void requestDestroy(EvPageBase page) {
        // When only one page is left, closing it finishes the whole activity with a slide-down,
        // and any other page is closed by the base controller.
        if (getPageCount() == 1){
            finish();
            overridePendingTransition(R.anim.no_change, R.anim.slide_down);
        } else {
            super.requestDestroy(page);
        }
    }
}
