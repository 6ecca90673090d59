// Stand-in for an older support NotificationCompat (obfuscated name x): builder d over the
// platform Notification.Builder and wearable extender r over Notification.WearableExtender.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class x {
    public static class d extends Notification.Builder {
        public d(Context context) {
            super(context);
        }

        /** setSmallIcon. */
        public d a(int icon) {
            setSmallIcon(icon);
            return this;
        }

        /** setContentTitle. */
        public d a(CharSequence title) {
            setContentTitle(title);
            return this;
        }

        /** setContentText. */
        public d b(CharSequence text) {
            setContentText(text);
            return this;
        }

        /** setOnlyAlertOnce. */
        public d a(boolean onlyAlertOnce) {
            setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        /** setShowWhen. */
        public d b(boolean show) {
            setShowWhen(show);
            return this;
        }

        /** setAutoCancel. */
        public d c(boolean autoCancel) {
            setAutoCancel(autoCancel);
            return this;
        }

        /** addAction. */
        public d a(int icon, CharSequence title, PendingIntent intent) {
            addAction(icon, title, intent);
            return this;
        }

        /** extend with a wearable extender. */
        public d a(r extender) {
            extend(extender.extender);
            return this;
        }

        /** build. */
        public Notification b() {
            return build();
        }
    }

    public static class r {
        private final Notification.WearableExtender extender = new Notification.WearableExtender();

        /** setBackground. */
        public r a(Bitmap background) {
            extender.setBackground(background);
            return this;
        }

        /** setHintHideIcon. */
        public r a(boolean hintHideIcon) {
            extender.setHintHideIcon(hintHideIcon);
            return this;
        }
    }
}
