// Stand-in for a Firebase Realtime Database query: here simply the data at one location.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class Query {

    final Object value;

    Query(Object value) {
        this.value = value;
    }

    /**
     * Posts this location's data to the listener once, on the main looper; the stand-in's data
     * never changes.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(value);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
