// Stand-in for ShareSDK's Platform (a share/sign-in channel) with its ShareParams, outside code that no registry serves.
// Nothing leaves the phone: a share, follow or custom call reports back to the listener at once; a sign-in
// (showUser) is refused unless a test has given this platform's sign-in answer with setSignInAnswer; a friend
// list (listFriend) is refused unless a test has given the platform's friends with setFriendListAnswer.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_FOLLOWING_USER = 6;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	private static final long SIGN_IN_LIFE_MS = 24 * 3600 * 1000L;
	private static final HashMap<String, String[]> sSignInAnswers = new HashMap<String, String[]>();
	private static final HashMap<String, String[][]> sFriendLists = new HashMap<String, String[][]>();

	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener = null;

	protected Platform(Context context) {
	}

	public abstract String getName();

	/** Stand-in only: the answer the sign-in service gives this platform's next sign-in; a null userId refuses it. */
	public static synchronized void setSignInAnswer(String platformName, String userId, String userName) {
		if (userId == null) {
			sSignInAnswers.remove(platformName);
		} else {
			sSignInAnswers.put(platformName, new String[] { userId, userName });
		}
	}

	/** Stand-in only: this platform's friends, each {id, name}, that listFriend answers; null refuses it. */
	public static synchronized void setFriendListAnswer(String platformName, String[][] friends) {
		if (friends == null) {
			sFriendLists.remove(platformName);
		} else {
			sFriendLists.put(platformName, friends);
		}
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public boolean isValid() {
		return mDb.isValid();
	}

	public void removeAccount() {
		mDb.clear();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** Signs in (when needed) and answers the user's info with the keys each platform's reply carries. */
	public void showUser(String account) {
		String[] answer;
		synchronized (Platform.class) {
			answer = sSignInAnswers.get(getName());
		}
		if (answer == null) {
			if (mListener != null) mListener.onCancel(this, ACTION_USER_INFOR);
			return;
		}
		mDb.put("userID", answer[0]);
		mDb.put("openid", answer[0]);
		mDb.put("token", "token-" + answer[0]);
		mDb.setExpiresTime(System.currentTimeMillis() + SIGN_IN_LIFE_MS);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("idstr", answer[0]);
		res.put("openid", answer[0]);
		res.put("name", answer[1]);
		res.put("nickname", answer[1]);
		if (mListener != null) mListener.onComplete(this, ACTION_USER_INFOR, res);
	}

	public void followFriend(String account) {
		if (mListener != null) mListener.onComplete(this, ACTION_FOLLOWING_USER, new HashMap<String, Object>());
	}

	/** Answers page {@code page} (from 0) of {@code count} friends: "users" (id, screen_name, profile_image_url) and "total_number". */
	public void listFriend(int count, int page, String account) {
		String[][] friends;
		synchronized (Platform.class) {
			friends = sFriendLists.get(getName());
		}
		if (friends == null) {
			if (mListener != null) mListener.onError(this, ACTION_GETTING_FRIEND_LIST, new Throwable("no friend list"));
			return;
		}
		ArrayList<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
		for (int i = count * page; i >= 0 && i < friends.length && i < count * (page + 1); i++) {
			HashMap<String, Object> user = new HashMap<String, Object>();
			user.put("id", friends[i][0]);
			user.put("screen_name", friends[i][1]);
			user.put("profile_image_url", "");
			users.add(user);
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("users", users);
		res.put("total_number", Integer.valueOf(friends.length));
		if (mListener != null) mListener.onComplete(this, ACTION_GETTING_FRIEND_LIST, res);
	}

	public void customerProtocol(String url, String method, short action, HashMap<String, Object> values,
			HashMap<String, String> filePathes) {
		if (mListener != null) mListener.onComplete(this, action, new HashMap<String, Object>());
	}

	/**
	 * The params are never read here, whereas ShareSDK sends them to the platform.
	 */
	public void share(ShareParams params) {
		if (mListener != null) mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	public static class ShareParams {
		private final HashMap<String, Object> mParams = new HashMap<String, Object>();

		public void setText(String text) {
			mParams.put("text", text);
		}

		public void setTitle(String title) {
			mParams.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			mParams.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			mParams.put("url", url);
		}

		public void setImagePath(String imagePath) {
			mParams.put("imagePath", imagePath);
		}

		public void setImageUrl(String imageUrl) {
			mParams.put("imageUrl", imageUrl);
		}

		public void setShareType(int shareType) {
			mParams.put("shareType", Integer.valueOf(shareType));
		}
	}
}
