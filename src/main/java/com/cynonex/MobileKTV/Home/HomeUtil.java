/*
 * Holds shared constants for the home screen, namely the indices of its three top tabs and the
 * default company picture resource. It also has a helper that sends an activity's whole task to
 * the background.
 */
package com.cynonex.MobileKTV.Home;

import android.app.Activity;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;

public class HomeUtil {
    private static final String TAG = "HomeUtil";

    public static final int APP_HOME_TOP_TAB_PICKSONG_INDEX = 0;
    public static final int APP_HOME_TOP_TAB_ACTIVITY_INDEX = 1;
    public static final int APP_HOME_TOP_TAB_MEMBER_INDEX   = 2;

    public static final int DEFAULT_COMPANY_PIC             = R.drawable.company_default_pic;

    // ***********************公开方法*************************

    /**
     * @brief
     *          切后地进程窗口到后台
     *
     * @param activity
     *          进程对应的Activity
     *
     * @return
     *        返回 true/false ,success/fail
     */
    public static boolean switchToBackground(Activity activity) {
        // Stays false only when activity is null, in which case a warning is logged and nothing is
        // moved.
        boolean bValue = false;

        if (activity == null) {
            EvLog.w(TAG, "activity should not be null");
        } else {
            // Passing false asks Android to move the task only when this activity is the root of
            // its task. The boolean this call returns is not used.
            activity.moveTaskToBack(false);
            bValue = true;
        }

        return bValue;
    }
}
