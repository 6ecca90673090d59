/*
 * Looks up the five views of a schedule row once, when it is created, so an adapter rebinding the
 * row can fill its icon and two text lines and reach its click area and highlight without
 * searching again.
 */
package com.oblelio.kitsilano.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblelio.kitsilano.R;

/**
 * Holds the views of one schedule_list_item row.
 */
public class ScheduleViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public View clickArea;
    public View highlight;

    public ScheduleViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.image1);
        title = (TextView) itemView.findViewById(R.id.text1);
        subtitle = (TextView) itemView.findViewById(R.id.text2);
        clickArea = itemView.findViewById(R.id.click_area);
        highlight = itemView.findViewById(R.id.highlight);
    }
}
