package com.oblelio.kitsilano.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.oblelio.kitsilano.content.HomeworkItem;

import java.util.Calendar;

/**
 * Arms the reminders after boot and on RUN_BOOT (sent when Settings stops and when a homework due
 * date is saved): one per homework still due ahead, and the keep-quiet and IPP runs as their
 * switches say. The services re-arm themselves from then on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (HomeworkItem homeworkItem : HomeworkItem.listAll(HomeworkItem.class)) {
            // A due date of -1 (none) or one already passed arms nothing.
            if (homeworkItem.getDueDate() > System.currentTimeMillis()) {
                Intent reminderIntent = new Intent(context, HomeworkReminderService.class);
                reminderIntent.putExtra("id", homeworkItem.getId());
                // One request code per item, so each homework keeps its own alarm.
                PendingIntent pendingIntent = PendingIntent.getService(context, homeworkItem.getId().intValue(), reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, homeworkItem.getDueDate(), pendingIntent);
            }
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Keep-quiet runs daily at 8:55 and the IPP reminder at 15:30.
        arm(context, alarmManager, KeepQuietService.class, sharedPreferences.getBoolean("keep_quiet", false), 8, 55);
        arm(context, alarmManager, IppReminderService.class, sharedPreferences.getBoolean("ipp_reminder", false), 15, 30);
    }

    /**
     * Sets the service's alarm for the next hour:minute, or cancels it when its switch is off. The
     * PendingIntent is the one the service re-arms with, so either replaces the other.
     */
    private void arm(Context context, AlarmManager alarmManager, Class<?> service, boolean on, int hour, int minute) {
        // cancel finds the alarm by an equal intent and request code. Keep both exactly as the
        // service builds them, or the old alarm survives.
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, new Intent(context, service), 0);
        if (!on) {
            alarmManager.cancel(alarmIntent);
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Zeroed so the alarm falls on the exact minute. For example, at 9:10 the 8:55 time has
        // passed and moves to tomorrow, while at 8:00 it stays today.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Today's time if still ahead, else tomorrow's.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // From M, plain exact alarms wait while the device idles. This form fires anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        }
    }
}
