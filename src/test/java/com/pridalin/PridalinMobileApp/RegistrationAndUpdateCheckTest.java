/*
 * Runs device registration and the update check against a local AjaxServer on the port of
 * Configuration.AJAX_DOMAIN, counting the requests it receives. Launching the splash triggers
 * registration, which leaves its result in the DEVICE_REGISTRY preferences. Starting MainActivity
 * triggers the update check, which answers with a dialog. The server is stopped after each test so
 * the port is free for the next one.
 */
package com.pridalin.PridalinMobileApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.net.URI;

import shopserver.AjaxServer;

/** Device registration and the update check against the shop's ajax server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationAndUpdateCheckTest {
    /**
     * Taken from the configured domain so the server listens where the app sends its requests.
     */
    private static final int PORT = URI.create(Configuration.AJAX_DOMAIN).getPort();
    private final Context context = RuntimeEnvironment.getApplication();
    private AjaxServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private void launchSplash() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences registry() {
        return context.getSharedPreferences("com.pridalin.pridalinTV.DEVICE_REGISTRY", Context.MODE_PRIVATE);
    }

    @Test
    public void deviceRegistersOnceAndPostsAgainOnlyAfterAFailureOrAChange() throws Exception {
        // No server is listening yet, so the registration fails and nothing is stored.
        launchSplash();
        assertEquals("", registry().getString("NOTIFICATION_REGISTRATION_ID", ""));

        server = new AjaxServer(PORT, "7.2.8");
        launchSplash();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // There is exactly one post, and the token sent matches the one stored together with the
        // app and OS versions.
        assertEquals(1, server.requests.get());
        assertTrue(server.devices.containsValue(token));
        assertEquals(token, registry().getString("NOTIFICATION_REGISTRATION_ID", null));
        assertEquals("102", registry().getString("APP_VERSION_CODE", null));
        assertEquals(Build.VERSION.RELEASE, registry().getString("DEVICE_OS_VERSION", null));

        launchSplash();
        // Nothing has changed since the last success, so the third launch sends nothing.
        assertEquals(1, server.requests.get());

        // commit writes synchronously, so the next launch sees the changed OS version and posts
        // again.
        registry().edit().putString("DEVICE_OS_VERSION", "1").commit();
        launchSplash();
        assertEquals(2, server.requests.get());
        assertEquals(Build.VERSION.RELEASE, registry().getString("DEVICE_OS_VERSION", null));
    }

    @Test
    public void anAnswerOtherThanRegisteredOrUpdatedKeepsNothing() throws Exception {
        // Binds the same port with a server that always answers with status failed.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"failed\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        try {
            launchSplash();
        } finally {
            failing.stop(0);
        }
        // A failed answer stores no registration, so a later launch posts again.
        assertEquals("", registry().getString("NOTIFICATION_REGISTRATION_ID", ""));
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the update check's posted work, so its dialog is showing when the activity
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void newerServerVersionAsksToUpdate() throws Exception {
        // 7.10.0 counts as newer than 7.2.8, which the later test treats as equal, only when parts
        // are compared as numbers (10 above 2). Compared as text, "7.1" would sort before "7.2".
        server = new AjaxServer(PORT, "7.10.0");
        MainActivity main = startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Release Updates", shadowOf(dialog).getTitle());
        // The dialog is not cancelable, so only a button closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Configuration.APP_PLAY_STORE_URL, store.getDataString());
        assertFalse(dialog.isShowing());

        main = startMain();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button closes the dialog and opens nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void equalOrEmptyServerVersionAsksNothing() throws Exception {
        // Both the equal version and an empty answer must show no dialog.
        for (String version : new String[]{"7.2.8", ""}) {
            server = new AjaxServer(PORT, version);
            startMain();
            // Each round stops its server because the next one binds the same port.
            server.stop();
            assertNull(version, ShadowAlertDialog.getLatestAlertDialog());
        }
        // The server is already stopped, so stopServer must not stop it again.
        server = null;
    }
}
