// Stand-in for the support library's NotificationCompat; its Builder is the platform
// Notification.Builder with the obfuscated setter names.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
    public static class Builder extends Notification.Builder {
        public Builder(Context context) {
            super(context);
        }

        /** setContentTitle. */
        public Builder a(CharSequence title) {
            setContentTitle(title);
            return this;
        }

        /** setContentText. */
        public Builder b(CharSequence text) {
            setContentText(text);
            return this;
        }

        /** setSmallIcon. */
        public Builder a(int icon) {
            setSmallIcon(icon);
            return this;
        }

        /** setColor. */
        public Builder d(int argb) {
            setColor(argb);
            return this;
        }

        /** setOnlyAlertOnce. */
        public Builder a(boolean onlyAlertOnce) {
            setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        /** setShowWhen. */
        public Builder b(boolean show) {
            setShowWhen(show);
            return this;
        }

        /** setAutoCancel. */
        public Builder c(boolean autoCancel) {
            setAutoCancel(autoCancel);
            return this;
        }

        /** setOngoing. */
        public Builder d(boolean ongoing) {
            setOngoing(ongoing);
            return this;
        }

        /** setDefaults. */
        public Builder b(int defaults) {
            setDefaults(defaults);
            return this;
        }

        /** setPriority. */
        public Builder c(int priority) {
            setPriority(priority);
            return this;
        }

        /** setVisibility. */
        public Builder e(int visibility) {
            setVisibility(visibility);
            return this;
        }

        /** setWhen. */
        public Builder a(long when) {
            setWhen(when);
            return this;
        }

        /** setContentIntent. */
        public Builder a(PendingIntent intent) {
            setContentIntent(intent);
            return this;
        }

        /** setCategory. */
        public Builder a(String category) {
            setCategory(category);
            return this;
        }

        @Override
        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            super.addAction(icon, title, intent);
            return this;
        }

        /** build. */
        public Notification a() {
            return build();
        }
    }
}
