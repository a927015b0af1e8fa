/*
 * Turns touch events into point lists. ACTION_DOWN starts a stroke, MOVE and UP extend it, and UP
 * passes it to finishStroke, while CANCEL drops it. finishStroke keeps strokes of at least three
 * points as polygons and notifies the listener. onDraw paints the kept polygons closed, filled and
 * then outlined, and the stroke in progress as an open line.
 */
package com.aldevex.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent layer over the map on which the user draws a search area with a finger. Each
 * finished stroke of three or more points is a polygon, handed to the OnPolygonDrawnListener in
 * screen points. Without multiple polygons allowed, a new stroke replaces the earlier ones.
 */
public class PolygonDrawView extends View {

    public interface OnPolygonDrawnListener {
        void onPolygonDrawn(List<Point> points);
    }

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint polygonStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint polygonFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each inner list is the stroke list itself, stored as it is when finished.
     */
    private final List<List<Point>> polygons = new ArrayList<>();
    /**
     * Null whenever no finger is down, so MOVE and UP events are ignored after a CANCEL or before
     * any DOWN.
     */
    private List<Point> stroke;
    private boolean allowMultiplePolygons;
    private OnPolygonDrawnListener listener;

    public PolygonDrawView(Context context) {
        this(context, null);
    }

    public PolygonDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Widths scale with density: at density 2 the live stroke is 6 px and the polygon outline
        // 4 px. Colours stay at Paint's default until their setters are called.
        float density = getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3 * density);
        polygonStrokePaint.setStyle(Paint.Style.STROKE);
        polygonStrokePaint.setStrokeWidth(2 * density);
        polygonFillPaint.setStyle(Paint.Style.FILL);
    }

    public void setOnPolygonDrawnListener(OnPolygonDrawnListener listener) {
        this.listener = listener;
    }

    public void setAllowMultiplePolygons(boolean allowMultiplePolygons) {
        this.allowMultiplePolygons = allowMultiplePolygons;
    }

    public void setDrawStrokeColor(int color) {
        strokePaint.setColor(color);
    }

    public void setPolygonStrokeColor(int color) {
        polygonStrokePaint.setColor(color);
    }

    public void setPolygonFillColor(int color) {
        polygonFillPaint.setColor(color);
    }

    public void clearDrawing() {
        polygons.clear();
        stroke = null;
        invalidate();
    }

    /**
     * The polygons drawn so far, in screen points.
     */
    public List<List<Point>> getPolygons() {
        // This is the live list, not a copy: callers see later drawing and clearDrawing, and
        // changes they make show on the next redraw.
        return polygons;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are truncated to whole pixels and taken from the first pointer only.
        Point point = new Point((int) event.getX(), (int) event.getY());
        // Extra fingers' ACTION_POINTER_DOWN and ACTION_POINTER_UP match no case, so they add no
        // points.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroke = new ArrayList<>();
                stroke.add(point);
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroke != null)
                    stroke.add(point);
                break;
            case MotionEvent.ACTION_UP:
                if (stroke != null) {
                    // The lift point is kept too, so the polygon ends where the finger left the
                    // screen.
                    stroke.add(point);
                    finishStroke(stroke);
                    // finishStroke has already stored or dropped the list, so this only ends the
                    // live drawing.
                    stroke = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stroke = null;
                break;
        }
        // Every event redraws, so the stroke follows the finger.
        invalidate();
        // Returning true claims every gesture, so the view keeps getting the gesture's later
        // events and none of them reach views beneath it.
        return true;
    }

    private void finishStroke(List<Point> points) {
        // A plain tap gives DOWN and UP, only two points, and is dropped without notifying anyone.
        if (points.size() < 3)
            return;
        // Earlier polygons are discarded only once the new stroke has proved valid, so a dropped
        // tap leaves them in place.
        if (!allowMultiplePolygons)
            polygons.clear();
        polygons.add(points);
        if (listener != null)
            listener.onPolygonDrawn(points);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (List<Point> polygon : polygons) {
            // Fill is drawn before outline so the outline stays visible over the fill.
            Path path = toPath(polygon, true);
            canvas.drawPath(path, polygonFillPaint);
            canvas.drawPath(path, polygonStrokePaint);
        }
        if (stroke != null)
            canvas.drawPath(toPath(stroke, false), strokePaint);
    }

    /**
     * An empty list gives an empty path and one point gives a bare move, so neither draws
     * anything.
     */
    private static Path toPath(List<Point> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            if (i == 0)
                path.moveTo(p.x, p.y);
            else
                path.lineTo(p.x, p.y);
        }
        if (close)
            path.close();
        return path;
    }
}
