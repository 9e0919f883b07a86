// Stand-in for ShareSDK's YixinHandlerActivity (the activity Yixin calls back into), outside code that no registry serves.
// No Yixin client answers here, so no message arrives and it closes.
package cn.sharesdk.yixin.utils;

import android.app.Activity;
import android.os.Bundle;

public abstract class YixinHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	public abstract void onReceiveMessageFromYX(YXMessage msg);
}
