/*
 * Mutable holder of a form answer, filled through setters. The status tells whether message or the
 * error fields apply. dialogMessage, skipAutoLogin and agentId carry what the app needs for the
 * step after a registration.
 */
package com.aldevex.models;

/**
 * The app server's answer to a form it was sent (registration, password reset): "success" or
 * "error", the messages to show, and what the app does next.
 */
public class ResponseStatus {

    private String status;
    private String message;
    private String error;
    private String errorTitle;
    private String dialogMessage;
    /**
     * Defaults to false, so unless the answer sets it, it does not ask to skip the automatic
     * login.
     */
    private boolean skipAutoLogin;
    private String agentId;

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    /**
     * The server refused the request (status "error").
     */
    public boolean hasErrorStatus() {
        // Compared case-insensitively from the literal's side, so "ERROR" counts and a null status
        // simply gives false. Any other value, "success" included, is not an error.
        return "error".equalsIgnoreCase(status);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public String getError() {
        return error;
    }

    public void setError(final String error) {
        this.error = error;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public void setErrorTitle(final String errorTitle) {
        this.errorTitle = errorTitle;
    }

    /**
     * A message to show before going on, e.g. that the account must first be activated.
     */
    public String getDialogMessage() {
        return dialogMessage;
    }

    public void setDialogMessage(final String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    /**
     * True when the new account cannot sign in yet, so the app must not log in with it.
     */
    public boolean shouldSkipAutoLogin() {
        return skipAutoLogin;
    }

    public void setSkipAutoLogin(final boolean skipAutoLogin) {
        this.skipAutoLogin = skipAutoLogin;
    }

    /**
     * The agent the new account belongs to.
     */
    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(final String agentId) {
        this.agentId = agentId;
    }
}
