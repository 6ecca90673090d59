/*
 * Base service that applies the user's "theme_color" choice before super.onCreate, so subclasses
 * resolve attributes such as colorPrimary against that theme.
 */
package com.oblelio.kitsilano.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.oblelio.kitsilano.R;

public class ThemeService extends Service {

    @Override
    public void onCreate() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String color=sharedPreferences.getString("theme_color","Yellow");
        // Only Yellow, Blue and Gray are matched; any other value leaves the theme unchanged.
        switch(color){
            case "Yellow":
                setTheme(R.style.Theme_Kitsilano_Yellow);
                break;
            case "Blue":
                setTheme(R.style.Theme_Kitsilano_Blue);
                break;
            case "Gray":
                setTheme(R.style.Theme_Kitsilano_Gray);
                break;
        }
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
