/*
 * Checks the reminder alarms and notifications end to end under Robolectric: a broadcast to the
 * manifest's receiver arms the keep-quiet, IPP and homework alarms, and each alarm's PendingIntent
 * is then run by hand to start its service. Times are pinned with TestData.pinTime and days set
 * with TestData.setDay, and alarm times are compared as day-of-year strings so that the checks
 * hold on any date. The keep-quiet service moves through a morning, a 14:35 and a 15:03 run, each
 * arming the next one.
 */
package com.oblelio.kitsilano.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.oblelio.kitsilano.TestData;
import com.oblelio.kitsilano.activity.SplashActivity;
import com.oblelio.kitsilano.content.HomeworkItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static android.media.AudioManager.RINGER_MODE_NORMAL;
import static android.media.AudioManager.RINGER_MODE_SILENT;
import static android.media.AudioManager.RINGER_MODE_VIBRATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * Every manager here is taken from the same application, so the shadows read in the tests see
     * what the services did.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void setUp() {
        // A normal permission, granted at install on a device.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
    }

    @After
    public void tearDown() {
        // Runs after each test, so that the items and days written through TestData do not carry
        // into the next one.
        TestData.reset();
    }

    /** Sends the broadcast as the app does; the manifest's receiver takes it. */
    private void broadcast(String action) {
        // Robolectric queues the broadcast on the main looper; without idle() the receiver would
        // not have run when the assertions are checked.
        app.sendBroadcast(new Intent(action));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Starts the service that an alarm or a tap on this PendingIntent starts. */
    @SuppressWarnings("unchecked")
    private static void fire(PendingIntent operation) throws Exception {
        // Only the saved intent's explicit component is used, so the service starts directly
        // without AlarmManager or a tap. An intent without a component would throw here.
        Intent intent = shadowOf(operation).getSavedIntent();
        Class<Service> service = (Class<Service>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private void start(Class<? extends Service> service) {
        Robolectric.buildService(service, new Intent(app, service)).create().startCommand(0, 1);
    }

    /**
     * Gives the first scheduled alarm whose intent targets the service, or null when none is
     * armed, which is how the tests check that an alarm was cancelled.
     */
    private ScheduledAlarm alarm(Class<?> service) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** "day-of-year HH:mm" of the service's alarm in the pinned zone. */
    private String alarmAt(Class<?> service) {
        return new SimpleDateFormat("D HH:mm").format(alarm(service).triggerAtTime);
    }

    /**
     * Adds the days through Calendar, so one day after 31 December gives day 1 rather than 366:
     * day(1, "08:55") on day 250 yields "251 08:55".
     */
    private static String day(int plus, String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, plus);
        return calendar.get(Calendar.DAY_OF_YEAR) + " " + time;
    }

    /**
     * Saves the item straight away, so it has the id that the reminder's intent and notification
     * use. A due date of -1 is how Band is given no due date below.
     */
    private static HomeworkItem homework(String subject, long due) {
        HomeworkItem item = new HomeworkItem();
        item.setSubject(subject);
        item.setDescription("Page 12");
        item.setDueDate(due);
        item.save();
        return item;
    }

    private String title(int id) {
        Notification notification = shadowOf(notes).getNotification(id);
        // Null when nothing is posted under this untagged id.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void runBootArmsDueHomeworkAndSwitchedOnAlarmsAndCancelsSwitchedOff() throws Exception {
        TestData.pinTime(10, 0);
        HomeworkItem math = homework("Math", System.currentTimeMillis() + 3600000);
        homework("Art", System.currentTimeMillis() - 3600000);
        homework("Band", -1);
        prefs.edit().putBoolean("keep_quiet", true).putBoolean("ipp_reminder", true).commit();
        broadcast("com.oblelio.kitsilano.RUN_BOOT");
        // The three alarms are keep-quiet, IPP and the Math homework only: Art, already an hour
        // overdue, and Band, with no due date, get none.
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
        // At 10:00 today's 08:55 has passed, so keep-quiet is armed for tomorrow, while the IPP
        // reminder is armed for 15:30 today and the homework alarm at Math's due time, one hour
        // after the pinned 10:00.
        assertEquals(day(1, "08:55"), alarmAt(KeepQuietService.class));
        assertTrue(alarm(KeepQuietService.class).allowWhileIdle);
        assertEquals(day(0, "15:30"), alarmAt(IppReminderService.class));
        assertEquals(day(0, "11:00"), alarmAt(HomeworkReminderService.class));
        // The alarm carries the item's id as a long, which the reminder service uses to find the
        // item.
        assertEquals((long) math.getId(), shadowOf(alarm(HomeworkReminderService.class).operation).getSavedIntent().getLongExtra("id", -1));

        prefs.edit().putBoolean("keep_quiet", false).putBoolean("ipp_reminder", false).commit();
        // The system's boot broadcast goes through the same receiver and cancels the alarms whose
        // preference is off, leaving only the homework one.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNull(alarm(KeepQuietService.class));
        assertNull(alarm(IppReminderService.class));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void homeworkReminderNotifiesBesideTheIppOneAndSkipsADeletedHomework() throws Exception {
        HomeworkItem math = homework("Math", System.currentTimeMillis() + 3600000);
        broadcast("com.oblelio.kitsilano.RUN_BOOT");
        PendingIntent reminder = alarm(HomeworkReminderService.class).operation;
        fire(reminder);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        TestData.setDay(tomorrow, "Day 2 (IPP)");
        // The IPP reminder for tomorrow's "Day 2 (IPP)" posts under id 13.
        start(IppReminderService.class);
        assertEquals("IPP Reminder", title(13));
        // The homework notification is tagged "homework" and keyed by the item's id, so it sits
        // beside the IPP one with id 13 instead of replacing it.
        Notification notification = shadowOf(notes).getNotification("homework", math.getId().intValue());
        assertEquals("Math Homework Reminder", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Page 12", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals((long) math.getId(), tap.getLongExtra("id", -1));

        notes.cancelAll();
        math.delete();
        // The same PendingIntent fired after the item is deleted posts nothing, so the service
        // skips an id it cannot find.
        fire(reminder);
        assertEquals(0, shadowOf(notes).size());
    }

    @Test
    public void ippReminderNotifiesOnlyBeforeAnIppDayAndAlwaysRearms() throws Exception {
        Calendar tomorrow = TestData.pinTime(15, 30);
        tomorrow.add(Calendar.DATE, 1);
        TestData.setDay(tomorrow, "Day 1");
        prefs.edit().putBoolean("keep_quiet", true).putBoolean("ipp_reminder", true).commit();
        start(IppReminderService.class);
        // Tomorrow is a regular Day 1, so no IPP notification is posted.
        assertNull(title(13));
        assertEquals(day(1, "08:55"), alarmAt(KeepQuietService.class));
        // Run at exactly 15:30, both services arm the next day, so a trigger time equal to now
        // counts as passed.
        assertEquals(day(1, "15:30"), alarmAt(IppReminderService.class));
        assertTrue(alarm(KeepQuietService.class).allowWhileIdle && alarm(IppReminderService.class).allowWhileIdle);
        // The receiver's alarms replace the services' own.
        broadcast("com.oblelio.kitsilano.RUN_BOOT");
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        TestData.setDay(tomorrow, "Day 2 (IPP)");
        start(IppReminderService.class);
        assertEquals("IPP Reminder", title(13));
    }

    @Test
    public void keepQuietSilencesASchoolMorningAndRestoresAfterSchool() {
        // 08:55 is five minutes before the regular 9:00 first bell.
        TestData.setDay(TestData.pinTime(8, 55), "Day 1");
        prefs.edit().putBoolean("keep_quiet", true).commit();
        audio.setRingerMode(RINGER_MODE_VIBRATE);
        start(KeepQuietService.class);
        // The service silences a phone that was on vibrate and posts "In Class" under id 31415,
        // then arms its 14:35 run.
        assertEquals(RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals("In Class", title(31415));
        assertEquals(day(0, "14:35"), alarmAt(KeepQuietService.class));
        assertTrue(alarm(KeepQuietService.class).allowWhileIdle);

        TestData.pinTime(14, 35);
        start(KeepQuietService.class);
        // The 14:35 run keeps the phone silent and only arms the 15:03 one.
        assertEquals(RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(day(0, "15:03"), alarmAt(KeepQuietService.class));

        TestData.pinTime(15, 3);
        start(KeepQuietService.class);
        // At 15:03 the ringer goes back to vibrate, the mode it had before 08:55, and the
        // notification is removed.
        assertEquals(RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertNull(title(31415));
        assertEquals(day(1, "08:55"), alarmAt(KeepQuietService.class));
    }

    @Test
    public void notNowRestoresTheRingerAndTheAfternoonLeavesItAloneButArmsTomorrow() throws Exception {
        TestData.setDay(TestData.pinTime(8, 55), "Day 1");
        prefs.edit().putBoolean("keep_quiet", true).commit();
        audio.setRingerMode(RINGER_MODE_NORMAL);
        start(KeepQuietService.class);
        // The first action of the "In Class" notification starts a service that puts back the
        // normal ringer and removes the notification.
        fire(shadowOf(notes).getNotification(31415).actions[0].actionIntent);
        assertEquals(RINGER_MODE_NORMAL, audio.getRingerMode());
        assertNull(title(31415));

        audio.setRingerMode(RINGER_MODE_VIBRATE);
        TestData.pinTime(15, 3);
        start(KeepQuietService.class);
        // After "Not now", the user's later change to vibrate is left alone at 15:03, yet
        // tomorrow's 08:55 run is still armed.
        assertEquals(RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(day(1, "08:55"), alarmAt(KeepQuietService.class));
    }

    @Test
    public void keepQuietSkipsADayOffForTomorrowAndWaitsOnAnIppMorning() {
        Calendar today = TestData.pinTime(8, 55);
        TestData.setDay(today, "No School");
        prefs.edit().putBoolean("keep_quiet", true).putBoolean("keep_quiet_noti", false).commit();
        audio.setRingerMode(RINGER_MODE_NORMAL);
        start(KeepQuietService.class);
        // On a "No School" day the ringer is untouched and the next run is tomorrow morning.
        assertEquals(RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(day(1, "08:55"), alarmAt(KeepQuietService.class));

        TestData.setDay(today, "Day 2 (IPP)");
        start(KeepQuietService.class);
        assertEquals(RINGER_MODE_NORMAL, audio.getRingerMode());
        // On an IPP morning the service waits until 09:25, five minutes before the 9:30 first IPP
        // bell, just as 08:55 is five minutes before the regular 9:00.
        assertEquals(day(0, "09:25"), alarmAt(KeepQuietService.class));

        TestData.pinTime(9, 25);
        start(KeepQuietService.class);
        assertEquals(RINGER_MODE_SILENT, audio.getRingerMode());
        // keep_quiet_noti set to false silences the phone without posting "In Class".
        assertNull(title(31415));
        assertEquals(day(0, "14:35"), alarmAt(KeepQuietService.class));
    }
}
