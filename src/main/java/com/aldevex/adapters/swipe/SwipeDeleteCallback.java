/*
 * Plugs into an ItemTouchHelper. getSwipeDirs decides for each row whether it can swipe,
 * onChildDraw paints the background and icon behind a row as it slides, and onSwiped hands the
 * finished swipe to the listener. onMove refuses every move, so drag directions given to the
 * constructor never reorder rows.
 */
package com.aldevex.adapters.swipe;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-to-delete for a list: rows swipe in the given directions over a coloured background with
 * a delete icon, and the listener hears of each swiped row. Rows do not move by drag. While the
 * list's tag is Boolean.TRUE (a delete mode of its own) rows do not swipe.
 */
public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

    public interface SwipeDeleteListener {
        void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction);
    }

    private final int backgroundColorRes;
    private final int iconRes;
    private final SwipeDeleteListener listener;
    private final Paint paint = new Paint();

    public SwipeDeleteCallback(int dragDirs, int swipeDirs, int backgroundColorRes, int iconRes, SwipeDeleteListener listener) {
        super(dragDirs, swipeDirs);
        this.backgroundColorRes = backgroundColorRes;
        this.iconRes = iconRes;
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero swipe directions makes ItemTouchHelper ignore the swipe gesture on every row of the
        // list.
        return Boolean.TRUE.equals(recyclerView.getTag()) ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null) {
            listener.onItemSwiped(viewHolder, direction);
        }
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0) {
            View row = viewHolder.itemView;
            paint.setColor(ContextCompat.getColor(recyclerView.getContext(), backgroundColorRes));
            // The rectangle covers the strip the row has uncovered: on a row from 0 to 1080 swiped
            // left by dX = -300 it spans 780 to 1080, and swiped right by 300 it spans 0 to 300.
            float left = dX < 0 ? row.getRight() + dX : row.getLeft();
            float right = dX < 0 ? row.getRight() : row.getLeft() + dX;
            canvas.drawRect(left, row.getTop(), right, row.getBottom(), paint);
            Drawable icon = ContextCompat.getDrawable(recyclerView.getContext(), iconRes);
            if (icon != null) {
                int size = icon.getIntrinsicHeight();
                int top = row.getTop() + (row.getHeight() - size) / 2;
                // The margin equals the gap above the icon, so the icon sits as far from the side
                // edge as from the top. A row height of 160 and an icon of 48 give 56, and a left
                // swipe on a row ending at 1080 places the icon from 976 to 1024.
                int margin = (row.getHeight() - size) / 2;
                int iconLeft = dX < 0 ? row.getRight() - margin - size : row.getLeft() + margin;
                icon.setBounds(iconLeft, top, iconLeft + size, top + size);
                icon.draw(canvas);
            }
        }
        // The default drawing then shifts the row by dX, leaving the painted strip visible beside
        // it.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
