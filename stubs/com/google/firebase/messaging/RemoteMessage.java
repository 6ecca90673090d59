// Stand-in for a Firebase Cloud Messaging push, read from the extras the messaging host sends.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private static final String TITLE = "gcm.notification.title";
    private static final String BODY = "gcm.notification.body";

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    /** The notification part, or null for a data-only push. */
    public Notification getNotification() {
        if (extras.getString(TITLE) == null && extras.getString(BODY) == null) {
            return null;
        }
        return new Notification(extras.getString(TITLE), extras.getString(BODY));
    }

    public static class Notification {

        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
