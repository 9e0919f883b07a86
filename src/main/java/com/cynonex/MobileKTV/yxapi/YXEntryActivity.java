/*
 * Entry activity built on ShareSDK's YixinHandlerActivity; messages received through
 * onReceiveMessageFromYX are ignored.
 */
package com.cynonex.MobileKTV.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

public class YXEntryActivity extends YixinHandlerActivity{

	@Override
	public void onReceiveMessageFromYX(YXMessage msg) {
	}

}
