// Stand-in for the Wear OS listener service.
// The message host calls onMessageReceived once for each message that arrives.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    /** Does nothing unless overridden. */
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
