/*
 * Hosts the app's preference screen: the activity fills its content area with a SettingsFragment,
 * gives the action bar an up arrow that closes it, and broadcasts an app action each time it
 * stops. The fragment sets up three preferences. Channels opens a multi-choice list built from a
 * string array plus any "new_channels" saved in preferences. Confirming that list re-subscribes
 * Firebase Messaging topics, stores the set, refreshes the summary and reloads CalendarEvents into
 * the App-wide map with the same channel filter SplashActivity uses. Theme color offers three
 * swatches, stores a color name and can restart the process through SplashActivity, and tapping
 * the version entry enough times opens JimoActivity.
 */
package com.oblelio.kitsilano.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MenuItem;
import android.view.View;

import com.oblelio.kitsilano.App;
import com.oblelio.kitsilano.DatabaseProvider;
import com.oblelio.kitsilano.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.woalk.apps.lib.colorpicker.ColorPickerDialog;
import com.woalk.apps.lib.colorpicker.ColorPickerSwatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingsActivity extends ThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces whatever fills android.R.id.content, so the fragment is the whole screen; no
        // back-stack entry is added, so Back leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes this activity, returning to the screen below it rather than
        // navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStop() {
        // Sent on every stop, including when the user only switches away, so receivers of this
        // action run after any change made here; it goes out before super.onStop().
        sendBroadcast(new Intent("com.oblelio.kitsilano.RUN_BOOT"));
        super.onStop();
    }

    /**
     * All listeners in this fragment share the one prefs object and editor created in
     * onCreatePreferences.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Counts taps on the version entry; it lives in this fragment instance only, so it starts
         * at 0 again whenever the fragment is recreated.
         */
        int versionTapCount = 0;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preferences);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // One editor serves every listener below; each change is followed by apply(), which
            // writes asynchronously.
            final SharedPreferences.Editor editor = prefs.edit();
            final SwitchPreference keepQuiet = (SwitchPreference) findPreference("keep_quiet");
            final SwitchPreference keepQuietNoti = (SwitchPreference) findPreference("keep_quiet_noti");
            final SwitchPreference ippReminder = (SwitchPreference) findPreference("ipp_reminder");
            final Preference channels = findPreference("channels");
            // Null until the user has confirmed the channel dialog at least once; then the summary
            // stays empty.
            Set<String> channelsSet = prefs.getStringSet("channels", null);
            final StringBuilder builder = new StringBuilder();
            if (channelsSet != null && !channelsSet.isEmpty()) {
                for (String channel : channelsSet) {
                    builder.append(channel);
                    builder.append(", ");
                }
                // Drops the trailing ", " left by the loop, one character at a time: {"Band",
                // "Chess"} becomes "Band, Chess, " and then "Band, Chess". The set's iteration
                // order decides the listed order.
                builder.deleteCharAt(builder.length() - 1);
                builder.deleteCharAt(builder.length() - 1);
            }
            channels.setSummary(builder.toString());
            channels.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Reread on every click, so the dialog reflects choices confirmed earlier on
                    // this same screen.
                    Set<String> channelsSet = prefs.getStringSet("channels", null);
                    String[] items = getResources().getStringArray(R.array.channels);
                    // Copied into a list because the set returned by getStringSet must not be
                    // modified; the list collects the user's ticks until OK is pressed.
                    final ArrayList<String> list = channelsSet == null ? new ArrayList<String>() : new ArrayList<>(channelsSet);
                    final Set<String> newChannelsSet = prefs.getStringSet("new_channels", null);
                    if (newChannelsSet != null) {
                        // Appends the saved new channels after the built-in ones: 4 resource names
                        // and 2 saved new ones give 6 rows, with the new ones last in set order.
                        String[] newItems = new String[items.length + newChannelsSet.size()];
                        int i;
                        for (i = 0; i < items.length; i++) {
                            newItems[i] = items[i];
                        }
                        for (String channel : newChannelsSet) {
                            newItems[i] = channel;
                            i++;
                        }
                        items = newItems;
                    }
                    // One flag per row, ticked when that name is in the saved set; with no saved
                    // set every row starts unticked.
                    boolean[] checks = new boolean[items.length];
                    if (channelsSet != null) {
                        for (int i = 0; i < items.length; i++) {
                            if (channelsSet.contains(items[i])) {
                                checks[i] = true;
                            }
                        }
                    }
                    // items may be reassigned above, so a final copy is needed for the listeners
                    // to read.
                    final String[] finalItems = items;
                    new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setTitle(R.string.channels)
                            .setMultiChoiceItems(items, checks, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    // Tracks ticks live; Cancel discards the list, so nothing is
                                    // stored unless OK is pressed.
                                    if (isChecked) {
                                        list.add(finalItems[which]);
                                    } else {
                                        list.remove(finalItems[which]);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Unsubscribes from every row shown, then subscribes to the
                                    // ticked ones, so unticked channels are dropped. Spaces become
                                    // underscores because messaging topic names cannot contain
                                    // spaces.
                                    for (String channel : finalItems) {
                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(channel.replace(" ", "_"));
                                    }
                                    for (String channel : list) {
                                        FirebaseMessaging.getInstance().subscribeToTopic(channel.replace(" ", "_"));
                                    }
                                    // Stored as a fresh HashSet, which also collapses any name
                                    // that appears twice in the list.
                                    editor.putStringSet("channels", new HashSet<String>(list));
                                    editor.apply();

                                    // Rebuilds the summary the same way as on open, now from the
                                    // confirmed list.
                                    StringBuilder builder = new StringBuilder();
                                    if (list != null && !list.isEmpty()) {
                                        for (String channel : list) {
                                            builder.append(channel);
                                            builder.append(", ");
                                        }
                                        builder.deleteCharAt(builder.length() - 1);
                                        builder.deleteCharAt(builder.length() - 1);
                                    }
                                    preference.setSummary(builder.toString());

                                    // Reloads calendar events once so the new channel choice
                                    // takes effect right away. The map belongs to the App, which
                                    // outlives this screen, so a late answer still lands there.
                                    final App app = (App) getActivity().getApplication();
                                    // keepSynced(true) on the root keeps the whole database
                                    // mirrored locally, so this one-time read can be answered from
                                    // the cache.
                                    final DatabaseReference database = DatabaseProvider.getDatabase().getReference();
                                    database.keepSynced(true);
                                    database.child("CalendarEvents").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // Cleared first so events excluded by the new channel
                                            // choice disappear; if the read is cancelled, the old
                                            // map stays as it was.
                                            app.getCalendarEvents().clear();
                                            for (DataSnapshot eventRef : dataSnapshot.getChildren()) {
                                                // Events without a Channels child are kept for
                                                // everyone. Otherwise an event is kept only if one
                                                // of its comma-separated names is exactly in the
                                                // user's set; with no saved set it is dropped. For
                                                // "Band,Chess" and the set {"Chess"}, the split
                                                // gives "Band" and then "Chess", and the second
                                                // matches. Parts are not trimmed, so " Chess" would
                                                // not match.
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
                                                    // Builds a year → month → date tree keyed by the
                                                    // Long values Firebase returns for whole numbers,
                                                    // creating each level when it is absent.
                                                    Map<Long, Map<Long, List<String>>> yearTree = app.getCalendarEvents().get((Long) eventRef.child("Year").getValue());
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
                                                    // Each event adds two entries, its Event and then
                                                    // its Note, so a date with two events holds [event1,
                                                    // note1, event2, note2]; a missing child adds null.
                                                    eventTree.add(eventRef.child("Event").getValue(String.class));
                                                    eventTree.add(eventRef.child("Note").getValue(String.class));
                                                    // The puts link any newly made map into its parent;
                                                    // for maps that already existed they store the same
                                                    // object again.
                                                    monthTree.put((Long) eventRef.child("Date").getValue(), eventTree);
                                                    yearTree.put((Long) eventRef.child("Month").getValue(), monthTree);
                                                    app.getCalendarEvents().put((Long) eventRef.child("Year").getValue(), yearTree);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                                }
                            })
                            .show();
                    // Returning false means this listener does not claim the click, so the
                    // preference's default click handling still runs.
                    return false;
                }
            });
            final Preference themeColor = findPreference("theme_color");
            // Shows the stored color name, or "Yellow" when nothing has been chosen.
            themeColor.setSummary(prefs.getString("theme_color", "Yellow"));
            themeColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Three swatches in fixed order (yellow, blue, gray), laid out by the dialog
                    // in 3 columns.
                    int[] colors = new int[3];
                    colors[0] = getResources().getColor(R.color.primary_yellow);
                    colors[1] = getResources().getColor(R.color.primary_blue);
                    colors[2] = getResources().getColor(R.color.primary_gray);
                    // Preselects the swatch for the stored name; an unrecognised name leaves the
                    // yellow default.
                    int color = colors[0];
                    switch (prefs.getString("theme_color", "Yellow")) {
                        case "Yellow":
                            color = getResources().getColor(R.color.primary_yellow);
                            break;
                        case "Blue":
                            color = getResources().getColor(R.color.primary_blue);
                            break;
                        case "Gray":
                            color = getResources().getColor(R.color.primary_gray);
                            break;
                    }
                    ColorPickerDialog dialog = ColorPickerDialog.newInstance(R.string.pref_theme_color, colors, color, 3, ColorPickerDialog.SIZE_SMALL);
                    dialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int color) {
                            // Maps the chosen color back to its name by comparing resolved color
                            // values; a color that matches none stays "Yellow".
                            String colorString = "Yellow";
                            if (color == getResources().getColor(R.color.primary_yellow)) {
                                colorString = "Yellow";
                            } else if (color == getResources().getColor(R.color.primary_blue)) {
                                colorString = "Blue";
                            } else if (color == getResources().getColor(R.color.primary_gray)) {
                                colorString = "Gray";
                            }
                            themeColor.setSummary(colorString);
                            editor.putString("theme_color", colorString);
                            editor.apply();
                            // The new theme is only saved here; the Snackbar offers a relaunch to
                            // apply it.
                            Snackbar.make(getView(), getString(R.string.pref_theme_color_relaunch_warning), Snackbar.LENGTH_LONG).setAction(getString(R.string.pref_theme_color_relaunch), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Schedules SplashActivity to start 100 ms from now and then
                                    // ends the process with System.exit(0), so the app comes back
                                    // fresh with the stored theme. FLAG_CANCEL_CURRENT replaces
                                    // any earlier pending intent that has the same request code.
                                    Intent intent = new Intent(getActivity(), SplashActivity.class);
                                    PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                    AlarmManager mgr = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
                                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                                    System.exit(0);
                                }
                            }).show();
                        }
                    });
                    dialog.show(getFragmentManager(), "");
                    return false;
                }
            });
            final Preference version = findPreference("version");
            // If the package lookup throws, the exception is ignored and the version entry keeps
            // its existing summary.
            PackageInfo pInfo = null;
            try {
                pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            } catch (Exception e) {
            }
            if (pInfo != null) {
                version.setSummary(String.valueOf(pInfo.versionName));
            }
            version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The post-increment compares the old count, so taps 1–20 return false, and
                    // the 21st tap (old value 20) resets the counter and opens JimoActivity.
                    if (versionTapCount++ == 20) {
                        versionTapCount = 0;
                        final Intent jimo = new Intent(getActivity(), JimoActivity.class);
                        startActivity(jimo);
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
