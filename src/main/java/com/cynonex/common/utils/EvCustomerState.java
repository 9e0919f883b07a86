/*
 * Holds the signed-in customer's session in memory and stores profile and credential fields in one
 * private SharedPreferences file. The login flag, name, icon URL, gender and login time live only
 * in the object. The static getters and setters read and write the file through any Context they
 * are given. Instance methods that touch preferences use mContext, so setContext should come
 * first; only getIconName falls back to the application context. setLogin(false) wipes the file
 * except the user name and then notifies login listeners, while setIconUrl derives a local icon
 * file name and removes the previously cached icon.
 */
package com.cynonex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynonex.EvFramework.util.EvAppContext;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.IOnEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EvCustomerState {
    private static final String TAG = EvCustomerState.class.getSimpleName();
    /**
     * Name of the preferences file behind every key below; every read and write opens it with
     * MODE_PRIVATE.
     */
    private static final String USERINFO = "EvUserInfo";

    public static final int MAX_NUM_4_NICKNAME = 20;
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_ICONNAME = "iconname";
    private static final String KEY_CUSTOMERID = "customerid";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWD_DIGEST = "password_digest";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_GRANT_TYPE_LIST = "granttypelst";
    private static final String KEY_AUTO_LOGIN_AFTER_REG = "auto_login_after_reg";
    /**
     * setCustomID also saves the id to preferences, but getCustomID returns only this field, so it
     * stays null on a new instance even when a saved id exists.
     */
    private String mCustomID = null;
    private String mCustomName = null;
    private boolean mIsLogin = false;
    private String mIconUrl = null;
    /**
     * Stays -1 until setLoginTime is called; nothing in this class derives it.
     */
    private long mLoginTime = -1;

    private boolean mNeedQQConnect = false;
    private int mGender = 2;
    /**
     * Used for preference access by instance methods; getIconName fills it from the application
     * context when it is still null.
     */
    private Context mContext = null;

    /**
     * Created lazily; duplicates are allowed, so a listener added twice is notified twice.
     */
    private List<OnLoginStateChangeListener> LoginStateListenerList = null;
    private IOnEventListener mOnIconChangedListener = null;

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * mContext is passed straight to setSavedCustomerId, which calls getSharedPreferences on it,
     * so setContext or getIconName must have run first.
     */
    public void setCustomID(String customID) {
        mCustomID = customID;
        setSavedCustomerId(mContext, customID);
    }

    public String getCustomID() {
        return mCustomID;
    }

    public void setCustomName(String customName) {
        this.mCustomName = customName;
    }

    public String getCustomName() {
        return mCustomName;
    }

    public void setNeedQQConnect(boolean value) {
        mNeedQQConnect = value;
    }

    public boolean getNeedQQConnect() {
        return mNeedQQConnect;
    }

    public void setGender(int gender) {
        mGender = gender;
    }

    public int getGender() {
        return mGender;
    }

    public void setIconChangeListener(IOnEventListener listener) {
        mOnIconChangedListener = listener;
    }

    /**
     * The icon path is the storage directory plus the stored icon name, e.g. name "12345" gives
     * getFileStorageDir() + "/12345"; with no stored name it is null.
     */
    public String getIconImgLocalPath() {
        String iconPath = null;
        String iconName = getIconName();
        if (iconName != null) {
            iconPath = EvFilePath.getFileStorageDir() + "/" + iconName;
        }
        return iconPath;
    }

    /**
     * True when no icon name is stored, or when the file is missing or empty, because
     * isFileExistAndNotNull treats zero-length files as absent.
     */
    public boolean isNeedToLoadIconImage() {
        String iconPath = getIconImgLocalPath();
        return (iconPath == null || (iconPath != null && !EvFile
                .isFileExistAndNotNull(iconPath)));
    }

    public String getIconName() {
        // The fallback context is kept in mContext, so later instance calls such as setIconName
        // work too.
        if (mContext == null) {
            mContext = EvAppContext.getAppContext();
        }
        SharedPreferences userInfo = mContext.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        return userInfo.getString(KEY_ICONNAME, null);
    }

    /**
     * Has no context fallback of its own; setIconUrl reaches it only after getIconName has filled
     * mContext.
     */
    public void setIconName(String iconName) {
        SharedPreferences userInfo = mContext.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString(KEY_ICONNAME, iconName);
        editor.commit();
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * The local file name is the decimal String hash code of the URL, so equal URLs give equal
     * names, and a negative hash gives a name with a leading minus sign.
     */
    public void setIconUrl(String iconUrl) {
        String newIconName = null;
        String oldIconName = getIconName();
        if (!EvStringUtil.isEmpty(iconUrl)) {
            newIconName = String.valueOf(iconUrl.hashCode());
            EvLog.i(TAG,
                    "url hashcode=" + String.valueOf(iconUrl.hashCode())
                            + ",oldIconName=" + oldIconName);
        }
        // Assigned before the comparison, so the new URL is recorded even when the same-image
        // branch returns early.
        mIconUrl = iconUrl;
        if (newIconName != null) {
            String oldIconNameTemp = null;

            if (!EvStringUtil.isEmpty(oldIconName)) {
                // A stored name may carry an extension, so the part before its first dot is
                // compared as well, e.g. stored "12345.jpg" matches new name "12345".
                int nIndex = oldIconName.indexOf(".");
                if (nIndex >= 0) {
                    oldIconNameTemp = oldIconName.substring(0, nIndex);
                }

                if (oldIconName.equals(newIconName)
                        || (!EvStringUtil.isEmpty(oldIconNameTemp) && oldIconNameTemp
                        .equals(newIconName))) {
                    EvLog.i(TAG, "seticonUrl, the same img:" + oldIconName);
                    // Same image: the stored name, the cached file and the listener are all left
                    // untouched.
                    return;
                } else {
                    EvLog.i(TAG, oldIconName + "," + oldIconNameTemp);
                }
            }

            // Reached for a different image or when no name was stored; a null or empty URL never
            // gets here, so it deletes nothing.
            setIconName(newIconName);

            if (oldIconName != null) {
                // The old file is located by its full stored name, extension included, so the
                // superseded image is removed from storage.
                File oldIconFile = new File(EvFilePath.getFileStorageDir()
                        + "/" + oldIconName);
                if (oldIconFile.exists()) {
                    oldIconFile.delete();
                }
            }

            // The listener gets the new URL, not the file name, and only after the stored name has
            // been replaced.
            if (mOnIconChangedListener != null) {
                mOnIconChangedListener.onEvent(mIconUrl);
            }
        }
    }

    /**
     * Appends rather than replaces; a null listener is ignored, though the list is still created.
     */
    public void setLoginStateListener(OnLoginStateChangeListener listener) {
        if (LoginStateListenerList == null) {
            LoginStateListenerList = new ArrayList<OnLoginStateChangeListener>();
        }
        if (listener != null) {
            LoginStateListenerList.add(listener);
        }
    }

    /**
     * Removes one occurrence only; unknown listeners are ignored.
     */
    public void removeLoginStateListener(OnLoginStateChangeListener listener) {
        if (LoginStateListenerList != null
                && LoginStateListenerList.contains(listener)) {
            LoginStateListenerList.remove(listener);
        }
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    public void setLogin(boolean isLogin) {
        this.mIsLogin = isLogin;

        // Preferences are cleared before listeners run, so a listener handling logout already sees
        // the wiped profile with only the user name kept.
        if (mIsLogin == false) {
            clearUserInfo(mContext);
        }

        // With no list yet, an empty one is created and nobody is notified; otherwise listeners
        // are called in registration order on the caller's thread.
        if (LoginStateListenerList == null) {
            LoginStateListenerList = new ArrayList<OnLoginStateChangeListener>();
        } else {
            for (int i = 0; i < LoginStateListenerList.size(); i++) {
                OnLoginStateChangeListener tempListener = LoginStateListenerList
                        .get(i);
                if (tempListener != null) {
                    tempListener.OnLoginStateChange(isLogin);
                }
            }
        }
    }

    public long getLoginTime() {
        return mLoginTime;
    }

    public void setLoginTime(long loginTime) {
        this.mLoginTime = loginTime;
    }

    /**
     * The user name is read before clear() and written back afterwards, so it is the only key that
     * survives; the customer id, icon name, password digest, phone number, nickname, grant types
     * and auto-login flag are removed.
     */
    private static void clearUserInfo(Context context) {
        final String oldUserName = getUserName(context);

        SharedPreferences userInfo = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.clear();
        editor.commit();
        EvLog.i(TAG, "set phone num:logout clear phonenum");

        setUserName(context, oldUserName);
    }

    public static void setNickName(Context context, String nickName) {
        SharedPreferences userInfo = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString(KEY_NICKNAME, nickName);
        editor.commit();
    }

    public static String getNickName(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        return userInfo.getString(KEY_NICKNAME, null);
    }

    public static void setSavedCustomerId(Context context,
                                          String savedCustomerId) {
        SharedPreferences userInfo = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString(KEY_CUSTOMERID, savedCustomerId);
        editor.commit();
    }

    /**
     * Null when no id was saved, and again after logout has cleared the file.
     */
    public static String getSavedCustomerId(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        return userInfo.getString(KEY_CUSTOMERID, null);
    }

    public static String getUserName(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        return userInfo.getString(KEY_USERNAME, null);
    }

    public static void setUserName(Context context, String name) {
        SharedPreferences userInfo = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString(KEY_USERNAME, name);
        editor.commit();
    }

    public static String getPasswdDigest(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_PASSWD_DIGEST, null);
    }

    public static void setPasswdDigest(Context context, String passwdDigest) {
        SharedPreferences userInfo = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString(KEY_PASSWD_DIGEST, passwdDigest);
        editor.commit();
    }

    public static String getPhoneNumber(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_PHONE_NUMBER, null);
    }

    public static void setPhoneNumber(Context context, String phoneNumber) {
        SharedPreferences userInfo = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString(KEY_PHONE_NUMBER, phoneNumber);
        editor.commit();
    }

    public static void setAutoLoginAfterReg(Context context, boolean isAutoLogin) {
        SharedPreferences userInfo = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putBoolean(KEY_AUTO_LOGIN_AFTER_REG, isAutoLogin);
        editor.commit();
    }

    /**
     * Defaults to false when the flag was never written or was removed by logout.
     */
    public static boolean getAudoLoginAfterReg(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_AUTO_LOGIN_AFTER_REG, false);
    }

    public static void setGrantTypeList(Context context, String grantTypeList) {
        SharedPreferences userInfo = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString(KEY_GRANT_TYPE_LIST, grantTypeList);
        editor.commit();
    }

    /**
     * Returns the caller's defaultValue when the key is missing, which includes after logout.
     */
    public static String getGrantTypeList(Context context, String defaultValue) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_GRANT_TYPE_LIST, defaultValue);
    }

    /**
     * Called by setLogin with the new flag, after any logout clearing is done.
     */
    public interface OnLoginStateChangeListener {
        public void OnLoginStateChange(boolean isLogin);
    }
}
