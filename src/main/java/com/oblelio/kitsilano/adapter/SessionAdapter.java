/*
 * Binds HomeworkItem entries to schedule_list_item rows showing the subject's course icon from
 * ClassStore, the subject and the description. Each bind sets a click listener on the row's click
 * area that passes the row's adapter position, read at click time, to the listener from the
 * constructor.
 */
package com.oblelio.kitsilano.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblelio.kitsilano.R;
import com.oblelio.kitsilano.content.HomeworkItem;
import com.oblelio.kitsilano.schedule.ClassStore;
import com.oblelio.kitsilano.widget.ScheduleViewHolder;

import java.util.List;

public class SessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<HomeworkItem> items;
    public SessionClickListener listener;

    public SessionAdapter(Context context, List<HomeworkItem> items, SessionClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        HomeworkItem item = items.get(position);

        // A missing or empty subject clears the icon a recycled row may still hold.
        if (item.getSubject() != null && item.getSubject().length() > 0) {
            ((ScheduleViewHolder) holder).icon.setImageDrawable(ClassStore.getCourseIcon(context, item.getSubject()));
        } else {
            ((ScheduleViewHolder) holder).icon.setImageDrawable(null);
        }

        ((ScheduleViewHolder) holder).title.setText(item.getSubject());
        ((ScheduleViewHolder) holder).subtitle.setText(item.getDescription());

        ((ScheduleViewHolder) holder).clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gets -1 (NO_POSITION) if the row is clicked while its position is not yet known.
                listener.onSessionClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_item, parent, false);
        return new ScheduleViewHolder(view);
    }

    public interface SessionClickListener {
        void onSessionClick(int position);
    }
}
