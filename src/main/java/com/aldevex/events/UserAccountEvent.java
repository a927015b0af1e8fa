/*
 * Pairs a consumer account action with its result. A flag marks a registration that did not sign
 * the user in.
 */
package com.aldevex.events;

/**
 * The outcome of a consumer account action (sign-in, registration). A bare UserAccountAction is
 * posted to ask the main screen to start that action.
 */
public class UserAccountEvent {

    public enum UserAccountAction {
        LOGIN, LOGOUT, REGISTER
    }

    public enum UserAccountResult {
        SUCCESSFUL, FAILED
    }

    private final UserAccountAction action;
    private final UserAccountResult result;
    private final boolean skipAutoLogin;

    public UserAccountEvent(UserAccountAction action, UserAccountResult result) {
        // Sets skipAutoLogin to false, so only the three-argument constructor can mark a
        // registration as not signed in.
        this(action, result, false);
    }

    public UserAccountEvent(UserAccountAction action, UserAccountResult result, boolean skipAutoLogin) {
        this.action = action;
        this.result = result;
        this.skipAutoLogin = skipAutoLogin;
    }

    public UserAccountAction getAction() {
        return action;
    }

    public UserAccountResult getResult() {
        return result;
    }

    public boolean isSuccessful() {
        // False both for FAILED and for a null result.
        return result == UserAccountResult.SUCCESSFUL;
    }

    /**
     * A registration the server did not sign in right away.
     */
    public boolean isSkipAutoLogin() {
        return skipAutoLogin;
    }
}
