package com.cynonex.MobileKTV;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The manifest's application on a phone whose SD card is mounted when the app starts: Robolectric builds the
 * application before a test could mount the card, and without one the app puts its reply cache under "null/"
 * in the working directory. robolectric.properties names this class.
 */
public class MountedCardApplication extends MobileKTVApplication {
    @Override
    public void onCreate() {
        // This must come before super.onCreate(), because the application reads the card state
        // while it is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
