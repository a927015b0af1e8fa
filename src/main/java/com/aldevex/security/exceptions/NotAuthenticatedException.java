/*
 * Signals a call that failed because the user was not logged in, optionally carrying the MLS login
 * form as a JsonObject.
 */
package com.aldevex.security.exceptions;

import com.aldevex.exceptions.AldeVexException;
import com.google.gson.JsonObject;

/**
 * A request that needs the user to log in first: an account that needs its password, or an MLS
 * call without an MLS session. The MLS sends the login form to show (title, labels, the user name,
 * its error message), or none.
 */
public class NotAuthenticatedException extends AldeVexException {

    /**
     * Null when the message-only constructor is used or no form was sent.
     */
    private final JsonObject loginForm;

    public NotAuthenticatedException(final String message) {
        this(message, null);
    }

    public NotAuthenticatedException(final String message, final JsonObject loginForm) {
        super(message);
        this.loginForm = loginForm;
    }

    public JsonObject getLoginForm() {
        return loginForm;
    }
}
