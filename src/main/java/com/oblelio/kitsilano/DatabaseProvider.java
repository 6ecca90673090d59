package com.oblelio.kitsilano;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Hands out the one Realtime Database instance that the screens read from.
 */
public class DatabaseProvider {

    private static FirebaseDatabase database;

    public static FirebaseDatabase getDatabase() {
        // Looked up on first call and kept, so every screen shares one instance.
        if (database == null) {
            database = FirebaseDatabase.getInstance();
        }
        return database;
    }
}
