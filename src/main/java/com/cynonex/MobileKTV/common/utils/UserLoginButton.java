/*
 * Wires a title-bar button to the login state. A click opens the user detail page when logged in,
 * or the login page otherwise, both on the calling page's tab. The button is then given to an
 * image loader that fetches the user's icon URL, with icon_customer as the default resource. The
 * loader passes the button back as exparam. The resource callback shows a text login button when
 * logged out or the default icon when logged in, and the bitmap callback shows the fetched avatar.
 */
package com.cynonex.MobileKTV.common.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.cynonex.CommonUI.page.UserDetailShowPage;
import com.cynonex.CommonUI.page.UserLoginPage;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.MobileKTV.common.R;
import com.cynonex.common.net.download.EvImageLoader;
import com.cynonex.common.utils.EvAppState;

public class UserLoginButton {
	public static void setButton(final AppPage page, Button userLoginButton){
        final EvPageControllerBase pageController = page.getOwnerController();
        userLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is read at click time, so the destination follows logins and logouts
                // made after setup.
                if (EvAppState.getInstance().isLogin()) {
                    pageController.requestCreate(UserDetailShowPage.class,
                      new AppPage.AppPageParam(page.getTabIndex()));
                } else {
                	pageController.requestCreate(UserLoginPage.class,
                      new UserLoginPage.UserLoginPageParam(page.getTabIndex()));
                }
            }
        });
        EvImageLoader.getInstance().DisplayImage(EvAppState.getInstance().getIconUrl(), new EvImageLoader.IImageLoaderEvent() {
			
			@Override
			public void onData(int resId, Object exparam) {
				Button rightBtn = (Button) exparam;
				if (!EvAppState.getInstance().isLogin()) {
					// Clearing compound drawables removes any avatar left from an earlier
					// logged-in display.
					rightBtn.setCompoundDrawables(null, null, null, null);
					rightBtn.setBackgroundDrawable(EvResourceManager
							.getDrawable(R.drawable.topview_btn));
					rightBtn.setText("会员登录");
				} else {
					rightBtn.setBackgroundDrawable(null);
					rightBtn.setGravity(Gravity.CENTER);
					// Right padding is 2dp; the icon is 40dp square, for example 60px at density
					// 1.5.
					rightBtn.setPadding(0, 0, (int) (2 * EvUIKit.getScreenDensity()), 0);
					Drawable drawable = EvResourceManager.getDrawable(resId);
					// setCompoundDrawables draws using the drawable's current bounds, so they must
					// be set first.
					drawable.setBounds(0, 0, (int) (40 * EvUIKit.getScreenDensity()),(int) (40 * EvUIKit.getScreenDensity()));
					rightBtn.setCompoundDrawables(drawable, null, null, null);
					rightBtn.setText("");
				}
			}
			
			@Override
			public void onData(Bitmap bitmap, Object exparam) {
				Button rightBtn = (Button) exparam;
				rightBtn.setBackgroundDrawable(null);
				rightBtn.setGravity(Gravity.CENTER);
				rightBtn.setPadding(0, 0, (int) (2 * EvUIKit.getScreenDensity()), 0);
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				drawable.setBounds(0, 0, (int) (40 * EvUIKit.getScreenDensity()),(int) (40 * EvUIKit.getScreenDensity()));
				rightBtn.setCompoundDrawables(drawable, null, null, null);
				rightBtn.setText("");
			}
		}, R.drawable.icon_customer, userLoginButton);
    
	}
}
