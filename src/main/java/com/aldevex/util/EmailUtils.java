/*
 * Static helpers that check an email address against the platform pattern and start mail or share
 * intents.
 */
package com.aldevex.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.content.FileProvider;

import java.io.File;
import java.net.URLConnection;

/**
 * Email addresses: checking one, and writing to one with the device's mail app.
 */
public class EmailUtils {

    public static boolean isValidEmail(String email) {
        // Spaces around the address are trimmed before matching, so leading or trailing spaces
        // don't make it fail; null and empty strings fail.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Offers the file to the apps that can send it (mail and the like), through the app's file
     * provider.
     */
    public static void shareFile(Context context, File file) {
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared for the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        intent.setType(type != null ? type : "application/octet-stream");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app can't read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, file.getName()));
    }

    /**
     * Opens a new mail to the address; throws ActivityNotFoundException without a mail app.
     */
    public static void sendEmail(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
