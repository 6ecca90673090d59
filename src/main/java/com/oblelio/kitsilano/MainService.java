/*
 * Keeps up to three wearable notifications current: a countdown to the next bell (id 316), the
 * next class (id 317) and a summary of tomorrow (id 318). A single-thread scheduler calls
 * updateNotifications every second while the screen is interactive. Otherwise it calls it only on
 * ticks whose seconds field reads 0. Hide flags are read from the preferences file that
 * ActionActivity writes. Each card carries an action to hide itself and an action to show each
 * other card that is hidden, and all of these launch ActionActivity. Schedule data comes from
 * SchoolCalendar, PeriodTimes and ClassStore. The fields carry state between ticks so that the
 * next-class and tomorrow cards are posted only when something changes.
 */
package com.oblelio.kitsilano;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.oblelio.kitsilano.schedule.ClassStore;
import com.oblelio.kitsilano.schedule.PeriodTimes;
import com.oblelio.kitsilano.schedule.SchoolCalendar;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainService extends Service {
    /**
     * Builders are kept between ticks. countdownBuilder is set to null when the countdown card is
     * hidden, so the final notify does not repost a stale one.
     */
    private NotificationCompat.Builder nextClassBuilder, tomorrowBuilder, countdownBuilder;
    /**
     * lastNextClassText is the class name last handled for card 317. Setting it to "" forces the
     * next non-empty name to be posted again.
     */
    private String nextClassText, tomorrowText, lastNextClassText = "";
    private String countdownText;
    private Long nextBellTime, timeUntilBell;
    private Spannable styledCountdown;
    private ScheduledExecutorService scheduler;
    /**
     * Set to true once the tomorrow card has been handled in the current stretch with no upcoming
     * bell. It is cleared when a bell is found again or the preferences change.
     */
    private boolean tomorrowNotified;
    /**
     * Snapshot of the whole preferences map, so a change to any key is detected, not just the
     * three hide flags.
     */
    private Map<String, ?> lastFlags;
    private NotificationManagerCompat notificationManager;
    /**
     * The six pending intents are built lazily on the first call and then reused for the life of
     * the service.
     */
    private PendingIntent hideCountdownIntent, hideNextClassIntent, hideTomorrowIntent;
    private Intent hideCountdownActivityIntent, hideNextClassActivityIntent, hideTomorrowActivityIntent;
    private PendingIntent showCountdownIntent, showNextClassIntent, showTomorrowIntent;
    private Intent showCountdownActivityIntent, showNextClassActivityIntent, showTomorrowActivityIntent;

    /**
     * Assigned lazily by the scheduler task before the first call to updateNotifications, which
     * dereferences it without a null check.
     */
    private SharedPreferences prefs;
    private SchoolCalendar schoolCalendar;
    private PeriodTimes periodTimes;
    private ClassStore classStore;

    /**
     * Runs only on the scheduler thread. With no school today or no bell left, it shows the
     * tomorrow card once. Otherwise it refreshes the countdown on every call and reposts the
     * next-class card only when the class name changes.
     */
    private void updateNotifications() {
        if (notificationManager == null)
            notificationManager = NotificationManagerCompat.from(this);
        // Masking to 28 bits keeps the value non-negative. Adding up to six still cannot overflow:
        // 0x0FFFFFFF + 6 is well below Integer.MAX_VALUE. Distinct request codes matter because
        // PendingIntent matching ignores extras. With one code, FLAG_UPDATE_CURRENT would
        // overwrite the hide and show extras of intents built earlier.
        int actionReqCode = (int) (System.currentTimeMillis() & 0xFFFFFFF);
        if (hideCountdownIntent == null) {
            hideCountdownActivityIntent = new Intent(this, ActionActivity.class);
            // NEW_TASK is needed because the activity is started from a service context rather
            // than from an activity.
            hideCountdownActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            hideCountdownActivityIntent.putExtra("hideCountdownCard", true);
            hideCountdownIntent = PendingIntent.getActivity(this, actionReqCode++, hideCountdownActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (hideNextClassIntent == null) {
            hideNextClassActivityIntent = new Intent(this, ActionActivity.class);
            hideNextClassActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            hideNextClassActivityIntent.putExtra("hideNextClassCard", true);
            hideNextClassIntent = PendingIntent.getActivity(this, actionReqCode++, hideNextClassActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (hideTomorrowIntent == null) {
            hideTomorrowActivityIntent = new Intent(this, ActionActivity.class);
            hideTomorrowActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            hideTomorrowActivityIntent.putExtra("hideTomorrowCard", true);
            hideTomorrowIntent = PendingIntent.getActivity(this, actionReqCode++, hideTomorrowActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (showCountdownIntent == null) {
            showCountdownActivityIntent = new Intent(this, ActionActivity.class);
            showCountdownActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The show intents carry false under the same keys as the hide intents, so
            // ActionActivity stores false and the card comes back.
            showCountdownActivityIntent.putExtra("hideCountdownCard", false);
            showCountdownIntent = PendingIntent.getActivity(this, actionReqCode++, showCountdownActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (showNextClassIntent == null) {
            showNextClassActivityIntent = new Intent(this, ActionActivity.class);
            showNextClassActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            showNextClassActivityIntent.putExtra("hideNextClassCard", false);
            showNextClassIntent = PendingIntent.getActivity(this, actionReqCode++, showNextClassActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (showTomorrowIntent == null) {
            showTomorrowActivityIntent = new Intent(this, ActionActivity.class);
            showTomorrowActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            showTomorrowActivityIntent.putExtra("hideTomorrowCard", false);
            showTomorrowIntent = PendingIntent.getActivity(this, actionReqCode++, showTomorrowActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // A changed hide flag rebuilds the cards that are otherwise posted only on a change.
        if (!prefs.getAll().equals(lastFlags)) {
            // The reset flags below make both the tomorrow card and the next-class card rebuild
            // with their new action sets.
            lastFlags = prefs.getAll();
            tomorrowNotified = false;
            lastNextClassText = "";
        }
        // no upcoming bell today: show the "tomorrow" card once
        if (!schoolCalendar.isSchoolToday()
            || periodTimes.getNextBellNow() == -1) {
            // Runs only once per stretch with no upcoming bell; the flag is cleared when a bell is
            // next found or a hide flag changes.
            if (!tomorrowNotified) {
                // With no bell pending, the countdown card and the next-class card are removed.
                notificationManager.cancel(316);
                notificationManager.cancel(317);
                // Cleared so that the next-class card is reposted when bells resume.
                lastNextClassText = "";
                tomorrowNotified = true;
                // A day on from now, so this summarises the same time tomorrow.
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.setTimeInMillis(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
                tomorrowText = schoolCalendar.getLabelFor(tomorrow);
                if (!prefs.getBoolean("hideTomorrowCard", false)) {
                    // Any label that contains "No" anywhere is shown as the fixed text "No School"
                    // instead of the label itself.
                    if (!tomorrowText.contains("No"))
                        tomorrowBuilder = new NotificationCompat.Builder(this)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setAutoCancel(false)
                                .setContentTitle("Tomorrow")
                                .setContentText(tomorrowText)
                                .setShowWhen(true)
                                .addAction(R.drawable.ic_visibility_off_white_48dp,
                                        "Hide Tomorrow Card",
                                        hideTomorrowIntent)
                                .extend(new NotificationCompat.WearableExtender()
                                        .setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.notification_bg)));
                    else
                        tomorrowBuilder = new NotificationCompat.Builder(this)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setAutoCancel(false)
                                .setContentTitle("Tomorrow")
                                .setContentText("No School")
                                .setShowWhen(true)
                                .addAction(R.drawable.ic_visibility_off_white_48dp,
                                        "Hide Tomorrow Card",
                                        hideTomorrowIntent)
                                .extend(new NotificationCompat.WearableExtender()
                                        .setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.notification_bg)));

                    // Adds a show action for each other card that is currently hidden, so hidden
                    // cards can be restored from this card.
                    if (prefs.getBoolean("hideCountdownCard", false))
                        tomorrowBuilder.addAction(R.drawable.ic_visibility_white_48dp,
                                "Show Countdown Card",
                                showCountdownIntent);
                    if (prefs.getBoolean("hideNextClassCard", false))
                        tomorrowBuilder.addAction(R.drawable.ic_visibility_white_48dp,
                                "Show Next Class Card",
                                showNextClassIntent);

                    if (tomorrowBuilder != null)
                        notificationManager.notify(318, tomorrowBuilder.build());
                }
                else
                    notificationManager.cancel(318);
            }
        }
        else {
            // A bell is pending, so the next stretch with no bell will show the tomorrow card
            // again.
            tomorrowNotified = false;
            // clear "tomorrow" notification if exists
            notificationManager.cancel(318);
            nextBellTime = periodTimes.getNextBellNow();
            // The value is in milliseconds. For example, 3,725,000 ms gives hours 1, minutes 62 %
            // 60 = 2 and seconds 3725 % 60 = 5, which formats as "  01:02:05" followed by the
            // label. Hours are taken modulo 24.
            timeUntilBell = nextBellTime - System.currentTimeMillis();
            // assign custom text to countdownText
            countdownText = String.format("  %s:%s:%s\n          until next bell",
                    new DecimalFormat("00").format((int) ((timeUntilBell / (1000 * 60 * 60)) % 24)),
                    new DecimalFormat("00").format((int) (timeUntilBell / (1000 * 60)) % 60),
                    new DecimalFormat("00").format((int) (timeUntilBell / 1000) % 60));
            // apply style to countdown text
            styledCountdown = new SpannableString(countdownText);
            // Characters 0–9 are the two leading spaces and "hh:mm:ss". Index 10 is the newline,
            // and the label starts at 11. These ranges hold only while every field formats to two
            // digits.
            styledCountdown.setSpan(new RelativeSizeSpan(1.9f), 0, 10, 0);
            styledCountdown.setSpan(new RelativeSizeSpan(0.8f), 11, countdownText.length(), 0);
            styledCountdown.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_text_light)), 0, 10, 0);
            styledCountdown.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondary_text_light)), 11, countdownText.length(), 0);
            // update normal countdown
            if (!prefs.getBoolean("hideCountdownCard", false)) {
                // A new builder is made on every tick. setOnlyAlertOnce keeps the repost under id
                // 316 from alerting the user again each second.
                countdownBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(false)
                        .setContentText(styledCountdown)
                        .setOnlyAlertOnce(true)
                        .setShowWhen(true)
                        .addAction(R.drawable.ic_visibility_off_white_48dp,
                                "Hide Countdown Card",
                                hideCountdownIntent)
                        .extend(new NotificationCompat.WearableExtender()
                                .setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.notification_bg))
                                .setHintHideIcon(true));
                if (prefs.getBoolean("hideNextClassCard", false))
                    countdownBuilder.addAction(R.drawable.ic_visibility_white_48dp,
                            "Show Next Class Card",
                            showNextClassIntent);
                if (prefs.getBoolean("hideTomorrowCard", false))
                    countdownBuilder.addAction(R.drawable.ic_visibility_white_48dp,
                            "Show Tomorrow Card",
                            showTomorrowIntent);
            }
            else {
                // drop the last countdown so it is not posted again below
                countdownBuilder = null;
                notificationManager.cancel(316);
            }
            // Reset on every tick. An empty string means there is no next class to show.
            nextClassText = "";
            // update next class notification
            if (periodTimes.getCurrentPeriod() != -1) {
                // Requests the period after the current one, and getClassName adds 1 again for
                // ClassStore. For example, current period 1 becomes getClassName(2), which reads
                // ClassStore note 3.
                nextClassText = getClassName(periodTimes.getCurrentPeriod()+1);
                if (periodTimes.getCurrentPeriod() == 0)
                    nextClassText = getClassName(1);
                // A missing or empty name is treated the same as no class, which removes card 317
                // below.
                if (nextClassText == null || nextClassText.length() <= 0)
                    nextClassText = "";
            }
            // Reposts only when the class name or a hide flag changes, so the card is not rebuilt
            // every second.
            if (nextClassText.length() != 0  && !lastNextClassText.equals(nextClassText)) {
                lastNextClassText = nextClassText;
                // lastNextClassText was already updated above, so a hidden card is not retried
                // until the name or a hide flag changes again.
                if (!prefs.getBoolean("hideNextClassCard", false)) {
                    nextClassBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setAutoCancel(false)
                            .setContentTitle("Next Class")
                            .setContentText(nextClassText)
                            .setShowWhen(true)
                            .addAction(R.drawable.ic_visibility_off_white_48dp,
                                    "Hide Next Class Card",
                                    hideNextClassIntent)
                            .extend(new NotificationCompat.WearableExtender()
                                    .setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.notification_bg)));
                    if (prefs.getBoolean("hideCountdownCard", false))
                        nextClassBuilder.addAction(R.drawable.ic_visibility_white_48dp,
                                "Show Countdown Card",
                                showCountdownIntent);
                    if (prefs.getBoolean("hideTomorrowCard", false))
                        nextClassBuilder.addAction(R.drawable.ic_visibility_white_48dp,
                                "Show Tomorrow Card",
                                showTomorrowIntent);
                    if (nextClassBuilder != null)
                        notificationManager.notify(317, nextClassBuilder.build());
                }
                else
                    notificationManager.cancel(317);
            }
            else if (nextClassText.length() == 0) {
                // Cleared so that the next non-empty name counts as a change and is posted.
                lastNextClassText = "";
                notificationManager.cancel(317);
            }
            // Posted last, under the same id on each tick, so the existing countdown notification
            // is replaced in place.
            if (countdownBuilder != null)
                notificationManager.notify(316, countdownBuilder.build());
        }
    }

    /** Today's class for a 0-based period, as getCurrentPeriod counts; ClassStore counts from 1. */
    private String getClassName(int period) {
        // The day type is taken from the current date, so the name always comes from today's
        // schedule.
        return classStore.getNoteAt(schoolCalendar.getDayTypeFor(Calendar.getInstance()), period + 1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so it offers no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The helpers are created before the scheduler starts, because its first tick runs
        // immediately and uses them.
        schoolCalendar = new SchoolCalendar(this);
        periodTimes = new PeriodTimes(this);
        classStore = new ClassStore(this);

        // A single thread means ticks never overlap, so the fields used by updateNotifications are
        // only ever touched from this thread.
        scheduler = Executors.newSingleThreadScheduledExecutor();

        scheduler.scheduleAtFixedRate
                (new Runnable() {
                    public void run() {
                        // The preferences are fetched on the first tick and reused after that.
                        if (prefs == null)
                            prefs = getSharedPreferences("com.oblelio.kitsilano",
                                    Context.MODE_PRIVATE);
                        // When the device is not interactive, an update happens only on ticks
                        // whose seconds field is 0. That is about once a minute, depending on when
                        // each fixed-rate tick lands.
                        if (((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive()  ||
                                (!((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive()
                                        && Calendar.getInstance().get(Calendar.SECOND)%60 == 0))
                            updateNotifications();
                    }
                }, 0, 1, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        // Stops future ticks from being scheduled. A tick that is already running is allowed to
        // finish.
        scheduler.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which restarts
        // the scheduler through onCreate.
        return START_STICKY;
    }
}
