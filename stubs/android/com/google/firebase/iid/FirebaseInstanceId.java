// Stands in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid): this install's id and its messaging token, from the messaging stand-in.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.DeviceToken;

public class FirebaseInstanceId {
    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return new FirebaseInstanceId(app);
    }

    /**
     * Completes at once, unlike the real call; the id is cut from the token, so both change
     * together.
     */
    public Task<InstanceIdResult> getInstanceId() {
        final String token = DeviceToken.of(app.getApplicationContext());
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return token.substring(4, 15);
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
