/*
 * Base for BaseAdapter lists that gives subclasses a shared LayoutInflater and uses each row's
 * position as its id.
 */
package com.aldevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * A list adapter over items loaded from the API; subclasses hold the items and build the rows with
 * the inflater.
 */
public abstract class BaseApiAdapter extends BaseAdapter {

    protected final LayoutInflater inflater;

    public BaseApiAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so they change whenever items shift.
        return position;
    }
}
