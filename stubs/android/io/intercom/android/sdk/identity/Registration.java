package io.intercom.android.sdk.identity;

/**
 * Stands in for the Intercom SDK's user registration (not served by the registry).
 */
public class Registration {

    private String userId;

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }
}
