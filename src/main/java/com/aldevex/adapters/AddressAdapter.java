/*
 * Binds a list of android.location.Address results into two-line system rows, with the feature
 * name over the first address line, and hands the tapped Address to an OnAddressClickListener. The
 * list is kept by reference, so the caller owns it and must notify the adapter after changing it.
 */
package com.aldevex.adapters;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The places a typed address may mean, one row each (name and address); a tap picks one.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

    public interface OnAddressClickListener {
        void onAddressClicked(Address address);
    }

    private final List<Address> items;
    private final OnAddressClickListener listener;
    private final LayoutInflater inflater;

    public AddressAdapter(List<Address> items, OnAddressClickListener listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    public List<Address> getItems() {
        return items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Address address = items.get(position);
        holder.name.setText(address.getFeatureName());
        // getMaxAddressLineIndex is -1 when the Address has no lines, so the second text is
        // cleared instead of calling getAddressLine(0); a recycled row therefore never keeps an
        // earlier address.
        holder.line.setText(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
        // The listener captures the Address bound here, so a tap reports the row's item as of its
        // last bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddressClicked(address);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView line;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
            line = itemView.findViewById(android.R.id.text2);
        }
    }
}
