// Stand-in for the Wear OS message event (obfuscated name kept as the app calls it).
package com.google.android.gms.wearable;

public interface g {
    /** The message path. */
    String a();

    /** The message payload. */
    byte[] b();
}
