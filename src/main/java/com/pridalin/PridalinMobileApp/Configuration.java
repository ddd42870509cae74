/*
 * Holds the app-wide server addresses, preference keys, intent actions, request codes and a header
 * map that identifies the app. The derived values are all computed once, when the class loads.
 */
package com.pridalin.PridalinMobileApp;

import java.util.HashMap;
import java.util.Map;

public class Configuration {
    public static String APP_OS_TYPE = "ANDROID";
    public static String APP_PROJECT_TYPE = "WEB";
    public static String APP_PROJECT_VERSION = "7.2.8";

    // The system property shop.ajax.domain points the app at another ajax server.
    public final static String AJAX_DOMAIN = System.getProperty("shop.ajax.domain", "https://m.shopapp.example");

    public final static String MOBILE_SITE_DOMAIN = "https://tv.shopapp.example";
    public final static String MOBILE_SITE_AJAX_URL = AJAX_DOMAIN + "/faces/jsp/ajax/ajax.jsp";
    /**
     * With the defaults, this is MOBILE_SITE_DOMAIN plus
     * "/faces/tvapp/setmobileApp.jsp?application=ANDROID&version=7.2.8". Later changes to the
     * non-final fields above do not rebuild it.
     */
    public final static String MOBILE_SITE_URL = MOBILE_SITE_DOMAIN + "/faces/tvapp/setmobileApp.jsp" + "?application=" + APP_OS_TYPE + "&version=" + APP_PROJECT_VERSION;

    public static final String APP_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;
    public static final String APP_ONLY_DEAL_REFERRER_URL = "REFERRER_URL";
    public static final String ACTION_UPDATE_DATA = "ACTION_UPDATE_DATA";
    public static int SPLASH_TIME_OUT = 2000;
    public static final int FCR = 8888;
    public static final int REQUEST_NUMBER = 121;
    public static final int REQUEST_CNS = 122;
    public static final int DOWNLOAD_REQUEST = 123;

    public static String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";

    static public Map<String, String> appRequestHeaders = new HashMap<>();
    static {
        // Static parts run in source order, so the map exists before these two entries are added.
        appRequestHeaders.put("DEVICE_APP", Configuration.APP_OS_TYPE);
        appRequestHeaders.put("DEVICE_APP_VERSION", Configuration.APP_PROJECT_VERSION);
    }
}
