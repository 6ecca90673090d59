// Stand-in for a Firebase Realtime Database query: here simply the data at one location.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class Query {

    final Object value;

    Query(Object value) {
        this.value = value;
    }

    /** Posts this location's data to the listener on the main looper. */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(value);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
        return listener;
    }

    /** Posts this location's data to the listener once; the stand-in's data never changes. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        addValueEventListener(listener);
    }
}
