/*
 * A FrameLayout with one child that also paints a white triangle on one edge. Padding on that edge
 * is exactly pointerSize, so the child is laid out clear of the triangle. setPointer changes the
 * edge, the padding and the pointer's horizontal place together, then redraws.
 */
package com.aldevex.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The info balloon shown over a selected marker: it holds one content view and draws a pointer
 * towards the marker, above or below the content.
 */
public class MapBalloonView extends FrameLayout {

    public enum PointerPosition {
        TOP, BOTTOM
    }

    private static final int POINTER_DP = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int pointerSize;
    private View contentView;
    private PointerPosition pointerPosition = PointerPosition.BOTTOM;
    private int pointerOffset;

    public MapBalloonView(Context context) {
        this(context, null);
    }

    public MapBalloonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The triangle's height and half its base, in pixels: at density 2 this is 16, so the
        // triangle is 32 px wide and 16 px tall.
        pointerSize = (int) (POINTER_DP * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
        // A ViewGroup skips onDraw by default; without this the pointer would never be painted.
        setWillNotDraw(false);
        // The initial bottom padding matches the initial BOTTOM pointer position.
        setPadding(0, 0, 0, pointerSize);
    }

    public void setContentView(View view) {
        removeAllViews();
        contentView = view;
        if (view != null) {
            // A view can have only one parent, and addView throws if it already has one, so it is
            // detached first.
            if (view.getParent() instanceof android.view.ViewGroup)
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            addView(view);
        }
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * The pointer's side and its distance from the balloon's left edge.
     */
    public void setPointer(PointerPosition position, int offset) {
        pointerPosition = position;
        pointerOffset = offset;
        // The padding moves to the pointer's side so the content never overlaps the triangle; a
        // change of padding also triggers a new layout.
        if (position == PointerPosition.TOP)
            setPadding(0, pointerSize, 0, 0);
        else
            setPadding(0, 0, 0, pointerSize);
        invalidate();
    }

    public PointerPosition getPointerPosition() {
        return pointerPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The tip is clamped so the whole base stays inside the view. With width 200 and
        // pointerSize 16, x lies in 16..184, so an offset of 5 draws at 16.
        float x = Math.max(pointerSize, Math.min(getWidth() - pointerSize, pointerOffset));
        Path path = new Path();
        if (pointerPosition == PointerPosition.TOP) {
            // Top pointer: the base lies along the top of the content area, at y = pointerSize,
            // and the tip touches y = 0.
            path.moveTo(x - pointerSize, pointerSize);
            path.lineTo(x + pointerSize, pointerSize);
            path.lineTo(x, 0);
        } else {
            // Bottom pointer: the base lies on the bottom of the content area, and the tip reaches
            // the view's bottom edge.
            float bottom = getHeight() - pointerSize;
            path.moveTo(x - pointerSize, bottom);
            path.lineTo(x + pointerSize, bottom);
            path.lineTo(x, getHeight());
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
