/*
 * Keeps hint flags in a private SharedPreferences file, reached through a static instance that
 * initHintViewFlagManager creates once and finiHintViewFlagManager drops. Each hint has its own
 * key, and a getter and setter pair share that key. Flags default to true, so a hint shows until
 * its flag is set false.
 */
package com.cynonex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which first-use hints the user has dismissed. Each hint shows until its flag is set
 * false; a new app version shows them all again.
 */
public class EvHintViewFlagManager {
    private static final String SHARE_NAME = "hintviewflag_share";
    private static final String KEY_VERSION = "version";

    private static EvHintViewFlagManager mInstance = null;
    private SharedPreferences mShare = null;

    private EvHintViewFlagManager(Context context, String appVersion) {
        mShare = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        // String.valueOf turns a null version into the string "null", so a null version is still
        // stored and compared.
        String version = String.valueOf(appVersion);
        // On first run nothing is stored and the lookup gives null, so this branch also runs then.
        if (!version.equals(mShare.getString(KEY_VERSION, null))) {
            // Clearing the file and writing the version in one commit makes every flag default
            // back to true after a version change.
            mShare.edit().clear().putString(KEY_VERSION, version).commit();
        }
    }

    public static void initHintViewFlagManager(Context context, String appVersion) {
        // Later calls are ignored until fini, even with another context or version.
        if (mInstance == null) {
            mInstance = new EvHintViewFlagManager(context, appVersion);
        }
    }

    public static void finiHintViewFlagManager() {
        mInstance = null;
    }

    public static EvHintViewFlagManager getInstance() {
        // Null before init or after fini, so callers that skip init get a NullPointerException on
        // the first flag call.
        return mInstance;
    }

    private boolean getFlag(String key) {
        return mShare.getBoolean(key, true);
    }

    private void setFlag(String key, boolean show) {
        mShare.edit().putBoolean(key, show).commit();
    }

    public boolean getYichangShowHintViewFlag() { return getFlag("yichang"); }
    public void setYichangShowHintViewFlag(boolean show) { setFlag("yichang", show); }

    public boolean getHudongMoreShowHintViewFlag() { return getFlag("hudongmore"); }
    public void setHudongMoreShowHintViewFlag(boolean show) { setFlag("hudongmore", show); }

    public boolean getTabDiangeShowHintViewFlag() { return getFlag("tabdiange"); }
    public void setTabDiangeShowHintViewFlag(boolean show) { setFlag("tabdiange", show); }

    public boolean getRecordPlayShowHintViewFlag() { return getFlag("recordplay"); }
    public void setRecordPlayShowHintViewFlag(boolean show) { setFlag("recordplay", show); }

    public boolean getSungSaveRecordShowHintViewFlag() { return getFlag("sungsaverecord"); }
    public void setSungSaveRecordShowHintViewFlag(boolean show) { setFlag("sungsaverecord", show); }

    public boolean getSelectedMineShowHintViewFlag() { return getFlag("selectedmine"); }
    public void setSelectedMineShowHintViewFlag(boolean show) { setFlag("selectedmine", show); }

    public boolean getLocalMp3EntryShowHintViewFlag() { return getFlag("localmp3entry"); }
    public void setLocalMp3EntryShowHintViewFlag(boolean show) { setFlag("localmp3entry", show); }

    public boolean getPickSongAsNotGradedShowHintViewFlag() { return getFlag("picksongasnotgraded"); }
    public void setPickSongAsNotGradedShowHintViewFlag(boolean show) { setFlag("picksongasnotgraded", show); }
}
