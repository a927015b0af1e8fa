package com.aldevex;

/**
 * String resource ids, resolved with getString.
 */
public final class StringResources2 {
    public static final int an_error_has_occurred = R.string.an_error_has_occurred;
}
