/*
 * onMessageReceived hands each message to sendNotification, which makes sure the "admin_channel"
 * channel exists, points the tap at SplashScreen, downloads the picture named by the data key
 * "imageUrl" with getBitmapFromUrl, and posts the result under a random id. An exception at any
 * step ends sendNotification, and no notification is posted for that message. The image download
 * runs on the calling thread, so the notification waits until the download finishes or fails.
 */
package com.lanmevio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

/**
 * Every received message is turned into a notification. A new token is stored as
 * MyFirebaseInstanceIDService stores it: FCM starts this one service for both.
 */
public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {
    private void sendNotification(RemoteMessage message) {
        try {
            // A value from 0 to 399999 serves as both the notification id and the PendingIntent
            // request code, so each message gets its own notification and tap intent; two messages
            // that draw the same number replace each other.
            int notificationId = new Random().nextInt(400000);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "admin_channel");
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            int sdkInt = Build.VERSION.SDK_INT;
            // Channels exist only from API 26; calling createNotificationChannel again with the
            // same id keeps the existing channel's importance, lights and vibration.
            if (sdkInt >= 26) {
                NotificationChannel channel = new NotificationChannel("admin_channel", "admin_channel_Name", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100L, 200L, 300L});
                notificationManager.createNotificationChannel(channel);
            }
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Intent intent = new Intent(this, SplashScreen.class);
            // A tap opens SplashScreen in a fresh task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // SplashScreen receives the notification id under the "notification" extra.
            intent.putExtra("notification", notificationId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // API 31+ requires a mutability flag.
            PendingIntent pendingIntent = sdkInt >= 31 ? PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                    : PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            // A message without "imageUrl" or a failed download yields a null bitmap, and the
            // notification is then built with a null icon and picture.
            Bitmap bitmap = getBitmapFromUrl(message.getData().get("imageUrl"));
            // A data-only message has no notification payload, so getNotification() returns null
            // here and the exception ends the method before anything is posted.
            builder.setContentTitle(message.getNotification().getTitle()).setContentText(message.getNotification().getBody()).setLargeIcon(bitmap).setSmallIcon(R.drawable.mfdc_logo).setSound(defaultUri).setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(bitmap)).setLargeIcon(bitmap).setAutoCancel(true);
            notificationManager.notify(notificationId, builder.build());
        } catch (Exception e) {}
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        sendNotification(message);
    }

    /**
     * Returns null for a null or malformed address and for any connection failure;
     * BitmapFactory.decodeStream also returns null when the bytes are not an image. The read
     * blocks the calling thread.
     */
    public Bitmap getBitmapFromUrl(String imageUrl) {
        try {
            URLConnection connection = new URL(imageUrl).openConnection();
            connection.setDoInput(true);
            connection.connect();
            return BitmapFactory.decodeStream(connection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
