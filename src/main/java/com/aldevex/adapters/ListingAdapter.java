/*
 * Holds its own copy of the listings and binds each HomeAnnotation's price, address and status
 * text into a card; gridMode only changes how many lines the address may take. Every change,
 * whether new items or a mode switch, rebinds all rows through notifyDataSetChanged.
 */
package com.aldevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.R;
import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * Listings as cards (price, address, status): one per row, or as grid cells in grid mode, where
 * the address may wrap.
 */
public class ListingAdapter extends RecyclerView.Adapter<ListingAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Filled only by setItems, which copies the caller's list; getItems returns this list itself,
     * so changes made through it appear after the next notify.
     */
    private final List<HomeAnnotation> items = new ArrayList<>();
    private boolean gridMode;

    public ListingAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
        // Rebinding all rows reapplies maxLines to the cards already on screen.
        notifyDataSetChanged();
    }

    /**
     * A null list clears the items.
     */
    public void setItems(List<HomeAnnotation> listings) {
        // Cleared before copying, so each call replaces the items instead of appending to them.
        items.clear();
        if (listings != null) {
            items.addAll(listings);
        }
        notifyDataSetChanged();
    }

    public List<HomeAnnotation> getItems() {
        return items;
    }

    public void clearItems() {
        setItems(null);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.list_listing_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position indexes the list directly, because there is no header row.
        HomeAnnotation listing = items.get(position);
        holder.price.setText(listing.getPriceText());
        holder.address.setText(listing.getAddressText());
        // A grid cell is narrow: its address may take two lines.
        holder.address.setMaxLines(gridMode ? 2 : 1);
        holder.status.setText(listing.getStatus());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView price;
        final TextView address;
        final TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            price = itemView.findViewById(R.id.listing_price);
            address = itemView.findViewById(R.id.listing_address);
            status = itemView.findViewById(R.id.listing_status);
        }
    }
}
