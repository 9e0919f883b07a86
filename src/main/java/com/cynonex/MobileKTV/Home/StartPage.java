/*
 * Shows the splash screen by inflating the main layout, hiding its progress bar and putting the
 * start-up image into its background image view. The top and bottom bars are hidden. On destroy,
 * the image is cleared before the base class runs its own teardown.
 */
package com.cynonex.MobileKTV.Home;

import android.view.View;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.R;

/***************************************************************************************************
 * 启动页面 显示启动画面
 **************************************************************************************************/
public class StartPage extends AppPage {

    private EvImageView imageView = null;

    /***********************************************************************************************
     * 内部方法
     **********************************************************************************************/

    @Override
    protected String getTitleText() {
        return "启动页面";
    }

    /***********************************************************************************************
     * 生命周期回调
     **********************************************************************************************/

    @Override
    protected void onCreate(final EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        setContentView(R.layout.main);
        // The shared main layout includes a progress bar, and this page hides it so that only the
        // image shows.
        findViewById(R.id.main_progressbar).setVisibility(View.GONE);
        // The cast assumes that bg_image_view in this layout is an EvImageView.
        imageView = (EvImageView)findViewById(R.id.bg_image_view);
        imageView.setImageResource(R.drawable.start_up_bg);

        setBottomViewVisible(false);
        setTopViewVisible(false);
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {

        // The null check covers the case where onDestroy runs without onCreate having assigned the
        // view.
        if (imageView != null) {
            // Resource 0 clears the image, so the view stops holding the splash drawable once the
            // page is destroyed.
            imageView.setImageResource(0);
        }
        super.onDestroy();
    }

}
