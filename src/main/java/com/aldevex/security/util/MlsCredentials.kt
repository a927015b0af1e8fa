/*
 * Holds a username and password, complete only when both are non-empty.
 */
package com.aldevex.security.util

class MlsCredentials(val username: String?, val password: String?) {
    fun hasCredentials() = !username.isNullOrEmpty() && !password.isNullOrEmpty()
}
