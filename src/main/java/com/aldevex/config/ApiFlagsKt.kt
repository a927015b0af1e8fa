package com.aldevex.config

/**
 * Is _any_ API enabled?
 *
 * @return true if either [isParagonApiEnabled] or [isMatrixApiConfigured]
 */
fun isApiEnabled(): Boolean {
    // Paragon is checked first, and the Matrix setting is read only when Paragon is disabled.
    return isParagonApiEnabled() || isMatrixApiConfigured()
}

/**
 * Is the Matrix API configured for use?
 *
 * True when the `mraMatrixApiRoot` setting holds a non-blank value.
 */
fun isMatrixApiConfigured(): Boolean {
    // A null, empty or whitespace-only root counts as not configured.
    return !AppConfig.getInstance().getString("mraMatrixApiRoot").isNullOrBlank()
}

/**
 * Is the Paragon API enabled?
 *
 * Read from the `mraParagonApiEnabled` setting.
 */
fun isParagonApiEnabled(): Boolean {
    return AppConfig.getInstance().getBoolean("mraParagonApiEnabled")
}

/**
 * Are contacts added to the MLS when they are saved?
 *
 * Read from the `mraMlsContactSyncEnabled` setting; false when absent.
 */
fun isMlsContactSyncEnabled(): Boolean {
    return AppConfig.getInstance().getBoolean("mraMlsContactSyncEnabled")
}
