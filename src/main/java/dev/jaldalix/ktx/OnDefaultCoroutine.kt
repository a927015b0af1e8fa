package dev.jaldalix.ktx

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A coroutine suspending function which dispatches [block] using [kotlinx.coroutines.Dispatchers.Default].
 *
 * @param block The block which is invoked in a Dispatchers.Default context.
 */
private class OnDefaultCoroutine<R>(private val block: CoroutineScope.() -> R) {
    /**
     * Suspends the caller until block finishes on Default, then resumes on the caller's own
     * context with block's result.
     */
    suspend operator fun invoke(): R {
        return withContext(Dispatchers.Default) { block() }
    }
}
