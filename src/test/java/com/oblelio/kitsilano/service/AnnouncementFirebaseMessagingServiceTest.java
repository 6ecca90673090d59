/*
 * Checks that a push holding a notification title and body becomes a notification with id 13,
 * coloured from the theme_color preference, whose tap opens SplashActivity with the title in the
 * "announcement" extra, and that a push carrying only data posts nothing. RemindersTest's IPP
 * reminder also posts under id 13 with no tag, so each of these notifications replaces the other.
 */
package com.oblelio.kitsilano.service;

import android.app.*;
import android.content.*;
import android.preference.PreferenceManager;

import com.oblelio.kitsilano.R;
import com.oblelio.kitsilano.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementFirebaseMessagingServiceTest {

    /** A push as the messaging host delivers it: a start intent holding the message. */
    static void push(Intent message) {
        // The MESSAGING_EVENT action is the one the Firebase messaging service handles, so
        // onMessageReceived runs as it would on a device.
        Robolectric.buildService(AnnouncementFirebaseMessagingService.class,
                message.setAction("com.google.firebase.MESSAGING_EVENT")).create().startCommand(0, 1);
    }

    @Test
    public void pushPostsThemedNotificationOpeningSplashAndDataOnlyPushPostsNothing() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // With no gcm.notification keys the message is data only.
        push(new Intent().putExtra("score", "3-1"));
        assertEquals(0, posted.size());
        // The theme must be set before the push because the colour is read when the notification
        // is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme_color", "Blue").apply();
        push(new Intent().putExtra("gcm.notification.title", "Assembly").putExtra("gcm.notification.body", "Gym at 10"));
        Notification notification = posted.getNotification(13);
        assertEquals("Assembly", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gym at 10", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getColor(R.color.primary_blue), notification.color);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Assembly", open.getStringExtra("announcement"));
    }
}
