/*
 * Shows the splash layout while the app signs in to Firebase Auth with a generated
 * email-and-password credential and loads calendar data into the App object. A stored "token"
 * preference holds that credential. Without one, an account is created and the credential is saved
 * on success. With one, an auth-state listener is registered and the user is signed out; the
 * listener then signs back in, creates a new account if Firebase reports the user invalid, and
 * re-subscribes messaging topics while signed in. CalendarDays and CalendarEvents are read once
 * into App maps and NewChannels into preferences, and openNextScreen runs after 2 s or when either
 * calendar read ends, whichever comes first.
 */
package com.oblelio.kitsilano.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.oblelio.kitsilano.App;
import com.oblelio.kitsilano.DatabaseProvider;
import com.oblelio.kitsilano.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SplashActivity extends ThemeNoActionBarActivity {

    /**
     * Set by the first openNextScreen call; the timer and both calendar listeners all call it, and
     * any later call does nothing.
     */
    private boolean launched = false;
    /**
     * One-shot guards for the auth steps: each callback sets its flag before acting, so a callback
     * that fires again does not repeat its step. Indexes 0–1 belong to the new-account path and
     * 3–6 to the stored-credential path.
     */
    private boolean[] stepDone = new boolean[7];
    /**
     * Registered with a stored token; removed when this screen is destroyed, since each launch
     * registers its own.
     */
    private FirebaseAuth.AuthStateListener authStateListener;

    /**
     * 130 random bits printed in base 32 give at most 26 characters (130 / 5); with the 13-digit
     * millisecond time in front, the credential is up to 39 characters.
     */
    private String randomToken() {
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    private void openNextScreen() {
        if (!launched) {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The "2017" flag starts false, so the first launch goes to WelcomeActivity and sets
            // it; later launches go to MainActivity.
            if (!prefs.getBoolean("2017", false)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("2017", true);
                editor.apply();
                intent = new Intent(SplashActivity.this, WelcomeActivity.class);
            }
            // Forwards the "id" (default -1) and "announcement" extras that started this screen,
            // so the next screen receives them.
            if (getIntent() != null) {
                intent.putExtra("id", getIntent().getLongExtra("id", -1));
                intent.putExtra("announcement", getIntent().getStringExtra("announcement"));
            }
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // finish() keeps Back from returning to the splash.
            finish();
            launched = true;
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        final String token = prefs.getString("token", null);
        // Fallback that opens the next screen after 2000 ms even if no database answer has
        // arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openNextScreen();
            }
        }, 2000);

        final String credential;

        // No stored credential yet, either on first launch or because an earlier creation never
        // succeeded. The email uses the first 20 characters and the password everything from index
        // 15, so characters 15–19 appear in both.
        if (token == null) {
            credential = System.currentTimeMillis() + randomToken();
            auth.createUserWithEmailAndPassword(credential.substring(0, 20) + "@users.example", credential.substring(15))
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // Account creation normally leaves the new user signed in; this signs
                            // in explicitly only when no current user is set.
                            if (task.isSuccessful() && auth.getCurrentUser() == null && !stepDone[0]) {
                                stepDone[0] = true;
                                auth.signInWithEmailAndPassword(credential.substring(0, 20) + "@users.example", credential.substring(15));
                            }
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            // The credential is saved only after creation succeeds, so a failed
                            // attempt leaves token null and the next launch tries again.
                            if (!stepDone[1]) {
                                stepDone[1] = true;
                                editor.putString("token", credential);
                                editor.apply();
                            }
                        }
                    });
        } else {
            // Kept in the field so onDestroy can remove it, and added before signOut() so the
            // sign-out state change reaches it.
            auth.addAuthStateListener(authStateListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    // Signed out: signs in once with the stored credential, split the same way as
                    // when it was created.
                    if (auth.getCurrentUser() == null && !stepDone[3]) {
                        stepDone[3] = true;
                        auth.signInWithEmailAndPassword(token.substring(0, 20) + "@users.example", token.substring(15))
                                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AuthResult> task) {
                                        // FirebaseAuthInvalidUserException means the stored
                                        // account cannot be used, so a fresh credential is
                                        // generated and a new account is created; other errors
                                        // leave the user signed out for this launch.
                                        if (task != null && task.getException() != null && task.getException() instanceof FirebaseAuthInvalidUserException && !stepDone[4]) {
                                            stepDone[4] = true;
                                            // This local token shadows the stored one; only it is
                                            // saved on success, replacing the old credential.
                                            final String token = System.currentTimeMillis() + randomToken();
                                            auth.createUserWithEmailAndPassword(token.substring(0, 20) + "@users.example", token.substring(15))
                                                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<AuthResult> task) {
                                                            if (task.isSuccessful() && auth.getCurrentUser() == null && !stepDone[5]) {
                                                                stepDone[5] = true;
                                                                auth.signInWithEmailAndPassword(token.substring(0, 20) + "@users.example", token.substring(15));
                                                            }
                                                        }
                                                    })
                                                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                                                        @Override
                                                        public void onSuccess(AuthResult authResult) {
                                                            if (!stepDone[6]) {
                                                                stepDone[6] = true;
                                                                editor.putString("token", token);
                                                                editor.apply();
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                });
                    } else {
                        // Signed in: resets messaging topics by unsubscribing from every built-in
                        // channel and subscribing to the saved ones; with no saved set, topics are
                        // left alone. The listener can fire more than once, so this may repeat the
                        // same subscriptions.
                        Set<String> channels = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).getStringSet("channels", null);
                        if (channels != null) {
                            String[] items = getResources().getStringArray(R.array.channels);
                            for (String channel : items) {
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(channel.replace(" ", "_"));
                            }
                            for (String channel : channels) {
                                FirebaseMessaging.getInstance().subscribeToTopic(channel.replace(" ", "_"));
                            }
                        }
                    }
                }
            });
            // Forces a fresh sign-in on every launch that has a stored credential; the listener
            // above handles the rest.
            auth.signOut();
        }

        final DatabaseReference database = DatabaseProvider.getDatabase().getReference();
        // Keeps these nodes cached locally. Each listener below takes the data once per launch and
        // is then detached, so no finished splash stays attached.
        database.keepSynced(true);
        final Query calendarDaysQuery = database.child("CalendarDays");
        final Query calendarEventsQuery = database.child("CalendarEvents");
        final Query newChannelsQuery = database.child("NewChannels");
        calendarDaysQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ((App) getApplication()).getCalendarDays().clear();
                // Rebuilds the App's year → month → date → day-name map after the clear() above; a
                // later row with the same year, month and date overwrites the earlier name.
                for (DataSnapshot dayRef : dataSnapshot.getChildren()) {
                    Map<Long, Map<Long, String>> yearTree = ((App) getApplication()).getCalendarDays().get((Long) dayRef.child("Year").getValue());
                    if (yearTree == null) {
                        yearTree = new HashMap<>();
                    }
                    Map<Long, String> monthTree = yearTree.get((Long) dayRef.child("Month").getValue());
                    if (monthTree == null) {
                        monthTree = new HashMap<>();
                    }
                    monthTree.put((Long) dayRef.child("Date").getValue(), (String) dayRef.child("Day").getValue());
                    yearTree.put((Long) dayRef.child("Month").getValue(), monthTree);
                    ((App) getApplication()).getCalendarDays().put((Long) dayRef.child("Year").getValue(), yearTree);
                }
                // Whichever calendar read finishes first may open the next screen, so it can start
                // before the other read has filled its map.
                openNextScreen();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                openNextScreen();
            }
        });

        calendarEventsQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ((App) getApplication()).getCalendarEvents().clear();
                // Uses the same channel filter and tree as the reload in SettingsActivity, with
                // the channels saved before this launch.
                for (DataSnapshot eventRef : dataSnapshot.getChildren()) {
                    boolean hasChannel = !eventRef.hasChild("Channels");
                    if (!hasChannel) {
                        Set<String> userChannels = prefs.getStringSet("channels", null);
                        if (userChannels != null) {
                            String channels = (String) eventRef.child("Channels").getValue();
                            String[] channelsArray = channels.split(",");
                            for (String eventChannel : channelsArray) {
                                hasChannel = userChannels.contains(eventChannel);
                                if (hasChannel) {
                                    break;
                                }
                            }
                        }
                    }
                    if (hasChannel) {
                        Map<Long, Map<Long, List<String>>> yearTree = ((App) getApplication()).getCalendarEvents().get((Long) eventRef.child("Year").getValue());
                        if (yearTree == null) {
                            yearTree = new HashMap<>();
                        }
                        Map<Long, List<String>> monthTree = yearTree.get((Long) eventRef.child("Month").getValue());
                        if (monthTree == null) {
                            monthTree = new HashMap<>();
                        }
                        List<String> eventTree = monthTree.get((Long) eventRef.child("Date").getValue());
                        if (eventTree == null) {
                            eventTree = new ArrayList<>();
                        }
                        // Two entries per event, Event and then Note, in the order the snapshot
                        // lists the events.
                        eventTree.add(eventRef.child("Event").getValue(String.class));
                        eventTree.add(eventRef.child("Note").getValue(String.class));
                        monthTree.put((Long) eventRef.child("Date").getValue(), eventTree);
                        yearTree.put((Long) eventRef.child("Month").getValue(), monthTree);
                        ((App) getApplication()).getCalendarEvents().put((Long) eventRef.child("Year").getValue(), yearTree);
                    }
                }
                openNextScreen();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read the map keeps whatever it already held, and the next screen
                // still opens.
                openNextScreen();
            }
        });

        newChannelsQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Collects each child's value into a set, so repeated names collapse; the settings
                // channel dialog appends these names to its list.
                Set<String> set = new HashSet<>();
                for (DataSnapshot channelRef : dataSnapshot.getChildren()) {
                    set.add((String) channelRef.getValue());
                }
                // Replaces the previous set entirely; a node with no children stores an empty set,
                // and a cancelled read leaves the old set.
                editor.putStringSet("new_channels", set);
                editor.apply();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // no op
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only the stored-credential path registers a listener, so the field is null after a first
        // launch.
        if (authStateListener != null) {
            FirebaseAuth.getInstance().removeAuthStateListener(authStateListener);
        }
        super.onDestroy();
    }
}
