/*
 * Builds one screen around a single RecyclerView whose adapter showPage swaps, driven by a
 * navigation drawer whose rows are the page titles in the order of the PAGE_ constants.
 * Announcements arrive once, asynchronously, from the Realtime Database into a list the
 * announcements adapter shares, and that page is redrawn if it is on screen when they land. The
 * homework editor is a fragment stacked over the list; its onSave and onDelete callbacks both
 * redraw the current page, which reloads its data.
 */
package com.oblelio.kitsilano.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.oblelio.kitsilano.DatabaseProvider;
import com.oblelio.kitsilano.R;
import com.oblelio.kitsilano.adapter.AnnouncementAdapter;
import com.oblelio.kitsilano.adapter.ScheduleAdapter;
import com.oblelio.kitsilano.adapter.ScheduleGridAdapter;
import com.oblelio.kitsilano.adapter.SessionAdapter;
import com.oblelio.kitsilano.content.AnnouncementObject;
import com.oblelio.kitsilano.content.ClassEntry;
import com.oblelio.kitsilano.content.HomeworkItem;
import com.oblelio.kitsilano.schedule.ClassStore;
import com.oblelio.kitsilano.schedule.PeriodTimes;
import com.oblelio.kitsilano.schedule.SchoolCalendar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Main screen: a drawer of pages (today, events, timetable, homework, announcements, settings)
 * shown one at a time in a single list, and the host of the homework editor.
 */
public class MainActivity extends ThemeNoActionBarActivity implements HomeworkEditorFragment.HomeworkListener {

    /**
     * Values are drawer positions: the drawer hands its clicked position straight to showPage,
     * which also indexes the pages title array with it, so this order must match R.array.pages.
     */
    public static final int PAGE_TODAY = 0, PAGE_EVENTS = 1, PAGE_TIMETABLE = 2, PAGE_HOMEWORK = 3,
            PAGE_ANNOUNCEMENTS = 4, PAGE_SETTINGS = 5;

    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    private RecyclerView list;
    private FloatingActionButton homeworkFab;
    private String[] pages;
    /**
     * The page last drawn; PAGE_SETTINGS never lands here because it opens another activity, so
     * after Settings and after any editor callback the previous page is the one redrawn.
     */
    private int page;
    private ClassStore classStore;
    /**
     * Kept in a field so the row-click listener indexes the same list the adapter was built from;
     * it is replaced on every visit to the homework page.
     */
    private List<HomeworkItem> homework;
    private final List<AnnouncementObject> announcements = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        list = (RecyclerView) findViewById(R.id.main_list);
        classStore = new ClassStore(this);
        homeworkFab = (FloatingActionButton) findViewById(R.id.homework_create_fab);
        homeworkFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 passes no existing item id, the same value the intent check at the end of
                // onCreate treats as none, so the editor starts a blank item.
                openEditor(HomeworkEditorFragment.newInstance(-1));
            }
        });

        pages = getResources().getStringArray(R.array.pages);
        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, pages));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                showPage(position);
            }
        });

        // A single-value read: the callback fires once with the whole Announcements node, after
        // onCreate has returned, so the first showPage below may draw an empty announcements list.
        DatabaseProvider.getDatabase().getReference().child("Announcements").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                announcements.clear();
                for (DataSnapshot announcementRef : dataSnapshot.getChildren()) {
                    AnnouncementObject announcement = new AnnouncementObject();
                    announcement.setTitle(announcementRef.child("Title").getValue(String.class));
                    announcement.setBody(announcementRef.child("Body").getValue(String.class));
                    // Link is optional; without it the announcement keeps no link and a tap on it
                    // does nothing.
                    String link = announcementRef.child("Link").getValue(String.class);
                    if (link != null) {
                        announcement.setLink(android.net.Uri.parse(link));
                    }
                    announcements.add(announcement);
                }
                // Only the visible announcements page is redrawn; it otherwise picks the data up
                // the next time showPage builds its adapter.
                if (page == PAGE_ANNOUNCEMENTS) {
                    showPage(PAGE_ANNOUNCEMENTS);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Extras passed on from a tapped notification by SplashActivity.
        showPage(getIntent().getStringExtra("announcement") != null ? PAGE_ANNOUNCEMENTS : PAGE_TODAY);
        // The default -1 means no homework to open; otherwise the editor opens after showPage,
        // over the page just drawn.
        long homeworkId = getIntent().getLongExtra("id", -1);
        if (homeworkId != -1) {
            openEditor(HomeworkEditorFragment.newInstance(homeworkId, new float[]{-2, -2}));
        }
    }

    /**
     * Builds a fresh adapter on every call, which is also how pages refresh after edits. Settings
     * returns before the page, title or floating button change, so the current page stays as it
     * was.
     */
    public void showPage(int position) {
        if (position == PAGE_SETTINGS) {
            startActivity(new Intent(this, SettingsActivity.class));
            return;
        }
        page = position;
        setTitle(pages[position]);
        homeworkFab.setVisibility(position == PAGE_HOMEWORK ? View.VISIBLE : View.GONE);
        switch (position) {
            case PAGE_TODAY:
                // Resolves the theme's primary colour to a plain int for the adapter, alongside
                // the slot PeriodTimes reports as current at this moment.
                TypedValue typedValue = new TypedValue();
                getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                list.setAdapter(new ScheduleGridAdapter(getTodayEntries(), null, false,
                        new PeriodTimes(this).getCurrentSlot(), this, typedValue.data));
                break;
            case PAGE_EVENTS:
                list.setAdapter(new ScheduleAdapter(this, new SchoolCalendar(this).getEntriesFor(Calendar.getInstance())));
                break;
            case PAGE_TIMETABLE:
                List<ClassEntry> slots = new ArrayList<>();
                for (int slot = 0; slot < 16; slot++) {
                    slots.add(newEntry(classStore.getNote(slot), ClassStore.getSlotCode(slot)));
                }
                // With headers at adapter positions 0, 5, 10 and 15, position 1 maps to slot 0, 4
                // to slot 3, 6 to slot 4 (6 - 1 - 1) and 19 to slot 15 (19 - 3 - 1).
                list.setAdapter(new ScheduleGridAdapter(slots, new ScheduleGridAdapter.GridClickListener() {
                    @Override
                    public void onGridClick(int position) {
                        // Adapter positions count the day headers: one before every four slots.
                        editSlot(position - position / 5 - 1);
                    }
                }));
                break;
            case PAGE_HOMEWORK:
                // Read from the database on each visit, so saves and deletes made in the editor
                // appear once onSave or onDelete redraws this page.
                homework = HomeworkItem.listAll(HomeworkItem.class);
                list.setAdapter(new SessionAdapter(this, homework, new SessionAdapter.SessionClickListener() {
                    @Override
                    public void onSessionClick(int position) {
                        openEditor(HomeworkEditorFragment.newInstance(homework.get(position).getId()));
                    }
                }));
                break;
            case PAGE_ANNOUNCEMENTS:
                list.setAdapter(new AnnouncementAdapter(this, announcements, new AnnouncementAdapter.OnAnnouncementClickListener() {
                    @Override
                    public void onAnnouncementClick(int position) {
                        if (announcements.get(position).getLink() != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW, announcements.get(position).getLink()));
                        }
                    }
                }));
                break;
        }
    }

    /**
     * Today's periods with the gaps between them, timed by the regular or the IPP timetable; no
     * rows on a day without school.
     */
    private List<ClassEntry> getTodayEntries() {
        // On a school day the rows alternate period and gap: four periods and the three gaps
        // between them, seven rows in all.
        List<ClassEntry> entries = new ArrayList<>();
        SchoolCalendar schoolCalendar = new SchoolCalendar(this);
        PeriodTimes times = new PeriodTimes(this);
        Calendar today = Calendar.getInstance();
        if (!schoolCalendar.isSchoolDayFor(today)) {
            return entries;
        }
        int dayType = schoolCalendar.getDayTypeFor(today);
        boolean ipp = schoolCalendar.isIppDayFor(today);
        for (int period = 0; period < 4; period++) {
            // Notes are numbered from 1, so loop period 0 reads note 1; the time range travels in
            // the room field.
            entries.add(newEntry(classStore.getNoteAt(dayType, period + 1), ipp
                    ? times.formatIppStart(period) + " - " + times.formatIppEnd(period)
                    : times.formatRegularStart(period) + " - " + times.formatRegularEnd(period)));
            if (period < 3) {
                entries.add(newEntry(getString(R.string.gap), ipp
                        ? times.formatIppPeriodEnd(period) + " - " + times.formatIppLaterStart(period)
                        : times.formatRegularPeriodEnd(period) + " - " + times.formatRegularLaterStart(period)));
            }
        }
        return entries;
    }

    /**
     * Builds one row: the course icon is looked up from the name, and the second line carries
     * whatever the caller passes, a time range or a slot code.
     */
    private ClassEntry newEntry(String name, String room) {
        ClassEntry entry = new ClassEntry();
        entry.setColor(ClassStore.getCourseIcon(this, name));
        entry.setName(name);
        entry.setRoom(room);
        return entry;
    }

    /**
     * Edits one timetable slot through a dialog with course suggestions; on OK the text is stored
     * under the slot's cycle and period and the timetable is redrawn so the grid shows it.
     */
    private void editSlot(final int slot) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.class_name)
                .setView(R.layout.class_name_dialog)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AutoCompleteTextView nameEdit = (AutoCompleteTextView) ((Dialog) dialogInterface).findViewById(R.id.class_name_editText);
                        classStore.setNote(ClassStore.getCycle(slot), ClassStore.getPeriodOfSlot(slot), nameEdit.getText().toString());
                        showPage(PAGE_TIMETABLE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // The dialog's content view exists only once show() has run, so the field is found and
        // filled after it.
        AutoCompleteTextView nameEdit = (AutoCompleteTextView) dialog.findViewById(R.id.class_name_editText);
        nameEdit.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.courses)));
        nameEdit.setText(classStore.getNote(slot));
    }

    /**
     * Sets this activity as listener so save and delete come back here, locks the drawer shut
     * while editing, and adds a back-stack entry so Back removes the editor and shows the list
     * beneath.
     */
    private void openEditor(HomeworkEditorFragment editor) {
        editor.setListener(this);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getSupportFragmentManager().beginTransaction().replace(R.id.editor_container, editor).addToBackStack("Homework").commit();
    }

    @Override
    public void onSave(HomeworkItem homework) {
        // Redraws the current page so a homework list rebuilt from the database includes the saved
        // item.
        showPage(page);
    }

    @Override
    public void onDelete(HomeworkItem homework) {
        // An item never saved has no id and no row to delete; either way the page is redrawn.
        if (homework.getId() != null) {
            homework.delete();
        }
        showPage(page);
    }
}
