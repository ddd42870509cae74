/*
 * Registers this device's Firebase messaging token with the shop server and records the
 * registration in a private preferences file, so it is not repeated needlessly. register caches
 * the device info and starts the token request. The completion callback hands the token to a
 * background task, which compares it with the stored token, version code and OS version. When any
 * of them differ, the task posts the full device details and writes the new values locally only
 * after the server confirms. The device info field must be set before the callback runs, and
 * register ensures this by setting it first.
 */
package com.pridalin.PridalinMobileApp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FCMNotificationRegister {
    /**
     * Null until register is called; the later steps use it without checking.
     */
    private DeviceInfo deviceInfo = null;

    public void register(Context context){
        deviceInfo = CommonUtils.getDeviceInfo(context);
        getFCMToken(context);
    }

    private void getFCMToken(final Context context) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure, nothing is sent or stored.
                        if (!task.isSuccessful()) {
                            Log.w("FCMNotificationRegister", "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        final String registrationId = task.getResult().getToken();

                        // The comparison may post to the server, and network calls must not run on
                        // the main thread where this listener runs.
                        new AsyncTask<Void, Void, String>(){
                            @Override
                            protected String doInBackground(Void... voids) {
                                isAlreadyRegisterInLocally(context, registrationId);
                                return null;
                            }
                        }.execute();
                    }
                });
    }
    private void isAlreadyRegisterInLocally(Context context, String registrationId) {
        Log.d("FCMNotificationRegister","Checking isAlreadyRegisterInLocally");
        boolean status = false;
        // Uses the same file name and keys as storeRegistrationInLocally; changing one side
        // without the other forces a new registration on every call.
        SharedPreferences prefs = context.getSharedPreferences("com.pridalin.pridalinTV.DEVICE_REGISTRY", Context.MODE_PRIVATE);
        if (prefs != null) {
            String fcmRegId = prefs.getString("NOTIFICATION_REGISTRATION_ID", "");
            String storedVersionCode = prefs.getString("APP_VERSION_CODE", "");
            String storedOsVersion = prefs.getString("DEVICE_OS_VERSION", "");

            String appVersionCode = deviceInfo.getAPP_VERSION_CODE();
            if (appVersionCode == null) appVersionCode = "";
            String osVersion = deviceInfo.getDEVICE_OS_VERSION();
            if (osVersion == null) osVersion = "";

            // Any single mismatch means registering again. For example, with stored and current
            // tokens both "A", a stored version code of "102" and a current code of "103" fail the
            // second test. When all three match, the result is true and the server is skipped.
            if (fcmRegId.isEmpty() || !fcmRegId.equals(registrationId)) {
                status = false;
            } else if (!appVersionCode.equals(storedVersionCode)) {
                status = false;
            } else if (!osVersion.equals(storedOsVersion)) {
                status = false;
            } else {
                status = true;
            }
        }
        Log.d("FCMNotificationRegister","isAlreadyRegisterInLocally : "+status);
        if (!status){
            // A null or empty token is never sent.
            if (registrationId != null && !registrationId.isEmpty()) {
                // Local values are written only after the server confirms, so a failed post leaves
                // the old values and the next check tries again.
                if (storeRegistrationInDB(registrationId)) {
                    storeRegistrationInLocally(context, registrationId);
                }
            }
        }
    }

    private boolean storeRegistrationInDB(String registrationId){
        boolean status = false;
        Map<String, String> ajaxParams = new HashMap<String, String>();
        ajaxParams.put("actionname", "MobileAppAjaxHandler.registerDeviceForNotification");
        ajaxParams.put("NOTIFICATION_REGISTRATION_ID", registrationId);
        ajaxParams.put("APP_OS_TYPE", Configuration.APP_OS_TYPE);
        ajaxParams.put("APP_PROJECT_TYPE", Configuration.APP_PROJECT_TYPE);
        ajaxParams.put("DEVICE_ANDROID_ID", deviceInfo.getDEVICE_ANDROID_ID());
        ajaxParams.put("DEVICE_IMEI_NUMBER", deviceInfo.getDEVICE_IMEI_NUMBER());
        ajaxParams.put("APP_VERSION_CODE", deviceInfo.getAPP_VERSION_CODE());
        ajaxParams.put("APP_VERSION_NAME", deviceInfo.getAPP_VERSION_NAME());
        ajaxParams.put("DEVICE_OS_VERSION", deviceInfo.getDEVICE_OS_VERSION());
        ajaxParams.put("DEVICE_MODEL", deviceInfo.getDEVICE_MODEL());
        ajaxParams.put("DEVICE_MANUFACTURER", deviceInfo.getDEVICE_MANUFACTURER());
        ajaxParams.put("DEVICE_BRAND", deviceInfo.getDEVICE_BRAND());
        ajaxParams.put("DEVICE_DISPLAY", deviceInfo.getDEVICE_DISPLAY());
        ajaxParams.put("DEVICE_PRODUCT", deviceInfo.getDEVICE_PRODUCT());
        ajaxParams.put("DEVICE_SERIAL", deviceInfo.getDEVICE_SERIAL());
        ajaxParams.put("DEVICE_HEIGHT", deviceInfo.getDEVICE_HEIGHT());
        ajaxParams.put("DEVICE_WIDTH", deviceInfo.getDEVICE_WIDTH());
        try {
            String response = HttpUtils.invokeURL(Configuration.MOBILE_SITE_AJAX_URL, "POST", null, ajaxParams, null);
            // A reply that is not a JSON object throws here and is caught below, giving false,
            // just as a network error does.
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("status")) {
                String responseStatus = jsonObject.getString("status");
                // Only the statuses "registered" and "updated" count as success; a missing or
                // different status is a failure.
                if ("registered".equals(responseStatus)) {
                    status = true;
                } else if ("updated".equals(responseStatus)) {
                    status = true;
                } else {
                    status = false;
                }
            } else {
                status = false;
            }
        }
        catch (Exception e) {
            status = false;
        }
        return status;
    }
    private void storeRegistrationInLocally(Context context, String registrationId) {
        Log.d("FCMNotificationRegister","storeRegistrationInLocally");
        SharedPreferences prefs = context.getSharedPreferences("com.pridalin.pridalinTV.DEVICE_REGISTRY", Context.MODE_PRIVATE);
        if (prefs != null) {
            // Null values are stored as empty strings, matching the defaults used in the
            // comparison, so a missing version code still compares equal on the next check.
            String appVersionCode = deviceInfo.getAPP_VERSION_CODE();
            if (appVersionCode == null) appVersionCode = "";
            String osVersion = deviceInfo.getDEVICE_OS_VERSION();
            if (osVersion == null) osVersion = "";

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("NOTIFICATION_REGISTRATION_ID", registrationId);
            editor.putString("APP_VERSION_CODE", appVersionCode);
            editor.putString("DEVICE_OS_VERSION", osVersion);
            // commit writes synchronously, which is acceptable here because this runs inside the
            // background task.
            editor.commit();
        }
    }
}
