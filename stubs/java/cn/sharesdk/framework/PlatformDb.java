// Stand-in for ShareSDK's PlatformDb (the account a platform holds after a sign-in), outside code that no registry serves.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

	private final HashMap<String, String> mValues = new HashMap<String, String>();
	private long mExpiresTime = 0;

	/** Valid while it holds a token that has not expired. */
	public boolean isValid() {
		String token = getToken();
		return token != null && token.length() > 0 && mExpiresTime > System.currentTimeMillis();
	}

	public String getToken() {
		return mValues.get("token");
	}

	public String getUserId() {
		return mValues.get("userID");
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public String get(String key) {
		return mValues.get(key);
	}

	void put(String key, String value) {
		mValues.put(key, value);
	}

	void setExpiresTime(long time) {
		mExpiresTime = time;
	}

	void clear() {
		mValues.clear();
		mExpiresTime = 0;
	}
}
