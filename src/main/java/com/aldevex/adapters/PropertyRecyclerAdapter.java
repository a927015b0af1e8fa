/*
 * Keeps its own list of HomeAnnotation listings and maps it onto RecyclerView positions, with an
 * optional sort-header row at position 0 that shifts every listing down by one. The selection is
 * stored as an adapter position, so every method converts between list index and position through
 * offset(). Single insertions, removals and selection changes notify only the affected rows. The
 * header shows SortUtil's label for the current sort field and opens SortUtil's menu, and listing
 * taps are posted to NotificationEventBus.
 */
package com.aldevex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.R;
import com.aldevex.events.AnnotationEvent;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.util.SortUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows (or grid cells) of listings: price, address, rooms and status. Tapping one selects it and
 * posts it as an AnnotationEvent (Selected) with its position. With a sort header, the first row
 * shows the sort order and opens the sort menu.
 */
public class PropertyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LISTING = 1;

    private final Activity activity;
    private final LayoutInflater inflater;
    private final boolean showSortHeader;
    private final boolean singleColumn;
    private final List<HomeAnnotation> annotations = new ArrayList<>();
    /**
     * An adapter position, header included, or -1 for none.
     */
    private int selectedPosition = -1;
    private boolean gridMode;

    public PropertyRecyclerAdapter(Activity activity) {
        this(activity, false, false);
    }

    /**
     * singleColumn: rows always fill the width (a grouped list in a dialog).
     */
    public PropertyRecyclerAdapter(Activity activity, boolean showSortHeader, boolean singleColumn) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.showSortHeader = showSortHeader;
        this.singleColumn = singleColumn;
    }

    /**
     * Counts the rows before the first listing; with the header, list index 2 is adapter position
     * 3.
     */
    private int offset() {
        return showSortHeader ? 1 : 0;
    }

    public void setAnnotations(List<HomeAnnotation> list) {
        annotations.clear();
        // The list is copied and must not be null, or addAll throws; the selection is reset
        // because its position may now hold another listing.
        annotations.addAll(list);
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void clear() {
        annotations.clear();
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void addAnnotation(HomeAnnotation annotation) {
        annotations.add(annotation);
        // With the header and two listings before the add, the new listing is index 2 and is
        // announced at position 3.
        notifyItemInserted(annotations.size() - 1 + offset());
    }

    public void removeAnnotation(HomeAnnotation annotation) {
        int index = annotations.indexOf(annotation);
        if (index >= 0) {
            annotations.remove(index);
            // Keeps the selection on the same listing: with the header, listings A, B, C and C
            // selected at 3, removing A (position 1) moves the selection to 2, while removing the
            // selected row clears it.
            if (selectedPosition == index + offset())
                selectedPosition = -1;
            else if (selectedPosition > index + offset())
                selectedPosition--;
            notifyItemRemoved(index + offset());
        }
    }

    /**
     * The listings in the order shown.
     */
    public List<HomeAnnotation> getAnnotations() {
        // A copy, so callers cannot change the adapter's list without notifying it.
        return new ArrayList<>(annotations);
    }

    public List<HomeAnnotation> getAllAnnotations() {
        return getAnnotations();
    }

    /**
     * The adapter position of the listing; -1 when it is not shown.
     */
    public int getPosition(HomeAnnotation annotation) {
        int index = annotations.indexOf(annotation);
        return index >= 0 ? index + offset() : -1;
    }

    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // Both the old and the new row are rebound, so the old highlight goes and the new one
        // appears; -1 skips either.
        if (previous >= 0)
            notifyItemChanged(previous);
        if (position >= 0)
            notifyItemChanged(position);
    }

    public boolean isSelected(int position) {
        // The position >= 0 test keeps -1 from counting as selected when nothing is selected.
        return position >= 0 && position == selectedPosition;
    }

    public HomeAnnotation getSelectedAnnotation() {
        // With the header, position 0 gives index -1, so a selected header or no selection returns
        // null.
        int index = selectedPosition - offset();
        return index >= 0 && index < annotations.size() ? annotations.get(index) : null;
    }

    /**
     * More than one column lays the listings out as a grid.
     */
    public void setColumnCount(int columnCount, int maxColumnCount) {
        // singleColumn forces false whatever the column count.
        this.gridMode = !singleColumn && columnCount > 1;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = !singleColumn && gridMode;
    }

    public boolean isGridMode() {
        return gridMode;
    }

    public void updateSortHeader() {
        if (showSortHeader)
            notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        return annotations.size() + offset();
    }

    @Override
    public long getItemId(int position) {
        // The header always gets Long.MIN_VALUE. A listing gets its listing key's hash or, without
        // a key, the annotation's own hash, so its id follows the key and not its place in the
        // list.
        if (getItemViewType(position) == TYPE_HEADER)
            return Long.MIN_VALUE;
        HomeAnnotation annotation = annotations.get(position - offset());
        String key = annotation.getListingKey();
        return key != null ? key.hashCode() : annotation.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return position < offset() ? TYPE_HEADER : TYPE_LISTING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // RecyclerView.ViewHolder is abstract, so the header uses an empty anonymous subclass.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_property_sort_header, parent, false)) {
            };
        }
        return new ListingHolder(inflater.inflate(R.layout.item_property, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListingHolder) {
            ((ListingHolder) holder).bind(annotations.get(position - offset()), position);
            return;
        }
        // The root of the header layout must be a TextView, or this cast throws.
        TextView label = (TextView) holder.itemView;
        label.setText(SortUtil.getSortLabel(activity, SortUtil.getSortField(), true));
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortUtil.showSortMenu(activity, v);
            }
        });
    }

    class ListingHolder extends RecyclerView.ViewHolder {
        final TextView price;
        final TextView address;
        final TextView details;
        final TextView status;

        ListingHolder(View view) {
            super(view);
            price = view.findViewById(R.id.property_price);
            address = view.findViewById(R.id.property_address);
            details = view.findViewById(R.id.property_details);
            status = view.findViewById(R.id.property_status);
        }

        void bind(final HomeAnnotation annotation, final int position) {
            price.setText(annotation.getPriceLabel());
            address.setText(annotation.title() + (annotation.getCity() != null ? ", " + annotation.getCity() : ""));
            details.setText(activity.getString(R.string.beds_baths, annotation.getBedrooms(), annotation.getBathrooms()));
            status.setText(annotation.getStatus());
            status.setBackgroundColor(annotation.getMarkerColor(false));
            status.setTextColor(annotation.getMarkerTextColor());
            // Reapplied on each bind, so a recycled row takes the highlight of its new position.
            itemView.setSelected(isSelected(position));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time because rows may have moved since the bind; the event
                    // carries that same adapter position, header included.
                    int current = getAdapterPosition();
                    setSelectedPosition(current);
                    NotificationEventBus.post(new AnnotationEvent(AnnotationEvent.Type.Selected, annotation, current));
                }
            });
        }
    }
}
