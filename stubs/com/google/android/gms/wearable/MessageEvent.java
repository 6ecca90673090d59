// Stand-in for the Wear OS message event.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    /** The message payload. */
    byte[] getData();
}
