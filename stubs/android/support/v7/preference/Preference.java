// Stand-in for the support library's Preference: one row of a PreferenceFragmentCompat list.
package android.support.v7.preference;

import android.content.Context;

public class Preference {
    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    // Filled from the preference XML by PreferenceFragmentCompat.
    String key;
    CharSequence title;
    CharSequence summary;
    boolean defaultValue;
    OnPreferenceClickListener clickListener;
    Runnable onChanged;

    public Preference(Context context) {
    }

    /** The row showing it is refreshed. */
    public void setSummary(CharSequence summary) {
        this.summary = summary;
        if (onChanged != null) {
            onChanged.run();
        }
    }

    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        clickListener = listener;
    }
}
