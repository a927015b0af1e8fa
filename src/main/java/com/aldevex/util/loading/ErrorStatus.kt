/*
 * Failed status with an optional cause and user message; toString prints both.
 */
package com.aldevex.util.loading

data class ErrorStatus(private val error: Throwable? = null, val userMessage: UserMessage? = null) : LoadingStatus() {
    override fun toString(): String = "Error(error=$error, userMessage=$userMessage)"
}
