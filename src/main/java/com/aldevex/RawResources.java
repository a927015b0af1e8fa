/*
 * Declares eight consecutive integer constants naming raw files, among them a geocode cache
 * database and a JSON style; the class holds values only and runs no code.
 */
package com.aldevex;

public final class RawResources {
    public static final int geocodecache_db = 2131820544;
    public static final int home_spotter_tone = 2131820545;
    public static final int intercom_area_codes = 2131820546;
    public static final int intercom_failed = 2131820547;
    public static final int intercom_operator = 2131820548;
    public static final int intercom_received = 2131820549;
    public static final int intercom_sent = 2131820550;
    public static final int style_json = 2131820551;
}
