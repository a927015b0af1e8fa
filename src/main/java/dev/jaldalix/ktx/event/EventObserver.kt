/*
 * Forwards each unhandled event's content to the callback; a null content is not forwarded, even
 * on its first read.
 */
package dev.jaldalix.ktx.event

import androidx.lifecycle.Observer

/**
 * Observes LiveData of [Event]s and passes on each content once; events already handled are skipped.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        value.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}
