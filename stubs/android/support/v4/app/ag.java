// Stand-in for the support library's NotificationManagerCompat (obfuscated name ag): forwards
// to the platform NotificationManager.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class ag {
    private final NotificationManager manager;

    private ag(NotificationManager manager) {
        this.manager = manager;
    }

    /** from. */
    public static ag a(Context context) {
        return new ag((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** cancel. */
    public void a(int id) {
        manager.cancel(id);
    }

    /** notify. */
    public void a(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
