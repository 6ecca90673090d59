// Stand-in for a Firebase Realtime Database error. The local stand-in never fails a read, so none
// is ever made; the app only names the type in onCancelled.
package com.google.firebase.database;

public class DatabaseError {
}
