/*
 * Runs a two-step first-launch flow in one container: a grade list, then a preferences screen,
 * after which MainActivity is started and this activity finishes. showGradeStep and
 * showSettingsStep each set the toolbar title, both button labels and the right button's click
 * listener for their step, and showSettingsStep also sets the left one, so the right button always
 * acts for whichever step was shown last. The chosen grade is kept as a string set under
 * "channels" in default shared preferences. That set becomes messaging topic subscriptions when
 * the user leaves the grade step. Whether a grade was picked survives recreation through the saved
 * instance state.
 */
package com.oblelio.kitsilano.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.oblelio.kitsilano.R;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class WelcomeActivity extends ThemeNoActionBarActivity {

    private Toolbar toolbar;
    private Button leftButton, rightButton;
    /**
     * Decides whether the grade step's right button reads NEXT or SKIP; the list click sets it,
     * and onSaveInstanceState keeps it so a recreated activity shows the same label.
     */
    private boolean gradeSelected = false;

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The keys and defaults of this step come entirely from the welcome_preferences
            // resource.
            addPreferencesFromResource(R.xml.welcome_preferences);
        }
    }

    public static class GradeFragment extends Fragment {
        public static GradeFragment newInstance() {
            GradeFragment fragment = new GradeFragment();
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_welcome_grade, container, false);

            // The editor is taken once per view and reused by every click; each click puts a fresh
            // set, so only the most recently clicked grade is stored.
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            ListView listView = (ListView) view.findViewById(R.id.grade_listView);
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, getResources().getStringArray(R.array.grades));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                // The click handler casts the host to
                                                // WelcomeActivity, so this fragment must only be
                                                // hosted there; it writes the activity's flag and
                                                // buttons directly.
                                                @Override
                                                public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                                                    ((WelcomeActivity) getActivity()).gradeSelected = true;
                                                    ((WelcomeActivity) getActivity()).setButtonLabels(null, "NEXT");
                                                    // The stored set pairs the clicked grade with the
                                                    // fixed promotions channel, e.g. a click on an entry
                                                    // named "Grade 10" stores {"Grade 10", "Haidaway
                                                    // Promotions"}.
                                                    editor.putStringSet("channels", new HashSet<>(Arrays.asList(
                                                            getResources().getStringArray(R.array.grades)[position], "Haidaway Promotions")));
                                                    editor.apply();
                                                }
                                            }
            );

            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        leftButton = (Button) findViewById(R.id.welcome_left_button);
        rightButton = (Button) findViewById(R.id.welcome_right_button);

        // Passing false adds the first fragment, since there is nothing on the back stack yet to
        // pop. A recreated activity has its fragments back: from the settings step it returns to
        // the grade step, and the grade step is not added twice.
        gradeSelected = savedInstanceState != null && savedInstanceState.getBoolean("gradeSelected");
        showGradeStep(getSupportFragmentManager().getFragments().size() > 1);

        toolbar.setTitle("Which grade are you in?");
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("Which grade are you in?");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("gradeSelected", gradeSelected);
    }

    // Back from the settings step returns to the grade step; otherwise back is ignored.
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getFragments().size() > 1)
            showGradeStep(true);
    }

    /**
     * A null label hides the button with INVISIBLE, which keeps its layout space; any other value,
     * including the empty string, makes it visible with that text.
     */
    public void setButtonLabels(String leftLabel, String rightLabel) {
        if (leftLabel == null)
            leftButton.setVisibility(View.INVISIBLE);
        else {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(leftLabel);
        }

        if (rightLabel == null)
            rightButton.setVisibility(View.INVISIBLE);
        else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(rightLabel);
        }
    }

    public void showGradeStep(boolean animate) {
        toolbar.setTitle("Which grade are you in?");
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("Which grade are you in?");

        setButtonLabels(null, gradeSelected ? "NEXT" : "SKIP");

        // Passing true pops the top back stack entry, which from the settings step brings the
        // grade fragment back using that transaction's pop animations. Passing false adds the
        // grade fragment only into an empty container, so a restored fragment is kept.
        if (animate)
            getSupportFragmentManager().popBackStack();
        else if (getSupportFragmentManager().getFragments().isEmpty())
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.nothing, R.anim.slide_left_exit, R.anim.slide_left_enter, R.anim.slide_left_exit)
                    .replace(R.id.container, GradeFragment.newInstance())
                    .addToBackStack("Grade")
                    .commit();

        // The listener is set again on every call because showSettingsStep replaces it with the
        // finishing action.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Set<String> channels = PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this).getStringSet("channels", null);
                // Null means no grade was ever clicked (the SKIP path), so subscriptions are left
                // untouched and the flow just moves on.
                if (channels != null) {
                    // A grade picked on an earlier pass is dropped before the current one is
                    // subscribed.
                    for (String grade : getResources().getStringArray(R.array.grades)) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(grade.replace(" ", "_"));
                    }
                    for (String channel : channels) {
                        // Topic names swap spaces for underscores because messaging topic names
                        // cannot contain spaces; "Haidaway Promotions" becomes
                        // "Haidaway_Promotions".
                        FirebaseMessaging.getInstance().subscribeToTopic(channel.replace(" ", "_"));
                    }
                }
                showSettingsStep();
            }
        });
    }

    public void showSettingsStep() {
        toolbar.setTitle("");
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        // The empty left label still makes the button visible and clickable, so it serves as a
        // back control without text.
        setButtonLabels("", "NEXT");

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit, R.anim.slide_left_enter, R.anim.slide_left_exit)
                .replace(R.id.container, new SettingsFragment())
                .addToBackStack("Settings")
                .commit();

        // Going back pops the settings entry through showGradeStep, which also rebinds the right
        // button to the subscribe-and-continue action.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGradeStep(true);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing right after starting MainActivity removes the welcome flow from the
                // task, so back from the main screen does not return here.
                Intent mainIntent = new Intent(WelcomeActivity.this, MainActivity.class);
                WelcomeActivity.this.startActivity(mainIntent);
                WelcomeActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                WelcomeActivity.this.finish();
            }
        });
    }

}
