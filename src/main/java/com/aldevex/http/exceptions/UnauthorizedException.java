/*
 * An AldeVexException subtype that callers can catch apart from other failures.
 */
package com.aldevex.http.exceptions;

import com.aldevex.exceptions.AldeVexException;

/**
 * A request the server refused for the caller's credentials: the user must log in (again).
 */
public class UnauthorizedException extends AldeVexException {

    public UnauthorizedException(final String message) {
        super(message);
    }
}
