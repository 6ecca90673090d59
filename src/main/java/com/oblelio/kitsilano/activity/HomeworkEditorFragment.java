/*
 * Edits one homework item: its course, description, attached image and due-date reminder. The host
 * creates it through newInstance with an id, where a negative id means a new item, and optionally
 * a touch point. onStart grows the editor out of that point, or out of the create button, with a
 * circular reveal. A new item then gets a dialog listing the schedule's class names. The image URI
 * lives in photoUri and is written to the item's notes field on save. Closing by save or delete
 * waits for the soft keyboard to drop, shrinks the editor with a reverse reveal and pops the back
 * stack, after which onDetach reports the save to the listener unless the item was deleted.
 */
package com.oblelio.kitsilano.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblelio.kitsilano.R;
import com.oblelio.kitsilano.adapter.ImageTextArrayAdapter;
import com.oblelio.kitsilano.adapter.StringSpinnerAdapter;
import com.oblelio.kitsilano.schedule.ClassStore;
import com.oblelio.kitsilano.content.ClassEntry;
import com.oblelio.kitsilano.content.HomeworkItem;
import com.oblelio.kitsilano.widget.KitsilanoSpinner;
import com.oblelio.kitsilano.widget.MenuHelper;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import io.codetail.animation.ViewAnimationUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The host must be MainActivity, whose public toolbar and drawerLayout fields are read here, and
 * it must call setListener before the editor can close.
 */
public class HomeworkEditorFragment extends Fragment {

    /**
     * URI of the image shown in the preview, either a "file:" path from the camera or a URI from
     * the picker; saveHomework stores it in the item's notes field, and null or empty means no
     * image.
     */
    private String photoUri;
    /**
     * The file the camera writes to; it becomes photoUri only when a shot comes back.
     */
    private String cameraUri;
    private AppCompatAutoCompleteTextView courseEdit;
    private EditText contentEdit;
    /**
     * Supplies the class names listed in the class-choice dialog for a new item.
     */
    private ClassStore scheduleStore;
    private ImageView previewImage;
    /**
     * A fresh unsaved item when isNew, otherwise the stored item loaded by homeworkId in
     * onCreateView.
     */
    private HomeworkItem homework;
    /**
     * Read from the "id" argument; a negative value marks a new item.
     */
    private long homeworkId;
    private boolean isNew;
    private HomeworkListener listener;
    private View rootView;
    /**
     * touchX and touchY become the argument coordinates in onCreate, or -1 each when those are
     * absent; the pair -2, -2 opens with no reveal and closes toward the display centre.
     */
    private float touchX;
    private float touchY = -2;

    /**
     * Set by the delete action so that onDetach skips onSave for an item that was removed.
     */
    private boolean deleted = false;
    /**
     * Guards onStart so the opening reveal and the class dialog run once per instance.
     */
    private boolean opened = false;
    /**
     * onSave is called from onDetach for every close that is not a delete; onDelete is called from
     * the delete menu action before the closing animation starts.
     */
    public interface HomeworkListener {
        void onSave(HomeworkItem homework);
        void onDelete(HomeworkItem homework);
    }

    /**
     * Stores no coordinates, so onCreate reads -1, -1, and both reveals centre on the create
     * button when it is found.
     */
    public static HomeworkEditorFragment newInstance(long id) {
        HomeworkEditorFragment fragment = new HomeworkEditorFragment();
        Bundle args = new Bundle();
        args.putLong("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * touch must hold at least two values. For example, {300, 500} reveals from (300, 500 plus the
     * toolbar height), and {-2, -2} opens without a reveal.
     */
    public static HomeworkEditorFragment newInstance(long id, float[] touch) {
        HomeworkEditorFragment fragment = new HomeworkEditorFragment();
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putFloat("x",touch[0]);
        args.putFloat("y",touch[1]);
        fragment.setArguments(args);
        return fragment;
    }
    public HomeworkEditorFragment() {
        // Required empty public constructor
    }

    /**
     * Does nothing when no app can handle ACTION_IMAGE_CAPTURE. When file creation fails, it shows
     * a toast and starts no camera.
     */
    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Toast.makeText(getActivity(), "Could not create a file for the photo", Toast.LENGTH_SHORT).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared for this app, or getUriForFile
                // throws; the camera gets a content URI because it writes into this app's own
                // storage.
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        "com.oblelio.kitsilano.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 870 is matched in onActivityResult, where cameraUri is promoted to
                // photoUri.
                startActivityForResult(takePictureIntent, 870);
            }
        }
    }

    /**
     * Creates an empty, uniquely named file in the app's external pictures directory and records
     * its "file:" path in cameraUri before the camera runs.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts generated characters between the prefix and ".jpg", so two shots
        // within the same second still get distinct files.
        File image = File.createTempFile(imageFileName,".jpg",storageDir);

        // Save a file: path; the preview hands it to ACTION_VIEW through the FileProvider
        cameraUri = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Lets the user pick a due date and time from two spinners. The choice is held in the final
     * arrays below and written to homework's due date only when "save" is pressed, and the item
     * itself is persisted later by saveHomework.
     */
    private void showReminderDialog() {
        // Index 0 serves the date spinner and index 1 the time spinner; each count skips the first
        // selection callback, which a spinner fires when it is set up.
        final int[] dateSelectCount = {0,0};
        // Last row picked in each spinner, kept so that a custom picker dismissed without a value
        // can put the spinner back on that row.
        final int[] lastDateSelection = {0,0};
        // The rows shown first, today at 08:00, stand until another row is picked.
        final Calendar today = Calendar.getInstance();
        final int[] selectedDate = {today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)};
        final int[] selectedTime = {8, 0};

        // The spinners are looked up only after show(), because the dialog's layout is inflated
        // while it is being shown.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Add reminder")
                .setView(R.layout.add_reminder_dialog)
                .setPositiveButton("save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Seconds are zeroed. For example, with date {2, 0, 15} meaning year 2,
                        // month 0, day 15 and time {13, 30}, this sets the year, month and day
                        // from the date array and 13:30:00.
                        Calendar c = Calendar.getInstance();
                        c.set(selectedDate[0],selectedDate[1],selectedDate[2],selectedTime[0],selectedTime[1],0);
                        homework.setDueDate(c.getTimeInMillis());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
        final KitsilanoSpinner dateSpinner = ((KitsilanoSpinner) dialog.findViewById(R.id.date_spinner));
        final KitsilanoSpinner timeSpinner = ((KitsilanoSpinner) dialog.findViewById(R.id.time_spinner));

        // The static arrays are passed to the adapters unchanged, while the dateStrings and
        // timeStrings copies have rows rewritten below and again by the custom pickers.
        String[] staticDateStrings = getResources().getStringArray(R.array.date_options);
        String[] staticTimeStrings = getResources().getStringArray(R.array.time_options);
        final String[] dateStrings = getResources().getStringArray(R.array.date_options);
        final String[] timeStrings = getResources().getStringArray(R.array.time_options_note);

        // Rows 0 and 1 become today's and tomorrow's dates in "MMMM d" form; tomorrow is now plus
        // 86,400,000 ms.
        dateStrings[0] = new SimpleDateFormat("MMMM d", Locale.US).format(new Date(System.currentTimeMillis()));
        dateStrings[1] = new SimpleDateFormat("MMMM d", Locale.US).format(new Date(System.currentTimeMillis() + (1000*60*60*24)));
        // Row 2, the custom-date row, shows the existing due date or stays empty when the due date
        // is -1, meaning none; an empty row 2 is how a dismissed picker knows that nothing was
        // chosen.
        if (homework.getDueDate() == -1) {
            dateStrings[2] = "";
        } else {
            dateStrings[2] = new SimpleDateFormat("MMMM d", Locale.US).format(new Date(homework.getDueDate()));
        }
        // Row 4, the custom-time row, follows the same rule with the "hh:mm a" time.
        if (homework.getDueDate() == -1) {
            timeStrings[4] = "";
        } else {
            timeStrings[4] = new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(homework.getDueDate()));
        }

        dateSpinner.setAdapter(new StringSpinnerAdapter(getActivity(),android.R.layout.simple_spinner_dropdown_item,staticDateStrings,dateStrings));
        timeSpinner.setAdapter(new StringSpinnerAdapter(getActivity(),android.R.layout.simple_spinner_dropdown_item,staticTimeStrings,timeStrings));
        // Rows 0 and 1 set the date at once, while row 2 opens a calendar picker and sets it only
        // when a date is confirmed.
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignore the selection that occurs by default.
                if (dateSelectCount[0] ++ > 0) {
                    // Captured before lastDateSelection is overwritten, so the dismiss listener
                    // can return to the row the user left.
                    final int previousSelection = lastDateSelection[0];
                    lastDateSelection[0] = i;
                    switch (i) {
                        case 0:
                            final Calendar now = Calendar.getInstance();
                            selectedDate[0] = now.get(Calendar.YEAR);
                            selectedDate[1] = now.get(Calendar.MONTH);
                            selectedDate[2] = now.get(Calendar.DAY_OF_MONTH);
                            break;
                        case 1:
                            final Calendar next = Calendar.getInstance();
                            next.setTimeInMillis(System.currentTimeMillis() + (1000 * 60 * 60 * 24));
                            selectedDate[0] = next.get(Calendar.YEAR);
                            selectedDate[1] = next.get(Calendar.MONTH);
                            selectedDate[2] = next.get(Calendar.DAY_OF_MONTH);
                            break;
                        case 2:
                            CalendarDatePickerDialogFragment datePicker = new CalendarDatePickerDialogFragment();
                            datePicker.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                                @Override
                                public void onDateSet(CalendarDatePickerDialogFragment dialog,int year, int monthOfYear, int dayOfMonth) {
                                    // Only the month and day are set here, because the label shows
                                    // "MMMM d"; the year goes straight into selectedDate[0].
                                    Calendar chosenDate = Calendar.getInstance();
                                    chosenDate.set(Calendar.MONTH,monthOfYear);
                                    chosenDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                                    dateStrings[2] = new SimpleDateFormat("MMMM d", Locale.US).format(chosenDate.getTime());
                                    selectedDate[0] = year;
                                    selectedDate[1] = monthOfYear;
                                    selectedDate[2] = dayOfMonth;
                                    ((StringSpinnerAdapter)dateSpinner.getAdapter()).notifyDataSetChanged();
                                }
                            })
                            .setFirstDayOfWeek(Calendar.SUNDAY)
                            .setDoneText(getString(android.R.string.ok))
                            .setCancelText(getString(android.R.string.cancel))
                            .setOnDismissListener(new CalendarDatePickerDialogFragment.OnDialogDismissListener() {
                                @Override
                                public void onDialogDismiss(DialogInterface dialog) {
                                    // If row 2 still has no label, no date was ever picked, so the
                                    // spinner returns to its earlier row; a label left by an
                                    // earlier pick keeps row 2 selected.
                                    if (dateStrings[2].length() == 0) {
                                        dateSpinner.setSelection(previousSelection);
                                    }
                                }
                            })
                            .show(getActivity().getSupportFragmentManager(), "Date");
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Rows 0 to 3 are fixed times of day and row 4 opens a radial time picker; the
        // skip-first-callback rule matches the date spinner.
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignore the selection that occurs by default.
                if (dateSelectCount[1] ++ > 0) {
                    final int previousSelection = lastDateSelection[1];
                    lastDateSelection[1] = i;
                    switch (i) {
                        case 0:
                            // Rows 0 to 3 set 08:00, 13:00, 18:00 and 20:00.
                            selectedTime[0] = 8;
                            selectedTime[1] = 0;
                            break;
                        case 1:
                            selectedTime[0] = 13;
                            selectedTime[1] = 0;
                            break;
                        case 2:
                            selectedTime[0] = 18;
                            selectedTime[1] = 0;
                            break;
                        case 3:
                            selectedTime[0] = 20;
                            selectedTime[1] = 0;
                            break;
                        case 4:
                            RadialTimePickerDialogFragment radialTimePickerDialogFragment = new RadialTimePickerDialogFragment();
                            radialTimePickerDialogFragment.setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                    Calendar chosenTime = Calendar.getInstance();
                                    chosenTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    chosenTime.set(Calendar.MINUTE, minute);
                                    // Only the hour and minute matter for the "hh:mm a" label. For
                                    // example, 14:05 shows "02:05 PM".
                                    timeStrings[4] = new SimpleDateFormat("hh:mm a", Locale.US).format(chosenTime.getTime());
                                    selectedTime[0] = hourOfDay;
                                    selectedTime[1] = minute;
                                    ((StringSpinnerAdapter)timeSpinner.getAdapter()).notifyDataSetChanged();
                                }
                            }).setDoneText(getString(android.R.string.ok)).setCancelText(getString(android.R.string.cancel)).setOnDismissListener(new RadialTimePickerDialogFragment.OnDialogDismissListener() {
                                @Override
                                public void onDialogDismiss(DialogInterface dialog) {
                                    // Same rollback as the date picker: an empty row 4 means no
                                    // time was chosen.
                                    if (timeStrings[4].length() == 0) {
                                        timeSpinner.setSelection(previousSelection);
                                    }
                                }
                            }).show(getActivity().getSupportFragmentManager(), "Time");
                            break;

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // For an existing due date, preselects the matching rows and seeds selectedDate and
        // selectedTime, so saving at once keeps the same date and time.
        if (homework.getDueDate() != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(homework.getDueDate());

            String date = new SimpleDateFormat("MMMM d", Locale.US).format(new Date(calendar.getTimeInMillis()));
            boolean dateSelected = false;
            // Compares only the "MMMM d" text, so a due date that falls on today's month and day
            // selects row 0 and one on tomorrow's selects row 1.
            for(int i = 0; i < dateStrings.length; i++) {
                if (dateStrings[i].equals(date)) {
                    dateSpinner.setSelection(i);
                    lastDateSelection[0] = i;
                    selectedDate[0] = calendar.get(Calendar.YEAR);
                    selectedDate[1] = calendar.get(Calendar.MONTH);
                    selectedDate[2] = calendar.get(Calendar.DAY_OF_MONTH);
                    dateSelected = true;
                    break;
                }
            }
            // When no row matched, the custom row is selected and given the date as its label.
            if (!dateSelected) {
                dateSpinner.setSelection(2);
                dateStrings[2] = date;
                lastDateSelection[0] = 2;
                selectedDate[0] = calendar.get(Calendar.YEAR);
                selectedDate[1] = calendar.get(Calendar.MONTH);
                selectedDate[2] = calendar.get(Calendar.DAY_OF_MONTH);
            }

            String time = new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(calendar.getTimeInMillis()));
            boolean timeSelected = false;
            // A preset time row is chosen only when its label is the same text as the formatted
            // time, for example "08:00 AM"; otherwise the custom row below is used.
            for(int i = 0; i < timeStrings.length; i++) {
                if (timeStrings[i].equals(time)) {
                    timeSpinner.setSelection(i);
                    lastDateSelection[1] = i;
                    selectedTime[0] = calendar.get(Calendar.HOUR_OF_DAY);
                    selectedTime[1] = calendar.get(Calendar.MINUTE);
                    timeSelected = true;
                    break;
                }
            }
            if (!timeSelected) {
                timeSpinner.setSelection(4);
                timeStrings[4] = time;
                lastDateSelection[1] = 4;
                selectedTime[0] = calendar.get(Calendar.HOUR_OF_DAY);
                selectedTime[1] = calendar.get(Calendar.MINUTE);
            }
        }
    }

    /**
     * Shows photoUri in the preview, scaled and cropped to the full display width and one third of
     * its height. A null or empty photoUri leaves the preview as it is.
     */
    public void loadThumbnail() {
        Bitmap bmp = null;
        if (photoUri != null && photoUri.length() > 0) {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            // The display's size, which is known before the editor is laid out.
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;

            try {
                AppBarLayout appbar = (AppBarLayout)rootView.findViewById(R.id.homework_editor_appBarLayout);
                // Raises the app bar by 4 dp, converted to pixels for the display, once an image
                // is being shown.
                ViewCompat.setElevation(appbar, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4,getResources().getDisplayMetrics()));
                // The thumbnail is scaled to the full display width and one third of its height.
                // For example, a 1080x1920 display gives 1080x640.
                bmp = ThumbnailUtils.extractThumbnail(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse(photoUri)),screenWidth,screenHeight/3);
                previewImage.setImageBitmap(bmp);
            } catch(Exception e) {
                // An image that cannot be shown leaves the item's saved one in place.
                photoUri = homework.getNotes();
            }
        }
    }

    /**
     * Needed before the editor closes, because onDetach and the delete action call the listener
     * without checking it for null.
     */
    public void setListener(HomeworkListener listener) {
        this.listener = listener;
    }

    /**
     * Called by the toolbar's navigation button. An empty course shakes the course field and keeps
     * the editor open; otherwise it hides the keyboard, stores all fields and closes the editor
     * with the shrinking reveal.
     */
    public void saveHomework() {
        homework.setSubject(courseEdit.getText().toString());

        // Make sure we have a course entered
        if (homework.getSubject().length() > 0) {
            // Make sure keyboard is dismissed
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // Start the save process
            homework.setNotes(photoUri);
            homework.setDescription(contentEdit.getText().toString());
            // Every field, including notes and description, is set before this save so all of them
            // are stored together.
            homework.save();

            // Run boot to create any reminders that are required
            if (homework.getDueDate() != -1) {
                // A broadcast with this action is sent only when a due date is set, so items
                // without one raise no reminder work.
                Intent bootIntent = new Intent("com.oblelio.kitsilano.RUN_BOOT");
                getActivity().sendBroadcast(bootIntent);
            }

            // Wait for the keyboard to disappear
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    rootView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = rootView.getRootView().getHeight();

                    // The keyboard height is the root height minus the visible frame's bottom. For
                    // example, 1920 minus 1100 gives 820, which is more than 15% (288), so the
                    // listener waits for a later layout pass.
                    int keypadHeight = screenHeight - r.bottom;

                    if (keypadHeight > screenHeight * 0.15) {
                        return;
                    }

                    // Animate the screen
                    hideWithCircularReveal();

                    // Removed only after the animation starts, so later layout passes don't run
                    // the close a second time.
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
            // Runs the check at once, so a keyboard that is already hidden closes the editor
            // without waiting for a layout change.
            rootView.getViewTreeObserver().dispatchOnGlobalLayout();
        } else {
            // Don't close, user has not selected a course
            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            courseEdit.startAnimation(shake);
        }
    }

    /**
     * Shrinks the editor from the full display diagonal to zero around a chosen centre, then hides
     * the container and pops the back stack.
     */
    public void hideWithCircularReveal() {
        final View rootLayoutView = rootView.findViewById(R.id.homework_container);
        FloatingActionButton hwFab = ((FloatingActionButton) getActivity().findViewById(R.id.homework_create_fab));
        int centreX = 100;
        int centreY = 100;
        // The centre is chosen in this order: the display centre for the -2, -2 pair, then a
        // positive touch point, then the create button's centre, and (100, 100) when none of these
        // apply.
        if (touchX == -2 && touchY == -2) {
            android.view.Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            centreX = size.x / 2;
            centreY = size.y / 2;
        } else if (touchX > 0 && touchY > 0){
            centreX = (int)touchX;
            // The touch y is shifted down by the activity toolbar's height. For example, a touch
            // at (300, 500) with a 168 px toolbar centres at (300, 668).
            centreY = (int)touchY+((MainActivity)getActivity()).toolbar.getHeight();
        } else if (hwFab != null) {
            // The centre of the button's bounds, for example a left of 900 and a right of 1068
            // giving x 984.
            centreX = (hwFab.getLeft() + hwFab.getRight()) / 2;
            centreY = (hwFab.getTop() + hwFab.getBottom()) / 2 + ((MainActivity)getActivity()).toolbar.getHeight();
        }

        android.view.Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The display diagonal, for example about 2203 px for a 1080x1920 display, reaches every
        // corner from any centre on the screen.
        float endRadius = (float) Math.hypot(size.x, size.y);

        Animator anim = ViewAnimationUtils.createCircularReveal(rootLayoutView, centreX, centreY, endRadius, 0);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(getResources().getInteger(
                android.R.integer.config_mediumAnimTime));

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator anim) {
            }

            @Override
            public void onAnimationRepeat(Animator anim) {
            }

            @Override
            public void onAnimationEnd(Animator anim) {
                // The container is hidden before the pop, so it doesn't reappear at full size
                // between the end of the animation and the removal of the fragment.
                rootLayoutView.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onAnimationCancel(Animator anim) {
            }
        });

        anim.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // Cancelled or failed results are ignored, so photoUri keeps its previous value.
        if (resultCode == Activity.RESULT_OK) {
            // 870 comes from launchCamera and 920 from the gallery chooser; after either, photoUri
            // is replaced and the preview reloaded.
            switch(requestCode) {
                case 870: {
                    // cameraUri was set by createImageFile just before the camera started.
                    photoUri = cameraUri;
                    loadThumbnail();
                    break;
                }
                case 920: {
                    // The picker returns the chosen image's URI in the result's data.
                    photoUri = returnedIntent.getData().toString();
                    loadThumbnail();
                    break;
                }

            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Reads the id and the touch coordinates; when the arguments don't include coordinates, the -1
     * defaults send both reveals to the create button's centre.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            homeworkId = getArguments().getLong("id");
            touchX = getArguments().getFloat("x",-1);
            touchY = getArguments().getFloat("y",-1);
            // A negative id marks a new item, which onCreateView creates instead of loading.
            isNew = homeworkId < 0;
        }
    }

    /**
     * Builds the editor, wires the toolbar, the menu, the preview and the course field, and then
     * either creates an empty item or loads the stored one into the fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_homework_editor, container, false);
        scheduleStore = new ClassStore(getActivity());

        Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("");

        // The toolbar's navigation button saves and closes; saveHomework refuses to close while
        // the course is empty.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveHomework();
            }
        });

        ActionMenuView menuView = (ActionMenuView)rootView.findViewById(R.id.homework_editor_menuView);
        MenuHelper.inflateMenu(getActivity().getMenuInflater(),menuView.getMenu(),true);
        // Each action's result comes back through a dialog or onActivityResult; returning false
        // reports no item as handled.
        menuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch(menuItem.getItemId()) {
                    case R.id.action_reminder: {
                        showReminderDialog();
                        break;
                    }
                    case R.id.action_camera: {
                        launchCamera();
                        break;
                    }
                    case R.id.action_photo: {
                        // Any image type through a chooser; request code 920 is handled in
                        // onActivityResult.
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 920);
                        break;
                    }
                    case R.id.action_delete: {
                        // The flag is set before anything else, so onDetach won't call onSave for
                        // the removed item; onDelete runs before the keyboard wait and the
                        // animation.
                        deleted = true;
                        listener.onDelete(homework);
                        // Make sure keyboard is dismissed
                        View view = getActivity().getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                        // Wait for the keyboard to disappear
                        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                rootView.getWindowVisibleDisplayFrame(r);
                                int screenHeight = rootView.getRootView().getHeight();

                                int keypadHeight = screenHeight - r.bottom;

                                if (keypadHeight > screenHeight * 0.15) {
                                    return;
                                }

                                // Animate the screen
                                hideWithCircularReveal();

                                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                        rootView.getViewTreeObserver().dispatchOnGlobalLayout();
                        break;
                    }
                }

                return false;
            }
        });
        previewImage = (ImageView)rootView.findViewById(R.id.homework_image_imageView);
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no image attached, a tap does nothing.
                if (photoUri == null || photoUri.length() == 0) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                Uri uri = Uri.parse(photoUri);
                // A camera shot is a file of this app's, which another app may read only through
                // the FileProvider.
                if ("file".equals(uri.getScheme())) {
                    uri = FileProvider.getUriForFile(getActivity(), "com.oblelio.kitsilano.fileprovider", new File(uri.getPath()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.setDataAndType(uri, "image/*");
                startActivity(intent);
            }
        });
        // Suggestions come from the fixed courses array, while the class dialog in onStart offers
        // the schedule's names.
        courseEdit = (AppCompatAutoCompleteTextView)rootView.findViewById(R.id.homework_course_editText);
        String[] courses = getResources().getStringArray(R.array.courses);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, courses);
        courseEdit.setAdapter(adapter);
        contentEdit = (EditText)rootView.findViewById(R.id.homework_content_editText);

        // A new item gets a fresh object and, 200 ms later, a synthetic tap at (0, 0) on the
        // course field, which sends that field a down and an up event.
        if (isNew) {
            homework = new HomeworkItem();
            courseEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    courseEdit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    courseEdit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            },200);
        } else {
            // Loads the stored item; photoUri is read from its notes field, which saveHomework
            // uses to store the image URI.
            homework = HomeworkItem.findById(HomeworkItem.class,homeworkId);
            photoUri = homework.getNotes();
            // previewImage and rootView are already assigned at this point, and loadThumbnail uses
            // both.
            loadThumbnail();
            courseEdit.setText(homework.getSubject());
            contentEdit.setText(homework.getDescription());
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The save is reported here instead of in saveHomework, so any detach that isn't a delete
     * calls onSave. It also unlocks the main activity's drawer.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (!deleted) {
            listener.onSave(homework);
        }
        ((MainActivity)getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Opens the editor either directly, when the -2 pair was passed, or with a growing reveal; for
     * a new item it then offers the schedule's classes.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Only the first start opens the editor; a return from the camera or gallery does not.
        if (opened) {
            return;
        }
        opened = true;

        if (touchX == -2 && touchY == -2) {
            if (isNew) {
                final List<ClassEntry> classes = new ArrayList<>();
                boolean noClasses = true;

                // Reads schedule slots 0 to 7 and keeps each non-empty name; a name found in two
                // slots appears twice.
                for(int i = 0; i < 8; i++) {
                    ClassEntry entry = new ClassEntry();
                    String note = scheduleStore.getNote(i);
                    if (note != null && note.length() > 0) {
                        entry.setColor(ClassStore.getCourseIcon(getActivity(), note));
                        entry.setName(note);
                        classes.add(entry);
                        noClasses = false;
                    }
                }

                if (!noClasses) {
                    ImageTextArrayAdapter classAdapter = new ImageTextArrayAdapter(getActivity(), R.layout.schedule_list_item,  classes);

                    // No row starts checked, because the initial index is -1; picking a row fills
                    // the course field and closes the dialog, while dismissing it leaves the field
                    // as it was.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.what_class_is_this_for)
                            .setSingleChoiceItems(classAdapter, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    courseEdit.setText(classes.get(i).getName());
                                    dialogInterface.dismiss();
                                }
                            })
                            .show();
                }
            }
        } else {
            // Same centre rules as hideWithCircularReveal without the display-centre case, because
            // the -2 pair never reaches this branch.
            final View rootLayoutView = rootView.findViewById(R.id.homework_container);
            FloatingActionButton hwFab = ((FloatingActionButton) getActivity().findViewById(R.id.homework_create_fab));
            int centreX = 100;
            int centreY = 100;
            if (touchX > 0 && touchY > 0){
                centreX = (int)touchX;
                centreY = (int)touchY+((MainActivity)getActivity()).toolbar.getHeight();
            } else if (hwFab != null) {
                centreX = (hwFab.getLeft() + hwFab.getRight()) / 2;
                centreY = (hwFab.getTop() + hwFab.getBottom()) / 2 + ((MainActivity)getActivity()).toolbar.getHeight();
            }

            android.view.Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            float endRadius = (float) Math.hypot(size.x, size.y);

            // Grows from radius 0 to the display diagonal, the reverse of the closing animation.
            Animator anim = ViewAnimationUtils.createCircularReveal(rootLayoutView, centreX, centreY, 0, endRadius);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(getResources().getInteger(
                    android.R.integer.config_mediumAnimTime));

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator anim) {
                }

                @Override
                public void onAnimationRepeat(Animator anim) {
                }

                @Override
                public void onAnimationEnd(Animator anim) {
                    // The class dialog waits for the end of the reveal, so it opens over the fully
                    // shown editor.
                    if (isNew) {
                        final List<ClassEntry> classes = new ArrayList<>();
                        boolean noClasses = true;

                        for(int i = 0; i < 8; i++) {
                            ClassEntry entry = new ClassEntry();
                            String note = scheduleStore.getNote(i);
                            if (note != null && note.length() > 0) {
                                entry.setColor(ClassStore.getCourseIcon(getActivity(), note));
                                entry.setName(note);
                                classes.add(entry);
                                noClasses = false;
                            }
                        }

                        if (!noClasses) {
                            ImageTextArrayAdapter classAdapter = new ImageTextArrayAdapter(getActivity(), R.layout.schedule_list_item,  classes);

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.what_class_is_this_for)
                                    .setSingleChoiceItems(classAdapter, -1, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            courseEdit.setText(classes.get(i).getName());
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator anim) {
                }
            });

            anim.start();
        }
    }
}
