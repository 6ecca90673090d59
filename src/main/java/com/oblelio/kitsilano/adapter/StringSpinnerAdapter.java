/*
 * Spinner adapter backed by two parallel string arrays: the drop-down list shows labels while the
 * closed spinner shows values at the same position. labels sets the item count, so values needs at
 * least as many entries. Both views come from one layout resource that must hold a CheckedTextView
 * with id android.R.id.text1, and the context must be an Activity for its inflater.
 */
package com.oblelio.kitsilano.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

public class StringSpinnerAdapter extends ArrayAdapter<String> {
    private Context context;
    private int resourceId;
    private String[] labels;
    private String[] values;

    public StringSpinnerAdapter(Context context, int textViewResourceId, String[] labels, String[] values) {
        // Passing labels makes the base class's count and getItem follow labels.
        super(context, textViewResourceId, labels);
        this.context = context;
        this.resourceId = textViewResourceId;
        this.labels = labels;
        this.values = values;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        CheckedTextView check = null;

        if (row == null)
        {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(this.resourceId, parent, false);
        }

        check = (CheckedTextView)row.findViewById(android.R.id.text1);
        check.setText(labels[position]);

        // Returns the text view found in the row, not the row itself, so a recycled convertView
        // passed back in is that text view or contains it.
        return check;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CheckedTextView text = null;

        if (row == null)
        {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(this.resourceId, parent, false);
        }

        text = (CheckedTextView)row.findViewById(android.R.id.text1);
        // Shows values, not labels: labels {"One hour"} with values {"60"} would list "One hour"
        // and show "60" once it is picked.
        text.setText(values[position]);

        return text;
    }
}
