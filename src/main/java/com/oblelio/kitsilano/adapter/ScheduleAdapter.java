/*
 * Binds CalendarEvent items to schedule_list_item rows: a course icon from the title, the title,
 * and the description only when it is non-empty. Click handling is optional; with the two-argument
 * constructor no listener is set and every bind clears the row's click listener. items is public
 * and getItems returns the same list, so callers can change it in place and then notify the
 * adapter.
 */
package com.oblelio.kitsilano.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblelio.kitsilano.R;
import com.oblelio.kitsilano.content.CalendarEvent;
import com.oblelio.kitsilano.schedule.ClassStore;
import com.oblelio.kitsilano.widget.ScheduleViewHolder;

import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    public List<CalendarEvent> items;
    /**
     * May stay null; onBindViewHolder checks it on every bind.
     */
    public ScheduleClickListener listener;

    public ScheduleAdapter(Context context, List<CalendarEvent> items) {
        this.context = context;
        this.items = items;
    }

    public ScheduleAdapter(Context context, List<CalendarEvent> items, ScheduleClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override public int getItemCount() { return items.size(); }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        CalendarEvent item = items.get(position);

        // An empty title clears the icon a recycled row may still hold; a null title throws.
        if (item.getTitle().length() > 0) {
            ((ScheduleViewHolder) holder).icon.setImageDrawable(ClassStore.getCourseIcon(context, item.getTitle()));
        } else {
            ((ScheduleViewHolder) holder).icon.setImageDrawable(null);
        }

        ((ScheduleViewHolder) holder).title.setText(item.getTitle());

        // Null or empty descriptions hide the subtitle so the row shows the title alone; the other
        // branch sets VISIBLE again because a recycled row may have been hidden.
        if (item.getDescription() != null && item.getDescription().length() > 0) {
            ((ScheduleViewHolder) holder).subtitle.setText(item.getDescription());
            ((ScheduleViewHolder) holder).subtitle.setVisibility(View.VISIBLE);
        } else {
            ((ScheduleViewHolder) holder).subtitle.setVisibility(View.GONE);
        }

        // The else branch clears the handler so a recycled row does not keep one from an earlier
        // bind.
        if (listener != null) {
            ((ScheduleViewHolder) holder).clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it stays correct after items move.
                    listener.onScheduleClick(holder.getAdapterPosition());
                }
            });
        } else {
            ((ScheduleViewHolder) holder).clickArea.setOnClickListener(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_item, parent, false);
        return new ScheduleViewHolder(view);
    }

    public List<CalendarEvent> getItems() {
        return items;
    }

    public interface ScheduleClickListener {
        void onScheduleClick(int position);
    }
}
