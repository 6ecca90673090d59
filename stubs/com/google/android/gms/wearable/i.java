// Stand-in for the Wear OS listener service (obfuscated name kept as the app calls it).
// The message host calls a(g) once for each message that arrives.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class i extends Service {

    /** Called for each incoming message; does nothing unless overridden. */
    public void a(g messageEvent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
