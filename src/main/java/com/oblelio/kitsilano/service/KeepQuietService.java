/*
 * Keeps the phone silent during school hours through a chain of one-shot alarms that share one
 * request code 0 PendingIntent, so each new alarm replaces the pending one. On a school day the
 * 8:55 run saves the ringer mode into the "ringer_mode" preference, silences the phone, posts an
 * ongoing "In Class" notification and arms 14:35; on a non-IPP day the 14:35 run only arms 15:03.
 * The afternoon run restores the saved mode and arms the next 8:55, and an IPP day first moves the
 * start to 9:25. The NOT NOW action reaches this service with a "dismiss" extra.
 */
package com.oblelio.kitsilano.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.oblelio.kitsilano.R;
import com.oblelio.kitsilano.activity.SplashActivity;
import com.oblelio.kitsilano.schedule.SchoolCalendar;

import java.util.Calendar;

public class KeepQuietService extends Service{

    private void restoreRingerMode(SharedPreferences sharedPreferences){
        // On Marshmallow and later the mode is only touched when ACCESS_NOTIFICATION_POLICY is
        // granted; earlier releases skip the check.
        if(((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NOTIFICATION_POLICY) == PackageManager.PERMISSION_GRANTED) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
            // Called before the -317 dismiss marker is written, never while "ringer_mode" holds it.
            audioManager.setRingerMode(sharedPreferences.getInt("ringer_mode",AudioManager.RINGER_MODE_NORMAL));
        }

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The "In Class" notification is cancelled even when the ringer could not be changed.
        notificationManager.cancel(31415);
    }

    /**
     * Arms tomorrow's 8:55 morning run; with "keep_quiet" off nothing is armed and the chain
     * stops.
     */
    private void scheduleKeepQuiet(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(sharedPreferences.getBoolean("keep_quiet",false)){
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Request code 0 with no extras matches every other alarm of this service and
            // IppReminderService's, so it replaces whichever is pending.
            PendingIntent alarmIntent = PendingIntent.getService(this,0, new Intent(this, KeepQuietService.class),0);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY); //Schedule alarm for tomorrow
            calendar.set(Calendar.HOUR_OF_DAY,8);
            calendar.set(Calendar.MINUTE,55);
            calendar.set(Calendar.SECOND,0);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),alarmIntent);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),alarmIntent);
            }
            else{
                alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),alarmIntent);
            }

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Dismiss is tested before the school-day check, so a NOT NOW tap is handled on any day
        // and never silences the phone again.
        SchoolCalendar schoolCalendar = new SchoolCalendar(this);
        // The current hour picks the branch below; a run during hour 12 matches none of them and
        // arms nothing.
        Calendar calendar = Calendar.getInstance();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

        // A "NOT NOW" tap restores the saved ringer mode, then writes -317 as a marker so that the
        // afternoon run skips restoring the ringer.
        if(intent.getBooleanExtra("dismiss",false)){
            restoreRingerMode(sharedPreferences);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The marker stays until the next morning run overwrites "ringer_mode" with the
            // current mode. No alarm is changed here, so the pending afternoon alarm still fires.
            editor.putInt("ringer_mode",-317);
            editor.apply();
        }
        else if(schoolCalendar.isSchoolDayFor(calendar)){
            if(!schoolCalendar.isIppToday() && calendar.get(Calendar.HOUR_OF_DAY) == 14){
                // Non-IPP day, 14:35 run: the phone stays silent and only a 15:03 alarm is armed,
                // whose hour-15 run then takes the afternoon branch.
                PendingIntent pendingIntent = PendingIntent.getService(this,0,new Intent(this, KeepQuietService.class),0);
                Calendar fire = Calendar.getInstance();
                fire.setTimeInMillis(System.currentTimeMillis());
                fire.set(Calendar.HOUR_OF_DAY,15);
                fire.set(Calendar.MINUTE,3);
                fire.set(Calendar.SECOND,0);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,fire.getTimeInMillis(),pendingIntent);
                } else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP,fire.getTimeInMillis(),pendingIntent);
                    }
                    else{
                        alarmManager.set(AlarmManager.RTC_WAKEUP,fire.getTimeInMillis(),pendingIntent);
                    }
                }
            }
            else if(schoolCalendar.isIppToday() && calendar.get(Calendar.HOUR_OF_DAY) == 8){
                // IPP day, 8:55 run: nothing is silenced yet; the 9:25 alarm armed here has hour 9
                // and takes the morning branch.
                PendingIntent pendingIntent = PendingIntent.getService(this,0,new Intent(this, KeepQuietService.class),0);
                Calendar fire = Calendar.getInstance();
                fire.setTimeInMillis(System.currentTimeMillis());
                fire.set(Calendar.HOUR_OF_DAY,9);
                fire.set(Calendar.MINUTE,25);
                fire.set(Calendar.SECOND,0);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,fire.getTimeInMillis(),pendingIntent);
                } else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP,fire.getTimeInMillis(),pendingIntent);
                    }
                    else{
                        alarmManager.set(AlarmManager.RTC_WAKEUP,fire.getTimeInMillis(),pendingIntent);
                    }
                }
            }
            else if(calendar.get(Calendar.HOUR_OF_DAY) < 12) {
                // Morning run at 8:55 or 9:25: arm the 14:35 alarm, which on a non-IPP day only
                // defers to 15:03 and on an IPP day restores directly.
                PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, KeepQuietService.class), 0);
                Calendar fire = Calendar.getInstance();
                fire.setTimeInMillis(System.currentTimeMillis());
                fire.set(Calendar.HOUR_OF_DAY,14);
                fire.set(Calendar.MINUTE,35);
                fire.set(Calendar.SECOND,0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fire.getTimeInMillis(), pendingIntent);
                } else
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP,fire.getTimeInMillis(),pendingIntent);
                    }
                    else{
                        alarmManager.set(AlarmManager.RTC_WAKEUP,fire.getTimeInMillis(),pendingIntent);
                    }

                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Saved before silencing so the afternoon restores what the user had; a phone on
                // vibrate returns to vibrate.
                editor.putInt("ringer_mode", ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
                editor.apply();

                // The mode is saved either way, but silenced only under the same permission check
                // restoreRingerMode makes.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NOTIFICATION_POLICY)
                        == PackageManager.PERMISSION_GRANTED) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
                Intent notiIntent = new Intent(this, SplashActivity.class);
                notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 314151 differs from the NOT NOW code 314159, so the tap and action
                // PendingIntents stay separate.
                PendingIntent tapIntent = PendingIntent.getActivity(this, 314151, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent notiIntentExt = new Intent(this, KeepQuietService.class);
                notiIntentExt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notiIntentExt.putExtra("dismiss",true);
                // Request code 314159 and the "dismiss" extra keep this PendingIntent apart from
                // the code 0 alarms, so creating it leaves the 14:35 alarm in place.
                PendingIntent notNowIntent = PendingIntent.getService(this,314159,notiIntentExt,PendingIntent.FLAG_UPDATE_CURRENT);

                //If the user opted to disable the notification, don't display it.
                if(sharedPreferences.getBoolean("keep_quiet_noti",true)) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification noti;
                    // PRIORITY_HIGH and VISIBILITY_PUBLIC keep it prominent and shown on the lock
                    // screen; setOnlyAlertOnce stops a re-post under the same id from alerting
                    // again.
                    noti = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_school_white_24dp)
                            .setColor(getResources().getColor(R.color.primary_blue))
                            .setContentTitle("In Class")
                            .setContentText("Shhhhhh!")
                            .setOngoing(true)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setOnlyAlertOnce(true)
                            .setShowWhen(true)
                            .setAutoCancel(false)
                            .setWhen(System.currentTimeMillis())
                            .setContentIntent(tapIntent)
                            .setCategory(Notification.CATEGORY_SERVICE)
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .addAction(R.drawable.ic_clear_24dp,"NOT NOW",notNowIntent)
                            .build();
                    // Ongoing and not auto-cancelled, so only restoreRingerMode's cancel of id
                    // 31415 removes it.
                    notificationManager.notify(31415, noti);
                }
            }
            else if(calendar.get(Calendar.HOUR_OF_DAY) > 12)
            {
                // After a dismiss, no restore happens; the next morning alarm is scheduled either
                // way.
                if (sharedPreferences.getInt("ringer_mode", 0) != -317) {
                    // Restore the saved ringer mode unless the user dismissed it.
                    restoreRingerMode(sharedPreferences);
                }
                // On an IPP day the 14:35 run lands here directly, so the phone is silent from
                // 9:25 to 14:35 rather than from 8:55 to 15:03.
                scheduleKeepQuiet();
            }
        }
        else{
            // A weekend or holiday morning only passes the chain on to the next day.
            scheduleKeepQuiet();
        }
        // The alarms carry all state between runs, so the service stops after each one.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }



}
