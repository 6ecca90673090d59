// Stand-in for the support library's NotificationManagerCompat: forwards to the platform
// NotificationManager.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {
    private final NotificationManager manager;

    private NotificationManagerCompat(NotificationManager manager) {
        this.manager = manager;
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public void cancel(int id) {
        manager.cancel(id);
    }

    public void notify(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
