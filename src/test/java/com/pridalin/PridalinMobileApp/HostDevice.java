package com.pridalin.PridalinMobileApp;

import android.app.Application;
import android.provider.Settings;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part: Robolectric's device gets an Android id, as a real device has, and runs the
 * app's background tasks in place, so that none outlives the run or test that started it.
 */
public class HostDevice extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5d1c3a9e8f2b4c70");
    }
}
