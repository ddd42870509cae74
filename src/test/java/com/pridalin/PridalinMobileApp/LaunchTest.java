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

/** Jobs 1 and 2: the launcher opens MainActivity on the site, or on a notification's link. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static ShadowWebView webOf(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    private ShadowWebView launch(Intent splashIntent) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Configuration.SPLASH_TIME_OUT));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return webOf(Robolectric.buildActivity(MainActivity.class, next).setup().get());
    }

    private ShadowWebView launchWithLink(String url) {
        return launch(new Intent(context, SplashScreenActivity.class).putExtra("notification_web_url", url));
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
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(webOf(main).getLastLoadedUrl());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationLinkWithTheAcceptedPrefixIsShownOthersAreDropped() {
        String link = "https://tv.shop.example/product/42";
        assertEquals(link, launchWithLink(link).getLastLoadedUrl());
        assertEquals(Configuration.MOBILE_SITE_URL, launchWithLink("https://other.example/product/42").getLastLoadedUrl());

        Intent direct = new Intent(context, MainActivity.class).putExtra("notification_web_url", "https://other.example/x");
        assertEquals(Configuration.MOBILE_SITE_URL,
                webOf(Robolectric.buildActivity(MainActivity.class, direct).setup().get()).getLastLoadedUrl());
    }
}
