// Stand-in for Umeng's UmengOnlineConfigureListener (online config), outside code that no registry serves.
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {

	void onDataReceived(JSONObject data);
}
