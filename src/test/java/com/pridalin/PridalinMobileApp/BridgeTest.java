/*
 * Each test builds a fresh MainActivity, takes the JsInterface registered as "Android" from its
 * shadow WebView, and calls it as page script would. Results are read back through Robolectric:
 * the last evaluated JavaScript, the last loaded URL and headers, toasts, cookies and the queue of
 * started intents. Main-looper work is drained with idle() before each check, since answers to the
 * page are posted to the UI thread.
 */
package com.pridalin.PridalinMobileApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

/** The page's calls on the bridge that MainActivity registered as "Android". */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private ShadowWebView web;
    private JsInterface bridge;

    @Before
    public void startMainActivity() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = LaunchTest.webOf(main);
        // The cast holds because onCreate registers a JsInterface under this name.
        bridge = (JsInterface) web.getJavascriptInterface("Android");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Takes intents from the queue of started activities in order, and returns null once none
        // is left.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void simNumberReachesThePageOnlyWithThePermission() {
        // The number is set first. The permission is not granted yet, so the first call only
        // requests it.
        shadowOf(context.getSystemService(TelephonyManager.class)).setLine1Number("+15550100");
        bridge.requestMobileSimNumber();
        idle();
        assertEquals(Configuration.REQUEST_NUMBER, shadowOf(main).getLastRequestedPermission().requestCode);
        // A denial does not trigger a retry, so no JavaScript has been evaluated.
        main.onRequestPermissionsResult(Configuration.REQUEST_NUMBER,
                new String[]{Manifest.permission.READ_PHONE_NUMBERS}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNull(web.getLastEvaluatedJavascript());

        // The grant must also exist in the shadow app, because the retried call checks the
        // permission again before reading the number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        main.onRequestPermissionsResult(Configuration.REQUEST_NUMBER,
                new String[]{Manifest.permission.READ_PHONE_NUMBERS}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("setMobileSimNumber(\"+15550100\")", web.getLastEvaluatedJavascript());
    }

    @Test
    public void voiceSearchHandsTheFirstResultToThePage() {
        bridge.activateVoiceSearch();
        idle();
        // Started for a result, so receiveResult below goes back to onActivityResult with the same
        // request code.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
        assertEquals(Configuration.REQUEST_CNS, started.requestCode);

        // A cancel with no data must leave the page untouched.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(web.getLastEvaluatedJavascript());

        Intent results = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("red shoes", "bed shoes")));
        // There are two results, but only the first is passed on.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, results);
        idle();
        assertEquals("setVoiceSearchText(\"red shoes\")", web.getLastEvaluatedJavascript());
    }

    @Test
    public void reloadsAndCookies() {
        // A different URL is loaded first, so the later assertion proves that loadFromBaseUrl made
        // a fresh load of the site with the headers.
        main.loadURL("https://tv.shop.example/product/42");
        bridge.loadFromBaseUrl();
        idle();
        assertEquals("Please Wait", ShadowToast.getTextOfLatestToast());
        assertEquals(Configuration.MOBILE_SITE_URL, web.getLastLoadedUrl());
        assertEquals(Configuration.appRequestHeaders, web.getLastAdditionalHttpHeaders());

        CookieManager cookies = CookieManager.getInstance();
        String site = Configuration.MOBILE_SITE_DOMAIN;
        // The first cookie has no Expires, so it lasts only for the session; the second has one
        // and persists.
        cookies.setCookie(site, "session=1");
        cookies.setCookie(site, "kept=1; Expires=Fri, 01 Jan 2100 00:00:00 GMT");
        main.loadURL("https://tv.shop.example/product/42");
        bridge.clearSessionCache();
        idle();
        // clearSessionCache removed the session cookie, kept the persistent one and reloaded the
        // site.
        assertEquals("kept=1", cookies.getCookie(site));
        assertEquals(Configuration.MOBILE_SITE_URL, web.getLastLoadedUrl());

        // Both cookies are set again in each round, and deleteAllCookies must clear them whichever
        // flag it gets.
        for (boolean sessionFirst : new boolean[]{true, false}) {
            cookies.setCookie(site, "session=1");
            cookies.setCookie(site, "kept=1; Expires=Fri, 01 Jan 2100 00:00:00 GMT");
            bridge.deleteAllCookies(sessionFirst);
            assertFalse(cookies.hasCookies());
        }

        bridge.showToastMessage("Saved to your list");
        assertEquals("Saved to your list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceDetailAnswersJson() throws Exception {
        // The id is the value HostDevice stores, and the IMEI field is present but empty.
        JSONObject detail = new JSONObject(bridge.getDeviceDetail());
        assertEquals(Configuration.APP_OS_TYPE, detail.getString("APP_OS_TYPE"));
        assertEquals(Configuration.APP_PROJECT_TYPE, detail.getString("APP_PROJECT_TYPE"));
        assertEquals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                detail.getString("DEVICE_ANDROID_ID"));
        assertEquals("", detail.getString("DEVICE_IMEI_NUMBER"));
    }

    private void install(String packageName) {
        // Registers a package with one activity that accepts https VIEW intents, so intents aimed
        // at that package resolve and are recorded as started.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /**
     * Checks that the next started intent is a VIEW of exactly this URL, addressed to this
     * package.
     */
    private void assertOpens(String packageName, String url) {
        idle();
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(packageName, opened.getPackage());
        assertEquals(url, opened.getDataString());
    }

    @Test
    public void sharesAndOpensOtherApps() throws Exception {
        bridge.shareAppVia("New deal", "See https://tv.shop.example/product/42");
        idle();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // shareAppVia wraps the SEND intent in a chooser, and the inner intent carries the subject
        // and text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("New deal", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("See https://tv.shop.example/product/42", send.getStringExtra(Intent.EXTRA_TEXT));

        install("com.whatsapp");
        // The text is form-encoded into the URL: spaces become "+" and "&" becomes "%26", so "Half
        // price & more" gives "Half+price+%26+more".
        bridge.shareApp("New deal", "Half price & more");
        assertOpens("com.whatsapp", "https://api.whatsapp.com/send?text=Half+price+%26+more");
        bridge.sendWhatsappMessage("15550100", "Order 7");
        assertOpens("com.whatsapp", "https://api.whatsapp.com/send?phone=15550100&text=Order+7");
        bridge.openWhatsAppURL("https://wa.me/15550100");
        assertOpens("com.whatsapp", "https://wa.me/15550100");

        // That package was never installed, so the bridge opens its store page instead and shows a
        // toast.
        bridge.openTelegramURL("https://t.me/shop");
        idle();
        assertEquals("market://details?id=org.telegram.messenger", nextStarted().getDataString());
        assertEquals("Telegram not Installed", ShadowToast.getTextOfLatestToast());

        bridge.rateApp();
        idle();
        assertEquals(Configuration.APP_PLAY_STORE_URL, nextStarted().getDataString());
    }

    @Test
    public void withoutTheAppOrAnAppStoreTheUserIsOnlyTold() {
        // With activity checking on, starting an intent that nothing resolves throws. No package
        // is installed here, so each call must survive that, leaving only the toast and no
        // recorded start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge.shareApp("New deal", "Half price");
        idle();
        bridge.sendWhatsappMessage("15550100", "Order 7");
        idle();
        bridge.openWhatsAppURL("https://wa.me/15550100");
        idle();
        bridge.openTelegramURL("https://t.me/shop");
        idle();
        assertEquals("Telegram not Installed", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
