package com.oblelio.kitsilano;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the watch app the way the phone's messages do, under Robolectric: the message host
 * delivers /message1 to /message8 (class names) and /message9 (a day) to
 * WearMessageListenerService, the MainService it starts is built (the device's part), and after
 * a tick each posted card's id, title, text and actions are printed. The cards follow today's
 * calendar and the clock. Run: mvn -q test -Dtest=WatchStart
 */
@RunWith(RobolectricTestRunner.class)
public class WatchStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only created: onMessageReceived is called directly, with no binding by the message host.
        WearMessageListenerService listener = Robolectric.buildService(WearMessageListenerService.class).create().get();
        String[] classes = {"English", "Math", "Science", "PE", "Art", "History", "French", "Music"};
        for (int i = 0; i < 8; i++) {
            deliver(listener, "/message" + (i + 1), classes[i]);
        }
        // Today's date in the default zone, as yyyy-MM-dd.
        deliver(listener, "/message9", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
        ShadowNotificationManager cards = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The cards are posted off the main looper, so this waits in real time: up to 300 × 100 ms
        // = 30 s for the first card, then 1 s more for the rest. If no card comes, nothing is
        // printed.
        for (int i = 0; i < 300 && cards.size() == 0; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1000);
        // Only ids 316 to 318 are printed; ids with no card are skipped.
        for (int id = 316; id <= 318; id++) {
            Notification card = cards.getNotification(id);
            if (card != null) {
                System.out.println("== card " + id + ": " + card.extras.getCharSequence(Notification.EXTRA_TITLE));
                System.out.println("   " + card.extras.getCharSequence(Notification.EXTRA_TEXT));
                for (Notification.Action action : card.actions) {
                    System.out.println("   [" + action.title + "]");
                }
            }
        }
        // Destroyed so the service stops before the test ends.
        service.destroy();
    }

    static void deliver(WearMessageListenerService listener, final String path, final String data) {
        listener.onMessageReceived(new MessageEvent() {
            public String getPath() {
                return path;
            }

            public byte[] getData() {
                // Encodes with the platform default charset; the names and date here are plain
                // ASCII.
                return data.getBytes();
            }
        });
    }
}
