/*
 * Launches SplashActivity under Robolectric after preparing preferences, FirebaseAuth accounts,
 * FirebaseMessaging topics and database contents. It then checks which activity comes next, which
 * token and account end up current, which topics are subscribed and which calendar data is loaded.
 * The last test walks WelcomeActivity's grade and settings steps. texts and idle come from
 * SettingsActivityTest, and TestData is reset after each test.
 */
package com.oblelio.kitsilano.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.oblelio.kitsilano.App;
import com.oblelio.kitsilano.R;
import com.oblelio.kitsilano.TestData;
import com.oblelio.kitsilano.schedule.SchoolCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static com.oblelio.kitsilano.activity.SettingsActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The app's default shared preferences, where the splash keeps its "token", "2017", "channels"
     * and "new_channels" entries.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        TestData.reset();
    }

    /** Runs the splash until it has finished and the system has destroyed it. */
    static Intent launch(Intent intent) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Advances the main looper by 3 s of clock time, so delayed work from the splash runs
        // before it is torn down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        splash.pause().stop().destroy();
        // Returns the intent the splash started, or null if it started nothing.
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void firstRunCreatesAccountAndWelcomesThenLaterRunsSignInAndOpenMain() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // On a first run, a token is saved, "2017" is set, and the splash goes to WelcomeActivity
        // with both extras passed through.
        Intent next = launch(new Intent().putExtra("id", 7L).putExtra("announcement", "Assembly"));
        String token = prefs.getString("token", null);
        assertNotNull(token);
        assertTrue(prefs.getBoolean("2017", false));
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7L, next.getLongExtra("id", -1));
        assertEquals("Assembly", next.getStringExtra("announcement"));

        // Another account exists before the second launch. The splash still goes to Main, keeps
        // the same token, and ends on the account made from the token's first 20 characters plus
        // "@users.example".
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("someone@users.example", "secret");
        next = launch(new Intent());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(token, prefs.getString("token", null));
        assertEquals(token.substring(0, 20) + "@users.example", FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void storedTokenSignsInAgainResubscribesAndLoadsCalendarData() throws Exception {
        String token = "1700000000000storedtoken";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(token.substring(0, 20) + "@users.example", token.substring(15));
        FirebaseMessaging.getInstance().subscribeToTopic("Grade_8");
        prefs.edit().putString("token", token).putBoolean("2017", true).putStringSet("new_channels", Collections.singleton("Chess"))
                .putStringSet("channels", new HashSet<>(Arrays.asList("Grade 12", "Robotics Club"))).apply();
        String day = "{'Year':2026,'Month':12,'Date':2,";
        // The database marks 2026-12-02 as No School and lists three events. Only Assembly has no
        // Channels, and NewChannels lists Robotics Club.
        TestData.database(("{'CalendarDays':[" + day + "'Day':'No School'}],'CalendarEvents':["
                + day + "'Event':'Photos','Note':'Library','Channels':'Grade 9,Grade 12'},"
                + day + "'Event':'Band','Note':'Gym','Channels':'Grade 9'},"
                + day + "'Event':'Assembly','Note':'Hall'}],'NewChannels':['Robotics Club']}").replace('\'', '"'));
        App app = (App) RuntimeEnvironment.getApplication();
        SchoolCalendar calendar = new SchoolCalendar(app);
        // Before launch the date has a computed label; after launch the database's "No School"
        // replaces it.
        assertEquals("Day 2A", calendar.getLabel(2026, 12, 2));
        launch(new Intent());
        assertTrue(FirebaseMessaging.getInstance().getTopics().containsAll(Arrays.asList("Grade_12", "Robotics_Club")));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("Grade_8"));
        assertEquals("No School", calendar.getLabel(2026, 12, 2));
        // Photos is kept because the saved channels include Grade 12, Band is dropped because it
        // is Grade 9 only, and Assembly is kept because it has no channels. Each kept event adds
        // its title and then its note.
        assertEquals(Arrays.asList("Photos", "Library", "Assembly", "Hall"), app.getEventStrings(2026, 12, 2));
        // "new_channels" is replaced by the database's NewChannels list, so Chess is gone.
        assertEquals(Collections.singleton("Robotics Club"), prefs.getStringSet("new_channels", null));

        // The destroyed splash no longer hears sign-ins and sign-outs.
        prefs.edit().putStringSet("channels", Collections.singleton("Chess")).apply();
        FirebaseAuth.getInstance().signOut();
        idle();
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("Chess"));
    }

    @Test
    public void unknownStoredAccountIsReplacedByANewSavedOne() {
        // No account exists for this token, so the splash must save a new token and end signed in
        // as its account.
        prefs.edit().putString("token", "1600000000000unknown").putBoolean("2017", true).apply();
        launch(new Intent());
        String token = prefs.getString("token", null);
        assertNotEquals("1600000000000unknown", token);
        assertEquals(token.substring(0, 20) + "@users.example", FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void welcomeGradeNextSubscribesSettingsBackReturnsLastNextOpensMain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle();
        Button left = welcome.findViewById(R.id.welcome_left_button), right = welcome.findViewById(R.id.welcome_right_button);
        View step = welcome.findViewById(R.id.container), screen = (View) step.getParent();
        String gradeStep = "Which grade are you in?|Grade 8|Grade 9|Grade 10|Grade 11|Grade 12|NEXT|";
        // Until a grade is picked, the right button reads SKIP instead of NEXT.
        assertEquals(gradeStep.replace("NEXT", "SKIP"), texts(screen));
        ((ListView) welcome.findViewById(R.id.grade_listView)).performItemClick(null, 4, 4);
        // Picking position 4 saves Grade 12 together with "Haidaway Promotions".
        assertEquals(new HashSet<>(Arrays.asList("Grade 12", "Haidaway Promotions")), prefs.getStringSet("channels", null));
        assertEquals(gradeStep, texts(screen));
        // NEXT subscribes the saved channels as topics, then shows the settings step in the
        // container.
        right.performClick();
        idle();
        assertTrue(FirebaseMessaging.getInstance().getTopics().containsAll(Arrays.asList("Grade_12", "Haidaway_Promotions")));
        assertEquals("Keep quiet in class|Silence the phone during class on school days|IPP reminder|"
                + "Remind me the day before an IPP day|", texts(step));

        // Back returns to the grade step, and the picked grade keeps the button at NEXT.
        welcome.onBackPressed();
        idle();
        assertEquals(gradeStep, texts(screen));
        ((ListView) welcome.findViewById(R.id.grade_listView)).performItemClick(null, 0, 0);
        right.performClick();
        idle();
        // Picking Grade 8 and going on subscribes Grade_8 and drops Grade_12.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("Grade_8"));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("Grade_12"));
        left.performClick();
        idle();
        assertEquals(gradeStep, texts(screen));
        // The first press moves to the settings step. The second press, on the last step, starts
        // MainActivity and finishes the welcome screen without needing an idle.
        right.performClick();
        idle();
        right.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
