/*
 * Runs from a one-shot alarm, asks SchoolCalendar about the same time one day ahead, and re-arms
 * itself and KeepQuietService according to the "ipp_reminder" and "keep_quiet" preferences. No
 * alarm repeats: each run schedules the next, so turning a preference off ends that chain once its
 * pending alarm has fired. Both alarms use request code 0 PendingIntents, and the KeepQuietService
 * one is identical to the one KeepQuietService builds itself, so the later call replaces the
 * earlier instead of adding a second alarm.
 */
package com.oblelio.kitsilano.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.oblelio.kitsilano.R;
import com.oblelio.kitsilano.activity.SplashActivity;
import com.oblelio.kitsilano.schedule.SchoolCalendar;

import java.util.Calendar;

/*
    Checks whether tomorrow is an IPP day and, if so, reminds the user.
    Afterwards the alarms for the next day are scheduled again.
 */
public class IppReminderService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each preference is read on its own, so either alarm can be armed without the other; both
     * times come from now plus one day with only hour, minute and second replaced.
     */
    private void scheduleAlarms(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(sharedPreferences.getBoolean("keep_quiet",false)){
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = PendingIntent.getService(this,0,new Intent(this, KeepQuietService.class),0);
            Calendar calendar = Calendar.getInstance();
            // A day on from now. The time is then forced to 8:55:00 the next day, and
            // milliseconds are left as they were.
            calendar.setTimeInMillis(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
            // For example a run at 15:30:12.500 on Tuesday gives Wednesday 08:55:00.500.
            calendar.set(Calendar.HOUR_OF_DAY,8);
            calendar.set(Calendar.MINUTE,55);
            calendar.set(Calendar.SECOND,0);
            // 23 and above may sit in Doze, so their alarm is allowed to fire while idle.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),alarmIntent);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                // From KitKat on, set may be deferred and batched, so setExact keeps the time;
                // older releases deliver set on time.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),alarmIntent);
            }
            else {
                alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),alarmIntent);
            }
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(preferences.getBoolean("ipp_reminder",false)){
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Same request code as the KeepQuietService alarm but a different target, so the two
            // PendingIntents stay distinct.
            PendingIntent alarmIntent = PendingIntent.getService(this,0,new Intent(this, IppReminderService.class),0);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
            // 15:30:00 the next day, the time at which this service runs again.
            calendar.set(Calendar.HOUR_OF_DAY,15);
            calendar.set(Calendar.MINUTE,30);
            calendar.set(Calendar.SECOND,0);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),alarmIntent);
            } else  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),alarmIntent);
            } else{
                alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),alarmIntent);
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        SchoolCalendar calendar = new SchoolCalendar(this);
        Calendar tomorrow = Calendar.getInstance();

        // Now plus 24 hours, keeping the current time of day.
        tomorrow.setTimeInMillis(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);

        if(calendar.isIppDayFor(tomorrow)){
            Intent notificationTap = new Intent(this,SplashActivity.class);
            // Request code 13 to SplashActivity is shared with the announcement service, so with
            // FLAG_UPDATE_CURRENT this extra-less intent replaces the announcement's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,13,notificationTap,PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle("IPP Reminder")
                    .setContentText("It's an IPP day tomorrow")
                    .setSmallIcon(R.drawable.ic_today_white_24dp)
                    .setColor(getResources().getColor(R.color.primary_blue))
                    .setAutoCancel(true)
                    .setShowWhen(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .build();
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(13,notification);
        }
        // Runs whether or not a reminder was posted, keeping both chains alive.
        scheduleAlarms();
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
