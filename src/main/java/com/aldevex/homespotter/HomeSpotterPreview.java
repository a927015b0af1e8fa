/*
 * Owns an android.hardware.Camera for a SurfaceView. The surface callbacks gate the preview:
 * startPreview opens the camera only after surfaceCreated, and surfaceDestroyed stops and releases
 * it. A non-null camera field is the sole sign of a running preview, so every failure path
 * releases the camera and clears the field. Results reach the listener rather than being returned.
 */
package com.aldevex.homespotter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import timber.log.Timber;

/**
 * The camera picture behind the HomeSpotter markers. The preview starts once its surface exists
 * (and the camera may be used); the listener hears the camera's viewing angles, a missing
 * permission or an error.
 */
@SuppressWarnings("deprecation")
public class HomeSpotterPreview extends SurfaceView implements SurfaceHolder.Callback {

    public interface HomeSpotterPreviewListener {
        void onCameraPermissionNeeded();

        void onViewingAnglesChanged(float verticalAngle, float horizontalAngle);

        void onPreviewError(String message);
    }

    private HomeSpotterPreviewListener listener;
    private Camera camera;
    private boolean surfaceReady;

    public HomeSpotterPreview(Context context) {
        this(context, null);
    }

    public HomeSpotterPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setHomeSpotterPreviewListener(HomeSpotterPreviewListener listener) {
        this.listener = listener;
    }

    public boolean isPreviewing() {
        return camera != null;
    }

    public void startPreview() {
        // Returning on an open camera lets both surfaceCreated and the host call this without
        // opening the camera twice.
        if (!surfaceReady || camera != null)
            return;
        // Nothing is opened here; the listener is told so that the host can request the permission
        // and call startPreview again.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (listener != null)
                listener.onCameraPermissionNeeded();
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; that case is thrown so it takes the same error path as the others.
            camera = Camera.open();
            if (camera == null)
                throw new RuntimeException("This device has no back-facing camera");
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            Camera.Parameters parameters = camera.getParameters();
            // Read after the preview starts, falling back to 45 and 60, the same values
            // HomeSpotterOverlayView starts with.
            if (listener != null)
                listener.onViewingAnglesChanged(viewAngle(parameters, "vertical-view-angle", 45),
                        viewAngle(parameters, "horizontal-view-angle", 60));
        } catch (Exception e) {
            Timber.e(e, "Camera preview failed");
            // This leaves camera null, so isPreviewing answers false and a later startPreview can
            // try again.
            release();
            if (listener != null)
                listener.onPreviewError("The camera could not be opened: " + e.getMessage());
        }
    }

    /**
     * An angle the camera reports, in degrees; a typical phone camera's when it reports none.
     */
    private static float viewAngle(Camera.Parameters parameters, String key, float typical) {
        String reported = parameters.get(key);
        // A value that is not a number throws NumberFormatException, which startPreview reports as
        // a preview error.
        return reported != null ? Float.parseFloat(reported) : typical;
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            release();
        }
    }

    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopPreview();
    }
}
