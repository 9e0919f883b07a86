/*
 * Hosts the login page in its own portrait activity that slides up on open and down on close. When
 * its last page closes, requestDestroy reports RESULT_OK if the customer is logged in and
 * RESULT_CANCELED otherwise, then finishes.
 */
package com.cynonex.MobileKTV.activity;

import android.os.Bundle;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.AppPageController;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.view.KTVAppTopView;
import com.cynonex.common.utils.EvAppState;

/**
 * 登录界面
 */
public class UserLoginActivity extends AppPageController {
    
    @Override
    protected boolean enableActivityAnimation() {
        return true;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate to give the opening slide-up transition.
        overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        super.onCreate(savedInstanceState);
        setActivityOrientation(EvPageControllerBase.EvActivityOrientation.Portrait);
        // A static field, set before requestCreate so the login page is built with KTVAppTopView.
        AppPage.topViewClass = KTVAppTopView.class;
        
        UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(0);
        setAnimationForOnce(null, null);
        requestCreate(UserLoginPage.class, param);
    }
    
    @Override
    public void requestDestroy(EvPageBase page) {
        if (getPageCount() == 1) {
            if (EvAppState.getInstance().getCustomerState().isLogin()) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
            
            // Called after finish so the closing transition slides the activity down.
            overridePendingTransition(R.anim.no_change, R.anim.slide_down);
        } else {
            super.requestDestroy(page);
        }
    }
}
