/*
 * Mutable holder of one login answer, filled through its setters and read through its getters,
 * with no checks between them. Only Java's field defaults apply, so an unset errorType reads 0 and
 * every unset string reads null. The status tells whether the error type and message or the
 * session fields (session id, API token, username, email) are the ones filled.
 */
package com.aldevex.models;

/**
 * The outcome of a login: "success" or an error with its type and message, and the session it
 * opened.
 */
public class Login {

    private String status;
    private int errorType;
    private String errorMessage;
    private String sessionId;
    private String apiToken;
    private String username;
    private String email;

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(final int errorType) {
        this.errorType = errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(final String apiToken) {
        this.apiToken = apiToken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }
}
