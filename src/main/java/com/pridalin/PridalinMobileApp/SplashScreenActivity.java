package com.pridalin.PridalinMobileApp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.google.firebase.FirebaseApp;

/**
 * Initializes Firebase and starts notification registration. After Configuration.SPLASH_TIME_OUT
 * it opens MainActivity.
 */
public class SplashScreenActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // This runs before registerForNotification starts.
        FirebaseApp.initializeApp(this);

        setContentView(R.layout.activity_splash_screen);
        this.registerForNotification();

        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);

                // check if the activity was launched by the notification
                Bundle bundle = getIntent().getExtras();

                // Extras are present when the app is opened from a notification. Only
                // notification_web_url is forwarded, and only if its host is the expected one.
                if (bundle != null) {
                    if (bundle.containsKey("notification_web_url")) {
                        String notificationWebUrl = (String) bundle.get("notification_web_url");
                        bundle.remove("notification_web_url");
                        // check if the url is valid
                        if (CommonUtils.isShopUrl(notificationWebUrl)) {
                            i.putExtra("notification_web_url", notificationWebUrl);
                        }
                    }
                }

                startActivity(i);

                // close this activity
                finish();

            }
        }, Configuration.SPLASH_TIME_OUT);
    }

    private void registerForNotification() {

        // Registration runs off the main thread, and its result is not used.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... args) {
                new FCMNotificationRegister().register(getApplicationContext());
                return null;
            }
        }.execute();
    }
}
