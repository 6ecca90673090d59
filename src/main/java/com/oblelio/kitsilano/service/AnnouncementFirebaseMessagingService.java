/*
 * Turns each incoming Firebase Cloud Messaging message that has a notification payload into a
 * local notification tinted with the user's primary theme color. Tapping it opens SplashActivity
 * with the message title in the "announcement" extra.
 */
package com.oblelio.kitsilano.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;

import com.oblelio.kitsilano.R;
import com.oblelio.kitsilano.activity.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class AnnouncementFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages carry no notification part and are dropped.
        if(remoteMessage.getNotification() != null){
            TypedValue typedValue = new TypedValue();
            // This service does not extend ThemeService, so it applies the user's theme here.
            String themeName = PreferenceManager.getDefaultSharedPreferences(this).getString("theme_color", "Yellow");
            // The preference value is appended to the style name, so "Blue" resolves
            // Theme.Kitsilano.Blue.
            setTheme(getResources().getIdentifier("Theme.Kitsilano." + themeName, "style", getPackageName()));
            getTheme().resolveAttribute(R.attr.colorPrimary,typedValue,true);
            // colorPrimary resolves to a color value, which TypedValue holds in data.
            int color = typedValue.data;
            Intent intent = new Intent(this,SplashActivity.class);
            intent.putExtra("announcement",remoteMessage.getNotification().getTitle());
            // Request code 13 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the newest
            // announcement's extras replace the earlier ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,13,intent,PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setSmallIcon(R.drawable.ic_announcement_white_24dp)
                    .setColor(color)
                    .setAutoCancel(true)
                    .setShowWhen(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .build();
            // Id 13 without a tag is also what IppReminderService posts, so an announcement and an
            // IPP reminder replace each other.
            manager.notify(13,notification);
        }
    }
}
