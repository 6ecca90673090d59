/*
 * Tests the homework editor as MainActivity hosts it: each test starts on the homework page with
 * the clock pinned to 10:00 today, opens the editor from the floating button or a row, works it
 * through its menu, dialogs and pickers, and checks the HomeworkItem records, RUN_BOOT broadcasts
 * and the list left behind. Main-looper work such as fragment commits runs only when idle()
 * advances the looper, so the helpers idle after each action.
 */
package com.oblelio.kitsilano.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ActionMenuView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lettertile.drawable.LetterTile;
import com.oblelio.kitsilano.R;
import com.oblelio.kitsilano.TestData;
import com.oblelio.kitsilano.content.HomeworkItem;
import com.oblelio.kitsilano.schedule.ClassStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeworkEditorFragmentTest {
    /**
     * Replaced in the photo test by an activity launched the way a reminder tap would launch it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Pinned before the activity is built so the activity, the editor and the expected due
        // dates all read the same 10:00 today.
        TestData.pinTime(10, 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showPage(MainActivity.PAGE_HOMEWORK);
    }

    @After
    public void tearDown() {
        TestData.reset();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the editor from the floating button (row -1) or a homework row. */
    private View open(int row) {
        idle();
        ListView list = main.findViewById(R.id.main_list);
        (row < 0 ? main.findViewById(R.id.homework_create_fab)
                : list.getAdapter().getView(row, null, list).findViewById(R.id.click_area)).performClick();
        // Lets the asynchronously committed fragment transaction run, so the editor is the first
        // fragment and already has a view.
        idle();
        return main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    private void save(View editor) {
        ArrayList<View> nav = new ArrayList<>();
        // Only the first view whose content description contains Save is clicked.
        editor.findViewsWithText(nav, "Save", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        nav.get(0).performClick();
    }

    /** Returns the dialog the item shows at once. */
    private AlertDialog menu(View editor, int item) {
        ((ActionMenuView) editor.findViewById(R.id.homework_editor_menuView)).getMenu().performIdentifierAction(item, 0);
        // Taken before idling, so a dialog shown by later main-looper work cannot take its place
        // as the latest.
        AlertDialog shown = dialog();
        idle();
        return shown;
    }

    private static AlertDialog dialog() {
        // The most recently shown dialog; a picker opened from a reminder spinner row sits over
        // the reminder dialog, so after select this returns the picker while the test's reminder
        // variable still holds the dialog beneath.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /** setSelection(int) under Robolectric also calls the listener itself; this one does not. */
    private void select(Spinner spinner, int row) {
        spinner.setSelection(row, false);
        idle();
    }

    private void press(AlertDialog dialog, boolean ok) {
        dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private boolean closed(View editor) {
        idle();
        // Closed means the editor container is hidden and no fragment is left.
        return editor.findViewById(R.id.homework_container).getVisibility() == View.GONE && main.getSupportFragmentManager().getFragments().isEmpty();
    }

    private static void assertThumbnailFills(View editor) {
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) editor.findViewById(R.id.homework_image_imageView)).getDrawable();
        // The shown bitmap spans the full root width, whatever the source's size, such as the 40
        // px wide file written in the photo test.
        assertEquals(editor.getRootView().getWidth(), shown.getBitmap().getWidth());
    }

    /** Calendar.set keeps the milliseconds of the moment it was made. */
    private static void assertDue(Calendar due) {
        // Compared as doubles with a tolerance of 999 ms, so only differences under a second pass.
        assertEquals(due.getTimeInMillis(), HomeworkItem.first(HomeworkItem.class).getDueDate(), 999.0);
    }

    private List<Intent> broadcasts() {
        return shadowOf(main.getApplication()).getBroadcastIntents();
    }

    @Test
    public void newItemSavesOnlyWithACourseTakenFromTheClassPicker() {
        // Two stored notes give the class picker two rows; English, stored under cycle 2, period
        // 4, is the second.
        new ClassStore(main).setNote(1, 2, "Math 10");
        new ClassStore(main).setNote(2, 4, "English");
        // A new item shows the class picker straight away, before anything is typed.
        View editor = open(-1);
        AlertDialog picker = dialog();
        ListView classes = picker.getListView();
        assertEquals(2, classes.getCount());
        View row = classes.getAdapter().getView(1, null, classes);
        assertEquals("English", text(row, R.id.text1));
        assertTrue(((ImageView) row.findViewById(R.id.image1)).getDrawable() instanceof LetterTile);
        TextView course = editor.findViewById(R.id.homework_course_editText);

        // Saving with no course marks the course field with an animation, stores nothing and keeps
        // the editor open.
        save(editor);
        assertNotNull(course.getAnimation());
        assertEquals(0, HomeworkItem.count(HomeworkItem.class));
        assertFalse(closed(editor));

        shadowOf(picker).clickOnItem(1);
        assertEquals("English", course.getText().toString());
        type(editor, R.id.homework_content_editText, "Essay");
        save(editor);
        assertEquals("English:Essay", HomeworkItem.first(HomeworkItem.class).toString());
        // No reminder was set, so no RUN_BOOT broadcast goes out.
        assertTrue(broadcasts().isEmpty());
        assertTrue(closed(editor));
        assertEquals(1, ((ListView) main.findViewById(R.id.main_list)).getCount());
    }

    @Test
    public void reminderSetsTheDueDateAndPreselectsTheRowsOfAnExistingOne() {
        View editor = open(-1);
        type(editor, R.id.homework_course_editText, "Math");
        AlertDialog reminder = menu(editor, R.id.action_reminder);
        Spinner date = reminder.findViewById(R.id.date_spinner), time = reminder.findViewById(R.id.time_spinner);
        // Date row 2 and time row 4 open a picker dialog; cancelling it puts the spinner back on
        // row 0.
        select(date, 2);
        press(dialog(), false);
        assertEquals(0, date.getSelectedItemPosition());
        select(time, 4);
        press(dialog(), false);
        assertEquals(0, time.getSelectedItemPosition());
        // Date row 1 with time row 3 gives tomorrow at 20:00, as the expected due date below
        // shows.
        select(date, 1);
        select(time, 3);
        press(reminder, true);
        save(editor);
        // Saving a due date sends RUN_BOOT, the broadcast that arms reminders.
        assertEquals("com.oblelio.kitsilano.RUN_BOOT", broadcasts().get(0).getAction());
        Calendar due = Calendar.getInstance();
        // Built from the pinned today; a day of month past its end rolls into the next month.
        due.set(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH) + 1, 20, 0, 0);
        assertDue(due);

        editor = open(0);
        reminder = menu(editor, R.id.action_reminder);
        date = reminder.findViewById(R.id.date_spinner);
        time = reminder.findViewById(R.id.time_spinner);
        // Reopening the saved item preselects the rows that match its due date.
        assertEquals(1, date.getSelectedItemPosition());
        assertEquals(3, time.getSelectedItemPosition());
        // Nine days ahead at 19:15; seconds and milliseconds stay as the earlier set left them.
        due.set(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH) + 9, 19, 15);
        select(date, 2);
        ((DatePicker) shadowOf(dialog()).getView()).updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        press(dialog(), true);
        select(time, 4);
        TimePicker clock = (TimePicker) shadowOf(dialog()).getView();
        clock.setHour(19);
        clock.setMinute(15);
        press(dialog(), true);
        // The spinners now show the picked date as month name and day and the picked time in
        // 12-hour form.
        assertEquals(new SimpleDateFormat("MMMM d", Locale.US).format(due.getTime()), text(date, android.R.id.text1));
        assertEquals("07:15 PM", text(time, android.R.id.text1));
        press(reminder, true);
        save(editor);
        assertDue(due);

        editor = open(-1);
        type(editor, R.id.homework_course_editText, "Art");
        press(menu(editor, R.id.action_reminder), true);
        save(editor);
        // due was moved nine days ahead, so it goes back to now before building today at 08:00,
        // the due date the untouched rows give.
        due.setTimeInMillis(System.currentTimeMillis());
        due.set(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH), 8, 0, 0);
        assertEquals(due.getTimeInMillis(), HomeworkItem.last(HomeworkItem.class).getDueDate(), 999.0);
    }

    @Test
    public void cameraOrGalleryPhotoIsStoredAndLoadedAgainThenDeleteReachesListener() throws Exception {
        View editor = open(-1);
        type(editor, R.id.homework_course_editText, "Science");
        type(editor, R.id.homework_content_editText, "Lab report");
        View preview = editor.findViewById(R.id.homework_image_imageView);
        preview.performClick();
        menu(editor, R.id.action_camera);
        // Neither the empty preview nor the camera item starts anything while no app answers
        // ACTION_IMAGE_CAPTURE.
        assertNull(shadowOf(main).getNextStartedActivity());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        // With a camera app registered, the camera item now launches capture for a result.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        menu(editor, R.id.action_camera);
        Intent shot = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.oblelio.kitsilano.fileprovider", output.getAuthority());
        // The photo is written where the FileProvider Uri points, under the app's external files
        // directory, before a RESULT_OK with no data arrives; the editor then loads the file it
        // asked the camera to fill.
        File photo = new File(main.getExternalFilesDir(null), output.getPath());
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);
        assertThumbnailFills(editor);
        preview.performClick();
        // With a photo, tapping the preview opens it in a viewer with read permission granted on
        // the Uri.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(output, view.getData());
        assertNotEquals(0, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        menu(editor, R.id.action_photo);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        menu(editor, R.id.action_camera);
        // A cancelled camera result leaves the gallery photo in place, as the stored notes show.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        save(editor);
        assertEquals(Uri.fromFile(photo).toString(), HomeworkItem.first(HomeworkItem.class).getNotes());

        // A reminder's tap opens the item before the screen is laid out.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("id", HomeworkItem.first(HomeworkItem.class).getId())).setup().get();
        // Idling lets onCreate's editor transaction run; the editor then loads the saved course,
        // content and photo.
        idle();
        editor = main.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("Science", text(editor, R.id.homework_course_editText));
        assertEquals("Lab report", text(editor, R.id.homework_content_editText));
        assertThumbnailFills(editor);
        // Delete needs no further step here: the record is gone and the editor is closed.
        menu(editor, R.id.action_delete);
        assertEquals(0, HomeworkItem.count(HomeworkItem.class));
        assertTrue(closed(editor));
    }
}
