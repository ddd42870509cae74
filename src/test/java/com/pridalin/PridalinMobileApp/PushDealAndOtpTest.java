/*
 * Feeds three inputs into the app: a push message to the messaging service, an install-referrer
 * broadcast and an SMS-retrieved broadcast. It checks what each leaves behind: posted
 * notifications and the intent they open, the stored deal referrer and the URL a running
 * MainActivity loads, and the OTP handed to the page. Broadcasts go through the application
 * context and are delivered by idling the main looper.
 */
package com.pridalin.PridalinMobileApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** A push message, the install-referrer broadcast and the OTP SMS broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PushDealAndOtpTest {
    private static final String PRODUCT_URL = "https://tv.shop.example/product/42";
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * These are the message fields the service reads. The id "7" is why notifications are looked
     * up with getNotification(7).
     */
    private static Map<String, String> productMessage(String title, String text) {
        Map<String, String> data = new HashMap<>();
        data.put("notification_message_title", title);
        data.put("notification_message_text", text);
        data.put("notification_web_url", PRODUCT_URL);
        data.put("notification_id", "7");
        return data;
    }

    private ShadowNotificationManager push(String from, Map<String, String> data) {
        // Builds the service through its creation lifecycle, then delivers one message from the
        // given sender.
        Robolectric.setupService(ProductNotificationFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(from, data));
        return shadowOf(manager);
    }

    @Test
    public void pushMessagePostsOneNotificationOpeningTheProduct() throws Exception {
        Map<String, String> wrapped = new HashMap<>();
        // The same fields are packed as one JSON string under NOTIFICATION_MESSAGE, and both forms
        // must produce the same notification.
        wrapped.put("NOTIFICATION_MESSAGE", new JSONObject(productMessage("Deal", "Half price")).toString());
        for (Map<String, String> data : new Map[]{productMessage("Deal", "Half price"), wrapped}) {
            ShadowNotificationManager notifications = push(Configuration.GOOGLE_PROJECT_ID, data);
            assertEquals(1, notifications.size());
            Notification notification = notifications.getNotification(7);
            // The channel id and name come from resources, and the channel must exist with that
            // name.
            assertEquals(context.getString(R.string.default_notification_channel_id), notification.getChannelId());
            assertEquals(context.getString(R.string.default_notification_channel_name),
                    manager.getNotificationChannel(notification.getChannelId()).getName());
            assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
            assertEquals("Deal", notification.extras.getString(Notification.EXTRA_TITLE));
            // Without an image, the text is shown in the big-text style.
            assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
            assertEquals(PRODUCT_URL, opens.getStringExtra("notification_web_url"));
            // Cleared so that the next round again counts exactly one notification.
            manager.cancelAll();
        }
        // A lookalike link still posts a notification, under id 8, but its intent carries no link,
        // so MainActivity falls back to the site.
        Map<String, String> lookalike = productMessage("Deal", "Half price");
        lookalike.put("notification_web_url", "https://tv.shop.example.other.example/x");
        lookalike.put("notification_id", "8");
        Notification notification = push(Configuration.GOOGLE_PROJECT_ID, lookalike).getNotification(8);
        assertNull(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notification_web_url"));
    }

    @Test
    public void pushMessageWithAnImageUsesTheBigPicture() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
        // Port 0 lets the system pick a free port. The server returns the launcher icon for any
        // path and is stopped in finally even when the check fails.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        Map<String, String> data = productMessage("Deal", "Half price");
        data.put("notification_image_url", "http://127.0.0.1:" + images.getAddress().getPort() + "/deal.png");
        try {
            Notification notification = push(Configuration.GOOGLE_PROJECT_ID, data).getNotification(7);
            // A downloaded image switches the notification to the big-picture style.
            assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        } finally {
            images.stop(0);
        }
    }

    @Test
    public void pushMessageFromAnotherSenderOrWithABlankTitleOrTextPostsNothing() {
        // A sender other than GOOGLE_PROJECT_ID, a title of only spaces and an empty text each
        // post nothing.
        assertEquals(0, push("another-sender", productMessage("Deal", "Half price")).size());
        assertEquals(0, push(Configuration.GOOGLE_PROJECT_ID, productMessage("  ", "Half price")).size());
        assertEquals(0, push(Configuration.GOOGLE_PROJECT_ID, productMessage("Deal", "")).size());
    }

    private void installReferrer(String referrer) {
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Runs the delivery of the broadcast before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installReferrerWithADealIsKeptAndLoadedByTheRunningMainActivity() {
        // MainActivity is running so that its local receiver can react to a stored deal.
        ShadowWebView web = LaunchTest.webOf(Robolectric.buildActivity(MainActivity.class).setup().get());

        installReferrer("https://tv.shopapp.example/other/1");
        // This referrer is not kept as a deal, and the page stays on the site.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(context).getString(Configuration.APP_ONLY_DEAL_REFERRER_URL, ""));
        assertEquals(Configuration.MOBILE_SITE_URL, web.getLastLoadedUrl());

        String deal = "https://tv.shopapp.example/tv/deal/1";
        installReferrer(deal);
        assertEquals(deal, PreferenceManager.getDefaultSharedPreferences(context).getString(Configuration.APP_ONLY_DEAL_REFERRER_URL, ""));
        // The kept deal is also loaded by the running MainActivity, with the usual headers.
        assertEquals(deal, web.getLastLoadedUrl());
        assertEquals(Configuration.appRequestHeaders, web.getLastAdditionalHttpHeaders());
    }

    private void smsRetrieved(String message) {
        // Status code 0 is the success code, so the message extra is read.
        context.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(0))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void otpFromTheRetrievedSmsReachesThePage() {
        // Play services holds the permission that SmsListener asks of the sender.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.gms.auth.api.phone.permission.SEND");
        // A running MainActivity is needed for the code to reach a page. Retrieval is then started
        // through the bridge, as page script would start it.
        ShadowWebView web = LaunchTest.webOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        ((JsInterface) web.getJavascriptInterface("Android")).startOtpSmsListener();
        shadowOf(Looper.getMainLooper()).idle();

        // A five-digit number on its own is not taken as the code.
        smsRetrieved("No code here, only 12345");
        assertNull(web.getLastEvaluatedJavascript());

        smsRetrieved("Your code is 654321. Do not share it.");
        // The six-digit code from the text reaches the page as a quoted argument.
        assertEquals("setOTP(\"654321\")", web.getLastEvaluatedJavascript());
    }
}
