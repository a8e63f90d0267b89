/*
 * Handles Firebase Cloud Messaging traffic for the app. A message whose origin is helpshift goes
 * to Helpshift: it is started with the API key, domain and app id from resources, the data map is
 * passed to HelpDeskPushes on the UI thread, and a notification count is requested. Any other
 * message becomes a local notification through TimeAlarm.createNotification, but only when it has
 * a notification payload, with extras such as userId, channel fields, image URL and color taken
 * from the data map. Token requests complete in PushTokenCallback, and refreshed tokens are queued
 * through GameApp.
 */
package com.sellerex.titan;

import android.graphics.Color;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import callbacks.PushTokenCallback;

import java.util.Map;

public class PushMessageService extends FirebaseMessagingService {
    public static final int FLAGS_NONE;

    static {
        FLAGS_NONE = 0;
    }

    public static void register() {
        requestToken();
    }

    /**
     * Does nothing without a running GameApp. The token arrives later in PushTokenCallback.
     */
    public static void requestToken() {
        if (GameApp.getInstance() != null) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new PushTokenCallback());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        message.getFrom();
        // The data map holds the string-valued extras minus the routing keys (those starting with
        // google. or gcm., plus from, message_type and collapse_key).
        Map<String, String> data = message.getData();
        if (data.containsKey("origin") && "helpshift".equals(data.get("origin"))) {

            // Without a running GameApp, a Helpshift push is dropped before Helpshift is started.
            if (GameApp.getInstance() == null) {
                return;
            }

            String apiKey = getResources().getString(R.string.helpshift_apiKey);
            String domain = getResources().getString(R.string.helpshift_domain);
            String appId = getResources().getString(R.string.helpshift_appId);
            HelpshiftTitan.start(apiKey, domain, appId);

            HelpshiftPushTask task = new HelpshiftPushTask(data);
            GameApp.getInstance().runOnUiThread(task);
            HelpshiftTitan.requestNotificationCount();
            return;
        }

        if (data.size() > 0) {
            data.toString();
        }

        // Data-only messages stop here, and no notification is shown.
        if (message.getNotification() == null) {
            return;
        }

        String notificationText = message.getNotification().getBody();
        String userId = data.get("userId");
        String channelId = data.get("channelId");
        String channelName = data.get("channelName");
        String channelDesc = data.get("channelDesc");
        String imageUrl = data.get("imageURL");

        // The "color" value is a decimal ARGB int, so "-65536" is 0xFFFF0000. Unparseable text
        // gives 0. Without it, the notification's color goes through Color.parseColor, e.g.
        // "#FF0000", and any rejected string also gives 0.
        int color = 0;
        String colorString = data.get("color");

        if (colorString != null) {
            try {
                color = Integer.parseInt(colorString);
            } catch (NumberFormatException e) {
                color = 0;
            }
        } else {
            String colorName = message.getNotification().getColor();
            if (colorName != null) {
                try {
                    color = Color.parseColor(colorName);
                } catch (Exception e) {
                    color = 0;
                }
            }
        }

        // The tap target is the package's launch activity; when there is none,
        // getLaunchIntentForPackage returns null, and the exception handler leaves cls null.
        Class<?> cls;
        try {
            String packageName = getApplicationContext().getPackageName();
            cls = Class.forName(getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName());
        } catch (Exception e) {
            cls = null;
        }
        // Body, title and tag come from the notification payload and the other values from the
        // data map, so any missing key is passed as null.
        TimeAlarm.createNotification(getApplicationContext(), message.getNotification().getBody(), message.getNotification().getTitle(), message.getNotification().getTag(), userId, imageUrl, channelId, channelName, channelDesc, color, cls, null);
    }

    @Override
    public void onNewToken(String str) {
        super.onNewToken(str);
        // Forwards each refreshed token to GameApp's update queue.
        GameApp.queuePushNotificationValueUpdate(0, str, "");
    }

    public static void onDestroy(GameApp gameApp) {
    }

}
