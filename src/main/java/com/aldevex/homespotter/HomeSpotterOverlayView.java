/*
 * Projects listing markers onto a screen-sized overlay from the device's orientation. The camera
 * preview supplies the viewing angles, updateOrientation supplies azimuth and tilt from any
 * thread, and setAnnotations replaces the markers; each of these requests a redraw. onDraw,
 * frameOf and onTouchEvent share the markers and markerFrames lists under the view's monitor. A
 * tap only works after onDraw has filled markerFrames in the same order as markers.
 */
package com.aldevex.homespotter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.aldevex.events.AnnotationEvent;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the HomeSpotter markers over the camera picture where the listings stand: across by
 * their bearing from the way the device faces, up by their distance and the device's tilt. A tap
 * on a marker posts its listing as an AnnotationEvent (Selected).
 */
public class HomeSpotterOverlayView extends View {

    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<HomeSpotterMarker> markers = new ArrayList<>();
    /**
     * Parallel to markers by index, with null for a marker outside the view, so onTouchEvent maps
     * a hit back to its marker by that index.
     */
    private final List<RectF> markerFrames = new ArrayList<>();
    private float verticalViewingAngle = 45;
    private float horizontalViewingAngle = 60;
    private float azimuth;
    private float tilt = 90;
    /**
     * Volatile because orientation updates set it from other threads while isIdle reads it without
     * the lock.
     */
    private volatile boolean drawPending;

    public HomeSpotterOverlayView(Context context) {
        this(context, null);
    }

    public HomeSpotterOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        markerPaint.setColor(0xCC1565C0);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(13 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * In degrees, as the camera reports them.
     */
    public void setVerticalViewingAngle(float degrees) {
        verticalViewingAngle = degrees;
    }

    public void setHorizontalViewingAngle(float degrees) {
        horizontalViewingAngle = degrees;
    }

    /**
     * The markers to show; null shows none.
     */
    public synchronized void setAnnotations(List<HomeSpotterMarker> annotations) {
        markers.clear();
        if (annotations != null)
            markers.addAll(annotations);
        drawPending = true;
        postInvalidate();
    }

    public synchronized List<HomeSpotterMarker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * No new markers or orientation waiting to be drawn.
     */
    public boolean isIdle() {
        return !drawPending;
    }

    /**
     * The device's smoothed azimuth, tilt and roll in degrees (from any thread).
     */
    public void updateOrientation(float[] orientation, int screenRotation) {
        // orientation[0] is the azimuth and orientation[1] the tilt, both in degrees as frameOf
        // compares them; postInvalidate lets a caller off the UI thread request the redraw.
        azimuth = orientation[0];
        tilt = orientation[1];
        drawPending = true;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Frames are rebuilt on each pass, so taps test the positions last drawn; if
        // setAnnotations shrinks the list before the next draw, onTouchEvent's size check skips
        // the stale indices.
        markerFrames.clear();
        float density = getResources().getDisplayMetrics().density;
        for (HomeSpotterMarker marker : markers) {
            RectF frame = frameOf(marker, density);
            markerFrames.add(frame);
            if (frame == null)
                continue;
            canvas.drawRoundRect(frame, 6 * density, 6 * density, markerPaint);
            canvas.drawText(marker.getAnnotation().getPriceLabel(), frame.centerX(),
                    frame.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
        drawPending = false;
    }

    /**
     * Where the marker shows; null when it is outside the camera's view.
     */
    private RectF frameOf(HomeSpotterMarker marker, float density) {
        // The bearing goes back to degrees relative to the azimuth and is wrapped to -180..180:
        // bearing 170 with azimuth -170 gives 340, which wraps to -20, meaning 20 degrees left of
        // centre.
        float relative = (float) Math.toDegrees(marker.getBearing()) - azimuth;
        while (relative >= 180) relative -= 360;
        while (relative < -180) relative += 360;
        if (Math.abs(relative) > horizontalViewingAngle / 2)
            return null;
        // Linear across the width: relative -20 with a 60-degree angle on a 1080-pixel view gives
        // 540 - 360 = 180.
        float x = getWidth() / 2f + relative / horizontalViewingAngle * getWidth();
        // Farther listings stand higher, as the horizon is; tilting the device up lowers them.
        float elevation = Math.min(1f, marker.getDistance() / 1600f) * verticalViewingAngle / 4;
        // Each degree moves the marker by height divided by the vertical angle: tilt 90 with
        // elevation 5.625 on a 1920-pixel view with 45 degrees gives y = 960 - 240 = 720.
        float y = getHeight() / 2f + (tilt - 90 - elevation) / verticalViewingAngle * getHeight();
        float halfWidth = 36 * density;
        float halfHeight = 14 * density;
        return new RectF(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP)
            return true;
        // Searching from the last frame picks the marker drawn on top where frames overlap.
        for (int i = markerFrames.size() - 1; i >= 0; i--) {
            RectF frame = markerFrames.get(i);
            if (frame != null && frame.contains(event.getX(), event.getY()) && i < markers.size()) {
                HomeAnnotation annotation = markers.get(i).getAnnotation();
                NotificationEventBus.post(new AnnotationEvent(AnnotationEvent.Type.Selected, annotation));
                return true;
            }
        }
        return true;
    }
}
