// Stand-in for Umeng's feedback UMFeedbackService, outside code that no registry serves: there is no feedback service to open.
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Context context) {
	}
}
