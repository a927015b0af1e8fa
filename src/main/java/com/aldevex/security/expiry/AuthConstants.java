/*
 * Shared constant that fixes hours as the unit for expiry durations.
 */
package com.aldevex.security.expiry;

import java.util.concurrent.TimeUnit;

public class AuthConstants {

    public static final TimeUnit EXPIRY_UNIT = TimeUnit.HOURS;

}
