/*
 * Compares the configured market country with "CA", ignoring case.
 */
package com.aldevex.util

import com.aldevex.config.AppConfig

object RegionUtils {

    /**
     * Whether the app's market is in Canada (mraMarketCountry "CA").
     */
    @JvmStatic
    fun isCanada(): Boolean = "CA".equals(AppConfig.getInstance().getString("mraMarketCountry"), ignoreCase = true)
}
