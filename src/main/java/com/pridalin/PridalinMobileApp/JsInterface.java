/*
 * Methods a WebView's JavaScript can call through @JavascriptInterface, reaching into the hosting
 * app. Most of them post a Runnable to a Handler built in the constructor, so toasts, activity
 * launches and MainActivity calls run on that handler's thread rather than the bridge thread. The
 * messaging helpers all follow one pattern: check with appInstalledOrNot, open the link in that
 * app with an ACTION_VIEW intent, and otherwise show a toast and hand a store intent to
 * openStorePage. The context must be a MainActivity for the methods that cast it, and cookie
 * methods act on the process-wide CookieManager.
 */
package com.pridalin.PridalinMobileApp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * All the JS Callback methods are defined here
 *
 *
 */
public class JsInterface {
    /**
     * Used to show toasts, start activities and query packages; several methods also cast it to
     * MainActivity.
     */
    private Context mContext;
    /**
     * new Handler() binds to the Looper of the thread that builds this object, so construction
     * must happen on a thread with a Looper; every posted Runnable later runs there.
     */
    Handler myHandler;

    //Constructor
    public JsInterface(Context c) {
        mContext = c;
        myHandler = new Handler();
    }

    //Shows a wait message and reloads the mobile site
    @JavascriptInterface
    public void loadFromBaseUrl() {

        myHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(mContext, "Please Wait",
                        Toast.LENGTH_SHORT).show();
                ((MainActivity) mContext).loadURL(Configuration.MOBILE_SITE_URL);

            }
        });
    }

    /**
     * Runs directly on the calling thread and returns a JSON object with four keys. Gson omits
     * null map values by default, so a missing device ID or IMEI makes its key disappear rather
     * than appear as null.
     */
    @JavascriptInterface
    public String getDeviceDetail() {
        DeviceInfo deviceInfo = CommonUtils.getDeviceInfo(mContext);

        Map response = new HashMap();
        response.put("APP_OS_TYPE", Configuration.APP_OS_TYPE);
        response.put("APP_PROJECT_TYPE", Configuration.APP_PROJECT_TYPE);
        response.put("DEVICE_ANDROID_ID", deviceInfo.getDEVICE_ANDROID_ID());
        response.put("DEVICE_IMEI_NUMBER", deviceInfo.getDEVICE_IMEI_NUMBER());

        return new Gson().toJson(response);
    }

    @JavascriptInterface
    public void shareAppVia(final String subject, final String text) {
        // A chooser is shown every time, so the user picks the target app instead of a saved
        // default being used.
        myHandler.post(new Runnable() {
            public void run() {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);

                mContext.startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });
    }

    @JavascriptInterface
    public void shareApp(final String subject, final String text) {
        myHandler.post(new Runnable() {
            public void run() {
                // The installation check runs first, so a missing app leads to the store fallback
                // instead of a failed launch.
                if (appInstalledOrNot("com.whatsapp")) {
                    try {
                        PackageManager pm = mContext.getPackageManager();
                        Intent waIntent = new Intent(Intent.ACTION_VIEW);
                        // Text is URL-encoded, e.g. "hi there" becomes text=hi+there.
                        String smsUrl = "https://api.whatsapp.com/send?text=" + URLEncoder.encode(text, "UTF-8");

                        waIntent.setPackage("com.whatsapp");
                        waIntent.setData(Uri.parse(smsUrl));
                        // If nothing resolves the intent, nothing happens and the user gets no
                        // message; encoding or launch errors are swallowed by the empty catch.
                        if (waIntent.resolveActivity(pm) != null) {
                            mContext.startActivity(waIntent);
                        }
                    }
                    catch (Exception e) {

                    }

                } else {
                    // Store fallback: a "not Installed" toast, then an attempt to open the app's
                    // store page.
                    Uri uri = Uri.parse("market://details?id=com.whatsapp");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    Toast.makeText(mContext, "WhatsApp not Installed",
                            Toast.LENGTH_SHORT).show();
                    openStorePage(goToMarket);
                }
            }
        });
    }


    @JavascriptInterface
    public void rateApp() {
        myHandler.post(new Runnable() {
            public void run() {
                // Opens the configured store URL with whatever app handles it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.APP_PLAY_STORE_URL));
                mContext.startActivity(browserIntent);
            }
        });
    }

    @JavascriptInterface
    public void sendWhatsappMessage(final String mobileNumber, final String smsBody) {
        myHandler.post(new Runnable() {
            public void run() {
                if (appInstalledOrNot("com.whatsapp")) {
                    try {
                        PackageManager pm = mContext.getPackageManager();
                        Intent waIntent = new Intent(Intent.ACTION_VIEW);
                        // The phone number is inserted as given, without encoding, so JavaScript
                        // must pass it in the form the link expects; only the message body is
                        // encoded.
                        String smsUrl = "https://api.whatsapp.com/send?phone=" + mobileNumber + "&text=" + URLEncoder.encode(smsBody, "UTF-8");

                        waIntent.setPackage("com.whatsapp");
                        waIntent.setData(Uri.parse(smsUrl));
                        if (waIntent.resolveActivity(pm) != null) {
                            mContext.startActivity(waIntent);
                        }
                    }
                    catch (Exception e) {

                    }
                } else {
                    Uri uri = Uri.parse("market://details?id=com.whatsapp");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    Toast.makeText(mContext, "WhatsApp not Installed",
                            Toast.LENGTH_SHORT).show();
                    openStorePage(goToMarket);
                }
            }
        });
    }

    @JavascriptInterface
    public void openWhatsAppURL(final String url) {
        myHandler.post(new Runnable() {
            public void run() {
                if (appInstalledOrNot("com.whatsapp")) {
                    try {
                        PackageManager pm = mContext.getPackageManager();
                        Intent waIntent = new Intent(Intent.ACTION_VIEW);
                        waIntent.setPackage("com.whatsapp");
                        // The URL is used as-is and must be one the pinned app can open.
                        waIntent.setData(Uri.parse(url));
                        if (waIntent.resolveActivity(pm) != null) {
                            mContext.startActivity(waIntent);
                        }
                    }
                    catch (Exception e) {

                    }
                } else {
                    Uri uri = Uri.parse("market://details?id=com.whatsapp");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    Toast.makeText(mContext, "WhatsApp not Installed",
                            Toast.LENGTH_SHORT).show();
                    openStorePage(goToMarket);
                }
            }
        });
    }

    // With no app store either, the "not Installed" toast is all the user gets.
    private void openStorePage(Intent goToMarket) {
        // Only ActivityNotFoundException is caught here.
        try {
            mContext.startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e) {

        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent; the returned info is
     * discarded, so the GET_ACTIVITIES flag only affects the lookup itself.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @JavascriptInterface
    public void openTelegramURL(final String url) {
        myHandler.post(new Runnable() {
            public void run() {
                // Same pattern as the WhatsApp helpers, with the Telegram package used for the
                // check, the launch and the store link.
                if (appInstalledOrNot("org.telegram.messenger")) {
                    try {
                        PackageManager pm = mContext.getPackageManager();
                        Intent telegramIntent = new Intent(Intent.ACTION_VIEW);
                        telegramIntent.setPackage("org.telegram.messenger");
                        telegramIntent.setData(Uri.parse(url));
                        if (telegramIntent.resolveActivity(pm) != null) {
                            mContext.startActivity(telegramIntent);
                        }
                    }
                    catch (Exception e) {

                    }
                } else {
                    Uri uri = Uri.parse("market://details?id=org.telegram.messenger");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    Toast.makeText(mContext, "Telegram not Installed",
                            Toast.LENGTH_SHORT).show();
                    openStorePage(goToMarket);
                }
            }
        });
    }


    ///Ask mobile Number from SIM Card
    @JavascriptInterface
    public void requestMobileSimNumber() {

        // Posted so that the MainActivity work runs on the handler's thread instead of the
        // JavaScript bridge thread.
        myHandler.post(new Runnable() {
            public void run() {
                ((MainActivity) mContext).requestMobileSimNumber();

            }
        });

    }

    @JavascriptInterface
    public void activateVoiceSearch()
    {
            // Posted to the handler for the same reason before calling into MainActivity.
            myHandler.post(new Runnable() {
                public void run() {
                    ((MainActivity) mContext).activateVoiceSearch();

                }
            });

    }

    @JavascriptInterface
    public void startOtpSmsListener() {

        // Posted to the handler, then delegated to MainActivity.
        myHandler.post(new Runnable() {
            public void run() {

                ((MainActivity)mContext).startOtpSmsListener();

            }
        });


    }

    ///Removes the session cookies and reloads the mobile site.
    ///Persistent cookies are kept.
    @JavascriptInterface
    public void clearSessionCache() {
        // Runs on the calling thread, not through the handler. The toast here is followed by the
        // second "Please Wait" toast and the reload that loadFromBaseUrl posts. Any exception is
        // swallowed, so one raised by the cookie removal or the toast skips the reload.
        try {
            CookieManager.getInstance().removeSessionCookie();
            Toast.makeText(mContext, "Please Wait",
                    Toast.LENGTH_SHORT).show();
            loadFromBaseUrl();
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void showToastMessage(final String toastMessage) {

      // Shown directly on the calling thread, without posting to the handler.
      Toast.makeText(mContext, toastMessage,
              Toast.LENGTH_SHORT).show();
    }

    ///Deletes all cookies from the app.
    ///The flag chooses whether session cookies are removed explicitly first
    @JavascriptInterface
    public void deleteAllCookies(boolean isSessionCollectionCleanUp) {
        try
        {
            CookieManager cm = CookieManager.getInstance();

            // removeAllCookie below clears session cookies too, so the flag only decides whether
            // they are also cleared in a separate call first; all exceptions are swallowed.
            if(isSessionCollectionCleanUp)
            {
                cm.removeSessionCookie();
            }
            cm.removeAllCookie();
        }
        catch (Exception e)
        {

        }
    }


}
