/*
 * Binds announcements to schedule_list_item rows in a RecyclerView: each row shows an icon chosen
 * from the title by ClassStore, the title and the body. A click on a row's click area is passed to
 * the listener from the constructor as that row's current adapter position. The list is stored as
 * given, so the owner must call the adapter's notify methods after changing it.
 */
package com.oblelio.kitsilano.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblelio.kitsilano.R;
import com.oblelio.kitsilano.content.AnnouncementObject;
import com.oblelio.kitsilano.schedule.ClassStore;
import com.oblelio.kitsilano.widget.ScheduleViewHolder;

import java.util.List;

public class AnnouncementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<AnnouncementObject> items;

    public OnAnnouncementClickListener listener;

    public AnnouncementAdapter(Context context, List<AnnouncementObject> items, OnAnnouncementClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        AnnouncementObject item = items.get(position);

        // A non-empty title gets its course icon; an empty one clears the icon a recycled row may
        // still hold. A null title throws here.
        if (item.getTitle().length() > 0) {
            ((ScheduleViewHolder) holder).icon.setImageDrawable(ClassStore.getCourseIcon(context, item.getTitle()));
        } else {
            ((ScheduleViewHolder) holder).icon.setImageDrawable(null);
        }

        ((ScheduleViewHolder) holder).title.setText(item.getTitle());
        ((ScheduleViewHolder) holder).subtitle.setText(item.getBody());

        ((ScheduleViewHolder) holder).clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read when the click happens, so it follows later moves; it
                // is -1 (NO_POSITION) while a pending change leaves the row without a position.
                listener.onAnnouncementClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets the RecyclerView add the row itself while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_item, parent, false);
        return new ScheduleViewHolder(view);
    }

    public interface OnAnnouncementClickListener {
        void onAnnouncementClick(int position);
    }
}
