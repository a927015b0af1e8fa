/*
 * Carries a startup failure's type and message, and builds the dialog that shows that message.
 */
package com.aldevex.events;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Posted when startup failed; type 6 means the server could not be reached.
 */
public class StartupErrorEvent {

    private final int type;
    private final String message;

    public StartupErrorEvent(final int type, final String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The dialog without its buttons; the caller adds what the user can do.
     */
    public static AlertDialog.Builder buildErrorDialog(final Context context, final StartupErrorEvent event) {
        // setCancelable(false) stops the back key and outside touches from closing the dialog, so
        // the user must press one of the buttons the caller adds.
        return new AlertDialog.Builder(context)
                .setMessage(event.getMessage())
                .setCancelable(false);
    }
}
