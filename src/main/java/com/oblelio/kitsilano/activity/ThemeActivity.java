/*
 * Reads the "theme_color" value from the default shared preferences, defaulting to "Yellow", and
 * applies the matching Kitsilano colour style before the activity is created, so activities that
 * extend it open in the chosen colour.
 */
package com.oblelio.kitsilano.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.oblelio.kitsilano.R;

public class ThemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // read theme choice
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String themeName = prefs.getString("theme_color", "Yellow");

        // apply theme
        switch (themeName) {
            case "Yellow":
                setTheme(R.style.Theme_Kitsilano_Yellow);
                break;
            case "Blue":
                setTheme(R.style.Theme_Kitsilano_Blue);
                break;
            case "Gray":
                // A value other than the three names matches no case, so no setTheme call is made
                // and the theme from the manifest stays.
                setTheme(R.style.Theme_Kitsilano_Gray);
        }

        // setTheme must run before super.onCreate, because the theme has to be set before the base
        // class builds the window from it.
        super.onCreate(savedInstanceState);
    }
}
