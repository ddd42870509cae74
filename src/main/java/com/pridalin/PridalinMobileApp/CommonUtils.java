/*
 * Static helpers for checking connectivity, describing the device and app, and testing for links
 * on the shop host. The version check and notification registration both reuse the device
 * description. It is built once from the first caller's context, and every later call returns that
 * same object.
 */
package com.pridalin.PridalinMobileApp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class CommonUtils {
    private static DeviceInfo deviceInfo = null;

    public static boolean isInternetConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 23, only an active network with a Wi-Fi or cellular transport counts, so a
        // network with only other transports, such as Ethernet, gives false. Older versions fall
        // back to the NetworkInfo connected flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null)
                return false;
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
        } else {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        // Later calls ignore their context, so the screen size and version always reflect the
        // first call.
        if (deviceInfo != null) {
            return deviceInfo;
        }
        deviceInfo = new DeviceInfo();
        deviceInfo.setDEVICE_OS_VERSION(Build.VERSION.RELEASE);
        deviceInfo.setDEVICE_MODEL(Build.MODEL);
        deviceInfo.setDEVICE_MANUFACTURER(Build.MANUFACTURER);
        deviceInfo.setDEVICE_BRAND(Build.BRAND);
        deviceInfo.setDEVICE_DISPLAY(Build.DISPLAY);
        deviceInfo.setDEVICE_PRODUCT(Build.PRODUCT);
        deviceInfo.setDEVICE_SERIAL(Build.SERIAL);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Pixel counts are stored as decimal text; for example, 1080 becomes "1080".
        deviceInfo.setDEVICE_WIDTH(metrics.widthPixels + "");
        deviceInfo.setDEVICE_HEIGHT(metrics.heightPixels + "");

        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        deviceInfo.setDEVICE_ANDROID_ID(deviceId);
        try {
            deviceInfo.setDEVICE_IMEI_NUMBER("");
        } catch (Exception e) {
            deviceInfo.setDEVICE_IMEI_NUMBER("");
            e.printStackTrace();
        }
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            deviceInfo.setAPP_VERSION_CODE(pInfo.versionCode+"");
            deviceInfo.setAPP_VERSION_NAME(pInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /** True for a link on the shop's host, the only links a notification may open. */
    public static boolean isShopUrl(String url) {
        return url != null && url.startsWith("https://tv.shop.example")
                && "tv.shop.example".equals(Uri.parse(url.trim()).getHost());
    }
}
