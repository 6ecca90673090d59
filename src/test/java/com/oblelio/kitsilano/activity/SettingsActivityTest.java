/*
 * Drives SettingsActivity and JimoActivity under Robolectric, and checks the preference rows, the
 * channel dialog, the theme colour picker, the theme each context applies and the image swapping.
 * Tests write shared preferences before open() so the screen reads them when it is created. open()
 * stores the controller that later assertions use. The static helpers texts, find, idle and tap
 * flatten or search view trees and settle the main looper. SplashActivityTest reuses them through
 * a static import.
 */
package com.oblelio.kitsilano.activity;

import android.app.AlertDialog;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.*;
import android.widget.*;

import com.google.firebase.messaging.FirebaseMessaging;
import com.oblelio.kitsilano.*;
import com.oblelio.kitsilano.service.HomeworkReminderService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The app's default shared preferences, which the activities under test read and write.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Set only by open(), so a test must call open() before using controller.get().
     */
    ActivityController<SettingsActivity> controller;

    /** The non-empty texts under v, each followed by "|"; a ListView gives all its rows'. */
    static String texts(View v) {
        String s = v instanceof TextView && ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
        // A ListView is read through its adapter rather than its children, so every row counts,
        // whether laid out or not.
        for (int i = 0; v instanceof ListView && i < ((ListView) v).getCount(); i++) {
            s += texts(((ListView) v).getAdapter().getView(i, null, (ListView) v));
        }
        // A ListView's own children are skipped so its rows are not counted twice. For example, a
        // TextView showing "Gray" adds "Gray|", while an empty one adds nothing.
        for (int i = 0; !(v instanceof ListView) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /**
     * Searches depth-first, testing v itself first, and stops at the first match. It returns null
     * if nothing matches. Unlike texts, it walks only attached children, so rows a ListView has
     * not laid out are not searched.
     */
    static <T> T find(View v, Class<T> type) {
        T found = type.isInstance(v) ? type.cast(v) : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), type);
        }
        return found;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(ListView list, int row) {
        // Clicks with a null view, using the row as both position and id, then idles so work
        // posted by the click handler runs.
        list.performItemClick(null, row, row);
        idle();
    }

    ListView open() {
        // The first ListView under the content view is the preference list.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        return find(controller.get().findViewById(android.R.id.content), ListView.class);
    }

    @After
    public void tearDown() {
        TestData.reset();
    }

    @Test
    public void showsPreferencesSwitchesPersistVersionOpensJimoAndLeavingSendsRunBoot() {
        // Saved before open(), so the summaries show "Grade 9" and "Gray".
        prefs.edit().putStringSet("channels", Collections.singleton("Grade 9")).putString("theme_color", "Gray").apply();
        ListView list = open();
        assertEquals("Channels|Grade 9|Theme colour|Gray|Keep quiet in class|Silence the phone during class on school days|"
                + "In-class notification|IPP reminder|Remind me the day before an IPP day|Version|1.0|", texts(list));
        tap(list, 3);
        // The default of true means the assertion holds only if the tap stored false.
        assertFalse(prefs.getBoolean("keep_quiet_noti", true));
        // Twenty taps on row 5 start nothing; the 21st starts JimoActivity.
        for (int i = 1; i <= 20; i++) {
            tap(list, 5);
        }
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        tap(list, 5);
        assertEquals(JimoActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // Pausing and stopping the screen must send the RUN_BOOT broadcast as the app's first
        // broadcast.
        controller.pause().stop();
        assertEquals("com.oblelio.kitsilano.RUN_BOOT", shadowOf(controller.get().getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void channelsWithNoneSavedCheckNothingAndOkSubscribesSavesReloads() throws Exception {
        // Grade_8 is subscribed beforehand so the test can see OK drop it. Topic names replace
        // spaces with underscores, so "Robotics Club" becomes "Robotics_Club".
        prefs.edit().putStringSet("new_channels", Collections.singleton("Robotics Club")).apply();
        FirebaseMessaging.getInstance().subscribeToTopic("Grade_8");
        // Written with single quotes for readability, then turned into valid JSON by the replace.
        TestData.database("{'CalendarEvents':[{'Year':2026,'Month':10,'Date':5,'Event':'Build','Note':'Lab','Channels':'Robotics Club'},"
                + "{'Year':2026,'Month':10,'Date':5,'Event':'Band','Note':'Gym','Channels':'Grade 8'}]}".replace('\'', '"'));
        ListView list = open();
        tap(list, 0);
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // "Robotics Club" sits at position 6 of the dialog. Nothing is checked even though Grade_8
        // is subscribed, so the checks come from the saved channels, which are unset here.
        assertEquals("Robotics Club", items.getItemAtPosition(6));
        assertEquals(0, items.getCheckedItemCount());
        items.performItemClick(null, 6, 6);
        // OK must subscribe the checked channel, drop the old topic, save the set and refresh the
        // summary. It must also keep only the Robotics Club event for 2026-10-05, not the Grade 8
        // one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("Robotics_Club"));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("Grade_8"));
        assertEquals(Collections.singleton("Robotics Club"), prefs.getStringSet("channels", null));
        assertTrue(texts(list).startsWith("Channels|Robotics Club|Theme"));
        assertEquals(Arrays.asList("Build", "Lab"), ((App) RuntimeEnvironment.getApplication()).getEventStrings(2026, 10, 5));
    }

    @Test
    public void themeColourPickSavesNameSetsSummaryAndOffersRelaunch() {
        tap(open(), 1);
        // Child 1 of the colour grid is expected to be Blue.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridLayout.class).getChildAt(1).performClick();
        idle();
        assertEquals("Blue", prefs.getString("theme_color", null));
        String screen = texts(controller.get().findViewById(android.R.id.content));
        assertTrue(screen, screen.contains("|Theme colour|Blue|"));
        // After a pick, the last texts on the screen are a relaunch message and its RELAUNCH
        // action.
        assertTrue(screen, screen.endsWith("|The new colour applies after a relaunch|RELAUNCH|"));
    }

    @Test
    public void themeActivitiesAndServiceApplyTheChosenColour() {
        // Each context is built while a different colour is saved: Blue for settings, Gray for
        // welcome, Yellow for the service. The pref changes after each creation, so the checks
        // show each one kept the colour it read when it was created.
        prefs.edit().putString("theme_color", "Blue").apply();
        open();
        prefs.edit().putString("theme_color", "Gray").apply();
        Context welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        prefs.edit().putString("theme_color", "Yellow").apply();
        Context service = Robolectric.buildService(HomeworkReminderService.class).create().get();
        Context[] themed = {controller.get(), welcome, service};
        int[] colours = {R.color.primary_blue, R.color.primary_gray, R.color.primary_yellow};
        for (int i = 0; i < 3; i++) {
            TypedValue value = new TypedValue();
            // With resolveRefs true, the colour reference resolves, so value.data holds the ARGB
            // colour itself.
            themed[i].getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
            assertEquals(themed[i].getResources().getColor(colours[i]), value.data);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void jimoImageSwapsFourTimesAndSixthLongTapAfterFiftyTapsToasts() throws Exception {
        long start = System.currentTimeMillis();
        // Created only: a slow first layout could hide a swap.
        JimoActivity jimo = Robolectric.buildActivity(JimoActivity.class).create().get();
        ImageView image = find(jimo.getWindow().getDecorView(), ImageView.class);
        // The first swap is due after a second; until the UI thread runs it, the shown bitmap
        // stays whole.
        Thread.sleep(1300);
        assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
        int[] colours = {0xFFEF6C00, 0xFF00897B}; // ojimo, jimo
        Bitmap last = null;
        // On the first pass last is null, so the loop reads the shown bitmap at once. Each later
        // pass polls for a different bitmap for up to 2 s, idling every 20 ms. Centre colours must
        // alternate, starting with index 0. If a swap never comes, the same bitmap is checked
        // against the other colour and the test fails.
        for (int swap = 0; swap < 4; swap++) {
            long deadline = System.currentTimeMillis() + 2000;
            while (((BitmapDrawable) image.getDrawable()).getBitmap() == last && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                idle();
            }
            last = ((BitmapDrawable) image.getDrawable()).getBitmap();
            assertEquals(colours[swap % 2], last.getPixel(last.getWidth() / 2, last.getHeight() / 2));
        }
        // At least 3 s must have passed since creation, so the three swaps observed cannot have
        // all come straight after the 1.3 s sleep.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        // After 51 taps, five long taps give no toast, and the sixth shows "subscribed".
        for (int tap = 0; tap < 51; tap++) {
            image.performClick();
        }
        for (int tap = 0; tap < 5; tap++) {
            image.performLongClick();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        image.performLongClick();
        assertEquals("subscribed", ShadowToast.getTextOfLatestToast());
    }
}
