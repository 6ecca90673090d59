/*
 * Drives MainService and reads the cards it posts by id: 316 counts down to the next bell, 317
 * names the next class and 318 gives tomorrow's day label. Each test pins the clock and day labels
 * through TestData, starts the service and waits in real time, since the service ticks on its own.
 * Card actions are opened through their saved intents into ActionActivity, whose confirmation
 * delay runs on the main looper's virtual clock.
 */
package com.oblelio.kitsilano;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.wearable.activity.ConfirmationActivity;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;
import com.oblelio.kitsilano.schedule.ClassStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The shadow's getNotification(id) returns null for a card not posted, which the assertNull
     * checks rely on.
     */
    private final ShadowNotificationManager cards = shadowOf(manager);
    /**
     * Set by start, which every test here calls, so tearDown can destroy it.
     */
    private ServiceController<MainService> service;

    @After
    public void tearDown() {
        service.destroy();
        TestData.reset();
    }

    /** Starts MainService from this intent, as the system does, and waits for its first tick. */
    private void start(Intent intent) throws InterruptedException {
        // Only one service instance at a time; cancelling every card first means the wait below
        // sees only cards from the new instance.
        if (service != null) {
            service.destroy();
        }
        manager.cancelAll();
        service = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        // The first tick loads classes and resources, which can take a while here.
        for (int i = 0; i < 300 && cards.size() == 0; i++) {
            // Polls every 100 ms for up to 300 tries, about 30 s, until the first card appears.
            Thread.sleep(100);
        }
        // The loop stops at the first card, so one more second lets the rest of that tick's cards
        // be posted.
        Thread.sleep(1000);
    }

    private String text(int id, String key) {
        return cards.getNotification(id).extras.getCharSequence(key).toString();
    }

    private List<String> actions(int id) {
        List<String> titles = new ArrayList<>();
        // Titles keep the card's own order, so the list comparisons in the tests also check order.
        for (Notification.Action action : cards.getNotification(id).actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    /** Opens a card's action the way the system does. */
    private ActionActivity open(int id, String title) {
        for (Notification.Action action : cards.getNotification(id).actions) {
            if (action.title.toString().equals(title)) {
                // The intent wrapped in the action's PendingIntent; building ActionActivity from
                // it and checking its text ties the activity to the chosen action.
                Intent intent = shadowOf(action.actionIntent).getSavedIntent();
                ActionActivity activity = Robolectric.buildActivity(ActionActivity.class, intent).setup().get();
                assertEquals(title, ((TextView) activity.findViewById(R.id.textview)).getText().toString());
                return activity;
            }
        }
        throw new AssertionError(title + " not on card " + id);
    }

    /** Lets the confirmation run its 20 s, then waits for the next tick. */
    private void confirm(int id, String title) throws InterruptedException {
        ActionActivity activity = open(id, title);
        // Advances only the main looper's clock, so the 20 s pass at once; the service ticks on
        // real time, hence the real sleep afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(ConfirmationActivity.SUCCESS_ANIMATION, done.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, 0));
        Thread.sleep(1500);
    }

    @Test
    public void messagesFromThePhoneNameTheNextClass() throws Exception {
        WearMessageListenerService listener = Robolectric.buildService(WearMessageListenerService.class).create().get();
        // Eight distinct names, Class 1 to Class 8, so the name on the card tells which path
        // supplied it.
        for (int i = 1; i <= 8; i++) {
            final String path = "/message" + i, name = "Class " + i;
            listener.onMessageReceived(new MessageEvent() {
                public String getPath() { return path; }
                public byte[] getData() { return name.getBytes(); }
            });
        }
        TestData.setDay(TestData.pinTime(10, 30), "Day 2A");
        // Replays the service intent the listener started, so MainService starts the way the
        // messages made it start.
        start(shadowOf(app).getNextStartedService());
        assertEquals("Next Class", text(317, Notification.EXTRA_TITLE));
        // Day 2A is cycle 4: at 10:30 its second period runs, and the next, its third, folds
        // back to cycle 2's first, /message5.
        assertEquals("Class 5", text(317, Notification.EXTRA_TEXT));
    }

    @Test
    public void countdownOnSchoolDaysTomorrowAfterTheLastBellOrWithoutSchool() throws Exception {
        // Cloned before adding a day, so now keeps today's date; Calendar.add rolls over month and
        // year ends.
        Calendar now = TestData.pinTime(10, 30);
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DATE, 1);
        TestData.setDay(now, "Day 1");
        TestData.setDay(tomorrow, "Day 2 (IPP)");
        start(new Intent(app, MainService.class));
        // 10:30:31 or so; the second period ends at 11:35.
        assertTrue(text(316, Notification.EXTRA_TEXT).startsWith("  01:04:"));
        assertTrue(text(316, Notification.EXTRA_TEXT).endsWith("until next bell"));
        assertNull(cards.getNotification(318));

        // Only the clock moves, to 15:00, past the last bell; the labels stay, so the Tomorrow
        // card shows tomorrow's label as set.
        TestData.pinTime(15, 0);
        start(new Intent(app, MainService.class));
        assertNull(cards.getNotification(316));
        assertEquals("Tomorrow", text(318, Notification.EXTRA_TITLE));
        assertEquals("Day 2 (IPP)", text(318, Notification.EXTRA_TEXT));

        // Back to 10:30, but with no school either day there is no countdown and the Tomorrow card
        // carries the No School label.
        TestData.pinTime(10, 30);
        TestData.setDay(now, "No School");
        TestData.setDay(tomorrow, "No School");
        start(new Intent(app, MainService.class));
        assertNull(cards.getNotification(316));
        assertEquals("No School", text(318, Notification.EXTRA_TEXT));
    }

    @Test
    public void hiddenCardsLeaveOnTheNextTickAndTheOthersOfferToShowThem() throws Exception {
        Calendar now = TestData.pinTime(15, 0);
        TestData.setDay(now, "Day 1");
        // Cycle 1, period 3 holds the class the Next Class card names at 10:30 on Day 1, as the
        // later assertion shows.
        new ClassStore(app).setNote(1, 3, "Math");
        start(new Intent(app, MainService.class));
        confirm(318, "Hide Tomorrow Card");
        assertNull(cards.getNotification(318));

        // The service keeps running: moving the clock and waiting 1.5 s lets its next tick redraw
        // for 10:30 without a restart.
        TestData.pinTime(10, 30);
        Thread.sleep(1500);
        assertEquals("Math", text(317, Notification.EXTRA_TEXT));
        // Each card offers Hide for itself first, then Show for every hidden card, in the order
        // countdown, next class, tomorrow.
        assertEquals(Arrays.asList("Hide Countdown Card", "Show Tomorrow Card"), actions(316));
        confirm(316, "Hide Countdown Card");
        assertNull(cards.getNotification(316));
        assertEquals(Arrays.asList("Hide Next Class Card", "Show Countdown Card", "Show Tomorrow Card"), actions(317));
        // Showing the countdown first leaves a visible card to check once the Next Class card is
        // hidden.
        confirm(317, "Show Countdown Card");
        confirm(317, "Hide Next Class Card");
        assertNull(cards.getNotification(317));
        assertEquals(Arrays.asList("Hide Countdown Card", "Show Next Class Card", "Show Tomorrow Card"), actions(316));
    }

    @Test
    public void cancelledConfirmationSavesNothing() throws Exception {
        TestData.setDay(TestData.pinTime(10, 30), "Day 1");
        start(new Intent(app, MainService.class));
        ActionActivity activity = open(316, "Hide Countdown Card");
        // 19 s is just short of the 20 s confirmation; after the cancel, 5 more seconds pass the
        // deadline, yet no confirmation starts and no hideCountdownCard preference is written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        activity.findViewById(R.id.cancel_confirmation).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(app.getSharedPreferences("com.oblelio.kitsilano", Context.MODE_PRIVATE).contains("hideCountdownCard"));
    }
}
