/*
 * Runtime permission helpers built on the support library. checkPermission tests permissions
 * against the application instance and throws at the first one missing. requestPermission starts
 * the system prompt from an activity and puts an explanatory dialog first when a rationale text is
 * given and the system says one is due. The result of a request arrives later in the activity, not
 * here.
 */
package com.aldevex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldevex.BaseApplication;
import com.aldevex.exceptions.PermissionDeniedException;

/**
 * Runtime permissions: a check that throws when one is missing, and a request that explains
 * first when a rationale is given and the user has refused before.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static void checkPermission(final String... permissions) throws PermissionDeniedException {
        for (String permission : permissions) {
            // Stops at the first missing permission, but the exception lists all the requested
            // ones, granted or not.
            if (ContextCompat.checkSelfPermission(BaseApplication.requireInstance(), permission) != PackageManager.PERMISSION_GRANTED) {
                throw new PermissionDeniedException(permissions);
            }
        }
    }

    /**
     * Asks for the permissions with the request code; the activity's onRequestPermissionsResult
     * answers. Nothing happens without an activity.
     */
    public static void requestPermission(final Activity activity, final String rationale, final int requestCode, final String... permissions) {
        if (activity == null) {
            return;
        }
        boolean explain = !TextUtils.isEmpty(rationale);
        if (explain) {
            // Reset so the dialog shows only when the system wants a rationale for at least one
            // permission; |= ORs each answer in.
            explain = false;
            for (String permission : permissions) {
                explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (explain) {
            // The request waits for OK; dismissing the dialog any other way sends no request, so
            // no result callback follows.
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            ActivityCompat.requestPermissions(activity, permissions, requestCode))
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
