// Stands in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging): the device token and the auto-init switch, without Google Play services or Firebase's servers.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final FirebaseApp app;
    private boolean autoInitEnabled = true;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(FirebaseApp.getInstance());
        }
        return instance;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enabled) {
        // Kept only in memory and starting true; the real switch is persisted across restarts.
        autoInitEnabled = enabled;
    }

    public Task<String> getToken() {
        return Tasks.forResult(DeviceToken.get(app.getApplicationContext()));
    }

    public Task<Void> deleteToken() {
        DeviceToken.delete(app.getApplicationContext());
        return Tasks.forResult(null);
    }
}
