// Stand-in for the support library's NotificationCompat: its Builder is the platform
// Notification.Builder, with the setters the code chains before extend() returning the Builder,
// and its WearableExtender wraps the platform Notification.WearableExtender.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * The Builder here subclasses the platform Notification.Builder, which the library's Builder does
 * not, so platform setters not overridden below return the platform type and break a chain that
 * needs extend(); extend() takes only a WearableExtender.
 */
public class NotificationCompat {
    public static class Builder extends Notification.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setSmallIcon(int icon) {
            super.setSmallIcon(icon);
            return this;
        }

        @Override
        public Builder setContentTitle(CharSequence title) {
            super.setContentTitle(title);
            return this;
        }

        @Override
        public Builder setContentText(CharSequence text) {
            super.setContentText(text);
            return this;
        }

        @Override
        public Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
            super.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        @Override
        public Builder setShowWhen(boolean show) {
            super.setShowWhen(show);
            return this;
        }

        @Override
        public Builder setAutoCancel(boolean autoCancel) {
            super.setAutoCancel(autoCancel);
            return this;
        }

        @Override
        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            super.addAction(icon, title, intent);
            return this;
        }

        public Builder extend(WearableExtender extender) {
            super.extend(extender.extender);
            return this;
        }
    }

    public static class WearableExtender {
        private final Notification.WearableExtender extender = new Notification.WearableExtender();

        public WearableExtender setBackground(Bitmap background) {
            extender.setBackground(background);
            return this;
        }

        public WearableExtender setHintHideIcon(boolean hintHideIcon) {
            extender.setHintHideIcon(hintHideIcon);
            return this;
        }
    }
}
