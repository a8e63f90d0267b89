package com.sellerex.titan;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.URL;

/** Shows the notifications of push messages. */
public final class TimeAlarm {
    public static final String DEFAULT_CHANNEL_ID = "default";
    public static final String EXTRA_USER_ID = "userId";

    private TimeAlarm() {
    }

    /**
     * Posts one notification under tag (each message without a tag gets its own). Opening it starts
     * cls (the launch activity) with the user id and extras; without cls it opens nothing. The
     * channel is created on first use with channelName and channelDesc. An image that can't be
     * loaded from imageUrl is left out.
     */
    public static void createNotification(Context context, String text, String title, String tag, String userId,
                                          String imageUrl, String channelId, String channelName, String channelDesc,
                                          int color, Class<?> cls, Bundle extras) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (TextUtils.isEmpty(channelId)) {
            channelId = DEFAULT_CHANNEL_ID;
        }
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    TextUtils.isEmpty(channelName) ? channelId : channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDesc);
            manager.createNotificationChannel(channel);
        }
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(TextUtils.isEmpty(title) ? context.getApplicationInfo().loadLabel(context.getPackageManager()) : title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true);
        if (color != 0) {
            builder.setColor(color);
        }
        int id = tag != null ? tag.hashCode() : (int) System.currentTimeMillis();
        if (cls != null) {
            Intent intent = new Intent(context, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(EXTRA_USER_ID, userId);
            if (extras != null) {
                intent.putExtras(extras);
            }
            // Requested under the notification's id, so each notification's intent keeps its own extras.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            // Push messages are handled off the UI thread, so the image is read here.
            try (InputStream in = new URL(imageUrl).openStream()) {
                Bitmap image = BitmapFactory.decodeStream(in);
                if (image != null) {
                    builder.setLargeIcon(image).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
                }
            } catch (Exception e) {
                GameApp.debuggerException(e);
            }
        }
        manager.notify(tag, id, builder.build());
    }
}
