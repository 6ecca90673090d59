/*
 * Finds the label TextView once, when the row view is created, so an adapter can set header text
 * on each rebind without searching again.
 */
package com.oblelio.kitsilano.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oblelio.kitsilano.R;

/**
 * Holds the label of one list_header row.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView label;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        label = (TextView) itemView.findViewById(R.id.label);
    }
}
