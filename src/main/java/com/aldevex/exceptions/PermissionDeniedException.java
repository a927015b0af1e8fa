/*
 * Holds the permissions that are still needed and names them in the exception message.
 */
package com.aldevex.exceptions;

/**
 * A runtime permission the app needs has not been granted.
 */
public class PermissionDeniedException extends Exception {

    private final String[] neededPermissions;

    public PermissionDeniedException(final String... neededPermissions) {
        // Joins the names with a comma and a space, so two permissions give "Permission not
        // granted: A, B".
        super("Permission not granted: " + String.join(", ", neededPermissions));
        this.neededPermissions = neededPermissions;
    }

    public String[] getNeededPermissions() {
        return neededPermissions;
    }
}
