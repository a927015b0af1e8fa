/*
 * A checked exception whose message is the text shown to the user.
 */
package com.aldevex.exceptions;

/**
 * A failure the app reports to the user, with a message meant to be shown.
 */
public class AldeVexException extends Exception {

    public AldeVexException(final String message) {
        super(message);
    }
}
