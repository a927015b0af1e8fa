/*
 * Wraps a value so that the first reader claims it and later readers get null, while peekContent
 * always returns it.
 */
package dev.jaldalix.ktx.event

/**
 * A value that is exposed through LiveData and is meant to be handled once.
 */
open class Event<out T>(private val content: T) {

    /**
     * This flips to true on the first getContentIfNotHandled call and never flips back.
     */
    var hasBeenHandled = false
        private set

    /**
     * Returns the content and marks it handled; null once it has been handled.
     */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    /**
     * Returns the content, even if it has already been handled.
     */
    fun peekContent(): T = content
}
