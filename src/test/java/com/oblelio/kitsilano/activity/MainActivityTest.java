/*
 * Starts MainActivity under Robolectric, switches pages with showPage, and checks the rows its
 * main list adapter builds, the dialogs it opens and the intents it starts. Each test stores its
 * inputs before start so the first build of the list reads them: TestData time and day labels,
 * ClassStore notes, the App's event map, the database, or a saved HomeworkItem. The helpers read
 * the list through its adapter rather than its laid-out children.
 */
package com.oblelio.kitsilano.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblelio.kitsilano.App;
import com.oblelio.kitsilano.R;
import com.oblelio.kitsilano.TestData;
import com.oblelio.kitsilano.content.HomeworkItem;
import com.oblelio.kitsilano.schedule.ClassStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void reset() {
        // Runs after every test, so whatever a test set through TestData is reset before the next
        // test starts.
        TestData.reset();
    }

    private static MainActivity start(Intent intent) {
        // setup() drives the activity through create, start, resume and visible; idling the main
        // looper then runs posted work, so the list is filled before any row is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(MainActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.main_list);
        // Builds a fresh row from the adapter with no recycled view, so it reflects the current
        // data even if the ListView has not laid out, and clicks on it reach the listeners the
        // adapter binds.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int rows(MainActivity activity) {
        // Counts adapter items, not visible children, so rows beyond the screen are counted too.
        return ((ListView) activity.findViewById(R.id.main_list)).getAdapter().getCount();
    }

    @Test
    public void todayListsPeriodsAndGapsAndHighlightsTheCurrentSlot() {
        // At a pinned 10:30 on "Day 2", the list is expected to hold 7 rows, mixing periods with
        // gaps such as the 10:15 - 10:20 Break at position 1. Only the row at position 2 is
        // highlighted.
        Calendar today = TestData.pinTime(10, 30);
        TestData.setDay(today, "Day 2");
        new ClassStore(RuntimeEnvironment.getApplication()).setNote(2, 2, "Math 10");
        MainActivity activity = start(new Intent());
        assertEquals("Today", activity.getTitle());
        assertEquals(7, rows(activity));
        assertEquals("Math 10", text(row(activity, 2), R.id.text1));
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.highlight).getVisibility());
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.highlight).getVisibility());
        assertEquals("Break", text(row(activity, 1), R.id.text1));
        assertEquals("10:15 - 10:20", text(row(activity, 1), R.id.text2));

        // Changing the day label and calling showPage rebuilds the list without restarting the
        // activity. An IPP day moves the first row to 9:30 - 10:25, and "No School" leaves no rows
        // at all.
        TestData.setDay(today, "Day 2 (IPP)");
        activity.showPage(MainActivity.PAGE_TODAY);
        assertEquals("9:30 - 10:25", text(row(activity, 0), R.id.text2));
        TestData.setDay(today, "No School");
        activity.showPage(MainActivity.PAGE_TODAY);
        assertEquals(0, rows(activity));
    }

    @Test
    public void eventsListsTodaysEventsFromTheDatabase() {
        // Keys are year, month and day. Calendar.MONTH counts from zero, so January is stored
        // under key 1. The value is a title followed by its note.
        Calendar today = Calendar.getInstance();
        ((App) RuntimeEnvironment.getApplication()).getCalendarEvents()
                .computeIfAbsent((long) today.get(Calendar.YEAR), k -> new HashMap<>())
                .computeIfAbsent((long) today.get(Calendar.MONTH) + 1, k -> new HashMap<>())
                .put((long) today.get(Calendar.DAY_OF_MONTH), Arrays.asList("Assembly", "In the gym"));
        MainActivity activity = start(new Intent());
        activity.showPage(MainActivity.PAGE_EVENTS);
        // One title and note pair makes one row, with the title in text1 and the note in text2.
        assertEquals(1, rows(activity));
        assertEquals("Assembly", text(row(activity, 0), R.id.text1));
        assertEquals("In the gym", text(row(activity, 0), R.id.text2));
    }

    /**
     * Clicks the row's click area, types the name into the dialog it opened, and presses OK. It
     * then idles so the save and the list refresh run before the caller reads rows.
     */
    private static void nameSlot(MainActivity activity, int position, String name) {
        row(activity, position).findViewById(R.id.click_area).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.class_name_editText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timetableSlotShowsOnItsTwinRowAndAnEmptyNameClearsIt() {
        MainActivity activity = start(new Intent());
        activity.showPage(MainActivity.PAGE_TIMETABLE);
        // The timetable page is expected to show 20 rows.
        assertEquals(20, rows(activity));
        // Position 11 is Day 1A's first row, slot 8, which shares "1-3" with Day 1's third row.
        nameSlot(activity, 11, "Chemistry 11");
        assertEquals("Chemistry 11", text(row(activity, 11), R.id.text1));
        // Row 3 carries the same "1-3" key, so the name given at row 11 must show there too.
        assertEquals("1-3", text(row(activity, 3), R.id.text2));
        assertEquals("Chemistry 11", text(row(activity, 3), R.id.text1));
        // Saving an empty name from the twin row clears the slot for both rows, bringing back the
        // placeholder.
        nameSlot(activity, 3, "");
        assertEquals("Click to add class", text(row(activity, 11), R.id.text1));
    }

    @Test
    public void announcementsComeFromTheDatabaseAndOpenTheirLinks() throws Exception {
        // One announcement stored under key "a", with a title, body and link.
        TestData.database("{\"Announcements\": {\"a\": {\"Title\": \"Bake sale\", \"Body\": \"Friday\", \"Link\": \"https://example.com/bake\"}}}");
        MainActivity activity = start(new Intent());
        activity.showPage(MainActivity.PAGE_ANNOUNCEMENTS);
        assertEquals("Friday", text(row(activity, 0), R.id.text2));
        row(activity, 0).findViewById(R.id.click_area).performClick();
        // The click must start an ACTION_VIEW intent whose data is the announcement's link.
        // getNextStartedActivity consumes that intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/bake", opened.getDataString());
    }

    @Test
    public void extrasOpenAnnouncementsAndTheHomeworkEditor() {
        // The item is saved before start so it has an id to pass in the "id" extra.
        HomeworkItem item = new HomeworkItem();
        item.setSubject("Physics 11");
        item.save();
        MainActivity activity = start(new Intent().putExtra("announcement", "Bake sale").putExtra("id", item.getId()));
        // With both extras, the activity opens on the Announcements page and also shows the
        // homework editor filled from the saved item.
        assertEquals("Announcements", activity.getTitle());
        assertEquals("Physics 11", ((TextView) activity.findViewById(R.id.homework_course_editText)).getText().toString());
        assertNotEquals(0, activity.getSupportFragmentManager().getFragments().size());
    }
}
