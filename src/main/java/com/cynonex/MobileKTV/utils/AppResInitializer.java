/*
 * Startup step that gives the application context to the framework and both database managers,
 * then points the shared top-bar image slots in CommonRes at this app's drawables.
 */
package com.cynonex.MobileKTV.utils;

import android.content.Context;

import com.cynonex.CommonUI.CommonRes;
import com.cynonex.EvFramework.util.EvAppContext;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.DB.DBManager;
import com.cynonex.common.DB.OfflineDBManager;

public class AppResInitializer {

	
	
	public static void initRes(Context context)
	{
		// Uses the application context so nothing set up below is tied to one Activity's lifetime.
		Context appContext = context.getApplicationContext();
		
		EvAppContext.setAppContext(appContext);
		DBManager.initDBManager(appContext);
		OfflineDBManager.initOfflineDBManager(appContext);
		
		//app's resources and constant
		CommonRes.CommonRes_topview_bg = R.drawable.title_bg;
		CommonRes.CommonRes_topview_btn = R.drawable.title_btn_bg;
		CommonRes.CommonRes_topview_btn_back= R.drawable.topview_btn_back;
	}
	
}
