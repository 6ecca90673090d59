// Stand-in for the support library's PreferenceFragmentCompat: inflates a preference XML and
// shows the preferences as rows of a ListView; switches persist to the default SharedPreferences.
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v14.preference.SwitchPreference;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike the library, rows sit in a ListView rather than a RecyclerView, every tag but
 * PreferenceScreen becomes one flat row, and only boolean switch values are stored.
 */
public abstract class PreferenceFragmentCompat extends Fragment {
    private final List<Preference> preferences = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return preferences.size();
        }

        @Override
        public Object getItem(int position) {
            return preferences.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createRow(parent.getContext(), preferences.get(position));
        }
    };

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root key is always null and the arguments are ignored, so a nested screen cannot be
        // picked as the library allows.
        onCreatePreferences(savedInstanceState, null);
    }

    public void addPreferencesFromResource(int xmlResId) {
        Context context = getActivity();
        int[] attrs = {android.R.attr.key, android.R.attr.title, android.R.attr.summary,
                android.R.attr.defaultValue};
        Arrays.sort(attrs);
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                tag = tag.substring(tag.lastIndexOf('.') + 1);
                if (tag.equals("PreferenceScreen")) {
                    continue;
                }
                // A category or any other tag not starting with "Switch" becomes a plain clickable
                // row, where the library nests children under categories.
                Preference preference = tag.startsWith("Switch")
                        ? new SwitchPreference(context) : new Preference(context);
                TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), attrs);
                preference.key = a.getString(Arrays.binarySearch(attrs, android.R.attr.key));
                preference.title = a.getText(Arrays.binarySearch(attrs, android.R.attr.title));
                preference.summary = a.getText(Arrays.binarySearch(attrs, android.R.attr.summary));
                preference.defaultValue = a.getBoolean(Arrays.binarySearch(attrs, android.R.attr.defaultValue), false);
                a.recycle();
                preference.onChanged = new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                };
                preferences.add(preference);
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read preferences from resource " + xmlResId, e);
        } finally {
            parser.close();
        }
    }

    public Preference findPreference(CharSequence key) {
        for (Preference preference : preferences) {
            if (preference.key != null && preference.key.contentEquals(key)) {
                return preference;
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Preference preference = preferences.get(position);
                // The listener runs before the toggle and returning true stops it; the library
                // toggles a switch first and then calls the listener, whose result cannot undo the
                // toggle.
                boolean handled = preference.clickListener != null
                        && preference.clickListener.onPreferenceClick(preference);
                if (!handled && preference instanceof SwitchPreference) {
                    sharedPreferences().edit().putBoolean(preference.key, !isChecked(preference)).apply();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return list;
    }

    private SharedPreferences sharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    private boolean isChecked(Preference preference) {
        return sharedPreferences().getBoolean(preference.key, preference.defaultValue);
    }

    private View createRow(Context context, Preference preference) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        TextView title = new TextView(context);
        title.setText(preference.title);
        title.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(title);
        if (preference.summary != null && preference.summary.length() > 0) {
            TextView summary = new TextView(context);
            summary.setText(preference.summary);
            texts.addView(summary);
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (preference instanceof SwitchPreference) {
            Switch toggle = new Switch(context);
            toggle.setChecked(isChecked(preference));
            toggle.setClickable(false);
            toggle.setFocusable(false);
            row.addView(toggle);
        }
        return row;
    }
}
