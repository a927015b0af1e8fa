/*
 * Shows the commute locations held by the CommuteManager singleton; the adapter keeps no copy and
 * reads the manager's list on every call, so counts and rows reflect that list. Adding and
 * removing go through the manager first and then notify the RecyclerView. The checkbox writes
 * straight into the CommuteTime, and each removal is reported to a CommuteActionListener together
 * with whether the list is now empty.
 */
package com.aldevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.R;
import com.aldevex.commute.models.CommuteTime;
import com.aldevex.commutes.CommuteManager;
import com.aldevex.commutes.CommuteStyles;

import java.util.List;

/**
 * The user's commute locations (CommuteManager): name and address in the location's colour, a
 * box that makes it active, and a button that removes it.
 */
public class CommuteTimeAdapter extends RecyclerView.Adapter<CommuteTimeAdapter.ViewHolder> {

    public interface CommuteActionListener {
        void onAddClicked(int position);

        void onItemDismissed(int position, boolean activeListEmpty);
    }

    private final LayoutInflater inflater;
    /**
     * When true, the active checkbox is hidden on every row.
     */
    private final boolean fromListing;
    private final CommuteActionListener listener;

    public CommuteTimeAdapter(Context context, boolean fromListing, CommuteActionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.fromListing = fromListing;
        this.listener = listener;
    }

    private List<CommuteTime> items() {
        return CommuteManager.getInstance().getCommuteTimes();
    }

    public void addItem(CommuteTime commuteTime) {
        CommuteManager.getInstance().addCommuteTime(commuteTime);
        // The list is read after the add, so with two items before it the new row is announced at
        // position 2.
        notifyItemInserted(items().size() - 1);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.list_commute_time_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CommuteTime commuteTime = items().get(position);
        holder.name.setText(commuteTime.getLabel());
        holder.name.setTextColor(CommuteStyles.getColor(holder.itemView.getContext(), commuteTime.getColorId()));
        holder.address.setText(commuteTime.getAddress());
        holder.active.setVisibility(fromListing ? View.GONE : View.VISIBLE);
        // Detaching the old listener first matters for recycled rows: otherwise setChecked would
        // fire the listener from the previous bind and change the earlier CommuteTime's active
        // flag.
        holder.active.setOnCheckedChangeListener(null);
        holder.active.setChecked(commuteTime.isActive());
        holder.active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                commuteTime.setActive(isChecked);
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken at click time, since earlier removals may have moved this row since it was
                // bound; NO_POSITION means the row is no longer in the adapter, so the tap is
                // ignored.
                int at = holder.getAdapterPosition();
                if (at == RecyclerView.NO_POSITION) return;
                // Removed from the manager before notifying, so getItemCount already reports the
                // smaller size when the RecyclerView checks it.
                CommuteManager.getInstance().removeCommuteTime(commuteTime);
                notifyItemRemoved(at);
                listener.onItemDismissed(at, items().isEmpty());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;
        final CheckBox active;
        final View remove;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.commute_name);
            address = itemView.findViewById(R.id.commute_address);
            active = itemView.findViewById(R.id.commute_active);
            remove = itemView.findViewById(R.id.btn_remove_commute);
        }
    }
}
