package dev.jaldalix.ktx

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A coroutine suspending function which dispatches [block] using [kotlinx.coroutines.Dispatchers.IO].
 *
 * @param block The block which is invoked in a Dispatchers.IO context.
 */
private class OnIOCoroutine<R>(private val block: CoroutineScope.() -> R) {
    /**
     * Suspends until block completes on the IO pool; an exception thrown by block propagates to
     * the caller.
     */
    suspend operator fun invoke(): R {
        return withContext(Dispatchers.IO) { block() }
    }
}
