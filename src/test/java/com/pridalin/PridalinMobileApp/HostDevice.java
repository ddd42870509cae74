package com.pridalin.PridalinMobileApp;

import android.app.Application;
import android.provider.Settings;

/** The host's part: Robolectric's device gets an Android id, as a real device has. */
public class HostDevice extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5d1c3a9e8f2b4c70");
    }
}
