package com.oblelio.kitsilano.widget;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.oblelio.kitsilano.R;

/**
 * Fills the homework editor's menu.
 */
public class MenuHelper {

    /**
     * Inflates the editor menu into the given menu; with showAsActions every item is shown on the
     * bar instead of in the overflow.
     */
    public static void inflateMenu(MenuInflater inflater, Menu menu, boolean showAsActions) {
        inflater.inflate(R.menu.homework_editor, menu);
        // Without the flag, each item keeps the showAsAction its menu resource gives it.
        if (showAsActions) {
            for (int i = 0; i < menu.size(); i++) {
                // Applied to every item, so none is left in the overflow.
                menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }
}
