/*
 * Returns AppConfig.getInstance() each time it is invoked.
 */
package com.aldevex.fragments

import com.aldevex.config.AppConfig

internal object SearchCriteriaFragmentBrandedTheme : Function0<AppConfig> {
    override fun invoke(): AppConfig = AppConfig.getInstance()
}
