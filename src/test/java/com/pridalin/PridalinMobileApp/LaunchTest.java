/*
 * Checks which URL MainActivity loads at launch: the site by default, a notification link only
 * when its host is accepted, and nothing when offline. afterSplash runs the splash as the app
 * would and returns the intent it started. launch feeds that intent to a new MainActivity, so
 * extras pass through the splash before MainActivity sees them.
 */
package com.pridalin.PridalinMobileApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** The launcher opens MainActivity on the site, or on a notification's link. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Shared with the other test classes as the way to reach the WebView's shadow.
     */
    static ShadowWebView webOf(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    private Intent afterSplash(Intent splashIntent) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
        // Advancing the clock by the splash time lets the splash's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Configuration.SPLASH_TIME_OUT));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next;
    }

    private ShadowWebView launch(Intent splashIntent) {
        // setup drives the activity through create and resume, so the start URL is already loaded
        // when the shadow is returned.
        return webOf(Robolectric.buildActivity(MainActivity.class, afterSplash(splashIntent)).setup().get());
    }

    private Intent withLink(Class<?> activity, String url) {
        return new Intent(context, activity).putExtra("notification_web_url", url);
    }

    @Test
    public void launcherOpensMainActivityOnTheSiteWithTheHeaders() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());

        ShadowWebView web = launch(launcher);
        assertEquals(Configuration.MOBILE_SITE_URL, web.getLastLoadedUrl());
        assertEquals(Configuration.appRequestHeaders, web.getLastAdditionalHttpHeaders());
        assertNotNull(web.getJavascriptInterface("Android"));
    }

    @Test
    public void offlineNothingLoadsAndTheUserIsTold() {
        // A null active network makes the connectivity check report that the device is offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the toast appears, and no URL was loaded at all.
        assertNull(webOf(main).getLastLoadedUrl());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationLinkOnTheAcceptedHostIsShownOthersAreDropped() {
        String link = "https://tv.shop.example/product/42";
        assertEquals(link, launch(withLink(SplashScreenActivity.class, link)).getLastLoadedUrl());
        // A link on another host is dropped and the site loads instead.
        assertEquals(Configuration.MOBILE_SITE_URL, launch(withLink(SplashScreenActivity.class, "https://other.example/product/42")).getLastLoadedUrl());
        // This host begins with the accepted one but belongs to another domain, and the splash
        // must drop the extra before passing it on.
        String lookalike = "https://tv.shop.example.other.example/x";
        assertNull(afterSplash(withLink(SplashScreenActivity.class, lookalike)).getStringExtra("notification_web_url"));

        // MainActivity started directly with these links must also refuse them on its own, without
        // the splash's filtering.
        for (String url : new String[]{"https://other.example/x", lookalike}) {
            assertEquals(Configuration.MOBILE_SITE_URL,
                    webOf(Robolectric.buildActivity(MainActivity.class, withLink(MainActivity.class, url)).setup().get()).getLastLoadedUrl());
        }
    }
}
