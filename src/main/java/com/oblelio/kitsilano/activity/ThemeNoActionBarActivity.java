/*
 * Applies the colour chosen under "theme_color" (default "Yellow") as a NoActionBar style before
 * creation, for activities that extend it and supply their own toolbar or none.
 */
package com.oblelio.kitsilano.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.oblelio.kitsilano.R;

public class ThemeNoActionBarActivity extends AppCompatActivity {
    // same thing as ThemeActivity but with the NoActionBar theme
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String themeName = prefs.getString("theme_color", "Yellow");

        // Each case mirrors ThemeActivity but picks the NoActionBar variant; an unknown name
        // leaves the manifest theme in place.
        switch (themeName) {
            case "Yellow":
                setTheme(R.style.Theme_Kitsilano_Yellow_NoActionBar);
                break;
            case "Blue":
                setTheme(R.style.Theme_Kitsilano_Blue_NoActionBar);
                break;
            case "Gray":
                setTheme(R.style.Theme_Kitsilano_Gray_NoActionBar);
        }

        // Runs after setTheme so the base class builds the window with the chosen style already
        // set.
        super.onCreate(savedInstanceState);
    }
}
