/*
 * Stores a trial's email and started flag as two keys in BaseApplication's app preferences. Writes
 * use apply, so the new value can be read back at once while the disk write happens later. The
 * started flag can be written here but has no getter.
 */
package com.aldevex.models;

import com.aldevex.BaseApplication;

/**
 * The agent's trial as this device knows it, kept in the app's preferences: the email address the
 * trial was started with and whether a trial has been started.
 */
public class AgentSubscription {

    private static final String TRIAL_EMAIL = "trialEmail";
    private static final String TRIAL_STATUS = "trialStarted";

    /**
     * The email address of the last trial started here; empty when none was.
     */
    public static String getTrialEmail() {
        // Falls back to "" rather than null when the key was never written or was removed.
        return BaseApplication.getAppPreferences().getString(TRIAL_EMAIL, "");
    }

    public static void setTrialEmail(final String email) {
        // putString with null removes the key, after which getTrialEmail returns "".
        BaseApplication.getAppPreferences().edit().putString(TRIAL_EMAIL, email).apply();
    }

    public static void setTrialStatus(final boolean started) {
        BaseApplication.getAppPreferences().edit().putBoolean(TRIAL_STATUS, started).apply();
    }
}
