// Stands in for Firebase's app object (com.google.firebase:firebase-common): the members the app calls. There is no Firebase project here.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Always makes the app here; the real call gives null when the resources hold no Firebase
     * options.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    /**
     * The default app. On a device Firebase's start-up provider makes it when the process starts;
     * here it is made from the running application on first use.
     */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            try {
                Context application = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (application != null) {
                    return initializeApp(application);
                }
            } catch (ReflectiveOperationException e) {
                // Falls through to Firebase's own error.
            }
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
