// Stand-in for the support library's SwitchPreference: a Preference whose row holds a switch
// bound to a boolean in the default SharedPreferences (handled by PreferenceFragmentCompat).
package android.support.v14.preference;

import android.content.Context;
import android.support.v7.preference.Preference;

public class SwitchPreference extends Preference {
    /**
     * Only the Context constructor exists, unlike the library, which also has the AttributeSet one
     * used when inflating XML.
     */
    public SwitchPreference(Context context) {
        super(context);
    }
}
