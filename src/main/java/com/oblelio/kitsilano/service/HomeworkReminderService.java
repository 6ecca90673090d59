package com.oblelio.kitsilano.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;

import com.oblelio.kitsilano.R;
import com.oblelio.kitsilano.activity.SplashActivity;
import com.oblelio.kitsilano.content.HomeworkItem;

/**
 * Shows a reminder for one homework item whose id arrives in the start intent. It extends
 * ThemeService so colorPrimary reflects the chosen theme.
 */
public class HomeworkReminderService extends ThemeService {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle;
        // Starting without extras skips the notification, although the service still stops itself.
        if((bundle = intent.getExtras()) != null){
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary,typedValue,true);
            int color = typedValue.data;
            // A missing "id" extra reads as 0. If no item has that id (deleted before the alarm),
            // findById yields nothing and no notification is posted.
            HomeworkItem homeworkItem = HomeworkItem.findById(HomeworkItem.class,bundle.getLong("id"));
            if(homeworkItem != null){
            Intent notificationTapIntent = new Intent(this,SplashActivity.class);
            notificationTapIntent.putExtra("id",bundle.getLong("id"));
            // The item's id is the request code, so each reminder keeps its own tap extras, and
            // under the "homework" tag it is the notification id, apart from the IPP reminder's.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,homeworkItem.getId().intValue(),notificationTapIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(homeworkItem.getSubject() + " Homework Reminder")
                    .setContentText(homeworkItem.getDescription())
                    .setSmallIcon(R.drawable.ic_assignment_white_24dp)
                    .setColor(color)
                    .setAutoCancel(true)
                    .setShowWhen(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify("homework",homeworkItem.getId().intValue(),notification);
            }

        }
        // One-shot work. The service stops as soon as the notification is posted.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

}
