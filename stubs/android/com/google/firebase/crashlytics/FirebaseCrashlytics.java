package com.google.firebase.crashlytics;

/**
 * Stands in for Firebase Crashlytics (not served by the registry): the members the app calls.
 * Nothing is sent anywhere; the user id is kept for the reports of this process.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    public String getUserId() {
        return userId;
    }
}
