/*
 * Receives the Play install-referrer broadcast and keeps a referrer that contains "/tv/" in the
 * default shared preferences under Configuration.APP_ONLY_DEAL_REFERRER_URL. It then tells
 * in-process listeners through a local ACTION_UPDATE_DATA broadcast.
 */
package com.pridalin.PridalinMobileApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AppOnlyDealTracker extends BroadcastReceiver {
    private static final String KEY_REFERRER = "referrer";
    private static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null){
            return;
        }
        // Any other action is ignored, so neither a preference write nor a local broadcast happens
        // for it.
        if (!ACTION_INSTALL_REFERRER.equals(intent.getAction())){
            return;
        }
        Bundle bundle = intent.getExtras();
        if (intent.getExtras() == null){
            return;
        }
        String referrer = (String)bundle.get(KEY_REFERRER);
        // A missing or non-matching referrer is not stored and any earlier value is kept, but the
        // update broadcast below is still sent.
        if (referrer != null && referrer.contains("/tv/")){
            Context appContext = context.getApplicationContext();
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(Configuration.APP_ONLY_DEAL_REFERRER_URL, referrer).apply();
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast (new Intent(Configuration.ACTION_UPDATE_DATA));
    }
}
