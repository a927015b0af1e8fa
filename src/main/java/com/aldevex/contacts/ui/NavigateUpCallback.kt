/*
 * Wraps a lambda as AppBarConfiguration's navigate-up listener and returns the lambda's Boolean
 * result unchanged.
 */
package com.aldevex.contacts.ui

import androidx.navigation.ui.AppBarConfiguration

class NavigateUpCallback(private val callback: () -> Boolean) : AppBarConfiguration.OnNavigateUpListener {
    override fun onNavigateUp() = callback.invoke()
}
