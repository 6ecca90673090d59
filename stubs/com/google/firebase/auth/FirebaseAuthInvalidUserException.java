// Stand-in for the Firebase Auth error raised when no account has the given email.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends Exception {

    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
