// Stand-in for ShareSDK's WechatHandlerActivity (the activity WeChat calls back into), outside code that no registry serves.
// No WeChat client answers here, so it has nothing to hand on and closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
