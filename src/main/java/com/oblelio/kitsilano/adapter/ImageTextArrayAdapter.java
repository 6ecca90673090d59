/*
 * Shows ClassEntry items in an ArrayAdapter list using schedule_list_item rows with only an icon
 * and a name, each 48 dp tall with 24 dp side margins. The pixel sizes and one LayoutParams object
 * are computed once in the constructor, and getView applies them to every row it returns.
 */
package com.oblelio.kitsilano.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblelio.kitsilano.R;
import com.oblelio.kitsilano.content.ClassEntry;

import java.util.List;

public class ImageTextArrayAdapter extends ArrayAdapter<ClassEntry> {

    private List<ClassEntry> items;
    private float itemHeight;
    private LinearLayoutCompat.LayoutParams layoutParams;

    public ImageTextArrayAdapter(Context context, int textViewResourceId,
                                 List<ClassEntry> objects) {
        super(context, textViewResourceId, objects);
        items = objects;

        // 48 dp converted to pixels; at density 2.0 this is 96.0, truncated to an int wherever it
        // is applied.
        itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getContext().getResources().getDisplayMetrics());

        // This one LayoutParams object is shared by every row view the adapter returns.
        layoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, (int) itemHeight);

        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getContext().getResources().getDisplayMetrics());
        layoutParams.setMargins(margin, 0, margin, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent, so the layout file's own params are dropped; the shared
            // params set below take their place.
            v = inflater.inflate(R.layout.schedule_list_item, null);
        }

        // make the whole view not clickable
        v.setClickable(false);

        // restore minimum height
        v.setMinimumHeight((int) itemHeight);

        // restore layout params
        v.setLayoutParams(layoutParams);

        ImageView icon = (ImageView) v.findViewById(R.id.image1);
        TextView title = (TextView) v.findViewById(R.id.text1);
        TextView subtitle = (TextView) v.findViewById(R.id.text2);

        // getColor supplies a drawable, which serves as the row's icon.
        icon.setImageDrawable(items.get(position).getColor());
        title.setText(items.get(position).getName());
        // Hidden on every call, so each row shows only the icon and the name.
        subtitle.setVisibility(View.GONE);

        return v;
    }
}
