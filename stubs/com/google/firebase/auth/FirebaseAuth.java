// Stand-in for Firebase Auth: accounts live in memory for the life of the process.
// Auth state listeners are posted to the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private String currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (passwords.containsKey(email)) {
            // Firebase fails here with FirebaseAuthUserCollisionException, and it rejects badly
            // formed emails and short passwords; this stub accepts any email and password.
            return failed(new IllegalArgumentException("The email address is already in use: " + email));
        }
        passwords.put(email, password);
        return signIn(email);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!passwords.containsKey(email)) {
            return failed(new FirebaseAuthInvalidUserException("There is no user with this email: " + email));
        }
        if (!passwords.get(email).equals(password)) {
            // A wrong password gives IllegalArgumentException here, not Firebase's
            // FirebaseAuthInvalidCredentialsException.
            return failed(new IllegalArgumentException("The password is invalid."));
        }
        return signIn(email);
    }

    /** The signed-in user's email, or null. The stand-in has no user object. */
    public String getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    /** The listener hears the current state once, then every sign-in and sign-out. */
    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<AuthResult> signIn(String email) {
        currentUser = email;
        notifyListeners();
        return new Task<AuthResult>(new AuthResult() { }, null);
    }

    private static Task<AuthResult> failed(Exception e) {
        return new Task<>(null, e);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void notifyListeners() {
        for (final AuthStateListener listener : new ArrayList<>(listeners)) {
            post(() -> listener.onAuthStateChanged(this));
        }
    }
}
