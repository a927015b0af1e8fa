// Stands in for the token Firebase Cloud Messaging gives this device (com.google.firebase:firebase-messaging): one random token per install, kept in the stand-in's own preferences, as the device would keep it.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceToken {
    private DeviceToken() {}

    static synchronized String get(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("firebase-messaging-standin", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }

    static synchronized void delete(Context context) {
        context.getSharedPreferences("firebase-messaging-standin", Context.MODE_PRIVATE).edit().remove("token").apply();
    }

    /** The token for classes outside this package (the instance-id stand-in). */
    public static String of(Context context) {
        return get(context);
    }
}
