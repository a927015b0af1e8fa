/*
 * Wraps DefaultItemAnimator with one switch: while animationsEnabled is false, added, removed and
 * moved rows land in their final state at once instead of animating. The flag is read as each
 * change is handed to the animator, so switching it affects only later changes, not animations
 * already running.
 */
package com.aldevex.adapters.animators;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The result list's item animations, which can be switched off (while the columns change).
 */
public class PropertyItemAnimator extends DefaultItemAnimator {

    private boolean animationsEnabled = true;

    public void setAnimationsEnabled(boolean animationsEnabled) {
        this.animationsEnabled = animationsEnabled;
    }

    public boolean isAnimationsEnabled() {
        return animationsEnabled;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Dispatching finished at once tells RecyclerView the holder is done, and returning false
        // says no runPendingAnimations call is needed for it.
        if (!animationsEnabled) {
            dispatchAddFinished(holder);
            return false;
        }
        return super.animateAdd(holder);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        if (!animationsEnabled) {
            dispatchRemoveFinished(holder);
            return false;
        }
        return super.animateRemove(holder);
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        if (!animationsEnabled) {
            dispatchMoveFinished(holder);
            return false;
        }
        return super.animateMove(holder, fromX, fromY, toX, toY);
    }
}
