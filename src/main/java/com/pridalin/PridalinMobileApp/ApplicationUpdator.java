/*
 * Asks the server for the latest Android version name on a background thread. Back on the main
 * thread, it shows an update dialog that cannot be cancelled when that version is newer than the
 * installed one. The ajax call goes through HttpUtils with only an actionname parameter, and the
 * installed version comes from the cached CommonUtils device info. A network failure, an empty
 * reply or an unknown installed version ends the check without any message.
 */
package com.pridalin.PridalinMobileApp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class ApplicationUpdator {
    public static void updateApp(final Context mContext){
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Map<String, String> ajaxParams = new HashMap<String, String>();
                ajaxParams.put("actionname", "MobileAppAjaxHandler.getAndroidMobileAppVersion");

                try {
                    return HttpUtils.invokeURL(Configuration.MOBILE_SITE_AJAX_URL, "POST", null, ajaxParams, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String response) {
                // A null result from a failed request and the literal text "null" are both treated
                // as empty, which ends the check.
                if (response == null || "null".equals(response)) {
                    response = "";
                }
                if ("".equals(response)) {
                    return;
                }
                // This may be null when the package lookup in CommonUtils failed, and that case
                // also ends the check.
                String appVersion = CommonUtils.getDeviceInfo(mContext).getAPP_VERSION_NAME();
                if (appVersion == null) appVersion = "";
                if ("".equals(appVersion)) {
                    return;
                }
                // Compared part by part as numbers, so "7.10.0" is newer than "7.2.8".
                if (isNewer(response, appVersion)) {
                    showUpdateApplicationDialog(mContext);
                }
            }
        }.execute();
    }
    /**
     * Walks as many positions as the longer version has and returns at the first part that
     * differs. Equal versions give false, so "7.2" against "7.2.0" shows no dialog. Only the
     * server value is trimmed.
     */
    private static boolean isNewer(String serverVersion, String appVersion) {
        String[] server = serverVersion.trim().split("\\."), app = appVersion.split("\\.");
        for (int i = 0; i < Math.max(server.length, app.length); i++) {
            int s = versionPart(server, i), a = versionPart(app, i);
            if (s != a) {
                return s > a;
            }
        }
        return false;
    }

    // A missing part, or one that is not a number, counts as 0.
    private static int versionPart(String[] parts, int i) {
        // Allowing at most nine digits keeps parseInt within int range, so a ten-digit part does
        // not match and counts as 0.
        return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
    }

    private static void showUpdateApplicationDialog(final Context mContext) {
        AlertDialog.Builder alertDialogBuilder;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
            alertDialogBuilder = new AlertDialog.Builder(mContext);
        else
            alertDialogBuilder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        // Back presses and outside touches do not close the dialog; only the Update or Skip button
        // does.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setTitle("Release Updates");
        alertDialogBuilder.setMessage("Shopping Application is updated with New Features.\n\nFor Better Experience, Please Update Application !!!");
        alertDialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Goto Google Play
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.APP_PLAY_STORE_URL));
                mContext.startActivity(intent);
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismiss the dialog
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }
}
