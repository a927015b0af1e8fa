/*
 * Single-method callback; registration and login status are reported as separate flags.
 */
package com.aldevex.util.account

/**
 * Told the outcome when a sign-in or registration dialog is shown on its behalf.
 */
interface AccountStateListener {
    fun onAccountResult(notRegistered: Boolean, notLoggedIn: Boolean)
}
