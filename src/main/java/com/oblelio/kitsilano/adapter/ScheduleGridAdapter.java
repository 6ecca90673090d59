/*
 * Lays out ClassEntry items in a list that can put a header row before every four classes and
 * highlight one row with a blinking coloured band. With headers on, adapter positions 0, 5, 10 and
 * 15 are headers labelled from four fixed day names, and the other positions map back to item
 * indexes by subtracting the headers before them. The six-argument constructor also sets the
 * context, which both loads the blink animation and makes rows non-clickable. Positions passed to
 * the listener and compared with highlightPosition are adapter positions, headers included.
 */
package com.oblelio.kitsilano.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.oblelio.kitsilano.R;
import com.oblelio.kitsilano.content.ClassEntry;
import com.oblelio.kitsilano.widget.HeaderViewHolder;
import com.oblelio.kitsilano.widget.ScheduleViewHolder;

import java.util.List;

public class ScheduleGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private int headerViewType = 0;
    private int itemViewType = 1;
    private List<ClassEntry> items;
    private boolean showHeaders = true;
    private int highlightColor;
    /**
     * An adapter position with header rows counted; -1 matches no row.
     */
    private int highlightPosition = -1;

    public GridClickListener listener;

    public ScheduleGridAdapter(List<ClassEntry> items, GridClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public ScheduleGridAdapter(List<ClassEntry> items, GridClickListener listener, boolean showHeaders, int highlightPosition, Context context, int highlightColor) {
        this.items = items;
        this.listener = listener;
        this.showHeaders = showHeaders;
        this.highlightPosition = highlightPosition;
        this.context = context;
        this.highlightColor = highlightColor;
    }

    /**
     * Adds four header rows when showHeaders is on, one per day label; e.g. 16 classes give 20
     * rows.
     */
    @Override public int getItemCount() { return items.size() + (showHeaders ? 4 : 0); }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            String[] dayLabels = new String[] { "Day 1", "Day 2", "Day 1A", "Day 2A" };
            ((HeaderViewHolder) holder).label.setText(dayLabels[position / 5]);
            return;
        } else if (holder instanceof ScheduleViewHolder) {
            // Subtracts the header rows at or before this position: position 7 has headers at 0
            // and 5, so 7 - 1 - 1 = 5, the second class of the second day.
            ClassEntry item = showHeaders ? items.get(position - position / 5 - 1) : items.get(position);

            ((ScheduleViewHolder) holder).icon.setImageDrawable(item.getColor());
            ((ScheduleViewHolder) holder).title.setText(item.getName());
            ((ScheduleViewHolder) holder).subtitle.setText(item.getRoom());

            // Every other row gets GONE so a recycled view drops an earlier highlight.
            if (position == highlightPosition) {
                // The cast needs the band's background to be a GradientDrawable; setColor then
                // tints it with the colour from the constructor.
                GradientDrawable highlightColorDrawable = (GradientDrawable) (((ScheduleViewHolder) holder).highlight.getBackground());
                highlightColorDrawable.setColor(this.highlightColor);
                ((ScheduleViewHolder) holder).highlight.setVisibility(View.VISIBLE);

                // Loaded and started on every bind of the highlighted row, so rebinding restarts
                // the blink.
                Animation blinkAnim = AnimationUtils.loadAnimation(context, R.anim.blink);
                ((ScheduleViewHolder) holder).highlight.startAnimation(blinkAnim);
            } else {
                ((ScheduleViewHolder) holder).highlight.setVisibility(View.GONE);
            }

            if (listener != null) {
                ((ScheduleViewHolder) holder).clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onGridClick(holder.getAdapterPosition());
                    }
                });
            } else {
                ((ScheduleViewHolder) holder).clickArea.setOnClickListener(null);
            }

            // This runs after setOnClickListener, which makes the view clickable again, so with a
            // context set the click area ends up neither clickable nor focusable.
            if (context != null) {
                ((ScheduleViewHolder) holder).clickArea.setClickable(false);
                ((ScheduleViewHolder) holder).clickArea.setFocusable(false);
                ((ScheduleViewHolder) holder).clickArea.setFocusableInTouchMode(false);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows fall on every fifth position starting at 0, and only while showHeaders is
        // on.
        if (position % 5 == 0 && showHeaders) {
            return headerViewType;
        } else {
            return itemViewType;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == headerViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_item, parent, false);
            return new ScheduleViewHolder(view);
        }
    }

    public interface GridClickListener {
        void onGridClick(int position);
    }
}
