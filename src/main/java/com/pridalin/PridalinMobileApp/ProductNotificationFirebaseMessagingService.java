/*
 * Turns incoming Firebase Cloud Messaging data messages into high-priority notifications.
 * onMessageReceived drops messages whose sender is not the configured project id. It takes the
 * JSON either from the NOTIFICATION_MESSAGE entry or from the whole data map and passes it to
 * sendNotification. sendNotification reads the title, text, image URL, web URL and id, and gives
 * up if the title or text is empty or parsing fails. It then creates the channel on Android O and
 * later and fetches the image synchronously through getBitmapFromURL, using a big-picture layout
 * when the image loads and a big-text layout otherwise. Tapping the notification opens
 * MainActivity, carrying the URL as an extra.
 */
package com.pridalin.PridalinMobileApp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductNotificationFirebaseMessagingService extends FirebaseMessagingService {
    private static final String NOTIFICATION_MESSAGE_KEY = "NOTIFICATION_MESSAGE";
    /**
     * Assigned in sendNotification just before setupChannels reads it, so setupChannels is only
     * useful after that assignment.
     */
    private NotificationManager notificationManager;

    public ProductNotificationFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        if (message == null) {
            // nothing received
            return;
        }

        // equals is called on the constant, so a message with a null sender also fails the check
        // and is dropped.
        if (! Configuration.GOOGLE_PROJECT_ID.equals(message.getFrom())) {
            // invalid sender id
            return;
        }

        // A message with an empty data map, such as a notification-only payload, shows nothing
        // here.
        if (message.getData().size() > 0) {
            // there are some data with message
            if (message.getData().get(NOTIFICATION_MESSAGE_KEY) != null) {
                // there is another object wrapping message
                try {
                    // A wrapped value that is not valid JSON is logged and dropped with no
                    // notification.
                    sendNotification(new JSONObject(message.getData().get(NOTIFICATION_MESSAGE_KEY)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // fcm payload is the message itself
                sendNotification(new JSONObject(message.getData()));
            }
        }
    }


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    private void sendNotification(JSONObject message) {

        String channelId = getString(R.string.default_notification_channel_id);
        // Messages without notification_id all share id 1. The id is both the notification id and
        // the PendingIntent request code, so each such message replaces the previous one.
        int notificationId = 1;

        String messageTitle = null;
        String messageText = null;
        String productImage = null;
        String productUrl = null;

        try {

            // Each string field is trimmed when present and defaults to an empty string when
            // absent.
            if (message.has("notification_message_title")) {
                messageTitle = message.getString("notification_message_title");
                if (messageTitle != null) {
                    messageTitle = messageTitle.trim();
                } else {
                    messageTitle = "";
                }
            } else {
                messageTitle = "";
            }

            if (message.has("notification_message_text")) {
                messageText = message.getString("notification_message_text");
                if (messageText != null) {
                    messageText = messageText.trim();
                } else {
                    messageText = "";
                }
            } else {
                messageText = "";
            }

            if (message.has("notification_image_url")) {
                productImage = message.getString("notification_image_url");
                if (productImage != null) {
                    productImage = productImage.trim();
                } else {
                    productImage = "";
                }
            } else {
                productImage = "";
            }

            if (message.has("notification_web_url")) {
                productUrl = message.getString("notification_web_url");
                // Only URLs on the expected host are kept. Anything else is cleared, so a tap
                // opens MainActivity with no URL extra.
                if (CommonUtils.isShopUrl(productUrl)) {
                    productUrl = productUrl.trim();
                } else {
                    productUrl = "";
                }
            } else {
                productUrl = "";
            }

            // getInt throws when the value is not numeric, and the catch below then returns
            // without any notification.
            if (message.has("notification_id")) {
                notificationId = message.getInt("notification_id");
            }

            // Title and text are both required, so a title of "   " trims to "" and stops here.
            if ("".equals(messageTitle)) {
                return;
            }

            if ("".equals(messageText)) {
                return;
            }

        } catch (Exception e) {
            return;
        }

        // Must be assigned before setupChannels, which skips channel creation while this is null.
        this.notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every notification; Android treats creating an existing channel id as an
            // update, not a duplicate.
            setupChannels();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setAutoCancel(true);

        Bitmap productImageBmp = null;

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentTitle(messageTitle);
        builder.setContentText(messageText);

        // Both branches set the same gray color; only the small icon resource depends on the API
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(Color.GRAY);
            builder.setSmallIcon(R.drawable.ic_notification);
        } else {
            builder.setColor(Color.GRAY);
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }

        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(defaultSoundUri);

        boolean isExpandable = false;
        // load the bitmap from the url
        if(productImage != null && !productImage.equals("")) {
            // Blocking network fetch with a 30 second connect timeout; a null result falls through
            // to the big-text layout.
            productImageBmp = getBitmapFromURL(productImage);
            if (productImageBmp != null) {
                NotificationCompat.BigPictureStyle productNotificationStyle = new NotificationCompat.BigPictureStyle();
                productNotificationStyle.setSummaryText(messageText);
                productNotificationStyle.setBigContentTitle(messageTitle);
                productNotificationStyle.bigPicture(productImageBmp);
                builder.setStyle(productNotificationStyle);
                isExpandable = true;
            }
        }

        // Without an image, the big-text layout still lets long text expand in full.
        if (!isExpandable) {
            NotificationCompat.BigTextStyle productNotificationStyle = new NotificationCompat.BigTextStyle();
            productNotificationStyle.bigText(messageText);
            productNotificationStyle.setSummaryText(messageTitle);
            productNotificationStyle.setBigContentTitle(messageTitle);
            builder.setStyle(productNotificationStyle);
        }

        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (productUrl != null && !productUrl.equals("")) {
            resultIntent.putExtra("notification_web_url", productUrl);
        }

        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With FLAG_UPDATE_CURRENT, a later notification with the same id replaces the extras of
        // the existing PendingIntent. Android 12 and later requires an explicit mutability flag
        // such as FLAG_IMMUTABLE.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                notificationId,
                resultIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        // Posting with an id already on screen replaces that notification instead of adding a
        // second one.
        NotificationManagerCompat.from(this).notify(notificationId, builder.build());
    }

    /**
     * Returns null on any failure, whether a malformed URL, a connection error or an exception
     * while decoding. decodeStream also returns null when the bytes are not an image.
     */
    public Bitmap getBitmapFromURL(String src) {
        InputStream input = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } catch(Exception e) {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            // the stream is closed on every path; a failed close is ignored
            try {
                input.close();
            } catch(Exception e) {

            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupChannels() {
        String adminChannelId = getString(R.string.default_notification_channel_id);
        String adminChannelName = getString(R.string.default_notification_channel_name);

        NotificationChannel adminChannel;
        // IMPORTANCE_HIGH on O and later corresponds to the PRIORITY_HIGH that the builder sets
        // for older versions.
        adminChannel = new NotificationChannel(adminChannelId, adminChannelName, NotificationManager.IMPORTANCE_HIGH);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.GRAY);
        adminChannel.enableVibration(true);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(adminChannel);
        }
    }
}
