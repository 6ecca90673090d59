// Stand-in for a Firebase Realtime Database reference to one location in the tree.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(Object value) {
        super(value);
    }

    /** The location at path below this one; path may have several '/'-separated parts. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(DataSnapshot.valueAt(value, path));
    }

    public void keepSynced(boolean keepSynced) {
        // The data is local already; there is nothing to keep in sync.
    }
}
