package com.cynonex.MobileKTV;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.view.widget.EvHorizontalPager;
import com.cynonex.MobileKTV.Home.AppHomePage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.activity.SplashActivity;
import com.cynonex.MobileKTV.utils.NoticeMsgboxManager;
import com.cynonex.MobileKTV.view.KTVAppHomeMenuView;
import com.cynonex.common.net.DataCache;
import com.cynonex.common.utils.EvFilePath;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/**
 * Starts the app as a phone does, against the replacement servers on this machine: the manifest's
 * application (MobileKTVApplication) runs, SplashActivity shows (the first-run pages are tapped
 * through; the SD card is mounted, with free space), checks the network and starts HomeActivity, which puts AppHomePage on the PickSong tab.
 */
public final class AppStarter {
    private AppStarter() {
    }

    /** Starts the replacement servers and the app; returns HomeActivity once it holds AppHomePage. */
    public static HomeActivity start() {
        StandIns.start();
        return launch();
    }

    /** Starts the app without touching the replacement servers (they may or may not run). */
    public static HomeActivity launch() {
        // An app started before in this JVM is gone, as HomeActivity.onDestroy ends its process: a new process
        // holds no notices or home menu of an earlier activity.
        NoticeMsgboxManager.getInstance().onAppClosed();
        KTVAppHomeMenuView.finish();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // The application set up its reply cache before the card was mounted here: give the cache its place on
        // the card, as on a phone.
        new File(EvFilePath.getBufferFileDir()).mkdirs();
        DataCache.init(RuntimeEnvironment.getApplication(), EvFilePath.getBufferFileDir() + "data_cache.db");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View content = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildAt(0) instanceof EvHorizontalPager) {
            EvHorizontalPager intro = (EvHorizontalPager) ((ViewGroup) content).getChildAt(0);
            intro.getPage(intro.getPageCount() - 1).performClick();
        }
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // with a launch ad up, AppHomePage comes to the front when the ad goes (3 s, or skip)
        waitUntil(() -> activity.findPage(AppHomePage.class) >= 0);
        idle(1000);
        return activity;
    }

    /** The shown view whose text is the given one, searching the app's windows from the top one down; null if none. */
    public static View findText(String text) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = findText(windows.get(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (at most 10 s); fails otherwise. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the app");
            }
            idle(50);
        }
    }

    /** Lets the app's handlers, timers and animations run for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(Math.min(millis, 50));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
