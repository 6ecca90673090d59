package com.oblelio.kitsilano.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    static Intent launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunCreatesAccountAndWelcomesThenLaterRunsSignInAndOpenMain() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Intent next = launch(new Intent().putExtra("id", 7L).putExtra("announcement", "Assembly"));
        String token = prefs.getString("token", null);
        assertNotNull(token);
        assertTrue(prefs.getBoolean("2017", false));
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7L, next.getLongExtra("id", -1));
        assertEquals("Assembly", next.getStringExtra("announcement"));

        FirebaseAuth.getInstance().createUserWithEmailAndPassword("someone@users.example", "secret");
        next = launch(new Intent());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(token, prefs.getString("token", null));
        assertEquals(token.substring(0, 20) + "@users.example", FirebaseAuth.getInstance().getCurrentUser());
    }
}
