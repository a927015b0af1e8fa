/*
 * Guards a list whose items can change during layout. onLayoutChildren runs the normal layout and,
 * if that throws IndexOutOfBoundsException, logs it and skips the rest of that pass. Predictive
 * item animations are off, so no pre-layout pass runs with old positions.
 */
package com.aldevex.adapters;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import timber.log.Timber;

/**
 * A vertical LinearLayoutManager for lists that wrap their content in dialogs, whose items change
 * while laid out: such a layout pass is dropped instead of crashing.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Timber.w(e, "Items changed during layout");
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
