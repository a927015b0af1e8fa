/*
 * Carries either an answer or the exception that replaced it, and [ChatManager] builds one per
 * call. Success and failure are told apart by [error] alone, since [data] may be null either way.
 */
package com.aldevex.chat

/**
 * What a chat call answers: [data] on success (null when there is nothing to answer with), or the
 * [error] that stopped it.
 */
class ChatResult<T> @JvmOverloads constructor(val data: T?, val error: Exception? = null) {

    fun hasError(): Boolean = error != null

    /** The answer of a call that has one; check [hasError] first. */
    @Suppress("UNCHECKED_CAST")
    fun getValue(): T = data as T

    companion object {
        @JvmStatic
        fun <T> failure(error: Exception): ChatResult<T> = ChatResult(null, error)
    }
}
