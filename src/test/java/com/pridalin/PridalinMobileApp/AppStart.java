/*
 * Drives a whole app start under Robolectric and prints what the user would see. The launcher
 * intent from the manifest is built into its activity, the clock moves past the splash time, and
 * the intent the splash started is built in turn. The WebView's last URL and the title of any
 * showing dialog are printed rather than asserted.
 */
package com.pridalin.PridalinMobileApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Starts the app with Robolectric as its host: the launcher activity from the manifest, the splash
 * timer, the background tasks (run in place, see HostDevice), then the activity that the splash
 * opened.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = start(launch);
        // Advancing the main looper's clock lets the splash's delayed work run; until then
        // getNextStartedActivity has nothing to return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Configuration.SPLASH_TIME_OUT));
        Activity main = start(shadowOf(splash).getNextStartedActivity());
        // Runs work that MainActivity posted during setup, such as a dialog from the update check,
        // before anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = main.findViewById(R.id.webView);
        System.out.println(main.getClass().getSimpleName() + " shows " + shadowOf(webView).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        }
    }

    static Activity start(Intent intent) throws Exception {
        // The intent must name a component. Its class is loaded by that name and must be an
        // Activity, or asSubclass throws.
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Started " + activityClass.getSimpleName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }
}
