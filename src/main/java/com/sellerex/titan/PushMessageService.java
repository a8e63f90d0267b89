package com.sellerex.titan;

import android.graphics.Color;
import android.os.BaseBundle;

import com.google.android.play.core.assetpacks.k1_2;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import callbacks.PushTokenCallback;

import m.b_2;

import n5.c_2;

import w3.i_2;
import w3.j_2;

public class PushMessageService extends FirebaseMessagingService {
    public static final int FLAGS_NONE;

    static {
        FLAGS_NONE = 0;
    }

    public static void register() {
        requestToken();
    }

    /**
     * Does nothing without a running GameApp. Whichever path produces the task, the token arrives
     * later in PushTokenCallback.
     */
    public static void requestToken() {
        if (GameApp.getInstance() != null) {
            com.google.firebase.messaging.a_2 staticState = FirebaseMessaging.m;
            FirebaseMessaging messaging;
            synchronized (FirebaseMessaging.class) {
                messaging = FirebaseMessaging.getInstance(c_2.b());
            }
            x5.a_2 instanceId = messaging.b;
            i_2 tokenTask;
            if (instanceId != null) {
                tokenTask = instanceId.a();
            } else {
                j_2 taskSource = new j_2<>();
                messaging.h.execute(new k1_2(1, messaging, taskSource));
                tokenTask = taskSource.a;
            }
            tokenTask.b(new PushTokenCallback());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        message.a.getString("from");
        // The data map is built once, from string-valued extras minus the routing keys (those
        // starting with google. or gcm., plus from, message_type and collapse_key). It is stored
        // back on the message so later reads reuse it.
        if (message.b == null) {
            BaseBundle extras = message.a;
            b_2 arrayMap = new b_2<>();
            for (String same : extras.keySet()) {
                Object obj = extras.get(same);
                if (obj instanceof String) {
                    if (!same.startsWith("google.") && !same.startsWith("gcm.") && !same.equals("from") && !same.equals("message_type") && !same.equals("collapse_key")) {
                        arrayMap.put(same, (String) obj);
                    }
                }
            }

            message.b = arrayMap;
        }

        b_2 data = message.b;
        // Messages whose origin is "helpshift" are handled here and never become regular
        // notifications. Without a GameApp instance they are dropped.
        if (data.containsKey("origin") && "helpshift".equals(data.getOrDefault("origin", null))) {

            if (GameApp.getInstance() == null) {
                return;
            }

            String apiKey = getResources().getString(R.string.helpshift_apiKey);
            String domain = getResources().getString(R.string.helpshift_domain);
            String appId = getResources().getString(R.string.helpshift_appId);
            // Started with the resource keys before the data is posted to the UI thread.
            HelpshiftTitan.start(apiKey, domain, appId);

            HelpshiftPushTask task = new HelpshiftPushTask(data);
            GameApp.getInstance().runOnUiThread(task);
            HelpshiftTitan.requestNotificationCount();
            return;
        }

        if (data.c > 0) {
            data.toString();
        }

        String notificationText = message.i2().b;
        String userId = (String) data.getOrDefault("userId", null);
        String channelId = (String) data.getOrDefault("channelId", null);
        String channelName = (String) data.getOrDefault("channelName", null);
        String channelDesc = (String) data.getOrDefault("channelDesc", null);
        String imageUrl = (String) data.getOrDefault("imageURL", null);

        // The "color" value is a decimal ARGB int, so "-65536" is 0xFFFF0000. Unparseable text
        // gives 0. Without it, i2().d goes through Color.parseColor, e.g. "#FF0000", and any
        // rejected string also gives 0.
        int color = 0;
        String colorString = (String) data.getOrDefault("color", null);

        if (colorString != null) {
            try {
                color = Integer.parseInt(colorString);
            } catch (NumberFormatException e) {
                color = 0;
            }
        } else {
            String colorName = message.i2().d;
            if (colorName != null) {
                try {
                    color = Color.parseColor(colorName);
                } catch (Exception e) {
                    color = 0;
                }
            }
        }

        // A missing launch intent or an unknown class leaves cls null instead of aborting the
        // notification.
        Class<?> cls;
        try {
            String packageName = getApplicationContext().getPackageName();
            cls = Class.forName(getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName());
        } catch (Exception e) {
            cls = null;
        }
        TimeAlarm.createNotification(getApplicationContext(), message.i2().b, message.i2().a, message.i2().c, userId, imageUrl, channelId, channelName, channelDesc, color, cls, null);
    }

    @Override
    public void onNewToken(String str) {
        super.onNewToken(str);
        // Forwards every refreshed token to the game's update queue.
        GameApp.queuePushNotificationValueUpdate(0, str, "");
    }

    public static void onDestroy(GameApp gameApp) {
    }

}
