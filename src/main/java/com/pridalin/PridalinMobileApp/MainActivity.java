/*
 * Hosts the mobile site in one WebView and links it to native features. Page script calls
 * JsInterface, and each answer goes back by evaluating a named page function with the value as a
 * quoted string. onCreate sets up the view, the bridge and the local receiver. Only when the
 * device is online does it pick the start URL and run the update check. The SIM number, voice
 * search and OTP requests each end in an Android callback that finishes in callPage.
 */
package com.pridalin.PridalinMobileApp;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Shows the mobile site in a WebView with JsInterface under the name "Android", and hands values
 * (SIM number, voice search text, OTP) back to the page's JavaScript functions.
 */
public class MainActivity extends Activity {
    /**
     * Set in every onCreate and cleared by its own onDestroy. It is null before the first create,
     * so callers of getContext must check for null.
     */
    private static MainActivity instance = null;
    private WebView webView;

    // Loads the app-only deal referrer that AppOnlyDealTracker kept.
    private final BroadcastReceiver updateDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String referrerUrl = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getString(Configuration.APP_ONLY_DEAL_REFERRER_URL, "");
            // An empty string is the default when nothing is stored, so no load happens then.
            if (!"".equals(referrerUrl)) {
                loadURL(referrerUrl);
            }
        }
    };

    public static MainActivity getContext() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Bridge methods run on a WebView background thread, not the UI thread, which is why
        // answers go through callPage.
        webView.addJavascriptInterface(new JsInterface(this), "Android");

        // Registered before the offline return, so onDestroy always has a registration to remove.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateDataReceiver,
                new IntentFilter(Configuration.ACTION_UPDATE_DATA));

        if (!CommonUtils.isInternetConnectionAvailable(this)) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
            // When offline, the update check is skipped as well, but the receiver stays
            // registered.
            return;
        }
        // Only a notification URL on the expected host replaces the start page.
        String notificationWebUrl = getIntent().getStringExtra("notification_web_url");
        if (CommonUtils.isShopUrl(notificationWebUrl)) {
            loadURL(notificationWebUrl);
        } else {
            loadURL(Configuration.MOBILE_SITE_URL);
        }
        ApplicationUpdator.updateApp(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateDataReceiver);
        // A newer MainActivity may already have replaced instance. Clearing only this activity's
        // own reference keeps the newer one reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void loadURL(String url) {
        webView.loadUrl(url, Configuration.appRequestHeaders);
    }

    /**
     * Without the permission this only asks for it and returns; onRequestPermissionsResult calls
     * back here once it is granted. A null or empty line number sends nothing to the page.
     */
    public void requestMobileSimNumber() {
        if (checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_NUMBERS}, Configuration.REQUEST_NUMBER);
            return;
        }
        String number = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        if (number != null && !number.isEmpty()) {
            callPage("setMobileSimNumber", number);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or an empty result array ends here without a retry.
        if (requestCode == Configuration.REQUEST_NUMBER && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestMobileSimNumber();
        }
    }

    public void activateVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResult(intent, Configuration.REQUEST_CNS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Configuration.REQUEST_CNS && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                // Only the first, best-ranked result is passed on. With "red shoes" and "bed
                // shoes" the page gets "red shoes".
                callPage("setVoiceSearchText", results.get(0));
            }
        }
    }

    public void startOtpSmsListener() {
        // The returned task is not observed; a retrieved message arrives later as a broadcast.
        SmsRetriever.getClient(this).startSmsRetriever();
    }

    public void setOTP(final String otp) {
        callPage("setOTP", otp);
    }

    /**
     * Builds a call such as setOTP("654321"). JSONObject.quote adds double quotes and escapes
     * quotes and backslashes, so the value stays a single string literal. The post to the UI
     * thread is needed because the WebView must be used there.
     */
    private void callPage(final String function, final String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(function + "(" + JSONObject.quote(value) + ")", null);
            }
        });
    }
}
