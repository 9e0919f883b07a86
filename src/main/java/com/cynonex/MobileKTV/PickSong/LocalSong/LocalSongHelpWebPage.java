/*
 * Opens the local-song help web page with the top bar shown and the bottom bar hidden, picking one
 * of three addresses by network mode.
 */
package com.cynonex.MobileKTV.PickSong.LocalSong;

import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.WebPage.AppWebPageBase;
import com.cynonex.common.net.EvNetworkConst;

public class LocalSongHelpWebPage extends AppWebPageBase {

	private static String DEV_HELP_URL = "http://192.168.84.72/home.php/event/km/songLibHelp";
	private static String TEST_HELP_URL = "http://192.168.84.174/home.php/event/km/songLibHelp";
	private static String EXT_HELP_URL = "http://www.songhall.example/home.php/event/km/songLibHelp";
	
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase pageParam) {
		super.onCreate(pageParam);
		
		setTopViewVisible(true);
		setBottomViewVisible(false, false);
		
		// There are three cases. Internal plus test mode loads the test address, internal without
		// test keeps this default, and any non-internal mode loads the external address.
		String url = DEV_HELP_URL;
		if(EvNetworkConst.isDCInternalModel()){
			//内网
			if(EvNetworkConst.isDCInternalTestModel()){
				url = TEST_HELP_URL;
			}
		}
		else{
			url = EXT_HELP_URL;
		}
		loadWebPage(url);
	}

	@Override
	protected String getPageName() {
		return "帮助";
	}

}
